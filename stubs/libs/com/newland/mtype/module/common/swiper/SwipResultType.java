package com.newland.mtype.module.common.swiper;

/** Stand-in for the Newland ME3x SDK (not served): the result of a track read; only the constants the callers use. */
public enum SwipResultType {
    SUCCESS
}
