// Stand-in for Megvii MegLive's MegLiveManager: with no camera, a detection stores placeholder frames under the cache dir
// and reports them, so the caller's token / detect / upload flow runs.
package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.megvii.meglive_sdk.listener.DetectCallbackWithFile;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.result.LivenessFile;
import com.megvii.meglive_sdk.result.LivenessFileResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MegLiveManager {

    private static final int FRAME_COUNT = 4;
    private static MegLiveManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String packageName;
    private String bizToken;
    private int verticalDetectionType;

    public static synchronized MegLiveManager getInstance() {
        if (instance == null) {
            instance = new MegLiveManager();
        }
        return instance;
    }

    public void setManifestPack(Context context, String manifestPackage) {
        this.context = context.getApplicationContext();
        this.packageName = manifestPackage;
    }

    public void setVerticalDetectionType(int type) {
        this.verticalDetectionType = type;
    }

    /**
     * The host and language are ignored and no request is made; the result comes only from the
     * token and package checks below, whereas MegLive's preDetect contacts its server with the biz
     * token.
     */
    public void preDetect(Context context, final String bizToken, String language, String host, final PreCallback callback) {
        this.context = context.getApplicationContext();
        this.bizToken = bizToken;
        callback.onPreStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bizToken == null || bizToken.isEmpty()) {
                    callback.onPreFinish(bizToken, 1001, "ILLEGAL_PARAMETER");
                } else if (packageName != null && !packageName.equals(MegLiveManager.this.context.getPackageName())) {
                    callback.onPreFinish(bizToken, 1002, "WRONG_PACKAGE");
                } else {
                    callback.onPreFinish(bizToken, 1000, "SUCCESS");
                }
            }
        });
    }

    private File dirOf(String token) {
        return new File(context.getCacheDir(), "meglive/" + token);
    }

    /**
     * No camera or detection screen opens: the callback gets success as soon as the gray
     * placeholder frames are written, whereas MegLive runs a live face check first.
     */
    public void startDetectForLivenessFile(final DetectCallbackWithFile callback) {
        final String token = bizToken;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = dirOf(token);
                    dir.mkdirs();
                    Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(Color.GRAY);
                    File data = new File(dir.getParentFile(), token + ".zip");
                    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(data))) {
                        for (int i = 0; i < FRAME_COUNT; i++) {
                            File file = new File(dir, "frame_" + i + ".jpg");
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            }
                            zip.putNextEntry(new ZipEntry(file.getName()));
                            try (FileInputStream in = new FileInputStream(file)) {
                                byte[] buf = new byte[4096];
                                for (int n; (n = in.read(buf)) > 0; ) {
                                    zip.write(buf, 0, n);
                                }
                            }
                            zip.closeEntry();
                        }
                    }
                    callback.onDetectFinish(token, 1000, "SUCCESS", data.getAbsolutePath(), "meglive");
                } catch (IOException e) {
                    callback.onDetectFinish(token, 4200, "NO_WRITE_EXTERNAL_STORAGE_PERMISSION", null, "meglive");
                }
            }
        });
    }

    public LivenessFileResult getLivenessFiles(String token, String videoKey) {
        if (videoKey == null || videoKey.isEmpty()) {
            return new LivenessFileResult(2000, new LivenessFile[0]);
        }
        // FaceAuthActivity hands back the detection type it was given in place of the token: then the files
        // are those of the last detection.
        File dir = token != null && dirOf(token).isDirectory() ? dirOf(token) : bizToken == null ? null : dirOf(bizToken);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || files.length == 0) {
            return new LivenessFileResult(2100, new LivenessFile[0]);
        }
        Arrays.sort(files);
        LivenessFile[] result = new LivenessFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new LivenessFile(files[i].getAbsolutePath());
        }
        return new LivenessFileResult(1000, result);
    }
}
