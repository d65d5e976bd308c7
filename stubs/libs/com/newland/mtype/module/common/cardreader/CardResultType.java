package com.newland.mtype.module.common.cardreader;

/** Stand-in for the Newland ME3x SDK (not served): how a swipe went; only the constants the callers use. */
public enum CardResultType {
    SWIPE_CARD_SUCCESS, SWIPE_CARD_FAILED
}
