/*
 * Callbacks that mirror Android lifecycle stages, from onCreate with saved state through
 * onDestroy.
 */
package com.talnevel.baselib.listener;

import android.os.Bundle;

public interface LifeCycleListener {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroyView();

    void onDestroy();

}
