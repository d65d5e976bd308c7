package com.newland.mtype.module.common.cardreader;

/** Stand-in for the Newland ME3x SDK (not served): the card interfaces a read opens; only the constants the callers use. */
public enum OpenCardType {
    SWIPER, ICCARD, NCCARD
}
