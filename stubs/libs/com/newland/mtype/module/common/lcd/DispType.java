package com.newland.mtype.module.common.lcd;

/** Stand-in for the Newland ME3x SDK (not served): how the reader's screen shows text; only the constants the callers use. */
public enum DispType {
    NORMAL
}
