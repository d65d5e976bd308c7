/*
 * Single callback that reports a display result as an Event.OprResEnum.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.utils.Event;

public interface OnDisplayQRCodeListener {
    void OnDisplayResult(Event.OprResEnum result);
}
