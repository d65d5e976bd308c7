package com.talnevel.dzgplus.ui.account.register

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * @Description    商户识别信息详情
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class UploadShopInfo(
        var address: String?,
        var county: String?,
        var city: String?,
        var province: String?,
        var acctName: String?,
        var cardNo: String?,
        var idNumber: String?,
        var acctPhone: String?,
        var phoneNumber: String?,
        var legalPicFront: String?,
        var legalPicBack: String?,
        var idValidityPeriod: String?,
        var idCardAddress: String?) : Parcelable
