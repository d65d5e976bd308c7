/*
 * Maps an XML element named SHOPDETAIL to a plain object describing a shop and its owner, with
 * every value a String from an optional tag. Unlike the reply classes, it does not extend
 * ApiResult and carries no status of its own. Its root is non-strict, so tags it does not map are
 * ignored. Missing tags leave fields null, except the open and expire times, which default to an
 * empty string.
 */
package com.talnevel.dzgplus.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 获取主商户信息
 */
@Root(name = "SHOPDETAIL", strict = false)
public final class ShopDetail {


    @Element(name = "SHOPID", required = false)
    private String shopId;
    @Element(name = "SHOPNO", required = false)
    private String shopNo;
    @Element(name = "SHOPNAME", required = false)
    private String shopName;
    @Element(name = "USERNAME", required = false)
    private String userName;
    @Element(name = "PHONENO", required = false)
    private String phoneNo;
    @Element(name = "SHOPMARK", required = false)
    private String shopMark;
    @Element(name = "AUTHCARDNO", required = false)
    private String authCardNo;
    /**
     * Location comes as two parallel sets: TOWN, COUNTY, CITY, PROVINCE and the matching STR tags.
     * Each field is read independently, and nothing here converts or cross-checks one set against
     * the other.
     */
    @Element(name = "ADDRESS", required = false)
    private String address;
    @Element(name = "TOWN", required = false)
    private String town;
    @Element(name = "COUNTY", required = false)
    private String county;
    @Element(name = "CITY", required = false)
    private String city;
    @Element(name = "PROVINCE", required = false)
    private String province;
    @Element(name = "TOWNSTR", required = false)
    private String townStr;
    @Element(name = "COUNTYSTR", required = false)
    private String countyStr;
    @Element(name = "CITYSTR", required = false)
    private String cityStr;
    @Element(name = "PROVINCESTR", required = false)
    private String provinceStr;
    /**
     * The field name differs from the tag: the IDVALIDITYPERIOD value is stored in shopValidity
     * and exposed through getShopValidity.
     */
    @Element(name = "IDVALIDITYPERIOD", required = false)
    private String shopValidity;
    @Element(name = "CERTNO", required = false)
    private String certNo;
    /**
     * Despite its name, this is a String holding the ISMESSAGE text, not a boolean.
     */
    @Element(name = "ISMESSAGE", required = false)
    private String isMessage;
    @Element(name = "REFERRER", required = false)
    private String referrer;
    /**
     * VIP type and status are separate raw strings; no code here ties a status to a type or checks
     * the allowed values.
     */
    @Element(name = "VIPTYPE", required = false)
    private String vipType;
    @Element(name = "VIPSTATUS", required = false)
    private String vipStatus;

    /**
     * The empty-string initializers mean getOpenTime and getExpireTime return "" rather than null
     * when the tags are absent. No date format is parsed.
     */
    @Element(name = "OPENTIME", required = false)
    private String openTime = "";
    @Element(name = "EXPIRETIME", required = false)
    private String expireTime = "";
    /**
     * Unlike the two time fields, this has no default and is null when SHOWEQUITYFLAG is missing.
     */
    @Element(name = "SHOWEQUITYFLAG", required = false)
    private String showEquityFlag;


    /**
     * Accessors start with userName and then follow field order. All are final and do no
     * validation, and setters only change this object.
     */
    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getShopId() {
        return shopId;
    }

    public final void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public final String getShopNo() {
        return shopNo;
    }

    public final void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public final String getShopName() {
        return shopName;
    }

    public final void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Returns the IDVALIDITYPERIOD text as received, or null.
     */
    public final String getShopValidity() {
        return shopValidity;
    }

    public final void setShopValidity(String shopValidity) {
        this.shopValidity = shopValidity;
    }

    public final String getCertNo() {
        return certNo;
    }

    public final void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public final String getShopMark() {
        return shopMark;
    }

    public final void setShopMark(String shopMark) {
        this.shopMark = shopMark;
    }

    public final String getAuthCardNo() {
        return authCardNo;
    }

    public final void setAuthCardNo(String authCardNo) {
        this.authCardNo = authCardNo;
    }

    public final String getPhoneNo() {
        return phoneNo;
    }

    public final void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getTown() {
        return town;
    }

    public final void setTown(String town) {
        this.town = town;
    }

    public final String getCounty() {
        return county;
    }

    public final void setCounty(String county) {
        this.county = county;
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getProvince() {
        return province;
    }

    public final void setProvince(String province) {
        this.province = province;
    }

    /**
     * The Str getters return the STR-tagged values, while getTown, getCounty, getCity and
     * getProvince return the plain-tagged ones.
     */
    public final String getTownStr() {
        return townStr;
    }

    public final void setTownStr(String townStr) {
        this.townStr = townStr;
    }

    public final String getCountyStr() {
        return countyStr;
    }

    public final void setCountyStr(String countyStr) {
        this.countyStr = countyStr;
    }

    public final String getCityStr() {
        return cityStr;
    }

    public final void setCityStr(String cityStr) {
        this.cityStr = cityStr;
    }

    public final String getProvinceStr() {
        return provinceStr;
    }

    public final void setProvinceStr(String provinceStr) {
        this.provinceStr = provinceStr;
    }

    /**
     * Pairs with setMessage rather than setIsMessage, so look for both names when tracing
     * ISMESSAGE.
     */
    public final String isMessage() {
        return isMessage;
    }

    public final void setMessage(String message) {
        isMessage = message;
    }

    public final String getReferrer() {
        return referrer;
    }

    public final void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public final String getVipType() {
        return vipType;
    }

    public final void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public final String getVipStatus() {
        return vipStatus;
    }

    public final void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    /**
     * Returns an empty string, not null, when OPENTIME was absent, unless a caller has set null
     * explicitly.
     */
    public final String getOpenTime() {
        return openTime;
    }

    public final void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public final String getExpireTime() {
        return expireTime;
    }

    /**
     * Accepts null, which replaces the empty-string default.
     */
    public final void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * May return null, since SHOWEQUITYFLAG has no initializer.
     */
    public final String getShowEquityFlag() {
        return showEquityFlag;
    }

    public final void setShowEquityFlag(String showEquityFlag) {
        this.showEquityFlag = showEquityFlag;
    }
}
