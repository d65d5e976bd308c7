package com.talnevel.dzgplus.api;

import c.a.l;

import com.talnevel.baselib.net.model.ApiResult;
import com.talnevel.baselib.net.annotation.JsInterface;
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
    @JsInterface
    @POST("ams/appPort/updatePhoneVersion")
    l<VersionInfoResponse> updatePhoneVersion(@Body String params);

    /**
     * 获取更新版本控制配置
     */
    @JsInterface
    @POST("ams/appPort/queryOdVersionConfig")
    l<VersionConfigResponse> queryOdVersionConfig(@Body String params);

    /**
     * 检查手机号是否存在
     */
    @POST("ams/appPort/checkPhone")
    l<String> checkPhone(@Body String params);

    /**
     * 发送短信验证码
     */
    @POST("ams/appPort/sendValidatorCodeSms")
    l<String> sendValidatorCodeSms(@Body String params);

    /**
     * 注册账号
     */
    @POST("ams/appPort/userRegister")
    l<String> userRegister(@Body String params);

    /**
     * 获取token
     */
    @POST("ams/appPort/getTokenId")
    l<String> getTokenId(@Body String params);

    /**
     * 密码修改
     */
    @POST("ams/appPort/modfiyPassword")
    l<String> modifyPassword(@Body String params);

    /**
     * 验证短信验证码
     */
    @POST("ams/appPort/checkValidatorCode")
    l<String> checkValidatorCode(@Body String params);

    /**
     * 找回密码
     */
    @POST("ams/appPort/forgetPassword")
    l<String> forgetPassword(@Body String params);

    /**
     * 登陆接口
     */
    @JsInterface
    @POST("ams/appPort/appLogin")
    l<LoginResponse> appLogin(@Body String params);

    /**
     * 退出登陆
     */
    @POST("ams/appPort/appLoginOut")
    l<String> appLoginOut(@Body String params);

    /**************************************注册/登陆(排序)Module END********************************************/
    /**************************************个人中心Module***************************************************/

    /**
     * 获取银行名称
     */
    @JsInterface
    @POST("ams/appPort/getBankName")
    l<BankInfoResponse> getBankName(@Body String params);

    /**
     * 绑卡校验
     */
    @JsInterface
    @POST("ams/appPort/checkBank")
    l<CommonBaseResponse> checkBank(@Body String params);

    /**
     * 获取银行支行
     */
    @JsInterface
    @POST("ams/appPort/getBankBranchName")
    l<BankBranchResponse> getBankBranchName(@Body String params);

    /**
     * 绑定修改银行卡
     */
    @POST("ams/appPort/bankBinding")
    l<String> bindBank(@Body String params);
    /**
     * 再次绑定银行卡
     */
    @POST("ams/appPort/bankBinding")
    l<String> bindBankAgain(@Body String params);

    /**
     * 上传商家位置
     */
    @POST("ams/appPort/saveCoordInfo")
    l<String> saveCoordInfo(@Body String params);

    /**
     * 获取首页文字滚动广告信息
     */
    @JsInterface
    @POST("ams/appPort/selectDynamicMessage")
    l<MarqueeTextResponse> selectDynamicMessage(@Body String params);

    /**
     * 获取首页广告
     */
    @JsInterface
    @POST("ams/appPort/advertisement/getAdvertisement")
    l<MainAdvertisingResponse> getAdvertisement(@Body String params);

    /**
     * 获取首页轮播图广告
     */
    @JsInterface
    @POST("ams/appPort/queryBanners")
    l<BannerAdsResponse> queryBanners(@Body String params);

    /**
     * 获取内部消息
     */
    @JsInterface
    @POST("ams/appPort/msg/getPushSystemMsg")
    l<InnerMessageResponse> getPushSystemMsg(@Body String params);

    /**
     * 获取扫码支付开通状态
     */
    @JsInterface
    @POST("ams/appPort/scanpay/isOpenScan")
    l<PayMentTypeResponse> isOpenScan(@Body String params);

    /**
     * 获取扫码行业类别
     */
    @JsInterface
    @POST("ams/appPort/scanpay/getScanMcc")
    l<MccResponse> getScanMcc(@Body String params);

    /**
     * 扫码商家信息上报
     */
    @JsInterface
    @POST("ams/appPort/scanpay/scanpayReport")
    l<String> scanpayReport(@Body String params);

    /**
     * 获取上报信息
     */
    @JsInterface
    @POST("ams/appPort/scanpay/getScanPayReportRecord")
    l<InformationReturnResponse> getScanPayReportRecord(@Body String params);

    /**
     * 获取商户保险渠道
     */
    @JsInterface
    @POST("ams/appPort/Insurance/shopSwithc")
    l<InsuranceChannelResponse> getShopInsuranceChannel(@Body String params);

    /**
     * 查询保险订单详情
     */
    @JsInterface
    @POST("ams/appPort/Insurance/findInsOrder")
    l<InsuranceDetailsResponse> findInsuranceOrder(@Body String params);

    /**
     * 商户端保险开关
     */
    @JsInterface
    @POST("ams/appPort/Insurance/updateShopSwithc")
    l<String> updateShopInsuranceSwitch(@Body String params);

    /**
     * 查询渠道开关
     */
    @JsInterface
    @POST("ams/appPort/Insurance/insOdSwithc")
    l<InsuranceSwitchResponse> getInsuranceSwitch(@Body String params);

    /**
     * 生成分享链接
     */
    @JsInterface
    @POST("ams/appPort/shareUrl")
    l<ShareResponse> shareUrl(@Body String params);

    /**
     * 查询商家终端号信息
     */
    @JsInterface
    @POST("ams/appPort/shopTermNo/shopSelectTermNo")
    l<MerchantInfo2Response> getShopSelectTermNo(@Body String params);

    /**
     * 获取全部的行业列表
     */
    @JsInterface
    @POST("ams/appPort/shopFeeList/getAllShopFeeList")
    l<IndustryListResponse> getAllShopFeeList(@Body String params);

    /**
     * 生成待支付订单
     */
    @POST("ams/appPort/generateOrder")
    l<String> generateOrder(@Body String params);

    /**
     * 查询商家费率信息
     */
    @JsInterface
    @POST("ams/appPort/queryShopFeeInfo")
    l<ShopRateResponse> queryShopFeeInfo(@Body String params);

    /**
     * 快捷支付参数接口
     */
    @POST("ams/appPort/cloudQuickPayParameter")
    l<String> cloudQuickPayParameter(@Body String params);

    /**
     * 个人中心费率
     */
    @JsInterface
    @POST("ams/appPort/getShopRateDisplay")
    l<MerchantRateResponse> getShopRateDisplay(@Body String params);

    /**
     * 保险防盗刷费用
     */
    @JsInterface
    @POST("ams/appPort/Insurance/fraudCardCost")
    l<BuySecurityResponse> getFraudCardCost(@Body String params);


    /******************************************个人中心Module END************************************************/
    /*****************************************收钱码module*******************************************************/

    /**
     * 查询商家信息
     */
    @JsInterface
    @POST("ams/appPort/queryShopInfo")
    l<ShopInfoResponse> queryShopInfo(@Body String params);

    /**
     * 商家注册地址
     */
    @JsInterface
    @POST("ams/appPort/dzg/getShopAddress")
    l<ShopRegisterAddressResponse> getShopAddress(@Body String params);

    /**
     * 商家交易地址
     */
    @POST("ams/appPort/dzg/shopTradeAddress")
    l<String> saveShopTradeAddress( @Body String params);

    /**
     * 银行卡识别
     */
    @POST("ams/appPort/bankCardRecognition")
    l<String> recognizeBankCard( @Body String params);

    /**
     * 上传实名认证图片
     */
    @JsInterface
    @POST("ams/appPort/addRnImage")
    l<AuthUploadPicResponse> addRnImage( @Body String params);

    /**
     * 实名认证第二步
     */
    @POST("ams/appPort/realNameAuthTwo")
    l<String> realNameAuthTwo( @Body String params);
    

    /**
     * 获取商家会员状态
     */
    @JsInterface
    @POST("ams/appPort/dzg/shopMembersState")
    l<ShopMembersStateResponse> getShopMembersState( @Body String params);

    /**
     * 获取省
     */
    @JsInterface
    @POST("ams/appPort/getProvince")
    l<RegionInfoResponse> getProvince(@Body String params);
    /**
     * 获取扫码省
     */
    @JsInterface
    @POST("ams/appPort/getScanProvince")
    l<RegionInfoResponse> getScanProvince(@Body String params);



    /**
     * 完善商家信息
     */
    @POST("ams/appPort/zgb/perfectShopInfo")
    l<String> perfectShopInfo( @Body String params);

    /**
     * 终端编号，绑定接口
     */
    @JsInterface
    @POST("ams/appPort/terminalBinding")
    l<BindTerminalResponse> bindTerminal( @Body String params);

    /**
     * 解除终端编号绑定
     */
    @POST("ams/appPort/terminalUnBinding")
    l<String> unbindTerminal( @Body String params);

    /**
     * 我的终端
     */
    @JsInterface
    @POST("ams/appPort/myTerminal")
    l<MyTerminalResponse> getMyTerminal( @Body String params);

    /**
     * 获取终端设备类型列表
     */
    @JsInterface
    @POST("ams/appPort/terminal/getTerminalType")
    l<TerminalTypeResponse> getTerminalType( @Body String params);

    /**
     * 查询机器类型
     */
    @JsInterface
    @POST("ams/appPort/queryAppPosType")
    l<TerminalTypeInfo> queryAppPosType( @Body String params);

    /*****************************************收钱码module end***************************************************/
    /***************************************交易记录Module   ***************************************************/

    /**
     * 新版交易记录
     */
    @JsInterface
    @POST("ams/appPort/newBill")
    l<DealHistoryResponse> getNewBill(@Body String params);

    /**
     * 交易详情
     */
    @JsInterface
    @POST("ams/appPort/newBillDetail")
    l<DealDetailResponse> getNewBillDetail(@Body String params);

    /**
     * 流量卡信息
     */
    @JsInterface
    @POST("ams/appPort/dzg/trafficCardInfo")
    l<DataRechargeResponse> getTrafficCardInfo(@Body String params);

    /**
     * 获取商家押金状态
     */
    @JsInterface
    @POST("ams/appPort/dzg/shopDepositState")
    l<DealActivityInfoResponse> getShopDepositState(@Body String params);
    /***************************************交易记录Module end***************************************************/
    /***************************************消息中心Module******************************************************/

    /**
     * 获取未读消息总数
     */
    @JsInterface
    @POST("ams/appPort/push/messageUnreadCnt")
    l<MessageTotalResponse> getMessageUnreadCount(@Body String params);

    /**
     * 消息列表
     */
    @JsInterface
    @POST("ams/appPort/push/messageListInfo")
    l<MessageResponse> getMessageListInfo(@Body String params);

    /**
     * 消息已读
     */
    @POST("ams/appPort/push/messageRead")
    l<String> markMessageRead(@Body String params);

    /***************************************消息中心Module end*****************************************************/

    /**************************************银行卡/解绑快捷支付银行卡********************************************************/
    /***
     * 识别银行卡号对应银行卡名称
     */
    @JsInterface
    @POST("ams/appPort/getBankName")
    l<CardAuthOcrResponse> getBankNameFromOcr(@Body String params);

    /**
     *绑卡区分借贷记 bindDebitAndBankCard
     */
    @POST("ams/appPort/quickPay/bindDebitAndBankCard")
    l<String> bindDebitAndBankCard(@Body String params);

    /**
     * 我的银行卡列表（快捷）
     */
    @JsInterface
    @POST("ams/appPort/quickPay/myBankList")
    l<BankCardRecordResponse> getMyBankList(@Body String params);

    /**
     * 我的银行卡信息
     */
    @JsInterface
    @POST("ams/appPort/myBankInfo")
    l<BankCardListResponse> getMyBankInfo(@Body String params);

    /**************************************银行卡/解绑快捷支付银行卡 END********************************************************/
    /**************************************交易密码接口***********************************************************/

    /**
     * 初始化支付密码
     */
    @JsInterface
    @POST("ams/appPort/initialPayPwd")
    l<String> initialPayPwd(@Body String params);

    /**
     * 重置支付密码
     */
    @JsInterface
    @POST("ams/appPort/resetPayPwd")
    l<String> resetPayPwd(@Body String params);

    /**
     * 商家提现验证支付密码
     */
    @JsInterface
    @POST("ams/appPort/shop/withdraw/checkPayPwd")
    l<CheckPayStatusResponse> checkWithdrawPayPwd(@Body String params);

    /**************************************交易密码接口 END**********************************************************/
    /**************************************商家日账本接口**********************************************************/

    /**
     * 商家日账本列表
     */
    @JsInterface
    @POST("ams/appPort/cashBack/getShopBillList")
    l<DayBookResponse> getShopBillList(@Body String params);
    /**************************************商家日账本接口 END******************************************************/

    /**************************************商家提现历史========**************************************/
    /**
     * 获取商家提现参数
     */
    @JsInterface
    @POST("ams/appPort/shop/withdraw/getWithdrawParam")
    l<WithdrawParamResponse> getWithdrawParam(@Body String params);

    /**
     * 根据账单id获取商家账单详情
     */
    @JsInterface
    @POST("ams/appPort/cashBack/getShopBillInfoById")
    l<WithdrawInfoResponse> getShopBillInfoById(@Body String params);

    /**************************************商家提现历史 END**********************************************************/
    /**************************************终端绑定激活相关接口**********************************************************/
    /**
     * 预绑定信息
     */
    @JsInterface
    @POST("ams/appPort/device/preBinding")
    l<TerminalBindingActivityResponse> preBinding(@Body String params);


    /**
     * 终端激活信息
     */
    @JsInterface
    @POST("ams/appPort/device/preChangeActivity")
    l<ActivityInfoResponse> preChangeActivity(@Body String params);


    /**
     * 设备激活变更
     */
    @JsInterface
    @POST("ams/appPort/device/changeActivity")
    l<String> changeActivity(@Body String params);
    /**************************************终端绑定激活相关接口 END**********************************************************/

    /**
     * 获取入网商家拍照图片需要类型
     */
    @JsInterface
    @POST("ams/appPort/wlscanpay/getWlMerchantImageList")
    l<ScanUploadImageListResponse> getWlMerchantImageList( @Body String params);

    // 上传图片
    @JsInterface
    @POST("ams/appPort/scanpay/uploadMerchantImageFile")
    l<BusinesssFillingUploadPicResponse> uploadMerchantImageFile( @Body String params);
    // 商家信息上报(新版)
    @JsInterface
    @POST("ams/appPort/scanpay/scanpayReportNew")
    l<String> scanpayReportNew( @Body String params);
    // 四要素认证
    @JsInterface
    @POST("ams/appPort/scanpay/fourElementAuth")
    l<BusinesssFillingUploadPicResponse> fourElementAuth( @Body String params);

    // 开启人脸识别
    @JsInterface
    @POST("ams/appPort/faceDetectAuth/faceAuthedOpen")
    l<AuthFaceStatusResponse> faceAuthedOpen( @Body String params);

    // 查询商家人脸识别状态
    @JsInterface
    @POST("ams/appPort/faceDetectAuth/checkFaceAuthed")
    l<AuthFaceStatusResponse> checkFaceAuthed( @Body String params);

    // 上传ocr检查图片
    @JsInterface
    @POST("ams/appPort/uploadOcrImage")
    l<UploadOcrImageResponse> uploadOcrImage( @Body String params);


    /*******************************************新闪流程************************************************/
    /**
     * 获取欣闪商家信息
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/getXinShanShopInfo")
    l<XinShanShopInfoResponse> getXinShanShopInfo( @Body String params);

    /**
     * 上传商家图片
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/fileUpload")
    l<FileUploadResponse> uploadXinShanFile( @Body String params);

    /**
     * 新闪商家入网
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/add")
    l<XinShanSubmitResponse> addXinShanMerchant( @Body String params);

    /**
     * 银行信息，返回主银行信息
     */
    @JsInterface
    @POST("ams/appPort/bank/fetchMainBank")
    l<MainBankInfoResponse> fetchMainBank( @Body String params);

    /**
     * 修改商家基础信息
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/modify/base")
    l<ApiResult> modifyXinShanBase( @Body String params);

    /**
     * 净余额查询
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/mercQueryBalance")
    l<MerchantBalanceResponse> queryXinShanBalance( @Body String params);

    /**
     * 新闪收款码
     */
    @JsInterface
    @POST("ams/appPort/xspay/getXsQrCode")
    l<MerchantQrCodeResponse> getXsQrCode( @Body String params);

    /**
     * 结算卡修改
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/modify/settle")
    l<String> modifyXinShanSettle( @Body String params);

    /**
     * 查询欣闪商家信息
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/query")
    l<MerchantInfoResponse> queryXinShanMerchant( @Body String params);

    /**
     * 获取类型为欣闪的扫码行业列表
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/getXinShanMcc")
    l<MccResponse> getXinShanMcc( @Body String params);

    /**
     * 终端签到请求
     */
    @POST("ams/appPort/signInTrans")
    l<String> signInTrans(@Body String params);

    /**
     * 便民交易
     */
    @POST("rms/appPort/convenienceTrade")
    l<String> convenienceTrade(@Body String params);

    /**
     * 查询银行卡余额
     */
    @POST("ams/appPort/queryBankBalance")
    l<String> queryBankBalance(@Body String params);

    /**
     * 快捷支付未绑卡消费交易
     */
    @POST("rms/appPort/quickPayNotBindCardConsumeTrans")
    l<String> quickPayNotBindCardConsumeTrans(@Body String params);

    /**
     * 带订单的消费交易确认接口
     */
    @POST("rms/appPort/acceptConsumeTransWithOrder")
    l<String> acceptConsumeTransWithOrder(@Body String params);

    /**
     * 终端升级缴费
     */
    @POST("ams/appPort/shopUpgrade/posUpgradePay")
    l<String> posUpgradePay(@Body String params);

    /**
     * 快捷支付参数接口
     */
    @JsInterface
    @POST("ams/appPort/ysf/getYsfconfig")
    l<FlashPayResponse> getYsfConfig(@Body String params);

    /**
     * This posts under the same ysf prefix as getYsfConfig above. The reply is kept as a String,
     * not a typed response.
     */
    @JsInterface
    @POST("ams/appPort/ysf/oneClickCardBinding")
    l<String> oneClickCardBinding(@Body String params);

    /**
     * This returns BusinesssFillingUploadPicResponse (three s's, as the class is named). The same
     * type is shared by the other image uploads and fourElementAuth, so changing it touches all of
     * them.
     */
    @JsInterface
    @POST("ams/appPort/shopReport/uploadAllBankFile")
    l<BusinesssFillingUploadPicResponse> uploadAllBankFile(@Body String params);

    /**
     * This uses the same response type as uploadAllBankFile, so both rely on one set of fields.
     */
    @JsInterface
    @POST("ams/appPort/shopReport/updateCommercialImagesReport")
    l<BusinesssFillingUploadPicResponse> updateCommercialImagesReport(@Body String params);

    /**
     * This submits to shopReport/ylReport and returns BusinessFillingReportResponse. Note that
     * this class name is spelled with two s's, unlike the upload response.
     */
    @JsInterface
    @POST("ams/appPort/shopReport/ylReport")
    l<BusinessFillingReportResponse> submitYlReport(@Body String params);

    /**
     * This reads back from shopReport/getYlReportMessage as BusinessFillingStatusResponse.
     */
    @JsInterface
    @POST("ams/appPort/shopReport/getYlReportMessage")
    l<BusinessFillingStatusResponse> getYlReportMessage(@Body String params);

    /**
     * This fetches the list from appMerchantCoupon/list as RedPacketListResponse. The method name
     * and the path use different words for the same endpoint.
     */
    @JsInterface
    @POST("ams/appPort/appMerchantCoupon/list")
    l<RedPacketListResponse> getRedPacketList(@Body String params);

    /**
     * This fetches appMerchantCoupon/detailList, typed DeductionDetailListResponse.
     */
    @JsInterface
    @POST("ams/appPort/appMerchantCoupon/detailList")
    l<DeductionDetailListResponse> getDeductionDetailList(@Body String params);

    /**
     * This reads merScore/selectMerScoreInfo into IntegralResponse. The class name differs from
     * the path wording.
     */
    @JsInterface
    @POST("ams/appPort/merScore/selectMerScoreInfo")
    l<IntegralResponse> getMerScoreInfo(@Body String params);

    /**
     * This reads merScore/selectMerScoreDetailList into SelectMerScoreDetailListResponse.
     */
    @JsInterface
    @POST("ams/appPort/merScore/selectMerScoreDetailList")
    l<SelectMerScoreDetailListResponse> getMerScoreDetailList(@Body String params);

    /**
     * This reads merScore/selectRulesInfo into RulesResponse.
     */
    @JsInterface
    @POST("ams/appPort/merScore/selectRulesInfo")
    l<RulesResponse> getRulesInfo(@Body String params);

    /**
     * This reads ticket/openStatus into LotteryTicketResponse.
     */
    @JsInterface
    @POST("ams/appPort/ticket/openStatus")
    l<LotteryTicketResponse> getTicketOpenStatus(@Body String params);

    /**
     * This returns AuthFaceLiveChannelResponse from faceDetectAuth/liveChannelNo.
     */
    @JsInterface
    @POST("ams/appPort/faceDetectAuth/liveChannelNo")
    l<AuthFaceLiveChannelResponse> getLiveChannelNo(@Body String params);

    /**
     * This returns AuthFaceLiveTokenResponse from faceDetectAuth/liveGetToken.
     */
    @JsInterface
    @POST("ams/appPort/faceDetectAuth/liveGetToken")
    l<AuthFaceLiveTokenResponse> getLiveToken(@Body String params);

    /**
     * This posts to faceDetectAuth/liveAuth and returns AuthFaceLiveAuthResponse. It is grouped
     * with getLiveChannelNo and getLiveToken, which are declared just before it.
     */
    @JsInterface
    @POST("ams/appPort/faceDetectAuth/liveAuth")
    l<AuthFaceLiveAuthResponse> liveAuth(@Body String params);

    /**
     * The response is typed String, so no response class is bound to this call. The body is
     * handled wherever the result is consumed.
     */
    @JsInterface
    @POST("ams/appPort/faceDetectAuth/authInfo")
    l<String> saveAuthInfo(@Body String params);

    /**
     * This is one of several faceDetectAuth calls returning AuthFaceStatusResponse. The others are
     * faceAuthedOpen, checkFaceAuthed, ocrOpenAndFaceCloseSwitch and saveShopOcrInfo, so a field
     * change reaches every one.
     */
    @JsInterface
    @POST("ams/appPort/faceDetectAuth/getFaceAuthed")
    l<AuthFaceStatusResponse> getFaceAuthed(@Body String params);

    /**
     * This reads shop/withdraw/getAccountInfo into AccountInfoResponse.
     */
    @JsInterface
    @POST("ams/appPort/shop/withdraw/getAccountInfo")
    l<AccountInfoResponse> getAccountInfo(@Body String params);

    /**
     * This shares the shop/withdraw prefix with getAccountInfo and withdrawCash. Unlike
     * withdrawCash, it returns a typed AccountInfoPreResponse rather than a String.
     */
    @JsInterface
    @POST("ams/appPort/shop/withdraw/withdrawCashPre")
    l<AccountInfoPreResponse> withdrawCashPre(@Body String params);

    /**
     * This is one of two withdrawal calls. This one posts to shop/withdraw/withdrawCash, and the
     * other posts to the top-level withdraw path. They are separate endpoints and cannot stand in
     * for each other.
     */
    @JsInterface
    @POST("ams/appPort/shop/withdraw/withdrawCash")
    l<String> withdrawCash(@Body String params);

    /**
     * This reads shopReport/getWhiteStatus into WhiteStatusResponse.
     */
    @JsInterface
    @POST("ams/appPort/shopReport/getWhiteStatus")
    l<WhiteStatusResponse> getWhiteStatus(@Body String params);

    /**
     * This reads newBillSum into NewBillSumResponse. It sits next to getNewBill and
     * getNewBillDetail, which are declared above.
     */
    @JsInterface
    @POST("ams/appPort/newBillSum")
    l<NewBillSumResponse> getNewBillSum(@Body String params);

    /**
     * This reads shopInfo/getHomePageActivityAward into HomeActivityAwardResponse.
     */
    @JsInterface
    @POST("ams/appPort/shopInfo/getHomePageActivityAward")
    l<HomeActivityAwardResponse> getHomePageActivityAward(@Body String params);

    /**
     * This reads getNetworkLink into NetworkLinkResponse.
     */
    @JsInterface
    @POST("ams/appPort/getNetworkLink")
    l<NetworkLinkResponse> getNetworkLink(@Body String params);

    /**
     * This saves through saveShopMergeAccount. The reply is a String.
     */
    @JsInterface
    @POST("ams/appPort/saveShopMergeAccount")
    l<String> saveShopMergeAccount(@Body String params);

    /**
     * This reads getShopMergeStatus into ShopMergeStatusResponse.
     */
    @JsInterface
    @POST("ams/appPort/getShopMergeStatus")
    l<ShopMergeStatusResponse> getShopMergeStatus(@Body String params);

    /**
     * This reads getShopWithdrawList into CombineHistoryResponse. The type name differs from the
     * path wording.
     */
    @JsInterface
    @POST("ams/appPort/getShopWithdrawList")
    l<CombineHistoryResponse> getShopWithdrawList(@Body String params);

    /**
     * This reads getCanShopWithdraw into WithdrawAmountResponse.
     */
    @JsInterface
    @POST("ams/appPort/getCanShopWithdraw")
    l<WithdrawAmountResponse> getCanShopWithdraw(@Body String params);

    /**
     * This top-level withdraw sits beside getShopWithdrawList and getCanShopWithdraw, not under
     * shop/withdraw. Keep this group's requests separate from the shop/withdraw calls above.
     */
    @JsInterface
    @POST("ams/appPort/withdraw")
    l<String> withdraw(@Body String params);

    /**
     * This reads shopReport/getShopReportImgTypeList into RegisterImageResponse.
     */
    @JsInterface
    @POST("ams/appPort/shopReport/getShopReportImgTypeList")
    l<RegisterImageResponse> getShopReportImgTypeList(@Body String params);

    /**
     * Retrofit sends the path "saveShopImgForAndroid" exactly as written, platform suffix
     * included. The response is a plain String.
     */
    @JsInterface
    @POST("ams/appPort/shopReport/saveShopImgForAndroid")
    l<String> saveShopImgForAndroid(@Body String params);

    /**
     * This reads xs/trade/queryTradeRecordList into MerchantBillListResponse.
     */
    @JsInterface
    @POST("ams/appPort/xs/trade/queryTradeRecordList")
    l<MerchantBillListResponse> queryTradeRecordList(@Body String params);

    /**
     * The response type is spelled OpenPayStatusResonse, as the class is named. Use that exact
     * name when referring to it.
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/updateXinShanOpenPayStatus")
    l<OpenPayStatusResonse> updateXinShanOpenPayStatus(@Body String params);

    /**
     * This reads xs/trade/queryFunctionStatus into MerChantFunctionResponse, with the class name
     * spelled as it stands.
     */
    @JsInterface
    @POST("ams/appPort/xs/trade/queryFunctionStatus")
    l<MerChantFunctionResponse> queryFunctionStatus(@Body String params);

    /**
     * This returns MerchantQrCodeResponse, the same type as getXsQrCode. Any field change to that
     * class affects both the code fetch and this status query.
     */
    @JsInterface
    @POST("ams/appPort/xs/trade/queryTradeStatus")
    l<MerchantQrCodeResponse> queryTradeStatus(@Body String params);

    /**
     * Retrofit sends the path exactly as written, including the capital P in "ocrOPen". The method
     * name uses different casing and can be renamed freely, but the path must stay as it is unless
     * the server changes.
     */
    @JsInterface
    @POST("ams/appPort/faceDetectAuth/ocrOPenAndFaceCloseSwitch")
    l<AuthFaceStatusResponse> ocrOpenAndFaceCloseSwitch(@Body String params);

    /**
     * This is typed AuthFaceStatusResponse, like the other face status calls, even though it saves
     * data rather than only reading it.
     */
    @JsInterface
    @POST("ams/appPort/faceDetectAuth/saveShopOCRInfo")
    l<AuthFaceStatusResponse> saveShopOcrInfo(@Body String params);

    /**
     * This posts xs/merchant/draw and returns DrawResponse.
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/draw")
    l<DrawResponse> drawXinShanMerchant(@Body String params);

    /**
     * This returns CardVoucherResponse, which is imported from the ui.main.cardvoucher package
     * rather than data.response.
     */
    @JsInterface
    @POST("ams/appPort/getEquityList")
    l<CardVoucherResponse> getEquityList(@Body String params);

    /**
     * This returns CommonBaseResponse, a type shared with checkBank, reportMerchant,
     * saveReportInfo and saveIdCard.
     */
    @JsInterface
    @POST("ams/appPort/recordShopEquityId")
    l<CommonBaseResponse> recordShopEquityId(@Body String params);

    /**
     * This posts wlscanpay/reportMerchant and returns CommonBaseResponse.
     */
    @JsInterface
    @POST("ams/appPort/wlscanpay/reportMerchant")
    l<CommonBaseResponse> reportMerchant(@Body String params);

    /**
     * This posts wlscanpay/saveReportInfo and returns CommonBaseResponse.
     */
    @JsInterface
    @POST("ams/appPort/wlscanpay/saveReportInfo")
    l<CommonBaseResponse> saveReportInfo(@Body String params);

    /**
     * This path is under wlscanpay, while uploadMerchantImageFile posts to scanpay. The names are
     * close but the endpoints differ, so check the prefix before reusing either.
     */
    @JsInterface
    @POST("ams/appPort/wlscanpay/uploadMerchantImage")
    l<BusinesssFillingUploadPicResponse> uploadMerchantImage(@Body String params);

    /**
     * This reads faceAuth/getDepositFaceAuthState into ShopDepositStateResponse. It is under
     * faceAuth, not faceDetectAuth.
     */
    @JsInterface
    @POST("ams/appPort/faceAuth/getDepositFaceAuthState")
    l<ShopDepositStateResponse> getDepositFaceAuthState(@Body String params);

    /**
     * This posts faceAuth/saveVideoUrl and returns a String.
     */
    @JsInterface
    @POST("ams/appPort/faceAuth/saveVideoUrl")
    l<String> saveVideoUrl(@Body String params);

    /**
     * This reads shopReport/getImgStatus into ImgStatusResponse.
     */
    @JsInterface
    @POST("ams/appPort/shopReport/getImgStatus")
    l<ImgStatusResponse> getImgStatus(@Body String params);

    /**
     * This posts shopReport/saveIdCard and returns CommonBaseResponse.
     */
    @JsInterface
    @POST("ams/appPort/shopReport/saveIdCard")
    l<CommonBaseResponse> saveIdCard(@Body String params);

    /**
     * This is the third call here typed MccResponse, alongside getScanMcc and getXinShanMcc. All
     * three share one response class.
     */
    @JsInterface
    @POST("ams/appPort/scanpay/getShopReportMcc")
    l<MccResponse> getShopReportMcc(@Body String params);

    /**
     * This reads faceAuth/getAliYunOssToken into OssTokenResponse.
     */
    @JsInterface
    @POST("ams/appPort/faceAuth/getAliYunOssToken")
    l<OssTokenResponse> getAliYunOssToken(@Body String params);

    /**
     * This reads shopInfo/getShopKlhbActivityAward into EventRewardResponse.
     */
    @JsInterface
    @POST("ams/appPort/shopInfo/getShopKlhbActivityAward")
    l<EventRewardResponse> getShopKlhbActivityAward(@Body String params);

    /**
     * This reads xs/merchant/queryContract into SignStatusResponse.
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/queryContract")
    l<SignStatusResponse> queryContract(@Body String params);

    /**
     * This posts xs/merchant/electronicResign and returns AgainSignStatusResponse.
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/electronicResign")
    l<AgainSignStatusResponse> electronicResign(@Body String params);

    /**
     * This posts xs/merchant/autoAdd and returns a String. It is separate from addXinShanMerchant,
     * which posts xs/merchant/add.
     */
    @JsInterface
    @POST("ams/appPort/xs/merchant/autoAdd")
    l<String> autoAddXinShan(@Body String params);

    /**
     * This returns LoginResponse, the same type as appLogin. Both login routes therefore produce
     * the same result shape for the code that handles it.
     */
    @JsInterface
    @POST("ams/appPort/smsCodeLogin")
    l<LoginResponse> smsCodeLogin(@Body String params);

    /**
     * This reads shopInfo/getFastInMerchantQuota into FastInMerchantQuotaResponse.
     */
    @JsInterface
    @POST("ams/appPort/shopInfo/getFastInMerchantQuota")
    l<FastInMerchantQuotaResponse> getFastInMerchantQuota(@Body String params);

    /**
     * This posts shopInfo/shopFastInSupplement and returns a String.
     */
    @JsInterface
    @POST("ams/appPort/shopInfo/shopFastInSupplement")
    l<String> shopFastInSupplement(@Body String params);
}
