/*
 * Progress callbacks for HttpManager.checkUenHost: start, host found, or error.
 */
package com.talnevel.baselib.net.retrofit;

public interface CheckHostListener {

    void onStart();
    void onFinish();
    void onError(String msg);

}
