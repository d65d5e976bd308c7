/*
 * Films the user with a camera while the screen shows and speaks a deposit agreement, and listens
 * for the spoken reply 我同意 before uploading the clip and reporting it. init sets up speech
 * synthesis, the speech recognizer and the surface callbacks, then starts recording 100 ms later.
 * The speech engine's init callback reads the prompt aloud and, 16 s later, starts a recognition
 * session. That session calls showRetryDialog after 6 s unless agreed has become true. When a
 * partial result contains the phrase, onEvent stops the recorder 2 s later and calls
 * uploadVideoFile, whose success calls submitVideoInfo and opens the success screen. The camera,
 * recorder, speech engine, recognizer and handler are shared fields, torn down in
 * surfaceDestroyed, onStop and onDestroy.
 */
package com.talnevel.dzgplus.ui.bodyCheck;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.util.log.Logger;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.common.event.MessageEvent;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ShopModel;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.cache.AccountInfo;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.global.GlobalStore;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.CircleSurfaceView2;
import com.talnevel.dzgplus.widget.dialog.CommonDialog;
import com.talnevel.klehb.R;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.random.Random;
import kotlin.ranges.RangesKt;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.anko.internals.AnkoInternals;
import org.json.JSONObject;

/**
 * 人脸识别 录制视频同时语音识别
 */
public final class BaiDuVoiceActivity extends UenBaseActivity implements TextToSpeech.OnInitListener, EventListener {
    /**
     * Backing map for getView, created on first use and keyed by view id.
     */
    private HashMap _$_findViewCache;
    /**
     * When true, printLog appends the current time in milliseconds to every log line.
     */
    private boolean showTimestamp = true;
    private SurfaceHolder surfaceHolder;
    private CircleSurfaceView2 surfaceView;
    /**
     * Absolute path of the clip, set in startRecording and read by uploadVideoFile as the file to
     * send.
     */
    private String videoPath = "";
    /**
     * Value 1 makes setupCameraPreview and startRecording call Camera.open(1); any other value
     * makes them call Camera.open(0).
     */
    private int cameraFacing = 1;
    private byte[] previewBuffer = new byte[400];
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private TextToSpeech textToSpeech;
    private EventManager asrEventManager;
    /**
     * Nothing shown here sets this; while it stays false, beginAsrSession leaves the decoder key
     * out of its parameters.
     */
    private boolean useDecoder;
    /**
     * Set to true only by onEvent when the phrase is heard; the 6 s timeout in beginAsrSession
     * shows the retry dialog only while it is still false.
     */
    private Boolean agreed = false;
    /**
     * Runs the delayed ASR start, the ASR timeout and the post-agreement stop; onDestroy removes
     * all of its pending callbacks.
     */
    private final Handler handler = new Handler();
    private final Lazy shopModelLazy = LazyKt.lazy((Function0) new ShopModelFactory());
    /**
     * Built in uploadVideoFile and reused by submitVideoInfo, so the server receives the same key
     * the clip was stored under.
     */
    private String objectKey = "";
    private PutObjectRequest putObjectRequest;
    private OSSAsyncTask<?> uploadTask;
    /**
     * File name only, without the directory; videoPath holds the full path.
     */
    private String filePath;
    /**
     * The three credentials are read from GlobalStore once, when the activity object is built, not
     * when an upload starts.
     */
    private OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
            GlobalStore.INSTANCE.getAccessKeyId(),
            GlobalStore.INSTANCE.getAccessKeySecret(),
            GlobalStore.INSTANCE.getSecurityToken());
    /**
     * The OSS client is built by OssClientFactory on the first getOssClient call, which is the
     * first upload.
     */
    private final Lazy ossClientLazy = LazyKt.lazy((Function0) new OssClientFactory());

    @Override
    protected void initTitleBar() {
        TextView textView = (TextView) getView(R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvTitleBarCenter");
        textView.setText("人脸核验");
    }

    /**
     * Runs in this order: wire the views and speech objects, register the surface callbacks, then
     * schedule checkTtsLanguage and startRecording. The speech engine reports readiness separately
     * through onInit.
     */
    @Override
    @RequiresApi(17)
    protected void init() {
        StringBuilder localStringBuilder;
        this.surfaceView = (CircleSurfaceView2) this.findViewById(R.id.surfaceview);
        // The engine starts asynchronously and calls onInit on this activity when ready; it does
        // not speak here.
        this.textToSpeech = new TextToSpeech((Context) this, (TextToSpeech.OnInitListener) this);
        EventManager asrManager = EventManagerFactory.create((Context) this, "asr");
        Intrinsics.checkExpressionValueIsNotNull(asrManager, "EventManagerFactory.create(this, \"asr\")");
        this.asrEventManager = asrManager;
        // Registering this activity routes every recognizer callback to onEvent; beginAsrSession's
        // timeout and onEvent both unregister it again.
        this.asrEventManager.registerListener((EventListener) this);
        TextView textView = (TextView) this.getView(R.id.tvVoiceContent);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvVoiceContent");
        // Same prompt that onInit speaks, with the deposit amount from AccountInfo inserted before
        // 元.
        localStringBuilder = new StringBuilder();
        localStringBuilder.append("您正在办理示例支付银行卡受理终端并成为其特约商户，");
        localStringBuilder.append("您是否已全面知悉办理要求与内容认可开通时应刷卡支付开通服务费 ");
        localStringBuilder.append(AccountInfo.INSTANCE.getDepositAmount());
        localStringBuilder.append("元？如认可，请大声说出：我同意。");
        textView.setText((CharSequence) localStringBuilder.toString());
        CircleSurfaceView2 surface = this.surfaceView;
        // If the layout has no surfaceview, surfaceHolder stays null, no callback is added and the
        // preview is never started from here.
        this.surfaceHolder = surface != null ? surface.getHolder() : null;
        SurfaceHolder holder = (SurfaceHolder) this.surfaceHolder;
        if (holder != null) {
            holder.addCallback((SurfaceHolder.Callback) (new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder2) {
                    Intrinsics.checkParameterIsNotNull(holder2, "holder");
                    // The created holder replaces the stored one, so setupCameraPreview and
                    // startRecording bind to a live surface.
                    BaiDuVoiceActivity.this.surfaceHolder = holder2;
                    BaiDuVoiceActivity.this.setupCameraPreview();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder2, int format, int width, int height) {
                    Intrinsics.checkParameterIsNotNull(holder2, "holder");
                    BaiDuVoiceActivity.this.surfaceHolder = holder2;
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder2) {
                    Intrinsics.checkParameterIsNotNull(holder2, "holder");
                    // Stops and frees the recorder and camera as soon as the surface goes away;
                    // after that the recorder field is null.
                    BaiDuVoiceActivity.this.releaseCameraAndRecorder();
                }
            }));
        }

        (new Handler()).postDelayed((Runnable) (new java.lang.Runnable() {
            public final void run() {
                // Runs 100 ms after init. If surfaceCreated has not opened the camera by then,
                // startRecording opens one itself.
                BaiDuVoiceActivity.this.checkTtsLanguage();
                BaiDuVoiceActivity.this.startRecording();
            }
        }), 100L);
    }

    /**
     * Asks for simplified Chinese and only logs whether the engine refused it; the result is not
     * acted on. With no engine, result stays null and false is logged.
     */
    private final void checkTtsLanguage() {
        TextToSpeech tts = this.textToSpeech;
        Integer result;
        result = tts != null ? tts.setLanguage(Locale.SIMPLIFIED_CHINESE) : null;
        boolean status = result == Integer.valueOf(-1) || result == Integer.valueOf(-2);
        Log.d("TTSActivity", String.valueOf(status));
    }

    /**
     * Opens the chosen camera, sets 30 fps and a 90-degree display rotation, adds the preview
     * callback buffer, binds the surface, then starts the preview. An IOException from binding the
     * surface is only printed.
     */
    private final void setupCameraPreview() {
        try {
            this.camera = (Camera) (this.cameraFacing == 1 ? Camera.open(1) : Camera.open(0));
            Camera currentCamera = this.camera;
            Camera.Parameters parameters = currentCamera != null ? currentCamera.getParameters() : null;
            if (parameters != null) {
                parameters.setPreviewFrameRate(30);
            }

            Camera camera1 = this.camera;
            if (camera1 != null) {
                camera1.setParameters(parameters);
            }

            Camera camera2 = this.camera;
            if (camera2 != null) {
                camera2.setDisplayOrientation(90);
            }

            Camera camera3 = this.camera;
            if (camera3 != null) {
                camera3.addCallbackBuffer(previewBuffer);
            }

            Camera camera4 = this.camera;
            if (camera4 != null) {
                camera4.setPreviewDisplay(this.surfaceHolder);
            }

            Camera camera5 = this.camera;
            if (camera5 != null) {
                camera5.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures a MediaRecorder on the shared camera and starts writing the clip. MediaRecorder
     * needs its calls in this order: camera, then sources, then output format, then encoders and
     * output settings, then prepare and start.
     */
    @RequiresApi(17)
    private final void startRecording() {
        this.mediaRecorder = new MediaRecorder();
        if (this.camera == null) {
            // Covers the case where the surface callback has not opened a camera yet.
            this.camera = this.cameraFacing == 1 ? Camera.open(1) : Camera.open(0);
        }
        if (this.camera != null) {
            Camera camera = this.camera;
            if (camera != null) {
                camera.setDisplayOrientation(90);
            }
        }

        if (this.camera != null) {
            Camera camera = this.camera;
            if (camera != null) {
                // The camera must be unlocked before MediaRecorder.setCamera can take it over for
                // recording.
                camera.unlock();
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder recorder = this.mediaRecorder;
            if (recorder != null) {
                recorder.setCamera(this.camera);
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder recorder = this.mediaRecorder;
            if (recorder != null) {
                recorder.setAudioSource(1);
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder recorder = this.mediaRecorder;
            if (recorder != null) {
                recorder.setVideoSource(1);
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder recorder = this.mediaRecorder;
            if (recorder != null) {
                recorder.setOutputFormat(2);
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder recorder = this.mediaRecorder;
            if (recorder != null) {
                recorder.setAudioEncoder(3);
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder recorder = this.mediaRecorder;
            if (recorder != null) {
                recorder.setVideoEncoder(2);
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder mediaRecorder = this.mediaRecorder;
            if (mediaRecorder != null) {
                // 1048576 bits per second, which is 1 Mbit/s for the video track.
                mediaRecorder.setVideoEncodingBitRate(1048576);
            }
        }

        File videoDirectory = this.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // The file name is the current time in milliseconds plus .mp4, so each recording gets a
        // new file in the app's DCIM folder.
        this.filePath = System.currentTimeMillis() + ".mp4";
        File videoFile = new File(videoDirectory, this.filePath);
        this.videoPath = videoFile.getAbsolutePath();
        Log.i("TAG_CAMERA_ACTIVITY", "..." + this.videoPath);
        if (this.mediaRecorder != null) {
            MediaRecorder mediaRecorder = this.mediaRecorder;
            if (mediaRecorder != null) {
                mediaRecorder.setOutputFile(this.videoPath);
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder mediaRecorder = this.mediaRecorder;
            if (mediaRecorder != null) {
                mediaRecorder.setVideoSize(640, 480);
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder mediaRecorder = this.mediaRecorder;
            if (mediaRecorder != null) {
                // Stores a 270-degree rotation in the file's metadata for players to apply; the
                // recorded frames are not rotated.
                mediaRecorder.setOrientationHint(270);
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder mediaRecorder = this.mediaRecorder;
            if (mediaRecorder != null) {
                // Limits the clip to 30000 ms, which is 30 s.
                mediaRecorder.setMaxDuration(30000);
            }
        }

        if (this.mediaRecorder != null) {
            MediaRecorder mediaRecorder = this.mediaRecorder;
            if (mediaRecorder != null) {
                // Passes a null surface when no holder exists yet.
                mediaRecorder.setPreviewDisplay(this.surfaceHolder != null ? this.surfaceHolder.getSurface() : null);
            }
        }

        try {
            if (this.mediaRecorder != null) {
                MediaRecorder mediaRecorder = this.mediaRecorder;
                if (mediaRecorder != null) {
                    mediaRecorder.prepare();
                }
            }

            if (this.mediaRecorder != null) {
                MediaRecorder mediaRecorder = this.mediaRecorder;
                if (mediaRecorder != null) {
                    mediaRecorder.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText((Context) this, "视频录制失败", Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

    /**
     * Does nothing unless a camera is open; in that case it frees the recorder first and then the
     * camera. stop throws when nothing was recorded or the recorder already stopped, so that
     * exception is caught alone and reset and release still run.
     */
    private final void releaseCameraAndRecorder() {
        try {
            if (this.camera != null) {
                if (this.mediaRecorder != null) {
                    MediaRecorder recorder = this.mediaRecorder;
                    if (recorder != null) {
                        try {
                            recorder.stop();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (this.mediaRecorder != null) {
                    MediaRecorder recorder = this.mediaRecorder;
                    if (recorder != null) {
                        recorder.reset();
                    }
                }

                if (this.mediaRecorder != null) {
                    MediaRecorder recorder = this.mediaRecorder;
                    if (recorder != null) {
                        recorder.release();
                    }
                }

                this.mediaRecorder = null;

                Camera currentCamera = this.camera;
                if (currentCamera != null) {
                    // Clears any preview callback before stopping, so no frame is delivered to a
                    // released camera.
                    currentCamera.setPreviewCallback(null);
                }

                currentCamera = this.camera;
                if (currentCamera != null) {
                    currentCamera.stopPreview();
                }

                currentCamera = this.camera;
                if (currentCamera != null) {
                    currentCamera.release();
                }

                this.camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 0 is TextToSpeech.SUCCESS. On success the prompt is spoken and recognition is
     * scheduled; on any other status only a toast is shown and recognition never starts.
     */
    @Override
    public void onInit(int status) {
        if (status == 0) {
            this.checkTtsLanguage();
            if (this.textToSpeech != null) {
                if (this.textToSpeech != null) {
                    TextToSpeech pitchTts = this.textToSpeech;
                    if (pitchTts != null) {
                        // Normal pitch with a speech rate 1.2 times the default.
                        pitchTts.setPitch(1.0F);
                    }
                }

                if (this.textToSpeech != null) {
                    TextToSpeech rateTts = this.textToSpeech;
                    if (rateTts != null) {
                        rateTts.setSpeechRate(1.2F);
                    }
                }
                TextToSpeech tts;
                StringBuilder builder = new StringBuilder();
                builder.append("您正在办理示例支付银行卡受理终端并成为其特约商户，");
                builder.append("您是否已全面知悉办理要求与内容认可开通时应刷卡支付开通服务费 ");
                builder.append(AccountInfo.INSTANCE.getDepositAmount());
                builder.append("元？如认可，请大声说出：我同意");
                tts = this.textToSpeech;
                if (tts != null) {
                    // The spoken prompt matches the one shown on screen except for the final full
                    // stop.
                    tts.speak(builder.toString(), 1, null);
                }

            }

            // Starts recognition 16000 ms after init, a fixed wait for the prompt to finish; it
            // does not wait for a real end-of-speech signal.
            this.handler.postDelayed((Runnable) (new java.lang.Runnable() {
                public final void run() {
                    BaiDuVoiceActivity.this.beginAsrSession();
                }
            }), (long) 16000);
        } else {
            Toast.makeText((Context) this, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Clears the on-screen log, sends asr.start with JSON parameters, and arms a 6 s timeout that
     * ends the session unless agreement was heard.
     */
    private final void beginAsrSession() {
        TextView logView = (TextView) this.getView(R.id.txtLog);
        if (logView != null) {
            logView.setText((CharSequence) "");
        }

        // LinkedHashMap keeps insertion order, so the JSON is {"accept-audio-volume":false}, or
        // {"decoder":2,"accept-audio-volume":false} when useDecoder is true.
        Map param = new LinkedHashMap();
        if (this.useDecoder) {
            param.put("decoder", 2);
        }

        param.put("accept-audio-volume", false);
        String json = (new JSONObject(param)).toString();
        this.asrEventManager.send("asr.start", json, null, 0, 0);
        this.handler.postDelayed((Runnable) (new java.lang.Runnable() {
            public final void run() {
                // areEqual compares the boxed Boolean by value, so this holds only while onEvent
                // has not set agreed to true.
                if (Intrinsics.areEqual(BaiDuVoiceActivity.this.agreed, false)) {
                    BaiDuVoiceActivity.this.asrEventManager.send("asr.stop", null, null, 0,0);
                    // Unregistering before the dialog keeps late results from onEvent from setting
                    // agreed and starting an upload behind the dialog.
                    BaiDuVoiceActivity.this.asrEventManager.unregisterListener((EventListener) BaiDuVoiceActivity.this);
                    BaiDuVoiceActivity.this.showRetryDialog();
                }
            }
        }), 6000L);
        this.printLog("输入参数：" + json);
    }

    // Builds a random string of the given length from lowercase letters and digits.
    private final String generateRandomCode(int count) {
        // Code 97 is 'a', so the loop fills 'a' through 'z'.
        char[] letters = new char[26];
        int index = 0;
        int size = letters.length;

        while (index < size) {
            letters[index] = (char) (index + 97);
            ++index;
        }

        Iterable letterList = (Iterable) ArraysKt.asIterable(letters);
        char[] digits = new char[9];
        index = 0;

        for (size = digits.length; index < size; ++index) {
            // Code 48 is '0', so the nine slots hold '0' through '8'.
            digits[index] = (char) (index + 48);
        }

        // Union removes duplicates; letters and digits do not overlap, so the set holds 35
        // characters.
        Set characters = CollectionsKt.union(letterList, (Iterable) ArraysKt.asIterable(digits));
        Iterable range = (Iterable) RangesKt.until(0, count);
        Collection result = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10)));
        Iterator iterator = range.iterator();

        while (iterator.hasNext()) {
            ((IntIterator) iterator).nextInt();
            // Each pass picks one character uniformly from the set, using the default random
            // source.
            char c = (Character) CollectionsKt.random((Collection) CollectionsKt.toList((Iterable) characters), (Random) Random.Default);
            result.add(c);
        }

        // Empty separator, prefix and postfix, and limit -1 means no truncation, so a count of 20
        // gives a 20-character string.
        return (String) CollectionsKt.joinToString((Iterable) ((List) result), (CharSequence) "", "", "", -1, "...", null);
    }

    /**
     * Shows a blocking loader, builds a unique object key, and starts an asynchronous upload of
     * videoPath to the bucket. Success leads to submitVideoInfo; failure closes the screen.
     */
    private final void uploadVideoFile() {
        showLoading(null, false);
        StringBuilder localUriBuilder = new StringBuilder();
        localUriBuilder.append("mpos/sh/android/video/");
        localUriBuilder.append(ShopInfoStore.INSTANCE.getShopId());
        localUriBuilder.append("_1_");
        localUriBuilder.append(generateRandomCode(20));
        localUriBuilder.append(".mp4");
        // For shop id 123 the key is mpos/sh/android/video/123_1_ followed by 20 random characters
        // and .mp4.
        this.objectKey = localUriBuilder.toString();
        this.putObjectRequest = new PutObjectRequest(GlobalStore.INSTANCE.getBucketName(), this.objectKey, this.videoPath);
        this.putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The task is kept in uploadTask so that onStop and onDestroy can cancel it.
        this.uploadTask = this.getOssClient().asyncPutObject(this.putObjectRequest, (OSSCompletedCallback) (new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                dismissLoading();
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                // Only after the object is stored is the server told about it, using the objectKey
                // set above.
                submitVideoInfo();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Only one of the two exceptions is set, depending on whether the failure was local or on the service.
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                    clientExcepion.printStackTrace();
                }
                // Shows the client error message when there is one, otherwise a generic
                // upload-failed message.
                Toast.makeText((Context) BaiDuVoiceActivity.this, (CharSequence) (clientExcepion != null ? String.valueOf(clientExcepion.getMessage()) : "视频上传失败"), Toast.LENGTH_SHORT).show();
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    Toast.makeText((Context) BaiDuVoiceActivity.this, (CharSequence) String.valueOf(serviceException.getMessage()), Toast.LENGTH_SHORT).show();
                }
                // Any upload failure ends the screen; the user has to enter again to record a new
                // clip.
                BaiDuVoiceActivity.this.finish();
            }
        }));
        // Turns on OSS SDK logging after the task has been started.
        OSSLog.enableLog();
    }

    /**
     * Reports the uploaded video to the server with the shop id as a string, the terminal the deposit
     * is for (the apply number), the OSS object key and the deposit amount.
     */
    private final void submitVideoInfo() {
        // The request body comes from the param service and is passed unchanged to
        // uploadFaceVideo.
        String fundVerificationJson = ParamServiceProvider.instance.getParamService().submitDeviceDeposit(String.valueOf(ShopInfoStore.INSTANCE.getShopId()), AccountInfo.INSTANCE.getApplyNo(), this.objectKey, AccountInfo.INSTANCE.getDepositAmount());
        getShopModel4().uploadFaceVideo(fundVerificationJson, (ResponseCallback) (new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // The generic callback casts the data to String and hands it to the String
                // overload below.
                onSuccess((String) data);
            }

            @Override
            public void onSubscribe(Disposable subscribe) {
                Intrinsics.checkParameterIsNotNull(subscribe, "d");
                // Shows the loader again while the report request runs; the success and error
                // paths dismiss it.
                BaiDuVoiceActivity.this.showLoading(null, false);
            }

            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                dismissLoading();
                AnkoInternals.internalStartActivity(BaiDuVoiceActivity.this, BaiDuVoiceSuccessActivity.class, new Pair[0]);
                // Posts MessageEvent 1040 to the EventBus before this screen closes.
                EventBus.getDefault().post(new MessageEvent(1040));
                BaiDuVoiceActivity.this.finish();
            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                dismissLoading();
                Toast.makeText((Context) BaiDuVoiceActivity.this, (CharSequence) throwable.toString(), Toast.LENGTH_SHORT).show();
                BaiDuVoiceActivity.this.finish();
            }
        }));
    }

    /**
     * Frees the recorder, camera, speech engine and recognizer, clears the handler and cancels the
     * upload. Every step checks for null, because earlier paths may already have released and
     * cleared these fields.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mediaRecorder != null) {
            try {
                MediaRecorder recorder = this.mediaRecorder;
                if (recorder != null) {
                    recorder.setOnErrorListener(null);
                }

                recorder = this.mediaRecorder;
                if (recorder != null) {
                    recorder.setOnInfoListener(null);
                }

                recorder = this.mediaRecorder;
                if (recorder != null) {
                    recorder.setPreviewDisplay(null);
                }

                recorder = this.mediaRecorder;
                if (recorder != null) {
                    // stop throws if recording never started or already stopped; the catches only
                    // log it, so release below still runs.
                    recorder.stop();
                }
            } catch (IllegalStateException e) {
                Log.i("Exception", Log.getStackTraceString((Throwable) e));
            } catch (RuntimeException e) {
                Log.i("Exception", Log.getStackTraceString((Throwable) e));
            } catch (Exception e) {
                Log.i("Exception", Log.getStackTraceString((Throwable) e));
            }

            if (this.mediaRecorder != null) {
                MediaRecorder recorder = this.mediaRecorder;
                if (recorder != null) {
                    recorder.release();
                }
            }

            this.mediaRecorder = null;
        }

        if (this.camera != null) {
            Camera currentCamera = this.camera;
            if (currentCamera != null) {
                currentCamera.setPreviewCallback(null);
            }

            currentCamera = this.camera;
            if (currentCamera != null) {
                // Preview is stopped here, but the camera is released in the next block, which has
                // its own null check.
                currentCamera.stopPreview();
            }
        }

        if (this.camera != null) {
            Camera currentCamera = this.camera;
            if (currentCamera != null) {
                currentCamera.release();
            }

            this.camera = null;
        }
        if (this.textToSpeech != null) {
            TextToSpeech tts = this.textToSpeech;
            if (tts != null) {
                tts.stop();
            }

            tts = this.textToSpeech;
            if (tts != null) {
                tts.shutdown();
            }
        }
        // Stops and unregisters the recognizer even if the timeout or onEvent already did.
        this.asrEventManager.send("asr.stop", null, null, 0, 0);
        this.asrEventManager.unregisterListener((EventListener) this);
        // Removing every pending callback keeps the ASR start, the timeout and the post-agreement
        // stop-and-upload from running after the activity is gone.
        this.handler.removeCallbacksAndMessages(null);
        if (this.uploadTask != null) {
            if (this.uploadTask != null) {
                OSSAsyncTask task = this.uploadTask;
                if (task != null) {
                    task.cancel();
                }
            }

        }
    }

    /**
     * Shows a single-button dialog saying the reply was not heard; confirming closes the screen.
     * show throws IllegalStateException once the activity state is saved, and that is caught so
     * the timeout cannot crash the app.
     */
    private final void showRetryDialog() {
        try{
            CommonDialog dialog = CommonDialog.Companion.newInstance();
            dialog.setTitleText("请确认");
            dialog.setMessage("录制视频过程中, 未能检测到您的回复: 我同意, 请重新进入录制!");
            dialog.setConfirmText("确认");
            dialog.setShowCancel(false);
            dialog.show(getSupportFragmentManager(), "baiDuVoiceErrorDialog");
            // The listener is attached after show, so it is in place before the user can tap.
            dialog.setListener((CommonDialog.ConfirmListener) (new CommonDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    dialog.dismiss();
                    BaiDuVoiceActivity.this.finish();
                }

                @Override
                public void cancel() {
                    // The cancel button is hidden above, so this runs only if the dialog calls
                    // cancel some other way.
                    dialog.dismiss();
                }
            }));
        }catch (IllegalStateException e){
            e.printStackTrace();
        }


    }


    /**
     * Shuts down the speech engine and cancels any running upload whenever the activity is no
     * longer visible. A shut-down engine cannot speak again when the user returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.textToSpeech != null) {
            TextToSpeech tts = this.textToSpeech;
            if (tts != null) {
                tts.stop();
            }

            tts = this.textToSpeech;
            if (tts != null) {
                tts.shutdown();
            }
        }

        if (this.uploadTask != null) {
            if (this.uploadTask != null) {
                OSSAsyncTask task = this.uploadTask;
                if (task != null) {
                    task.cancel();
                }
            }

        }
    }

    /**
     * Handles every recognizer callback. Only asr.partial events whose params contain
     * results_recognition are checked for the phrase; all other events are just logged.
     * Exceptions, including JSON errors, are rethrown unwrapped.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        try {
            String logTxt = "name: " + name;
            // Prefix match: any event name starting with asr.partial takes this branch.
            boolean isPartial = StringsKt.startsWith(name, "asr.partial", false);
            if (isPartial) {
                if (params != null) {
                    CharSequence paramsText = (CharSequence) params;
                    // A partial event with null or empty params returns below without logging.
                    if (!(paramsText.length() == 0)) {
                        paramsText = (CharSequence) params;
                        if (StringsKt.contains(paramsText, (CharSequence) "\"results_recognition\"", false)) {
                            JSONObject parser = new JSONObject(params);
                            Logger.d("results_recognition", parser.getString("results_recognition"));
                            String recognition = parser.getString("results_recognition");
                            Intrinsics.checkExpressionValueIsNotNull((Object) recognition, "jsonObject.getString(\"results_recognition\")");
                            // Substring match, so any partial text containing 我同意, such as 我同意了,
                            // counts as agreement.
                            if (StringsKt.contains((CharSequence) recognition, (CharSequence) "我同意", false)) {
                                this.agreed = true;
                                // Unregistering stops further events here; agreed being true also
                                // makes the pending 6 s timeout do nothing.
                                this.asrEventManager.unregisterListener((EventListener) this);
                                // Recording goes on 2000 ms longer before the recorder is stopped,
                                // reset and freed and the clip is uploaded. The camera stays open
                                // until the surface or activity is destroyed.
                                this.handler.postDelayed((Runnable) (new java.lang.Runnable() {
                                    public final void run() {
                                        MediaRecorder recorder = BaiDuVoiceActivity.this.mediaRecorder;
                                        if (recorder != null) {
                                            recorder.stop();
                                        }

                                        recorder = BaiDuVoiceActivity.this.mediaRecorder;
                                        if (recorder != null) {
                                            recorder.reset();
                                        }

                                        recorder = BaiDuVoiceActivity.this.mediaRecorder;
                                        if (recorder != null) {
                                            recorder.release();
                                        }

                                        BaiDuVoiceActivity.this.mediaRecorder = null;
                                        BaiDuVoiceActivity.this.uploadVideoFile();
                                    }
                                }), 2000L);
                            }
                        } else {
                            paramsText = (CharSequence) params;
                            if (StringsKt.contains(paramsText, (CharSequence) "\"nlu_result\"", false)) {
                                // The UTF-8 text is decoded from data[offset, offset+length) only
                                // when length is positive and data is non-empty; null data with a
                                // positive length throws a NullPointerException.
                                if (length > 0) {
                                    Integer dataLength = data != null ? data.length : null;
                                    if (dataLength == null) {
                                        Intrinsics.throwNpe();
                                    }

                                    if (dataLength > 0) {
                                        logTxt = logTxt + ", 语义解析结果：" + new String(data, offset, length, Charsets.UTF_8);
                                    }
                                }
                            } else {
                                paramsText = (CharSequence) params;
                                if (StringsKt.contains(paramsText, (CharSequence) "\"partial_result\"", false)) {
                                    logTxt = logTxt + ", 临时识别结果：" + params;
                                } else {
                                    paramsText = (CharSequence) params;
                                    if (StringsKt.contains(paramsText, (CharSequence) "\"final_result\"", false)) {
                                        logTxt = logTxt + ", 最终识别结果：" + params;
                                    } else {
                                        logTxt = logTxt + " ;params :" + params;
                                        if (data != null) {
                                            logTxt = logTxt + " ;data length=" + data.length;
                                        }
                                    }
                                }
                            }
                        }

                        Log.d("PlayActivity", logTxt);
                        this.printLog(logTxt);
                        return;
                    }
                }

                return;
            } else {
                boolean isEmpty;
                if (params != null) {
                    CharSequence paramsText = (CharSequence) params;
                    if (paramsText.length() != 0) {
                        isEmpty = false;
                    } else {
                        isEmpty = true;
                    }

                    if (!isEmpty) {
                        logTxt = logTxt + " ;params :" + params;
                    }
                }

                if (data != null) {
                    logTxt = logTxt + " ;data length=" + data.length;
                }

                Log.d("PlayActivity", logTxt);
                this.printLog(logTxt);
            }
        } catch (Throwable throwable) {
            // Passes the original throwable on without wrapping; the throw statement satisfies the
            // compiler because the helper returns a RuntimeException type.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Writes a line to logcat and appends it to the txtLog view if present. With the timestamp on,
     * "name: asr.ready" becomes "name: asr.ready  ;time=" followed by the milliseconds.
     */
    private final void printLog(String text) {
        String line = text;
        if (this.showTimestamp) {
            line = text + "  ;time=" + System.currentTimeMillis();
        }

        text = line + "\n";
        Log.i(this.getClass().getName(), text);
        TextView textView = (TextView) this.getView(R.id.txtLog);
        if (textView != null) {
            // trimIndent removes the common indentation and the blank first and last lines of the
            // wrapped text, so each entry starts at the left edge.
            textView.append((CharSequence) StringsKt.trimIndent("\n            " + text + "\n            \n            "));
        }
    }

    /**
     * Property metadata for the two lazy getters; index 0 is read by getShopModel4 and index 1 by
     * getOssClient, but neither getter uses the value.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaiDuVoiceActivity.class), "shopModel", "getShopModel()Lcom/talnevel/dzgplus/data/model/IShopModel;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaiDuVoiceActivity.class), "oss", "getOss()Lcom/alibaba/sdk/android/oss/OSSClient;"))};

    /**
     * Creates the ShopServiceImpl on first call through ShopModelFactory and returns the same
     * instance afterwards.
     */
    private final ShopModel getShopModel4() {
        Lazy lazy = this.shopModelLazy;
        KProperty property = delegatedProperties[0];
        return (ShopModel) lazy.getValue();
    }

    /**
     * Looks up a view once and caches it by id. A null result is stored too, but a stored null
     * counts as a miss, so findViewById runs again next time.
     */
    public View getView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baidu_voice;
    }

    /**
     * Creates the client on the first call, using the endpoint from GlobalStore and the
     * credentials captured when the activity was built.
     */
    public final OSSClient getOssClient() {
        Lazy lazy = this.ossClientLazy;
        KProperty property = delegatedProperties[1];
        return (OSSClient) lazy.getValue();
    }

    public final OSSCredentialProvider getCredentialProvider() {
        return this.credentialProvider;
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Function0 behind ossClientLazy; it builds the client with the application context, not the
     * activity itself.
     */
    final class OssClientFactory extends Lambda implements Function0 {

        @Override
        public Object invoke() {
            return createOssClient();
        }

        public final OSSClient createOssClient() {
            return new OSSClient(getApplicationContext(),
                    GlobalStore.INSTANCE.getEndpoint(), getCredentialProvider());
        }

        OssClientFactory() {
            super(0);
        }
    }

    /**
     * Function0 behind shopModelLazy; it passes this activity as the LifecycleProvider of the
     * ShopServiceImpl.
     */
    final class ShopModelFactory extends Lambda implements Function0 {

        @Override
        public Object invoke() {
            return createShopModel();
        }

        public final ShopServiceImpl createShopModel() {
            return new ShopServiceImpl((LifecycleProvider) BaiDuVoiceActivity.this);
        }

        ShopModelFactory() {
            super(0);
        }
    }
}
