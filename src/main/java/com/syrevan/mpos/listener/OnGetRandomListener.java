/*
 * Delivers a random value as a String, or signals an error with no detail.
 */
package com.syrevan.mpos.listener;

public interface OnGetRandomListener {
    void onReceiveRandom(String random);
    void onReceiveError();
}
