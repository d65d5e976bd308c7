package com.talnevel.dzgplus.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview of the voice check (BaiDuVoiceActivity): a SurfaceView whose holder takes the
 * camera's preview and the recorder's video.
 */
public class CircleSurfaceView2 extends SurfaceView {

    public CircleSurfaceView2(Context context) {
        super(context);
    }

    public CircleSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
