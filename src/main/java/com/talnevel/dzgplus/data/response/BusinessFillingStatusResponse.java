/*
 * Binds an EPOSPROTOCOL reply that describes a merchant's filing record. It holds shop and
 * merchant numbers, location, business licence data, contact, bank account, and two code/message
 * pairs. Every element is optional and unknown elements are skipped, so any getter may return
 * null. All values stay plain strings, with no parsing or validation.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * DESC: 商户报备进件信息 返回数据
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public final class BusinessFillingStatusResponse extends ApiResult {

    /**
     * SHOPNO and MERCHANTNO come from separate elements, and both are stored without any link
     * between them.
     */
    @Element(name = "SHOPNO" , required = false)
    private String shopNo;
    @Element(name = "PROVINCE" , required = false)
    private String province;  // 省
    @Element(name = "DISTRICT" , required = false)
    private String district;  // 地区
    /**
     * YLRSPCODE and YLRSPMSG form one code/message pair, kept apart from any result fields
     * inherited from ApiResult.
     */
    @Element(name = "YLRSPMSG" , required = false)
    private String ylrspmsg;
    @Element(name = "YLRSPCODE" , required = false)
    private String ylrspcode;
    /**
     * PHOTORSPCODE and PHOTORSPMSG are a second pair that is read on its own. This class never
     * combines it with the first pair.
     */
    @Element(name = "PHOTORSPCODE" , required = false)
    private String photorspcode;
    @Element(name = "PHOTORSPMSG" , required = false)
    private String photorspmsg;
    /**
     * Merchant type is kept as the raw string; its values are not mapped here.
     */
    @Element(name = "MERCHANTTYPE" , required = false)
    private String merchanttype;  // 商户类型
    /**
     * The licence number and the business scope are stored as received, with no format check.
     */
    @Element(name = "BUSINESSLICENSENO" , required = false)
    private String businesslicenseno;
    @Element(name = "CITY" , required = false)
    private String city;
    @Element(name = "BUSINESSSCOPE" , required = false)
    private String businessscope;
    @Element(name = "LINKPERSON" , required = false)
    private String linkperson;
    @Element(name = "MERCHANTNO" , required = false)
    private String merchantno;
    /**
     * MERCHANTNAME is bound to merchantName, while most other fields use an all-lowercase version
     * of their element name.
     */
    @Element(name = "MERCHANTNAME" , required = false)
    private String merchantName;
    @Element(name = "PHONE" , required = false)
    private String phone;
    @Element(name = "ADDRDETAIL" , required = false)
    private String addrdetail;
    /**
     * Licence start and end stay as text, and no order between them is checked.
     */
    @Element(name = "BUSINESSLICENSESTART" , required = false)
    private String businessLicenseStart;
    @Element(name = "BUSINESSLICENSEEND" , required = false)
    private String businessLicenseEnd;

    public final String getShopNo() {
        return shopNo;
    }

    public final void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public final String getProvince() {
        return province;
    }

    public final void setProvince(String province) {
        this.province = province;
    }

    public final String getDistrict() {
        return district;
    }

    public final void setDistrict(String district) {
        this.district = district;
    }

    /**
     * Accessor names follow the lowercase field names, as getYlrspmsg shows, not the upper-case
     * element names.
     */
    public final String getYlrspmsg() {
        return ylrspmsg;
    }

    public final void setYlrspmsg(String ylrspmsg) {
        this.ylrspmsg = ylrspmsg;
    }

    public final String getYlrspcode() {
        return ylrspcode;
    }

    public final void setYlrspcode(String ylrspcode) {
        this.ylrspcode = ylrspcode;
    }

    public final String getPhotorspcode() {
        return photorspcode;
    }

    public final void setPhotorspcode(String photorspcode) {
        this.photorspcode = photorspcode;
    }

    public final String getPhotorspmsg() {
        return photorspmsg;
    }

    public final void setPhotorspmsg(String photorspmsg) {
        this.photorspmsg = photorspmsg;
    }

    public final String getMerchanttype() {
        return merchanttype;
    }

    public final void setMerchanttype(String merchanttype) {
        this.merchanttype = merchanttype;
    }

    public final String getBusinesslicenseno() {
        return businesslicenseno;
    }

    public final void setBusinesslicenseno(String businesslicenseno) {
        this.businesslicenseno = businesslicenseno;
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getBusinessscope() {
        return businessscope;
    }

    public final void setBusinessscope(String businessscope) {
        this.businessscope = businessscope;
    }

    public final String getLinkperson() {
        return linkperson;
    }

    public final void setLinkperson(String linkperson) {
        this.linkperson = linkperson;
    }

    public final String getMerchantno() {
        return merchantno;
    }

    public final void setMerchantno(String merchantno) {
        this.merchantno = merchantno;
    }

    public final String getMerchantName() {
        return merchantName;
    }

    public final void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getAddrdetail() {
        return addrdetail;
    }

    public final void setAddrdetail(String addrdetail) {
        this.addrdetail = addrdetail;
    }

    /**
     * Declared after the accessors above, but it binds the same way. Without an explicit order
     * annotation, Simple XML matches elements by name, not by their position in the class.
     */
    @Element(name = "BANKACCOUNT" , required = false)
    private String bankaccount;

    public final String getBankaccount() {
        return bankaccount;
    }

    public final void setBankaccount(String bankaccount) {
        this.bankaccount = bankaccount;
    }

    public final String getBusinessLicenseStart() {
        return businessLicenseStart;
    }

    public final void setBusinessLicenseStart(String businessLicenseStart) {
        this.businessLicenseStart = businessLicenseStart;
    }

    public final String getBusinessLicenseEnd() {
        return businessLicenseEnd;
    }

    public final void setBusinessLicenseEnd(String businessLicenseEnd) {
        this.businessLicenseEnd = businessLicenseEnd;
    }
}
