package com.newland.mtype.module.common.pin;

/** Stand-in for the Newland ME3x SDK (not served): what a loaded main key is encrypted with; only the constants the callers use. */
public enum KekUsingType {
    MAIN_KEY
}
