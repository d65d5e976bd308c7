/*
 * Keeps process-wide values in static fields reached through the INSTANCE singleton. Any caller's
 * setter call is seen by every later getter until the process ends. Nothing is persisted or
 * validated; setters simply overwrite and accept null.
 */
package com.talnevel.dzgplus.global;

public final class GlobalStore {
    public static final GlobalStore INSTANCE;
    /**
     * Every string field starts as an empty string rather than null, so callers can test isEmpty
     * until a setter stores something else.
     */
    private static String accessKeyId = "";
    private static String accessKeySecret = "";
    private static String bucketName = "";
    private static String endpoint = "";
    private static String mark = "";
    private static String securityToken = "";
    /**
     * Unlike the other fields, sessionActive has no initializer and starts null, so callers
     * unboxing getSessionActive must handle that case.
     */
    private static Boolean sessionActive;
    /**
     * Starts at 0, and any int is accepted.
     */
    private static int sessionFlag = 0;
    private static String shopcoupId = "";
    private static String status = "";
    private static String tradeNo = "";

    private GlobalStore() {
    }

    public final void setSessionFlag(int value) {
        sessionFlag = value;
    }

    public final int getSessionFlag() {
        return sessionFlag;
    }

    public final void setSessionActive(Boolean value) {
        sessionActive = value;
    }

    public final Boolean getSessionActive() {
        return sessionActive;
    }

    public final String getMark() {
        return mark;
    }

    public final void setMark(String value) {
        mark = value;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String value) {
        status = value;
    }

    public final String getShopcoupId() {
        return shopcoupId;
    }

    public final void setShopcoupId(String value) {
        shopcoupId = value;
    }

    public final String getAccessKeyId() {
        return accessKeyId;
    }

    public final void setAccessKeyId(String value) {
        accessKeyId = value;
    }

    public final String getAccessKeySecret() {
        return accessKeySecret;
    }

    public final void setAccessKeySecret(String value) {
        accessKeySecret = value;
    }

    public final String getBucketName() {
        return bucketName;
    }

    public final void setBucketName(String value) {
        bucketName = value;
    }

    public final String getSecurityToken() {
        return securityToken;
    }

    public final void setSecurityToken(String value) {
        securityToken = value;
    }

    public final String getEndpoint() {
        return endpoint;
    }

    public final void setEndpoint(String value) {
        endpoint = value;
    }

    static {
        // Because every field is static, this single instance holds no state of its own and only
        // serves as the access point.
        GlobalStore globalStore = new GlobalStore();
        INSTANCE = globalStore;
    }
}
