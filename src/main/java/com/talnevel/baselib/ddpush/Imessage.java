/*
 * A single callback that receives a message as a plain string.
 */
package com.talnevel.baselib.ddpush;

public interface Imessage {
    void onReceiveMessage(String msg);
}
