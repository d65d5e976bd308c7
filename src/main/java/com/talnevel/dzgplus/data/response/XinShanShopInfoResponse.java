/*
 * Collects two shop numbers, an app id and the statuses SHOPSTATUS, BASEMODIFYSTATUS,
 * SETTLEMODIFYSTATUS, OPENXINSHANPAYSTATUS and CONTRACTSTATUS from an XML reply. Every value is an
 * optional string filled by Simple XML, and none is converted or checked. Callers therefore
 * compare the raw text and must handle null when an element is missing.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;

public final class XinShanShopInfoResponse extends ApiResult {

    /**
     * SHOPNO and XINSHANSHOPNO are separate elements read into separate fields; nothing here links
     * or compares them.
     */
    @Element(name = "SHOPNO",required = false)
    private String shopNo;

    @Element(name = "XINSHANSHOPNO",required = false)
    private String xinshanshopNo;

    @Element(name = "SHOPSTATUS",required = false)
    private String shopStatus;

    @Element(name = "APPID",required = false)
    private String appId;

    @Element(name = "BASEMODIFYSTATUS",required = false)
    private String baseModifyStatus;

    @Element(name = "SETTLEMODIFYSTATUS",required = false)
    private String settleModifyStatus;

    @Element(name = "OPENXINSHANPAYSTATUS",required = false)
    private String openXinshanPayStatus;

    /**
     * SignStatusResponse reads the same element name, but the two classes are filled
     * independently, each from its own reply.
     */
    @Element(name = "CONTRACTSTATUS",required = false)
    private String contractStatus;

    public final String getShopNo() {
        return shopNo;
    }

    public final void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public final String getXinshanshopNo() {
        return xinshanshopNo;
    }

    public final void setXinshanshopNo(String xinshanshopNo) {
        this.xinshanshopNo = xinshanshopNo;
    }

    public final String getShopStatus() {
        return shopStatus;
    }

    public final void setShopStatus(String shopStatus) {
        this.shopStatus = shopStatus;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getBaseModifyStatus() {
        return baseModifyStatus;
    }

    public final void setBaseModifyStatus(String baseModifyStatus) {
        this.baseModifyStatus = baseModifyStatus;
    }

    public final String getSettleModifyStatus() {
        return settleModifyStatus;
    }

    public final void setSettleModifyStatus(String settleModifyStatus) {
        this.settleModifyStatus = settleModifyStatus;
    }

    public final String getOpenXinshanPayStatus() {
        return openXinshanPayStatus;
    }

    public final void setOpenXinshanPayStatus(String openXinshanPayStatus) {
        this.openXinshanPayStatus = openXinshanPayStatus;
    }

    public final String getContractStatus() {
        return contractStatus;
    }

    public final void setContractStatus(String contractStatus) {
        this.contractStatus = contractStatus;
    }
}
