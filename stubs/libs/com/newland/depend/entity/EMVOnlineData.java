package com.newland.depend.entity;

/** Stand-in for the Newland ME3x SDK (not served): the host's answer to an online request (response code, TLV data in hex). */
public class EMVOnlineData {
    private final String responseCode;
    private final String onlineData;

    public EMVOnlineData(String responseCode, String onlineData) {
        this.responseCode = responseCode;
        this.onlineData = onlineData;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getOnlineData() {
        return onlineData;
    }
}
