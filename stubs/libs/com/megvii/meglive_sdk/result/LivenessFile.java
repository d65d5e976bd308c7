// Stand-in for Megvii MegLive's LivenessFile: one file (a captured frame) of a detection.
package com.megvii.meglive_sdk.result;

public class LivenessFile {
    private final String path;

    public LivenessFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
