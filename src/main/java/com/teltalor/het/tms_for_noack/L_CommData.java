package com.teltalor.het.tms_for_noack;

import com.teltalor.het.api.CommData;

import java.util.List;

/**
 * The download library's name for api.CommData (the same class).
 */
public class L_CommData extends CommData {

    public L_CommData(byte type, List<Byte> data) {
        super(type, data);
    }
}
