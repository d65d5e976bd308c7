package com.teltalor.het.tms_for_noack;

import com.teltalor.het.api.FrameParseException;

/**
 * The download library's name for api.FrameParseException (the same class).
 */
public class L_FrameParseException extends FrameParseException {

    public L_FrameParseException(String message) {
        super(message);
    }
}
