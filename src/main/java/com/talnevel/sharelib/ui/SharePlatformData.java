/*
 * Describes one entry of the share dialog: an icon resource id, a label and the SharePlatform that
 * shareByPosition switches on. It is Parcelable so entries can be written to a Parcel and rebuilt
 * by CREATOR. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them (name, resId, platform), or values are read back into the wrong fields. SharePlatform is
 * written with writeParcelable, so that type must itself be Parcelable.
 */
package com.talnevel.sharelib.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnevel.sharelib.SharePlatform;

public class SharePlatformData implements Parcelable {
    private int resId;
    private String name;
    private SharePlatform sharePlatform;

    /**
     * Leaves resId at 0 and name and sharePlatform null until the setters fill them.
     */
    public SharePlatformData() {
    }

    public SharePlatformData(int resId, String name, SharePlatform sharePlatform) {
        this.resId = resId;
        this.name = name;
        this.sharePlatform = sharePlatform;
    }

    /**
     * Order must match writeToParcel: a string, then an int, then the parcelable platform.
     */
    private SharePlatformData(Parcel in) {
        name = in.readString();
        resId = in.readInt();
        sharePlatform = in.readParcelable(SharePlatform.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(resId);
        dest.writeParcelable(sharePlatform, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SharePlatformData> CREATOR = new Creator<SharePlatformData>() {
        @Override
        public SharePlatformData createFromParcel(Parcel in) {
            return new SharePlatformData(in);
        }

        @Override
        public SharePlatformData[] newArray(int size) {
            return new SharePlatformData[size];
        }
    };

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SharePlatform getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(SharePlatform sharePlatform) {
        this.sharePlatform = sharePlatform;
    }
}
