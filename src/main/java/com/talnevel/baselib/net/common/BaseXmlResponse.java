/*
 * Base class for Simple XML response mappings whose root element is EPOSPROTOCOL. It maps the
 * response code, message and transaction serial elements that responses share, and subclasses add
 * their own elements alongside them.
 */
package com.talnevel.baselib.net.common;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL")
public abstract class BaseXmlResponse {

    /**
     * With required=false, a response that lacks this element still parses and leaves the field
     * null; the same holds for the two fields below.
     */
    @Element(name = "RSPCOD", required = false)
    private String rspCod;          //响应码

    @Element(name = "RSPMSG", required = false)
    private String msg;             //　 消息

    @Element(name = "TRANNONCE", required = false)
    private String tranNonce;           //交易流水号

    public String getRspCod() {
        return rspCod;
    }

    public void setRspCod(String rspCod) {
        this.rspCod = rspCod;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTranNonce() {
        return tranNonce;
    }

    public void setTranNonce(String tranNonce) {
        this.tranNonce = tranNonce;
    }
}
