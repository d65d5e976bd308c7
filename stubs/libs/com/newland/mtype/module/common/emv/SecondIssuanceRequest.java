package com.newland.mtype.module.common.emv;

/** Stand-in for the Newland ME3x SDK (not served): the host's answer written back to the card (response code 39, issuer data). */
public class SecondIssuanceRequest {
    private String authorisationResponseCode;
    private byte[] authorisationCode;

    public void setAuthorisationResponseCode(String authorisationResponseCode) {
        this.authorisationResponseCode = authorisationResponseCode;
    }

    public String getAuthorisationResponseCode() {
        return authorisationResponseCode;
    }

    public void setAuthorisationCode(byte[] authorisationCode) {
        this.authorisationCode = authorisationCode;
    }

    public byte[] getAuthorisationCode() {
        return authorisationCode;
    }
}
