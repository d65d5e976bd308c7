/*
 * Holds the content of one share request, shows a dialog of platforms and sends the chosen
 * platform's share through an IShare manager. Builder collects content, app ids, grid span count,
 * platform list and listener; create refuses a missing activity or shareType. Constructing a Share
 * immediately builds and shows the ShareDialogFragment, then stores the content. A tap in the
 * dialog first notifies the SharePlatformListener, then shareByPosition creates a new WeChat or QQ
 * manager and shareType calls the IShare method that matches shareType. The host activity must
 * forward onActivityResult here so QQ results reach the last QQ manager's listener.
 */
package com.talnevel.sharelib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.talnevel.sharelib.IShare;
import com.talnevel.sharelib.QQShareManager;
import com.talnevel.sharelib.SharePlatform;
import com.talnevel.sharelib.SharePlatformListener;
import com.talnevel.sharelib.ShareType;
import com.talnevel.sharelib.WeChatShareManager;

import java.util.List;

public class Share {

    private Activity activity;
    /**
     * Created and shown by the private constructor; showDialog shows the same instance again.
     */
    private ShareDialogFragment dialog;

    private String shareText;
    private String title;
    private String description;
    private String imagePath;
    private Bitmap bitmap;
    private Bitmap thumbnail;
    private String webPageUrl;
    private String filePath;
    private byte[] imageData;
    /**
     * Selects which IShare method shareType calls, and so which of the content fields above are
     * used.
     */
    private ShareType shareType;
    private String wxAppId;
    private String qqAppId;
    /**
     * Null until the first platform tap, then replaced by a new manager on each tap;
     * onActivityResult only sees the latest one.
     */
    private IShare shareManager;

    public static class Builder {

        /**
         * Used only when the platform list is non-empty; it stays 0 if never set.
         */
        private int spanCount;
        private List<SharePlatformData> sharePlatforms;
        private SharePlatformListener listener;

        private Activity activity;
        private String shareText;
        private String title;
        private String description;
        private String imagePath;
        private Bitmap bitmap;
        private Bitmap thumbnail;
        private String webPageUrl;
        private String filePath;
        private byte[] imageData;
        private ShareType shareType;
        private String wxAppId;
        private String qqAppId;

        public Builder(Activity context) {
            this.activity = context;
        }

        public Builder setShareText(String shareText) {
            this.shareText = shareText;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * The thumbnail is stored with the path because the IMAGE_FILE share takes both.
         */
        public Builder setImagePath(String imagePath, Bitmap thumbnail) {
            this.imagePath = imagePath;
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setWebPageUrl(String webPageUrl) {
            this.webPageUrl = webPageUrl;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setImageData(byte[] imageData) {
            this.imageData = imageData;
            return this;
        }

        public Builder setShareType(ShareType shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public Builder setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
            return this;
        }

        public Builder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder setPlatformsListData(List<SharePlatformData> sharePlatforms) {
            this.sharePlatforms = sharePlatforms;
            return this;
        }

        public Builder setListener(SharePlatformListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Only activity and shareType are checked; every other field may stay null and is passed
         * to the managers as is.
         */
        public Share create() {
            if (this.activity != null && this.shareType != null) {
                return new Share(activity, spanCount, sharePlatforms, listener,
                        shareText, title, description, imagePath, bitmap, thumbnail, webPageUrl, filePath, imageData, shareType, wxAppId, qqAppId);
            } else {
                throw new RuntimeException("context or shareType is null!");
            }
        }

    }

    public Share(Activity activity, int spanCount, List<SharePlatformData> sharePlatforms, SharePlatformListener listener, String shareText, String title, String description,
                 String imagePath, Bitmap bitmap, Bitmap thumbnail, String webPageUrl, String filePath, byte[] imageData,
                 ShareType shareType, String wxAppId, String qqAppId) {
        // The private constructor runs first and uses its activity parameter because this.activity
        // is still null there; the content fields assigned after it are read by the tap callback
        // only at tap time, so they are set by then.
        this(activity, spanCount, sharePlatforms, listener);
        this.activity = activity;
        this.shareText = shareText;
        this.title = title;
        this.description = description;
        this.imagePath = imagePath;
        this.bitmap = bitmap;
        this.thumbnail = thumbnail;
        this.webPageUrl = webPageUrl;
        this.filePath = filePath;
        this.imageData = imageData;
        this.shareType = shareType;
        this.wxAppId = wxAppId;
        this.qqAppId = qqAppId;
    }

    private Share(Activity activity, int spanCount, List<SharePlatformData> sharePlatforms, SharePlatformListener listener) {
        // A null or empty list falls back to the fragment's no-argument constructor.
        if (sharePlatforms != null && sharePlatforms.size() > 0) {
            dialog = ShareDialogFragment.newInstance(spanCount, sharePlatforms);
        } else {
            dialog = new ShareDialogFragment();
        }
        dialog.setOnSharePositionListener(new ShareDialogFragment.OnSharePositionListener() {
            @Override
            public void onShare(SharePlatformData platformData) {
                if (listener != null) {
                    listener.onSharePlatform(platformData);
                }
                // The listener is notified before the share starts, so it sees the choice even
                // when the manager then does nothing.
                shareByPosition(platformData);
            }
        });
        dialog.show(activity.getFragmentManager(), "aa");
    }

    /**
     * Only WECHAT, WECHATMOMENT, QQ and QZONE start a share; a null platform makes the enum switch
     * throw NullPointerException.
     */
    private void shareByPosition(SharePlatformData platformData) {
        switch (platformData.getSharePlatform()) {
            case WECHAT:
            case WECHATMOMENT:
                // WeChat gets the application context, while QQ gets the activity, which
                // doShareToQQ passes to shareToQQ.
                shareManager = new WeChatShareManager(activity.getApplicationContext(), wxAppId);
                shareType(platformData.getSharePlatform());
                break;
            case QQ:
            case QZONE:
                shareManager = new QQShareManager(activity, qqAppId);
                shareType(platformData.getSharePlatform());
                break;
        }

    }

    /**
     * Return values are ignored and a null result listener is passed; a shareType matching none of
     * the branches shares nothing.
     */
    private void shareType(SharePlatform sharePlatform) {
        if (shareType == ShareType.TEXT) {
            shareManager.shareText(shareText, title, description, sharePlatform, null);
        } else if (shareType == ShareType.IMAGE_BITMAP) {
            shareManager.shareImage(bitmap, title, description, sharePlatform, null);
        } else if (shareType == ShareType.IMAGE_BYTES) {
            shareManager.shareImage(imageData, title, description, sharePlatform, null);
        } else if (shareType == ShareType.IMAGE_FILE) {
            shareManager.shareImage(imagePath, thumbnail, title, description, sharePlatform, null);
        } else if (shareType == ShareType.WEB_URL) {
            shareManager.shareWebPage(webPageUrl, title, description, sharePlatform, null);
        } else if (shareType == ShareType.FILE) {
            shareManager.shareFile(filePath, title, description, sharePlatform, null);
        }
    }

    public void showDialog() {
        if (dialog != null && activity != null) {
            dialog.show(activity.getFragmentManager(), "share");
        }
    }

    /**
     * Acts only for requestCode Constants.REQUEST_API and only when the last manager is a
     * QQShareManager, handing its listener to the SDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //如果有分享，并且requestCode = 10103，那么就会请求到qq分享回来的监听接口
        if (requestCode == Constants.REQUEST_API) {
            if (shareManager instanceof QQShareManager) {
                IUiListener iUiListener = ((QQShareManager) shareManager).getUiListener();
                if (iUiListener != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
                }
            }
        }
    }
}
