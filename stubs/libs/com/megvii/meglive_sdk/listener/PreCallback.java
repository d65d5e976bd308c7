// Stand-in for Megvii MegLive's PreCallback: progress of the pre-detection step.
package com.megvii.meglive_sdk.listener;

public interface PreCallback {
    void onPreStart();

    void onPreFinish(String token, int errorCode, String errorMessage);
}
