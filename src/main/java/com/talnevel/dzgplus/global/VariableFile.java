/*
 * Holds the app's process-wide state as public static fields of one class that has no methods. The
 * fields cover keys, card and device data, server-supplied lists, fee and amount limits, and the
 * matching prompt texts. Any class can read or assign them directly, so each value is whatever the
 * last writer stored and lasts as long as the loaded class. Nothing here orders the writes, so
 * readers must not assume a field was filled before it is used.
 */
package com.talnevel.dzgplus.global;

import android.widget.ArrayAdapter;

import com.talnevel.dzgplus.data.trade.PosWorkKey;
import com.talnevel.dzgplus.widget.dialog.LoadingDialog;
import com.talnevel.loclib.ULocationResult;
import com.talnevel.poslib.data.PosInfo;

import java.util.List;
import java.util.Map;

/**
 * 全局变量
 */
public class VariableFile {
    /**
     * 定为当前手机存放本地信息的文件，防止和其他程序数据互冲
     */
    public static String APP_LOCAL_FILE_NAME = "AliPay";

    /**
     * Has no initializer, so it starts at 0, which differs from STATUS_NORMAL (200); a check
     * against STATUS_NORMAL fails until some code assigns this field.
     */
    public static int FLAG_APP_STATUS;
    public final static int STATUS_NORMAL = 200;

    /**
     * The three key strings start empty rather than null, so calls such as length() on them do not
     * throw before a key is stored.
     */
    public static String PINKey = "";

    public static String MACKey = "";

    public static String DESKey = "";

    /**
     * All four age limits start at 0 and keep that value until assigned elsewhere; they form a
     * max/min pair for each sex.
     */
    public static int authManMaxAge = 0;//男性最大年龄限制

    public static int authManMinAge = 0;//男性最小年龄限制

    public static int authWomanMaxAge = 0;//女性最大年龄限制

    public static int authWomanMinAge = 0;//女性最小年龄限制

    /**
     * Has no initializer, so it is null rather than the empty string most neighbouring fields use;
     * readers must handle null.
     */
    public static String CardNo;
    /**
     * The final modifier fixes only the array reference; any code can still overwrite one of its
     * twelve single-character entries, and entry order is by index.
     */
    public final static String[] DEVICE_NAMES = new String[]{"B", "D", "F", "G", "U",
            "M", "V", "Q", "P", "W", "0", "Z"};
    //设置终端POSWorking Key
    public static PosWorkKey posWorkKey = null;
    //正在加载文字
    public static String LoadingTxt = "";
    //加载dialog
    public static LoadingDialog loading_dialog = null;

    /**
     * A final String initialized with a literal is a compile-time constant, so classes that read
     * it get the value inlined at compile time.
     */
    public final static String terminalSeriaNO = "000001";

    public static String webTime;

    public static boolean IS_SWIPE_OR_INSERT = false; //进行刷卡操作或者插卡操作，此两种模式，锁屏按钮不显示。（插卡时可能出现锁屏按钮遮挡插槽）

    /**
     * Coordinates are kept as strings; the default "0.0" parses to 0.0 with Double.parseDouble.
     * is_set_xy below is a separate flag that starts false.
     */
    public static String checkX = "0.0";//设置定位坐标,用于地图的检索和标注

    public static String checkY = "0.0";

    public static boolean is_set_xy = false;
    //绑定头POS
    public static List<Map<String, String>> allPosList = null;

    /**
     * Like the other lists here, this is null until assigned, so callers must check for null
     * before iterating; each element maps string keys to string values.
     */
    public static List<Map<String, String>> bindPosList = null;
    //快捷支付卡列表信息
    public static List<Map<String, String>> quickPayCardList = null;
    //鉴权列表
    public static List<Map<String, String>> certificList = null;
    //认证列表
    public static List<Map<String, String>> authList = null;
    //摘要日志列表
    public static List<Map<String, String>> daybookList = null;
    //摘要日志交易成功列表
    public static List<Map<String, String>> successDaybookList = null;
    //摘要日志交易等待列表
    public static List<Map<String, String>> waitDaybookList = null;
    //摘要日志交易失败列表
    public static List<Map<String, String>> failDaybookList = null;
    //摘要钱包余额
    public static Map<String, String> balanceMap = null;
    //pos类型
    public static String posType = "";
    //pos信息
    public static PosInfo posInfo = null;
    //绑定Pos操作为guo
    public static String bindPosType = "";
    //是否升级
    public static boolean isUpgrade = false;

    /**
     * Starts null, unlike the neighbouring strings that start as "".
     */
    public static String upgradeOrderNum = null;

    //蓝牙Address地址
    public static String blueAddress = "";
    //防止连上签到状态下,程序退出后再进入,变成未签到状态,需要重新连蓝牙打印机
    public static boolean isSigned = false;

    /**
     * Starts false, while isFirstBlue below starts true.
     */
    public static boolean isBlueDevice = false;
    //首次连接蓝牙
    public static boolean isFirstBlue = true;

    //MAC--数据
    public static String MacData = "";

    /**
     * icIC and i21B_ksn start as "", while i21B_pan, Track and carsnq have no initializer and
     * start null.
     */
    public static String icIC = "";

    public static String i21B_ksn = "";

    public static String i21B_pan;

    public static String Track;

    public static String carsnq;
    //上送55域数据
    public static Map<String, String> extraInfo = null;

    public static String tag59 = "";

    /**
     * An int that starts at 0 and changes only where other code assigns it.
     */
    public static int loadWorkKeyTime = 0;

    public static boolean isICRequest = false;
    //IC卡数据
    public static String icCardData;
    //PIN码数据
    public static String PinData;
    //随机数
    public static String randomNumber;
    //签名图片名称
    public static String signatureImgName = "signature.png";

    /**
     * devId and PSAM start as empty strings.
     */
    public static String devId = "";
    //pos中的psam卡号
    public static String PSAM = "";
    //手机号
    public static String current_phone = "";
    //用户是否绑定银行卡,防止未绑没认证
    public static boolean is_bind_bankcard = false;
    //保存shopId
    public static String shopId = "";
    // 保存shopName
    public static String shopName = "";

    public static String shopNo = "";
    //分润邀请码
    public static String organizationId = "";

    public static String invitedCount = "";

    public static String storeId = "";
    //spinner中红包卡号
    public static String rpCardNo = "";
    //蓝牙设备控件通过setGroup()方法添加子选项文本值
    public static ArrayAdapter<String> arrayDeviceAdapter = null;
    //蓝牙名称
    public static String bm_bankName = "";
    //蓝牙id
    public static String bm_bankId = "";
    //蓝牙交易手续费
    public static String bm_fee = "";
    //交易金额,便于蓝牙交易时通过setText()赋值给blueCash2控件
    public static String bm_swipeCash = "";

    //红包上一页传来的值
    public static boolean isRemandUpdate = false;
    //	红包上一页传来的值
    public static String home_property = "";
    /**
     * Each home_ field starts as ""; they change only when other code assigns them.
     */
    public static String home_balance = "";
    public static String home_cardNo = "";
    public static String home_acStatus = "";
    public static String swipeFrom = "";

    /**
     * bindFrom and loginFrom are plain strings that start empty.
     */
    public static String bindFrom = "";
    //设置页面传值
    public static String loginFrom = "";

    /**
     * Starts false until some caller sets it.
     */
    public static boolean isGetCardNo = false;
    //流水号
    public static String tradeNo = "";
    //绑卡传来的用做判断豆福绑卡进入是否获取流水号的值
    public static String loanFlag = "";

    /**
     * Stored as a String, so comparisons need equals rather than ==, and "2" is not the int 2.
     */
    public static String supportTradeType = "2";
    //红包界面的存取款金额和手机号码
    public static String rpPhone = "";
    public static String rpUserName = "";
    //豆福界面的存取款金额和手机号码及用户名
    public static String tfCardNo = "";
    /**
     * The tf fields all start as empty strings.
     */
    public static String tfPhoneNumber = "";
    public static String tfInUserName = "";
    public static String tfOutUserName = "";
    public static String tfIDNumber = "";
    public static String tfIDType = "";
    public static String tfIDTypeNo = "";
    //话费界面手机号码
    public static String hfPhoneNumber = "";
    //交易界面从Server获取的终端号和刷卡金额
    public static String terMid = "";
    /**
     * rateId and swipe_cash start empty; swipe_cash holds an amount as text.
     */
    public static String rateId = "";
    public static String swipe_cash = "";

    /**
     * The fee and top values below are strings; they must be parsed before arithmetic, and
     * Double.parseDouble throws NumberFormatException on the initial "".
     */
    public static String BUY_STATUS = "";
    public static String qp_deb_itcard_lowest_fee = "";
    public static String qp_cred_itcard_lowest_fee = "";
    public static String deb_itcard_fee_common = "";
    public static String deb_itcard_top_common = "";
    public static String cred_itcard_fee_common = "";
    public static String cred_itcard_top_common = "";
    public static String deductAmount = "";
    public static String deb_itcard_fee = "";
    public static String deb_itcard_top = "";
    public static String cred_itcard_fee = "";
    public static String cred_itcard_top = "";
    public static String deb_itcard_fee_no = "";
    public static String deb_itcard_pay_fee_no = "";
    public static String cred_itcard_fee_no = "";
    public static String cred_itcard_pay_fee_no = "";

    /**
     * These four strings start empty like the fee fields above.
     */
    public static String BUY_COUNT = "";
    public static String CASHBACKEXPRIY = "";
    public static String DEPOSITAMOUNT = "";
    public static String SHOPCASHBACKAMOUNT = "";

    /*红包和豆福的状态*/
    public static String authStatus = "";
    /**
     * Status values are strings; the boolean flags beside them start false.
     */
    public static String applyStatus = "";
    public static String freezeStatus = "";
    public static boolean isChangeFreezeStatus = false;
    public static String freezeLevelStatus = "";
    public static String errorImageNo = "";
    public static boolean isReAuth = false;
    public static boolean isFrezee = false;
    //超级认证
    public static String sup_accountName = "";
    /**
     * The sup_ fields start as empty strings.
     */
    public static String sup_idCardNo = "";
    public static String sup_verCode = "";
    public static String sup_creditNo = "";
    public static String sup_CVV2No = "";
    public static String sup_phoneNo = "";
    public static String sup_creditPeriod = "";
    public static String authConsumeState = "";
    /**
     * Kept as the string "100.00", separate from the double limit_amount_AuthCash (100); changing
     * one does not change the other.
     */
    public static String supAuthCash = "100.00";//超级认证金额

    /*上传身份证*/
    public static boolean shouldCompleteInfo = false;
    /**
     * The auth fields here all start as "".
     */
    public static String authUserName = "";
    public static String authMerName = "";
    public static String authIdCardNum = "";
    public static String authCreditNum = "";
    public static String authPhoneNum = "";
    public static String authAddress = "";
    //地址信息
    public static String authProvinceCode = "";
    /**
     * Each code string sits beside a name string (authProvince, authCity, and so on); the two sets
     * start empty and are separate fields.
     */
    public static String authScopeCode = "";
    public static String authCityCode = "";
    public static String authCountyCode = "";
    public static String authTownCode = "";
    public static String authProvince = "";
    public static String authCity = "";
    public static String authCounty = "";
    public static String authTown = "";
    //网络图片上传地址
    public static String authIDImg1Uri = "";
    /**
     * Each upload string starts empty.
     */
    public static String authIDImg2Uri = "";
    public static String authUserImgUri = "";
    public static String authCreditPic1Uri = "";
    public static String authCreditPic2Uri = "";
    public static String authCreditPic3Uri = "";
    public static String authBankPicUri = "";
    //图片地址
    public static String authPicPath = "";
    /**
     * Local path strings are separate from the upload strings above; both start "".
     */
    public static String authIDImg1LocalPath = "";
    public static String authIDImg2LocalPath = "";
    public static String authUserImgLocalPath = "";
    public static String authCreditPic1LocalPath = "";
    public static String authCreditPic2LocalPath = "";
    public static String authCreditPic3LocalPath = "";
    public static String authBankPicUriLocalPath = "";
    public static String authTempPicUriLocalPath = "";
    //签名
    public static String signaturePath = "";
    /**
     * The tag is the string "0", not an int, so callers compare it as text.
     */
    public static String authImageViewTag = "0";
    public static String authPhotoFrom = "";
    public static String user_pic_path = "";
    /*用户添加微小店上传图片*/
    public static String microMallPicTag = "0";
    /**
     * The picture tags default to "0" and the paths to "".
     */
    public static String microMallPicPath1 = "";
    public static String microMallPicPath2 = "";
    public static String microMallPicPath3 = "";
    public static String micriMallShopPicTag = "0";
    public static String microMallShopPicPath1 = "";
    public static String microMallShopPicPath2 = "";
    public static String microMallShopPicPath3 = "";

    /**
     * These identity strings start empty.
     */
    public static String app_name = "";

    public static String oem_dir = "";

    public static String login_id = "";

    public static String accessToken = "";

    /**
     * The three counters are ints starting at 0.
     */
    public static int errNumPwd = 0;

    public static int errGesturePwd = 0;

    public static int errAccountChange = 0;

    //限额信息
    public static int auth_switcher = 0;//实名认证功能开关

    public static int credit_switcher = 0; //信用卡还款功能开关

    public static int account_change_switcher = 0;//账户变更功能开关

    public static int scanpay_switcher = 0;//扫码支付功能开关

    public static int weixin_switcher = 0;//微信支付功能开关

    public static int alipay_switcher = 0;//支付宝支付功能开关

    /**
     * No initializer, so it starts at 0 like the switches above.
     */
    public static int quickpayType;  //快捷支付渠道开关

    /**
     * The limit_amount_ values are doubles with literal defaults; the limit_msg_ strings further
     * down are separate literals not built from these numbers, so changing a limit leaves its text
     * unchanged.
     */
    public static double limit_amount_AuthCash = 100;

    public static double limit_amount_certification = 1;

    public static double limit_amount_AuthQuota = 20000;

    /**
     * 50000 here matches the 5W in limit_msg_TakeCash_fast_Bill only because both literals were
     * written that way.
     */
    public static double limit_amount_TakeCash_fast_Bill = 50000;

    public static double limit_amount_Transfer_Bill = 30000;

    public static double limit_amount_Transfer_lower_Bill = 100;

    public static double limit_amount_Repay_Bill = 30000;

    public static double limit_amount_Repay_lower_Bill = 100;

    public static double limit_amount_Swipe_lowest_Bill = 10;

    public static double limit_amount_Swipe_Bill = 30000;

    /**
     * 100000 is the largest default among the swipe limits, above the per-bill 30000.
     */
    public static double limit_amount_Swipe_Day = 100000;

    public static double limit_amount_TakeCash_fast_lower = 100;

    public static double limit_amount_TakeCash_normal_lower = 100;

    public static double limit_amount_repay_per_fee = 2;

    public static double limit_amount_quickpay = 30000;

    public static double limit_amount_quickpay_lowest = 100;
    //当日交易最大限额
    public static double limit_amount_quickpay_day_max = 100000;

    /**
     * An int count, unlike the double amounts around it.
     */
    public static int limit_pici_number = 4;

    /**
     * The fee cap and rate combine arithmetically: at rate 0.005, an amount of 2000 gives 10, and
     * 6000 gives 30, which equals this cap value.
     */
    public static double limit_amount_Transfer_topFee = 30; //卡转卡交易手续费封顶

    public static double limit_amount_Tranfer_rate = 0.005;//卡转卡费率

    /**
     * Without an initializer this starts at 0.0, while the _B and _C variants start at -1, so a
     * default-valued _B or _C field can be told apart from a 0 limit.
     */
    public static double limit_qpCreditCardLowestFee;//贷记卡最低手续费
    //贷记卡费率
    public static String limit_qpCreditCardRateFee;

    public static double limit_qpDebitCardTop;//借记卡交易上限

    public static String limit_qpDebitCardRateFee;//借记卡费率

    public static double limit_qpDebitCardLowestFee;//借记卡最低手续费

    /**
     * The _B and _C groups repeat the lowest-fee, rate and top fields with -1 defaults for the
     * doubles.
     */
    public static double limit_qpCreditCardLowestFee_B = -1;//贷记卡最低手续费
    //贷记卡费率
    public static String limit_qpCreditCardRateFee_B;
    //借记卡交易上限
    public static double limit_qpDebitCardTop_B = -1;

    public static String limit_qpDebitCardRateFee_B;//借记卡费率

    public static double limit_qpDebitCardLowestFee_B = -1;//借记卡最低手续费

    public static double limit_qpCreditCardLowestFee_C = -1;//贷记卡最低手续费
    //贷记卡费率
    public static String limit_qpCreditCardRateFee_C;

    public static double limit_qpDebitCardTop_C = -1;//借记卡交易上限

    public static String limit_qpDebitCardRateFee_C;//借记卡费率

    public static double limit_qpDebitCardLowestFee_C = -1;//借记卡最低手续费

    /**
     * The scan-code doubles have no initializer and start at 0.0; the product name and id start
     * null.
     */
    public static double limit_scancode_alipay_max;//扫码支付

    public static double limit_scancode_weixin_max;//微信扫码支付

    public static double limit_scancode_lowest;//扫码最低限额

    public static String limit_scancode_productname;//扫码产品名称

    public static String limit_scancode_productid;//扫码产品id

    /**
     * 49999 is a literal one below 50000.
     */
    public static double limit_take_cash = 49999;//提现充值到账金额

    public static double limit_receivables = 100000;//当日可收款余额

    /**
     * The daybook values are strings, so a row count of "10" must be parsed before numeric use.
     */
    public static String daybookStatus = "1";//钱包状态

    public static String daybookType = "00";//钱包交易类型

    public static String daybookRow = "10";

    /**
     * daybookTotal starts as "0" and daybookFlag as "1".
     */
    public static String daybookTotal = "0";

    public static String daybookFlag = "1";

    /**
     * Null until assigned.
     */
    public static Map<String, String> swipeMap = null;

    public static String quickPayReturnCardNo = "";

    public static String quickPayBindStatus = "";

    /**
     * Both flags start false.
     */
    public static boolean isNewUserSkipAuth = false;

    public static boolean isAuthAllowBankCard = false;

    /**
     * A fixed int initializer; nothing here reads the current clock.
     */
    public static int currentYear = 2017;
    //提示信息
    public static String limit_msg_AuthCash = "认证金额100元";//认证金额

    public static String limit_msg_certification = "超级认证收1元";//超级认证收1元

    public static String limit_msg_AuthQuota = "认证额度基数20000累加";//认证额度

    public static String limit_msg_TakeCash_fast_Bill = "提现金额：当日单笔最高5W,如若超过5W分两笔提现";//快速提现单笔

    public static String limit_msg_Swipe_Bill = "持卡人刷卡单笔最高3W元";//持卡人刷卡单笔最高

    public static String limit_msg_Transfer_Bill = "卡卡转账单笔最高3W";//卡卡转账单笔最高

    public static String limit_msg_Transfer_lower_Bill = "卡卡转账单笔最低100元";//卡卡转账单笔最低

    public static String limit_msg_Repay_Bill = "信用卡还款单笔最高3W";//信用卡还款单笔最高

    public static String limit_msg_Repay_lower_Bill = "信用卡还款单笔最低100元";//信用卡还款单笔最低

    public static String limit_msg_Swipe_lowest_Bill = "收款单笔最低10元";//收款单笔最低

    public static String limit_msg_Swipe_Day = "商户当日最高10W";//商户当日最高

    public static String limit_msg_TakeCash_fast_lower = "单笔最小快速提现金额";//单笔最小快速提现

    public static String limit_msg_TakeCash_normal_lower = "单笔最小普通提现金额";//单笔最小普通提现

    public static String limit_msg_receivables = "当日可收款余额";//当日可收款余额

    public static String limit_msg_repay_per_fee = "信用卡手续费每笔2元";//信用卡每笔手续费

    public static String limit_msg_quickpay = "即时到单笔最高30000元";//即时到单笔最高

    //当日交易最大限额
    public static String limit_msg_quickpay_day_max = "即时到日限额100元";//最高限额每天

    public static String limit_msg_quickpay_lowest = "即时到单笔最低100元";//即时到单笔最低

    public static String limit_msg_pici_number = "单批次数量";//单批次数量

    public static String limit_msg_Transfer_topFee = "卡卡转账手续费封顶30元";//卡卡转账手续费封顶

    public static String limit_msg_Tranfer_rate = "卡卡转账手续费率千分之5";//卡卡转账手续费率


    public static boolean hasChangeUserPic = false;//是否修改用户图片

    /**
     * Kept as a String, so its leading zeros survive; parsing it as a number would drop them.
     */
    public static String limit_recon_flag_val = "00000055";

    public static String limit_recon_flag_val_msg = "根据不同的文件进行对账";

    /**
     * A double beside a separate message string.
     */
    public static double limit_debit_card_rsk_amount = 50;//借记卡交易金额判断伪卡

    public static String limit_debit_card_rsk_amount_msg = "借记卡交易金额判断伪卡";

    /**
     * Despite the name, this is a String and starts null.
     */
    public static String isCommercialName = null;

    public static String firstAdsPath = null;//存放首页广告图

    /**
     * Starts at 0.0 until assigned.
     */
    public static double insuranceCashLimit = 0.0;//保险公司额度

    /**
     * Null until a location result is stored.
     */
    public static ULocationResult locationModel = null;//缓存定位结果
}
