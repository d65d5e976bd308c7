package com.talnevel.dzgplus.global

/**
 * Description: 交易代码
 */
object TransCode {

    /**
     * 发送修改密码验证码
     */
    const val SEND_CHANGE_PWD = "199003"
    /**
     * 忘记密码
     */
    const val FORGOT_PWD = "199004"
    /**
     * 登录
     */
    const val LOGIN = "199002"
    /**
     * 更新推送tokenID
     */
    const val TOKEN_ID = "199006"
    /**
     * 微信分享内容
     */
    const val SHARE = "2017007"
    /**
     * 该交易用于发送检查用户的验证码
     */
    const val TRANSE_CHECK_USER_EXIST = "199016" // CHECK_USER_EXIST (declared below; a const cannot read it before)

    /**
     * 该交易用于绑定银行卡
     */
    const val TRANSE_BINDBANKCARD = "199012"
    /**
     * 获取消息
     */
    const val INNER_MESSAGE = "2017122801"

    /**
     * 获取支行列表
     */
    const val TRANSE_GET_BRANCHBANK = "199039"

    /**
     * 获取银行列表
     */
    const val TRANSE_GET_BANK = "199035"

    /**
     * 获取终端类型
     */
    const val GET_TERMINAL_TYPES = "300143"

    /**
     * 获取终端类型和商品ID
     *  和 绑定新的银行卡（验证银行卡、绑定终端、添加银行卡）
     *  交易码一样
     */
    const val TRAN_CODE_BIND_AND_ADD_CARD = TRANSE_GET_BRANCHBANK

    /**
     * Bind terminal. This has its own code, unlike TRAN_CODE_BIND_AND_ADD_CARD, which is an alias
     * of TRANSE_GET_BRANCHBANK (199039). Changing the branch-bank code therefore also changes the
     * bind-and-add-card request.
     */
    const val BIND_TERMINAL = "199010"

    /**
     * 用户验证
     */
    const val CHECK_USER_EXIST = "199016"

    /**
     * 查询我的终端
     */
    const val MY_TERMINAL = "199009"

    /**
     * 商户信息查询
     */
    const val SHOP_INFO = "199022"

    /**
     * 获取省信息
     */
    const val GET_PROVINCE = "199031"

    /**
     * 文件上传
     */
    const val UPLOAD_PIC = "199021"

    /**
     * 首页广告轮播
     */
    const val MAIN_AD = "2018051001"

    /**
     * 接收刷卡器信息
     */
    const val RECEIVE_CARD = "20170805BANK002"

    /**
     * 版本更新
     */
    const val CHECK_VERSION = "199015"

    /**
     * 终端解套
     */
    const val TERMINAL_UNBUNDLE = "199017"
}
