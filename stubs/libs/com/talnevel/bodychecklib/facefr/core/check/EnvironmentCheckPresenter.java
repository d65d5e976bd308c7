// Stand-in for the face-check library (not in the tree): the camera preview that checks light and face position.
package com.talnevel.bodychecklib.facefr.core.check;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

public interface EnvironmentCheckPresenter {
    void setCallback(EnvironmentCheckCallback callback);

    void setContainer(LinearLayout container);

    void setPreviewMirror(boolean mirror);

    void pause();

    void release();

    Bitmap getCapturedBitmap();
}
