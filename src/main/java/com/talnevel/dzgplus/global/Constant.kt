/*
 * Gathers the app's fixed values into nested objects that act as namespaces: trade and method
 * codes, POS device type names, POS listener message keys, prompt text, and event and auth-state
 * codes. Most members are compile-time constants with no behaviour. App.requestHeadCombine is the
 * only function, and it joins the device and version fields into the sys-info header that
 * HeaderCallback sends. The values in App are read when App is first accessed and are kept for the
 * life of the process. Codes are compared by value, so a constant's string, not its name, is what
 * has to match.
 */
package com.talnevel.dzgplus.global

import android.os.Build
import android.os.Environment

/**
 * Nested objects are reached as Constant.X without an instance. Only BANK_ICON_URL and APPDIR are
 * instance members. They need a Constant() to be created, and creating one also evaluates APPDIR's
 * external storage path.
 */
class Constant {

    object Cache {
        const val DEBUG_HOST = "debug_host" //debug状态下，缓存仅debug使用的环境
    }

    //app相关
    object App {
        const val ODAN_NAME = "klhb"
        /**
         * These are plain vals, not const. Build is read once, when App is first touched.
         */
        val OS_VERSION = Build.VERSION.RELEASE
        val PHONE_MODEL = Build.MODEL
        /**
         * Captured when App is first initialised, so it keeps whatever
         * DzgPlusApplication.appVersion held at that moment; later changes to it are not seen
         * here.
         */
        val APP_VERSION: String = DzgPlusApplication.appVersion
        val AES_CONSTANT: String = "AES_PASSWORD_PLACEHOLDER"


        /**
         * Android_操作系统版本_手机型号_应用版本号_市场名字
         */
        fun requestHeadCombine(): String {
            // For example, OS_VERSION "10", PHONE_MODEL "ABC" and APP_VERSION "1.2.0" give
            // "Android_10_ABC_1.2.0_klhb". Fields are joined without escaping, so an underscore
            // inside the model name looks the same as a separator.
            return "Android_${OS_VERSION}_${PHONE_MODEL}_${APP_VERSION}_$ODAN_NAME"
        }

    }

    //BANK_ICON_URL 银行卡图标
    val BANK_ICON_URL = "https://hk.paycompany.example/image"

    //本地数据存储文件夹
    var APPDIR = Environment.getExternalStorageDirectory().toString() + "/jsd"


    object Push {
        /**
         * The host and both ports are Strings, so a caller that needs a numeric port has to
         * convert it.
         */
        const val PUSH_SERVER_HOST = "203.0.113.10" // 推送地址
        const val PUSH_SERVER_PORT = "9966" // 推送端口
        const val PUSH_LOCAL_PORT = "9988" // 本地端口
        const val HOST_URL_V2 = "hk.payservice.example"
    }

    //加密规则
    object RegexRule {
        /**
         * All three patterns are anchored and allow 6 to 10 ASCII characters. "abc123" matches PWD
         * but neither LETTER nor DIGITAL. "abcde" matches none, because it has only 5 characters.
         * PWD also accepts all-letter or all-digit input.
         */
        const val LETTER = "^[a-zA-Z]{6,10}$"
        const val DIGITAL = "^[0-9]{6,10}$"
        const val PWD = "^[a-zA-Z0-9]{6,10}$"
    }

    //底部导航栏标识
    object Tab {
        const val HOME = "home"
        const val DEALING = "dealing"
        const val MALL = "mall"
        const val USER = "user"
    }

    object TradeType {
        const val signaturePath = ""
        /**
         * Trade types are Strings with leading zeros kept, so "01" and "1" are different. WECHAT
         * and ALIPAY use four characters where the others use two.
         */
        const val T1 = "01"
        const val XINSHANFU_BIG = "60"
        const val XINSHANFU_SMALL = "61"
        const val T0 = "04"
        const val CONTACT_LESS = "08"
        const val YOU_XUAN_FU = "10"
        const val UNIONPAY = "90"
        const val WECHAT = "0503"
        const val ALIPAY = "0501"
        const val DEDUCT_PAY = ""
    }

    object MessageType {
        const val OFFICIAL_MESSAGE = "0"    //官方消息
        const val TIMELY_MESSAGE = "1"      //及时消息
    }

    object Collection {
        /**
         * The METHOD_* entries hold operation names, not numbers. Two different constants can
         * carry the same name, so they cannot be told apart by value.
         */
        const val METHOD_CODE_SWIPE_CARD = "acceptConsumeTransWithOrder"
        const val METHOD_CODE_SWIPE_CARD_AI = "acceptConsumeTransWithOrder"
        const val METHOD_CODE_QUICKPAY_A_UPGRADE = "shopUpgrade/posUpgradePay";
        const val METHOD_CODE_QUICKPAY_SWIPE_CARD = "quickPayConsumeTrans"                    // 扫码
        const val METHOD_CODE_QUICKPAY_SWIPE_CARD_NOT_BIND = "quickPayNotBindCardConsumeTrans"      // 扫码未绑定终端
        const val METHOD_CODE_CONVENIENCE_TRADE = "convenienceTrade"
        const val METHOD_TRANSE_AUTH = "realNameConsumption"                 //三要素认证

        /**
         * TRANS_/TRAN_/TRANSE_ codes are digit strings of varying length. They are kept and
         * compared as text, not parsed as numbers.
         */
        const val TRANS_CODE_GET_MERCHANT = "201708011523"
        const val TRAN_CODE_UPDATE_MERCHANT_INFO = "201708081049"

        const val TRANSE_DEPOSIT_PAY = "199080"                 //押金支付
        const val TRANSE_VOUCHER_PAY = "199081"                 //收款券支付
        const val TRAN_CODE_VOUCHER = "2018031401"              //收款券分享
        const val TRANSE_UPLOAD_PIC_URI_INFO = "199054"           // 上传图片地址
        const val TRANSE_GET_RATE = "199038"                      // 获取协议费率
        const val TRANSE_CODE_DEVICE_SIGNIN = "199020"            // POS签到
        const val TRANSE_CODE_QUICKPAY_A_UPGRADE = "201708041653"// 快捷升级
        const val TRANSE_CODE_QUICKPAY_B_SWIPE_CARD = "199060"    // 快捷支付B
        const val TRANSE_CODE_QUICKPAY_C_SWIPE_CARD = "199070"    // 快捷支付C
        const val TRANSE_CODE_REPAY_CREDITCARD = "708102"         // 信用卡还款
        const val TRANSE_CODE_TRANSFER_CARD = "708101"            // 转账
        const val TRANSE_CODE_PHONE_CHAREGE = "708103"            // 手机充值
        const val TRANSE_CODE_ACCOUNT_BlANACE = "199007"          // 查询余额请求接口
        const val TRANSE_CODE_ACCOUNT_BlANACE_SMART = "199071"          //M60S查询余额请求接口
        const val TRANSE_CODE_QUICKPAY_CONTRACT_LESS = "201901"    // 非接请求接口

        const val MERCHANT_RATE_CODE = "201710" //请求非接费率接口
        const val TRANSE_CODE_SWIPE_CARD = "199053"
        const val TRANSE_CODE_SWIPE_CARD_AI = "199153" //ai
        const val TRANSE_CODE_QUICKPAY_SWIPE_CARD = "199055"

        const val TRAN_CODE_GET_COUPON_LIST = "2017001"

        const val METHOD_CODE_DEVICE_SIGNIN = "signInTrans"
        const val METHOD_CODE_ACCOUNT_BlANACE = "queryBankBalance"
        const val METHOD_CODE_ACCOUNT_BlANACE_SMART = "queryBankBalance"//M60S查询余额
        const val AES_Password = "AES_PASSWORD_PLACEHOLDER"
        const val COMMON_ERROR = "通用错误"

        const val AMS = "ams"
        const val RMS = "rms"
        const val signatureImgName = "signature.png"

    }


    //支付类型
    object POSTYPE_B {
        /**
         * Stored as the strings "1" to "3". Compare them with these constants, not with Int
         * values.
         */
        const val normalPos = "1"
        const val sktPos = "2"
        const val UPos = "3"
    }


    object IntentCode {

        /**
         * These are lookup keys. A sender and a receiver find the same entry only when both use
         * the same constant.
         */
        const val RESULT = "result"
        const val IS_SUCCESS = "isSuccess"
        const val CASH = "cash"
    }

    object PosType {

        /**
         * "None" is a real string, so a check for no device must compare against this value, not
         * against null.
         */
        const val None = "None"
        //蓝牙POS            BBPOSPad  MP60  M60(M60_A)   SR50F
        const val Spos = "Spos" //邦付宝          MP36     ME30
        //spos
        const val HM30 = "HM30"
        const val ME30 = "ME30"
        const val K205 = "K205"

        /**
         * The value is lowercase "i21B" while the name starts with a capital. Plain == comparison
         * is case-sensitive, so only the exact value matches.
         */
        const val I21B = "i21B"
        const val TY711 = "TY711"
        const val BC003 = "BC003"

        //蓝牙
        const val BlueWM31 = "WM31"
        /**
         * Several Bluetooth names differ from their values, for example BlueBBposEmv is "IC_BBPOS"
         * and BlueBBposPad is "M368". Stored or received type strings must match the value, not
         * the name.
         */
        const val BlueBBposEmv = "IC_BBPOS"
        const val M2 = "M2"
        const val BlueUpos = "BlueUpos"//中行升腾联迪
        const val BlueV27Emv = "BlueVpEmv"
        const val BlueP84Emv = "BlueP84Emv"//中行升腾
        const val BlueBBposPad = "M368"

        //zxb
        const val ZXBEmv = "ZXBEmv"
        /**新增pos类型**/
        const val M60 = "M60"
        const val M60_A = "M60_A"
        const val KS01 = "KS01"
        const val MP36 = "MP36"
        const val ME32 = "ME32"
        const val MP46 = "MP46"
        const val SR50F = "SR50F"
        const val MP63 = "MP63"
        const val MP60 = "MP60"
        const val A80 = "A80"


    }

    object QuickPayType {
        /**
         * Int codes 1 to 4, unlike most other groups here, which use Strings.
         */
        const val QUICKPAY_TYPE_A = 1
        const val QUICKPAY_TYPE_B = 2
        const val QUICKPAY_TYPE_C = 3
        const val QUICKPAY_TYPE_CONTACTLESS = 4
    }

    object RequestParamType {
        /**
         * Consecutive Int codes from 0 to 7. ErrorMap takes 0 and AllResult takes 7.
         */
        const val ErrorMap = 0
        const val MapXML = 1
        const val ListMapXML = 2
        const val ComplexXML = 3
        const val MapJson = 4
        const val ListMapJson = 5
        const val ComplexJson = 6
        const val AllResult = 7
    }


    //用于Pos事件监听时传递相关信息
    object PosListenerMsg {
        //查询Ksn
        const val msg_getDeviceId = "getDeviceId"
        /**
         * Unlike the identifier strings around it, this value is Chinese display text.
         * msg_OperTimeOut is the same kind.
         */
        const val msg_getDeviceIdFail = "未能获取到终端号"

        //银联主板
        const val msg_DowngradeTrade = "DowngradeTrade"
        const val msg_Dealing = "dealing"
        const val msg_OnDevicePlug = "OnDevicePlug"
        const val msg_OnDeviceUnPresent = "OnDeviceUnPresent"

        //银联蓝牙
        const val msg_OnDeviceUnPlug = "OnDeviceUnPlug"
        const val msg_OnWaitingOper = "OnWaitingOper"
        const val msg_OperTimeOut = "操作超时"


        //邦付宝
        const val msg_Bswipecard = "Bswipecard"
        const val msg_BBswipecard = "BBswipecard"
        const val msg_Xswipecard = "xswipecard"
        const val msg_signInSuccess = "signInSuccess"

        //wandp紫光   still use Bswipecard
        const val msg_Nswipecard = "Nswipecard"

        //升腾BBPOS Bluetooth BBPOSPad
        const val msg_BlueBBPadswipecard = "BlueBBPadswipecard"
        /**
         * The value says "DealingCancel" while the name says "OperateCancel". Listeners match on
         * the value.
         */
        const val msg_BlueBBPadOperateCancel = "BlueBBPadDealingCancel"

        //升腾BBPOS Bluetooth MP60、M60、SR50F
        const val msg_BlueBBEmvswipecard = "BlueBBEmvswipecard"

        //蓝牙 银联升腾  蓝牙 三九联迪
        const val msg_BlueUposswipecard = "BlueUposswipecard"

        const val msg_onBTvConnected = "onBTvConnected"
        const val msg_onBTvDisconnected = "onBTvDisconnected"
        const val msg_onBTvScanTimeout = "onBTvScanTimeout"
        const val msg_onBTvScanStopped = "onBTvScanStopped"
        const val msg_onBTvDeviceNotFound = "onBTvDeviceNotFound"
        /**
         * The value lacks the "BT" that appears in the name.
         */
        const val msg_onBTDeviceConnectedFailed = "onDeviceConnectedFailed"

        //中行升腾线 BBPOS Audio P84
        const val msg_bluep84EmvScanStopped = "bluep84EmvScanStopped"
        const val msg_blueV27EmvScanStopped = "blueV27EmvScanStopped"
        const val msg_blueP84EmvSwipeCard = "bluep84EmvSwipeCard"
        const val msg_blueV27EmvSwipeCard = "blueV27EmvSwipeCard"
        const val msg_p84DirectConnect = "p84DirectConnect"
        //魔方LPOS
        const val msg_A80SwipeCard = "A80SwipeCard"

        const val msg_I21BSwipeCard = "I21BSwipeCard"

        //石科晶芯
        const val msg_M60SwipeCard = "M60SwipeCard"

        const val msg_TY711SwipeCard = "TY711SwipeCard"


        //中兴
        const val msg_zxbEmvswipecard = "zxbEmvswipecard"
        const val msg_zxbEmvSwipeSuccess = "zxbEmvSwipeSuccess"
        const val msg_zxbEmvSwipeICSuccess = "zxbEmvSwipeICSuccess"
        /**
         * The value begins with "mag_" rather than "msg_" and omits "Swipe". It is distinct from
         * msg_zxbEmvSwipeICSuccess.
         */
        const val msg_zxbEmvICSuccess = "mag_zxbEmvICSuccess"
    }

    object Prompt {
        /**
         * Prompt strings are Chinese text, unlike the code and key values above.
         */
        const val please_upload_creditcard = "请先上传信用卡照片"
        const val please_bind_bankcard = "请先绑定提现卡"
        const val please_auth = "请先通过实名认证"
        const val developing = "功能开发中,敬请期待"
        const val please_swipe_again = "请重新刷卡"
        const val verify_phone = "请输入正确的手机号"
        const val verify_all_content = "请将信息填写完整"
        const val net_available = "网络不良，请检查网络"
        const val server_exception = "网络异常，请稍后再试"
        const val please_bind_pos = "请先绑定终端"

    }

    object EventCode {
        /**
         * Int event codes. Some numbers coincide with EventConstant.MsgEvent values, so an Int
         * alone does not tell which group it came from.
         */
        const val is_Commercial = 501

        const val code_authCapture = 100//工单信息采集
        const val code_jsd_auth = 101//积数得认证信息采集
        const val code_ForgetPwd = 1
        const val code_BindTerminal = 2//绑定终端
        const val code_BindBankCard = 3//绑定银行卡
        const val code_Trade_exe = 4//交易执行
        const val code_scan_code = 201//扫一扫二维码
        const val code_Error = 0//错误交易
        const val CODE_QUICK_UPGRADE_SUCCESS = 301//快捷开通终端升级成功通知
        const val CODE_BIND_TERMINAL_SUCCESS = 401//绑定终端成功
        const val REFRESH_VIP_ACTIVITY = 702//刷新会员活动数据
        const val REFRESH_MAIN_SELECT_POPULARIZE = 703//刷新交易四个推广位信息
        const val REFRESH_POPULARIZE_REPLACE = 704// 推广位替换
        const val QUERY_VIP_ACTIVITY_INFO = 705 // 查询会员活动
        const val QUERY_SHOP_INFO = 706 // 查询商店信息

        const val IS_WEEK_FRAGMENT = 600//是否是興指环周周返周页面
        const val IS_NATIONWIDE_FRAGEMNT = 601//是否是全网返现页面
        const val IS_FRIEND_FRAGEMNT = 602//是否是好友推广页面
        /**
         * This differs from EventConstant.MsgEvent.MESSAGE_ALL_READ, which is 706, so the two are
         * not interchangeable.
         */
        const val MESSAGE_ALL_READ =707 //全部已读
    }

    object AuthState {
        /**
         * Zero-padded two-digit strings with three codes per stage. For stage n (the unnumbered
         * stage counts as 0), review is 3n+1, success 3n+2 and fail 3n+3. For example, auth_2_fail
         * is 3*2+3 = 9, giving "09". no_auth is "00", and "1" will not match "01".
         */
        const val auth_review = "01"
        const val auth_success = "02"
        const val auth_fail = "03"
        const val auth_1_review = "04"
        const val auth_1_success = "05"
        const val auth_1_fail = "06"
        const val auth_2_review = "07"
        const val auth_2_success = "08"
        const val auth_2_fail = "09"
        const val auth_3_review = "10"
        const val auth_3_success = "11"
        const val auth_3_fail = "12"
        const val no_auth = "00"
    }


}
