package com.newland.mtype.module.common.pin;

/** Stand-in for the Newland ME3x SDK (not served): the MAC algorithm (the bank-card ECB MAC); only the constants the callers use. */
public enum MacAlgorithm {
    MAC_ECB
}
