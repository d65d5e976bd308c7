/*
 * Declares merchant, shop, device, account and trade calls as methods without bodies. Each method
 * returns a String, and every argument is a String paired with a key by @Param, except one method
 * that takes a whole Map marked @ParamMap. The key in the annotation, not the Java parameter name,
 * labels each value, and several keys differ from their parameter names. Because every argument
 * has the same type, the compiler cannot catch two swapped values, and many methods list
 * overlapping keys in different orders. The interface has no fields and no default methods, so it
 * keeps no state and enforces no call order.
 */
package com.talnevel.dzgplus.api.merchant;

import com.talnevel.baselib.net.request.annotation.Param;
import com.talnevel.baselib.net.request.annotation.ParamMap;
import com.talnevel.baselib.net.request.annotation.Upload;

import java.util.Map;

/**
 * Keys must be copied exactly as written, since SHOPID and SHOP_ID, or ODNAME and OD_NAME, are
 * different strings. Where TRANCODE appears it usually comes first, but queryBankCardStatus and
 * bindTerminal take it second.
 */
public interface MerchantApi {

    /**
     * The caller always supplies the TRANCODE value. The interface fixes no default for it, here
     * or in any other method that takes it.
     */
    String queryParentCode(@Param("TRANCODE") String tranCode, @Param("PARENTCODE") String parentCode);

    /**
     * queryShop, queryShopInfo, queryShopStatus and queryShopDetail declare the same two keys,
     * TRANCODE then SHOPID. Their argument lists are interchangeable, and only the method chosen
     * and the TRANCODE value differ.
     */
    String queryShop(@Param("TRANCODE") String tranCode, @Param("SHOPID") String shopId);

    /**
     * Takes TRANCODE then BANKCARDNO. queryBankCardStatus takes the same two keys in the opposite
     * order, so a call copied from one to the other still compiles but pairs each value with the
     * wrong key.
     */
    String queryBankCard(@Param("TRANCODE") String tranCode, @Param("BANKCARDNO") String bankCardNo);

    String queryAccountName(@Param("TRANCODE") String tranCode, @Param("NAME") String name);

    /**
     * queryByPhone, checkPhoneStatus and queryPhoneInfo declare identical keys in the same order,
     * TRANCODE then PHONENUMBER.
     */
    String queryByPhone(@Param("TRANCODE") String tranCode, @Param("PHONENUMBER") String phoneNumber);

    /**
     * Takes no TRANCODE. VERSIONCODE is the same version key that checkAppUpgrade uses.
     */
    String queryAppVersion(@Param("ODNAME") String odName, @Param("VERSIONCODE") String versionCode);

    String checkPhoneStatus(@Param("TRANCODE") String tranCode, @Param("PHONENUMBER") String phoneNumber);

    /**
     * Has no TRANCODE, and TYPE selects the kind of code. Methods that take a received code name
     * it MSGCODE (registerUser, setPayPassword, resetPassword, changePassword) or VERICODE
     * (verifyLoginCode).
     */
    String sendVerifyCode(@Param("PHONENUMBER") String phoneNumber, @Param("TYPE") String type);

    String queryPhoneInfo(@Param("TRANCODE") String tranCode, @Param("PHONENUMBER") String phoneNumber);

    String queryShopInfo(@Param("TRANCODE") String tranCode, @Param("SHOPID") String shopId);

    String queryShopStatus(@Param("TRANCODE") String tranCode, @Param("SHOPID") String shopId);

    /**
     * queryOdInfo and queryOdStatus share TRANCODE then ODNAME, and differ only by method.
     */
    String queryOdInfo(@Param("TRANCODE") String tranCode, @Param("ODNAME") String odName);

    String queryOdStatus(@Param("TRANCODE") String tranCode, @Param("ODNAME") String odName);

    String queryShopDetail(@Param("TRANCODE") String tranCode, @Param("SHOPID") String shopId);

    /**
     * The card number goes under the key CRDNO, not the CARDNO used elsewhere. AUTHPHONENUMBER and
     * PHONENUMBER are separate String arguments at positions four and one, so swapping them
     * compiles silently.
     */
    String submitIdentityAuth(@Param("PHONENUMBER") String phoneNumber, @Param("USERNAME") String userName, @Param("IDNUMBER") String idNumber, @Param("AUTHPHONENUMBER") String authPhoneNumber, @Param("CRDNO") String cardNo, @Param("APPFLAG") String appFlag, @Param("SHOPID") String shopId);

    /**
     * Shares ADDRESS through ACCTPHONE, in the same order, with submitLegalPersonInfo, but starts
     * with PHONENUMBER and MERNAME and ends with MCC. The region arguments run county, city,
     * province, the reverse of queryAddressRegion's PROVINCE, CITY, COUNTY.
     */
    String submitMerchantProfile(@Param("PHONENUMBER") String phoneNumber, @Param("MERNAME") String merName, @Param("ADDRESS") String address, @Param("COUNTY") String county, @Param("CITY") String city, @Param("PROVINCE") String province, @Param("ACCTNAME") String acctName, @Param("CARDNO") String cardNo, @Param("IDNUMBER") String idNumber, @Param("ACCTPHONE") String acctPhone, @Param("MCC") String mcc);

    /**
     * Thirteen arguments ending with CITYCODE then PROVINCECODE. addMerchant takes PROVINCECODE
     * before CITYCODE, so values copied between the two calls must be reordered.
     */
    String submitBankCardInfo(@Param("APPID") String appId, @Param("MERCHANTCODE") String merchantCode, @Param("BANKCARDNO") String bankCardNo, @Param("BANKRESERVEMOBILE") String bankReserveMobile, @Param("BANKACCOUNTTYPE") String bankAccountType, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKNAME") String bankName, @Param("BRANCHNAME") String branchName, @Param("BRANCHNO") String branchNo, @Param("BANKNO") String bankNo, @Param("BANKCARDURL") String bankCardUrl, @Param("CITYCODE") String cityCode, @Param("PROVINCECODE") String provinceCode);

    /**
     * Its first ten keys, TRANCODE through PARENTBANKNO, match updateSettlementAccount. It then
     * adds CHANGEFLAG and CHANGEREASON and takes PHONENUMBER before BANKCARDPICPATH, whereas
     * updateSettlementAccount ends with BANKCARDPICPATH then PHONENUMBER.
     */
    String changeBankAccount(@Param("TRANCODE") String tranCode, @Param("SHOPID") String shopId, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKCARDNO") String bankCardNo, @Param("CARDTYPE") String cardType, @Param("BANKNAME") String bankName, @Param("BANKCODE") String bankCode, @Param("BANKADDRESS") String bankAddress, @Param("BANKBRANCH") String bankBranch, @Param("PARENTBANKNO") String parentBankNo, @Param("CHANGEFLAG") String changeFlag, @Param("CHANGEREASON") String changeReason, @Param("PHONENUMBER") String phoneNumber, @Param("BANKCARDPICPATH") String bankCardPicPath);

    /**
     * Fifteen arguments. It shares most keys with submitBusinessLicense but in a different order:
     * SHORTNAME is second here and seventh there. It has no WEIXININDUSTRIED, BUSADDRESS or
     * licence fields.
     */
    String submitSettlementAccount(@Param("SHOPID") String shopId, @Param("SHORTNAME") String shortName, @Param("ACCTCITYNAME") String acctCityName, @Param("ACCTCOUNTYNAME") String acctCountyName, @Param("ACCTPROVINCENAME") String acctProvinceName, @Param("ACCTPHONE") String acctPhone, @Param("ALIPAYINDUSTRID") String alipayIndustryId, @Param("BUSINESSSCOPE") String businessScope, @Param("CITYNAME") String cityName, @Param("CITYNO") String cityNo, @Param("COUNTYID") String countyId, @Param("COUNTYNAME") String countyName, @Param("IDNOVALIDSTART") String idNoValidStart, @Param("IDNOVALIDEND") String idNoValidEnd, @Param("MERCHANTTYPE") String merchantType);

    /**
     * Sixteen arguments. Compared with updateLegalPersonInfo it has no ORIGINFLAG but adds MCC and
     * HOLDIDCARD at the end.
     */
    String submitLegalPersonInfo(@Param("SHOPID") String shopId, @Param("ADDRESS") String address, @Param("COUNTY") String county, @Param("CITY") String city, @Param("PROVINCE") String province, @Param("ACCTNAME") String acctName, @Param("CARDNO") String cardNo, @Param("IDNUMBER") String idNumber, @Param("ACCTPHONE") String acctPhone, @Param("PHONENUMBER") String phoneNumber, @Param("LEGALPICFRONT") String legalPicFront, @Param("LEGALPICBACK") String legalPicBack, @Param("IDVALIDITYPERIOD") String idValidityPeriod, @Param("IDCARDADDRESS") String idCardAddress, @Param("MCC") String mcc, @Param("HOLDIDCARD") String holdIdCard);

    /**
     * Seventeen arguments. The first four keys match submitLivenessResult (SHOPID, LIVEDATA,
     * BIZTOKEN, ORIGINFLAG), and the remaining thirteen match updateLegalPersonInfo from ADDRESS
     * to IDCARDADDRESS, in the same order.
     */
    String submitLivenessVerify(@Param("SHOPID") String shopId, @Param("LIVEDATA") String liveData, @Param("BIZTOKEN") String bizToken, @Param("ORIGINFLAG") String originFlag, @Param("ADDRESS") String address, @Param("COUNTY") String county, @Param("CITY") String city, @Param("PROVINCE") String province, @Param("ACCTNAME") String acctName, @Param("CARDNO") String cardNo, @Param("IDNUMBER") String idNumber, @Param("ACCTPHONE") String acctPhone, @Param("PHONENUMBER") String phoneNumber, @Param("LEGALPICFRONT") String legalPicFront, @Param("LEGALPICBACK") String legalPicBack, @Param("IDVALIDITYPERIOD") String idValidityPeriod, @Param("IDCARDADDRESS") String idCardAddress);

    /**
     * Eighteen arguments with the region as PROVINCE, CITY, DISTRICT. The licence dates use
     * BUSINESSLICENSESTART and BUSINESSLICENSEEND, while submitBusinessLicense uses the longer
     * ...STARTDATE and ...ENDDATE keys.
     */
    String submitMerchantRegistration(@Param("SHOPID") String shopId, @Param("SHOPNO") String shopNo, @Param("MERCHANTNAME") String merchantName, @Param("MERCHANTTYPE") String merchantType, @Param("BUSINESSSCOPE") String businessScope, @Param("ADDRDETAIL") String addrDetail, @Param("MCC") String mcc, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKACCOUNT") String bankAccount, @Param("LINKPERSON") String linkPerson, @Param("PROVINCE") String province, @Param("CITY") String city, @Param("DISTRICT") String district, @Param("BUSINESSLICENSENO") String businessLicenseNo, @Param("CREDENTIALCODE") String credentialCode, @Param("PHONE") String phone, @Param("BUSINESSLICENSESTART") String businessLicenseStart, @Param("BUSINESSLICENSEEND") String businessLicenseEnd);

    /**
     * Twenty arguments. The first fourteen keys, SHOPID through BUSINESSSCOPE, are the whole of
     * updateShopSettlement in the same order. The last six add merchant type, ID validity and
     * licence fields.
     */
    String submitBusinessLicense(@Param("SHOPID") String shopId, @Param("ALIPAYINDUSTRID") String alipayIndustryId, @Param("WEIXININDUSTRIED") String weixinIndustryId, @Param("COUNTYNAME") String countyName, @Param("COUNTYID") String countyId, @Param("BUSADDRESS") String busAddress, @Param("SHORTNAME") String shortName, @Param("CITYNAME") String cityName, @Param("CITYNO") String cityNo, @Param("ACCTPROVINCENAME") String acctProvinceName, @Param("ACCTCITYNAME") String acctCityName, @Param("ACCTCOUNTYNAME") String acctCountyName, @Param("ACCTPHONE") String acctPhone, @Param("BUSINESSSCOPE") String businessScope, @Param("MERCHANTTYPE") String merchantType, @Param("IDNOVALIDSTART") String idNoValidStart, @Param("IDNOVALIDEND") String idNoValidEnd, @Param("BUSINESSLICENSENO") String businessLicenseNo, @Param("BUSINESSLICENSESTARTDATE") String businessLicenseStartDate, @Param("BUSINESSLICENSEENDDATE") String businessLicenseEndDate);

    /**
     * Takes forty-four positional Strings. The third is MERCHANTCATEGORY. The bank fields from
     * BANKCARDNO to BANKCARDURL use the same keys in the same order as submitBankCardInfo.
     */
    String addMerchant(@Param("APPID") String appId, @Param("MERCHANTNO") String merchantNo, @Param("MERCHANTCATEGORY") String merchantCategory, @Param("LEGALMOBILE") String legalMobile, @Param("LEGALNAME") String legalName, @Param("LEGALCERTNO") String legalCertNo, @Param("CERTFRONTURL") String certFrontUrl, @Param("CERTBACKURL") String certBackUrl, @Param("CERTADDRESS") String certAddress, @Param("CERTSTARTTIME") String certStartTime, @Param("CERTENDTIME") String certEndTime, @Param("PROVINCECODE") String provinceCode, @Param("CITYCODE") String cityCode, @Param("DISTRICTCODE") String districtCode, @Param("BANKCARDNO") String bankCardNo, @Param("BANKRESERVEMOBILE") String bankReserveMobile, @Param("BANKACCOUNTTYPE") String bankAccountType, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKNAME") String bankName, @Param("BRANCHNAME") String branchName, @Param("BRANCHNO") String branchNo, @Param("BANKNO") String bankNo, @Param("BANKCARDURL") String bankCardUrl, @Param("MERCHANTADDRESS") String merchantAddress, @Param("MERCHANTNAME") String merchantName, @Param("MERCHANTSHORTNAME") String merchantShortName, @Param("MCCCODE") String mccCode, @Param("LEGALEMAIL") String legalEmail, @Param("PROVINCENAME") String provinceName, @Param("CITYNAME") String cityName, @Param("MCCFULLNAME") String mccFullName, @Param("BUSINESSADDRESSPROVINCE") String businessAddressProvince, @Param("BUSINESSADDRESSPROVINCENAME") String businessAddressProvinceName, @Param("BUSINESSADDRESSCITY") String businessAddressCity, @Param("BUSINESSADDRESSCITYNAME") String businessAddressCityName, @Param("BUSINESSADDRESSAREA") String businessAddressArea, @Param("BUSINESSADDRESSAREANAME") String businessAddressAreaName, @Param("BUSLICNAME") String busLicName, @Param("CONTACTNAME") String contactName, @Param("CONTACTEMAIL") String contactEmail, @Param("CONTACTPHONE") String contactPhone, @Param("PROFESSION") String profession, @Param("BUSINESSADDRESS") String businessAddress, @Param("LEGALHEADURL") String legalHeadUrl);

    /**
     * Uses the underscored keys SHOP_ID and DEV_NO. bindDevice, queryDeviceBind,
     * dealActivityParams and buildDepositStateParam all take SHOPID then DEVNO instead.
     */
    String queryDevice(@Param("SHOP_ID") String shopId, @Param("DEV_NO") String devNo);

    /**
     * queryOdShopRelation, unbindOdShop and buildInsuranceParam take ODNAME then SHOPID.
     * queryShopOdDetail takes SHOPID then ODNAME, so the argument order differs even where the
     * keys match.
     */
    String queryOdShopRelation(@Param("ODNAME") String odName, @Param("SHOPID") String shopId);

    String unbindOdShop(@Param("ODNAME") String odName, @Param("SHOPID") String shopId);

    String bindDevice(@Param("SHOPID") String shopId, @Param("DEVNO") String devNo);

    /**
     * The only shop-and-operator pair spelled SHOP_ID and OD_NAME, with the shop first.
     */
    String queryShopOdStatus(@Param("SHOP_ID") String shopId, @Param("OD_NAME") String odName);

    String queryBankCardStatus(@Param("BANKCARDNO") String bankCardNo, @Param("TRANCODE") String tranCode);

    String queryShopOdDetail(@Param("SHOPID") String shopId, @Param("ODNAME") String odName);

    /**
     * PAYAMOUNT is a String like every other value, so the interface fixes no unit or decimal
     * format. submitPayment uses the same key.
     */
    String calculateFee(@Param("SHOPID") String shopId, @Param("PAYAMOUNT") String payAmount);

    String queryBill(@Param("ID") String id, @Param("BILLTYPE") String billType);

    /**
     * Devices are keyed three ways in this interface: DEVNO, DEV_NO and DEVICENO. This method,
     * queryDeviceStatus and the device remark, shorthand and activity methods use DEVICENO.
     */
    String queryDeviceByShop(@Param("SHOPID") String shopId, @Param("DEVICENO") String deviceNo);

    /**
     * ORIGINFLAG is also taken by updateLegalPersonInfo, submitLivenessVerify,
     * submitLivenessResult and submitFaceVerify.
     */
    String queryOriginStatus(@Param("SHOPID") String shopId, @Param("ORIGINFLAG") String originFlag);

    /**
     * queryShopByApp, queryMerchantByApp and queryMerchantCode all lead with APPID and differ only
     * in the second key.
     */
    String queryShopByApp(@Param("APPID") String appId, @Param("SHOPNO") String shopNo);

    String queryMerchantByApp(@Param("APPID") String appId, @Param("MERCHANTNO") String merchantNo);

    /**
     * LVL picks the level and PARENTMCC the parent. queryChannelMcc uses PARENTID for the parent
     * and adds CHANNELTYPE first and MCC last.
     */
    String queryMccList(@Param("LVL") String level, @Param("PARENTMCC") String parentMcc);

    String updateXinshanPayStatus(@Param("SHOPNO") String shopNo, @Param("OPENXINSHANPAYSTATUS") String openXinshanPayStatus);

    String queryMerchantCode(@Param("APPID") String appId, @Param("MERCHANTCODE") String merchantCode);

    /**
     * updateEquityState also leads with SHOPNO but carries MEMBERTYPE and EQUITYSTATE instead of
     * EQUITYID.
     */
    String queryEquity(@Param("SHOPNO") String shopNo, @Param("EQUITYID") String equityId);

    String queryDeviceBind(@Param("SHOPID") String shopId, @Param("DEVNO") String devNo);

    String updateMergeStatus(@Param("SHOPID") String shopId, @Param("MERGESTATUS") String mergeStatus);

    String submitJsonData(@Param("SHOPID") String shopId, @Param("JSONSTR") String jsonStr);

    String uploadPhoto(@Param("TRANCODE") String tranCode, @Param("PHONENUMBER") String phoneNumber, @Param("PHOTOS") String photos, @Param("FILETYPE") String fileType, @Param("SHOPID") String shopId);

    String submitRecommendation(@Param("TRANCODE") String tranCode, @Param("PHONENUMBER") String phoneNumber, @Param("RECOMMENDATIONCODE") String recommendationCode, @Param("DEVICENO") String deviceNo, @Param("SHOPID") String shopId, @Param("TRADEFLAG") String tradeFlag);

    /**
     * Differs from changeBankAccount: no TRANCODE, no bank name or branch fields, and the reserved
     * phone goes under BANKCARDPHONENO.
     */
    String changeBankCard(@Param("PHONENUMBER") String phoneNumber, @Param("SHOPID") String shopId, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKCARDNO") String bankCardNo, @Param("CHANGEFLAG") String changeFlag, @Param("BANKCARDPHONENO") String bankCardPhoneNo, @Param("NCAUTHFLAG") String ncAuthFlag);

    /**
     * Same eight keys as queryMonthlyTransactions except the seventh, which is TRADEDATE here and
     * TRADEMONTH there. PAGE and ROWS control paging.
     */
    String queryTransactionList(@Param("TYPE") String type, @Param("SHOPID") String shopId, @Param("PSAMNO") String psamNo, @Param("STATUSOPTION") String statusOption, @Param("PAGE") String page, @Param("ROWS") String rows, @Param("TRADEDATE") String tradeDate, @Param("TRADEDAY") String tradeDay);

    /**
     * Ten arguments, seven of them picture values, each under its own key. The identity-card keys
     * here are IDCARDFRONTPIC and IDCARDOPPOSITEPIC.
     */
    String submitMerchantPhotos(@Param("SHOPID") String shopId, @Param("SHOPNO") String shopNo, @Param("MERCHANTTYPE") String merchantType, @Param("BUSINESSLICENCEPIC") String businessLicencePic, @Param("OFFICEAREAPIC") String officeAreaPic, @Param("IDCARDFRONTPIC") String idCardFrontPic, @Param("IDCARDOPPOSITEPIC") String idCardOppositePic, @Param("IDCARDPIC") String idCardPic, @Param("BANKCARDPIC") String bankCardPic, @Param("DOORPIC") String doorPic);

    String updateSettlementAccount(@Param("TRANCODE") String tranCode, @Param("SHOPID") String shopId, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKCARDNO") String bankCardNo, @Param("CARDTYPE") String cardType, @Param("BANKNAME") String bankName, @Param("BANKCODE") String bankCode, @Param("BANKADDRESS") String bankAddress, @Param("BANKBRANCH") String bankBranch, @Param("PARENTBANKNO") String parentBankNo, @Param("BANKCARDPICPATH") String bankCardPicPath, @Param("PHONENUMBER") String phoneNumber);

    String updateShopSettlement(@Param("SHOPID") String shopId, @Param("ALIPAYINDUSTRID") String alipayIndustryId, @Param("WEIXININDUSTRIED") String weixinIndustryId, @Param("COUNTYNAME") String countyName, @Param("COUNTYID") String countyId, @Param("BUSADDRESS") String busAddress, @Param("SHORTNAME") String shortName, @Param("CITYNAME") String cityName, @Param("CITYNO") String cityNo, @Param("ACCTPROVINCENAME") String acctProvinceName, @Param("ACCTCITYNAME") String acctCityName, @Param("ACCTCOUNTYNAME") String acctCountyName, @Param("ACCTPHONE") String acctPhone, @Param("BUSINESSSCOPE") String businessScope);

    /**
     * Fifteen arguments. ORIGINFLAG is second and the list ends at IDCARDADDRESS, with no MCC or
     * HOLDIDCARD.
     */
    String updateLegalPersonInfo(@Param("SHOPID") String shopId, @Param("ORIGINFLAG") String originFlag, @Param("ADDRESS") String address, @Param("COUNTY") String county, @Param("CITY") String city, @Param("PROVINCE") String province, @Param("ACCTNAME") String acctName, @Param("CARDNO") String cardNo, @Param("IDNUMBER") String idNumber, @Param("ACCTPHONE") String acctPhone, @Param("PHONENUMBER") String phoneNumber, @Param("LEGALPICFRONT") String legalPicFront, @Param("LEGALPICBACK") String legalPicBack, @Param("IDVALIDITYPERIOD") String idValidityPeriod, @Param("IDCARDADDRESS") String idCardAddress);

    /**
     * TRANCODE is the second argument here, after PHONENUMBER, not the first.
     */
    String bindTerminal(@Param("PHONENUMBER") String phoneNumber, @Param("TRANCODE") String tranCode, @Param("TERMINALNUMBER") String terminalNumber, @Param("PSAMCARDNO") String psamCardNo, @Param("TERMINALSERIANO") String terminalSerialNo);

    /**
     * PASSWORD and CPASSWORD are adjacent Strings, so swapping them compiles. HELP_REGISTER is
     * underscored, unlike the other keys.
     */
    String registerUser(@Param("PHONENUMBER") String phoneNumber, @Param("MSGCODE") String msgCode, @Param("PASSWORD") String password, @Param("CPASSWORD") String confirmPassword, @Param("EMAIL") String email, @Param("HELP_REGISTER") String helpRegister);

    /**
     * The phone goes under the key PHONENNUM and the identity number under IDCARDNO, which differ
     * from the PHONENUMBER and IDNUMBER keys used by the other methods.
     */
    String verifyBankCard(@Param("BANKCARDNO") String bankCardNo, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKNAME") String bankName, @Param("IDCARDNO") String idCardNo, @Param("PHONENNUM") String phoneNum, @Param("SHOPID") String shopId, @Param("CARDTYPE") String cardType);

    String queryMonthlyTransactions(@Param("TYPE") String type, @Param("SHOPID") String shopId, @Param("PSAMNO") String psamNo, @Param("STATUSOPTION") String statusOption, @Param("PAGE") String page, @Param("ROWS") String rows, @Param("TRADEMONTH") String tradeMonth, @Param("TRADEDAY") String tradeDay);

    /**
     * Mixes underscored SHARE_TYPE with unseparated ODID.
     */
    String querySharePlan(@Param("TRANCODE") String tranCode, @Param("SHOPID") String shopId, @Param("SHARE_TYPE") String shareType, @Param("ODID") String odId);

    /**
     * Version check on launch: the same keys as checkAppUpgrade.
     */
    String buildParams(@Param("TRANCODE") String tranCode, @Param("PHONETYPE") String phoneType, @Param("COMPANYNAME") String companyName, @Param("VERSIONCODE") String versionCode, @Param("APKSECRETKEY") String apkSecretKey);

    String checkAppUpgrade(@Param("TRANCODE") String tranCode, @Param("PHONETYPE") String phoneType, @Param("COMPANYNAME") String companyName, @Param("VERSIONCODE") String versionCode, @Param("APKSECRETKEY") String apkSecretKey);

    /**
     * Pages with PAGE and SIZE, whereas the transaction and message lists use ROWS. TRADEDAY
     * precedes TRADEDATE here, the reverse of queryDailyStatistics.
     */
    String queryXinshanTrades(@Param("TRADEDAY") String tradeDay, @Param("TRADEDATE") String tradeDate, @Param("XINSHANSHOPNO") String xinshanShopNo, @Param("PAYTOOL") String payTool, @Param("PAGE") String page, @Param("SIZE") String size);

    /**
     * Seven arguments, including TYPE and MSGCODE. setPaymentPassword takes only SHOPID,
     * PAYPASSWORD and VERIFYPAYPASSWORD, in the same relative order.
     */
    String setPayPassword(@Param("SHOPID") String shopId, @Param("TYPE") String type, @Param("MSGCODE") String msgCode, @Param("PAYPASSWORD") String payPassword, @Param("VERIFYPAYPASSWORD") String verifyPayPassword, @Param("PASSWORD") String password, @Param("PHONENUMBER") String phoneNumber);

    /**
     * saveIDCard declares the same eight keys in the same order. updateIdCardInfo drops only the
     * final BANKCARDPIC.
     */
    String submitIdCardInfo(@Param("SHOPID") String shopId, @Param("NAME") String name, @Param("CARDNO") String cardNo, @Param("IDVALIDITYPERIOD") String idValidityPeriod, @Param("IDCARDFRONT") String idCardFront, @Param("IDCARDBACK") String idCardBack, @Param("HOLDIDCARD") String holdIdCard, @Param("BANKCARDPIC") String bankCardPic);

    /**
     * From queryTradeDetail to queryByShop, each method takes a single key and no TRANCODE.
     * queryTradeStatus shares TRADENO, and queryShopByNo and queryShopByShopNo share SHOPNO.
     */
    String queryTradeDetail(@Param("TRADENO") String tradeNo);

    String queryShopById(@Param("SHOPID") String shopId);

    String queryChildren(@Param("PARENTID") String parentId);

    String queryShopAccount(@Param("SHOPID") String shopId);

    String queryShopSettlement(@Param("SHOPID") String shopId);

    String queryShopLimit(@Param("SHOPID") String shopId);

    String queryShopFee(@Param("SHOPID") String shopId);

    String queryShopByNo(@Param("SHOPNO") String shopNo);

    /**
     * Takes DEVNO, while queryDeviceStatus takes DEVICENO.
     */
    String queryDeviceByNo(@Param("DEVNO") String devNo);

    String queryShopRegion(@Param("SHOPID") String shopId);

    String queryCardInfo(@Param("CARDNO") String cardNo);

    String queryMerchantByCode(@Param("MERCHANTCODE") String merchantCode);

    String queryMerchantByNo(@Param("MERCHANTNO") String merchantNo);

    String queryShopByShopNo(@Param("SHOPNO") String shopNo);

    String queryTradeStatus(@Param("TRADENO") String tradeNo);

    String queryShopBalance(@Param("SHOPID") String shopId);

    String queryDeviceStatus(@Param("DEVICENO") String deviceNo);

    String queryShopOpen(@Param("SHOPID") String shopId);

    String queryShopCredit(@Param("SHOPID") String shopId);

    String queryOdMerchants(@Param("ODNAME") String odName);

    String queryShopTerminal(@Param("SHOPID") String shopId);

    String queryByShop(@Param("SHOPID") String shopId);

    /**
     * ACCOUNTTYPE is the only filter added to the shop id.
     */
    String queryWithType(@Param("SHOPID") String shopId, @Param("ACCOUNTTYPE") String accountType);

    String queryUploadImageList(@Param("SHOPID") String shopId);

    String supplementShopFastIn(@Param("SHOPID") String shopId, @Param("SHOPNO") String shopNo, @Param("IDCARDFRONT") String idCardFront, @Param("CARDNO") String cardNo, @Param("IDCARDBACK") String idCardBack, @Param("BANKCARDPIC") String bankCardPic);

    /**
     * Identical to supplementShopFastIn plus a trailing HOLDIDCARD. submitIdPhotos has the same
     * six-slot shape with the keys IDPICFRONT, IDNO, IDPICBACK and BANKPICFRONT.
     */
    String supplementShopFastInWithHandheld(@Param("SHOPID") String shopId, @Param("SHOPNO") String shopNo, @Param("IDCARDFRONT") String idCardFront, @Param("CARDNO") String cardNo, @Param("IDCARDBACK") String idCardBack, @Param("BANKCARDPIC") String bankCardPic, @Param("HOLDIDCARD") String holdIdCard);

    String saveIDCard(@Param("SHOPID") String shopId, @Param("NAME") String name, @Param("CARDNO") String cardNo, @Param("IDVALIDITYPERIOD") String idValidityPeriod, @Param("IDCARDFRONT") String idCardFront, @Param("IDCARDBACK") String idCardBack, @Param("HOLDIDCARD") String holdIdCard, @Param("BANKCARDPIC") String bankCardPic);

    String queryOdConfig(@Param("ODNAME") String odName);

    String queryShopPayment(@Param("SHOPID") String shopId);

    /**
     * Takes SHOP_ID, unlike the other single-shop queries, which take SHOPID.
     */
    String queryShopReport(@Param("SHOP_ID") String shopId);

    /**
     * DEVICENO comes before SHOPID here, whereas updateDeviceShorthand and queryDeviceActivity
     * take SHOPID first.
     */
    String updateDeviceRemark(@Param("TRANCODE") String tranCode, @Param("DEVICENO") String deviceNo, @Param("SHOPID") String shopId, @Param("REMARK") String remark);

    /**
     * Shares TRANCODE, PHONENUMBER, TOKENID and PCSIM with verifyLoginCode. This method inserts
     * PASSWORD third, while verifyLoginCode appends VERICODE last.
     */
    String loginByPhone(@Param("TRANCODE") String tranCode, @Param("PHONENUMBER") String phoneNumber, @Param("PASSWORD") String password, @Param("TOKENID") String tokenId, @Param("PCSIM") String pcSim);

    String submitIdPhotos(@Param("SHOPID") String shopId, @Param("SHOPNO") String shopNo, @Param("IDPICFRONT") String idPicFront, @Param("IDNO") String idNo, @Param("IDPICBACK") String idPicBack, @Param("BANKPICFRONT") String bankPicFront);

    /**
     * Pages with PAGE and SIZE. QUERYTYPE and QUERYDATE take the place of the TRADEDATE and
     * TRADEDAY keys used by the trade lists.
     */
    String queryBillList(@Param("SHOPID") String shopId, @Param("SHOPNO") String shopNo, @Param("QUERYTYPE") String queryType, @Param("QUERYDATE") String queryDate, @Param("BILLTYPE") String billType, @Param("PAGE") String page, @Param("SIZE") String size);

    /**
     * Starts with TYPE and takes no TRANCODE. resetLoginPassword takes TRANCODE, PHONENUMBER and
     * NEWPASSWORD, with no code. changePassword adds the old PASSWORD and MSGCODE.
     */
    String resetPassword(@Param("TYPE") String type, @Param("NEWPASSWORD") String newPassword, @Param("PHONENUMBER") String phoneNumber, @Param("MSGCODE") String msgCode);

    String verifyLoginCode(@Param("TRANCODE") String tranCode, @Param("PHONENUMBER") String phoneNumber, @Param("TOKENID") String tokenId, @Param("PCSIM") String pcSim, @Param("VERICODE") String veriCode);

    String updateIdCardInfo(@Param("SHOPID") String shopId, @Param("NAME") String name, @Param("CARDNO") String cardNo, @Param("IDVALIDITYPERIOD") String idValidityPeriod, @Param("IDCARDFRONT") String idCardFront, @Param("IDCARDBACK") String idCardBack, @Param("HOLDIDCARD") String holdIdCard);

    /**
     * The amount key is TRADEAMOUNT here, while queryTradeAmount uses TRADAMOUNT.
     */
    String calculateTradeFee(@Param("TRADEAMOUNT") String tradeAmount, @Param("PHONENUMBER") String phoneNumber, @Param("TRADETYPE") String tradeType, @Param("INS") String ins);

    String changePassword(@Param("TRANCODE") String tranCode, @Param("PHONENUMBER") String phoneNumber, @Param("PASSWORD") String password, @Param("NEWPASSWORD") String newPassword, @Param("MSGCODE") String msgCode);

    /**
     * submitIdPhotos plus a trailing HOLDIDPIC.
     */
    String updateIdPhotos(@Param("SHOPID") String shopId, @Param("SHOPNO") String shopNo, @Param("IDPICFRONT") String idPicFront, @Param("IDNO") String idNo, @Param("IDPICBACK") String idPicBack, @Param("BANKPICFRONT") String bankPicFront, @Param("HOLDIDPIC") String holdIdPic);

    /**
     * The coordinates CHECK_X and CHECK_Y are Strings, so their format is left to the caller.
     */
    String checkLocation(@Param("TRANCODE") String tranCode, @Param("SHOP_ID") String shopId, @Param("CHECK_X") String checkX, @Param("CHECK_Y") String checkY);

    /**
     * All keys except TRANCODE and CODE are underscored.
     */
    String queryTradeOptions(@Param("TRANCODE") String tranCode, @Param("CODE") String code, @Param("SHOP_ID") String shopId, @Param("SELECT_FLAG") String selectFlag, @Param("TRADE_TYPE") String tradeType);

    @Upload
    String uploadShopPhoto(@Param("TRANCODE") String tranCode, @Param("PHOTOS") String photos, @Param("SHOPID") String shopId);

    String queryTradeReceipt(@Param("TYPE") String type, @Param("TRADENO") String tradeNo, @Param("SHOPID") String shopId, @Param("PSAMNO") String psamNo);

    String queryMessages(@Param("OD_NAME") String odName, @Param("SHOP_ID") String shopId, @Param("MSG_TYPE") String msgType, @Param("PAGE") String page, @Param("ROWS") String rows);

    /**
     * Takes TYPE, FILE, SHOPID. uploadImageFile takes TYPE, SHOPID, FILE, so a call moved between
     * them must swap its last two arguments.
     */
    @Upload
    String uploadFile(@Param("TYPE") String type, @Param("FILE") String file, @Param("SHOPID") String shopId);

    /**
     * The switch value goes under the key SWITHCSTATUS.
     */
    String updateOdRoute(@Param("ODNAME") String odName, @Param("SHOPID") String shopId, @Param("ROUTE") String route, @Param("SWITHCSTATUS") String switchStatus);

    /**
     * updateAddressParams declares the same five keys in the same order.
     */
    String queryAddressRegion(@Param("SHOPID") String shopId, @Param("PROVINCE") String province, @Param("CITY") String city, @Param("COUNTY") String county, @Param("ADDRESS") String address);

    @Upload
    String uploadImageFile(@Param("TYPE") String type, @Param("SHOPID") String shopId, @Param("FILE") String file);

    String queryMessageDetail(@Param("SHOP_ID") String shopId, @Param("OD_NAME") String odName, @Param("MESSAGE_ID") String messageId, @Param("MSG_TYPE") String msgType);

    String queryCouponList(@Param("SHOPID") String shopId, @Param("ODNAME") String odName, @Param("SHOPCOUPID") String shopCouponId, @Param("PAGE") String page, @Param("ROWS") String rows);

    String submitFormData(@ParamMap Map<String, String> map);

    /**
     * PARENTBANKNO is the same key that changeBankAccount and updateSettlementAccount take.
     */
    String queryBankBranch(@Param("TRANCODE") String tranCode, @Param("PARENTBANKNO") String parentBankNo, @Param("CITYNAME") String cityName);

    String queryChannelMcc(@Param("CHANNELTYPE") String channelType, @Param("LVL") String level, @Param("PARENTID") String parentId, @Param("MCC") String mcc);

    String uploadBase64File(@Param("APPID") String appId, @Param("TYPE") String type, @Param("FILENAME") String fileName, @Param("BASE64FILE") String base64File, @Param("SHOPID") String shopId);

    String resetLoginPassword(@Param("TRANCODE") String tranCode, @Param("PHONENUMBER") String phoneNumber, @Param("NEWPASSWORD") String newPassword);

    String queryOdList(@Param("SHOPID") String shopId, @Param("ODNAME") String odName, @Param("PAGE") String page, @Param("ROWS") String rows);

    /**
     * TRADEAMOUNT is a String, and PAYTOOL is the same key queryXinshanTrades filters on.
     */
    String createPayOrder(@Param("APPID") String appId, @Param("MERCHANTCODE") String merchantCode, @Param("PAYTOOL") String payTool, @Param("TRADEAMOUNT") String tradeAmount, @Param("REQUESTIP") String requestIp);

    String queryDailyStatistics(@Param("SHOPID") String shopId, @Param("TRADEDATE") String tradeDate, @Param("TRADEDAY") String tradeDay);

    /**
     * queryLivenessResult takes these keys minus the final ORIGINFLAG, just as verifyFace is
     * submitFaceVerify minus ORIGINFLAG.
     */
    String submitLivenessResult(@Param("SHOPID") String shopId, @Param("LIVEDATA") String liveData, @Param("BIZTOKEN") String bizToken, @Param("ORIGINFLAG") String originFlag);

    String queryTradeAmount(@Param("TRADAMOUNT") String tradeAmount, @Param("SHOPID") String shopId, @Param("ODNAME") String odName);

    /**
     * PASSWORD and PAYAMOUNT are both Strings, two positions apart.
     */
    String submitPayment(@Param("SHOPID") String shopId, @Param("PASSWORD") String password, @Param("APPPAYID") String appPayId, @Param("PAYAMOUNT") String payAmount);

    String queryShopList(@Param("SHOPID") String shopId, @Param("PAGE") String page, @Param("ROWS") String rows);

    String submitFaceVerify(@Param("SHOPID") String shopId, @Param("FACEVIDEO") String faceVideo, @Param("FACEPHOTO") String facePhoto, @Param("ORIGINFLAG") String originFlag);

    String queryLivenessResult(@Param("SHOPID") String shopId, @Param("LIVEDATA") String liveData, @Param("BIZTOKEN") String bizToken);

    /**
     * DEPOSITAMOUNT is a String alongside DEVNO and VIDEOURL.
     */
    String submitDeviceDeposit(@Param("SHOPID") String shopId, @Param("DEVNO") String devNo, @Param("VIDEOURL") String videoUrl, @Param("DEPOSITAMOUNT") String depositAmount);

    String verifyFace(@Param("SHOPID") String shopId, @Param("FACEVIDEO") String faceVideo, @Param("FACEPHOTO") String facePhoto);

    String setPaymentPassword(@Param("SHOPID") String shopId, @Param("PAYPASSWORD") String payPassword, @Param("VERIFYPAYPASSWORD") String verifyPayPassword);

    String updateDeviceShorthand(@Param("SHOPID") String shopId, @Param("DEVICENO") String deviceNo, @Param("SHORTHAND") String shorthand);

    String queryDeviceActivity(@Param("SHOPID") String shopId, @Param("DEVICENO") String deviceNo, @Param("ACTIVITYNO") String activityNo);

    /**
     * CREDITNO and CREDITRESERVEDPHONE follow SHOPID.
     */
    String applyCredit(@Param("SHOPID") String shopId, @Param("CREDITNO") String creditNo, @Param("CREDITRESERVEDPHONE") String creditReservedPhone);

    String updateMerchantShortName(@Param("APPID") String appId, @Param("MERCHANTCODE") String merchantCode, @Param("MERCHANTSHORTNAME") String merchantShortName);

    /**
     * DRAWAMOUNT is a String; the interface fixes no amount format.
     */
    String withdrawAmount(@Param("APPID") String appId, @Param("MERCHANTCODE") String merchantCode, @Param("DRAWAMOUNT") String drawAmount);

    String updateEquityState(@Param("SHOPNO") String shopNo, @Param("MEMBERTYPE") String memberType, @Param("EQUITYSTATE") String equityState);

    /**
     * The phone goes under PHONENO here.
     */
    String queryOrgMember(@Param("ORGID") String orgId, @Param("PHONENO") String phoneNo, @Param("ODNAME") String odName);

    /**
     * marqueeTextParams and bannerAdsParams take the same single ODNAME key.
     */
    String marqueeTextParams(@Param("ODNAME") String odName);

    String bannerAdsParams(@Param("ODNAME") String odName);

    String dealActivityParams(@Param("SHOPID") String shopId, @Param("DEVNO") String devNo);

    String updateAddressParams(@Param("SHOPID") String shopId, @Param("PROVINCE") String province, @Param("CITY") String city, @Param("COUNTY") String county, @Param("ADDRESS") String address);

    /**
     * Takes SHOPID alone, unlike withdrawAmount, which takes APPID, MERCHANTCODE and DRAWAMOUNT.
     */
    String buildWithdrawParam(@Param("SHOPID") String shopId);

    String buildDepositStateParam(@Param("SHOPID") String shopId, @Param("DEVNO") String devNo);

    /**
     * Takes ODNAME before SHOPID, the same order as queryOdShopRelation.
     */
    String buildInsuranceParam(@Param("ODNAME") String odName, @Param("SHOPID") String shopId);
}
