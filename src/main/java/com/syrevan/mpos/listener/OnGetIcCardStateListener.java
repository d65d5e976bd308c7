/*
 * Single callback that reports an IC card state as an Event.ICCardStateEnum.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.utils.Event;

public interface OnGetIcCardStateListener {
    void onIcCardState(Event.ICCardStateEnum result);
}
