package com.talnevel.dzgplus.data.response

/**
 * All four fields are non-null, so each must be supplied at construction.
 */
data class JsonBankInfoResponse(
    var bankCode: String,   //银行编号
    var bankNo: String, //联行号
    var bankName: String,   //银行名称
    var parentBankNo: String    //父联行号
)
