/*
 * Abstract base for the trade-type family: each subclass reports its category through
 * getUenTradeType as POS, QR-code or no-card. The base holds no state, so its writeToParcel writes
 * nothing and its Parcel constructor reads nothing, leaving the parcel layout entirely to
 * subclasses.
 */
package com.talnevel.dzgplus.data.trade;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class UenTradeType implements Parcelable {

    public static final int POS_TRADE_TYPE = 1; //pos交易
    public static final int QR_CODE_TRADE_TYPE = 2; //二维码交易
    public static final int NO_CARD_TRADE_TYPE = 3; //无卡交易

    @IntDef({POS_TRADE_TYPE, QR_CODE_TRADE_TYPE, NO_CARD_TRADE_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UenTradeEnum {
    }

    public abstract int getUenTradeType();

    public UenTradeType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected UenTradeType(Parcel in) {
    }
}
