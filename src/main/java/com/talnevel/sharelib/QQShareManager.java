/*
 * Adapts the IShare interface to the Tencent QQ SDK, but only local image files and web pages are
 * actually sent; the other share methods return false and do nothing. The constructor creates a
 * Tencent instance for the given app id and one listener that only logs. Each supported share
 * fills a Bundle with QQShare keys, sets one Qzone flag bit chosen by platform, and hands it
 * through doShareToQQ to Tencent.shareToQQ. The same listener is exposed through getUiListener so
 * the host screen can pass activity results back to the SDK.
 */
package com.talnevel.sharelib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareManager implements IShare {

    private static final String TAG = "QQShareManager";

    private Activity activity;
    private Tencent tencent;
    /**
     * Single listener shared by every share call; the same instance must reach
     * Tencent.onActivityResultData for results to be delivered.
     */
    private IUiListener uiListener;

    public QQShareManager(Activity activity, String qqAppId) {
        this.activity = activity;
        //这个appid是在申请QQ接口是官方颁发的唯一鉴证
        tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
        // Only logs; the ShareResultListener passed to each share method is never called from
        // here.
        uiListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.d(TAG, "onComplete: ");
            }

            @Override
            public void onError(UiError uiError) {
                Log.d(TAG, "onError: ");
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel: ");
            }
        };
    }

    public IUiListener getUiListener() {
        return uiListener;
    }

    @Override
    public boolean shareText(String text, String title, String description, SharePlatform sharePlatform, ShareResultListener listener) {
        return false;
    }

    @Override
    public boolean shareImage(Bitmap bitmap, String title, String description, SharePlatform sharePlatform, ShareResultListener listener) {
        return false;
    }

    @Override
    public boolean shareImage(String imagePath, Bitmap thumbnail, String title, String description, SharePlatform sharePlatform, ShareResultListener listener) {

        // Only the local path is sent; thumbnail, title and description are not put in the bundle.
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        int share = 0;
        // share starts at 0, so exactly one flag ends up set: QQ hides the Qzone item, and any
        // other platform, QZONE included, sets the Qzone auto-open flag.
        if (sharePlatform == SharePlatform.QQ) {
            share |= QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE;
        } else {
            share |= QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
        }
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, share);
        doShareToQQ(params);
        // True only means the bundle was passed on; it is also returned when doShareToQQ skips the
        // call because tencent is null.
        return true;
    }

    @Override
    public boolean shareImage(byte[] imageData, String title, String description, SharePlatform sharePlatform, ShareResultListener listener) {
        return false;
    }

    @Override
    public boolean shareWebPage(String url, String title, String description, SharePlatform sharePlatform, ShareResultListener listener) {

        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        int share = 0;
        if (sharePlatform == SharePlatform.QQ) {
            share |= QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE;
        } else {
            share |= QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
        }
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, share);
        doShareToQQ(params);
        return true;
    }

    @Override
    public boolean shareFile(String filePath, String title, String description, SharePlatform sharePlatform, ShareResultListener listener) {
        return false;
    }

    /**
     * Requires a non-null Tencent instance; otherwise the request is dropped silently.
     */
    private void doShareToQQ(Bundle bundle) {
        if (tencent != null) {
            //第二个参数是分享的内容，第三个是分享结果的监听器
            tencent.shareToQQ(activity, bundle, uiListener);
        }
    }

}
