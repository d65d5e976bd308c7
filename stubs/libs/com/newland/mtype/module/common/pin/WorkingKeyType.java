package com.newland.mtype.module.common.pin;

/** Stand-in for the Newland ME3x SDK (not served): the kinds of working key; only the constants the callers use. */
public enum WorkingKeyType {
    PININPUT, MAC, DATAENCRYPT
}
