package com.dorvovan.oaf.api.pinpad;

public enum OnLoadKeyResultEnum {
    SUCCESS,
    /** A key did not match its check value, or none was loaded. */
    FAIL
}
