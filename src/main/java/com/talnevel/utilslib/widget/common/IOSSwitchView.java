/*
 * Custom-drawn two-state toggle. A click flips the opened flag and repaints, then walks the
 * Context chain through ContextWrapper base contexts to find an OnSwitchChangedListener and calls
 * its opened or closed method. setOpened repaints without notifying anyone, so a state set from
 * code raises no callback.
 */
package com.talnevel.utilslib.widget.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * iOS-style on/off switch: a rounded track with a round thumb at the right when opened. A tap
 * flips it and tells the screen it sits in, when that screen is an OnSwitchChangedListener.
 */
public class IOSSwitchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean opened;

    public IOSSwitchView(Context context) {
        this(context, null);
    }

    public IOSSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        setOpened(!opened);
        Context context = getContext();
        // The view's Context may be a wrapper around the listener, so base contexts are unwrapped
        // until a listener or a non-wrapper is reached; when none is found the flip still happens,
        // silently.
        while (!(context instanceof OnSwitchChangedListener) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof OnSwitchChangedListener) {
            if (opened) {
                ((OnSwitchChangedListener) context).onSwitchOpened(this);
            } else {
                ((OnSwitchChangedListener) context).onSwitchClosed(this);
            }
        }
        // Returns true to mark the click as handled even when no listener was found.
        return true;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The radius is half the height, which gives fully round track ends; the thumb is drawn
        // 2px smaller to leave a rim.
        float r = h / 2f;
        paint.setColor(opened ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xE5, 0xE5, 0xE5));
        canvas.drawRoundRect(0, 0, getWidth(), h, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb centre sits r from the left edge when closed and r from the right edge when
        // opened; width 100 and height 40 put it at x = 20 or x = 80.
        canvas.drawCircle(opened ? getWidth() - r : r, r, r - 2, paint);
    }

    /**
     * Implemented by the hosting context, which performClick finds by unwrapping.
     */
    public interface OnSwitchChangedListener {
        void onSwitchOpened(IOSSwitchView switchView);

        void onSwitchClosed(IOSSwitchView switchView);
    }
}
