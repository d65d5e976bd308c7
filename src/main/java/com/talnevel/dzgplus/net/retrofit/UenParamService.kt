/*
 * Declares the request shapes for the app's parameter-based server calls. Each method lists its
 * arguments as Strings, and the @ParamName on each argument pairs that value with a key string, so
 * the key written in the annotation, not the Kotlin parameter name, labels the value. Every method
 * returns a String, and the interface holds no state and imposes no call order; any sequencing
 * between calls is up to callers. Six picture or file uploads add the method-level
 * @ParamNotEncrypt marker, and tradeMap alone takes a whole @ParamMap, so its keys are chosen at
 * runtime instead of being fixed here.
 */
package com.talnevel.dzgplus.net.retrofit

import com.talnevel.baselib.net.retrofit.uenrequest.ParamMap
import com.talnevel.baselib.net.retrofit.uenrequest.ParamName
import com.talnevel.baselib.net.retrofit.uenrequest.ParamNotEncrypt

/**
 * Every parameter is a plain String, some nullable, so arguments passed in the wrong position
 * still compile. For example, getAppBigShopSelect takes (odName, shopId) while getFindDetailList
 * takes (shopId, odName), and swapping them would label each value with the other key; named
 * arguments at call sites guard against this. Key spellings are chosen per method, such as SHOPID
 * in most calls but SHOP_ID in ncpaySendVerify, so copying an annotation from a neighbouring
 * method can change the key a value is sent under.
 */
interface UenParamService {

    /**
     * Takes ODNAME before SHOPID, the reverse of getFindDetailList just below; because both are
     * Strings, a swapped call compiles and pairs each value with the wrong key.
     */
    fun getAppBigShopSelect(@ParamName("ODNAME") odName: String, @ParamName("SHOPID") shopId: String): String

    /**
     * Same two keys as getAppBigShopSelect but in the order SHOPID then ODNAME, which is also the
     * order newFindMessage uses.
     */
    fun getFindDetailList(@ParamName("SHOPID") shopId: String, @ParamName("ODNAME") odName: String): String

    /**
     * Carries the seven keys of ylActivePay in the same order, then AUTHCODE. Time (TTXNTM) comes
     * before date (TTXNDT), so callers pass tTxnTm third and tTxnDt fourth.
     */
    fun ylPassivePay(@ParamName("PHONENUMBER") phoneNumber: String,  @ParamName("SHOPID")  shopId: String,  @ParamName("TTXNTM")  tTxnTm: String,  @ParamName("TTXNDT") tTxnDt: String,  @ParamName("ODNAME")  odName: String,  @ParamName("CTXNAT")  cTxnAt: String,  @ParamName("CHANNELTYPE")  channelType: String,  @ParamName("AUTHCODE")  authCode: String): String

    /**
     * The first seven arguments line up position for position with ylPassivePay, which only
     * appends AUTHCODE, so the same values can be passed to either.
     */
    fun ylActivePay(@ParamName("PHONENUMBER") phoneNumber: String,  @ParamName("SHOPID")  shopId: String,  @ParamName("TTXNTM")  tTxnTm: String,  @ParamName("TTXNDT") tTxnDt: String,  @ParamName("ODNAME")  odName: String,  @ParamName("CTXNAT")  cTxnAt: String,  @ParamName("CHANNELTYPE")  channelType: String): String

    /**
     * 用户交易账单列表
     */
    fun getTradeBill(@ParamName("TYPE") type: String,  @ParamName("SHOPID")  shopId: String,  @ParamName("PSAMNO")  psamNo: String?,  @ParamName("STATUSOPTION")  status: String,  @ParamName("PAGE") page: String,  @ParamName("ROWS")  rows: String,  @ParamName("TRADEDATE")  tradeDate: String,  @ParamName("TRADEDAY")  tradeDay: String): String

    /**
     * 无卡支付预下单
     */
    fun wuKaPayOrder(@ParamName("TRANCODE") tranCode: String,  @ParamName("SHOPBINDCARDID")  shopBindCardId: String,  @ParamName("TRADEAMOUNT")  tradeAmount: String, @ParamName("NCPAYSCORETYPE") ncPayType: String): String

    /**
     * 无卡支付商户报备查询
     */
    fun checkNcpayShopReportQuery(@ParamName("TRANCODE") tranCode: String,  @ParamName("SHOPID")  shopId: String, @ParamName("PHONENUMBER")  phone: String, @ParamName("NCPAYTYPE")  ncPayType: String): String

    /**
     * 无卡支付发送验证码
     */
    fun ncpaySendVertify(@ParamName("TRANCODE") tranCode: String,  @ParamName("SHOP_ID")  shopId: String,  @ParamName("ORDER_NUM")  orderNum: String,  @ParamName("PAY_NO")  payNo: String, @ParamName("YZM")  yzm: String): String

    /**
     * 无卡支付发送交易
     */
    fun ncpaySendTrade(@ParamName("TRANCODE") tranCode: String,  @ParamName("SHOP_ID")  shopId: String,  @ParamName("PAY_TYPE")  payType: String,  @ParamName("ORDER_NUM")  orderNum: String, @ParamName("BANK_ID")  bankId: String): String

    /**
     * 重新获取验证码
     */
    fun replaySendVerify(@ParamName("TRANCODE") tranCode: String,  @ParamName("SHOP_ID")  shopId: String,  @ParamName("ORDER_NUM")  orderNum: String,  @ParamName("PAY_NO")  payNo: String): String

    /**
     * FINDID and FINDTYPE follow the SHOPID and ODNAME pair, in the same order getFindDetailList
     * uses.
     */
    fun operationFind(@ParamName("SHOPID") shopId: String,  @ParamName("ODNAME")  odName: String,  @ParamName("FINDID")  findId: String,  @ParamName("FINDTYPE")  findType: String): String

    /**
     * Takes SHOPID alone. getFaceAuth and getFaceAuthTwo add LIVEDATA and BIZTOKEN to the same
     * key.
     */
    fun getFaceSelectAuthInfo(@ParamName("SHOPID") shopId: String): String

    /**
     * 提交活体信息
     */
    fun getFaceAuth(@ParamName("SHOPID") shopId: String,  @ParamName("LIVEDATA")  liveData: String,  @ParamName("BIZTOKEN")  bizToken: String): String

    /**
     * Has twenty keys: the fourteen of scanpayReport in the same order, followed by MERCHANTTYPE,
     * IDNOVALIDSTART, IDNOVALIDEND, BUSINESSLICENSENO and the two licence date keys. An argument
     * list built for scanpayReport therefore matches the first fourteen positions here.
     */
    fun scanPayReportNew(@ParamName("SHOPID") shopId: String,  @ParamName("ALIPAYINDUSTRID")  aliPayIndustrId: String,  @ParamName("WEIXININDUSTRIED")  weixinIndustrId: String, @ParamName("COUNTYNAME") countyName: String, @ParamName("COUNTYID") countyId: String,  @ParamName("BUSADDRESS")  bussAddress: String,  @ParamName("SHORTNAME")  shortName: String,  @ParamName("CITYNAME")  cityName: String,  @ParamName("CITYNO")  cityNo: String, @ParamName("ACCTPROVINCENAME")  acctprovinceName: String, @ParamName("ACCTCITYNAME")  acctcityName: String, @ParamName("ACCTCOUNTYNAME")  acctcountyName: String, @ParamName("ACCTPHONE")  acctPhone: String, @ParamName("BUSINESSSCOPE") businessCope: String, @ParamName("MERCHANTTYPE")  merchantType: String, @ParamName("IDNOVALIDSTART")  idNoValidStart: String, @ParamName("IDNOVALIDEND")  idNoValidEnd: String, @ParamName("BUSINESSLICENSENO")  businesslicenseno: String,  @ParamName("BUSINESSLICENSESTARTDATE")  businesslicensestartdate: String, @ParamName("BUSINESSLICENSEENDDATE")  businessLicenseEndDate: String): String

    /**
     * TRANCODE comes first, as in most methods that take it. Nothing in this interface fixes its
     * value; the caller supplies it on every call.
     */
    fun getUserBalance(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    /**
     * One of several calls that send SHOPID alone. The key set by itself does not distinguish it
     * from getIndustryList, flashPay or isAgainBuy.
     */
    fun getBmCreditPaymentList(@ParamName("SHOPID") shopId: String): String

    @ParamNotEncrypt
    fun bankCardRecognition(@ParamName("TRANCODE") tranCode: String, @ParamName("PHOTOS") picBase64: String): String

    /**
     * Uses the same TRANCODE and ODNAME key pair as setInteriorMsg and getAdvertisement.
     */
    fun queryOdConfig(@ParamName("TRANCODE") tranCode: String, @ParamName("ODNAME") odName: String): String

    /**
     * 首页滚动消息
     */
    fun scrollMessage(): String

    /**
     * Sends only ODNAME and VERSIONCODE. getVersionsDetection and updateVersion instead send
     * TRANCODE, PHONETYPE, COMPANYNAME and VERSIONCODE.
     */
    fun getVersionsConfig(@ParamName("ODNAME") oName: String, @ParamName("VERSIONCODE") versinCode: String): String

    /**
     * Has exactly the same two keys, in the same order, as queryOdConfig.
     */
    fun setInteriorMsg(@ParamName("TRANCODE") tranCode: String, @ParamName("ODNAME") odName: String): String

    /**
     * PAGE and ROWS are Strings, so the caller must turn numbers into text; a page of 1 with 20
     * rows is passed as "1" and "20".
     */
    fun integral(@ParamName("SHOPID") shopId: String, @ParamName("PAGE") page: String, @ParamName("ROWS") rows: String): String

    /**
     * The largest signature here, with forty-four keys. MERCHANTCATEGORY defaults to "T", so a
     * caller that omits it sends "T". Because it sits third, every later argument must then be
     * passed by name. BRANCHNO and BANKNO are the only nullable arguments.
     */
    fun addMerchant(@ParamName("APPID") appId: String, @ParamName("MERCHANTNO") merchantNo: String, @ParamName("MERCHANTCATEGORY") merchantCategory: String = "T", @ParamName("LEGALMOBILE") legalMobile: String, @ParamName("LEGALNAME") legalName: String, @ParamName("LEGALCERTNO") legalCertNo: String, @ParamName("CERTFRONTURL") certFrontUrl: String, @ParamName("CERTBACKURL") certBackUrl: String, @ParamName("CERTADDRESS") certAddress: String, @ParamName("CERTSTARTTIME") certStartTime: String, @ParamName("CERTENDTIME") certEndTime: String, @ParamName("PROVINCECODE") provinceCode: String, @ParamName("CITYCODE") cityCode: String, @ParamName("DISTRICTCODE") districtCode: String, @ParamName("BANKCARDNO") bankCardNo: String, @ParamName("BANKRESERVEMOBILE") bankReserveMobile: String, @ParamName("BANKACCOUNTTYPE") bankAccountType: String, @ParamName("BANKACCOUNTNAME") bankAccountName: String, @ParamName("BANKNAME") bankName: String, @ParamName("BRANCHNAME") branchName: String, @ParamName("BRANCHNO") branchNo: String?, @ParamName("BANKNO") bankNo: String?, @ParamName("BANKCARDURL") bankCardUrl: String, @ParamName("MERCHANTADDRESS") merchantAddress: String, @ParamName("MERCHANTNAME") merchantName: String, @ParamName("MERCHANTSHORTNAME") merchantShortName: String, @ParamName("MCCCODE") mccCode: String, @ParamName("LEGALEMAIL") legalEmail: String, @ParamName("PROVINCENAME") provinceName: String, @ParamName("CITYNAME") cityName: String, @ParamName("MCCFULLNAME") mccFullName: String, @ParamName("BUSINESSADDRESSPROVINCE") businessAddressProvince: String, @ParamName("BUSINESSADDRESSPROVINCENAME") businessAddressProvinceName: String, @ParamName("BUSINESSADDRESSCITY") businessAddressCity: String, @ParamName("BUSINESSADDRESSCITYNAME") businessAddressCityName: String, @ParamName("BUSINESSADDRESSAREA") businessAddressArea: String, @ParamName("BUSINESSADDRESSAREANAME") businessAddressAreaName: String, @ParamName("BUSLICNAME") busLicName: String, @ParamName("CONTACTNAME") contactName: String, @ParamName("CONTACTEMAIL") contactEmail: String, @ParamName("CONTACTPHONE") contactPhone: String, @ParamName("PROFESSION") profession: String, @ParamName("BUSINESSADDRESS") businessAddress: String, @ParamName("LEGALHEADURL") legalHeadUrl: String): String

    /**
     * The argument named sha1 travels under APKSECRETKEY, because the key comes from the
     * annotation and not the parameter name. Apart from that extra key, the list matches
     * updateVersion.
     */
    fun getVersionsDetection(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONETYPE") phoneType: String, @ParamName("COMPANYNAME") companyName: String, @ParamName("VERSIONCODE") versinCode: String, @ParamName("APKSECRETKEY") sha1: String): String

    /**
     * 用户登录
     */
    fun appLogin(@ParamName("TRANCODE") code: String, @ParamName("PHONENUMBER") phone: String, @ParamName("PASSWORD") passWord: String, @ParamName("TOKENID") tokenId: String, @ParamName("PCSIM") pcsim: String): String

    /**
     * 用户登录
     */
    fun login(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("PASSWORD") password: String, @ParamName("TOKENID") tokenID: String, @ParamName("PCSIM") pcsim: String): String

    /**
     * 绑定终端
     */
    fun bindTerminal(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONENUMBER") phoneNum: String, @ParamName("RECOMMENDATIONCODE") recommendCode: String?, @ParamName("DEVICENO") deviceId: String, @ParamName("SHOPID") shopId: String, @ParamName("TRADEFLAG") flag: String): String

    /**
     * 签到
     */
    fun sign(@ParamName("PHONENUMBER") phoneNum: String, @ParamName("TRANCODE") tranCode: String, @ParamName("TERMINALNUMBER") terminalNumber: String, @ParamName("PSAMCARDNO") psamCardNo: String, @ParamName("TERMINALSERIANO") terminalSerialNo: String): String

    /**
     * 校验验证码
     */
    fun getCheckVerificationCode(@ParamName("TYPE") type: String, @ParamName("NEWPASSWORD") newPassword: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("MSGCODE") msgCode: String): String

    /**
     * 重置密码
     */
    fun resetPassword(@ParamName("TRANCODE") tranCode: String, @ParamName("TYPE") type: String, @ParamName("SHOPID") shopId: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("PASSWORD") password: String, @ParamName("PAYPASSWORD") payPassword: String, @ParamName("VERIFYPAYPASSWORD") verifyPayPassword: String, @ParamName("MSGCODE") msgCode: String): String

    /**
     * 修改密码
     */
    fun changePassword(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("PASSWORD") password: String, @ParamName("NEWPASSWORD") newPassword: String, @ParamName("MSGCODE") verCode: String): String

    /**
     * Takes only TRANCODE and PHONENUMBER, the same pair that tokenId, getTokenId, exitLogin and
     * myTerminal send.
     */
    fun getCheckUser(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONENUMBER") phoneNumber: String): String

    /**
     * 注册接口
     */
    fun getRegister(@ParamName("PHONENUMBER") phoneNumber: String, @ParamName("MSGCODE") msgCode: String, @ParamName("PASSWORD") password: String, @ParamName("CPASSWORD") cPassword: String, @ParamName("EMAIL") email: String, @ParamName("HELP_REGISTER") helpregister: String): String

    /**
     * 用户消息列表接口
     */
    fun messageListParam(@ParamName("OD_NAME") odName: String, @ParamName("SHOP_ID") shopId: String, @ParamName("MSG_TYPE") msgType: String, @ParamName("PAGE") page: String, @ParamName("ROWS") rows: String): String

    /**
     * 消息读取接口
     */
    fun messageReadParam(@ParamName("SHOP_ID") shopId: String, @ParamName("OD_NAME") odName: String, @ParamName("MESSAGE_ID") messageId: String, @ParamName("MSG_TYPE") messageType: String): String

    /**
     * 消息总数接口
     */
    fun messageTotalParam(@ParamName("SHOP_ID") shopId: String, @ParamName("OD_NAME") odName: String): String

    /**
     * Token信息获取接口
     */
    fun tokenId(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONENUMBER") phoneNumber: String): String

    /**
     * 提交认证
     */
    fun uploadAuthInfo(@ParamName("PHONENUMBER") phoneNum: String, @ParamName("USERNAME") userName: String, @ParamName("IDNUMBER") idNum: String, @ParamName("MERNAME") shopName: String, @ParamName("IDVALIDITYPERIOD") idValidityPeriod: String, @ParamName("FACEPICTURE") facePicture: String, @ParamName("AUTHPHONENUMBER") bankCardPhone: String, @ParamName("CRDNO") bankCardNo: String, @ParamName("MYPIC") authPicUser: String, @ParamName("IDPIC") authPicUrl1: String, @ParamName("IDPIC2") authPicUrl2: String, @ParamName("STATUS") status: String, @ParamName("ADDRESS") address: String, @ParamName("TOWN") town: String, @ParamName("COUNTY") county: String, @ParamName("CITY") city: String, @ParamName("PROVINCE") province: String, @ParamName("CARDTYPE") cardType: String): String

    /**
     * Sends the first three keys of authRealName (PHONENUMBER, USERNAME, IDNUMBER) without
     * AUTHPHONENUMBER, CRDNO or APPFLAG.
     */
    fun authRealNameNew(@ParamName("PHONENUMBER") phoneNum: String, @ParamName("USERNAME") userName: String, @ParamName("IDNUMBER") idNum: String): String

    /**
     * 身份证信息认证提交
     */
    fun saveIdCard(@ParamName("SHOPID") shopId: String, @ParamName("NAME") name: String, @ParamName("CARDNO") cardNo: String, @ParamName("IDVALIDITYPERIOD") idValidityPeriod: String, @ParamName("IDCARDFRONT") idCardFront: String, @ParamName("IDCARDBACK") idCardBack: String, @ParamName("HOLDIDCARD") holdIdPic: String?): String

    /**
     * ocr识别信息提交
     */
    fun saveShopOCRInfo(@ParamName("SHOPID") shopId: String?, @ParamName("ADDRESS") address: String?, @ParamName("COUNTY") county: String?, @ParamName("CITY") city: String?, @ParamName("PROVINCE") province: String?, @ParamName("ACCTNAME") acctName: String?, @ParamName("CARDNO") cardNo: String?, @ParamName("IDNUMBER") idNumber: String?, @ParamName("ACCTPHONE") acctPhone: String?, @ParamName("PHONENUMBER") phoneNumber: String?, @ParamName("LEGALPICFRONT") legalPicFront: String?, @ParamName("LEGALPICBACK") legalPicBack: String?, @ParamName("IDVALIDITYPERIOD") idValidityPeriod: String?, @ParamName("IDCARDADDRESS") idCardAddress: String?, @ParamName("MCC") mcc: String, @ParamName("HOLDIDCARD") holdIdPic: String?): String

    /**
     * FACEVIDEO and FACEPHOTO are ordinary String arguments, so any media must already be turned
     * into text by the caller. sendFaceAuthUploadInfo is the same key list plus ORIGINFLAG.
     */
    fun sendFaceAuthInfo(@ParamName("SHOPID") shopId: String, @ParamName("FACEVIDEO") faceVideo: String, @ParamName("FACEPHOTO") facePhoto: String): String

    /**
     * The argument named code is sent under CRDNO, the key realNameAuth fills from bankCardNo.
     * Both methods share all six keys in the same order.
     */
    fun authRealName(@ParamName("PHONENUMBER") phoneNum: String, @ParamName("USERNAME") userName: String, @ParamName("IDNUMBER") idNum: String, @ParamName("AUTHPHONENUMBER") bankCardPhone: String, @ParamName("CRDNO") code: String, @ParamName("APPFLAG") flag: String): String

    /**
     * APP升级
     */
    fun updateVersion(@ParamName("TRANCODE") code: String, @ParamName("PHONETYPE") phoneType: String, @ParamName("COMPANYNAME") companyName: String, @ParamName("VERSIONCODE") verCode: String): String

    /**
     * 用户消费数据
     */
    fun queryTradeRecordList(@ParamName("TRADEDAY") tradeday: String, @ParamName("TRADEDATE") tradedate: String, @ParamName("XINSHANSHOPNO") xinshanShopNo: String, @ParamName("PAYTOOL") payTool: String, @ParamName("PAGE") page: String, @ParamName("SIZE") size: String): String

    /**
     * 查询交易
     */
    fun queryTrade(@ParamName("TRADENO") outtradeno: String): String

    /**
     * Pairs APPID with SHOPNO, while the other APPID calls pair it with MERCHANTNO or
     * MERCHANTCODE.
     */
    fun getXinShanShopInfo(@ParamName("APPID") appId: String, @ParamName("SHOPNO") shopNo: String): String

    /**
     * 支付金额提交
     */
    fun tradeOrder(@ParamName("TRADEAMOUNT") tradeAmount: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("TRADETYPE") tradeType: String, @ParamName("INS") ins: String): String

    /**
     * 查询账户余额
     */
    fun mercQueryBalance(@ParamName("APPID") appId: String, @ParamName("MERCHANTCODE") merchantCode: String): String

    /**
     * 扫商户支付
     */
    fun queryMerchantScanPay(@ParamName("APPID") appId: String, @ParamName("MERCHANTCODE") merchantNo: String, @ParamName("PAYTOOL") payTool: String, @ParamName("TRADEAMOUNT") tradeAmount: String, @ParamName("REQUESTIP") requestIp: String): String

    /**
     * 商户提现
     */
    fun draw(@ParamName("APPID") appId: String, @ParamName("MERCHANTCODE") merchantCode: String, @ParamName("DRAWAMOUNT") drawAmount: String): String

    /**
     * Mixes underscored and plain keys (PASSWORD_FLAG next to PAYAMT), and each is kept exactly as
     * written. PAYAMT is text, so the caller chooses its formatting, for instance "100.00" or
     * "100"; nothing here converts it.
     */
    fun withdrawApply(@ParamName("TRANCODE") tradCode: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("PAYAMT") payAmt: String, @ParamName("PAYTYPE") payType: String, @ParamName("PASSWORD") password: String, @ParamName("PASSWORD_FLAG") password_flag: String, @ParamName("PAYDATE") payDate: String): String

    /**
     * Shares SHOPID and PAYAMOUNT with withdrawCashPreRequest and adds PASSWORD and APPPAYID
     * between them.
     */
    fun withdrawCashRequest(@ParamName("SHOPID") shopId: String, @ParamName("PASSWORD") password: String, @ParamName("APPPAYID") apppayId: String, @ParamName("PAYAMOUNT") payAmount: String): String

    /**
     * TXAMOUNT is text like every other amount in this interface, so nothing in this declaration
     * rounds or checks it.
     */
    fun txPayFee(@ParamName("TRANCODE") tradCode: String, @ParamName("TXAMOUNT") txAmount: String, @ParamName("SHOPID") shopId: String): String

    fun withdrawCashPreRequest(@ParamName("SHOPID") shopId: String, @ParamName("PAYAMOUNT") payAmount: String): String

    /**
     * 查询商户信息
     */
    fun queryMerchant(@ParamName("APPID") appId: String, @ParamName("MERCHANTNO") merchantNo: String): String

    /**
     * Takes MERCHANTNO alone; queryMerchant sends the same key together with APPID.
     */
    fun merchantNo(@ParamName("MERCHANTNO") merchantNo: String): String

    /**
     * 修改商户基本信息
     */
    fun modifyBase(@ParamName("APPID") appId: String, @ParamName("MERCHANTCODE") merchantCode: String, @ParamName("MERCHANTSHORTNAME") merchantShortName: String): String

    /**
     * 修改商户结算信息
     */
    fun modifySettle(@ParamName("APPID") appId: String, @ParamName("MERCHANTCODE") merchantCode: String, @ParamName("BANKCARDNO") bankCardNo: String, @ParamName("BANKRESERVEMOBILE") bankReserveMobile: String, @ParamName("BANKACCOUNTTYPE") bankAccountType: String, @ParamName("BANKACCOUNTNAME") bankAccountName: String, @ParamName("BANKNAME") bankName: String, @ParamName("BRANCHNAME") branchName: String, @ParamName("BRANCHNO") branchNo: String?, @ParamName("BANKNO") bankNo: String?, @ParamName("BANKCARDURL") bankCardUrl: String, @ParamName("CITYCODE") cityCode: String, @ParamName("PROVINCECODE") provinceCode: String): String

    /**
     * 商户查询接口
     */
    fun merchantCode(@ParamName("MERCHANTCODE") merchantCode: String): String

    /**
     * Fourteen keys, all of which reappear first and in the same order in scanPayReportNew.
     */
    fun scanpayReport(@ParamName("SHOPID") shopId: String,  @ParamName("ALIPAYINDUSTRID")  aliPayIndustrId: String,  @ParamName("WEIXININDUSTRIED")  weixinIndustrId: String, @ParamName("COUNTYNAME") countyName: String, @ParamName("COUNTYID") countyId: String,  @ParamName("BUSADDRESS")  bussAddress: String,  @ParamName("SHORTNAME")  shortName: String,  @ParamName("CITYNAME")  cityName: String,  @ParamName("CITYNO")  cityNo: String, @ParamName("ACCTPROVINCENAME")  acctprovinceName: String, @ParamName("ACCTCITYNAME")  acctcityName: String, @ParamName("ACCTCOUNTYNAME")  acctcountyName: String, @ParamName("ACCTPHONE")  acctPhone: String, @ParamName("BUSINESSSCOPE") businessCope: String): String

    /**
     * 快捷支付卡授权（四要素验证）
     */
    fun quickPayCardAuth(@ParamName("BANKCARDNO") cardNo: String,  @ParamName("BANKACCOUNTNAME")  bankAccountName: String,  @ParamName("BANKNAME")  bankName: String,  @ParamName("IDCARDNO")  idNo: String,  @ParamName("PHONENNUM")  phone: String, @ParamName("SHOPID")  shopId: String, @ParamName("CARDTYPE") cardType: String): String

    fun quickPayContactLessParams(@ParamName("SHOPID") shopId: String): String

    /**
     * Like getScanMcc's PARENTID and MCC and getShopReportMcc's PARENTID, PARENTMCC accepts null
     * here while LVL does not.
     */
    fun getXinShanMcc(@ParamName("LVL") lvl: String,  @ParamName("PARENTMCC")  parentMcc: String?): String

    /**
     * SHOPID may be null here, although TRANCODE may not.
     */
    fun merchantsInformation(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String?): String

    /**
     * Five keys ending in PAGE and ROWS, the paging pair also used by getTradeBill, integral and
     * TransferHistory. getShopBillList and queryTradeRecordList page with PAGE and SIZE instead.
     */
    fun queryAllBankInfo(@ParamName("SHOPID") shopId: String, @ParamName("CREDITCARDID") creditcardid: String, @ParamName("PLANSTATUS") planstatus: String, @ParamName("PAGE")  page: String, @ParamName("ROWS")  rows: String): String

    /**
     * 查询计划详情
     */
    fun queraBankDetail(@ParamName("SHOPID") shopid: String,  @ParamName("PLANREPAYSERIALNO")  planstatus: String): String

    /**
     * Opens with PHONENUMBER, TTXNTM and TTXNDT, like activePay. Compare queryYLPay, which inserts
     * SHOPID after PHONENUMBER and drops PAYNO and CHANNELTYPE.
     */
    fun queryPay(@ParamName("PHONENUMBER") phoneNumber: String,  @ParamName("TTXNTM")  tTxnTm: String,  @ParamName("TTXNDT")  tTxnDt: String,  @ParamName("MERORDERNO")  merOrderNo: String, @ParamName("PAYNO")  payNo: String, @ParamName("CHANNELTYPE")  channelType: String): String

    /**
     * CONVENIENCE_FLG is filled from typeFlag, the same pairing that getCollectList and
     * collectRequest use.
     */
    fun getMerchantsList(@ParamName("TRANCODE") tranCode: String, @ParamName("CODE") code: String, @ParamName("SHOP_ID") shop_id: String, @ParamName("QUERY_NAME") query_name: String, @ParamName("PAGE") page: String, @ParamName("CONVENIENCE_FLG") typeFlag: String): String

    /**
     * The argument named code goes under TRANCODE. SHOPBINDCARDID is the same key unBindCard and
     * wuKaPayOrder send.
     */
    fun setDefaultCard(@ParamName("TRANCODE") code: String, @ParamName("SHOPID") shopId: String, @ParamName("SHOPBINDCARDID") shopBindCardId: String, @ParamName("CHANGEREASON") changeReason: String): String

    /**
     * All four arguments are nullable, unlike the TYPE, SHOPID and PSAMNO trio in getTradeBill,
     * where only PSAMNO is.
     */
    fun getTradeBillDetail(@ParamName("TYPE") type: String?, @ParamName("TRADENO") tradeNo: String?, @ParamName("SHOPID") shopId: String?, @ParamName("PSAMNO") psamNo: String?): String

    /**
     * The argument terminalNo travels under PSAMNO, the key getTradeBill fills from psamNo.
     * getCashbackDeductShopCouponStatus has the identical three-key shape.
     */
    fun getDepositTerminalStatus(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String, @ParamName("PSAMNO") terminalNo: String): String

    /**
     * APP解绑终端
     */
    fun terminalUnBinding(@ParamName("TRANCODE") tranCode: String, @ParamName("DEVICENO") deviceNo: String, @ParamName("SHOPID") shopId: String, @ParamName("REMARK") remark: String): String

    /**
     * PROVINCENAME and CITYNAME come from parameters named province and city; collectRequest sends
     * the same two keys.
     */
    fun getCollectList(@ParamName("SHOPID") shopId: String, @ParamName("PROVINCENAME") province: String, @ParamName("CITYNAME") city: String, @ParamName("CONVENIENCE_FLG") typeFlag: String): String

    /**
     * Seven keys. passivePay repeats them in the same order and appends SCENE and AUTHCODE, so the
     * first seven arguments of the two line up.
     */
    fun activePay(@ParamName("PHONENUMBER") phoneNumber: String, @ParamName("TTXNTM") tTxnTm: String, @ParamName("TTXNDT") tTxnDt: String,
                  @ParamName("PRODUCTNAME") productName: String, @ParamName("PRODUCTID") productId: String, @ParamName("CTXNAT") cTxnAt: String,
                  @ParamName("CHANNELTYPE") channelType: String): String

    /**
     * The amount is sent under TXNAMT_B, after TRANCODE.
     */
    fun getBmPaymentFee(@ParamName("TRANCODE") tranCode: String, @ParamName("TXNAMT_B") amount: String): String

    /**
     * AUTHCODE comes last, after SCENE. With nine String arguments, a swapped pair still compiles,
     * so named arguments keep these keys straight.
     */
    fun passivePay(@ParamName("PHONENUMBER") phoneNumber: String, @ParamName("TTXNTM") tTxnTm: String, @ParamName("TTXNDT") tTxnDt: String,
                   @ParamName("PRODUCTNAME") productName: String, @ParamName("PRODUCTID") productId: String, @ParamName("CTXNAT") cTxnAt: String,
                   @ParamName("CHANNELTYPE") channelType: String, @ParamName("SCENE") scene: String, @ParamName("AUTHCODE") authCode: String): String

    /**
     * 用户登出接口
     */
    fun exitLogin(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONENUMBER") phoneNum: String): String

    /**
     * All three arguments accept null.
     */
    fun uploadCreditCardInfo(@ParamName("SHOPID") shopId: String?, @ParamName("CREDITNO") creditNo: String?, @ParamName("CREDITRESERVEDPHONE") creditReservedPhone: String?): String

    /**
     * The parameter shopNo is sent under SHOPID and faceVideo under VIDEOURL, because the key
     * follows the annotation. Every argument accepts null.
     */
    fun uploadFaceVideo(@ParamName("SHOPID") shopNo: String?, @ParamName("DEVNO") devNo: String?, @ParamName("VIDEOURL") faceVideo: String?, @ParamName("DEPOSITAMOUNT") depositAmount: String?): String

    /**
     * Takes getFaceAuth's three keys plus a nullable ORIGINFLAG, a key that
     * liveGetTokenUploadInfoTwo and getFaceAuthUploadInfo also send.
     */
    fun getFaceAuthTwo(@ParamName("SHOPID") shopId: String, @ParamName("LIVEDATA") liveData: String, @ParamName("BIZTOKEN") bizToken: String, @ParamName("ORIGINFLAG") originFlag: String?): String

    /**
     * 上传文件
     */
    fun getUpLoadPic(@ParamName("TRANCODE") tradcode: String, @ParamName("SHOPID") shopId: String, @ParamName("PHOTOS") pic: String): String

    /**
     * 生成商户订单号
     */
    fun preTradeOderNum(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOP_ID") shopId: String, @ParamName("UPGRADE_AMOUNT") upgradeAmount: String, @ParamName("PAY_TYPE") payType: String): String

    /**
     * SHOPID precedes TRANCODE here, the reverse of most methods, so a call written in the usual
     * TRANCODE-first order would swap the two values.
     */
    fun selectionCreditCard(@ParamName("SHOPID") shopId: String,  @ParamName("TRANCODE")  tranCode: String): String

    fun getCreditCardImage(@ParamName("BANKNAME") bankName: String,  @ParamName("CREDITCARDNO")  creditCardNo: String): String

    /**
     * getSelectMerchantEnable, getHighQualitySwitchEnable, getMarqueeAndUrl and getAdsBanner each
     * send the single ODNAME key.
     */
    fun getSelectMerchantEnable(@ParamName("ODNAME") odName: String): String

    fun getHighQualitySwitchEnable(@ParamName("ODNAME") odName: String): String

    /**
     * 根据手机号码发送短信验证码
     */
    fun getSendVerificationCode(@ParamName("PHONENUMBER") phoneNumber: String, @ParamName("TYPE") type: String): String

    /**
     * Fifteen keys, all nullable. getFaceAuthUploadInfo sends the same set with LIVEDATA and
     * BIZTOKEN added after SHOPID, while liveGetTokenUploadInfoTwo keeps only SHOPID and
     * ORIGINFLAG.
     */
    fun liveGetTokenUploadInfo(@ParamName("SHOPID") shopId: String?, @ParamName("ORIGINFLAG") originFlag: String?, @ParamName("ADDRESS") address: String?, @ParamName("COUNTY") county: String?, @ParamName("CITY") city: String?, @ParamName("PROVINCE") province: String?, @ParamName("ACCTNAME") acctName: String?, @ParamName("CARDNO") cardNo: String?, @ParamName("IDNUMBER") idNumber: String?, @ParamName("ACCTPHONE") acctPhone: String?, @ParamName("PHONENUMBER") phoneNumber: String?, @ParamName("LEGALPICFRONT") legalPicFront: String?, @ParamName("LEGALPICBACK") legalPicBack: String?, @ParamName("IDVALIDITYPERIOD") idValidityPeriod: String?, @ParamName("IDCARDADDRESS") idCardAddress: String?): String

    /**
     * 创建认证任务token,只需传shopId,originFlag
     */
    fun liveGetTokenUploadInfoTwo(@ParamName("SHOPID") shopId: String?, @ParamName("ORIGINFLAG") originFlag: String?): String

    /**
     * 上传图片
     */
    @ParamNotEncrypt
    fun uploadOCRImage(@ParamName("TYPE") type: String, @ParamName("FILE") file: String): String

    /**
     * EXT_JSON takes a String named json, so any structured data must be serialised by the caller.
     * The argument deviceFLag goes under DEVICE_FLAG.
     */
    fun saveUserInfo(@ParamName("TRANCODE") tranCode: String, @ParamName("USER_NAME") userName: String, @ParamName("DEVICE_FLAG") deviceFLag: String, @ParamName("OD_NAME") odName: String, @ParamName("EXT_JSON") json: String): String

    fun getIndustryList(@ParamName("SHOPID") shopId: String): String

    /**
     * Sends TRANCODE plus PARENTCODE, the same shape as getAddressByCode, getRegionInfo and
     * getScanRegionInfo; the keys alone do not tell these four apart.
     */
    fun getLocationByCode(@ParamName("TRANCODE") tranCode: String, @ParamName("PARENTCODE") parentCode: String): String

    /**
     * 提交当前用户坐标
     */
    fun uploadLocation(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOP_ID") shopId: String, @ParamName("CHECK_X") checkX: String, @ParamName("CHECK_Y") checkY: String): String

    /**
     * PLANAMOUNT and REPAYAMOUNT are passed as text. getPlanSplit and planRestart send the same
     * four keys but insert MODELID after CREDITCARDID, so positional arguments do not carry over
     * between them.
     */
    fun getRangeDays(@ParamName("SHOPID") shopId: String, @ParamName("CREDITCARDID") creditId: String, @ParamName("PLANAMOUNT") planAmount: String, @ParamName("REPAYAMOUNT") repayAmount: String): String

    /**
     * 获取省信息
     */
    fun getProvince(@ParamName("TRANCODE") tranCode: String): String

    /**
     * 获取市信息
     */
    fun getCities(@ParamName("TRANCODE") tranCode: String, @ParamName("NAME") name: String): String

    /**
     * TRANCODE sits last, after SHOPID and PHONENUMBER. TransferRecord and TransferHistory open
     * with the same three keys in this order.
     */
    fun getPrincipalAll(@ParamName("SHOPID") shopId: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("TRANCODE") tranCode: String): String

    /**
     * Same TRANCODE and SHOPID shape as getShopRate, merchantRate, policy and several others; the
     * pair alone does not separate them.
     */
    fun getTradeChannelFee(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    /**
     * The argument named odName is sent under NAME, the key getCities and getCounty also send, not
     * under ODNAME.
     */
    fun getAvailableTerminalList(@ParamName("TRANCODE") tranCode: String, @ParamName("NAME") odName: String): String

    /**
     * Every argument accepts null, including SHOPID, which most other methods require.
     */
    fun getFaceAuthUploadInfo(@ParamName("SHOPID") shopId: String?, @ParamName("LIVEDATA") liveData: String?, @ParamName("BIZTOKEN") bizToken: String?, @ParamName("ORIGINFLAG") originFlag: String?, @ParamName("ADDRESS") address: String?, @ParamName("COUNTY") county: String?, @ParamName("CITY") city: String?, @ParamName("PROVINCE") province: String?, @ParamName("ACCTNAME") acctName: String?, @ParamName("CARDNO") cardNo: String?, @ParamName("IDNUMBER") idNumber: String?, @ParamName("ACCTPHONE") acctPhone: String?, @ParamName("PHONENUMBER") phoneNumber: String?, @ParamName("LEGALPICFRONT") legalPicFront: String?, @ParamName("LEGALPICBACK") legalPicBack: String?, @ParamName("IDVALIDITYPERIOD") idValidityPeriod: String?, @ParamName("IDCARDADDRESS") idCardAddress: String?): String

    /**
     * CREDITCARD receives cardNo. Both SHOPNO and SHOPID are sent, as they are in getShopBillList
     * and the two businessFilling submit calls.
     */
    fun getCreditRecordList(@ParamName("TYPE") type: String, @ParamName("SHOPNO") shopNo: String, @ParamName("SHOPID") shopId: String, @ParamName("PSAMNO") psamNo: String, @ParamName("CREDITCARD") cardNo: String, @ParamName("PAGE") page: String, @ParamName("ROWS") rows: String): String

    /**
     * Sends TRANCODE and SHOPID only; sendHkScanpayShopReport adds PHONENUMBER to the same pair.
     */
    fun checkHkScanpayQuery(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    /**
     * Mixes underscored keys (OD_NAME, RULE_TYPE, PHONE_TYPE) with TRANCODE, whereas
     * getVersionsDetection uses the unbroken PHONETYPE.
     */
    fun getShopNameRule(@ParamName("TRANCODE") tranCode: String, @ParamName("OD_NAME") odName: String, @ParamName("RULE_TYPE") ruleType: String, @ParamName("PHONE_TYPE") phoneType: String): String

    /**
     * 用户之间转账
     */
    fun TransferRecord(@ParamName("SHOPID") shopId: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("TRANCODE") tranCode: String, @ParamName("PASSWORD") password: String, @ParamName("TRANSFERAMOUNT") transferamount: String, @ParamName("FEE") fee: String): String

    /**
     * Opens with the same three keys as TransferRecord, in the same order, followed by PAGE and
     * ROWS.
     */
    fun TransferHistory(@ParamName("SHOPID") shopId: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("TRANCODE") tranCode: String, @ParamName("PAGE") page: String, @ParamName("ROWS") rows: String): String

    fun getAgencyPhone(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    /**
     * Sends NEWPASSWORD without MSGCODE, unlike getCheckVerificationCode and changePassword, which
     * both carry MSGCODE.
     */
    fun getForgetPassword(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("NEWPASSWORD") newPassword: String): String

    fun getMarqueeAndUrl(@ParamName("ODNAME") odName: String): String

    fun isOpenScan(@ParamName("SHOPID") shopId: String): String

    fun maxWithdrawAmount(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    fun tradeMap(@ParamMap map: Map<String, String>): String

    /**
     * PARENTID may be null.
     */
    fun getShopReportMcc(@ParamName("PARENTID") parentId: String?): String

    fun queryFunctionStatus(@ParamName("SHOPNO") shopNo: String): String

    /**
     * Token信息获取接口
     */
    fun getTokenId(@ParamName("TRANCODE") code: String, @ParamName("PHONENUMBER") phoneNum: String): String

    fun getShopRate(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    /**
     * SHARE_TYPE and ODID follow TRANCODE and SHOPID. getShareUrl instead sends ORGID, SHOPID and
     * ODID, with no TRANCODE.
     */
    fun getShareUrl2(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String, @ParamName("SHARE_TYPE") share_type: String, @ParamName("ODID") odId: String): String

    fun getUserAvatar(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    fun getAdvertisement(@ParamName("TRANCODE") tranCode: String, @ParamName("ODNAME") odName: String): String

    /**
     * ADID comes before SHOPID; with three String arguments, this order must be kept by hand.
     */
    fun countAdPV(@ParamName("TRANCODE") tranCode: String, @ParamName("ADID") adId: String, @ParamName("SHOPID") shopId: String): String

    fun getShareShopRealTotal(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    fun getAddressByCode(@ParamName("TRANCODE") tranCode: String, @ParamName("PARENTCODE") parentCode: String): String

    /**
     * Fifteen keys, twelve of them shared with scanpayReport but listed in a different order
     * (SHORTNAME is second here and seventh there), so a positional argument list cannot be moved
     * between the two.
     */
    fun saveReportInfo(@ParamName("SHOPID") shopId: String, @ParamName("SHORTNAME") shortName: String, @ParamName("ACCTCITYNAME") acctCityName: String, @ParamName("ACCTCOUNTYNAME") acctCountyName: String, @ParamName("ACCTPROVINCENAME") acctProvinceName: String, @ParamName("ACCTPHONE") acctPhone: String, @ParamName("ALIPAYINDUSTRID") aliPayIndustrId: String, @ParamName("BUSINESSSCOPE") businessCope: String, @ParamName("CITYNAME") cityName: String, @ParamName("CITYNO") cityNo: String, @ParamName("COUNTYID") countyId: String, @ParamName("COUNTYNAME") countyName: String, @ParamName("IDNOVALIDSTART") idNoValidStart: String, @ParamName("IDNOVALIDEND") idNoValidEnd: String, @ParamName("MERCHANTTYPE") merchantType: String): String

    /**
     * Sends BANKNO alongside TRANCODE, whereas getBmPaymentFee sends TXNAMT_B alongside TRANCODE.
     */
    fun getBmPaymentQuota(@ParamName("TRANCODE") tranCode: String, @ParamName("BANKNO") bankNo: String): String

    fun flashPay(@ParamName("SHOPID") shopId: String): String

    fun isAgainBuy(@ParamName("SHOPID") shopId: String): String

    fun fetchMainBank(@ParamName("CARDNO") cardNo: String): String

    fun getAdsBanner(@ParamName("ODNAME") odName: String): String

    /**
     * BILLTYPE is nullable and defaults to an empty String. Because it sits fifth, a caller who
     * omits it must pass PAGE and SIZE by name.
     */
    fun getShopBillList(@ParamName("SHOPID") shopId: String, @ParamName("SHOPNO") shopNo: String, @ParamName("QUERYTYPE") queryType: String, @ParamName("QUERYDATE") queryDate: String, @ParamName("BILLTYPE") billType: String? = "", @ParamName("PAGE") page: String, @ParamName("SIZE") size: String): String

    /**
     * Both arguments are nullable, and BILLTYPE here has no default, unlike in getShopBillList.
     */
    fun getShopBillListbyId(@ParamName("ID") id: String?, @ParamName("BILLTYPE") billType: String?): String

    /**
     * The argument named code is sent as TRANCODE. SHOPBINDCARDID is the same key setDefaultCard
     * uses.
     */
    fun unBindCard(@ParamName("TRANCODE") code: String, @ParamName("SHOPID") shopId: String, @ParamName("SHOPBINDCARDID") shopBindCardId: String): String

    /**
     * Fourteen keys. addAccountCard uses twelve of them but omits CHANGEFLAG and CHANGEREASON and
     * puts BANKCARDPICPATH before PHONENUMBER, so argument lists for one cannot be reused
     * positionally for the other.
     */
    fun changeAccountCard(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String, @ParamName("BANKACCOUNTNAME") bankAccountName: String, @ParamName("BANKCARDNO") bankCardNo: String, @ParamName("CARDTYPE") cardType: String, @ParamName("BANKNAME") bankName: String, @ParamName("BANKCODE") bankCode: String, @ParamName("BANKADDRESS") bankAddress: String, @ParamName("BANKBRANCH") bankBranch: String, @ParamName("PARENTBANKNO") parentBankNo: String, @ParamName("CHANGEFLAG") changeFlag: String, @ParamName("CHANGEREASON") changeReason: String, @ParamName("PHONENUMBER") phoneNum: String, @ParamName("BANKCARDPICPATH") bankCardPicPath: String): String

    @ParamNotEncrypt
    fun uploadAuthImage(@ParamName("TRANCODE") code: String, @ParamName("PHONENUMBER") phone: String, @ParamName("PHOTOS") photos: String, @ParamName("FILETYPE") type: String): String

    /**
     * 获取商户升级状态
     */
    fun getShopUpgradeStatus(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopid: String): String

    fun getTerminalType(@ParamName("DEVICENO") deviceNo: String): String

    /**
     * 购买保险
     */
    fun buySecurityService(@ParamName("TRADAMOUNT") tradamount: String, @ParamName("SHOPID") shopId: String, @ParamName("ODNAME") odName: String): String

    /**
     * The argument named code is sent under TRANCODE.
     */
    fun getBankCardList(@ParamName("TRANCODE") code: String, @ParamName("SHOPID") shopId: String): String

    /**
     * Uses underscored SHOP_ID and OD_NAME with TRANCODE between them, whereas
     * getShopUpgradeStatus uses SHOPID.
     */
    fun userUpgradeStatus(@ParamName("SHOP_ID") shopId: String, @ParamName("TRANCODE") tranCode: String, @ParamName("OD_NAME") odName: String): String

    /**
     * 获取保险渠道列表
     */
    fun insuranceChannelList(@ParamName("ODNAME") odName: String, @ParamName("SHOPID") shopId: String): String

    /**
     * 获取保险状态
     */
    fun insuranceSwitch(@ParamName("ODNAME") odName: String, @ParamName("SHOPID") shopId: String): String

    /**
     * 添加或更新终端保险渠道信息
     */
    fun updateInsuranceChannel(@ParamName("ODNAME") odName: String, @ParamName("SHOPID") shopId: String, @ParamName("ROUTE") route: String, @ParamName("SWITHCSTATUS") status: String): String

    /**
     * Ten keys ending with TRANCODE. myCreditCardInfo has exactly the same list, and
     * tradeVerifyCode appends VERIFICODE and CONSUMEDETAILID, so the first ten arguments line up
     * across all three.
     */
    fun tradeVerify(@ParamName("ACCOUNTNAME") accountName: String, @ParamName("CREDITCARDNO") creditCardNo: String, @ParamName("BANKNAME") bankName: String, @ParamName("CARDEXPIRYDATE") cardExpiryDate: String, @ParamName("CVV2") cvv2: String, @ParamName("SHOPID") shopId: String, @ParamName("PHONE") phone: String, @ParamName("REPAYDATE") repayDate: String, @ParamName("STATEMENTDATE") statementDate: String, @ParamName("TRANCODE") tranCode: String): String

    /**
     * 保险：预下单
     */
    fun insured(@ParamName("SUMAMOUNT") sumamount: String, @ParamName("PRMAMOUNT") prmamount: String, @ParamName("SHOPID") shopid: String, @ParamName("TRADAMOUNT") tradamount: String, @ParamName("TRADENO") tradeno: String, @ParamName("COMPENSATEAMOUNT") compensateamount: String, @ParamName("TRADETYPE") tradeType: String, @ParamName("ODNAME") odName: String): String

    /**
     * Sends the single TRADENO key, as surrender and queryTrade do.
     */
    fun insuranceDetails(@ParamName("TRADENO") tradeno: String): String

    /**
     * 退保
     */
    fun surrender(@ParamName("TRADENO") tradeno: String): String

    /**
     * 二次验证
     */
    fun tradeVerifyCode(@ParamName("ACCOUNTNAME") accountName: String, @ParamName("CREDITCARDNO") creditCardNo: String, @ParamName("BANKNAME") bankName: String, @ParamName("CARDEXPIRYDATE") cardExpiryDate: String, @ParamName("CVV2") cvv2: String, @ParamName("SHOPID") shopId: String, @ParamName("PHONE") phone: String, @ParamName("REPAYDATE") repayDate: String, @ParamName("STATEMENTDATE") statementDate: String, @ParamName("TRANCODE") tranCode: String, @ParamName("VERIFICODE") verifycode: String, @ParamName("CONSUMEDETAILID") consumeDetailId: String): String

    /**
     * BANKCARDNO precedes TRANCODE, the reverse of getBankInfo, which takes the same two keys.
     */
    fun cardAuthGetBankName(@ParamName("BANKCARDNO") bankCardNo: String, @ParamName("TRANCODE") tranCode: String): String

    /**
     * Same seven keys in the same order as quickPayCardAuth, including PHONENNUM for the phone
     * argument.
     */
    fun cardAuthQuickPay(@ParamName("BANKCARDNO") bankCardNo: String, @ParamName("BANKACCOUNTNAME") userName: String, @ParamName("BANKNAME") bankName: String, @ParamName("IDCARDNO") idNo: String, @ParamName("PHONENNUM") phoneNum: String, @ParamName("SHOPID") shopId: String, @ParamName("CARDTYPE") cardType: String): String

    fun uploadFileImage(@ParamName("APPID") appId: String,  @ParamName("TYPE") code: String?, @ParamName("FILENAME") fileName	: String ="", @ParamName("BASE64FILE") photos: String): String

    @ParamNotEncrypt
    fun uploadBankCardImage(@ParamName("TRANCODE")  code: String, @ParamName("PHOTOS") photos: String): String

    /**
     * Sends FILE after a TYPE and SHOPID pair, whereas uploadOCRImage and
     * uploadBusinessFillingImage send TYPE and FILE without SHOPID.
     */
    @ParamNotEncrypt
    fun uploadScanBusinessImage(@ParamName("TYPE") type: String, @ParamName("SHOPID") shopId: String, @ParamName("FILE") photos: String): String

    /**
     * Seven keys split over three lines. resetPassword and forgetPassword share PAYPASSWORD,
     * VERIFYPAYPASSWORD and MSGCODE with it, but in other orders.
     */
    fun resetPayPwd(@ParamName("SHOPID") shopId: String, @ParamName("TYPE") type: String, @ParamName("MSGCODE") msgCode: String
                    , @ParamName("PAYPASSWORD") payPassword: String, @ParamName("VERIFYPAYPASSWORD") verifyPayPassword: String
                    , @ParamName("PASSWORD") password: String, @ParamName("PHONENUMBER") phoneNumber: String): String

    /**
     * SELECT_FLAG and TRADE_TYPE follow the TRANCODE, CODE and SHOP_ID opening also used by
     * getMerchantsList.
     */
    fun updateMerchants(@ParamName("TRANCODE") tranCode: String, @ParamName("CODE") code: String, @ParamName("SHOP_ID") shop_id: String, @ParamName("SELECT_FLAG") selectFlag: String, @ParamName("TRADE_TYPE") tradeType: String): String

    fun queryOnlyBankInfo(@ParamName("SHOPID") shopId: String): String

    fun getShopAddress(@ParamName("SHOPID") shopId: String): String

    /**
     * Shares PAYPASSWORD and VERIFYPAYPASSWORD with resetPayPwd but sends no MSGCODE or PASSWORD.
     */
    fun initialPayPwd(@ParamName("SHOPID") shopId: String, @ParamName("PAYPASSWORD") payPassword: String, @ParamName("VERIFYPAYPASSWORD") verifyPayPassword: String): String

    fun myTerminal(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONENUMBER") phoneNumber: String): String

    /**
     * 删除历史信用卡
     */
    fun deleteCreditCard(@ParamName("SHOPID") shopId: String, @ParamName("CARDNO") cardNo: String): String

    fun getIncreaseQuotaStatus(@ParamName("SHOPID") shopId: String): String

    fun updateXinShanOpenPayStatus(@ParamName("SHOPNO") shopNo: String, @ParamName("OPENXINSHANPAYSTATUS") openXinshanPayStatus: String): String

    /**
     * Fifteen keys across three lines. It uses CARDNO rather than the BANKCARDNO used by
     * addAccountCard, and CVV2 is filled from the parameter named cvv.
     */
    fun bindCard(@ParamName("TRANCODE") tranCode: String, @ParamName("CARDNO") cardNo: String, @ParamName("PARENTBANKNAME") parentBankName: String, @ParamName("PARENTBANKNO") parentBankNo: String, @ParamName("BANKBRANCHNAME") bankBranchName: String,
                @ParamName("BANKBRANCHNO") bankBranchNo: String, @ParamName("BANKACCOUNTNAME") bankAccountName: String, @ParamName("BANKADDRESS") bankAddress: String, @ParamName("CARDTYPE") cardType: String, @ParamName("CARDEXPIRYDATE") cardExpiryDate: String,
                @ParamName("CVV2") cvv: String, @ParamName("SHOPID") shopId: String, @ParamName("PHONENUMBER") phoneNum: String, @ParamName("IDNO") idNo: String, @ParamName("BINDACCOUNTFLAG") bindAccountFlag: String): String

    /**
     * PHONENUMBER comes last here, after BANKCARDPICPATH, which is the order difference from
     * changeAccountCard.
     */
    fun addAccountCard(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String, @ParamName("BANKACCOUNTNAME") bankAccountName: String, @ParamName("BANKCARDNO") bankCardNo: String, @ParamName("CARDTYPE") cardType: String, @ParamName("BANKNAME") bankName: String, @ParamName("BANKCODE") bankCode: String, @ParamName("BANKADDRESS") bankAddress: String, @ParamName("BANKBRANCH") bankBranch: String, @ParamName("PARENTBANKNO") parentBankNo: String, @ParamName("BANKCARDPICPATH") bankCardPicPath: String, @ParamName("PHONENUMBER") phoneNumber: String): String

    /**
     * 获取服务权益
     */
    fun getEquityList(@ParamName("SHOPNO") shopNo: String?, @ParamName("MEMBERTYPE") memberType: String, @ParamName("EQUITYSTATE") equityState: String?): String

    /**
     * 记录服务权益
     */
    fun recordShopEquityId(@ParamName("SHOPNO") shopNo: String?, @ParamName("EQUITYID") equityId: String?): String

    /**
     * 更换设备查询
     */
    fun searchActivityTerminal(@ParamName("SHOPID") shopId: String?, @ParamName("DEVICENO") deviceNo: String?, @ParamName("SHORTHAND") shorthand: String?): String

    /**
     * Both keys accept null. changeTerminalBinding adds ACTIVITYNO to this pair, and
     * searchActivityTerminal adds SHORTHAND.
     */
    fun terminalPrebinding(@ParamName("SHOPID") shopId: String?, @ParamName("DEVICENO") deviceNo: String?): String

    /**
     * MERNAME, COUNTY, CITY and PROVINCE accept null, while PHONENUMBER, ADDRESS, ACCTNAME,
     * CARDNO, IDNUMBER, ACCTPHONE and MCC do not.
     */
    fun zgbPerfectShopInfo(@ParamName("PHONENUMBER") phoneNumber: String, @ParamName("MERNAME") merName: String?
                           , @ParamName("ADDRESS") address: String, @ParamName("COUNTY") county: String?
                           , @ParamName("CITY") city: String?, @ParamName("PROVINCE") province: String?
                           , @ParamName("ACCTNAME") acctName: String, @ParamName("CARDNO") cardNo: String
                           , @ParamName("IDNUMBER") idNumber: String, @ParamName("ACCTPHONE") acctPhone: String,@ParamName("MCC") mcc: String): String

    /**
     * Sends the first five keys of realNameAuth and authRealName without APPFLAG. current_phone
     * goes under PHONENUMBER and authCreditNum under CRDNO.
     */
    fun AuthAddAmount(@ParamName("PHONENUMBER") current_phone: String, @ParamName("USERNAME") authUserName: String, @ParamName("IDNUMBER") authIdCardNum: String, @ParamName("AUTHPHONENUMBER") authPhoneNum: String, @ParamName("CRDNO") authCreditNum: String): String

    /**
     * REMINDDATE is also sent by updateCreditCard, which pairs it with SHOPID and BANKNO.
     */
    fun addCreditCard(@ParamName("CARDNO") cardNo: String, @ParamName("SHOPID") shopId: String, @ParamName("NAME") userName: String, @ParamName("BANKNAME") bankName: String, @ParamName("BANKNO") bankNo: String, @ParamName("REMINDDATE") remindDate: String): String

    fun authUploadPic(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONENUMBER") phone: String, @ParamName("PHOTOS") picBase64: String, @ParamName("FILETYPE") type: String): String

    /**
     * IDPICTURE and FACEDATAPACK are filled from parameters named idCardFrontBase64 and
     * bodyCheckBase64; as Strings, their encoding is whatever the caller produced.
     */
    fun bodyCheckCompareUpload(@ParamName("PHONENUMBER") phoneNum: String, @ParamName("SHOPID") shopId: String, @ParamName("IDNUMBER") idNumber: String, @ParamName("USERNAME") userName: String, @ParamName("IDPICTURE") idCardFrontBase64: String, @ParamName("FACEDATAPACK") bodyCheckBase64: String): String

    fun businessFillingStatus(@ParamName("SHOPNO") shopNo: String): String

    /**
     * MERCHANTTYPE receives the parameter named merchantName here, while businessFillingText sends
     * MERCHANTNAME and MERCHANTTYPE as separate arguments. Seven picture keys follow the three
     * leading keys.
     */
    fun businessFillingSubmitAllImage(@ParamName("SHOPID") shopId: String, @ParamName("SHOPNO") shopNo: String, @ParamName("MERCHANTTYPE") merchantName: String, @ParamName("BUSINESSLICENCEPIC") businessLicencePic: String, @ParamName("OFFICEAREAPIC") officeAreaPic: String, @ParamName("IDCARDFRONTPIC") idCardFrontPic: String, @ParamName("IDCARDOPPOSITEPIC") idCardOppositePic: String, @ParamName("IDCARDPIC") idCardPic: String, @ParamName("BANKCARDPIC") bankCardPic: String, @ParamName("DOORPIC") doorPic: String): String

    /**
     * Sixteen keys, opening with SHOPID and SHOPNO in the same order as
     * businessFillingSubmitAllImage.
     */
    fun businessFillingText(@ParamName("SHOPID") shopId: String, @ParamName("SHOPNO") shopNo: String, @ParamName("MERCHANTNAME") merchantName: String, @ParamName("MERCHANTTYPE") merchantType: String, @ParamName("BUSINESSSCOPE") businessScope: String, @ParamName("ADDRDETAIL") addrDetail: String, @ParamName("MCC") mcc: String, @ParamName("BANKACCOUNTNAME") bankAccountName: String, @ParamName("BANKACCOUNT") bankAccount: String, @ParamName("LINKPERSON") linkPerson: String, @ParamName("PROVINCE") province: String, @ParamName("CITY") city: String, @ParamName("DISTRICT") district: String, @ParamName("BUSINESSLICENSENO") businessLicenseNo: String, @ParamName("CREDENTIALCODE") credentialCode: String, @ParamName("PHONE") phone: String): String

    /**
     * PLANREPAYSERIALNO receives planNo; queraBankDetail and planRestart send the same key.
     */
    fun cancelRepayPlan(@ParamName("SHOPID") shopId: String, @ParamName("PLANREPAYSERIALNO") planNo: String): String

    fun cardAuthRecord(@ParamName("SHOPID") shopId: String): String

    fun changeTerminalBinding(@ParamName("SHOPID") shopId: String?, @ParamName("DEVICENO") deviceNo: String?, @ParamName("ACTIVITYNO") activityNo: String?): String

    /**
     * Seven keys. The argument bankCardPhone goes under BANKCARDPHONENO, whereas quickPayCardAuth
     * and cardAuthQuickPay send their phone under PHONENNUM.
     */
    fun checkBank(@ParamName("PHONENUMBER") phoneNum: String, @ParamName("SHOPID") shopId: String, @ParamName("BANKACCOUNTNAME") bankAccountName: String, @ParamName("BANKCARDNO") bankCardNo: String, @ParamName("CHANGEFLAG") changeFlag: String, @ParamName("BANKCARDPHONENO") bankCardPhone: String, @ParamName("NCAUTHFLAG") ncAuthFlag: String): String

    /**
     * Sends CARDNO after the TRANCODE and SHOPID pair, whereas unbindCreditCard sends CREDITCARDNO
     * in that position.
     */
    fun checkCreditCard(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String, @ParamName("CARDNO") cardNo: String): String

    /**
     * Eight keys. FLAG and CONVENIENCE_FLG are both Strings filled from flag and typeFlag, so
     * their relative order must be kept.
     */
    fun collectRequest(@ParamName("SHOPID") shopId: String, @ParamName("BIGSHOPID") bigShopId: String, @ParamName("BIGSHOPNAME") bigShopName: String, @ParamName("ODNAME") odName: String, @ParamName("PROVINCENAME") province: String, @ParamName("CITYNAME") city: String, @ParamName("FLAG") flag: String, @ParamName("CONVENIENCE_FLG") typeFlag: String): String

    /**
     * Shares seven of resetPassword's eight keys, but drops PASSWORD and moves MSGCODE ahead of
     * PAYPASSWORD, so positional calls differ between the two.
     */
    fun forgetPassword(@ParamName("TRANCODE") tranCode: String, @ParamName("TYPE") type: String, @ParamName("SHOPID") shopId: String, @ParamName("PHONENUMBER") phoneNumber: String, @ParamName("MSGCODE") msgCode: String, @ParamName("PAYPASSWORD") payPassword: String, @ParamName("VERIFYPAYPASSWORD") verifyPayPassword: String): String

    /**
     * Shares TRADEAMOUNT, PHONENUMBER and TRADETYPE with tradeOrder, but orders them PHONENUMBER,
     * TRADEAMOUNT, TRADETYPE and sends no INS.
     */
    fun generateOrder(@ParamName("PHONENUMBER") phoneNum: String, @ParamName("TRADEAMOUNT") tradeAmount: String, @ParamName("TRADETYPE") tradeType: String): String

    /**
     * PARENTBANKNO is the same key that bindCard, changeAccountCard and addAccountCard send.
     */
    fun getBankBranchList(@ParamName("TRANCODE") tranCode: String, @ParamName("PARENTBANKNO") parentBankNo: String, @ParamName("CITYNAME") cityName: String): String

    fun getBankCardIcon(@ParamName("BANKCODE") bankCode: String): String

    fun getBankInfo(@ParamName("TRANCODE") tranCode: String, @ParamName("BANKCARDNO") bankCardNo: String): String

    fun getCashbackDeductDetailList(@ParamName("SHOPID") shopId: String): String

    fun getCashbackDeductShopBalance(@ParamName("SHOPID") shopId: String): String

    fun getCashbackDeductShopCouponStatus(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String, @ParamName("PSAMNO") terminalNo: String): String

    /**
     * Sends the same TRANCODE and NAME pair as getCities.
     */
    fun getCounty(@ParamName("TRANCODE") tranCode: String, @ParamName("NAME") name: String): String

    /**
     * Uses the underscored SHOP_ID; getDataRechargeListTwo adds DEV_NO to it.
     */
    fun getDataRechargeList(@ParamName("SHOP_ID") shopId: String): String

    fun getDataRechargeListTwo(@ParamName("SHOP_ID") shopId: String, @ParamName("DEV_NO") devNo: String): String

    /**
     * DEVNO is filled from terminalNo; terminalDeposit and shopDepositState also send the DEVNO
     * key.
     */
    fun getLotteryTicketId(@ParamName("DEVNO") terminalNo: String): String

    /**
     * Whatever is passed as terminalNo is sent under OPENSTATUS, not DEVNO, because the key
     * follows the annotation.
     */
    fun getLotteryTicketStatus(@ParamName("OPENSTATUS") terminalNo: String): String

    /**
     * BEGINTIME ends the list. planRestart repeats these six keys in the same order and appends
     * PLANREPAYSERIALNO.
     */
    fun getPlanSplit(@ParamName("SHOPID") shopId: String, @ParamName("CREDITCARDID") creditId: String, @ParamName("MODELID") modelId: String, @ParamName("PLANAMOUNT") planAmount: String, @ParamName("REPAYAMOUNT") repayAmount: String, @ParamName("BEGINTIME") beginTime: String): String

    fun getQuotaAmount(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    fun getRegionInfo(@ParamName("TRANCODE") code: String, @ParamName("PARENTCODE") parentCode: String): String

    /**
     * Four keys, where PARENTID and MCC may be null and CHANNELTYPE and LVL may not.
     */
    fun getScanMcc(@ParamName("CHANNELTYPE") channelType: String, @ParamName("LVL") lvl: String, @ParamName("PARENTID") parentId: String?, @ParamName("MCC") mcc: String?): String

    fun getScanPayReportRecord(@ParamName("SHOPID") shopId: String): String

    fun getScanRegionInfo(@ParamName("TRANCODE") code: String, @ParamName("PARENTCODE") parentCode: String): String

    fun getSharShopCouponInfo(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String, @ParamName("IS_VALID") isValid: String): String

    fun getShareUrl(@ParamName("ORGID") orgId: String, @ParamName("SHOPID") shopId: String, @ParamName("ODID") odId: String): String

    fun merchantRate(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    fun myCreditCardInfo(@ParamName("ACCOUNTNAME") accountName: String, @ParamName("CREDITCARDNO") creditCardNo: String, @ParamName("BANKNAME") bankName: String, @ParamName("CARDEXPIRYDATE") cardExpiryDate: String, @ParamName("CVV2") cvv2: String, @ParamName("SHOPID") shopId: String, @ParamName("PHONE") phone: String, @ParamName("REPAYDATE") repayDate: String, @ParamName("STATEMENTDATE") statementDate: String, @ParamName("TRANCODE") tranCode: String): String

    fun newFindMessage(@ParamName("SHOPID") shopId: String, @ParamName("ODNAME") odName: String): String

    /**
     * ORGID is also the leading key of getShareUrl.
     */
    fun orgPosterImages(@ParamName("TRANCODE") tranCode: String, @ParamName("ORGID") orgId: String): String

    /**
     * The arguments proCode, cityCode, countyCode and townCode go under PROVINCE, CITY, COUNTY and
     * TOWN, the same four keys uploadAuthInfo sends.
     */
    fun perfectShopInfo(@ParamName("TRANCODE") tranCode: String, @ParamName("PHONENUMBER") phoneNum: String, @ParamName("MERNAME") shopName: String, @ParamName("PROVINCE") proCode: String, @ParamName("CITY") cityCode: String, @ParamName("COUNTY") countyCode: String, @ParamName("TOWN") townCode: String): String

    fun planRepayCommit(@ParamName("SHOPID") shopId: String): String

    fun planRestart(@ParamName("SHOPID") shopId: String, @ParamName("CREDITCARDID") creditId: String, @ParamName("MODELID") modelId: String, @ParamName("PLANAMOUNT") planAmount: String, @ParamName("REPAYAMOUNT") repayAmount: String, @ParamName("BEGINTIME") beginTime: String, @ParamName("PLANREPAYSERIALNO") planSerialno: String): String

    /**
     * Paged with PAGE and ROWS after SHOPID.
     */
    fun planShopBalance(@ParamName("SHOPID") shopId: String, @ParamName("PAGE") page: String, @ParamName("ROWS") rows: String): String

    fun policy(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String): String

    /**
     * Same APPID and MERCHANTCODE pair as mercQueryBalance; the argument is named merchantNo but
     * is sent as MERCHANTCODE.
     */
    fun queryMerchantBalance(@ParamName("APPID") appId: String, @ParamName("MERCHANTCODE") merchantNo: String): String

    fun queryYLPay(@ParamName("PHONENUMBER") phoneNumber: String, @ParamName("SHOPID") shopId: String, @ParamName("TTXNTM") tTxnTm: String, @ParamName("TTXNDT") tTxnDt: String, @ParamName("MERORDERNO") merOrderNo: String): String

    fun realNameAuth(@ParamName("PHONENUMBER") phoneNumber: String, @ParamName("USERNAME") userName: String, @ParamName("IDNUMBER") idNum: String, @ParamName("AUTHPHONENUMBER") authPhone: String, @ParamName("CRDNO") bankCardNo: String, @ParamName("APPFLAG") flag: String): String

    /**
     * SHOPCOUPID sits between ODNAME and the PAGE and ROWS pair that redPacketList also ends with.
     */
    fun redPacketDetail(@ParamName("SHOPID") shopId: String, @ParamName("ODNAME") oName: String, @ParamName("SHOPCOUPID") shopcoupId: String, @ParamName("PAGE") page: String, @ParamName("ROWS") rows: String): String

    fun redPacketList(@ParamName("SHOPID") shopId: String, @ParamName("ODNAME") oName: String, @ParamName("PAGE") page: String, @ParamName("ROWS") rows: String): String

    fun redPacketStatus(@ParamName("SHOPID") shopId: String, @ParamName("ODNAME") oName: String): String

    /**
     * Uses the underscored CHANNEL_TYPE, PAY_TYPE, ORDER_NUM and SHOP_ID, unlike the CHANNELTYPE
     * spelling in the pay calls. scanpayUpgradeQuery shares ORDER_NUM and SHOP_ID with it.
     */
    fun scanpayUpgradeActivePay(@ParamName("TRANCODE") tranCode: String, @ParamName("CHANNEL_TYPE") channelType: String, @ParamName("PAY_TYPE") payType: String, @ParamName("ORDER_NUM") orderNum: String, @ParamName("SHOP_ID") shopId: String): String

    fun scanpayUpgradeQuery(@ParamName("TRANCODE") tranCode: String, @ParamName("PAY_NO") payNo: String, @ParamName("ORDER_NUM") orderNum: String, @ParamName("SHOP_ID") shopId: String): String

    /**
     * Has the same keys as sendFaceAuthInfo, with a non-null ORIGINFLAG appended.
     */
    fun sendFaceAuthUploadInfo(@ParamName("SHOPID") shopId: String, @ParamName("FACEVIDEO") faceVideo: String, @ParamName("FACEPHOTO") facePhoto: String, @ParamName("ORIGINFLAG") originFlag: String): String

    fun sendHkScanpayShopReport(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String, @ParamName("PHONENUMBER") phoneNumber: String): String

    fun sendVerify(@ParamName("TRANCODE") tranCode: String, @ParamName("TRADENO") tradeNo: String, @ParamName("AUTHCODE") authCode: String): String

    /**
     * shopNo is sent as SHOPID and equityId as DEVNO; both accept null.
     */
    fun shopDepositState(@ParamName("SHOPID") shopNo: String?, @ParamName("DEVNO") equityId: String?): String

    fun shopMembersState(@ParamName("SHOPID") shopId: String?): String

    /**
     * Fills DEVNO from terminalNo after SHOPID. shopDepositState takes the same pair, but with
     * nullable arguments.
     */
    fun terminalDeposit(@ParamName("SHOPID") shopId: String, @ParamName("DEVNO") terminalNo: String): String

    fun unbindCreditCard(@ParamName("TRANCODE") tranCode: String, @ParamName("SHOPID") shopId: String, @ParamName("CREDITCARDNO") creditCardNo: String): String

    fun updateCreditCard(@ParamName("SHOPID") shopId: String, @ParamName("BANKNO") bankNo: String, @ParamName("REMINDDATE") remindDate: String): String

    /**
     * Orders the keys PROVINCE, CITY, COUNTY, then ADDRESS, the reverse of the ADDRESS-first order
     * in liveGetTokenUploadInfo.
     */
    fun updateShopLocationAddress(@ParamName("SHOPID") shopId: String, @ParamName("PROVINCE") province: String, @ParamName("CITY") city: String, @ParamName("COUNTY") county: String, @ParamName("ADDRESS") address: String): String

    @ParamNotEncrypt
    fun uploadBusinessFillingImage(@ParamName("TYPE") code: String, @ParamName("FILE") photos: String): String
}
