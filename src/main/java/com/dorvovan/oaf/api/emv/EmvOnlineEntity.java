package com.dorvovan.oaf.api.emv;

public class EmvOnlineEntity {

    /** The issuer's field 55: its length in characters (4 digits), then the hex. */
    private String authenticate;
    /** The authorisation response code (tag 8A) as hex. */
    private String authorizationResponse;

    public String getAuthenticate() {
        return authenticate;
    }

    public void setAuthenticate(String authenticate) {
        this.authenticate = authenticate;
    }

    public String getAuthorizationResponse() {
        return authorizationResponse;
    }

    public void setAuthorizationResponse(String authorizationResponse) {
        this.authorizationResponse = authorizationResponse;
    }
}
