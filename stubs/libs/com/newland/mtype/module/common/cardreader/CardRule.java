package com.newland.mtype.module.common.cardreader;

/** Stand-in for the Newland ME3x SDK (not served): whether a chip card may fall back to its stripe; only the constants the callers use. */
public enum CardRule {
    ALLOW_LOWER, UN_ALLOW_LOWER
}
