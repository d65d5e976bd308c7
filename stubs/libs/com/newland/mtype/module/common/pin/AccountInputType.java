package com.newland.mtype.module.common.pin;

/** Stand-in for the Newland ME3x SDK (not served): whether the PIN block binds the card number; only the constants the callers use. */
public enum AccountInputType {
    USE_ACCOUNT
}
