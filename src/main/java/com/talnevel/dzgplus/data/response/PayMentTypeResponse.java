/*
 * Holds payment channel status flags from an EPOSPROTOCOL reply, each filled by Simple XML from
 * its own tag and kept as a raw String. Tags the class does not map are ignored. Fields with an
 * initializer keep that value when their tag is absent; the others fall back to null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 获取支付类型状态
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public final class PayMentTypeResponse extends ApiResult {


    /**
     * These three have no initializer, so a reply without WXSTATUS, ALPSTATUS or ISWEIXINAUTH
     * leaves them null, unlike the fields below.
     */
    @Element(name = "WXSTATUS", required = false)
    private String wxStatus;
    @Element(name = "ALPSTATUS", required = false)
    private String alpStatus;
    @Element(name = "ISWEIXINAUTH", required = false)
    private String isWeiXinAuth;
    /**
     * Initialized to "0" so the getter returns "0" instead of null when the tag is missing. The
     * same holds for the next three flags.
     */
    @Element(name = "DYWXSTATUS", required = false)
    private String dywxstatus = "0";
    @Element(name = "DYALPSTATUS", required = false)
    private String dyalpstatus = "0";
    @Element(name = "DYFOURELEMENTAUTH", required = false)
    private String dyfourelementauth = "0";
    @Element(name = "WLWXSTATUS", required = false)
    private String wlWxstatus = "0";

    @Element(name = "WLALPSTATUS", required = false)
    private String wlAlpStatus = "0";
    //微信认证二维码路径
    @Element(name = "WXAUTHQRCODEPATH", required = false)
    private String wxAuthQrCodePath = "";

    public final String getWxStatus() {
        return wxStatus;
    }

    public final void setWxStatus(String wxStatus) {
        this.wxStatus = wxStatus;
    }

    public final String getAlpStatus() {
        return alpStatus;
    }

    public final void setAlpStatus(String alpStatus) {
        this.alpStatus = alpStatus;
    }

    /**
     * Despite the "is" prefix, this returns the raw String from ISWEIXINAUTH, possibly null, not a
     * boolean. Its setter is setWeiXinAuth.
     */
    public final String isWeiXinAuth() {
        return isWeiXinAuth;
    }

    public final void setWeiXinAuth(String weiXinAuth) {
        isWeiXinAuth = weiXinAuth;
    }

    public final String getDywxstatus() {
        return dywxstatus;
    }

    public final void setDywxstatus(String dywxstatus) {
        this.dywxstatus = dywxstatus;
    }

    public final String getDyalpstatus() {
        return dyalpstatus;
    }

    public final void setDyalpstatus(String dyalpstatus) {
        this.dyalpstatus = dyalpstatus;
    }

    public final String getDyfourelementauth() {
        return dyfourelementauth;
    }

    public final void setDyfourelementauth(String dyfourelementauth) {
        this.dyfourelementauth = dyfourelementauth;
    }

    public final String getWlWxstatus() {
        return wlWxstatus;
    }

    public final void setWlWxstatus(String wlWxstatus) {
        this.wlWxstatus = wlWxstatus;
    }

    public final String getWlAlpStatus() {
        return wlAlpStatus;
    }

    public final void setWlAlpStatus(String wlAlpStatus) {
        this.wlAlpStatus = wlAlpStatus;
    }

    /**
     * Returns an empty string rather than null when WXAUTHQRCODEPATH is absent, because of the
     * field's initializer.
     */
    public final String getWxAuthQrCodePath() {
        return wxAuthQrCodePath;
    }

    public final void setWxAuthQrCodePath(String wxAuthQrCodePath) {
        this.wxAuthQrCodePath = wxAuthQrCodePath;
    }
}
