package com.teltalor.het.tms_for_noack;

import com.teltalor.het.api.ResultCode;

/**
 * The download library's name for api.ResultCode (the same class).
 */
public class L_ResultCode extends ResultCode {

    public L_ResultCode(int code, String despriction) {
        super(code, despriction);
    }
}
