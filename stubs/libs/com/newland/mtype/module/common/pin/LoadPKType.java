package com.newland.mtype.module.common.pin;

/** Stand-in for the Newland ME3x SDK (not served): the kind of public key loaded; only the constants the callers use. */
public enum LoadPKType {
    NOKEY_TYPE
}
