/*
 * Declares the Retrofit service interface the app uses to reach its backend. Each method maps one
 * HTTP POST to an RxJava Observable of a response type, and every path is relative and starts with
 * ams/ or rms/. Every method takes a single pre-built String as the request body, so the caller
 * assembles and encodes the parameters and nothing checks their shape here. Retrofit generates the
 * implementation from the annotations, and no request is sent until the returned Observable is
 * subscribed. Some paths back more than one method: getBankName decodes into both BankInfoResponse
 * and CardAuthOcrResponse, and bankBinding serves both bindBank and bindBankAgain. Several
 * response classes are shared across related endpoints.
 */
package com.talnevel.dzgplus.api;

import io.reactivex.Observable;

import com.talnevel.baselib.net.model.ApiResult;
import com.talnevel.baselib.net.retrofit.TypeXml;
import com.talnevel.dzgplus.data.response.AccountInfoPreResponse;
import com.talnevel.dzgplus.data.response.AccountInfoResponse;
import com.talnevel.dzgplus.data.response.ActivityInfoResponse;
import com.talnevel.dzgplus.data.response.AgainSignStatusResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveChannelResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse;
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse;
import com.talnevel.dzgplus.data.response.AuthUploadPicResponse;
import com.talnevel.dzgplus.data.response.BankBranchResponse;
import com.talnevel.dzgplus.data.response.BankCardListResponse;
import com.talnevel.dzgplus.data.response.BankCardRecordResponse;
import com.talnevel.dzgplus.data.response.BankInfoResponse;
import com.talnevel.dzgplus.data.response.BannerAdsResponse;
import com.talnevel.dzgplus.data.response.BindTerminalResponse;
import com.talnevel.dzgplus.data.response.BusinessFillingReportResponse;
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse;
import com.talnevel.dzgplus.data.response.BusinesssFillingUploadPicResponse;
import com.talnevel.dzgplus.data.response.BuySecurityResponse;
import com.talnevel.dzgplus.data.response.CardAuthOcrResponse;
import com.talnevel.dzgplus.data.response.CheckPayStatusResponse;
import com.talnevel.dzgplus.data.response.CombineHistoryResponse;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.data.response.DataRechargeResponse;
import com.talnevel.dzgplus.data.response.DayBookResponse;
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse;
import com.talnevel.dzgplus.data.response.DealDetailResponse;
import com.talnevel.dzgplus.data.response.DealHistoryResponse;
import com.talnevel.dzgplus.data.response.DeductionDetailListResponse;
import com.talnevel.dzgplus.data.response.DrawResponse;
import com.talnevel.dzgplus.data.response.EventRewardResponse;
import com.talnevel.dzgplus.data.response.FastInMerchantQuotaResponse;
import com.talnevel.dzgplus.data.response.FileUploadResponse;
import com.talnevel.dzgplus.data.response.FlashPayResponse;
import com.talnevel.dzgplus.data.response.HomeActivityAwardResponse;
import com.talnevel.dzgplus.data.response.ImgStatusResponse;
import com.talnevel.dzgplus.data.response.IndustryListResponse;
import com.talnevel.dzgplus.data.response.InformationReturnResponse;
import com.talnevel.dzgplus.data.response.InnerMessageResponse;
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse;
import com.talnevel.dzgplus.data.response.InsuranceDetailsResponse;
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse;
import com.talnevel.dzgplus.data.response.IntegralResponse;
import com.talnevel.dzgplus.data.response.LoginResponse;
import com.talnevel.dzgplus.data.response.LotteryTicketResponse;
import com.talnevel.dzgplus.data.response.MainAdvertisingResponse;
import com.talnevel.dzgplus.data.response.MainBankInfoResponse;
import com.talnevel.dzgplus.data.response.MarqueeTextResponse;
import com.talnevel.dzgplus.data.response.MccResponse;
import com.talnevel.dzgplus.data.response.MerChantFunctionResponse;
import com.talnevel.dzgplus.data.response.MerchantBalanceResponse;
import com.talnevel.dzgplus.data.response.MerchantBillListResponse;
import com.talnevel.dzgplus.data.response.MerchantInfo2Response;
import com.talnevel.dzgplus.data.response.MerchantInfoResponse;
import com.talnevel.dzgplus.data.response.MerchantQrCodeResponse;
import com.talnevel.dzgplus.data.response.MerchantRateResponse;
import com.talnevel.dzgplus.data.response.MessageResponse;
import com.talnevel.dzgplus.data.response.MessageTotalResponse;
import com.talnevel.dzgplus.data.response.MyTerminalResponse;
import com.talnevel.dzgplus.data.response.NetworkLinkResponse;
import com.talnevel.dzgplus.data.response.NewBillSumResponse;
import com.talnevel.dzgplus.data.response.OpenPayStatusResonse;
import com.talnevel.dzgplus.data.response.OssTokenResponse;
import com.talnevel.dzgplus.data.response.PayMentTypeResponse;
import com.talnevel.dzgplus.data.response.RedPacketListResponse;
import com.talnevel.dzgplus.data.response.RegionInfoResponse;
import com.talnevel.dzgplus.data.response.RegisterImageResponse;
import com.talnevel.dzgplus.data.response.RulesResponse;
import com.talnevel.dzgplus.data.response.ScanUploadImageListResponse;
import com.talnevel.dzgplus.data.response.SelectMerScoreDetailListResponse;
import com.talnevel.dzgplus.data.response.ShareResponse;
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse;
import com.talnevel.dzgplus.data.response.ShopInfoResponse;
import com.talnevel.dzgplus.data.response.ShopMembersStateResponse;
import com.talnevel.dzgplus.data.response.ShopMergeStatusResponse;
import com.talnevel.dzgplus.data.response.ShopRateResponse;
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse;
import com.talnevel.dzgplus.data.response.SignStatusResponse;
import com.talnevel.dzgplus.data.response.TerminalBindingActivityResponse;
import com.talnevel.dzgplus.data.response.TerminalTypeInfo;
import com.talnevel.dzgplus.data.response.TerminalTypeResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;
import com.talnevel.dzgplus.data.response.VersionConfigResponse;
import com.talnevel.dzgplus.data.response.VersionInfoResponse;
import com.talnevel.dzgplus.data.response.WhiteStatusResponse;
import com.talnevel.dzgplus.data.response.WithdrawAmountResponse;
import com.talnevel.dzgplus.data.response.WithdrawInfoResponse;
import com.talnevel.dzgplus.data.response.WithdrawParamResponse;
import com.talnevel.dzgplus.data.response.XinShanShopInfoResponse;
import com.talnevel.dzgplus.data.response.XinShanSubmitResponse;
import com.talnevel.dzgplus.ui.main.cardvoucher.CardVoucherResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 接口Api
 */
public interface AppPortApi {
    /******************************************注册/登陆(排序)Module*********************************************/
    /**
     * APP更新接口
     */
    @TypeXml
    @POST("ams/appPort/updatePhoneVersion")
    Observable<VersionInfoResponse> updatePhoneVersion(@Body String params);

    /**
     * 获取更新版本控制配置
     */
    @TypeXml
    @POST("ams/appPort/queryOdVersionConfig")
    Observable<VersionConfigResponse> queryOdVersionConfig(@Body String params);

    /**
     * 检查手机号是否存在
     */
    @POST("ams/appPort/checkPhone")
    Observable<String> checkPhone(@Body String params);

    /**
     * 发送短信验证码
     */
    @POST("ams/appPort/sendValidatorCodeSms")
    Observable<String> sendValidatorCodeSms(@Body String params);

    /**
     * 注册账号
     */
    @POST("ams/appPort/userRegister")
    Observable<String> userRegister(@Body String params);

    /**
     * 获取token
     */
    @POST("ams/appPort/getTokenId")
    Observable<String> getTokenId(@Body String params);

    /**
     * 密码修改
     */
    @POST("ams/appPort/modfiyPassword")
    Observable<String> modifyPassword(@Body String params);

    /**
     * 验证短信验证码
     */
    @POST("ams/appPort/checkValidatorCode")
    Observable<String> checkValidatorCode(@Body String params);

    /**
     * 找回密码
     */
    @POST("ams/appPort/forgetPassword")
    Observable<String> forgetPassword(@Body String params);

    /**
     * 登陆接口
     */
    @TypeXml
    @POST("ams/appPort/appLogin")
    Observable<LoginResponse> appLogin(@Body String params);

    /**
     * 退出登陆
     */
    @POST("ams/appPort/appLoginOut")
    Observable<String> appLoginOut(@Body String params);

    /**************************************注册/登陆(排序)Module END********************************************/
    /**************************************个人中心Module***************************************************/

    /**
     * 获取银行名称
     */
    @TypeXml
    @POST("ams/appPort/getBankName")
    Observable<BankInfoResponse> getBankName(@Body String params);

    /**
     * 绑卡校验
     */
    @TypeXml
    @POST("ams/appPort/checkBank")
    Observable<CommonBaseResponse> checkBank(@Body String params);

    /**
     * 获取银行支行
     */
    @TypeXml
    @POST("ams/appPort/getBankBranchName")
    Observable<BankBranchResponse> getBankBranchName(@Body String params);

    /**
     * 绑定修改银行卡
     */
    @POST("ams/appPort/bankBinding")
    Observable<String> bindBank(@Body String params);
    /**
     * 再次绑定银行卡
     */
    @POST("ams/appPort/bankBinding")
    Observable<String> bindBankAgain(@Body String params);

    /**
     * 上传商家位置
     */
    @POST("ams/appPort/saveCoordInfo")
    Observable<String> saveCoordInfo(@Body String params);

    /**
     * 获取首页文字滚动广告信息
     */
    @TypeXml
    @POST("ams/appPort/selectDynamicMessage")
    Observable<MarqueeTextResponse> selectDynamicMessage(@Body String params);

    /**
     * 获取首页广告
     */
    @TypeXml
    @POST("ams/appPort/advertisement/getAdvertisement")
    Observable<MainAdvertisingResponse> getAdvertisement(@Body String params);

    /**
     * 获取首页轮播图广告
     */
    @TypeXml
    @POST("ams/appPort/queryBanners")
    Observable<BannerAdsResponse> queryBanners(@Body String params);

    /**
     * 获取内部消息
     */
    @TypeXml
    @POST("ams/appPort/msg/getPushSystemMsg")
    Observable<InnerMessageResponse> getPushSystemMsg(@Body String params);

    /**
     * 获取扫码支付开通状态
     */
    @TypeXml
    @POST("ams/appPort/scanpay/isOpenScan")
    Observable<PayMentTypeResponse> isOpenScan(@Body String params);

    /**
     * 获取扫码行业类别
     */
    @TypeXml
    @POST("ams/appPort/scanpay/getScanMcc")
    Observable<MccResponse> getScanMcc(@Body String params);

    /**
     * 扫码商家信息上报
     */
    @TypeXml
    @POST("ams/appPort/scanpay/scanpayReport")
    Observable<String> scanpayReport(@Body String params);

    /**
     * 获取上报信息
     */
    @TypeXml
    @POST("ams/appPort/scanpay/getScanPayReportRecord")
    Observable<InformationReturnResponse> getScanPayReportRecord(@Body String params);

    /**
     * 获取商户保险渠道
     */
    @TypeXml
    @POST("ams/appPort/Insurance/shopSwithc")
    Observable<InsuranceChannelResponse> getShopInsuranceChannel(@Body String params);

    /**
     * 查询保险订单详情
     */
    @TypeXml
    @POST("ams/appPort/Insurance/findInsOrder")
    Observable<InsuranceDetailsResponse> findInsuranceOrder(@Body String params);

    /**
     * 商户端保险开关
     */
    @TypeXml
    @POST("ams/appPort/Insurance/updateShopSwithc")
    Observable<String> updateShopInsuranceSwitch(@Body String params);

    /**
     * 查询渠道开关
     */
    @TypeXml
    @POST("ams/appPort/Insurance/insOdSwithc")
    Observable<InsuranceSwitchResponse> getInsuranceSwitch(@Body String params);

    /**
     * 生成分享链接
     */
    @TypeXml
    @POST("ams/appPort/shareUrl")
    Observable<ShareResponse> shareUrl(@Body String params);

    /**
     * 查询商家终端号信息
     */
    @TypeXml
    @POST("ams/appPort/shopTermNo/shopSelectTermNo")
    Observable<MerchantInfo2Response> getShopSelectTermNo(@Body String params);

    /**
     * 获取全部的行业列表
     */
    @TypeXml
    @POST("ams/appPort/shopFeeList/getAllShopFeeList")
    Observable<IndustryListResponse> getAllShopFeeList(@Body String params);

    /**
     * 生成待支付订单
     */
    @POST("ams/appPort/generateOrder")
    Observable<String> generateOrder(@Body String params);

    /**
     * 查询商家费率信息
     */
    @TypeXml
    @POST("ams/appPort/queryShopFeeInfo")
    Observable<ShopRateResponse> queryShopFeeInfo(@Body String params);

    /**
     * 快捷支付参数接口
     */
    @POST("ams/appPort/cloudQuickPayParameter")
    Observable<String> cloudQuickPayParameter(@Body String params);

    /**
     * 个人中心费率
     */
    @TypeXml
    @POST("ams/appPort/getShopRateDisplay")
    Observable<MerchantRateResponse> getShopRateDisplay(@Body String params);

    /**
     * 保险防盗刷费用
     */
    @TypeXml
    @POST("ams/appPort/Insurance/fraudCardCost")
    Observable<BuySecurityResponse> getFraudCardCost(@Body String params);


    /******************************************个人中心Module END************************************************/
    /*****************************************收钱码module*******************************************************/

    /**
     * 查询商家信息
     */
    @TypeXml
    @POST("ams/appPort/queryShopInfo")
    Observable<ShopInfoResponse> queryShopInfo(@Body String params);

    /**
     * 商家注册地址
     */
    @TypeXml
    @POST("ams/appPort/dzg/getShopAddress")
    Observable<ShopRegisterAddressResponse> getShopAddress(@Body String params);

    /**
     * 商家交易地址
     */
    @POST("ams/appPort/dzg/shopTradeAddress")
    Observable<String> saveShopTradeAddress( @Body String params);

    /**
     * 银行卡识别
     */
    @POST("ams/appPort/bankCardRecognition")
    Observable<String> recognizeBankCard( @Body String params);

    /**
     * 上传实名认证图片
     */
    @TypeXml
    @POST("ams/appPort/addRnImage")
    Observable<AuthUploadPicResponse> addRnImage( @Body String params);

    /**
     * 实名认证第二步
     */
    @POST("ams/appPort/realNameAuthTwo")
    Observable<String> realNameAuthTwo( @Body String params);
    

    /**
     * 获取商家会员状态
     */
    @TypeXml
    @POST("ams/appPort/dzg/shopMembersState")
    Observable<ShopMembersStateResponse> getShopMembersState( @Body String params);

    /**
     * 获取省
     */
    @TypeXml
    @POST("ams/appPort/getProvince")
    Observable<RegionInfoResponse> getProvince(@Body String params);
    /**
     * 获取扫码省
     */
    @TypeXml
    @POST("ams/appPort/getScanProvince")
    Observable<RegionInfoResponse> getScanProvince(@Body String params);



    /**
     * 完善商家信息
     */
    @POST("ams/appPort/zgb/perfectShopInfo")
    Observable<String> perfectShopInfo( @Body String params);

    /**
     * 终端编号，绑定接口
     */
    @TypeXml
    @POST("ams/appPort/terminalBinding")
    Observable<BindTerminalResponse> bindTerminal( @Body String params);

    /**
     * 解除终端编号绑定
     */
    @POST("ams/appPort/terminalUnBinding")
    Observable<String> unbindTerminal( @Body String params);

    /**
     * 我的终端
     */
    @TypeXml
    @POST("ams/appPort/myTerminal")
    Observable<MyTerminalResponse> getMyTerminal( @Body String params);

    /**
     * 获取终端设备类型列表
     */
    @TypeXml
    @POST("ams/appPort/terminal/getTerminalType")
    Observable<TerminalTypeResponse> getTerminalType( @Body String params);

    /**
     * 查询机器类型
     */
    @TypeXml
    @POST("ams/appPort/queryAppPosType")
    Observable<TerminalTypeInfo> queryAppPosType( @Body String params);

    /*****************************************收钱码module end***************************************************/
    /***************************************交易记录Module   ***************************************************/

    /**
     * 新版交易记录
     */
    @TypeXml
    @POST("ams/appPort/newBill")
    Observable<DealHistoryResponse> getNewBill(@Body String params);

    /**
     * 交易详情
     */
    @TypeXml
    @POST("ams/appPort/newBillDetail")
    Observable<DealDetailResponse> getNewBillDetail(@Body String params);

    /**
     * 流量卡信息
     */
    @TypeXml
    @POST("ams/appPort/dzg/trafficCardInfo")
    Observable<DataRechargeResponse> getTrafficCardInfo(@Body String params);

    /**
     * 获取商家押金状态
     */
    @TypeXml
    @POST("ams/appPort/dzg/shopDepositState")
    Observable<ShopDepositStateResponse> getShopDepositState(@Body String params);
    /***************************************交易记录Module end***************************************************/
    /***************************************消息中心Module******************************************************/

    /**
     * 获取未读消息总数
     */
    @TypeXml
    @POST("ams/appPort/push/messageUnreadCnt")
    Observable<MessageTotalResponse> getMessageUnreadCount(@Body String params);

    /**
     * 消息列表
     */
    @TypeXml
    @POST("ams/appPort/push/messageListInfo")
    Observable<MessageResponse> getMessageListInfo(@Body String params);

    /**
     * 消息已读
     */
    @POST("ams/appPort/push/messageRead")
    Observable<String> markMessageRead(@Body String params);

    /***************************************消息中心Module end*****************************************************/

    /**************************************银行卡/解绑快捷支付银行卡********************************************************/
    /***
     * 识别银行卡号对应银行卡名称
     */
    @TypeXml
    @POST("ams/appPort/getBankName")
    Observable<CardAuthOcrResponse> getBankNameFromOcr(@Body String params);

    /**
     *绑卡区分借贷记 bindDebitAndBankCard
     */
    @POST("ams/appPort/quickPay/bindDebitAndBankCard")
    Observable<String> bindDebitAndBankCard(@Body String params);

    /**
     * 我的银行卡列表（快捷）
     */
    @TypeXml
    @POST("ams/appPort/quickPay/myBankList")
    Observable<BankCardRecordResponse> getMyBankList(@Body String params);

    /**
     * 我的银行卡信息
     */
    @TypeXml
    @POST("ams/appPort/myBankInfo")
    Observable<BankCardListResponse> getMyBankInfo(@Body String params);

    /**************************************银行卡/解绑快捷支付银行卡 END********************************************************/
    /**************************************交易密码接口***********************************************************/

    /**
     * 初始化支付密码
     */
    @TypeXml
    @POST("ams/appPort/initialPayPwd")
    Observable<String> initialPayPwd(@Body String params);

    /**
     * 重置支付密码
     */
    @TypeXml
    @POST("ams/appPort/resetPayPwd")
    Observable<String> resetPayPwd(@Body String params);

    /**
     * 商家提现验证支付密码
     */
    @TypeXml
    @POST("ams/appPort/shop/withdraw/checkPayPwd")
    Observable<CheckPayStatusResponse> checkWithdrawPayPwd(@Body String params);

    /**************************************交易密码接口 END**********************************************************/
    /**************************************商家日账本接口**********************************************************/

    /**
     * 商家日账本列表
     */
    @TypeXml
    @POST("ams/appPort/cashBack/getShopBillList")
    Observable<DayBookResponse> getShopBillList(@Body String params);
    /**************************************商家日账本接口 END******************************************************/

    /**************************************商家提现历史========**************************************/
    /**
     * 获取商家提现参数
     */
    @TypeXml
    @POST("ams/appPort/shop/withdraw/getWithdrawParam")
    Observable<WithdrawParamResponse> getWithdrawParam(@Body String params);

    /**
     * 根据账单id获取商家账单详情
     */
    @TypeXml
    @POST("ams/appPort/cashBack/getShopBillInfoById")
    Observable<WithdrawInfoResponse> getShopBillInfoById(@Body String params);

    /**************************************商家提现历史 END**********************************************************/
    /**************************************终端绑定激活相关接口**********************************************************/
    /**
     * 预绑定信息
     */
    @TypeXml
    @POST("ams/appPort/device/preBinding")
    Observable<TerminalBindingActivityResponse> preBinding(@Body String params);


    /**
     * 终端激活信息
     */
    @TypeXml
    @POST("ams/appPort/device/preChangeActivity")
    Observable<ActivityInfoResponse> preChangeActivity(@Body String params);


    /**
     * 设备激活变更
     */
    @TypeXml
    @POST("ams/appPort/device/changeActivity")
    Observable<String> changeActivity(@Body String params);
    /**************************************终端绑定激活相关接口 END**********************************************************/

    /**
     * 获取入网商家拍照图片需要类型
     */
    @TypeXml
    @POST("ams/appPort/wlscanpay/getWlMerchantImageList")
    Observable<ScanUploadImageListResponse> getWlMerchantImageList( @Body String params);

    // 上传图片
    @TypeXml
    @POST("ams/appPort/scanpay/uploadMerchantImageFile")
    Observable<BusinesssFillingUploadPicResponse> uploadMerchantImageFile( @Body String params);
    // 商家信息上报(新版)
    @TypeXml
    @POST("ams/appPort/scanpay/scanpayReportNew")
    Observable<String> scanpayReportNew( @Body String params);
    // 四要素认证
    @TypeXml
    @POST("ams/appPort/scanpay/fourElementAuth")
    Observable<BusinesssFillingUploadPicResponse> fourElementAuth( @Body String params);

    // 开启人脸识别
    @TypeXml
    @POST("ams/appPort/faceDetectAuth/faceAuthedOpen")
    Observable<AuthFaceStatusResponse> faceAuthedOpen( @Body String params);

    // 查询商家人脸识别状态
    @TypeXml
    @POST("ams/appPort/faceDetectAuth/checkFaceAuthed")
    Observable<AuthFaceStatusResponse> checkFaceAuthed( @Body String params);

    // 上传ocr检查图片
    @TypeXml
    @POST("ams/appPort/uploadOcrImage")
    Observable<UploadOcrImageResponse> uploadOcrImage( @Body String params);


    /*******************************************新闪流程************************************************/
    /**
     * 获取欣闪商家信息
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/getXinShanShopInfo")
    Observable<XinShanShopInfoResponse> getXinShanShopInfo( @Body String params);

    /**
     * 上传商家图片
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/fileUpload")
    Observable<FileUploadResponse> uploadXinShanFile( @Body String params);

    /**
     * 新闪商家入网
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/add")
    Observable<XinShanSubmitResponse> addXinShanMerchant( @Body String params);

    /**
     * 银行信息，返回主银行信息
     */
    @TypeXml
    @POST("ams/appPort/bank/fetchMainBank")
    Observable<MainBankInfoResponse> fetchMainBank( @Body String params);

    /**
     * 修改商家基础信息
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/modify/base")
    Observable<ApiResult> modifyXinShanBase( @Body String params);

    /**
     * 净余额查询
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/mercQueryBalance")
    Observable<MerchantBalanceResponse> queryXinShanBalance( @Body String params);

    /**
     * 新闪收款码
     */
    @TypeXml
    @POST("ams/appPort/xspay/getXsQrCode")
    Observable<MerchantQrCodeResponse> getXsQrCode( @Body String params);

    /**
     * 结算卡修改
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/modify/settle")
    Observable<String> modifyXinShanSettle( @Body String params);

    /**
     * 查询欣闪商家信息
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/query")
    Observable<MerchantInfoResponse> queryXinShanMerchant( @Body String params);

    /**
     * 获取类型为欣闪的扫码行业列表
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/getXinShanMcc")
    Observable<MccResponse> getXinShanMcc( @Body String params);

    /**
     * 终端签到请求
     */
    @POST("ams/appPort/signInTrans")
    Observable<String> signInTrans(@Body String params);

    /**
     * 便民交易
     */
    @POST("rms/appPort/convenienceTrade")
    Observable<String> convenienceTrade(@Body String params);

    /**
     * 查询银行卡余额
     */
    @POST("ams/appPort/queryBankBalance")
    Observable<String> queryBankBalance(@Body String params);

    /**
     * 快捷支付未绑卡消费交易
     */
    @POST("rms/appPort/quickPayNotBindCardConsumeTrans")
    Observable<String> quickPayNotBindCardConsumeTrans(@Body String params);

    /**
     * 带订单的消费交易确认接口
     */
    @POST("rms/appPort/acceptConsumeTransWithOrder")
    Observable<String> acceptConsumeTransWithOrder(@Body String params);

    /**
     * 终端升级缴费
     */
    @POST("ams/appPort/shopUpgrade/posUpgradePay")
    Observable<String> posUpgradePay(@Body String params);

    /**
     * 快捷支付参数接口
     */
    @TypeXml
    @POST("ams/appPort/ysf/getYsfconfig")
    Observable<FlashPayResponse> getYsfConfig(@Body String params);

    /**
     * Posts to the ysf group, like getYsfConfig above. The result is typed only as String, so any
     * success flag or card data in the reply must be interpreted by the caller rather than read
     * from a response class.
     */
    @TypeXml
    @POST("ams/appPort/ysf/oneClickCardBinding")
    Observable<String> oneClickCardBinding(@Body String params);

    /**
     * Decodes into BusinesssFillingUploadPicResponse. The same class is returned by
     * uploadMerchantImageFile, fourElementAuth, updateCommercialImagesReport and
     * uploadMerchantImage, so a change to that class affects all five endpoints.
     */
    @TypeXml
    @POST("ams/appPort/shopReport/uploadAllBankFile")
    Observable<BusinesssFillingUploadPicResponse> uploadAllBankFile(@Body String params);

    /**
     * Shares the shopReport path group and the response class with uploadAllBankFile. The body is
     * an opaque String, so which images are sent and how they are encoded is decided entirely by
     * the caller's serialized params.
     */
    @TypeXml
    @POST("ams/appPort/shopReport/updateCommercialImagesReport")
    Observable<BusinesssFillingUploadPicResponse> updateCommercialImagesReport(@Body String params);

    /**
     * Decodes the submit reply into BusinessFillingReportResponse. getYlReportMessage below reads
     * from the same shopReport group but into a different class, BusinessFillingStatusResponse.
     */
    @TypeXml
    @POST("ams/appPort/shopReport/ylReport")
    Observable<BusinessFillingReportResponse> submitYlReport(@Body String params);

    /**
     * Nothing in this interface orders this call after submitYlReport. A caller may request it at
     * any time and receives whatever state the server holds when the request runs.
     */
    @TypeXml
    @POST("ams/appPort/shopReport/getYlReportMessage")
    Observable<BusinessFillingStatusResponse> getYlReportMessage(@Body String params);

    /**
     * Decodes merchant coupons into RedPacketListResponse. The method has no query parameters of
     * its own, so any paging or filtering must travel inside the String body.
     */
    @TypeXml
    @POST("ams/appPort/appMerchantCoupon/list")
    Observable<RedPacketListResponse> getRedPacketList(@Body String params);

    /**
     * Uses the same appMerchantCoupon group as getRedPacketList but decodes into
     * DeductionDetailListResponse. The two share no response type, so a change to one class does
     * not reach the other.
     */
    @TypeXml
    @POST("ams/appPort/appMerchantCoupon/detailList")
    Observable<DeductionDetailListResponse> getDeductionDetailList(@Body String params);

    /**
     * One of three merScore endpoints, each with its own response class: IntegralResponse here,
     * then SelectMerScoreDetailListResponse and RulesResponse. The interface imposes no order
     * among them.
     */
    @TypeXml
    @POST("ams/appPort/merScore/selectMerScoreInfo")
    Observable<IntegralResponse> getMerScoreInfo(@Body String params);

    /**
     * As with every method here, a server or network failure reaches the subscriber as an error
     * signal on the Observable. It is not thrown when the method is called.
     */
    @TypeXml
    @POST("ams/appPort/merScore/selectMerScoreDetailList")
    Observable<SelectMerScoreDetailListResponse> getMerScoreDetailList(@Body String params);

    /**
     * The method name drops the select prefix that the path keeps. Searching the code for the path
     * string finds this method, but searching for selectRulesInfo as a Java name does not.
     */
    @TypeXml
    @POST("ams/appPort/merScore/selectRulesInfo")
    Observable<RulesResponse> getRulesInfo(@Body String params);

    /**
     * Queries ticket/openStatus. The reply is decoded into LotteryTicketResponse, so code that
     * branches on the open state reads it from that class rather than from a raw String.
     */
    @TypeXml
    @POST("ams/appPort/ticket/openStatus")
    Observable<LotteryTicketResponse> getTicketOpenStatus(@Body String params);

    /**
     * Belongs to the faceDetectAuth live group with getLiveToken and liveAuth, and each of the
     * three returns a distinct class. The interface keeps no state, so any value one reply yields
     * for a later call must be copied into that call's String body by the caller.
     */
    @TypeXml
    @POST("ams/appPort/faceDetectAuth/liveChannelNo")
    Observable<AuthFaceLiveChannelResponse> getLiveChannelNo(@Body String params);

    /**
     * Retrofit creates a new HTTP call for each subscription. Subscribing twice to this Observable
     * therefore requests a token twice.
     */
    @TypeXml
    @POST("ams/appPort/faceDetectAuth/liveGetToken")
    Observable<AuthFaceLiveTokenResponse> getLiveToken(@Body String params);

    /**
     * Decodes into AuthFaceLiveAuthResponse. Unlike the neighbouring faceDetectAuth endpoints that
     * share AuthFaceStatusResponse, this one has its own class, so its fields are not
     * interchangeable with theirs.
     */
    @TypeXml
    @POST("ams/appPort/faceDetectAuth/liveAuth")
    Observable<AuthFaceLiveAuthResponse> liveAuth(@Body String params);

    /**
     * The method name adds save, which the path authInfo lacks. The reply is only a String, so any
     * confirmation has to be read from that text.
     */
    @TypeXml
    @POST("ams/appPort/faceDetectAuth/authInfo")
    Observable<String> saveAuthInfo(@Body String params);

    /**
     * Returns AuthFaceStatusResponse, the class also used by faceAuthedOpen, checkFaceAuthed,
     * ocrOpenAndFaceCloseSwitch and saveShopOcrInfo. One set of status fields therefore has to
     * cover all five replies.
     */
    @TypeXml
    @POST("ams/appPort/faceDetectAuth/getFaceAuthed")
    Observable<AuthFaceStatusResponse> getFaceAuthed(@Body String params);

    /**
     * Joins checkWithdrawPayPwd and getWithdrawParam under shop/withdraw. It reads into
     * AccountInfoResponse, which is a separate class from the AccountInfoPreResponse that
     * withdrawCashPre returns.
     */
    @TypeXml
    @POST("ams/appPort/shop/withdraw/getAccountInfo")
    Observable<AccountInfoResponse> getAccountInfo(@Body String params);

    /**
     * Returns AccountInfoPreResponse, while withdrawCash below returns only a String. Nothing here
     * links the two requests, so whatever this step reports must be carried by the caller into the
     * later body.
     */
    @TypeXml
    @POST("ams/appPort/shop/withdraw/withdrawCashPre")
    Observable<AccountInfoPreResponse> withdrawCashPre(@Body String params);

    /**
     * The Observable is cold: every subscription issues a fresh POST. Re-subscribing or retrying
     * the stream, for example with retry(), sends this withdrawal request again.
     */
    @TypeXml
    @POST("ams/appPort/shop/withdraw/withdrawCash")
    Observable<String> withdrawCash(@Body String params);

    /**
     * Reads a status from the shopReport group into WhiteStatusResponse. This interface attaches
     * no meaning to the values, so interpreting them belongs to whoever subscribes.
     */
    @TypeXml
    @POST("ams/appPort/shopReport/getWhiteStatus")
    Observable<WhiteStatusResponse> getWhiteStatus(@Body String params);

    /**
     * Returns NewBillSumResponse from the same newBill family as getNewBill and getNewBillDetail.
     * The interface ties none of the three together, so keeping their filters consistent is left
     * to the callers.
     */
    @TypeXml
    @POST("ams/appPort/newBillSum")
    Observable<NewBillSumResponse> getNewBillSum(@Body String params);

    /**
     * Reads HomeActivityAwardResponse from the shopInfo group. getShopKlhbActivityAward further
     * down uses the same group but a different path and response type, so the two are not
     * interchangeable.
     */
    @TypeXml
    @POST("ams/appPort/shopInfo/getHomePageActivityAward")
    Observable<HomeActivityAwardResponse> getHomePageActivityAward(@Body String params);

    /**
     * Wraps the HTTP call and decodes NetworkLinkResponse. Each subscription sends a new request,
     * so a caller that needs the link again should keep the reply rather than resubscribe.
     */
    @TypeXml
    @POST("ams/appPort/getNetworkLink")
    Observable<NetworkLinkResponse> getNetworkLink(@Body String params);

    /**
     * Writes the merge setting and returns a String. A caller that wants the resulting state must
     * send getShopMergeStatus after this request completes, because nothing is cached here.
     */
    @TypeXml
    @POST("ams/appPort/saveShopMergeAccount")
    Observable<String> saveShopMergeAccount(@Body String params);

    /**
     * Decodes into ShopMergeStatusResponse and is independent of saveShopMergeAccount at this
     * layer. Its reply reflects whatever the server holds when the request runs.
     */
    @TypeXml
    @POST("ams/appPort/getShopMergeStatus")
    Observable<ShopMergeStatusResponse> getShopMergeStatus(@Body String params);

    /**
     * Decodes withdraw history into CombineHistoryResponse. The path sits outside the
     * shop/withdraw group, so this is a separate endpoint from getAccountInfo and withdrawCash.
     */
    @TypeXml
    @POST("ams/appPort/getShopWithdrawList")
    Observable<CombineHistoryResponse> getShopWithdrawList(@Body String params);

    /**
     * Returns the amount as WithdrawAmountResponse. withdraw below receives only a String body and
     * answers as a String, so any comparison against a requested amount happens in client code.
     */
    @TypeXml
    @POST("ams/appPort/getCanShopWithdraw")
    Observable<WithdrawAmountResponse> getCanShopWithdraw(@Body String params);

    /**
     * A second withdrawal endpoint, distinct from shop/withdraw/withdrawCash. Like that one it
     * returns a cold Observable<String>, so each subscription sends the request anew and duplicate
     * subscriptions send duplicate withdrawals.
     */
    @TypeXml
    @POST("ams/appPort/withdraw")
    Observable<String> withdraw(@Body String params);

    /**
     * Lists image types into RegisterImageResponse. getWlMerchantImageList earlier serves the
     * wlscanpay group with ScanUploadImageListResponse, so the two flows decode through different
     * classes.
     */
    @TypeXml
    @POST("ams/appPort/shopReport/getShopReportImgTypeList")
    Observable<RegisterImageResponse> getShopReportImgTypeList(@Body String params);

    /**
     * The path names the client platform explicitly. The body is a String, so the image references
     * and their encoding are fixed by the caller's serialized params, and the reply is handed back
     * as text.
     */
    @TypeXml
    @POST("ams/appPort/shopReport/saveShopImgForAndroid")
    Observable<String> saveShopImgForAndroid(@Body String params);

    /**
     * Reads records from the xs/trade group into MerchantBillListResponse. This is separate from
     * getNewBill's DealHistoryResponse, so the two record lists have independent field sets.
     */
    @TypeXml
    @POST("ams/appPort/xs/trade/queryTradeRecordList")
    Observable<MerchantBillListResponse> queryTradeRecordList(@Body String params);

    /**
     * Returns OpenPayStatusResonse from the xs/merchant group. queryFunctionStatus below reads a
     * status from xs/trade through a different class, so the two replies are not interchangeable.
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/updateXinShanOpenPayStatus")
    Observable<OpenPayStatusResonse> updateXinShanOpenPayStatus(@Body String params);

    /**
     * Decodes into MerChantFunctionResponse. It shares the xs/trade group with
     * queryTradeRecordList and queryTradeStatus but none of their response classes.
     */
    @TypeXml
    @POST("ams/appPort/xs/trade/queryFunctionStatus")
    Observable<MerChantFunctionResponse> queryFunctionStatus(@Body String params);

    /**
     * Reuses MerchantQrCodeResponse, the class getXsQrCode returns. A field added there for one
     * endpoint also appears when the other is decoded.
     */
    @TypeXml
    @POST("ams/appPort/xs/trade/queryTradeStatus")
    Observable<MerchantQrCodeResponse> queryTradeStatus(@Body String params);

    /**
     * The Java name capitalizes Open while the path keeps OPen. Retrofit sends the path string
     * exactly as written, so renaming the method is harmless but editing the path changes the
     * endpoint.
     */
    @TypeXml
    @POST("ams/appPort/faceDetectAuth/ocrOPenAndFaceCloseSwitch")
    Observable<AuthFaceStatusResponse> ocrOpenAndFaceCloseSwitch(@Body String params);

    /**
     * The path says saveShopOCRInfo and the method says saveShopOcrInfo. The reply is the
     * AuthFaceStatusResponse shared by the other face endpoints, so the same status fields are
     * read after this save.
     */
    @TypeXml
    @POST("ams/appPort/faceDetectAuth/saveShopOCRInfo")
    Observable<AuthFaceStatusResponse> saveShopOcrInfo(@Body String params);

    /**
     * Decodes DrawResponse under xs/merchant. It shares that prefix with addXinShanMerchant and
     * the modify endpoints but takes no response type from them.
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/draw")
    Observable<DrawResponse> drawXinShanMerchant(@Body String params);

    /**
     * The only endpoint here whose response type, CardVoucherResponse, comes from a ui package
     * rather than data.response. Moving that class means updating the import in this interface.
     */
    @TypeXml
    @POST("ams/appPort/getEquityList")
    Observable<CardVoucherResponse> getEquityList(@Body String params);

    /**
     * Reuses CommonBaseResponse, the generic class that checkBank, reportMerchant, saveReportInfo
     * and saveIdCard also decode into.
     */
    @TypeXml
    @POST("ams/appPort/recordShopEquityId")
    Observable<CommonBaseResponse> recordShopEquityId(@Body String params);

    /**
     * Part of the wlscanpay group with getWlMerchantImageList, saveReportInfo and
     * uploadMerchantImage. It returns CommonBaseResponse, so its result carries only the fields
     * that class defines.
     */
    @TypeXml
    @POST("ams/appPort/wlscanpay/reportMerchant")
    Observable<CommonBaseResponse> reportMerchant(@Body String params);

    /**
     * Also returns CommonBaseResponse. Nothing in this interface orders it relative to
     * reportMerchant, so any required sequence has to be kept by the callers.
     */
    @TypeXml
    @POST("ams/appPort/wlscanpay/saveReportInfo")
    Observable<CommonBaseResponse> saveReportInfo(@Body String params);

    /**
     * Not the same endpoint as uploadMerchantImageFile in the scanpay group, though both decode
     * BusinesssFillingUploadPicResponse. Picking the wrong method sends the image to the other
     * path.
     */
    @TypeXml
    @POST("ams/appPort/wlscanpay/uploadMerchantImage")
    Observable<BusinesssFillingUploadPicResponse> uploadMerchantImage(@Body String params);

    /**
     * Sits under faceAuth, not faceDetectAuth, and reuses ShopDepositStateResponse from
     * getShopDepositState. Deposit state and this face-auth state therefore arrive through one
     * class.
     */
    @TypeXml
    @POST("ams/appPort/faceAuth/getDepositFaceAuthState")
    Observable<ShopDepositStateResponse> getDepositFaceAuthState(@Body String params);

    /**
     * The URL being saved travels inside the String body, not as a Retrofit parameter. The reply
     * is plain text, so any acknowledgement is read from that string.
     */
    @TypeXml
    @POST("ams/appPort/faceAuth/saveVideoUrl")
    Observable<String> saveVideoUrl(@Body String params);

    /**
     * Reads image status from the shopReport flow into ImgStatusResponse. saveIdCard below answers
     * with the generic CommonBaseResponse instead.
     */
    @TypeXml
    @POST("ams/appPort/shopReport/getImgStatus")
    Observable<ImgStatusResponse> getImgStatus(@Body String params);

    /**
     * Saves ID card data under shopReport and answers with CommonBaseResponse. Callers read only
     * the generic fields, with no type specific to this endpoint.
     */
    @TypeXml
    @POST("ams/appPort/shopReport/saveIdCard")
    Observable<CommonBaseResponse> saveIdCard(@Body String params);

    /**
     * The third method returning MccResponse, after getScanMcc and getXinShanMcc. Each hits a
     * different path, so one class must hold the industry lists from all three sources.
     */
    @TypeXml
    @POST("ams/appPort/scanpay/getShopReportMcc")
    Observable<MccResponse> getShopReportMcc(@Body String params);

    /**
     * Returns OssTokenResponse from the faceAuth group. Each subscription sends a new request, so
     * reusing a token across uploads means keeping the reply above this interface.
     */
    @TypeXml
    @POST("ams/appPort/faceAuth/getAliYunOssToken")
    Observable<OssTokenResponse> getAliYunOssToken(@Body String params);

    /**
     * Decodes EventRewardResponse from the shopInfo group. The sibling award endpoint
     * getHomePageActivityAward uses a different class, so the two results cannot be swapped.
     */
    @TypeXml
    @POST("ams/appPort/shopInfo/getShopKlhbActivityAward")
    Observable<EventRewardResponse> getShopKlhbActivityAward(@Body String params);

    /**
     * Reads signing status as SignStatusResponse. electronicResign below answers with
     * AgainSignStatusResponse, so its reply comes in a different shape from this query.
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/queryContract")
    Observable<SignStatusResponse> queryContract(@Body String params);

    /**
     * Decodes into AgainSignStatusResponse. Reading the contract status afterwards takes a
     * separate queryContract request, because nothing here chains the two.
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/electronicResign")
    Observable<AgainSignStatusResponse> electronicResign(@Body String params);

    /**
     * A sibling of addXinShanMerchant under xs/merchant, but add returns XinShanSubmitResponse
     * while this returns a String. Callers must therefore handle the two results differently.
     */
    @TypeXml
    @POST("ams/appPort/xs/merchant/autoAdd")
    Observable<String> autoAddXinShan(@Body String params);

    /**
     * Decodes into LoginResponse exactly like appLogin, so code that handles the login result can
     * serve both. At this layer only the path and the body content differ.
     */
    @TypeXml
    @POST("ams/appPort/smsCodeLogin")
    Observable<LoginResponse> smsCodeLogin(@Body String params);

    /**
     * Reads FastInMerchantQuotaResponse from the shopInfo group. The value is not retained by the
     * interface, so every caller that needs it triggers its own request.
     */
    @TypeXml
    @POST("ams/appPort/shopInfo/getFastInMerchantQuota")
    Observable<FastInMerchantQuotaResponse> getFastInMerchantQuota(@Body String params);

    /**
     * Posts supplementary data under shopInfo and returns a String. It is paired by name with
     * getFastInMerchantQuota, but nothing here checks the quota before this request is sent.
     */
    @TypeXml
    @POST("ams/appPort/shopInfo/shopFastInSupplement")
    Observable<String> shopFastInSupplement(@Body String params);
}
