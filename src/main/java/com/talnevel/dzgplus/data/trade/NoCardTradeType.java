/*
 * A trade-type marker with no fields of its own: it reports NO_CARD_TRADE_TYPE and parcels only
 * what UenTradeType writes, which is nothing.
 */
package com.talnevel.dzgplus.data.trade;

import android.os.Parcel;

public class NoCardTradeType extends UenTradeType {

    @Override
    public int getUenTradeType() {
        return UenTradeType.NO_CARD_TRADE_TYPE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Private so instances come only from get() or CREATOR; get() returns a new object on each
     * call, not a shared one.
     */
    private NoCardTradeType() {
    }

    public static NoCardTradeType get() {
        return new NoCardTradeType();
    }

    /**
     * Used by CREATOR; delegates to the base Parcel constructor so reading mirrors writeToParcel.
     */
    protected NoCardTradeType(Parcel in) {
        super(in);
    }

    public static final Creator<NoCardTradeType> CREATOR = new Creator<NoCardTradeType>() {
        @Override
        public NoCardTradeType createFromParcel(Parcel source) {
            return new NoCardTradeType(source);
        }

        @Override
        public NoCardTradeType[] newArray(int size) {
            return new NoCardTradeType[size];
        }
    };
}
