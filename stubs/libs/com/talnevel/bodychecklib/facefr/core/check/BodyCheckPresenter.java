// Stand-in for the face-check library (not in the tree): the liveness actions (blink, nod, ...) on the camera.
package com.talnevel.bodychecklib.facefr.core.check;

import android.widget.LinearLayout;

import java.util.List;

public interface BodyCheckPresenter {
    void setCheckType(int type);

    void setActionCount(int count);

    void setTimeLimit(int seconds);

    void setLightLevel(int level);

    void setSoundEnabled(boolean enabled);

    void setCallback(BodyCheckCallback callback);

    void setContainer(LinearLayout container);

    void pause();

    void release();

    List getCollectedImages();

    String getSessionId();
}
