/*
 * Immutable holder of a device id and three key strings used together for POS transactions, with
 * value equality over all four fields.
 */
package com.talnevel.dzgplus.data.pos;

import kotlin.jvm.internal.Intrinsics;

/**
 * 用于POS交易的密钥DATA
 */
public final class PosWorkKey {
    private final String deviceId;
    private final String desKey;
    private final String pinKey;
    private final String macKey;

    /**
     * Each argument passes through Kotlin's Intrinsics check, which throws on null before any
     * field is assigned, so a built instance never holds null.
     */
    public PosWorkKey(String deviceId, String desKey, String pinKey, String macKey) {
        Intrinsics.checkParameterIsNotNull(deviceId, "deviceId");
        Intrinsics.checkParameterIsNotNull(desKey, "desKey");
        Intrinsics.checkParameterIsNotNull(pinKey, "pinKey");
        Intrinsics.checkParameterIsNotNull(macKey, "macKey");
        this.deviceId = deviceId;
        this.desKey = desKey;
        this.pinKey = pinKey;
        this.macKey = macKey;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getDesKey() {
        return this.desKey;
    }

    public final String getPinKey() {
        return this.pinKey;
    }

    public final String getMacKey() {
        return this.macKey;
    }

    /**
     * The same instance returns true at once. Otherwise both objects must be PosWorkKey and all
     * four strings must match.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PosWorkKey) {
                PosWorkKey otherKey = (PosWorkKey) other;
                if (Intrinsics.areEqual(this.deviceId, otherKey.deviceId) && Intrinsics.areEqual(this.desKey, otherKey.desKey) && Intrinsics.areEqual(this.pinKey, otherKey.pinKey) && Intrinsics.areEqual(this.macKey, otherKey.macKey)) {
                    return true;
                } else return false;
            } else return false;
        } else return true;
    }

    /**
     * Combines the four string hashes as ((deviceId*31 + desKey)*31 + pinKey)*31 + macKey, which
     * agrees with equals. Example: with hashes 1, 2, 3 and 4 the steps give 31, 33, 1023, 1026,
     * 31806 and finally 31810.
     */
    public int hashCode() {
        String value = this.deviceId;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.desKey;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.pinKey;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.macKey;
        return result + (value != null ? value.hashCode() : 0);
    }

    /**
     * Prints all four fields in declaration order.
     */
    public String toString() {
        return "PosWorkKey(deviceId=" + this.deviceId + ", desKey=" + this.desKey + ", pinKey=" + this.pinKey + ", macKey=" + this.macKey + ")";
    }

}
