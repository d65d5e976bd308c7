/*
 * Drives the login screen under Robolectric against the StubServerRule server. Each test registers
 * a random phone and password, then enters digits through the screen's own keypad rather than
 * setting text. One test taps login and checks three results: the screen finishes, MainActivity is
 * started and the phone is stored in AppPrefs. The other switches to code login through a dialog,
 * then checks that the latest dialog is closed once the code-sent toast appears.
 */
package com.talnevel.dzgplus.ui.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.klehb.R;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The older login screen (nothing in the program starts it): a password typed on its own keyboard logs in; a code request closes its loading. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginActivityTest {

    /**
     * Each test registers its account in this rule's store before building the screen.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** Lifts a finger on the field, then presses the keyboard's keys for each digit. */
    private static void typeOnKeyboard(Activity a, int field, String digits) {
        // Only an ACTION_UP at (1,1) is sent, with one timestamp as both down and event time, so
        // the field has to bring up the keypad on the up event alone.
        long t = SystemClock.uptimeMillis();
        a.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        ViewGroup keyboard = a.findViewById(R.id.input_keyboard);
        for (char c : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // Keys are matched by their visible text. keys.get(0) throws when no key carries the
            // character, so digits may only hold characters that appear on the keypad.
            keyboard.findViewsWithText(keys, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
    }

    @Test
    public void passwordTypedOnItsKeyboardLogsInAndEntersMain() {
        // The random value cast to int falls in 0..99999999 and is zero-padded to eight digits,
        // e.g. 1230000 becomes "01230000", so the phone is always 11 digits.
        String phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        server.store().register(phone, "135790");
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeOnKeyboard(a, R.id.etPhone, phone);
        typeOnKeyboard(a, R.id.etPwd, "135790");
        assertEquals(phone, ((EditText) a.findViewById(R.id.etPhone)).getText().toString());
        a.findViewById(R.id.btnLogin).performClick();
        // Login answers asynchronously, so the started activity is read only after the screen is
        // finishing.
        await(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, AppPrefs.INSTANCE.getPhone());
    }

    @Test
    public void smsCodeRequestClosesItsLoading() {
        String phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        server.store().register(phone, "135790");
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeOnKeyboard(a, R.id.etPhone, phone);
        a.findViewById(R.id.tvCodeLogin).performClick();
        // The dialog opened by tvCodeLogin offers tvLoginByCode, and login is tapped only after
        // choosing it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLoginByCode).performClick();
        a.findViewById(R.id.btnLogin).performClick();
        await(() -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog here is the one shown while the code request ran, so it must already
        // be dismissed when the toast arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
