/*
 * Holds 23 nullable string fields describing a business (shop, region, account and licence
 * details) and makes them Parcelable by hand so an instance can be passed between Android
 * components. writeToParcel writes every field in constructor order, and CREATOR.createFromParcel
 * reads them back positionally into the constructor, so the two sequences must stay aligned.
 */
package com.talnevel.dzgplus.ui.scan

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * Lint's ParcelCreator check is suppressed; the creator is supplied by the companion object named
 * CREATOR below.
 */
@SuppressLint("ParcelCreator")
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
):Parcelable {

    // Written by hand in the order of the constructor, as @Parcelize would generate it.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null, so unset fields come back as null rather than empty. Any added
        // field must be written here and read in createFromParcel at the same position. For
        // example, inserting one after cityNo only here would shift every later value, and
        // applyName would be read into the new slot.
        parcel.writeString(shopId)
        parcel.writeString(aliPayIndustrId)
        parcel.writeString(weixinIndustrId)
        parcel.writeString(countyName)
        parcel.writeString(countyId)
        parcel.writeString(bussAddress)
        parcel.writeString(shortName)
        parcel.writeString(cityName)
        parcel.writeString(cityNo)
        parcel.writeString(applyName)
        parcel.writeString(acctprovinceName)
        parcel.writeString(acctcityName)
        parcel.writeString(acctcountyName)
        parcel.writeString(acctPhone)
        parcel.writeString(businessCope)
        parcel.writeString(merchantType)
        parcel.writeString(idNoValidStart)
        parcel.writeString(idNoValidEnd)
        parcel.writeString(businesslicenseno)
        parcel.writeString(businesslicensestartdate)
        parcel.writeString(businessLicenseEndDate)
        parcel.writeString(creditNo)
        parcel.writeString(cityId)
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CommitBusinessEntity> {
        /**
         * Each readString consumes the next value in write order, and the i-th read fills the i-th
         * constructor parameter, matching the 23 writes one to one.
         */
        override fun createFromParcel(parcel: Parcel) = CommitBusinessEntity(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
        )

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<CommitBusinessEntity?> = arrayOfNulls(size)
    }
}
