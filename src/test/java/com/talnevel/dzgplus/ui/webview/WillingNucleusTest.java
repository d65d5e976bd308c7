/*
 * Builds WillingNucleusActivity and checks its title and loaded URL. It then hands the web view's
 * chrome client a hand-made PermissionRequest for video and audio capture. The request must stay
 * ungranted while the activity asks for camera and microphone, and is granted with the same
 * resources array once the permission result reports both as granted.
 */
package com.talnevel.dzgplus.ui.webview;

import android.Manifest;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.klehb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face-verification page: it opens the verification URL, and the page's camera and microphone
 * request is granted only after the user grants both runtime permissions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WillingNucleusTest {

    @Test
    public void pagePermissionIsGrantedAfterTheUserGrantsCameraAndMicrophone() {
        WillingNucleusActivity activity = Robolectric.buildActivity(WillingNucleusActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.main_webview);
        assertEquals("人脸核验", ((TextView) activity.findViewById(R.id.tvTitleBarCenter)).getText().toString());
        assertEquals(AppConfig.INSTANCE.getWillingNucleusUrl(), shadowOf(webView).getLastLoadedUrl());

        // A one-element array lets the anonymous request record what grant received; null means
        // grant has not been called.
        String[][] granted = new String[1][];
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        PermissionRequest request = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(AppConfig.INSTANCE.getWillingNucleusUrl()); }
            @Override public String[] getResources() { return resources; }
            @Override public void grant(String[] r) { granted[0] = r; }
            @Override public void deny() { }
        };
        // The chrome client is taken from the web view's shadow, which holds the client the
        // activity set.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(granted[0]);

        // Grant results of 0 equal PackageManager.PERMISSION_GRANTED, so both permissions are
        // reported as granted.
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new int[]{0, 0});
        assertArrayEquals(resources, granted[0]);
    }
}
