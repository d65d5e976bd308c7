/*
 * Reads a QR payment reply: the code's URL, the trade number it belongs to and that trade's
 * status.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class MerchantQrCodeResponse extends ApiResult {

    /**
     * Null when QRCODEURL is absent. Every element here is optional, so a reply with none of them
     * still parses, and all three getters then return null.
     */
    @Element(name = "QRCODEURL", required = false)
    private String qrCodeUrl;

    @Element(name = "TRADENO", required = false)
    private String tradeNo;

    /** "00" paid, "04" waiting, "99" no longer valid. */
    @Element(name = "TRADESTATUS", required = false)
    private String tradeStatus;

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }
}
