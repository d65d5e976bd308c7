package com.talnevel.dzgplus.ui.account;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talnevel.dzgplus.ui.settings.GestureEditActivity;
import com.talnevel.dzgplus.ui.settings.GesturePadView;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.klehb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each through the screens' own code against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountJobsTest {

    /** Draws a pattern on the pad: finger down on the first dot, across the others, up. */
    private static void draw(GesturePadView pad, int... dots) {
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            x = pad.getWidth() * (dots[i] % 3 * 2 + 1) / 6f;
            y = pad.getHeight() * (dots[i] / 3 * 2 + 1) / 6f;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void gestureLockIsDrawnTwiceAndStored() {
        Activity edit = Robolectric.buildActivity(GestureEditActivity.class).setup().get();
        GesturePadView pad = edit.findViewById(R.id.gesturePad);
        draw(pad, 0, 1);
        assertEquals("至少连接4个点，请重新绘制", text(edit, R.id.tvGestureTip));
        draw(pad, 0, 1, 2, 5, 8);
        draw(pad, 0, 1, 2, 5, 7);
        assertEquals("与上次绘制不一致，请重新绘制", text(edit, R.id.tvGestureTip));
        draw(pad, 0, 1, 2, 5, 8);
        draw(pad, 0, 1, 2, 5, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        assertEquals("01258", AppPrefs.INSTANCE.getGesture());
    }
}
