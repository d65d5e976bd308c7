/*
 * Each time a watched animation ends, this calls changeV, then raises the activity's shared
 * colorStepCount and picks the prompt text by the new count.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.g.ColorActionCodes;

final class ColorfulStepAnimListener extends AnimatorListenerAdapter {

    final FmpColorfulActivity activity;

    ColorfulStepAnimListener(FmpColorfulActivity activity) {
        this.activity = activity;
    }

	@Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        activity.changeV();

        // Advance the step counter and show the prompt for the next step
        activity.colorStepCount++;
        // Only counts 1 and 2 change the text, so a third end just calls changeV and raises the
        // count.
        if(activity.colorStepCount==1) {
            activity.changeText(ColorActionCodes.getText(2));
        } else if (activity.colorStepCount == 2) {
            activity.changeText(ColorActionCodes.getText(1));
            // fourAnim starts only after the second step.
            activity.fourAnim();
            return;
        }
    }
 }
