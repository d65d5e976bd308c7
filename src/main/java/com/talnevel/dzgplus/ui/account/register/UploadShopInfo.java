/*
 * Carries thirteen nullable strings for a shop's address, account, contact, identity and picture
 * fields, and moves them across Android Parcel boundaries. writeToParcel writes the fields in
 * constructor order, and UploadShopInfoCreator rebuilds an instance by reading them back in that
 * same order, so those three places must change together. equals, hashCode and toString all cover
 * the same thirteen fields, so two instances with equal field values compare equal and hash alike.
 */
package com.talnevel.dzgplus.ui.account.register;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint({"ParcelCreator"})
public final class UploadShopInfo implements Parcelable {
    // Every field is nullable and is assigned only in the constructor; there are no setters, so an
    // instance keeps its values after creation.
    @Nullable
    private String address;
    @Nullable
    private String county;
    @Nullable
    private String city;
    @Nullable
    private String province;
    @Nullable
    private String acctName;
    @Nullable
    private String cardNo;
    @Nullable
    private String idNumber;
    @Nullable
    private String acctPhone;
    @Nullable
    private String phoneNumber;
    @Nullable
    private String legalPicFront;
    @Nullable
    private String legalPicBack;
    // Android looks up this public static CREATOR field by name to rebuild instances from a
    // Parcel; here it is typed as a raw Creator.
    public static final Parcelable.Creator CREATOR = new UploadShopInfo.UploadShopInfoCreator();

    @Nullable
    public final String getAddress() {
        return this.address;
    }

    @Nullable
    public final String getCounty() {
        return this.county;
    }

    @Nullable
    public final String getCity() {
        return this.city;
    }

    @Nullable
    public final String getProvince() {
        return this.province;
    }

    @Nullable
    public final String getAcctName() {
        return this.acctName;
    }

    @Nullable
    public final String getCardNo() {
        return this.cardNo;
    }

    @Nullable
    public final String getIdNumber() {
        return this.idNumber;
    }

    @Nullable
    public final String getAcctPhone() {
        return this.acctPhone;
    }

    @Nullable
    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    @Nullable
    public final String getLegalPicFront() {
        return this.legalPicFront;
    }

    @Nullable
    public final String getLegalPicBack() {
        return this.legalPicBack;
    }

    // Zero means the parcel content holds no special objects such as file descriptors.
    public int describeContents() {
        return 0;
    }

    // Writes all thirteen strings in constructor order; createFromParcel reads them back by
    // position, so inserting, removing or reordering a write needs the same change in the
    // constructor and the creator.
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.address);
        parcel.writeString(this.county);
        parcel.writeString(this.city);
        parcel.writeString(this.province);
        parcel.writeString(this.acctName);
        parcel.writeString(this.cardNo);
        parcel.writeString(this.idNumber);
        parcel.writeString(this.acctPhone);
        parcel.writeString(this.phoneNumber);
        parcel.writeString(this.legalPicFront);
        parcel.writeString(this.legalPicBack);
        // These two fields are written last, matching their place as the final two constructor
        // parameters.
        parcel.writeString(this.idValidityPeriod);
        parcel.writeString(this.idCardAddress);
    }

    public UploadShopInfo(@Nullable String address, @Nullable String county, @Nullable String city, @Nullable String province, @Nullable String acctName, @Nullable String cardNo, @Nullable String idNumber, @Nullable String acctPhone, @Nullable String phoneNumber, @Nullable String legalPicFront, @Nullable String legalPicBack,
                          @Nullable String idValidityPeriod,
                          @Nullable String idCardAddress) {
        this.address = address;
        this.county = county;
        this.city = city;
        this.province = province;
        this.acctName = acctName;
        this.cardNo = cardNo;
        this.idNumber = idNumber;
        this.acctPhone = acctPhone;
        this.phoneNumber = phoneNumber;
        this.legalPicFront = legalPicFront;
        this.legalPicBack = legalPicBack;
        this.idValidityPeriod = idValidityPeriod;
        this.idCardAddress = idCardAddress;
    }

    @Override
    public String toString() {
        // Prints all thirteen fields in constructor order, with null fields shown as the text
        // null.
        return "UploadShopInfo(address=" + address + ", county=" + county + ", city=" + city + ", province=" + province + ", acctName=" + acctName + ", cardNo=" + cardNo + ", idNumber=" + idNumber + ", acctPhone=" + acctPhone + ", phoneNumber=" + phoneNumber + ", legalPicFront=" + legalPicFront + ", legalPicBack=" + legalPicBack + ", idValidityPeriod=" + idValidityPeriod + ", idCardAddress=" + idCardAddress + ")";
    }

    @Override
    public int hashCode() {
        // Folds the fields in constructor order with multiplier 31, counting a null field as 0;
        // int overflow wraps silently. For example, with only idCardAddress set to "a" the hash is
        // 97, and with only idValidityPeriod set to "a" it is 97 * 31 = 3007.
        String address = this.address;
        int result = (address != null ? address.hashCode() : 0) * 31;
        String county = this.county;
        result = (result + (county != null ? county.hashCode() : 0)) * 31;
        String city = this.city;
        result = (result + (city != null ? city.hashCode() : 0)) * 31;
        String province = this.province;
        result = (result + (province != null ? province.hashCode() : 0)) * 31;
        String acctName = this.acctName;
        result = (result + (acctName != null ? acctName.hashCode() : 0)) * 31;
        String cardNo = this.cardNo;
        result = (result + (cardNo != null ? cardNo.hashCode() : 0)) * 31;
        String idNumber = this.idNumber;
        result = (result + (idNumber != null ? idNumber.hashCode() : 0)) * 31;
        String acctPhone = this.acctPhone;
        result = (result + (acctPhone != null ? acctPhone.hashCode() : 0)) * 31;
        String phoneNumber = this.phoneNumber;
        result = (result + (phoneNumber != null ? phoneNumber.hashCode() : 0)) * 31;
        String legalPicFront = this.legalPicFront;
        result = (result + (legalPicFront != null ? legalPicFront.hashCode() : 0)) * 31;
        String legalPicBack = this.legalPicBack;
        result = (result + (legalPicBack != null ? legalPicBack.hashCode() : 0)) * 31;
        String idValidityPeriod = this.idValidityPeriod;
        result = (result + (idValidityPeriod != null ? idValidityPeriod.hashCode() : 0)) * 31;
        String idCardAddress = this.idCardAddress;
        return result + (idCardAddress != null ? idCardAddress.hashCode() : 0);
    }

    @Nullable
    public final String getIdValidityPeriod() {
        return this.idValidityPeriod;
    }

    @Nullable
    public final String getIdCardAddress() {
        return this.idCardAddress;
    }

    // Declared after the methods but, like the other fields, assigned only in the constructor.
    private String idValidityPeriod;
    private String idCardAddress;


    // Returns true for the same reference and false for null or anything that is not an
    // UploadShopInfo; otherwise it compares all thirteen fields with Intrinsics.areEqual, which
    // treats two nulls as equal, and so stays consistent with hashCode.
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof UploadShopInfo) {
                if (Intrinsics.areEqual(this.address, ((UploadShopInfo) other).address) && Intrinsics.areEqual(this.county, ((UploadShopInfo) other).county) && Intrinsics.areEqual(this.city, ((UploadShopInfo) other).city) && Intrinsics.areEqual(this.province, ((UploadShopInfo) other).province) && Intrinsics.areEqual(this.acctName, ((UploadShopInfo) other).acctName) && Intrinsics.areEqual(this.cardNo, ((UploadShopInfo) other).cardNo) && Intrinsics.areEqual(this.idNumber, ((UploadShopInfo) other).idNumber) && Intrinsics.areEqual(this.acctPhone, ((UploadShopInfo) other).acctPhone) && Intrinsics.areEqual(this.phoneNumber, ((UploadShopInfo) other).phoneNumber) && Intrinsics.areEqual(this.legalPicFront, ((UploadShopInfo) other).legalPicFront) && Intrinsics.areEqual(this.legalPicBack, ((UploadShopInfo) other).legalPicBack)
                && Intrinsics.areEqual(this.idValidityPeriod, ((UploadShopInfo) other).idValidityPeriod) && Intrinsics.areEqual(this.idCardAddress, ((UploadShopInfo) other).idCardAddress)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public static final class UploadShopInfoCreator implements Creator {
        @Override
        public final Object createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            return new UploadShopInfo(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),in.readString(),in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new UploadShopInfo[size];
        }
    }
}
