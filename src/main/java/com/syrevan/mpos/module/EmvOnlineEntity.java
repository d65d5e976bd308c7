/*
 * Holds three strings, authRespose, authenData and resultScript, that are fixed at construction
 * and exposed through getters.
 */
package com.syrevan.mpos.module;

public class EmvOnlineEntity {
    /**
     * The initializer value is always replaced, because the only constructor assigns authRespose,
     * even when it is null.
     */
    private String authRespose = "3030";
    private String authenData;
    private String resultScript;

    public EmvOnlineEntity(String authRespose, String authenData, String resultScript) {
        this.authRespose = authRespose;
        this.authenData = authenData;
        this.resultScript = resultScript;
    }

    public String getAuthRespose() {
        return authRespose;
    }

    public String getAuthenData() {
        return authenData;
    }

    public String getResultScript() {
        return resultScript;
    }
}
