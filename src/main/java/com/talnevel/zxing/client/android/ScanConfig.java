/*
 * Holds a fixed set of scanner settings: code type, beep, vibration, orientation lock, front light
 * mode, corner color, prompt text and laser resource. A config can only be built through Builder,
 * which starts from defaults, takes chained setter calls and copies everything in build. The
 * Parcelable part writes the fields to a Parcel and reads them back in the same order through
 * CREATOR, so a config can be passed between Android components.
 */
package com.talnevel.zxing.client.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnevel.zxing.client.android.camera.FrontLightMode;

public class ScanConfig implements Parcelable{

    /**
     * Parcels store these constants by ordinal, so reordering them changes how existing parcels
     * decode.
     */
    public enum ScanType {
        QR_CODE, ONE_D
    }
    
    private final FrontLightMode frontLightMode;
    private final ScanType scanType;

    private final boolean playBeep;
    private final boolean vibrate;

    private final boolean disableAutoOrientation;

    private final int cornerColor;
    private final String promptText;
    private final int laserResId;


    /**
     * Every builder field is copied, so later changes to the builder do not affect a config
     * already built.
     */
    private ScanConfig(Builder builder) {
        this.scanType = builder.scanType;
        this.playBeep = builder.playBeep;
        this.vibrate = builder.vibrate;
        this.frontLightMode = builder.frontLightMode;
        this.disableAutoOrientation = builder.disableAutoOrientation;
        this.cornerColor = builder.cornerColor;
        this.promptText = builder.promptText;
        this.laserResId = builder.laserResId;
    }

    public ScanType getScanType() {
        return scanType;
    }

    public boolean isPlayBeep() {
        return playBeep;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isDisableAutoOrientation() {
        return disableAutoOrientation;
    }

    public FrontLightMode getFrontLightMode() {
        return frontLightMode;
    }

    public int getCornerColor() {
        return cornerColor;
    }

    public String getPromptText() {
        return promptText;
    }

    public int getLaserResId() {
        return laserResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The writes must stay in exactly the order read by ScanConfig(Parcel), because a Parcel has
     * no field names. Enums are written as ordinals, with -1 for null, and booleans as single
     * bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.scanType == null ? -1 : this.scanType.ordinal());
        dest.writeByte(this.playBeep ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vibrate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.disableAutoOrientation ? (byte) 1 : (byte) 0);
        dest.writeInt(this.frontLightMode == null ? -1 : this.frontLightMode.ordinal());
        dest.writeInt(this.cornerColor);
        dest.writeString(this.promptText);
        dest.writeInt(this.laserResId);
    }

    /**
     * Fields are read in write order; -1 restores a null enum, and any nonzero byte counts as
     * true.
     */
    protected ScanConfig(Parcel in) {
        int tmpScanType = in.readInt();
        this.scanType = tmpScanType == -1 ? null : ScanType.values()[tmpScanType];
        this.playBeep = in.readByte() != 0;
        this.vibrate = in.readByte() != 0;
        this.disableAutoOrientation = in.readByte() != 0;
        int tmpFrontLightMode = in.readInt();
        this.frontLightMode = tmpFrontLightMode == -1 ? null : FrontLightMode.values()[tmpFrontLightMode];
        this.cornerColor = in.readInt();
        this.promptText = in.readString();
        this.laserResId = in.readInt();
    }

    /**
     * The framework finds this static field by name when it rebuilds configs from parcels.
     */
    public static final Parcelable.Creator<ScanConfig> CREATOR = new Parcelable.Creator<ScanConfig>() {
        @Override
        public ScanConfig createFromParcel(Parcel source) {
            return new ScanConfig(source);
        }

        @Override
        public ScanConfig[] newArray(int size) {
            return new ScanConfig[size];
        }
    };

    /**
     * The defaults are QR codes, no beep, vibration on, auto-orientation disabled and front light
     * off. The corner color, prompt text and laser resource stay at zero or null until set.
     */
    public static class Builder {

        private ScanType scanType = ScanType.QR_CODE;
        private boolean playBeep = false;
        private boolean vibrate = true;
        private boolean disableAutoOrientation = true;
        private FrontLightMode frontLightMode = FrontLightMode.OFF;
        private int cornerColor = 0;
        private String promptText = null;
        private int laserResId = 0;

        public Builder setScanType(ScanType type) {
            this.scanType = type;
            return this;
        }

        public Builder setPlayBeep(boolean playBeep) {
            this.playBeep = playBeep;
            return this;
        }

        public Builder setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
            return this;
        }

        public Builder disableAutoOrientation(boolean disable) {
            this.disableAutoOrientation = disable;
            return this;
        }

        public Builder setFrontLightMode(FrontLightMode mode) {
            this.frontLightMode = mode;
            return this;
        }

        public Builder setCornerColor(int cornerColor) {
            this.cornerColor = cornerColor;
            return this;
        }

        public Builder setPromptText(String promptText) {
            this.promptText = promptText;
            return this;
        }

        public Builder setLaserResId(int laserResId) {
            this.laserResId = laserResId;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can produce several.
         */
        public ScanConfig build() {
            return new ScanConfig(this);
        }
    }

}
