/*
 * Covers the start of the app: LaunchActivity asks the server replacement for the version, then
 * either shows the agreement dialog (tag "TAG") or starts the update screen for a required
 * release. After agreement it moves on to the welcome pages, whose next button marks the welcome
 * done and opens the login screen. The ad screen picks fingerprint login or the login screen from
 * the stored last login time. Screens are started with setup() and the main looper is idled, or
 * polled, so that posted work and server answers are handled before checking.
 */
package com.talnevel.dzgplus.ui.launch;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.account.login.LoginKlhbActivity;
import com.talnevel.dzgplus.ui.account.login.fingerprint.FingerprintAuthenticateActivity;
import com.talnevel.dzgplus.utils.AppPrefs;
import stubserver.Store;
import update.UpdateAppActivity;
import com.talnevel.klehb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: LaunchActivity asks the server replacement for the version, then goes on as its code says. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LaunchActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Polls until a fragment with the tag appears, idling the main looper for 100 ms on each try
     * so that the server's answer and the work it posts run in between; the one-element array
     * carries the result out of the lambda.
     */
    private static Fragment awaitFragment(LaunchActivity activity, String tag) {
        Fragment[] found = new Fragment[1];
        StubServerRule.await(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            found[0] = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void firstRunAsksForTheAgreementThenShowsTheWelcomePages() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        // The agreement dialog has the tag "TAG"; it appears only after the version answer, hence
        // the polling.
        DialogFragment dialog = (DialogFragment) awaitFragment(activity, "TAG");
        dialog.getDialog().findViewById(R.id.tvPrivacyAgree).performClick();
        // Idles the looper so the work posted by the click (saving the choice, starting the next
        // screen, finishing) runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPrefs.INSTANCE.isPrivacyPolicy());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FlashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void welcomePagesLeadToTheLoginScreenOnce() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        flash.findViewById(R.id.tvNext).performClick();
        assertFalse(AppPrefs.INSTANCE.isWelcomeFirstInstall());
        assertEquals(LoginKlhbActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adScreenGoesToFingerprintLoginOnlyWhileTheLastLoginIsFresh() {
        // With fingerprint login on and a last login of right now, the ad screen opens the
        // fingerprint screen.
        AppPrefs.INSTANCE.setGestureFingerprintLogin(true);
        AppPrefs.INSTANCE.setLastTime(System.currentTimeMillis());
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FingerprintAuthenticateActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        // The same settings with the last login 432,000,001 ms (just over five days) back send a
        // new ad screen to the login screen instead.
        AppPrefs.INSTANCE.setLastTime(System.currentTimeMillis() - 432_000_001L);
        ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginKlhbActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReleaseTheAppMustTakeIsOfferedBeforeTheAgreement() {
        // Published under the same name the launch screen checks; the test then expects the update
        // screen and no agreement dialog.
        server.store().publishRelease("klhb", new Store.Release("9.0.0", "9.0.0", "https://127.0.0.1/app.apk", "修复"));
        try {
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            Intent[] next = new Intent[1];
            // The update screen is looked for among the application's started activities, not the
            // launch activity's own, and the looper is idled between tries so the version answer
            // can arrive.
            StubServerRule.await(() -> {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            });
            assertEquals(UpdateAppActivity.class.getName(), next[0].getComponent().getClassName());
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG"));
        } finally {
            // Runs even when an assertion fails, putting back a low release so the update offer
            // does not carry over to other tests that use this store.
            server.store().publishRelease("klhb", new Store.Release("0.0.1", "0.0.0", "", ""));
        }
    }
}
