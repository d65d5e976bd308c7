package com.newland.mtype;

/** Stand-in for the Newland ME3x SDK (not served): the reader's modules; only the constants the callers use. */
public enum ModuleType {
    COMMON_PININPUT, COMMON_SECURITY, COMMON_LCD, COMMON_KEYBOARD, COMMON_CARDREADER, COMMON_SWIPER, COMMON_EMV, COMMON_QPBOC, COMMON_ICCARD, COMMON_NCCARD, COMMON_RFCARD
}
