package com.newland.mtype.module.common.emv;

/** Stand-in for the Newland ME3x SDK (not served): the host's answer written back to the card (response code 39, issuer data). */
public class SecondIssuanceRequest {
    private String authorisationResponseCode;
    private byte[] authorisationCode;
    private byte[] issuerAuthenticationData;
    private byte[] issuerScriptTemplate1;
    private byte[] issuerScriptTemplate2;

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

    public void setIssuerAuthenticationData(byte[] issuerAuthenticationData) {
        this.issuerAuthenticationData = issuerAuthenticationData;
    }

    public void setIssuerScriptTemplate1(byte[] issuerScriptTemplate1) {
        this.issuerScriptTemplate1 = issuerScriptTemplate1;
    }

    public void setIssuerScriptTemplate2(byte[] issuerScriptTemplate2) {
        this.issuerScriptTemplate2 = issuerScriptTemplate2;
    }
}
