/*
 * Publishes a release no newer than the app, clears the stored privacy consent and starts
 * LaunchActivity. It waits for the privacy dialog, clicks the second clickable span in its text,
 * and checks the started intent. It then builds CommonH5Activity from that intent and checks its
 * target class, url extra, title and the URL its web view loaded.
 */
package com.talnevel.dzgplus.ui.webview;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.launch.LaunchActivity;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.klehb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The privacy link of the first-launch dialog opens the H5 page screen on the privacy URL. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class H5LauncherTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void privacyLinkOpensThePrivacyPageInCommonH5Activity() throws Exception {
        // Up to date (no release newer than the app), first launch: the privacy dialog comes next.
        server.store().publishRelease("klhb", new Store.Release("0", "0", "", ""));
        // Clearing the stored consent makes this run count as a first launch.
        AppPrefs.INSTANCE.setPrivacyPolicy(false);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The dialog comes after the logo animation and the version check's reply.
        DialogFragment dialog = null;
        // Polls for up to 30 seconds of wall time; each pass advances the paused main looper by
        // 200 ms of virtual time and sleeps 5 ms to give the version check's reply time to arrive.
        // The loop also waits for getView(), because the fragment can be found before its view
        // exists.
        for (long end = System.currentTimeMillis() + 30_000; dialog == null || dialog.getView() == null; ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no privacy dialog");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(5);
            dialog = (DialogFragment) launch.getSupportFragmentManager().findFragmentByTag("TAG");
        }
        TextView content = dialog.getView().findViewById(R.id.tvPrivacyContent);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Index 1 is the second clickable span in the dialog text; the test expects it to be the
        // privacy link.
        links[1].onClick(content);

        Intent page = shadowOf(launch).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppUrls.INSTANCE.getPrivacyUrl(), page.getStringExtra("url"));
        // Building from the captured intent gives the H5 screen the url extra the launch screen
        // put in it.
        CommonH5Activity h5 = Robolectric.buildActivity(CommonH5Activity.class, page).setup().get();
        assertEquals("隐私政策", ((TextView) h5.findViewById(R.id.tvTitleBarCenter)).getText().toString());
        WebView webView = h5.getAgentWeb().getWebCreator().getWebView();
        assertEquals(AppUrls.INSTANCE.getPrivacyUrl(), shadowOf(webView).getLastLoadedUrl());
    }
}
