/*
 * Share targets, made Parcelable so they can be written into a Parcel.
 */
package com.talnevel.sharelib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享平台
 */
public enum SharePlatform implements Parcelable {
    WECHAT, WECHATMOMENT, QQ, QZONE;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as the ordinal, so reordering or inserting constants changes what an already
        // written parcel reads back.
        dest.writeInt(ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SharePlatform> CREATOR = new Creator<SharePlatform>() {
        @Override
        public SharePlatform createFromParcel(Parcel in) {
            // Reads the ordinal back; an int outside the constants' range throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public SharePlatform[] newArray(int size) {
            return new SharePlatform[size];
        }
    };
}
