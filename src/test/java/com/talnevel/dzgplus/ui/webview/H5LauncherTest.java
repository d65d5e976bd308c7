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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The privacy link of the first-launch dialog opens the H5 page screen on the privacy URL. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class H5LauncherTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void privacyLinkOpensThePrivacyPageInCommonH5Activity() {
        AppPrefs.INSTANCE.setPrivacyPolicy(false);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DialogFragment[] dialog = new DialogFragment[1];
        StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            dialog[0] = (DialogFragment) launch.getSupportFragmentManager().findFragmentByTag("TAG");
            return dialog[0] != null && dialog[0].getView() != null;
        });
        TextView content = dialog[0].getView().findViewById(R.id.tvPrivacyContent);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[1].onClick(content);

        Intent page = shadowOf(launch).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppUrls.INSTANCE.getPrivacyUrl(), page.getStringExtra("url"));
        CommonH5Activity h5 = Robolectric.buildActivity(CommonH5Activity.class, page).setup().get();
        assertEquals("隐私政策", ((TextView) h5.findViewById(R.id.tvTitleBarCenter)).getText().toString());
        WebView webView = h5.getAgentWeb().getWebCreator().getWebView();
        assertEquals(AppUrls.INSTANCE.getPrivacyUrl(), shadowOf(webView).getLastLoadedUrl());
    }
}
