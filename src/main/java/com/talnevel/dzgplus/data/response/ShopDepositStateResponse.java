/*
 * Holds a shop's deposit status and related switches from an EPOSPROTOCOL reply, each read as a
 * raw String from its own optional tag. The root is strict, so a tag mapped neither here nor in
 * ApiResult fails the parse. A missing tag only leaves its field null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 获取门店保证金状态
 */
@Root(name = "EPOSPROTOCOL")
public final class ShopDepositStateResponse extends ApiResult {


    @Element(name = "SHOPID", required = false)
    private String shopId;
    @Element(name = "DEVNO", required = false)
    private String devNo;
    /**
     * The amount is kept as text, so it must be parsed before any arithmetic, and the caller has
     * to handle null when DEPOSITAMOUNT is absent.
     */
    @Element(name = "DEPOSITAMOUNT", required = false)
    private String depositAmount;
    @Element(name = "FACEAUTHFLAG", required = false)
    private String faceAuthFlag;
    @Element(name = "DEPOSITSTATUS", required = false)
    private String depositStatus;
    @Element(name = "DEPOSITMARK", required = false)
    private String depositMark;
    /**
     * The field and accessor names do not follow the tag name KSAUTHSWITCH; search by the tag when
     * matching server fields.
     */
    @Element(name = "KSAUTHSWITCH", required = false)
    private String kuangshi;
    /**
     * 视频认证开关
     */
    @Element(name = "VIDEOAUTHSWITCH", required = false)
    private String videoSwitch;


    public final String getShopId() {
        return shopId;
    }

    public final void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public final String getDevNo() {
        return devNo;
    }

    public final void setDevNo(String devNo) {
        this.devNo = devNo;
    }

    public final String getDepositAmount() {
        return depositAmount;
    }

    public final void setDepositAmount(String depositAmount) {
        this.depositAmount = depositAmount;
    }

    public final String getFaceAuthFlag() {
        return faceAuthFlag;
    }

    public final void setFaceAuthFlag(String faceAuthFlag) {
        this.faceAuthFlag = faceAuthFlag;
    }

    public final String getDepositStatus() {
        return depositStatus;
    }

    public final void setDepositStatus(String depositStatus) {
        this.depositStatus = depositStatus;
    }

    public final String getDepositMark() {
        return depositMark;
    }

    public final void setDepositMark(String depositMark) {
        this.depositMark = depositMark;
    }

    /**
     * Returns the KSAUTHSWITCH value as sent, or null if that tag was missing.
     */
    public final String getKuangshi() {
        return kuangshi;
    }

    public final void setKuangshi(String kuangshi) {
        this.kuangshi = kuangshi;
    }

    public final String getVideoSwitch() {
        return videoSwitch;
    }

    public final void setVideoSwitch(String videoSwitch) {
        this.videoSwitch = videoSwitch;
    }
}
