package com.talnevel.dzgplus.ui.scan

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class CommitBusinessEntity(
    var shopId: String? = null,
    var aliPayIndustrId: String? = null,
    var weixinIndustrId: String? = null,
    var countyName: String? = null,
    var countyId: String? = null,
    var bussAddress: String? = null,
    var shortName: String? = null,
    var cityName: String? = null,
    var cityNo: String? = null,
    var applyName: String? = null,
    var acctprovinceName: String? = null,
    var acctcityName: String? = null,
    var acctcountyName: String? = null,
    var acctPhone: String? = null,
    var businessCope: String? = null,
    var merchantType: String? = null,
    var idNoValidStart: String? = null,
    var idNoValidEnd: String? = null,
    var businesslicenseno: String? = null,
    var businesslicensestartdate: String? = null,
    var businessLicenseEndDate: String? = null,
    var creditNo: String? = null,
    var cityId: String? = null
):Parcelable
