/*
 * Single callback that delivers the terminal time as a String.
 */
package com.syrevan.mpos.listener;

public interface OnGetTerminalTimeLisener {
    void OnGetTerminalTime(String time);
}
