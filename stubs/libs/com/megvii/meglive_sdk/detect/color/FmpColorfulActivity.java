// Stand-in for Megvii MegLive's colour-check activity (the SDK isn't served): only the members that the tree's two
// animator listeners of this package call. It keeps the step count and the prompt; it shows nothing.
package com.megvii.meglive_sdk.detect.color;

import android.app.Activity;

public class FmpColorfulActivity extends Activity {

    int colorStepCount;
    int colourChanges;
    String prompt;
    boolean lastStepStarted;

    void finishResume() {
        finish();
    }

    void changeV() {
        colourChanges++;
    }

    void changeText(String text) {
        prompt = text;
    }

    void fourAnim() {
        lastStepStarted = true;
    }
}
