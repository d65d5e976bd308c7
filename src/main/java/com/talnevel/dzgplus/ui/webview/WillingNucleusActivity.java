/*
 * A plain Activity that loads the verification page named by AppConfig in a WebView and obtains
 * the camera and microphone access the page needs. initWebView installs a WebViewClient that
 * records each starting page in pageUrl and cancels loads with SSL errors, a
 * PermissionChromeClient and a WebViewJsBridge named "android", then configures the WebView and
 * loads the page. Permission requests use request code 11. Their outcome comes back through
 * onRequestPermissionsResult, or through onActivityResult after a visit to the app's settings
 * screen. A grant is reported to chromeClient.onPermissionsGranted, and a refusal either leads to
 * a settings prompt or finishes the activity.
 */
package com.talnevel.dzgplus.ui.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.klehb.R;

public class WillingNucleusActivity extends Activity {
    private WebView mWebView;
    private TextView titleView;
    private ImageButton backButton;
    private boolean needCamera;
    private boolean needAudio;
    private PermissionChromeClient chromeClient;
    /**
     * Package-visible and non-null while the settings prompt is open. Both dialog buttons and
     * onDestroy dismiss it and set it to null.
     */
    AlertDialog permissionDialog;
    /** The page the WebView shows (its URL when it started loading); the bridge reads it on its own thread. */
    private volatile String pageUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        initWebView();
        LinearLayout leftButton = (LinearLayout) findViewById(R.id.main_left_button);
        backButton = (ImageButton) findViewById(R.id.ivTitleBarLeft);
        titleView = (TextView) findViewById(R.id.tvTitleBarCenter);
        // The left container and the back icon behave the same way: step back in the WebView's
        // history, and finish only when there is no history left.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WillingNucleusActivity.this.mWebView.canGoBack()) {
                    WillingNucleusActivity.this.mWebView.goBack();
                } else {
                    WillingNucleusActivity.this.finish();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WillingNucleusActivity.this.mWebView.canGoBack()) {
                    WillingNucleusActivity.this.mWebView.goBack();
                } else {
                    WillingNucleusActivity.this.finish();
                }
            }
        });
        titleView.setText("\u4eba\u8138\u6838\u9a8c");
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.main_webview);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.getUrl();
                // Returning the superclass result keeps every navigation inside this WebView
                // rather than handing it to another app.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This is set when a load starts, so isVerificationPage already sees the new page
                // while it is still loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("DemoActivity",
                        "webview\u8bbf\u95ee\u7f51\u5740ssl\u8bc1\u4e66\u65e0\u6548\uff01\u8be2\u95ee\u5ba2\u6237");
                // cancel() stops the load, so a page with an invalid certificate is never shown;
                // only the log records the event.
                handler.cancel();
            }
        });
        chromeClient = new PermissionChromeClient(this);
        // The bridge and the chrome client are attached before loadUrl, so the very first page
        // already has both.
        mWebView.addJavascriptInterface(new WebViewJsBridge(this), "android");
        mWebView.setWebChromeClient(chromeClient);
        WebViewConfigurator.getInstance().configure(mWebView, getApplicationContext());
        mWebView.loadUrl(AppConfig.INSTANCE.getWillingNucleusUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("DemoActivity", "onActivityResult --------" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the app settings page: check the permissions again
        if (requestCode == 11) {
            Log.d("DemoActivity", "onActivityResult cameraAndSome");
            // Only the two flags differ here, with camera false and audio true. The check that
            // follows still tests both camera and audio.
            requestCameraAndAudioPermissions(false, true);
        }
    }

    /** The page shown is on the verification page's own scheme and host (AppConfig's URL): only it gets the token. */
    boolean isVerificationPage() {
        // Before any page has started, pageUrl is null and String.valueOf gives "null". That
        // string has no scheme, so the result is false.
        Uri page = Uri.parse(String.valueOf(pageUrl));
        Uri own = Uri.parse(AppConfig.INSTANCE.getWillingNucleusUrl());
        // Port and path are not compared. A page on the same scheme and host but a different path
        // passes, while http against https fails.
        return own.getScheme().equals(page.getScheme()) && own.getHost().equals(page.getHost());
    }

    public void requestCameraAndAudioPermissions(boolean needCamera, boolean needAudio) {
        Log.d("DemoActivity", "requestCameraAndSomePermissionsNew");
        this.needCamera = needCamera;
        this.needAudio = needAudio;
        // 0 is PERMISSION_GRANTED, and both permissions must be granted for the request to be
        // skipped.
        if (checkSdkPermission("android.permission.CAMERA") == 0 && checkSdkPermission("android.permission.RECORD_AUDIO") == 0) {
            chromeClient.onPermissionsGranted();
        } else {
            Log.d("DemoActivity", "checkSelfPermissionNew false");
            // On API 23 and later, both rationale branches make the same runtime request and
            // differ only in the log. Below 23 there is no runtime request, so the user is sent to
            // the settings prompt.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
                    Log.d("DemoActivity", "shouldShowRequestPermissionRationale false");
                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 11);
                } else {
                    Log.d("DemoActivity", "shouldShowRequestPermissionRationale true");
                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 11);
                }
            } else {
                requestPermissionFromSettings(11);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results follow the requested order: index 0 is the camera and index 1 is audio. An empty
        // array, which is what an interrupted request returns, is ignored.
        if (requestCode == 11 && grantResults.length > 0) {
            if (grantResults[0] == 0) {
                if (grantResults[1] == 0) {
                    Log.d("DemoActivity", "PERMISSION_QUEST_CAMERA_RECORD_VERIFY GRANTED  will=" + needAudio);
                    chromeClient.onPermissionsGranted();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
                    Toast.makeText(this,
                            "\u8bf7\u524d\u5f80\u8bbe\u7f6e->\u5e94\u7528->\u6743\u9650\u4e2d\u6253\u5f00\u5f55\u5236\u6743\u9650\uff0c\u5426\u5219\u529f\u80fd\u65e0\u6cd5\u6b63\u5e38\u8fd0\u884c",
                            Toast.LENGTH_LONG).show();
                    requestPermissionFromSettings(11);
                } else {
                    Log.d("DemoActivity", "onRequestPermissionsResult  record deny");
                    exitOnPermissionDenied();
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                Toast.makeText(this,
                        "\u8bf7\u524d\u5f80\u8bbe\u7f6e->\u5e94\u7528->\u6743\u9650\u4e2d\u6253\u5f00\u76f8\u673a\u6743\u9650\uff0c\u5426\u5219\u529f\u80fd\u65e0\u6cd5\u6b63\u5e38\u8fd0\u884c",
                        Toast.LENGTH_LONG).show();
                requestPermissionFromSettings(11);
            } else {
                Log.d("DemoActivity", "onRequestPermissionsResult  camera deny");
                exitOnPermissionDenied();
            }
        }
    }

    private void requestPermissionFromSettings(int requestCode) {
        showPermissionDialog(requestCode);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. OK opens the settings screen with
     * the same request code, so onActivityResult checks again on return; Cancel finishes the
     * activity.
     */
    private void showPermissionDialog(final int requestCode) {
        permissionDialog = new AlertDialog.Builder(this).setTitle("\u6743\u9650\u7533\u8bf7\u63d0\u793a")
                .setMessage("\u8bf7\u524d\u5f80\u8bbe\u7f6e->\u5e94\u7528->\u6743\u9650\u4e2d\u6253\u5f00\u76f8\u5173\u6743\u9650\uff0c\u5426\u5219\u529f\u80fd\u65e0\u6cd5\u6b63\u5e38\u8fd0\u884c\uff01")
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (WillingNucleusActivity.this.permissionDialog != null && WillingNucleusActivity.this.permissionDialog.isShowing()) {
                    WillingNucleusActivity.this.permissionDialog.dismiss();
                }
                WillingNucleusActivity.this.permissionDialog = null;
                WillingNucleusActivity.this.openAppSettings(requestCode);
            }
        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (WillingNucleusActivity.this.permissionDialog != null && WillingNucleusActivity.this.permissionDialog.isShowing()) {
                    WillingNucleusActivity.this.permissionDialog.dismiss();
                }
                WillingNucleusActivity.this.permissionDialog = null;
                if (!WillingNucleusActivity.this.isFinishing()) {
                    WillingNucleusActivity.this.finish();
                }
            }
        }).setCancelable(false).show();
    }

    private void openAppSettings(int requestCode) {
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
        // If no activity can handle the settings intent, nothing starts, and the activity stays
        // open with the dialog already gone.
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    private void exitOnPermissionDenied() {
        Toast.makeText(this, "\u7528\u6237\u62d2\u7edd\u4e86\u6743\u9650,\u9000\u51fa\u5237\u8138", Toast.LENGTH_SHORT).show();
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing avoids leaking its window after the activity
        // is destroyed.
        super.onDestroy();
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
    }

    private int checkSdkPermission(String permission) {
        // On API 23 and later, ContextCompat reports the runtime grant; below 23 the
        // PackageManager reports install-time grants. Both return 0 for granted and -1 for denied.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(this, permission);
            Log.d("DemoActivity", "checkSdkPermission >=23 " + checkSelfPermission + " permission=" + permission);
            return checkSelfPermission;
        }
        int checkPermission = getPackageManager().checkPermission(permission, getPackageName());
        Log.d("DemoActivity", "checkSdkPermission <23 =" + checkPermission + " permission=" + permission);
        return checkPermission;
    }

    public WillingNucleusActivity() {
        super();
    }
}
