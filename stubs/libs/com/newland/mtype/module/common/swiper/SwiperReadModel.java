package com.newland.mtype.module.common.swiper;

/** Stand-in for the Newland ME3x SDK (not served): the tracks a read asks for; only the constants the callers use. */
public enum SwiperReadModel {
    READ_IC_SECOND_TRACK, READ_SECOND_TRACK, READ_THIRD_TRACK
}
