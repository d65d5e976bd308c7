package com.talnevel.dzgplus.global

/**
 * @desc 实名认证 => 上传认证信息时，每张图片的type
 */
object AuthUploadPicType{

    /**
     * 身份证正面
     */
    const val ID_CARD_FRONT = "IDPIC_AUTH"

    /**
     * 身份证背面
     */
    const val ID_CARD_BACK = "IDPIC_AUTH2"

    /**
     * 手持身份证照片
     */
    const val ID_CARD_HAND_HOLD = "MYPIC"

    /**
     * 信用卡
     */
    const val CREDIT_CARD = "credit_card"

    /**
     * 借记卡
     */
    const val DEBIT_CARD = "debit_card"

}
