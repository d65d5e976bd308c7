package com.teltalor.het.flowcontrol;

/**
 * Who a ReliableBurstData works for (the BLE link that owns it).
 */
public interface ReliableBurstDataDelegate {
}
