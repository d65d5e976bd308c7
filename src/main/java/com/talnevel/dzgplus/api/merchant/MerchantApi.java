package com.talnevel.dzgplus.api.merchant;

import com.talnevel.baselib.net.request.annotation.Param;
import com.talnevel.baselib.net.request.annotation.ParamMap;
import com.talnevel.baselib.net.request.annotation.Upload;

import java.util.Map;

public interface MerchantApi {

    /**
     * Static helper for calls to addMerchant that leave out optional arguments; only the merchant
     * category has a fallback value here.
     */
    final class DefaultImpls {
        /** Calls addMerchant, using "T" as the merchant category when bit 2 of the mask is set. */
        public static String addMerchant$default(MerchantApi merchantApi, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, String str13, String str14, String str15, String str16, String str17, String str18, String str19, String str20, String str21, String str22, String str23, String str24, String str25, String str26, String str27, String str28, String str29, String str30, String str31, String str32, String str33, String str34, String str35, String str36, String str37, String str38, String str39, String str40, String str41, String str42, String str43, String str44, int i, int i2, Object obj) {
            // The trailing Object must be null. Any other value throws
            // UnsupportedOperationException before addMerchant is called.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addMerchant");
            }
            // Only the value-4 bit of i is read; other bits and i2 have no effect. An omitted
            // argument other than the third reaches addMerchant as whatever the caller passed. For
            // i = 4 the category becomes "T" even when str3 is non-null. For i = 3, str3 passes
            // through unchanged, null included.
            return merchantApi.addMerchant(str, str2, (i & 4) != 0 ? "T" : str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13, str14, str15, str16, str17, str18, str19, str20, str21, str22, str23, str24, str25, str26, str27, str28, str29, str30, str31, str32, str33, str34, str35, str36, str37, str38, str39, str40, str41, str42, str43, str44);
        }
    }

    String queryParentCode(@Param("TRANCODE") String str, @Param("PARENTCODE") String str2);

    String queryShop(@Param("TRANCODE") String str, @Param("SHOPID") String str2);

    String queryBankCard(@Param("TRANCODE") String str, @Param("BANKCARDNO") String str2);

    String queryAccountName(@Param("TRANCODE") String str, @Param("NAME") String str2);

    String queryByPhone(@Param("TRANCODE") String str, @Param("PHONENUMBER") String str2);

    String queryAppVersion(@Param("ODNAME") String str, @Param("VERSIONCODE") String str2);

    String checkPhoneStatus(@Param("TRANCODE") String str, @Param("PHONENUMBER") String str2);

    String sendVerifyCode(@Param("PHONENUMBER") String str, @Param("TYPE") String str2);

    String queryPhoneInfo(@Param("TRANCODE") String str, @Param("PHONENUMBER") String str2);

    String queryShopInfo(@Param("TRANCODE") String str, @Param("SHOPID") String str2);

    String queryShopStatus(@Param("TRANCODE") String str, @Param("SHOPID") String str2);

    String queryOdInfo(@Param("TRANCODE") String str, @Param("ODNAME") String str2);

    String queryOdStatus(@Param("TRANCODE") String str, @Param("ODNAME") String str2);

    String queryShopDetail(@Param("TRANCODE") String str, @Param("SHOPID") String str2);

    String submitIdentityAuth(@Param("PHONENUMBER") String str, @Param("USERNAME") String str2, @Param("IDNUMBER") String str3, @Param("AUTHPHONENUMBER") String str4, @Param("CRDNO") String str5, @Param("APPFLAG") String str6, @Param("SHOPID") String str7);

    String submitMerchantProfile(@Param("PHONENUMBER") String str, @Param("MERNAME") String str2, @Param("ADDRESS") String str3, @Param("COUNTY") String str4, @Param("CITY") String str5, @Param("PROVINCE") String str6, @Param("ACCTNAME") String str7, @Param("CARDNO") String str8, @Param("IDNUMBER") String str9, @Param("ACCTPHONE") String str10, @Param("MCC") String str11);

    String submitBankCardInfo(@Param("APPID") String str, @Param("MERCHANTCODE") String str2, @Param("BANKCARDNO") String str3, @Param("BANKRESERVEMOBILE") String str4, @Param("BANKACCOUNTTYPE") String str5, @Param("BANKACCOUNTNAME") String str6, @Param("BANKNAME") String str7, @Param("BRANCHNAME") String str8, @Param("BRANCHNO") String str9, @Param("BANKNO") String str10, @Param("BANKCARDURL") String str11, @Param("CITYCODE") String str12, @Param("PROVINCECODE") String str13);

    /**
     * Shares its first ten keys, in order, with updateSettlementAccount, then adds CHANGEFLAG and
     * CHANGEREASON. The last two, PHONENUMBER and BANKCARDPICPATH, are in the opposite order to
     * that method, so an argument list cannot be copied across unchanged.
     */
    String changeBankAccount(@Param("TRANCODE") String str, @Param("SHOPID") String str2, @Param("BANKACCOUNTNAME") String str3, @Param("BANKCARDNO") String str4, @Param("CARDTYPE") String str5, @Param("BANKNAME") String str6, @Param("BANKCODE") String str7, @Param("BANKADDRESS") String str8, @Param("BANKBRANCH") String str9, @Param("PARENTBANKNO") String str10, @Param("CHANGEFLAG") String str11, @Param("CHANGEREASON") String str12, @Param("PHONENUMBER") String str13, @Param("BANKCARDPICPATH") String str14);

    /**
     * Shares many keys with submitBusinessLicense but in a different order, for example SHORTNAME
     * is second here. An argument list from that method does not fit this one.
     */
    String submitSettlementAccount(@Param("SHOPID") String str, @Param("SHORTNAME") String str2, @Param("ACCTCITYNAME") String str3, @Param("ACCTCOUNTYNAME") String str4, @Param("ACCTPROVINCENAME") String str5, @Param("ACCTPHONE") String str6, @Param("ALIPAYINDUSTRID") String str7, @Param("BUSINESSSCOPE") String str8, @Param("CITYNAME") String str9, @Param("CITYNO") String str10, @Param("COUNTYID") String str11, @Param("COUNTYNAME") String str12, @Param("IDNOVALIDSTART") String str13, @Param("IDNOVALIDEND") String str14, @Param("MERCHANTTYPE") String str15);

    /**
     * Uses the same legal-person keys as updateLegalPersonInfo but without ORIGINFLAG, with MCC
     * and HOLDIDCARD appended.
     */
    String submitLegalPersonInfo(@Param("SHOPID") String str, @Param("ADDRESS") String str2, @Param("COUNTY") String str3, @Param("CITY") String str4, @Param("PROVINCE") String str5, @Param("ACCTNAME") String str6, @Param("CARDNO") String str7, @Param("IDNUMBER") String str8, @Param("ACCTPHONE") String str9, @Param("PHONENUMBER") String str10, @Param("LEGALPICFRONT") String str11, @Param("LEGALPICBACK") String str12, @Param("IDVALIDITYPERIOD") String str13, @Param("IDCARDADDRESS") String str14, @Param("MCC") String str15, @Param("HOLDIDCARD") String str16);

    /**
     * The first four keys match submitLivenessResult. From ADDRESS on, the keys match
     * updateLegalPersonInfo in the same order.
     */
    String submitLivenessVerify(@Param("SHOPID") String str, @Param("LIVEDATA") String str2, @Param("BIZTOKEN") String str3, @Param("ORIGINFLAG") String str4, @Param("ADDRESS") String str5, @Param("COUNTY") String str6, @Param("CITY") String str7, @Param("PROVINCE") String str8, @Param("ACCTNAME") String str9, @Param("CARDNO") String str10, @Param("IDNUMBER") String str11, @Param("ACCTPHONE") String str12, @Param("PHONENUMBER") String str13, @Param("LEGALPICFRONT") String str14, @Param("LEGALPICBACK") String str15, @Param("IDVALIDITYPERIOD") String str16, @Param("IDCARDADDRESS") String str17);

    String submitMerchantRegistration(@Param("SHOPID") String str, @Param("SHOPNO") String str2, @Param("MERCHANTNAME") String str3, @Param("MERCHANTTYPE") String str4, @Param("BUSINESSSCOPE") String str5, @Param("ADDRDETAIL") String str6, @Param("MCC") String str7, @Param("BANKACCOUNTNAME") String str8, @Param("BANKACCOUNT") String str9, @Param("LINKPERSON") String str10, @Param("PROVINCE") String str11, @Param("CITY") String str12, @Param("DISTRICT") String str13, @Param("BUSINESSLICENSENO") String str14, @Param("CREDENTIALCODE") String str15, @Param("PHONE") String str16, @Param("BUSINESSLICENSESTART") String str17, @Param("BUSINESSLICENSEEND") String str18);

    /**
     * The first fourteen keys match updateShopSettlement in order; the six after BUSINESSSCOPE
     * appear only here.
     */
    String submitBusinessLicense(@Param("SHOPID") String str, @Param("ALIPAYINDUSTRID") String str2, @Param("WEIXININDUSTRIED") String str3, @Param("COUNTYNAME") String str4, @Param("COUNTYID") String str5, @Param("BUSADDRESS") String str6, @Param("SHORTNAME") String str7, @Param("CITYNAME") String str8, @Param("CITYNO") String str9, @Param("ACCTPROVINCENAME") String str10, @Param("ACCTCITYNAME") String str11, @Param("ACCTCOUNTYNAME") String str12, @Param("ACCTPHONE") String str13, @Param("BUSINESSSCOPE") String str14, @Param("MERCHANTTYPE") String str15, @Param("IDNOVALIDSTART") String str16, @Param("IDNOVALIDEND") String str17, @Param("BUSINESSLICENSENO") String str18, @Param("BUSINESSLICENSESTARTDATE") String str19, @Param("BUSINESSLICENSEENDDATE") String str20);

    /**
     * Takes forty-four positional Strings. The third, MERCHANTCATEGORY, is the one the
     * DefaultImpls helper can fill with "T". The bank fields from BANKCARDNO to BANKCARDURL use
     * the same keys in the same order as submitBankCardInfo.
     */
    String addMerchant(@Param("APPID") String str, @Param("MERCHANTNO") String str2, @Param("MERCHANTCATEGORY") String str3, @Param("LEGALMOBILE") String str4, @Param("LEGALNAME") String str5, @Param("LEGALCERTNO") String str6, @Param("CERTFRONTURL") String str7, @Param("CERTBACKURL") String str8, @Param("CERTADDRESS") String str9, @Param("CERTSTARTTIME") String str10, @Param("CERTENDTIME") String str11, @Param("PROVINCECODE") String str12, @Param("CITYCODE") String str13, @Param("DISTRICTCODE") String str14, @Param("BANKCARDNO") String str15, @Param("BANKRESERVEMOBILE") String str16, @Param("BANKACCOUNTTYPE") String str17, @Param("BANKACCOUNTNAME") String str18, @Param("BANKNAME") String str19, @Param("BRANCHNAME") String str20, @Param("BRANCHNO") String str21, @Param("BANKNO") String str22, @Param("BANKCARDURL") String str23, @Param("MERCHANTADDRESS") String str24, @Param("MERCHANTNAME") String str25, @Param("MERCHANTSHORTNAME") String str26, @Param("MCCCODE") String str27, @Param("LEGALEMAIL") String str28, @Param("PROVINCENAME") String str29, @Param("CITYNAME") String str30, @Param("MCCFULLNAME") String str31, @Param("BUSINESSADDRESSPROVINCE") String str32, @Param("BUSINESSADDRESSPROVINCENAME") String str33, @Param("BUSINESSADDRESSCITY") String str34, @Param("BUSINESSADDRESSCITYNAME") String str35, @Param("BUSINESSADDRESSAREA") String str36, @Param("BUSINESSADDRESSAREANAME") String str37, @Param("BUSLICNAME") String str38, @Param("CONTACTNAME") String str39, @Param("CONTACTEMAIL") String str40, @Param("CONTACTPHONE") String str41, @Param("PROFESSION") String str42, @Param("BUSINESSADDRESS") String str43, @Param("LEGALHEADURL") String str44);

    /**
     * These keys use underscores (SHOP_ID, DEV_NO), while bindDevice and queryDeviceBind use
     * SHOPID and DEVNO. The two spellings are different keys, so they must not be unified.
     */
    String queryDevice(@Param("SHOP_ID") String str, @Param("DEV_NO") String str2);

    String queryOdShopRelation(@Param("ODNAME") String str, @Param("SHOPID") String str2);

    String unbindOdShop(@Param("ODNAME") String str, @Param("SHOPID") String str2);

    String bindDevice(@Param("SHOPID") String str, @Param("DEVNO") String str2);

    /**
     * Same underscore form, SHOP_ID and OD_NAME, whereas queryShopOdDetail uses SHOPID and ODNAME.
     */
    String queryShopOdStatus(@Param("SHOP_ID") String str, @Param("OD_NAME") String str2);

    /**
     * Unlike every other two-argument query here, TRANCODE is the second argument, not the first.
     */
    String queryBankCardStatus(@Param("BANKCARDNO") String str, @Param("TRANCODE") String str2);

    String queryShopOdDetail(@Param("SHOPID") String str, @Param("ODNAME") String str2);

    /**
     * Amounts here and in calculateTradeFee, createPayOrder, submitPayment, submitDeviceDeposit
     * and withdrawAmount are Strings. Any number formatting is up to the caller.
     */
    String calculateFee(@Param("SHOPID") String str, @Param("PAYAMOUNT") String str2);

    String queryBill(@Param("ID") String str, @Param("BILLTYPE") String str2);

    String queryDeviceByShop(@Param("SHOPID") String str, @Param("DEVICENO") String str2);

    String queryOriginStatus(@Param("SHOPID") String str, @Param("ORIGINFLAG") String str2);

    String queryShopByApp(@Param("APPID") String str, @Param("SHOPNO") String str2);

    String queryMerchantByApp(@Param("APPID") String str, @Param("MERCHANTNO") String str2);

    String queryMccList(@Param("LVL") String str, @Param("PARENTMCC") String str2);

    String updateXinshanPayStatus(@Param("SHOPNO") String str, @Param("OPENXINSHANPAYSTATUS") String str2);

    String queryMerchantCode(@Param("APPID") String str, @Param("MERCHANTCODE") String str2);

    String queryEquity(@Param("SHOPNO") String str, @Param("EQUITYID") String str2);

    String queryDeviceBind(@Param("SHOPID") String str, @Param("DEVNO") String str2);

    String updateMergeStatus(@Param("SHOPID") String str, @Param("MERGESTATUS") String str2);

    String submitJsonData(@Param("SHOPID") String str, @Param("JSONSTR") String str2);

    String uploadPhoto(@Param("TRANCODE") String str, @Param("PHONENUMBER") String str2, @Param("PHOTOS") String str3, @Param("FILETYPE") String str4, @Param("SHOPID") String str5);

    String submitRecommendation(@Param("TRANCODE") String str, @Param("PHONENUMBER") String str2, @Param("RECOMMENDATIONCODE") String str3, @Param("DEVICENO") String str4, @Param("SHOPID") String str5, @Param("TRADEFLAG") String str6);

    String changeBankCard(@Param("PHONENUMBER") String str, @Param("SHOPID") String str2, @Param("BANKACCOUNTNAME") String str3, @Param("BANKCARDNO") String str4, @Param("CHANGEFLAG") String str5, @Param("BANKCARDPHONENO") String str6, @Param("NCAUTHFLAG") String str7);

    /**
     * Differs from queryMonthlyTransactions only in the seventh key: TRADEDATE here, TRADEMONTH
     * there. Paging uses PAGE and ROWS.
     */
    String queryTransactionList(@Param("TYPE") String str, @Param("SHOPID") String str2, @Param("PSAMNO") String str3, @Param("STATUSOPTION") String str4, @Param("PAGE") String str5, @Param("ROWS") String str6, @Param("TRADEDATE") String str7, @Param("TRADEDAY") String str8);

    String submitMerchantPhotos(@Param("SHOPID") String str, @Param("SHOPNO") String str2, @Param("MERCHANTTYPE") String str3, @Param("BUSINESSLICENCEPIC") String str4, @Param("OFFICEAREAPIC") String str5, @Param("IDCARDFRONTPIC") String str6, @Param("IDCARDOPPOSITEPIC") String str7, @Param("IDCARDPIC") String str8, @Param("BANKCARDPIC") String str9, @Param("DOORPIC") String str10);

    String updateSettlementAccount(@Param("TRANCODE") String str, @Param("SHOPID") String str2, @Param("BANKACCOUNTNAME") String str3, @Param("BANKCARDNO") String str4, @Param("CARDTYPE") String str5, @Param("BANKNAME") String str6, @Param("BANKCODE") String str7, @Param("BANKADDRESS") String str8, @Param("BANKBRANCH") String str9, @Param("PARENTBANKNO") String str10, @Param("BANKCARDPICPATH") String str11, @Param("PHONENUMBER") String str12);

    String updateShopSettlement(@Param("SHOPID") String str, @Param("ALIPAYINDUSTRID") String str2, @Param("WEIXININDUSTRIED") String str3, @Param("COUNTYNAME") String str4, @Param("COUNTYID") String str5, @Param("BUSADDRESS") String str6, @Param("SHORTNAME") String str7, @Param("CITYNAME") String str8, @Param("CITYNO") String str9, @Param("ACCTPROVINCENAME") String str10, @Param("ACCTCITYNAME") String str11, @Param("ACCTCOUNTYNAME") String str12, @Param("ACCTPHONE") String str13, @Param("BUSINESSSCOPE") String str14);

    String updateLegalPersonInfo(@Param("SHOPID") String str, @Param("ORIGINFLAG") String str2, @Param("ADDRESS") String str3, @Param("COUNTY") String str4, @Param("CITY") String str5, @Param("PROVINCE") String str6, @Param("ACCTNAME") String str7, @Param("CARDNO") String str8, @Param("IDNUMBER") String str9, @Param("ACCTPHONE") String str10, @Param("PHONENUMBER") String str11, @Param("LEGALPICFRONT") String str12, @Param("LEGALPICBACK") String str13, @Param("IDVALIDITYPERIOD") String str14, @Param("IDCARDADDRESS") String str15);

    /**
     * TRANCODE comes second, after PHONENUMBER, unlike most methods that take it.
     */
    String bindTerminal(@Param("PHONENUMBER") String str, @Param("TRANCODE") String str2, @Param("TERMINALNUMBER") String str3, @Param("PSAMCARDNO") String str4, @Param("TERMINALSERIANO") String str5);

    /**
     * PASSWORD and CPASSWORD are passed exactly as given; nothing here compares them.
     */
    String registerUser(@Param("PHONENUMBER") String str, @Param("MSGCODE") String str2, @Param("PASSWORD") String str3, @Param("CPASSWORD") String str4, @Param("EMAIL") String str5, @Param("HELP_REGISTER") String str6);

    String verifyBankCard(@Param("BANKCARDNO") String str, @Param("BANKACCOUNTNAME") String str2, @Param("BANKNAME") String str3, @Param("IDCARDNO") String str4, @Param("PHONENNUM") String str5, @Param("SHOPID") String str6, @Param("CARDTYPE") String str7);

    String queryMonthlyTransactions(@Param("TYPE") String str, @Param("SHOPID") String str2, @Param("PSAMNO") String str3, @Param("STATUSOPTION") String str4, @Param("PAGE") String str5, @Param("ROWS") String str6, @Param("TRADEMONTH") String str7, @Param("TRADEDAY") String str8);

    String querySharePlan(@Param("TRANCODE") String str, @Param("SHOPID") String str2, @Param("SHARE_TYPE") String str3, @Param("ODID") String str4);

    /**
     * Version check on launch: the same keys as checkAppUpgrade.
     */
    String buildParams(@Param("TRANCODE") String str, @Param("PHONETYPE") String str2, @Param("COMPANYNAME") String str3, @Param("VERSIONCODE") String str4, @Param("APKSECRETKEY") String str5);

    String checkAppUpgrade(@Param("TRANCODE") String str, @Param("PHONETYPE") String str2, @Param("COMPANYNAME") String str3, @Param("VERSIONCODE") String str4, @Param("APKSECRETKEY") String str5);

    /**
     * Page size goes under SIZE, not ROWS, as in queryBillList.
     */
    String queryXinshanTrades(@Param("TRADEDAY") String str, @Param("TRADEDATE") String str2, @Param("XINSHANSHOPNO") String str3, @Param("PAYTOOL") String str4, @Param("PAGE") String str5, @Param("SIZE") String str6);

    /**
     * PAYPASSWORD and VERIFYPAYPASSWORD, here and in setPaymentPassword, are passed as given, with
     * no check that they match.
     */
    String setPayPassword(@Param("SHOPID") String str, @Param("TYPE") String str2, @Param("MSGCODE") String str3, @Param("PAYPASSWORD") String str4, @Param("VERIFYPAYPASSWORD") String str5, @Param("PASSWORD") String str6, @Param("PHONENUMBER") String str7);

    /**
     * Same keys as updateIdCardInfo, plus a trailing BANKCARDPIC.
     */
    String submitIdCardInfo(@Param("SHOPID") String str, @Param("NAME") String str2, @Param("CARDNO") String str3, @Param("IDVALIDITYPERIOD") String str4, @Param("IDCARDFRONT") String str5, @Param("IDCARDBACK") String str6, @Param("HOLDIDCARD") String str7, @Param("BANKCARDPIC") String str8);

    String queryTradeDetail(@Param("TRADENO") String str);

    String queryShopById(@Param("SHOPID") String str);

    String queryChildren(@Param("PARENTID") String str);

    String queryShopAccount(@Param("SHOPID") String str);

    String queryShopSettlement(@Param("SHOPID") String str);

    String queryShopLimit(@Param("SHOPID") String str);

    String queryShopFee(@Param("SHOPID") String str);

    String queryShopByNo(@Param("SHOPNO") String str);

    String queryDeviceByNo(@Param("DEVNO") String str);

    String queryShopRegion(@Param("SHOPID") String str);

    String queryCardInfo(@Param("CARDNO") String str);

    String queryMerchantByCode(@Param("MERCHANTCODE") String str);

    String queryMerchantByNo(@Param("MERCHANTNO") String str);

    String queryShopByShopNo(@Param("SHOPNO") String str);

    String queryTradeStatus(@Param("TRADENO") String str);

    String queryShopBalance(@Param("SHOPID") String str);

    String queryDeviceStatus(@Param("DEVICENO") String str);

    String queryShopOpen(@Param("SHOPID") String str);

    String queryShopCredit(@Param("SHOPID") String str);

    String queryOdMerchants(@Param("ODNAME") String str);

    String queryShopTerminal(@Param("SHOPID") String str);

    String queryByShop(@Param("SHOPID") String str);

    String queryWithType(@Param("SHOPID") String str, @Param("ACCOUNTTYPE") String str2);

    String queryUploadImageList(@Param("SHOPID") String str);

    String supplementShopFastIn(@Param("SHOPID") String str, @Param("SHOPNO") String str2, @Param("IDCARDFRONT") String str3, @Param("CARDNO") String str4, @Param("IDCARDBACK") String str5, @Param("BANKCARDPIC") String str6);

    String supplementShopFastInWithHandheld(@Param("SHOPID") String str, @Param("SHOPNO") String str2, @Param("IDCARDFRONT") String str3, @Param("CARDNO") String str4, @Param("IDCARDBACK") String str5, @Param("BANKCARDPIC") String str6, @Param("HOLDIDCARD") String str7);

    String saveIDCard(@Param("SHOPID") String str, @Param("NAME") String str2, @Param("CARDNO") String str3, @Param("IDVALIDITYPERIOD") String str4, @Param("IDCARDFRONT") String str5, @Param("IDCARDBACK") String str6, @Param("HOLDIDCARD") String str7, @Param("BANKCARDPIC") String str8);

    String queryOdConfig(@Param("ODNAME") String str);

    String queryShopPayment(@Param("SHOPID") String str);

    String queryShopReport(@Param("SHOP_ID") String str);

    String updateDeviceRemark(@Param("TRANCODE") String str, @Param("DEVICENO") String str2, @Param("SHOPID") String str3, @Param("REMARK") String str4);

    /**
     * TOKENID and PCSIM follow PASSWORD here; in verifyLoginCode they follow PHONENUMBER, and the
     * code goes last.
     */
    String loginByPhone(@Param("TRANCODE") String str, @Param("PHONENUMBER") String str2, @Param("PASSWORD") String str3, @Param("TOKENID") String str4, @Param("PCSIM") String str5);

    String submitIdPhotos(@Param("SHOPID") String str, @Param("SHOPNO") String str2, @Param("IDPICFRONT") String str3, @Param("IDNO") String str4, @Param("IDPICBACK") String str5, @Param("BANKPICFRONT") String str6);

    String queryBillList(@Param("SHOPID") String str, @Param("SHOPNO") String str2, @Param("QUERYTYPE") String str3, @Param("QUERYDATE") String str4, @Param("BILLTYPE") String str5, @Param("PAGE") String str6, @Param("SIZE") String str7);

    String resetPassword(@Param("TYPE") String str, @Param("NEWPASSWORD") String str2, @Param("PHONENUMBER") String str3, @Param("MSGCODE") String str4);

    String verifyLoginCode(@Param("TRANCODE") String str, @Param("PHONENUMBER") String str2, @Param("TOKENID") String str3, @Param("PCSIM") String str4, @Param("VERICODE") String str5);

    String updateIdCardInfo(@Param("SHOPID") String str, @Param("NAME") String str2, @Param("CARDNO") String str3, @Param("IDVALIDITYPERIOD") String str4, @Param("IDCARDFRONT") String str5, @Param("IDCARDBACK") String str6, @Param("HOLDIDCARD") String str7);

    String calculateTradeFee(@Param("TRADEAMOUNT") String str, @Param("PHONENUMBER") String str2, @Param("TRADETYPE") String str3, @Param("INS") String str4);

    String changePassword(@Param("TRANCODE") String str, @Param("PHONENUMBER") String str2, @Param("PASSWORD") String str3, @Param("NEWPASSWORD") String str4, @Param("MSGCODE") String str5);

    /**
     * Same keys as submitIdPhotos, plus a trailing HOLDIDPIC.
     */
    String updateIdPhotos(@Param("SHOPID") String str, @Param("SHOPNO") String str2, @Param("IDPICFRONT") String str3, @Param("IDNO") String str4, @Param("IDPICBACK") String str5, @Param("BANKPICFRONT") String str6, @Param("HOLDIDPIC") String str7);

    String checkLocation(@Param("TRANCODE") String str, @Param("SHOP_ID") String str2, @Param("CHECK_X") String str3, @Param("CHECK_Y") String str4);

    String queryTradeOptions(@Param("TRANCODE") String str, @Param("CODE") String str2, @Param("SHOP_ID") String str3, @Param("SELECT_FLAG") String str4, @Param("TRADE_TYPE") String str5);

    @Upload
    String uploadShopPhoto(@Param("TRANCODE") String str, @Param("PHOTOS") String str2, @Param("SHOPID") String str3);

    String queryTradeReceipt(@Param("TYPE") String str, @Param("TRADENO") String str2, @Param("SHOPID") String str3, @Param("PSAMNO") String str4);

    String queryMessages(@Param("OD_NAME") String str, @Param("SHOP_ID") String str2, @Param("MSG_TYPE") String str3, @Param("PAGE") String str4, @Param("ROWS") String str5);

    /**
     * Same keys as uploadImageFile, but FILE is the second argument here and the third there.
     */
    @Upload
    String uploadFile(@Param("TYPE") String str, @Param("FILE") String str2, @Param("SHOPID") String str3);

    String updateOdRoute(@Param("ODNAME") String str, @Param("SHOPID") String str2, @Param("ROUTE") String str3, @Param("SWITHCSTATUS") String str4);

    String queryAddressRegion(@Param("SHOPID") String str, @Param("PROVINCE") String str2, @Param("CITY") String str3, @Param("COUNTY") String str4, @Param("ADDRESS") String str5);

    @Upload
    String uploadImageFile(@Param("TYPE") String str, @Param("SHOPID") String str2, @Param("FILE") String str3);

    String queryMessageDetail(@Param("SHOP_ID") String str, @Param("OD_NAME") String str2, @Param("MESSAGE_ID") String str3, @Param("MSG_TYPE") String str4);

    String queryCouponList(@Param("SHOPID") String str, @Param("ODNAME") String str2, @Param("SHOPCOUPID") String str3, @Param("PAGE") String str4, @Param("ROWS") String str5);

    String submitFormData(@ParamMap Map<String, String> map);

    String queryBankBranch(@Param("TRANCODE") String str, @Param("PARENTBANKNO") String str2, @Param("CITYNAME") String str3);

    String queryChannelMcc(@Param("CHANNELTYPE") String str, @Param("LVL") String str2, @Param("PARENTID") String str3, @Param("MCC") String str4);

    String uploadBase64File(@Param("APPID") String str, @Param("TYPE") String str2, @Param("FILENAME") String str3, @Param("BASE64FILE") String str4, @Param("SHOPID") String str5);

    String resetLoginPassword(@Param("TRANCODE") String str, @Param("PHONENUMBER") String str2, @Param("NEWPASSWORD") String str3);

    String queryOdList(@Param("SHOPID") String str, @Param("ODNAME") String str2, @Param("PAGE") String str3, @Param("ROWS") String str4);

    String createPayOrder(@Param("APPID") String str, @Param("MERCHANTCODE") String str2, @Param("PAYTOOL") String str3, @Param("TRADEAMOUNT") String str4, @Param("REQUESTIP") String str5);

    String queryDailyStatistics(@Param("SHOPID") String str, @Param("TRADEDATE") String str2, @Param("TRADEDAY") String str3);

    String submitLivenessResult(@Param("SHOPID") String str, @Param("LIVEDATA") String str2, @Param("BIZTOKEN") String str3, @Param("ORIGINFLAG") String str4);

    String queryTradeAmount(@Param("TRADAMOUNT") String str, @Param("SHOPID") String str2, @Param("ODNAME") String str3);

    String submitPayment(@Param("SHOPID") String str, @Param("PASSWORD") String str2, @Param("APPPAYID") String str3, @Param("PAYAMOUNT") String str4);

    String queryShopList(@Param("SHOPID") String str, @Param("PAGE") String str2, @Param("ROWS") String str3);

    String submitFaceVerify(@Param("SHOPID") String str, @Param("FACEVIDEO") String str2, @Param("FACEPHOTO") String str3, @Param("ORIGINFLAG") String str4);

    String queryLivenessResult(@Param("SHOPID") String str, @Param("LIVEDATA") String str2, @Param("BIZTOKEN") String str3);

    String submitDeviceDeposit(@Param("SHOPID") String str, @Param("DEVNO") String str2, @Param("VIDEOURL") String str3, @Param("DEPOSITAMOUNT") String str4);

    String verifyFace(@Param("SHOPID") String str, @Param("FACEVIDEO") String str2, @Param("FACEPHOTO") String str3);

    String setPaymentPassword(@Param("SHOPID") String str, @Param("PAYPASSWORD") String str2, @Param("VERIFYPAYPASSWORD") String str3);

    String updateDeviceShorthand(@Param("SHOPID") String str, @Param("DEVICENO") String str2, @Param("SHORTHAND") String str3);

    String queryDeviceActivity(@Param("SHOPID") String str, @Param("DEVICENO") String str2, @Param("ACTIVITYNO") String str3);

    String applyCredit(@Param("SHOPID") String str, @Param("CREDITNO") String str2, @Param("CREDITRESERVEDPHONE") String str3);

    String updateMerchantShortName(@Param("APPID") String str, @Param("MERCHANTCODE") String str2, @Param("MERCHANTSHORTNAME") String str3);

    String withdrawAmount(@Param("APPID") String str, @Param("MERCHANTCODE") String str2, @Param("DRAWAMOUNT") String str3);

    String updateEquityState(@Param("SHOPNO") String str, @Param("MEMBERTYPE") String str2, @Param("EQUITYSTATE") String str3);

    String queryOrgMember(@Param("ORGID") String str, @Param("PHONENO") String str2, @Param("ODNAME") String str3);

    String marqueeTextParams(@Param("ODNAME") String str);

    String bannerAdsParams(@Param("ODNAME") String str);

    String dealActivityParams(@Param("SHOPID") String str, @Param("DEVNO") String str2);

    String updateAddressParams(@Param("SHOPID") String str, @Param("PROVINCE") String str2, @Param("CITY") String str3, @Param("COUNTY") String str4, @Param("ADDRESS") String str5);

    String buildWithdrawParam(@Param("SHOPID") String str);

    String buildDepositStateParam(@Param("SHOPID") String str, @Param("DEVNO") String str2);

    String buildInsuranceParam(@Param("ODNAME") String str, @Param("SHOPID") String str2);
}
