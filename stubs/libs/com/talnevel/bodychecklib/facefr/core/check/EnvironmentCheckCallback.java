// Stand-in for the face-check library (not in the tree): the environment check's result.
package com.talnevel.bodychecklib.facefr.core.check;

public interface EnvironmentCheckCallback {
    void onCheckResult(int result);
}
