/*
 * Holds the data of an online authorization reply as five raw byte arrays: authorization code,
 * response code, issuer authentication data and two scripts. It has no logic. Each setter stores
 * the caller's array reference as is, and each getter returns that same reference, so changing the
 * array after setting it changes what later readers see.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

public class MPosPBOCOnlineData {
    private byte[] authorizationCode = null;// 联机交易授权码(ASCII)
    private byte[] authorizationRespCode = null;// 联机应答码(ASCII)
    private byte[] issuerAuthentication = null;// 发卡行认证数据(BCD)
    /**
     * Unlike the first three fields, both scripts have no explicit initializer, but they still
     * start as null.
     */
    private byte[] script71;// 脚本1
    private byte[] script72;// 脚本2

    public byte[] getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(byte[] authorizationCode) {

        this.authorizationCode = authorizationCode;
    }

    public byte[] getAuthorizationRespCode() {
        return authorizationRespCode;
    }

    public void setAuthorizationRespCode(byte[] authorizationRespCode) {
        this.authorizationRespCode = authorizationRespCode;
    }

    public byte[] getIssuerAuthentication() {
        return issuerAuthentication;
    }

    public void setIssuerAuthentication(byte[] issuerAuthentication) {
        this.issuerAuthentication = issuerAuthentication;
    }

    public byte[] getScript71() {
        return script71;
    }

    public void setScript71(byte[] script71) {
        this.script71 = script71;
    }

    public byte[] getScript72() {
        return script72;
    }

    public void setScript72(byte[] script72) {
        this.script72 = script72;
    }


}
