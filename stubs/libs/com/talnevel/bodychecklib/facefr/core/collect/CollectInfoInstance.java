// Stand-in for the face-check library (not in the tree): what the environment and liveness checks
// collected, handed to the caller as one result string (Base64 of the face and action frames).
package com.talnevel.bodychecklib.facefr.core.collect;

import android.content.Context;
import android.util.Base64;

import java.util.List;

public final class CollectInfoInstance {
    private static CollectInfoInstance instance;

    private byte[] faceBytes;
    private List images;
    private boolean liveness;
    private boolean hasSession;
    private String sessionId;

    private CollectInfoInstance() {
    }

    public static CollectInfoInstance getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new CollectInfoInstance();
    }

    public void setFaceBytes(byte[] faceBytes) {
        this.faceBytes = faceBytes;
    }

    public void setImages(List images) {
        this.images = images;
    }

    public void setLiveness(boolean liveness) {
        this.liveness = liveness;
    }

    public void setHasSession(boolean hasSession) {
        this.hasSession = hasSession;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean hasCollectResult() {
        return faceBytes != null && liveness;
    }

    public String getCollectResult() {
        StringBuilder sb = new StringBuilder(Base64.encodeToString(faceBytes, Base64.NO_WRAP));
        if (images != null) {
            for (Object image : images) sb.append(',').append(Base64.encodeToString((byte[]) image, Base64.NO_WRAP));
        }
        if (hasSession) sb.append(';').append(sessionId);
        return sb.toString();
    }
}
