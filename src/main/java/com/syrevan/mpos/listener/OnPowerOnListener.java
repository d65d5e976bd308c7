/*
 * Power-on outcome callbacks with no payload.
 */
package com.syrevan.mpos.listener;

public interface OnPowerOnListener {
    void OnPowerOnSuccess();
    void OnPowerOnFail();
}
