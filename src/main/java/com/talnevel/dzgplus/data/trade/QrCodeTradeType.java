/*
 * Describes a QR-code trade as either generating a code or scanning one. get() turns a QrCodeEnum
 * value into a new instance, getUenTradeType reports QR_CODE_TRADE_TYPE, and parcelling carries
 * only the qrCodeType int.
 */
package com.talnevel.dzgplus.data.trade;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QrCodeTradeType extends UenTradeType implements Parcelable {

    public static final int GENERATE_CODE = 1;
    public static final int SCAN_CODE = 2;

    @IntDef({GENERATE_CODE, SCAN_CODE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface QrCodeEnum {
    }

    public int getQrCodeType() {
        return qrCodeType;
    }

    public void setQrCodeType(@QrCodeEnum int qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    /**
     * Holds GENERATE_CODE (1) or SCAN_CODE (2) when built by get(); the setter and Parcel
     * constructor store whatever int they are given.
     */
    private int qrCodeType;

    /**
     * Values with no case, e.g. 0 or 3, leave tradeType null, so null is returned.
     */
    public static QrCodeTradeType get(@QrCodeEnum int qrCodeType) {
        QrCodeTradeType tradeType = null;
        switch (qrCodeType) {
            case GENERATE_CODE:
                tradeType = new QrCodeTradeType(GENERATE_CODE);
                break;
            case SCAN_CODE:
                tradeType = new QrCodeTradeType(SCAN_CODE);
                break;
        }
        return tradeType;
    }

    @Override
    public int getUenTradeType() {
        return UenTradeType.QR_CODE_TRADE_TYPE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Exactly one int is written, so the Parcel constructor must read exactly one int to stay
        // in step.
        dest.writeInt(this.qrCodeType);
    }

    private QrCodeTradeType(int qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    protected QrCodeTradeType(Parcel in) {
        this.qrCodeType = in.readInt();
    }

    public static final Creator<QrCodeTradeType> CREATOR = new Creator<QrCodeTradeType>() {
        @Override
        public QrCodeTradeType createFromParcel(Parcel source) {
            return new QrCodeTradeType(source);
        }

        @Override
        public QrCodeTradeType[] newArray(int size) {
            return new QrCodeTradeType[size];
        }
    };
}
