/*
 * Maps the reply returning the shop's stored details for the scan-pay form: phones, address,
 * applicant and certificate number, bank name, bank number and card, the location's province, city
 * and county with their ids, the bank's province, city and county, business scope, short name and
 * certificate validity. Each is an optional string read straight from the EPOSPROTOCOL root, so a
 * missing element leaves null and no value is checked.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The shop's registered information, shown back on the scan-pay application form.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class InformationReturnResponse extends ApiResult {
    /**
     * PHONE and RESERVEDPHONE are two distinct elements and are not compared or merged here.
     */
    @Element(name = "PHONE", required = false)
    private String phone;
    @Element(name = "RESERVEDPHONE", required = false)
    private String reservedPhone;
    @Element(name = "ADDRESS", required = false)
    private String address;
    @Element(name = "APPLYNAME", required = false)
    private String applyName;
    @Element(name = "CERTNO", required = false)
    private String certNo;
    @Element(name = "BANKNAME", required = false)
    private String bankName;
    /**
     * BANKNO and CARDNO are separate elements kept side by side.
     */
    @Element(name = "BANKNO", required = false)
    private String bankNo;
    @Element(name = "CARDNO", required = false)
    private String cardNo;
    /**
     * The location comes as names and codes in separate elements (COUNTY with COUNTYID, CITY with
     * CITYNO, PROVINCE with PROVINCEID); nothing here keeps a name and its code in step.
     */
    @Element(name = "COUNTYID", required = false)
    private String countyId;
    @Element(name = "COUNTY", required = false)
    private String county;
    @Element(name = "CITY", required = false)
    private String city;
    @Element(name = "CITYNO", required = false)
    private String cityNo;
    @Element(name = "PROVINCE", required = false)
    private String province;
    @Element(name = "PROVINCEID", required = false)
    private String provinceId;
    /**
     * BANCKPROVINCE, BANCKCITY and BANCKCOUNTY are the element names as sent; correcting their
     * spelling in the annotation would stop these values being read.
     */
    @Element(name = "BANCKPROVINCE", required = false)
    private String banckProvince;
    @Element(name = "BANCKCITY", required = false)
    private String banckCity;
    @Element(name = "BANCKCOUNTY", required = false)
    private String banckCounty;
    @Element(name = "BUSINESCOPE", required = false)
    private String businescope;
    @Element(name = "MERCHANTSHORTNAME", required = false)
    private String merchantShortName;
    @Element(name = "CERTVALIDSTART", required = false)
    private String certValidStart;
    /**
     * Read from CERTVALIDEND; the serializer matches the annotation's name, not the field's, so
     * renaming the field or getter is harmless but changing the name attribute is not.
     */
    @Element(name = "CERTVALIDEND", required = false)
    private String certvalIDdEnd;

    public String getPhone() {
        return phone;
    }

    public String getReservedPhone() {
        return reservedPhone;
    }

    public String getAddress() {
        return address;
    }

    public String getApplyName() {
        return applyName;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCountyId() {
        return countyId;
    }

    public String getCounty() {
        return county;
    }

    public String getCity() {
        return city;
    }

    public String getCityNo() {
        return cityNo;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getBanckProvince() {
        return banckProvince;
    }

    public String getBanckCity() {
        return banckCity;
    }

    public String getBanckCounty() {
        return banckCounty;
    }

    public String getBusinescope() {
        return businescope;
    }

    public String getMerchantShortName() {
        return merchantShortName;
    }

    public String getCertValidStart() {
        return certValidStart;
    }

    public String getCertvalIDdEnd() {
        return certvalIDdEnd;
    }
}
