// Stand-in for the face-check library: with no camera, the check passes once the preview is given its
// container, with a plain grey frame as the captured face.
package com.talnevel.bodychecklib.facefr.core.check;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class EnvironmentCheckPresenterImpl implements EnvironmentCheckPresenter {
    private EnvironmentCheckCallback callback;
    private Bitmap captured;

    public EnvironmentCheckPresenterImpl(Context context) {
    }

    @Override
    public void setCallback(EnvironmentCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setContainer(LinearLayout container) {
        captured = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        captured.eraseColor(Color.GRAY);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onCheckResult(0);
        });
    }

    @Override
    public void setPreviewMirror(boolean mirror) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
        callback = null;
    }

    @Override
    public Bitmap getCapturedBitmap() {
        return captured;
    }
}
