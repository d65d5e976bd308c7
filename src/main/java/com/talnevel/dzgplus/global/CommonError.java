/*
 * Pairs an integer code with a message as an immutable value object. Equality and hashing use both
 * fields, while only the message has a getter.
 */
package com.talnevel.dzgplus.global;

import java.util.Objects;

public final class CommonError {
    private final int code;
    private final String msg;

    public CommonError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public final String getMsg() {
        return this.msg;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommonError) {
                CommonError commonError = (CommonError) obj;
                // Objects.equals makes two null messages count as equal.
                if (this.code == commonError.code && Objects.equals(this.msg, commonError.msg)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines as 31 * code plus the message hash, with 0 for null; code 2 with a null message
        // gives 62.
        int i = this.code * 31;
        String str = this.msg;
        return i + (str != null ? str.hashCode() : 0);
    }

    @Override
    public String toString() {
        String str = "CommonError(code=" + this.code + ", msg=" + this.msg + ")";
        return str;
    }
}
