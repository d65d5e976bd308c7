/*
 * An unchecked error carrying the code and message the server returned.
 * ApiException.handleException maps it to SERVER_ERROR, using getMsg as the text.
 */
package com.talnevel.baselib.net.exception;

/**
 * Description: 服务器返回的错误（RSPCOD 不为 00）
 */
public class ServerException extends RuntimeException {

    private final String code;
    private final String msg;

    public ServerException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
