package com.teltalor.het.api;

/**
 * A received frame that breaks the layout; the error type says where:
 * -1 STX, -2 length, -3 type, -4 LRC, -5 ETX.
 */
public class FrameParseException extends Exception {

    private int errorType;

    public FrameParseException(String message) {
        super(message);
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }
}
