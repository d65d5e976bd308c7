package com.talnevel.dzgplus.ui.webview;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

/**
 * Passes the page's camera and microphone request to WillingNucleusActivity, which asks the user
 * for the permissions and calls onPermissionsGranted once both are held.
 */
public class PermissionChromeClient extends WebChromeClient {
    private final WillingNucleusActivity activity;
    private PermissionRequest pendingRequest;

    public PermissionChromeClient(WillingNucleusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        pendingRequest = request;
        activity.requestCameraAndAudioPermissions(true, true);
    }

    public void onPermissionsGranted() {
        if (pendingRequest != null) {
            pendingRequest.grant(pendingRequest.getResources());
            pendingRequest = null;
        }
    }
}
