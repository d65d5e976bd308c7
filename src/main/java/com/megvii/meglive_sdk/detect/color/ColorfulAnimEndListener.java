/*
 * When an animation this listens to ends, runs the adapter's default end handling, then calls
 * finishResume on the owning FmpColorfulActivity.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ColorfulAnimEndListener extends AnimatorListenerAdapter {

    final FmpColorfulActivity activity;

    ColorfulAnimEndListener(FmpColorfulActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        activity.finishResume();
    }
}
