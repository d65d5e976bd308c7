// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): shareToQQ hands the share to Android's
// own share sheet (ACTION_SEND: the local image as a stream, else title, summary and link as text) for result
// Constants.REQUEST_API; onActivityResultData reports RESULT_OK as onComplete and anything else as onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;

import java.io.File;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored in this stub, unlike the QQ SDK, which uses it.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Only the image, title, summary and link keys are read here: the request type and the cflag
     * Qzone flags are ignored, unlike in the QQ SDK, which acts on them.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        String image = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        if (image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
        } else {
            send.setType("text/plain");
            StringBuilder text = new StringBuilder();
            for (String key : new String[]{QQShare.SHARE_TO_QQ_TITLE, QQShare.SHARE_TO_QQ_SUMMARY, QQShare.SHARE_TO_QQ_TARGET_URL}) {
                String part = params.getString(key);
                if (part != null) {
                    text.append(text.length() > 0 ? "\n" : "").append(part);
                }
            }
            send.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        try {
            activity.startActivityForResult(Intent.createChooser(send, null), Constants.REQUEST_API);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, "no share target", appId));
            }
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_API || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(null);
        } else {
            listener.onCancel();
        }
        return true;
    }
}
