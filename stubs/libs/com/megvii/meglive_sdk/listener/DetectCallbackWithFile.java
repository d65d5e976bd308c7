// Stand-in for Megvii MegLive's DetectCallbackWithFile: result of a liveness detection, with the liveness data file.
package com.megvii.meglive_sdk.listener;

public interface DetectCallbackWithFile {
    void onDetectFinish(String token, int errorCode, String errorMessage, String livenessFilePath, String detectType);
}
