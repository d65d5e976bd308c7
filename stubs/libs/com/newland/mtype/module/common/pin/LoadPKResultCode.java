package com.newland.mtype.module.common.pin;

/** Stand-in for the Newland ME3x SDK (not served): the result of loading a public key; only the constants the callers use. */
public enum LoadPKResultCode {
    SUCCESS
}
