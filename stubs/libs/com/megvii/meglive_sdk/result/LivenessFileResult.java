// Stand-in for Megvii MegLive's LivenessFileResult: result code (1000 = success) and the files of a detection.
package com.megvii.meglive_sdk.result;

public class LivenessFileResult {
    private final Integer resultCode;
    private final LivenessFile[] livenessFiles;

    public LivenessFileResult(Integer resultCode, LivenessFile[] livenessFiles) {
        this.resultCode = resultCode;
        this.livenessFiles = livenessFiles;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public LivenessFile[] getLivenessFiles() {
        return livenessFiles;
    }
}
