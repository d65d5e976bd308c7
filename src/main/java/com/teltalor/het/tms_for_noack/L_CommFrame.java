package com.teltalor.het.tms_for_noack;

import com.teltalor.het.api.CommFrame;

/**
 * The download library's name for api.CommFrame (the same class).
 */
public class L_CommFrame extends CommFrame {
}
