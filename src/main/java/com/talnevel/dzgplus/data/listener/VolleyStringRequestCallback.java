/*
 * Callback contract that receives either a string response or the Throwable that ended the
 * request.
 */
package com.talnevel.dzgplus.data.listener;

public interface VolleyStringRequestCallback {

    void onResponse(String response);

    void onError(Throwable t);
}
