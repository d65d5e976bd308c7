/*
 * Maps an EPOSPROTOCOL XML reply onto twenty-nine optional text fields and two lists, through
 * Simple XML annotations that match each field by its element name. Nothing here derives or checks
 * a value: the parser sets the fields, missing elements leave them null, and every getter and
 * setter passes the field straight through, lists included. The Java field names often differ from
 * the element names, so the annotation string, not the field name, decides what is read.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The root is non-strict, so any element without a matching field is skipped instead of failing
 * the parse.
 */
@Root(name = "EPOSPROTOCOL",strict = false)
public final class LoginResponse extends ApiResult {

    /**
     * INVITE_SHOP_COUNT arrives as text, so parse it before using it as a number, and expect null
     * when it is absent.
     */
    @Element(name = "INVITE_SHOP_COUNT",required = false)
    private String inviteShopCount;
    @Element(name = "USERNAME",required = false)
    private String userName;
    /**
     * A wrapper element whose children are read as RnInfoBean entries. If the wrapper is absent
     * the list is null, not empty.
     */
    @ElementList(name = "RNINFORMATIONRREEZES",required = false)
    private List<RnInfoBean> rnInfoList;
    @Element(name = "CONTENT",required = false)
    private String content;
    /**
     * APPTOKEN and ACCESS_TOKEN are two distinct elements kept in separate fields, and each stays
     * null if its element is missing.
     */
    @Element(name = "APPTOKEN",required = false)
    private String appToken;
    /**
     * TRANDATE is kept as the raw text, and no date format is applied here.
     */
    @Element(name = "TRANDATE",required = false)
    private String tranDate;
    @Element(name = "ACCESS_TOKEN",required = false)
    private String accessToken;
    /**
     * STATUS and the other flag fields below are plain strings with no default, so a missing
     * element reads as null rather than an empty string or a fixed code.
     */
    @Element(name = "STATUS",required = false)
    private String status;
    @Element(name = "REPORTFLAG",required = false)
    private String reportFlag;
    @Element(name = "CASHBACK_DEDUCT_STATUS",required = false)
    private String cashBackDeductStatus;
    /**
     * SYSPARAMETERS is read the same way as the list above, into SysParamBean entries, and is null
     * when the element is absent.
     */
    @ElementList(name = "SYSPARAMETERS",required = false)
    private List<SysParamBean> sysParameters;
    /**
     * Field names from here on often differ from the element names; for example, targetSwitch
     * holds TARGET_ENTRANCE_SWITCH. Search by the annotation string when tracing a reply value.
     */
    @Element(name = "TARGET_ENTRANCE_SWITCH",required = false)
    private String targetSwitch;
    @Element(name = "AWARDSTATUS",required = false)
    private String awardStatus;
    @Element(name = "SHOPNAME",required = false)
    private String shopName;
    /**
     * The parser matches element names exactly, so this string must stay as written for the value
     * to be read. The field and its accessors follow the same spelling.
     */
    @Element(name = "REPORTSWTICH",required = false)
    private String reportSwtich;
    @Element(name = "SHOPID",required = false)
    private String shopId;
    @Element(name = "DEPOSIT_MARK",required = false)
    private String depositMark;
    @Element(name = "TRADEFLAG",required = false)
    private String tradeFlag;
    @Element(name = "BRANDNAME",required = false)
    private String brandName;
    /**
     * MERGEAMOUNT and MERGEACCOUNT are separate elements. The second field is named mergeaccount,
     * and its accessors keep that casing.
     */
    @Element(name = "MERGEAMOUNT",required = false)
    private String mergeAmount;
    @Element(name = "MERGEACCOUNT",required = false)
    private String mergeaccount;
    @Element(name = "INPUT_INVITECODE",required = false)
    private String inputInviteCode;
    @Element(name = "LOANFLAG",required = false)
    private String loanFlag;
    /**
     * PACKAGEMAC, TERMNO and TERMTYPE are read as given, and nothing here checks their format or
     * length.
     */
    @Element(name = "PACKAGEMAC",required = false)
    private String packageMac;
    @Element(name = "TERMNO",required = false)
    private String termNo;
    @Element(name = "PHONENUMBER",required = false)
    private String phoneNumber;
    @Element(name = "TERMTYPE",required = false)
    private String termType;
    /**
     * BLUETOOTHSUPPORT is held as text under the name btSupport and is not converted to a boolean.
     */
    @Element(name = "BLUETOOTHSUPPORT",required = false)
    private String btSupport;
    @Element(name = "SHOPNO",required = false)
    private String shopNo;
    @Element(name = "BANKCARDSTATUS",required = false)
    private String bankCardStatus;
    /**
     * REPORTPICFLAG is separate from REPORTFLAG above, and each has its own field and accessors.
     */
    @Element(name = "REPORTPICFLAG",required = false)
    private String reportPicflag;

    public final String getLoanFlag() {
        return this.loanFlag;
    }

    /**
     * Setters let a caller overwrite parsed values after the read. The XML parser itself fills the
     * fields directly through their annotations.
     */
    public final void setLoanFlag(String loanFlag) {
        this.loanFlag = loanFlag;
    }

    public final String getInputInviteCode() {
        return this.inputInviteCode;
    }

    public final void setInputInviteCode(String inputInviteCode) {
        this.inputInviteCode = inputInviteCode;
    }

    public final String getPackageMac() {
        return this.packageMac;
    }

    public final void setPackageMac(String packageMac) {
        this.packageMac = packageMac;
    }

    public final String getTermNo() {
        return this.termNo;
    }

    public final void setTermNo(String termNo) {
        this.termNo = termNo;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getTermType() {
        return this.termType;
    }

    public final void setTermType(String termType) {
        this.termType = termType;
    }

    public final String getBtSupport() {
        return this.btSupport;
    }

    public final void setBtSupport(String btSupport) {
        this.btSupport = btSupport;
    }

    public final String getShopNo() {
        return this.shopNo;
    }

    public final void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public final String getBankCardStatus() {
        return this.bankCardStatus;
    }

    public final void setBankCardStatus(String bankCardStatus) {
        this.bankCardStatus = bankCardStatus;
    }

    public final String getShopId() {
        return this.shopId;
    }

    public final void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public final String getDepositMark() {
        return this.depositMark;
    }

    public final void setDepositMark(String depositMark) {
        this.depositMark = depositMark;
    }

    public final String getTradeFlag() {
        return this.tradeFlag;
    }

    public final void setTradeFlag(String tradeFlag) {
        this.tradeFlag = tradeFlag;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getInviteShopCount() {
        return this.inviteShopCount;
    }

    public final void setInviteShopCount(String inviteShopCount) {
        this.inviteShopCount = inviteShopCount;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getShopName() {
        return this.shopName;
    }

    public final void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public final String getAppToken() {
        return this.appToken;
    }

    public final void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public final String getTranDate() {
        return this.tranDate;
    }

    public final void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getReportFlag() {
        return this.reportFlag;
    }

    public final void setReportFlag(String reportFlag) {
        this.reportFlag = reportFlag;
    }

    public final String getCashBackDeductStatus() {
        return this.cashBackDeductStatus;
    }

    public final void setCashBackDeductStatus(String cashBackDeductStatus) {
        this.cashBackDeductStatus = cashBackDeductStatus;
    }

    /**
     * Returns the parsed list itself, not a copy, so changes made through it are seen by every
     * holder of this response.
     */
    public final List<SysParamBean> getSysParameters() {
        return this.sysParameters;
    }

    public final void setSysParameters(List<SysParamBean> sysParameters) {
        this.sysParameters = sysParameters;
    }

    /**
     * Like getSysParameters, this returns the live list, or null.
     */
    public final List<RnInfoBean> getRnInfoList() {
        return this.rnInfoList;
    }

    public final void setRnInfoList(List<RnInfoBean> rnInfoList) {
        this.rnInfoList = rnInfoList;
    }

    /**
     * Accessor names follow the field names, so they share the REPORTSWTICH spelling.
     */
    public final String getReportSwtich() {
        return this.reportSwtich;
    }

    public final void setReportSwtich(String reportSwtich) {
        this.reportSwtich = reportSwtich;
    }

    public final String getAwardStatus() {
        return this.awardStatus;
    }

    public final void setAwardStatus(String awardStatus) {
        this.awardStatus = awardStatus;
    }

    public final String getTargetSwitch() {
        return this.targetSwitch;
    }

    public final void setTargetSwitch(String targetSwitch) {
        this.targetSwitch = targetSwitch;
    }

    public final String getBrandName() {
        return this.brandName;
    }

    public final void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public final String getMergeaccount() {
        return this.mergeaccount;
    }

    public final void setMergeaccount(String mergeaccount) {
        this.mergeaccount = mergeaccount;
    }

    public final String getMergeAmount() {
        return this.mergeAmount;
    }

    public final void setMergeAmount(String mergeAmount) {
        this.mergeAmount = mergeAmount;
    }

    public final String getReportPicflag() {
        return this.reportPicflag;
    }

    public final void setReportPicflag(String reportPicflag) {
        this.reportPicflag = reportPicflag;
    }
}
