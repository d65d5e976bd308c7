/*
 * Holds image-report status, register source and single and daily amount values read from an
 * EPOSPROTOCOL XML reply, and lets the object travel between Android components as a Parcelable.
 * The XML parser fills the six fields through their annotations. writeToParcel and the Parcel
 * constructor then copy exactly those six strings in one fixed order, and CREATOR is what the
 * platform calls to rebuild the object or make arrays of it.
 */
package com.talnevel.dzgplus.data.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL",strict = false)
public final class FastInMerchantQuotaResponse extends ApiResult implements Parcelable {
    /**
     * Android looks up a public static field named CREATOR to unparcel this type. The nested class
     * has a private constructor, so this field is its only instance.
     */
    public static final CREATOR CREATOR = new CREATOR();
    @Element(name = "IMAGEREPORTSTATUS",required = false)
    private String imgReportStatus;
    @Element(name = "REGISTERSOURCE",required = false)
    private String registerSource;
    @Element(name = "SINGLEAMOUNT",required = false)
    private String singLeAmount;
    @Element(name = "SINGLEAMOUNTMAX",required = false)
    private String singleAmountMax;
    @Element(name = "DAYAMOUNT",required = false)
    private String dayAmount;
    @Element(name = "DAYAMOUNTMAX",required = false)
    private String dayAmountMax;

    /**
     * This constructor is declared explicitly because another constructor exists. The XML parser
     * needs a no-argument constructor, and the Parcel constructor chains to this one.
     */
    public FastInMerchantQuotaResponse() {
    }

    public final String getImgReportStatus() {
        return this.imgReportStatus;
    }

    public final void setImgReportStatus(String imgReportStatus) {
        this.imgReportStatus = imgReportStatus;
    }

    public final String getRegisterSource() {
        return this.registerSource;
    }

    public final void setRegisterSource(String registerSource) {
        this.registerSource = registerSource;
    }

    public final String getSingLeAmount() {
        return this.singLeAmount;
    }

    public final void setSingLeAmount(String singLeAmount) {
        this.singLeAmount = singLeAmount;
    }

    public final String getSingleAmountMax() {
        return this.singleAmountMax;
    }

    public final void setSingleAmountMax(String singleAmountMax) {
        this.singleAmountMax = singleAmountMax;
    }

    public final String getDayAmount() {
        return this.dayAmount;
    }

    public final void setDayAmount(String dayAmount) {
        this.dayAmount = dayAmount;
    }

    public final String getDayAmountMax() {
        return this.dayAmountMax;
    }

    public final void setDayAmountMax(String dayAmountMax) {
        this.dayAmountMax = dayAmountMax;
    }

    /**
     * Reads the strings in the same order writeToParcel writes them. Adding, removing or
     * reordering a field in one place without the other shifts every later value into the wrong
     * field.
     */
    public FastInMerchantQuotaResponse(Parcel parcel) {
        this();
        this.imgReportStatus = parcel.readString();
        this.registerSource = parcel.readString();
        this.singLeAmount = parcel.readString();
        this.singleAmountMax = parcel.readString();
        this.dayAmount = parcel.readString();
        this.dayAmountMax = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the six fields declared in this class are written. A null field is written as a
        // null marker and read back as null.
        parcel.writeString(this.imgReportStatus);
        parcel.writeString(this.registerSource);
        parcel.writeString(this.singLeAmount);
        parcel.writeString(this.singleAmountMax);
        parcel.writeString(this.dayAmount);
        parcel.writeString(this.dayAmountMax);
    }

    public static final class CREATOR implements Parcelable.Creator<FastInMerchantQuotaResponse> {
        private CREATOR() {
        }

        @Override  // android.os.Parcelable.Creator
        public FastInMerchantQuotaResponse createFromParcel(Parcel parcel) {
            return new FastInMerchantQuotaResponse(parcel);
        }

        @Override  // android.os.Parcelable.Creator
        public FastInMerchantQuotaResponse[] newArray(int size) {
            return new FastInMerchantQuotaResponse[size];
        }
    }
}
