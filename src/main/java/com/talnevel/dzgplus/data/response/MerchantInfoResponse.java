/*
 * Holds the merchant profile from an EPOSPROTOCOL XML reply, with the status fields coming from
 * ApiResult, which this class extends. The Simple XML framework fills the class by matching each
 * annotated field to the child element with the same tag name. Because the root sets strict to
 * false, tags the class does not map are skipped instead of failing the parse. Every field is
 * optional, so a reply without a tag leaves that field null. The getters and setters only read or
 * overwrite those values, with no checks or conversion.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 获取商户信息
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public final class MerchantInfoResponse extends ApiResult {


    /**
     * Each mapping below pairs one XML tag with one String field. With required=false an absent
     * tag is not an error; the field just stays null, so any caller that dereferences a value
     * needs a null check.
     */
    @Element(name = "MERCHANTCODE", required = false)
    private String merchantCode;//商户号
    @Element(name = "MERCHANTNO", required = false)
    private String merchantNo;//商户编号
    /**
     * Kept as raw text: the category is whatever the server sends, with no enum or range check
     * here.
     */
    @Element(name = "MERCHANTCATEGORY", required = false)
    private String merchantCategory;//商户类别
    @Element(name = "LEGALMOBILE", required = false)
    private String legalMobile;//法人手机号
    @Element(name = "LEGALNAME", required = false)
    private String legalName;//法人姓名
    /**
     * The certificate number, the mobile numbers and the bank card number are carried as plain
     * Strings exactly as received. Leading zeros and length are preserved, but nothing checks
     * their format.
     */
    @Element(name = "LEGALCERTNO", required = false)
    private String legalCertNo;//法人身份证号
    /**
     * The two image fields hold whatever location strings the server returns; this class never
     * loads or checks them.
     */
    @Element(name = "CERTFRONTURL", required = false)
    private String certFrontUrl;//身份证正面照的存储地址
    @Element(name = "CERTBACKURL", required = false)
    private String certBackUrl;//身份证反面照的存储地址
    @Element(name = "CERTADDRESS", required = false)
    private String certAddress;//身份证所在地
    /**
     * Start and end times are unparsed strings with no date format enforced, so the caller must
     * parse them before comparing or ordering them.
     */
    @Element(name = "CERTSTARTTIME", required = false)
    private String certStartTime;//开始时间
    @Element(name = "CERTENDTIME", required = false)
    private String certEndTime;//结束时间
    /**
     * Province, city and district each arrive as a code (these three tags) and as a name
     * (PROVINCENAME, CITYNAME, DISTRICTNAME further down). The two are read independently, so
     * nothing keeps a code consistent with its name.
     */
    @Element(name = "PROVINCECODE", required = false)
    private String provinceCode;//省份编码
    @Element(name = "CITYCODE", required = false)
    private String cityCode;//城市编码
    @Element(name = "DISTRICTCODE", required = false)
    private String districtCode;//地区编码
    @Element(name = "BANKCARDNO", required = false)
    private String bankCardNo;//银行账号
    @Element(name = "BANKRESERVEMOBILE", required = false)
    private String bankReserveMobile;//银行预留手机号
    /**
     * The account type is stored as the server's raw string, not mapped to a fixed set of values.
     */
    @Element(name = "BANKACCOUNTTYPE", required = false)
    private String bankAccountType;//开户类型
    @Element(name = "BANKACCOUNTNAME", required = false)
    private String bankAccountName;//银行账号对应户名
    @Element(name = "BANKNAME", required = false)
    private String bankName;//开户行名称
    @Element(name = "BRANCHNAME", required = false)
    private String branchName;//支行名称
    /**
     * Bank and branch are described by separate name and number tags. Each of the four is filled
     * on its own, so a reply may carry a name without its number.
     */
    @Element(name = "BANKNO", required = false)
    private String bankNo;//开户行号
    @Element(name = "BRANCHNO", required = false)
    private String branchNo;//支行联行号
    @Element(name = "BANKCARDURL", required = false)
    private String bankCardUrl;//银行卡正面
    @Element(name = "MERCHANTNAME", required = false)
    private String merchantName;//工商执照注册商户名称
    @Element(name = "MERCHANTSHORTNAME", required = false)
    private String merchantShortName;//执照商户简称
    /**
     * MCCCODE and MCCFULLNAME are two independent tags; the full name is not looked up from the
     * code here.
     */
    @Element(name = "MCCCODE", required = false)
    private String mccCode;// 工商执照经营类目(MCC)
    /**
     * Two addresses are kept apart: this registered address, and the business address tags at the
     * end of the field list, which have their own province, city and area name fields.
     */
    @Element(name = "MERCHANTADDRESS", required = false)
    private String merchantAddress;//工商执照注册地址
    @Element(name = "LEGALEMAIL", required = false)
    private String legalEmail;//法人邮箱地址
    @Element(name = "PROVINCENAME", required = false)
    private String provinceName;//省份名称
    @Element(name = "CITYNAME", required = false)
    private String cityName;//城市名称
    @Element(name = "DISTRICTNAME", required = false)
    private String districtName;//地区名称
    @Element(name = "BUSINESSADDRESS", required = false)
    private String businessAddress;//经营详细地址
    @Element(name = "MCCFULLNAME", required = false)
    private String mccFullName;//经营类目
    /**
     * These three names belong to the business address and are separate from provinceName,
     * cityName and districtName above. Fill and read the matching set.
     */
    @Element(name = "BUSINESSADDRESSPROVINCENAME", required = false)
    private String businessAddressProvinceName;  //商户经营地址（省）名称
    @Element(name = "BUSINESSADDRESSCITYNAME", required = false)
    private String businessAddressCityName;  //商户经营地址（市）名称
    @Element(name = "BUSINESSADDRESSAREANAME", required = false)
    private String businessAddressAreaName;  //商户经营地址（区县）名称


    /**
     * Accessors are final and do plain field reads and writes. A getter returns null for any tag
     * missing from the reply, and a setter only changes this in-memory object.
     */
    public final String getMerchantCode() {
        return merchantCode;
    }

    public final void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public final String getMerchantNo() {
        return merchantNo;
    }

    public final void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public final String getMerchantCategory() {
        return merchantCategory;
    }

    public final void setMerchantCategory(String merchantCategory) {
        this.merchantCategory = merchantCategory;
    }

    public final String getLegalMobile() {
        return legalMobile;
    }

    public final void setLegalMobile(String legalMobile) {
        this.legalMobile = legalMobile;
    }

    public final String getLegalName() {
        return legalName;
    }

    public final void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public final String getLegalCertNo() {
        return legalCertNo;
    }

    public final void setLegalCertNo(String legalCertNo) {
        this.legalCertNo = legalCertNo;
    }

    public final String getCertFrontUrl() {
        return certFrontUrl;
    }

    public final void setCertFrontUrl(String certFrontUrl) {
        this.certFrontUrl = certFrontUrl;
    }

    public final String getCertBackUrl() {
        return certBackUrl;
    }

    public final void setCertBackUrl(String certBackUrl) {
        this.certBackUrl = certBackUrl;
    }

    public final String getCertAddress() {
        return certAddress;
    }

    public final void setCertAddress(String certAddress) {
        this.certAddress = certAddress;
    }

    public final String getCertStartTime() {
        return certStartTime;
    }

    public final void setCertStartTime(String certStartTime) {
        this.certStartTime = certStartTime;
    }

    public final String getCertEndTime() {
        return certEndTime;
    }

    public final void setCertEndTime(String certEndTime) {
        this.certEndTime = certEndTime;
    }

    /**
     * Returns the code form only; the readable name for the same level comes from getProvinceName,
     * which is filled from a different tag.
     */
    public final String getProvinceCode() {
        return provinceCode;
    }

    public final void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public final String getCityCode() {
        return cityCode;
    }

    public final void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public final String getDistrictCode() {
        return districtCode;
    }

    public final void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    /**
     * Returned exactly as parsed, with no masking or formatting applied.
     */
    public final String getBankCardNo() {
        return bankCardNo;
    }

    public final void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public final String getBankReserveMobile() {
        return bankReserveMobile;
    }

    public final void setBankReserveMobile(String bankReserveMobile) {
        this.bankReserveMobile = bankReserveMobile;
    }

    public final String getBankAccountType() {
        return bankAccountType;
    }

    public final void setBankAccountType(String bankAccountType) {
        this.bankAccountType = bankAccountType;
    }

    public final String getBankAccountName() {
        return bankAccountName;
    }

    public final void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
    }

    public final String getBankName() {
        return bankName;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final String getBranchName() {
        return branchName;
    }

    public final void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public final String getBankNo() {
        return bankNo;
    }

    public final void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public final String getBranchNo() {
        return branchNo;
    }

    public final void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }

    public final String getBankCardUrl() {
        return bankCardUrl;
    }

    public final void setBankCardUrl(String bankCardUrl) {
        this.bankCardUrl = bankCardUrl;
    }

    public final String getMerchantName() {
        return merchantName;
    }

    public final void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public final String getMerchantShortName() {
        return merchantShortName;
    }

    public final void setMerchantShortName(String merchantShortName) {
        this.merchantShortName = merchantShortName;
    }

    /**
     * Returns the MCCCODE text; getMccFullName gives the separate MCCFULLNAME value.
     */
    public final String getMccCode() {
        return mccCode;
    }

    public final void setMccCode(String mccCode) {
        this.mccCode = mccCode;
    }

    public final String getMerchantAddress() {
        return merchantAddress;
    }

    public final void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public final String getLegalEmail() {
        return legalEmail;
    }

    public final void setLegalEmail(String legalEmail) {
        this.legalEmail = legalEmail;
    }

    public final String getProvinceName() {
        return provinceName;
    }

    public final void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public final String getCityName() {
        return cityName;
    }

    public final void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public final String getDistrictName() {
        return districtName;
    }

    public final void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    /**
     * Business address detail, distinct from getMerchantAddress; either one may be null without
     * the other.
     */
    public final String getBusinessAddress() {
        return businessAddress;
    }

    public final void setBusinessAddress(String businessAddress) {
        this.businessAddress = businessAddress;
    }

    public final String getMccFullName() {
        return mccFullName;
    }

    public final void setMccFullName(String mccFullName) {
        this.mccFullName = mccFullName;
    }

    /**
     * Province name of the business address, not the same value as getProvinceName.
     */
    public final String getBusinessAddressProvinceName() {
        return businessAddressProvinceName;
    }

    public final void setBusinessAddressProvinceName(String businessAddressProvinceName) {
        this.businessAddressProvinceName = businessAddressProvinceName;
    }

    public final String getBusinessAddressCityName() {
        return businessAddressCityName;
    }

    public final void setBusinessAddressCityName(String businessAddressCityName) {
        this.businessAddressCityName = businessAddressCityName;
    }

    public final String getBusinessAddressAreaName() {
        return businessAddressAreaName;
    }

    /**
     * Like every setter here, it accepts null and does no trimming or validation.
     */
    public final void setBusinessAddressAreaName(String businessAddressAreaName) {
        this.businessAddressAreaName = businessAddressAreaName;
    }
}
