package com.teltalor.het.tms_for_noack;

import com.teltalor.het.api.CRC16;

/**
 * The download library's name for api.CRC16 (the same class).
 */
public class L_CRC16 extends CRC16 {
}
