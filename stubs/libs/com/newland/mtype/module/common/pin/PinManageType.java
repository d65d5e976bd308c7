package com.newland.mtype.module.common.pin;

/** Stand-in for the Newland ME3x SDK (not served): the key scheme (master key / session key); only the constants the callers use. */
public enum PinManageType {
    MKSK
}
