/*
 * Abstract Parcelable base whose subclasses report a trade kind; its writeToParcel writes nothing,
 * so a subclass must override it to keep its state across a Parcel.
 */
package com.talnevel.dzgplus.data.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 各消费码组类型Base
 */
public abstract class PosTradeTypeBase implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract int getTradeKind();
}
