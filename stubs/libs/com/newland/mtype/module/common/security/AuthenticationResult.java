package com.newland.mtype.module.common.security;

/** Stand-in for the Newland ME3x SDK (not served): the result of generating a key pair's data: the key encrypted for the host and its check value. */
public class AuthenticationResult {
    public enum ResultCode {
        SUCCESS
    }

    private final ResultCode resultCode;
    private final byte[] resultData;
    private final byte[] checkValue;

    public AuthenticationResult(ResultCode resultCode, byte[] resultData, byte[] checkValue) {
        this.resultCode = resultCode;
        this.resultData = resultData;
        this.checkValue = checkValue;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public byte[] getResultData() {
        return resultData;
    }

    public byte[] getCheckValue() {
        return checkValue;
    }
}
