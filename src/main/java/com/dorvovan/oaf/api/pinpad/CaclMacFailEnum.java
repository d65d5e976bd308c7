package com.dorvovan.oaf.api.pinpad;

public enum CaclMacFailEnum {
    /** No MAC key is loaded. */
    MACKEY_NOT_EXIST
}
