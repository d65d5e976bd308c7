// Stand-in for the face-check library (not in the tree): the liveness actions' result.
package com.talnevel.bodychecklib.facefr.core.check;

public interface BodyCheckCallback {
    void onBodyCheckSuccess(boolean liveness);

    void onBodyCheckFailed();
}
