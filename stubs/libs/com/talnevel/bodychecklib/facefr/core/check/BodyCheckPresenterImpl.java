// Stand-in for the face-check library: with no camera, the actions pass once the preview is given its
// container; each action leaves one plain frame, under a new session id.
package com.talnevel.bodychecklib.facefr.core.check;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.talnevel.bodychecklib.common.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BodyCheckPresenterImpl implements BodyCheckPresenter {
    private BodyCheckCallback callback;
    private int actionCount = 1;
    private final List<byte[]> images = new ArrayList<>();
    private String sessionId;

    public BodyCheckPresenterImpl(Context context) {
    }

    @Override
    public void setCheckType(int type) {
    }

    @Override
    public void setActionCount(int count) {
        actionCount = count;
    }

    @Override
    public void setTimeLimit(int seconds) {
    }

    @Override
    public void setLightLevel(int level) {
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
    }

    @Override
    public void setCallback(BodyCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setContainer(LinearLayout container) {
        images.clear();
        for (int i = 0; i < actionCount; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            images.add(BitmapUtils.toByteArray(frame));
        }
        sessionId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onBodyCheckSuccess(true);
        });
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
        callback = null;
    }

    @Override
    public List getCollectedImages() {
        return images;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }
}
