/*
 * Declares the Retrofit endpoints the merchant app posts to, covering login and passwords,
 * identity and face checks, bank and settlement cards, withdrawals, payment and scan-pay calls,
 * merchant reporting and images, the xs/ merchant and trade paths, terminals, messages, insurance,
 * coupons and points. Every method is a POST whose only argument is a String built by the caller
 * and sent as the body, and every result is an RxJava 2 Observable. Most calls marked @TypeXml
 * name a response class, while each call without the mark declares a String result. Several paths
 * are bound by more than one method, each with its own result type.
 */
package com.talnevel.dzgplus.net.retrofit.api

import com.talnevel.baselib.net.model.ApiResult
import com.talnevel.baselib.net.retrofit.TypeXml
import com.talnevel.dzgplus.data.response.AccountInfoPreResponse
import com.talnevel.dzgplus.data.response.AccountInfoResponse
import com.talnevel.dzgplus.data.response.ActivityInfoResponse
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse
import com.talnevel.dzgplus.data.response.AuthFaceLiveChannelResponse
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse
import com.talnevel.dzgplus.data.response.AuthFaceResponse
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse
import com.talnevel.dzgplus.data.response.AuthUploadPicResponse
import com.talnevel.dzgplus.data.response.BankBranchResponse
import com.talnevel.dzgplus.data.response.BankIconResponse
import com.talnevel.dzgplus.data.response.BankCardListResponse
import com.talnevel.dzgplus.data.response.BankCardRecordResponse
import com.talnevel.dzgplus.data.response.BankInfoResponse
import com.talnevel.dzgplus.data.response.BannerAdsResponse
import com.talnevel.dzgplus.data.response.BindTerminalResponse
import com.talnevel.dzgplus.data.response.BusinessFillingReportResponse
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse
import com.talnevel.dzgplus.data.response.BusinesssFillingUploadPicResponse
import com.talnevel.dzgplus.data.response.BuySecurityResponse
import com.talnevel.dzgplus.data.response.CardAuthOcrResponse
import com.talnevel.dzgplus.data.response.CashbackDeductShopCouponResponse
import com.talnevel.dzgplus.data.response.CheckPayStatusResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.CouponListResponse
import com.talnevel.dzgplus.data.response.DataRechargeResponse
import com.talnevel.dzgplus.data.response.DayBookResponse
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse
import com.talnevel.dzgplus.data.response.DealDetailResponse
import com.talnevel.dzgplus.data.response.DealHistoryResponse
import com.talnevel.dzgplus.data.response.DeductionDetailListResponse
import com.talnevel.dzgplus.data.response.DrawResponse
import com.talnevel.dzgplus.data.response.EventRewardResponse
import com.talnevel.dzgplus.data.response.FileUploadResponse
import com.talnevel.dzgplus.data.response.FlashPayResponse
import com.talnevel.dzgplus.data.response.HighQualityMerchantListResponse
import com.talnevel.dzgplus.data.response.ImgStatusResponse
import com.talnevel.dzgplus.data.response.IndustryListResponse
import com.talnevel.dzgplus.data.response.InformationReturnResponse
import com.talnevel.dzgplus.data.response.InnerMessageResponse
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse
import com.talnevel.dzgplus.data.response.InsuranceDetailsResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.IntegralResponse
import com.talnevel.dzgplus.data.response.LoginResponse
import com.talnevel.dzgplus.data.response.LotteryTicketResponse
import com.talnevel.dzgplus.data.response.MainAdvertisingResponse
import com.talnevel.dzgplus.data.response.MainBankInfoResponse
import com.talnevel.dzgplus.data.response.MarqueeTextResponse
import com.talnevel.dzgplus.data.response.MccResponse
import com.talnevel.dzgplus.data.response.MerchantBalanceResponse
import com.talnevel.dzgplus.data.response.MerchantInfo2Response
import com.talnevel.dzgplus.data.response.MerchantInfoResponse
import com.talnevel.dzgplus.data.response.MerchantListResponse
import com.talnevel.dzgplus.data.response.MerchantQrCodeResponse
import com.talnevel.dzgplus.data.response.MerchantBillListResponse
import com.talnevel.dzgplus.data.response.OpenPayStatusResonse
import com.talnevel.dzgplus.data.response.MerChantFunctionResponse
import com.talnevel.dzgplus.data.response.OssTokenResponse
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse
import com.talnevel.dzgplus.data.response.SignStatusResponse
import com.talnevel.dzgplus.data.response.AgainSignStatusResponse
import com.talnevel.dzgplus.data.response.MerchantRateResponse
import com.talnevel.dzgplus.data.response.MessageResponse
import com.talnevel.dzgplus.data.response.MessageTotalResponse
import com.talnevel.dzgplus.data.response.MyTerminalResponse
import com.talnevel.dzgplus.data.response.PayMentTypeResponse
import com.talnevel.dzgplus.data.response.RedPacketListResponse
import com.talnevel.dzgplus.data.response.RedPacketStatusResponse
import com.talnevel.dzgplus.data.response.RegionInfoResponse
import com.talnevel.dzgplus.data.response.RulesResponse
import com.talnevel.dzgplus.data.response.ScanUploadImageListResponse
import com.talnevel.dzgplus.data.response.SelectMerScoreDetailListResponse
import com.talnevel.dzgplus.data.response.ShareResponse
import com.talnevel.dzgplus.data.response.ShopInfoResponse
import com.talnevel.dzgplus.data.response.ShopMembersStateResponse
import com.talnevel.dzgplus.data.response.ShopRateResponse
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse
import com.talnevel.dzgplus.data.response.TerminalBindingActivityResponse
import com.talnevel.dzgplus.data.response.TerminalTypeInfo
import com.talnevel.dzgplus.data.response.TerminalTypeResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse
import com.talnevel.dzgplus.data.response.VersionConfigResponse
import com.talnevel.dzgplus.data.response.VersionInfoResponse
import com.talnevel.dzgplus.data.response.WithdrawInfoResponse
import com.talnevel.dzgplus.data.response.WithdrawParamResponse
import com.talnevel.dzgplus.data.response.XinShanShopInfoResponse
import com.talnevel.dzgplus.data.response.XinShanSubmitResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation of this interface at run time, so the Retrofit instance that
 * creates it must have an RxJava 2 call adapter for the Observable results and converters that can
 * write a String body and produce both String and the response classes. No path has a leading
 * slash, so Retrofit resolves each one against the base URL's path; the calls starting with rms/
 * therefore land under a different prefix from the appPort/ ones. No method declares headers,
 * query or path parameters, so everything a request needs must already be inside its String body.
 */
interface TalneVelApi{



    /**
     * 商户中心密码登录
     */
    @POST("appPort/appLogin")
    @TypeXml
    fun appLogin(@Body param: String):  Observable<LoginResponse>


    /**
     * 商户中心-退出登录
     */
    @POST("appPort/appLoginOut")
    fun appLoginOut(@Body param: String):  Observable<String>


    /**
     * 商户中心-获取tokenId
     */
    @POST("appPort/getTokenId")
    fun getTokenId(@Body param: String): Observable<String>


    /**
     * 商户中心-获取APP版本信息
     */
    @POST("appPort/updatePhoneVersion")
    @TypeXml
    fun getVersionInfo(@Body param: String): Observable<VersionInfoResponse?>


    /**
     * 商户中心-修改登录密码
     */
    @POST("appPort/modfiyPassword")
    fun changePassword(@Body param: String): Observable<String>


    /**
     * 商户中心-上传定位信息
     */
    @POST("appPort/saveCoordInfo")
    fun uploadLocation(@Body param: String): Observable<String>


    /**
     * 商户中心-校验验证码
     */
    @POST("appPort/checkValidatorCode")
    fun checkVerificationCode(@Body param: String): Observable<String>

    @POST("appPort/sendValidatorCodeSms")
    fun getSendVerificationCode(@Body param: String): Observable<String>

    /**
     * 商户中心-忘记密码
     */
    @POST("appPort/forgetPassword")
    fun forgetPassword(@Body param: String): Observable<String>


    /**
     * 上传身份证正反面
     * addRnImage（用户认证提交附件信息）
     */
    @POST("appPort/addRnImage")
    @TypeXml
    fun uploadAuthPic(@Body param: String): Observable<AuthUploadPicResponse?>

    /**
     * 实名认证
     */
    @POST("appPort/realNameAuthTwo")
    fun realNameAuth(@Body param: String): Observable<String>


    /**
     * 新闪活体认证
     * liveAuth（开户时候的活体认证）
     */
    @POST("appPort/faceDetectAuth/liveAuth")
    @TypeXml
    fun liveAuth(@Body param: String): Observable<AuthFaceLiveAuthResponse?>


    /**
     * 获取新闪最新活体channelNo
     * Hlive/liveChannelNo
     */
    @POST("appPort/faceDetectAuth/liveChannelNo")
    @TypeXml
    fun getLiveChannelNo(@Body param: String): Observable<AuthFaceLiveChannelResponse?>

    /**
     * 新闪获取活体认证token
     */
    @POST("appPort/faceDetectAuth/liveGetToken")
    @TypeXml
    fun getLiveGetToken(@Body param: String): Observable<AuthFaceLiveTokenResponse?>

    /**
     * This binds the same path as getLiveGetToken, but it decodes the reply as
     * UploadOcrImageResponse, not AuthFaceLiveTokenResponse. Any change to the liveGetToken reply
     * has to keep both of those types readable.
     */
    @POST("appPort/faceDetectAuth/liveGetToken")
    @TypeXml
    fun liveGetToken(@Body param: String): Observable<UploadOcrImageResponse?>

    /**
     * 是否在人脸识别服务当中登记过
     */
    @POST("appPort/faceDetectAuth/selectAuthInfo")
    @TypeXml
    fun getFaceSelectAuthInfo(@Body param: String): Observable<AuthFaceResponse?>

    /**
     * 人脸识别 本地获取tokenId
     */
    @POST("appPort/faceDetectAuth/authInfo")
    @TypeXml
    fun authInfo(@Body param: String): Observable<String?>



    /**
     * 开通人脸识别服务
     */
    @POST("appPort/faceDetectAuth/faceAuthedOpen")
    @TypeXml
    fun faceAuthedOpen(@Body param: String): Observable<AuthFaceStatusResponse?>

    /**
     * 正式get开通人脸识别服务状态
     */
    @POST("appPort/faceDetectAuth/getFaceAuthed")
    @TypeXml
    fun getFaceAuthedStatus(@Body param: String): Observable<AuthFaceStatusResponse?>

    /**
     * 正式check开通人脸识别服务状态
     */
    @POST("appPort/faceDetectAuth/checkFaceAuthed")
    @TypeXml
    fun checkFaceAuthed(@Body param: String): Observable<AuthFaceStatusResponse?>

    /**
     * 上传身份证
     * uploadOcrImage
     */
    @POST("appPort/uploadOcrImage")
    @TypeXml
    fun uploadOcrImage(@Body param: String): Observable<UploadOcrImageResponse?>





    /**
     * 一卡通快捷记录
     */
    @POST("appPort/quickPay/myBankList")
    @TypeXml
    fun cardAuthQuickPayRecord(@Body param: String): Observable<BankCardRecordResponse?>

    /**
     * 一卡通快捷绑卡
     */
    @POST("appPort/quickPay/bindDebitAndBankCard")
    fun cardAuthQuickPay(@Body param: String): Observable<String>



    /**
     * 我的-绑定信息-获取结算卡（商户中心）
     */
    @POST("appPort/myBankInfo")
    @TypeXml
    fun getUserReceiveCard(@Body param: String): Observable<BankCardListResponse?>

    /**
     * 我的-绑定信息-判断是否关联主卡
     */
    @POST("appPort/bank/fetchMainBank")
    @TypeXml
    fun fetchMainBank(@Body param: String): Observable<MainBankInfoResponse?>

    /**
     * 验证银行卡
     */
    @POST("appPort/checkBank")
    @TypeXml
    fun checkBankCard(@Body param: String): Observable<CommonBaseResponse?>

    /**
     * 获取银联行号
     */
    @POST("appPort/getBankBranchName")
    @TypeXml
    fun getBankBranchList(@Body param: String): Observable<BankBranchResponse?>

    /**
     * 获取银行卡简称（银行图标）
     */
    @POST("appPort/getBankIcon")
    @TypeXml
    fun getBankIcon(@Body param: String): Observable<BankIconResponse?>

    /**
     * 照片OCR识别银行卡
     */
    @POST("appPort/bankCardRecognition")
    fun uploadBankCardImage(@Body param: String): Observable<String?>

    /**
     * 我的-绑定信息-识别银行卡(商户中心)
     * faceAuthenticationTwoElems
     */
    @POST("appPort/getBankName")
    @TypeXml
    fun cardAuthGetBankName(@Body param: String): Observable<CardAuthOcrResponse?>



    /**
     * 我的-绑定信息-提交银行卡信息-添加结算卡
     * bindingUserBandCard
     */
    @POST("appPort/bankBinding")
    fun receiveCardAdd(@Body param: String): Observable<String?>

    /**
     * 我的-绑定信息-提交银行卡信息-更换结算卡
     * bindingUserBandCard
     */
    @POST("appPort/bankBinding")
    fun receiveCardChange(@Body param: String): Observable<String>

    /**
     * 获取区县地址
     */
    @POST("appPort/getProvince")
    @TypeXml
    fun getRegionInfo(@Body param: String): Observable<RegionInfoResponse>

    /**
     * 影像资料状态 (DealModel.getImgStatus; AppPortApi has it as getImgStatus under ams/)
     */
    @POST("appPort/shopReport/getImgStatus")
    @TypeXml
    fun getImgStatus(@Body param: String): Observable<ImgStatusResponse>


    /**
     * 提现功能
     * getWithdrawParam
     */
    @POST("appPort/shop/withdraw/getWithdrawParam")
    @TypeXml
    fun getWithdrawParam(@Body param: String): Observable<WithdrawParamResponse?>

    /**
     * 提现功能
     * getWithdrawAccountInfo
     */
    @POST("appPort/shop/withdraw/getAccountInfo")
    @TypeXml
    fun getWithdrawAccountInfo(@Body param: String): Observable<AccountInfoResponse?>

    /**
     * 提现功能
     * getBankInfo
     */
    @POST("appPort/getBankName")
    @TypeXml
    fun getBankInfo(@Body param: String): Observable<BankInfoResponse?>

    /**
     * 提现功能
     * withdrawCashPre
     */
    @POST("appPort/shop/withdraw/withdrawCashPre")
    @TypeXml
    fun getWithdrawCashPre(@Body param: String): Observable<AccountInfoPreResponse?>


    /**
     * 提现功能
     * 判断是否已经设置支付密码
     */
    @POST("appPort/shop/withdraw/checkPayPwd")
    @TypeXml
    fun checkPayPwd(@Body param: String): Observable<CheckPayStatusResponse?>

    /**
     * 提现功能
     * 初始化支付密码
     */
    @POST("appPort/initialPayPwd")
    @TypeXml
    fun initialPayPwd(@Body param: String): Observable<String?>

    /**
     * 提现功能
     * 重置支付密码
     */
    @POST("appPort/resetPayPwd")
    @TypeXml
    fun resetPayPwd(@Body param: String): Observable<String?>

    /**
     * 提现功能
     * withdrawCash
     */
    @POST("appPort/shop/withdraw/withdrawCash")
    @TypeXml
    fun getWithdrawCash(@Body param: String): Observable<String?>

    /**
     * 账本列表
     */
    @POST("appPort/cashBack/getShopBillList")
    @TypeXml
    fun getShopBillList(@Body param: String): Observable<DayBookResponse?>

    /**
     * 账本详情
     */
    @POST("appPort/cashBack/getShopBillInfoById")
    @TypeXml
    fun getShopBillInfoById(@Body param: String): Observable<WithdrawInfoResponse?>

    /**
     * APP扫码轧差接口
     */

    @POST("rms/appPort/convenienceTrade")
    fun bmTrade(@Body param: String): Observable<String>
    /**
     * 0元提现-一卡通查询展示
     */
    @POST("appPort/queryBankBalance")
    fun queryBankBalance(@Body param: String): Observable<String>

    /**
     * 提现功能
     * 查询商户费率展示
     */
    @POST("appPort/getShopRateDisplay")
    @TypeXml
    fun merchantRate(@Body param: String): Observable<MerchantRateResponse>

    /**
     * 提现功能
     * 签到交易-获取配置信息
     */
    @POST("appPort/signInTrans")
    fun sign(@Body param: String): Observable<String>

    /**
     * 提现功能
     * 生成商户订单号
     */
    @POST("appPort/generateOrder")
    fun generateOrder(@Body param: String): Observable<String>

    /**
     * 提现功能
     * 支付交易，返回配置信息
     */
    @POST("rms/appPort/acceptConsumeTransWithOrder")
    fun standardPay(@Body param: String): Observable<String>


    /**
     * 提现功能
     * 非直清直连，传入卡号获取cps
     */
    @POST("rms/appPort/quickPayNotBindCardConsumeTrans")
    fun quickPay(@Body param: String): Observable<String>

    /**
     * 新增收款地址
     */
    @POST("appPort/dzg/shopTradeAddress")
    fun shopTradeAddress(@Body param: String): Observable<String>

    /**
     * 分享的URL
     */
    @POST("appPort/shareUrl")
    fun getShareUrl(@Body param: String): Observable<String>

    /**
     * 轧差分享的URL
     */
    @POST("appPort/shareUrl")
    @TypeXml
    fun getShareUrl2(@Body param: String): Observable<ShareResponse>

    /**
     * 版本信息
     */
    @POST("appPort/queryOdVersionConfig")
    @TypeXml
    fun getVersionConfig(@Body param: String): Observable<VersionConfigResponse>


    /**
     * 微信扫码关注成功后上报返回公众号二维码相关信息
     */
    @POST("appPort/scanpay/getScanPayReportRecord")
    @TypeXml
    fun getScanPayReportRecord(@Body param: String): Observable<InformationReturnResponse>
    /**
     *  一卡通支持一维码的开关
     */
    @POST("appPort/scanpay/isOpenScan")
    @TypeXml
    fun isOpenScan(@Body param: String): Observable<PayMentTypeResponse>

    /**
     * 查询商户网点按钮状态(c查看营业执照课块)  netPointsSpinner
     */
    @POST("appPort/shopTermNo/shopNoOdSwithc")
    fun getSelectMerchantEnable(@Body param: String): Observable<String>

     /**
      * The path says "select", but the Kotlin name is updateMerchants. The reply is decoded as
      * MerchantInfo2Response, a separate type from the MerchantInfoResponse used by merchantQuery.
      * A change to one of those models does not carry over to the other.
      */
     @POST("appPort/shopTermNo/shopSelectTermNo")
     @TypeXml
    fun updateMerchants(@Body param: String): Observable<MerchantInfo2Response>


    /**
     * 查询商户网点列表
     */
    @POST("appPort/shopTermNo/shopTermNoList")
    @TypeXml
    fun getMerchantsList(@Body param: String): Observable<MerchantListResponse>

    /**
     * 分页查询收藏的商户网点
     */
    @POST("appPort/shopTermNo/queryPageBigShopCollect")
    @TypeXml
    fun getCollectList(@Body param: String): Observable<MerchantListResponse>

    /**
     * 提交信息
     */
    @POST("appPort/zgb/perfectShopInfo")
    fun zgbPerfectShopInfo(@Body param: String): Observable<String>
    /**
     * 查询商户信息
     * queryShopInfo
     */
    @POST("appPort/queryShopInfo")
    @TypeXml
    fun getShopInfo(@Body param: String): Observable<ShopInfoResponse>

    /**
     * 查询商户费率信息
     */
    @POST("appPort/queryShopFeeInfo")
    @TypeXml
    fun getShopRate(@Body param: String): Observable<ShopRateResponse>

    /**
     * 信杉余额提现
     */
    @POST("appPort/xs/merchant/draw")
    @TypeXml
    fun drawXinShanBalance(@Body param: String): Observable<MccResponse>

    /**
     * 商户报备
     * openScanPay
     */
    @POST("appPort/scanpay/scanpayReport")
    @TypeXml
    fun openScanPay(@Body param: String): Observable<String>

    @POST("appPort/scanpay/scanpayReportNew")
    @TypeXml
    fun openScanPayNew(@Body param: String): Observable<String>

    /**
     * Four calls sit under appPort/wlscanpay/: this one, saveReportInfo, getWlMerchantImageList
     * and uploadMerchantImage, alongside the scanpay/ calls that cover similar ground. This one
     * and saveReportInfo both decode into CommonBaseResponse, which is also the result of
     * checkBankCard and saveIdCard, so a field added to or renamed in that class changes what all
     * four of those calls expose, and each of their replies must stay readable as that one class.
     */
    @POST("appPort/wlscanpay/reportMerchant")
    @TypeXml
    fun reportMerchant(@Body param: String): Observable<CommonBaseResponse>

    /**
     * Shares CommonBaseResponse with reportMerchant, checkBankCard and saveIdCard. The interface
     * imposes no order between saving report information and reporting the merchant: each call is
     * independent, takes only its own String body and returns its own Observable, so any sequence
     * the server needs, and any identifier that ties the two requests together, has to be kept by
     * the calling code.
     */
    @POST("appPort/wlscanpay/saveReportInfo")
    @TypeXml
    fun saveReportInfo(@Body param: String): Observable<CommonBaseResponse>

    /**
     * 获取云闪付配置
     * flashPay
     */
    @POST("appPort/ysf/getYsfconfig")
    @TypeXml
    fun getYsfconfig(@Body param: String): Observable<FlashPayResponse>

    /**
     * 四要素认证
     * fourElementAuth
     */
    @POST("appPort/scanpay/fourElementAuth")
    @TypeXml
    fun fourElementAuth(@Body param: String): Observable<BusinesssFillingUploadPicResponse>

    /**
     * 查询银联报备信息
     *  businessFillingStatus
     */
    @POST("appPort/shopReport/getYlReportMessage")
    @TypeXml
    fun businessFillingStatus(@Body param: String): Observable<BusinessFillingStatusResponse>

    /**
     * 银联报备
     * businessFillingReport
     */
    @POST("appPort/shopReport/ylReport")
    @TypeXml
    fun businessFillingText(@Body param: String): Observable<BusinessFillingReportResponse>

    /**
     * 银联报备上传图片
     * businessFillingUploadPic
     */
    @POST("appPort/shopReport/uploadAllBankFile")
    @TypeXml
    fun businessFillingImageUpload(@Body param: String): Observable<BusinesssFillingUploadPicResponse>

    /**
     * 银联报备更新图片
     * businessUpdateImagesReport
     */
    @POST("appPort/shopReport/updateCommercialImagesReport")
    @TypeXml
    fun businessFillingUpdateImagesReport(@Body param: String): Observable<BusinesssFillingUploadPicResponse>

    /**
     * 获取直连商户行业编码
     */
    @POST("appPort/shopFeeList/getAllShopFeeList")
    @TypeXml
    fun getIndustryList(@Body param: String): Observable<IndustryListResponse>

    /**
     * 优选商户开关
     */
    @POST("appPort/shopTermNo/shopSelectOdSwithc")
    @TypeXml
    fun getHighQualitySwitchEnable(@Body param: String): Observable<HighQualityMerchantListResponse>

    /**
     * 上传直连商户图片
     */
    @POST("appPort/scanpay/uploadMerchantImageFile")
    @TypeXml
    fun uploadMerchantImageFile(@Body param: String): Observable<BusinesssFillingUploadPicResponse>

    /**
     * 上传直连商户结算图片
     */
    @POST("appPort/scanpay/uploadSettleMerchantImage")
    @TypeXml
    fun uploadSettleMerchantImage(@Body param: String): Observable<BusinesssFillingUploadPicResponse>

    /**
     *获取直连商户图片
     */
    @POST("appPort/scanpay/getMerchantImageList")
    @TypeXml
    fun getMerchantImageList(@Body param: String): Observable<ScanUploadImageListResponse>

    /**
     * The wlscanpay/ counterpart of getMerchantImageList, which reads from
     * appPort/scanpay/getMerchantImageList. Both decode into ScanUploadImageListResponse, so the
     * two server replies must keep a shape that a single class can read, and a change to that
     * class affects both image lists at once. Which of the two routes is used is decided by
     * whichever method the caller invokes, not by anything in the body.
     */
    @POST("appPort/wlscanpay/getWlMerchantImageList")
    @TypeXml
    fun getWlMerchantImageList(@Body param: String): Observable<ScanUploadImageListResponse>

    /**
     * Not the same route as uploadMerchantImageFile, which posts to
     * appPort/scanpay/uploadMerchantImageFile; this one posts under wlscanpay/.
     * BusinesssFillingUploadPicResponse is the result of six calls here: fourElementAuth,
     * businessFillingImageUpload, businessFillingUpdateImagesReport, uploadMerchantImageFile,
     * uploadSettleMerchantImage and this one, so a field added to it or removed from it reaches
     * all of them, and every one of those replies must stay readable as that one class.
     */
    @POST("appPort/wlscanpay/uploadMerchantImage")
    @TypeXml
    fun uploadMerchantImage(@Body param: String): Observable<BusinesssFillingUploadPicResponse>

    /**
     * MccResponse is the result here as well as for getXinShanMcc, drawXinShanBalance and
     * getScanMcc, which makes four calls in all across the scanpay/ and xs/ paths. Replies from
     * all four routes must therefore remain readable as that one class, and a field needed by just
     * one of them appears on every result. This route differs from getScanMcc only in its last
     * path segment, getShopReportMcc against getScanMcc.
     */
    @POST("appPort/scanpay/getShopReportMcc")
    @TypeXml
    fun getShopReportMcc(@Body param: String): Observable<MccResponse>


    /**
     * 获取信杉mcc编号
     */
    @POST("appPort/xs/merchant/getXinShanMcc")
    @TypeXml
    fun getXinShanMcc(@Body param: String): Observable<MccResponse>

    /**
     * 获取信杉商户信息
     */
    @POST("appPort/xs/merchant/getXinShanShopInfo")
    @TypeXml
    fun getXinShanShopInfo(@Body param: String): Observable<XinShanShopInfoResponse>

    /**
     * 开通信杉
     */
    @POST("appPort/xs/merchant/add")
    @TypeXml
    fun submit(@Body param: String): Observable<XinShanSubmitResponse>

    /**
     *上传信杉图片
     */
    @POST("appPort/xs/merchant/fileUpload")
    @TypeXml
    fun fileUpload(@Body param: String): Observable<FileUploadResponse>

    /**
     *扫码
     */
    @POST("appPort/xs/trade/scanPay")
    @TypeXml
    fun scanPayXinShan(@Body param: String): Observable<MerchantQrCodeResponse>

    /**
     *查询交易
     */
    @POST("appPort/xs/trade/queryTrade")
    @TypeXml
    fun queryTradeXinShan(@Body param: String): Observable<MerchantQrCodeResponse>

    /**
     *信杉提现
     */
    @POST("appPort/xs/merchant/draw")
    @TypeXml
    fun draw(@Body param: String): Observable<DrawResponse>

    /**
     *查询信杉余额
     */
    @POST("appPort/xs/merchant/mercQueryBalance")
    @TypeXml
    fun mercQueryXinShanBalance(@Body param: String): Observable<MerchantBalanceResponse>

    /**
     * 信杉商户资料查询
     */
    @POST("appPort/xs/merchant/query")
    @TypeXml
    fun merchantQuery(@Body param: String): Observable<MerchantInfoResponse>

    /**
     * 信杉商户修改 结算信息修改 merExtInfoUpdate
     */
    @POST("appPort/xs/merchant/modify/settle")
    @TypeXml
    fun modifySettle(@Body param: String): Observable<String>

    /**
     * 信杉商户修改 基本信息修改 merchantUpdate
     */
    @POST("appPort/xs/merchant/modify/base")
    @TypeXml
    fun modifyBase(@Body param: String): Observable<ApiResult>

    /**
     * The trade-record list for the xs/ paths decodes into MerchantBillListResponse, which no
     * other call here uses, so that model can change without touching other endpoints. It is
     * separate from getDealHistory, which reads appPort/newBill into DealHistoryResponse, and from
     * getShopBillList, which reads appPort/cashBack/getShopBillList into DayBookResponse; each of
     * the three lists has its own route and its own model.
     */
    @POST("appPort/xs/trade/queryTradeRecordList")
    @TypeXml
    fun queryTradeRecordList(@Body param: String): Observable<MerchantBillListResponse>

    /**
     * The result class is named OpenPayStatusResonse and is used only by this call. The method
     * forwards the String body it is given, so which status is changed, and to what value, is
     * decided entirely by that body and not by any parameter here. It sits among the xs/merchant/
     * paths, while queryFunctionStatus reads function state from xs/trade/ into a different class.
     */
    @POST("appPort/xs/merchant/updateXinShanOpenPayStatus")
    @TypeXml
    fun updateXinShanOpenPayStatus(@Body param: String): Observable<OpenPayStatusResonse>

    /**
     * Reads from xs/trade/queryFunctionStatus and decodes into MerChantFunctionResponse, which no
     * other call here uses, so changes to that model stay local to this endpoint. Like the other
     * xs/trade/ reads, it sends only the String it is given, so which merchant or function is
     * queried depends wholly on that body.
     */
    @POST("appPort/xs/trade/queryFunctionStatus")
    @TypeXml
    fun queryFunctionStatus(@Body param: String): Observable<MerChantFunctionResponse>

    /**
     * These names are easy to confuse. This method, queryTrade, posts to
     * xs/trade/queryTradeStatus, while queryTradeXinShan posts to xs/trade/queryTrade. Both of
     * them, together with scanPayXinShan, decode into MerchantQrCodeResponse, so the scan result
     * and both status queries share one model, and a field added for one of them appears on all
     * three.
     */
    @POST("appPort/xs/trade/queryTradeStatus")
    @TypeXml
    fun queryTrade(@Body param: String): Observable<MerchantQrCodeResponse>

    /**
     * queryContract and electronicResign sit side by side under xs/merchant/ but decode into
     * separate classes, SignStatusResponse here and AgainSignStatusResponse below. A field that
     * both replies carry therefore has to be added to each class on its own, and a change to one
     * model does not carry over to the other.
     */
    @POST("appPort/xs/merchant/queryContract")
    @TypeXml
    fun queryContract(@Body param: String): Observable<SignStatusResponse>

    /**
     * Posts to xs/merchant/electronicResign and decodes into AgainSignStatusResponse, which only
     * this call uses. Nothing in the interface ties this request to queryContract, so any
     * identifier linking the two must be placed in the String body by the caller, and any ordering
     * between them is kept outside this file.
     */
    @POST("appPort/xs/merchant/electronicResign")
    @TypeXml
    fun electronicResign(@Body param: String): Observable<AgainSignStatusResponse>

    @POST("appPort/xs/merchant/autoAdd")
    @TypeXml
    fun autoAdd(@Body param: String): Observable<String>


    /**
     *通道升级
     */
    @POST("appPort/shopUpgrade/posUpgradePay")
    fun quickPayUpgrade(@Body param: String): Observable<String>

    /**
     *首页公告
     */
    @POST("appPort/selectDynamicMessage")
    @TypeXml
    fun getMarquee(@Body param: String): Observable<MarqueeTextResponse>

    /**
     *首页轮播图
     */
    @POST("appPort/queryBanners")
    @TypeXml
    fun getAdsBanner(@Body param: String): Observable<BannerAdsResponse>

    /**
     *满减卷的列表
     */
    @POST("appPort/appMerchantCoupon/list")
    @TypeXml
    fun redPacketList(@Body param: String): Observable<RedPacketListResponse>

    /**
     *满减卷的转改
     */
    @POST("appPort/appMerchantCoupon/status")
    @TypeXml
    fun redPacketStatus(@Body param: String): Observable<RedPacketStatusResponse>

    /**
     *满减卷的详情
     */
    @POST("appPort/appMerchantCoupon/detailList")
    @TypeXml
    fun detailList(@Body param: String): Observable<DeductionDetailListResponse>

    /**
     *账单列表
     */
    @POST("appPort/newBill")
    @TypeXml
    fun getDealHistory(@Body param: String): Observable<DealHistoryResponse>

    /**
     * 账单/工单详情
     */
    @POST("appPort/newBillDetail")
    @TypeXml
    fun getDealDetail(@Body param: String): Observable<DealDetailResponse>

    /**
     * 密码登录 短信登录 忘记密码 注册校验用户
     */
    @POST("appPort/checkPhone")
    fun checkUser(@Body param: String): Observable<String>

    /**
     * 注册账号
     */
    @POST("appPort/userRegister")
    fun registerAccount(@Body param: String): Observable<String>

    /**
     * 急速查询通道 ongoingServiceAlipay
     */
    @POST("appPort/cloudQuickPayParameter")
    fun quickPayContactLessParams(@Body param: String): Observable<String>

    /**
     * 开通绑定一卡通(添加结算卡页面)
     * @param param 参数
     */
    @POST("appPort/ysf/oneClickCardBinding")
    @TypeXml
    fun oneClickCardBinding(@Body param: String): Observable<String>

    /**
     * 查询可抽奖数
     */
    @POST("appPort/ticket/openStatus")
    @TypeXml
    fun getLotteryTicketId(@Body param: String): Observable<LotteryTicketResponse>

    /**
     * 是否已开奖
     */
    @POST("appPort/ticket/ticketOpenStatus")
    @TypeXml
    fun getLotteryTicketOpenStatus(@Body param: String): Observable<LotteryTicketResponse>

    /**
     * 保险
     */
    @POST("appPort/Insurance/fraudCardCost")
    @TypeXml
    fun buySecurityService(@Body param: String): Observable<BuySecurityResponse>

    /**
     * 保险开关
     */
    @POST("appPort/Insurance/insOdSwithc")
    @TypeXml
    fun insOdSwithc(@Body param: String): Observable<InsuranceSwitchResponse>

    /**
     * 首页广告图
     */
    @POST("appPort/advertisement/getAdvertisement")
    @TypeXml
    fun getMainAd(@Body param: String): Observable<MainAdvertisingResponse>

    /**
     *流量充值金额
     */
    @POST("appPort/dzg/trafficCardInfo")
    @TypeXml
    fun getDataRechargeList(@Body param: String): Observable<DataRechargeResponse>

    /**
     * This reuses RegionInfoResponse, the type getRegionInfo decodes from appPort/getProvince. A
     * field added for either endpoint therefore appears on both. This one declares the type
     * non-null where getRegionInfo declares it nullable; as noted above, that makes no difference
     * to what is emitted.
     */
    @POST("appPort/getScanProvince")
    @TypeXml
    fun getScanProvince(@Body param: String): Observable<RegionInfoResponse>

    /**
     * The reply is decoded as MccResponse, the same type used by getXinShanMcc and
     * drawXinShanBalance. Changing MccResponse affects all three calls.
     */
    @POST("appPort/scanpay/getScanMcc")
    @TypeXml
    fun getScanMcc(@Body param: String): Observable<MccResponse>

    @POST("appPort/dzg/getShopAddress")
    @TypeXml
    fun getShopAddress(@Body param: String): Observable<ShopRegisterAddressResponse>

    @POST("appPort/getAppBigShopSelect")
    fun getAppBigShopSelect(@Body param: String): Observable<String>

    /**
     * 积分兑换
     */
    @POST("appPort/merScore/selectMerScoreInfo")
    @TypeXml
    fun selectMerScoreInfo(@Body param: String): Observable<IntegralResponse>

    /**
     * 积分兑换
     */
    @POST("appPort/merScore/selectRulesInfo")
    @TypeXml
    fun selectRulesInfo(@Body param: String): Observable<RulesResponse>
    /**
     * 积分兑换
     */
    @POST("appPort/merScore/selectMerScoreDetailList")
    @TypeXml
    fun selectMerScoreDetailList(@Body param: String): Observable<SelectMerScoreDetailListResponse>

    /**
     *商户开户信息查询
     */
    @POST("appPort/dzg/shopMembersState")
    @TypeXml
    fun shopMembersState(@Body params: String): Observable<ShopMembersStateResponse>

    /**
     *消息中心每日签到\查询\
     */
    @POST("appPort/msg/getPushSystemMsg")
    @TypeXml
    fun getInteriorMsg(@Body param: String): Observable<InnerMessageResponse>

    /**
     * 消息中心-消息列表查询
     */
    @POST("appPort/push/messageListInfo")
    @TypeXml
    fun messageList(@Body param: String): Observable<MessageResponse>

    /**
     * 消息中心-标记已读
     */
    @POST("appPort/push/messageRead")
    fun messageRead(@Body param: String): Observable<String>

    /**
     * 消息中心-查询全部消息条数
     */
    @POST("appPort/push/messageUnreadCnt")
    @TypeXml
    fun messageTotal(@Body param: String): Observable<MessageTotalResponse>

    /**
     * 获取机具类型
     */
    @POST("appPort/terminal/getTerminalType")
    @TypeXml
    fun getTerminalType(@Body param: String): Observable<TerminalTypeResponse>

    /**
     * 查询全部机具
     */
    @POST("appPort/queryAppPosType")
    @TypeXml
    fun getTerminalTypeInfoList(@Body param: String): Observable<TerminalTypeInfo>

    /**
     * 一键绑定机具
     */
    @POST("appPort/terminalBinding")
    @TypeXml
    fun bindTerminal(@Body param: String): Observable<BindTerminalResponse>

    /**
     * 解绑机具
     */
    @POST("appPort/terminalUnBinding")
    fun terminalUnBinding(@Body param: String): Observable<String>

    /**
     *一键绑定机具状态
     */
    @POST("appPort/dzg/shopDepositState")
    @TypeXml
    fun terminalActivityStatus(@Body params: String): Observable<DealActivityInfoResponse>

    /**
     * 激活机具
     */
    @POST("appPort/device/preChangeActivity")
    @TypeXml
    fun getTerminalPreChangeActivity(@Body param: String): Observable<ActivityInfoResponse>

    /**
     * 激活机具
     */
        @POST("appPort/device/changeActivity")
    @TypeXml
    fun getTerminalChangeActivity(@Body param: String): Observable<String>
    /**
     *我的机具列表
     */
    @POST("appPort/myTerminal")
    @TypeXml
    fun myTerminal(@Body param: String): Observable<MyTerminalResponse>


    /**
     * This is a typed reply, and TerminalBindingActivityResponse is used by no other call here. It
     * sits next to preChangeActivity and changeActivity. Like those, its input is only the
     * prebuilt body String, so any link between these calls has to be carried in that text.
     */
    @POST("appPort/device/preBinding")
    @TypeXml
    fun getTerminalPreBinding(@Body param: String): Observable<TerminalBindingActivityResponse>

    /**
     * 优选商户
     */
    @POST("appPort/shopInfo/getSharShopCouponInfo")
    @TypeXml
    fun getSharShopCouponInfo(@Body param: String): Observable<CouponListResponse>
    /**
     * 优选商户
     */
    @POST("appPort/cashbackDeduct/getCashbackDeductShopCouponStatus")
    @TypeXml
    fun getCashbackDeductShopCouponStatus(@Body param: String): Observable<CashbackDeductShopCouponResponse>

    /**
     * The path is sent exactly as written, with the capital "I" in "Insurance" and the "Swithc"
     * spelling. The Kotlin method name can be renamed freely, but the path string must stay as the
     * server routes it. The same applies to insOdSwithc, shopNoOdSwithc and shopSelectOdSwithc.
     */
    @POST("appPort/Insurance/shopSwithc")
    @TypeXml
    fun insuranceChannelList(@Body param: String): Observable<InsuranceChannelResponse>

    @POST("appPort/Insurance/updateShopSwithc")
    @TypeXml
    fun updateShopSwithc(@Body param: String): Observable<String>

    /**
     * Decodes into InsuranceDetailsResponse, which only this call uses. Each insurance call here
     * has its own model: buySecurityService posts to Insurance/fraudCardCost and reads
     * BuySecurityResponse, insOdSwithc reads InsuranceSwitchResponse, and insuranceChannelList
     * reads InsuranceChannelResponse. A change to one of these classes does not affect the others.
     */
    @POST("appPort/Insurance/findInsOrder")
    @TypeXml
    fun insuranceDetails(@Body param: String): Observable<InsuranceDetailsResponse>

    /**
     * 阿里云OSS临时凭证 (AliYunOssModel)
     */
    @POST("appPort/faceAuth/getAliYunOssToken")
    @TypeXml
    fun getAliYunOssToken(@Body param: String): Observable<OssTokenResponse>

    /**
     * 活动奖励 (AliYunOssModel)
     */
    @POST("appPort/shopInfo/getShopKlhbActivityAward")
    @TypeXml
    fun getShopKlhbActivityAward(@Body param: String): Observable<EventRewardResponse>








    /**
     * OCR开关与活体状态 (ShopModel)
     */
    @POST("appPort/faceDetectAuth/ocrOPenAndFaceCloseSwitch")
    @TypeXml
    fun ocrOpenAndFaceCloseSwitch(@Body param: String): Observable<AuthFaceStatusResponse>

    /**
     * 保存身份证识别信息 (ShopModel)
     */
    @POST("appPort/faceDetectAuth/saveShopOCRInfo")
    @TypeXml
    fun saveShopOCRInfo(@Body param: String): Observable<AuthFaceStatusResponse>

    /**
     * 商户押金状态 (ShopModel; terminalActivityStatus reads the same path as DealActivityInfoResponse)
     */
    @POST("appPort/dzg/shopDepositState")
    @TypeXml
    fun shopDepositState(@Body param: String): Observable<ShopDepositStateResponse>

    /**
     * 押金视频地址 (ShopModel)
     */
    @POST("appPort/faceAuth/saveVideoUrl")
    fun uploadFaceVideo(@Body param: String): Observable<String>

    /**
     * 保存身份证信息 (ShopModel)
     */
    @POST("appPort/shopReport/saveIdCard")
    @TypeXml
    fun saveIdCard(@Body param: String): Observable<CommonBaseResponse>
}
