/*
 * Lets a shop owner supply photos of an ID card's front and back, a settlement card and a
 * hand-held ID photo, then submit them for a higher quota. On start it queries the shop's white
 * status. When that status is "2" or "5", it asks the presenter for images already on file, shows
 * them and locks their slots. Tapping a slot stores its image type in currentImgType. A camera or
 * gallery choice then produces base64 that is sent for OCR upload, and the response's save path
 * fills the field matching that type. The commit button checks those fields and sends either a
 * recheck or a supplement request, depending on the status.
 */
package com.talnevel.dzgplus.ui.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.common.event.MessageEvent;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.camera.CameraResult;
import com.talnevel.dzgplus.R;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.data.response.ScanUploadImageListResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;
import com.talnevel.dzgplus.data.response.WhiteStatusResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.ui.scan.scanBusinessImage.ScanBusinessImageContract;
import com.talnevel.dzgplus.ui.scan.scanBusinessImage.ScanBusinessImagePresenter;
import com.talnevel.dzgplus.utils.FileUtils;
import com.talnevel.dzgplus.utils.image.BitmapUtils;
import com.talnevel.dzgplus.utils.pic.PhotoUtil;
import com.talnevel.dzgplus.utils.view.ImageLoader;
import com.talnevel.dzgplus.utils.view.ViewUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;
import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Description 提升额度
 */
public final class IncreaseQuotaActivity extends UenBaseActivity implements View.OnClickListener,
        ScanBusinessImageContract.View {
    public static final Companion Companion = new Companion(null);
    /**
     * Server save path of the settlement-card photo. Only a successful BANKCARD_AUTH upload sets
     * it, and commit refuses the first-time supplement while it is null or empty.
     */
    private String settlementCardPath;
    /**
     * Created in init. It fetches the already-uploaded image list and reports back through
     * showImageList and the loading hooks.
     */
    private ScanBusinessImageContract.Presenter scanPresenter;
    /**
     * Maps view ids to views for findViewCached and is created on the first lookup.
     */
    private HashMap viewCache;
    /**
     * Hand-held photo path, filled by a HOLD_IDPIC upload or, under status "2", by the stored A15
     * image. Whether it is set decides both the recheck gate on commit and which supplement
     * request submitAuth builds.
     */
    private String handheldPicPath;
    /**
     * Image status string from the white-status query. It stays null until that query succeeds,
     * and while null, commit falls through to the first-time checks.
     */
    private String imgStatusResponse;
    /**
     * Save path of the ID card's back photo, set by an IDPIC_AUTH2 upload and required for the
     * first-time supplement.
     */
    private String legalPicBack;
    /**
     * Save path of the ID card's front photo, set by an IDPIC_AUTH upload and required for the
     * first-time supplement.
     */
    private String legalPicFront;
    /**
     * Image type for the next upload. Each slot's tap overwrites it, and the upload callback reads
     * it when the response arrives to choose which preview and field to fill.
     */
    private String currentImgType = "IDPIC_AUTH";
    /**
     * ID number read by OCR from the front photo. It is reset to empty when the response carries
     * none, and is sent with the supplement request.
     */
    private String idNumber = "";
    /**
     * Built on first use by getShopModel, with this activity as its lifecycle provider.
     */
    private final Lazy<ShopServiceImpl> shopModel$delegate = LazyKt.lazy(() -> new ShopServiceImpl((LifecycleProvider) this));

    /**
     * The presenter is created before loadWhiteStatus runs, because that call's success callback
     * reads scanPresenter to request the image list.
     */
    @Override
    protected void init() {
        TextView textView = (TextView) findViewCached(R.id.tvTitleBarCenter);
        if (textView != null) {
            textView.setText("提升额度");
        }
        bindClickListeners();
        ScanBusinessImageContract.Presenter presenter = (ScanBusinessImageContract.Presenter) new ScanBusinessImagePresenter(
                (ScanBusinessImageContract.View) this, (UenBaseActivity) this);
        this.scanPresenter = presenter;
        loadWhiteStatus();
    }

    /**
     * Makes this activity the listener for the four photo slots and the commit button.
     * updateImageView later detaches slot listeners for images already on file, and
     * restoreImageClick reattaches them.
     */
    private final void bindClickListeners() {
        View view = (ImageView) findViewCached(R.id.imgIDFront);
        View.OnClickListener onClickListener = this;
        view.setOnClickListener(onClickListener);
        ((ImageView) findViewCached(R.id.imgIDBack)).setOnClickListener(onClickListener);
        ((ImageView) findViewCached(R.id.imgBank)).setOnClickListener(onClickListener);
        ((ImageView) findViewCached(R.id.imgIDHand)).setOnClickListener(onClickListener);
        ((Button) findViewCached(R.id.btnCommit)).setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View view) {
        // Each photo slot sets its upload type before opening the source dialog, so the later
        // upload result is routed back to that slot.
        if (Intrinsics.areEqual(view, (ImageView) findViewCached(R.id.imgIDFront))) {
            this.currentImgType = "IDPIC_AUTH";
            showImageSourceDialog();
            return;
        }
        View imgIDBack = (ImageView) findViewCached(R.id.imgIDBack);
        String status = this.imgStatusResponse;
        if (Intrinsics.areEqual(view, imgIDBack)) {
            this.currentImgType = "IDPIC_AUTH2";
            showImageSourceDialog();
            return;
        }
        View imgBank = (ImageView) findViewCached(R.id.imgBank);
        if (Intrinsics.areEqual(view, imgBank)) {
            this.currentImgType = "BANKCARD_AUTH";
            showImageSourceDialog();
            return;
        }
        View imgIDHand = (ImageView) findViewCached(R.id.imgIDHand);
        if (Intrinsics.areEqual(view, imgIDHand)) {
            this.currentImgType = "HOLD_IDPIC";
            showImageSourceDialog();
            return;
        }
        View btnCommit = (Button) findViewCached(R.id.btnCommit);
        // Commit first handles the recheck statuses, then requires the front, back and
        // settlement-card photos in that order. Each missing item stops with its own toast.
        if (Intrinsics.areEqual(view, btnCommit)) {
            if (status != null) {
                // Switching on hashCode keeps the string cases: "2" hashes to 50 and "5" to 53,
                // and equals confirms the match. Under either status only the hand-held photo is
                // needed before the recheck is sent. Any other status, including null, goes on to
                // the checks below.
                switch (status.hashCode()) {
                    case 50:
                        if (status.equals("2")) {
                            String handheld = this.handheldPicPath;
                            if (!(handheld == null || ((CharSequence) handheld).length() == 0)) {
                                submitRecheck();
                                return;
                            }
                            Toast makeText = Toast.makeText(this, "请上传手持照照片", Toast.LENGTH_SHORT);
                            makeText.show();
                            return;
                        }
                        break;
                    case 53:
                        if (status.equals("5")) {
                            String handheld = this.handheldPicPath;
                            if (!(handheld == null || ((CharSequence) handheld).length() == 0)) {
                                submitRecheck();
                                return;
                            }
                            Toast makeText2 = Toast.makeText(this, "请重新上传手持照照片", Toast.LENGTH_SHORT);
                            makeText2.show();
                            return;
                        }
                        break;
                }
            }
            String front = this.legalPicFront;
            if ((front == null || ((CharSequence) front).length() == 0 ? 1 : null) != null) {
                Toast makeText3 = Toast.makeText(this, "请上传身份证正面照", Toast.LENGTH_SHORT);
                makeText3.show();
                return;
            }
            String back = this.legalPicBack;
            if ((back == null || ((CharSequence) back).length() == 0 ? 1 : null) != null) {
                Toast makeText4 = Toast.makeText(this, "请上传身份证反面照", Toast.LENGTH_SHORT);
                makeText4.show();
                return;
            }
            String settlementCard = this.settlementCardPath;
            // With the three required photos present, submitAuth itself decides whether to include
            // the hand-held photo.
            if (!(settlementCard == null || ((CharSequence) settlementCard).length() == 0)) {
                submitAuth();
                return;
            }
            Toast makeText5 = Toast.makeText(this, "请上传结算卡照片", Toast.LENGTH_SHORT);
            makeText5.show();
        }
    }

    private final void showImageSourceDialog() {
        // All three permissions must already be held before the source dialog appears. Otherwise
        // they are requested with code 123, and this tap opens no dialog.
        if (EasyPermissions.hasPermissions((Context) this, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Function1<AlertBuilder<? extends DialogInterface>, Unit> init = builder -> {
                builder.positiveButton("拍照", (Function1<DialogInterface, Unit>) dialog -> {
                    // Request code 101 marks a camera result, which onActivityResult reads from
                    // CameraResult rather than from the returned intent.
                    Intent intent = new Intent((Context) this, AuthCameraActivity.class);
                    intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照");
                    intent.putExtra("right_msg", "拍摄照片，尝试对齐边缘");
                    startActivityForResult(intent, 101);
                    return Unit.INSTANCE;
                });
                builder.negativeButton("相册", (Function1<DialogInterface, Unit>) dialog -> {
                    // Request code 103 marks a gallery pick, whose content URI arrives in the
                    // result intent.
                    PhotoUtil.INSTANCE.pickPhotoWithSystemIntent((Activity) this, 103);
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            };
            AndroidDialogsKt.alert(this, (CharSequence) "选择图片来源", null, init).show();
            return;
        }
        EasyPermissions.requestPermissions((Activity) this, getString(com.talnevel.klehb.R.string.rationale_camera), 123, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode != 101) {
                if (requestCode == 103) {
                    if (intent != null) {
                        Uri data = intent.getData();
                        if (data != null) {
                            handlePickedImage(data);
                            Unit unit = Unit.INSTANCE;
                            return;
                        }
                    }
                    Toast makeText = Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT);
                    makeText.show();
                    return;
                }
                return;
            }
            String base64 = CameraResult.base64;
            if (!TextUtils.isEmpty(base64)) {
                MerchantApi paramService = ParamServiceProvider.INSTANCE.getParamService();
                String uploadFile = paramService.uploadFile(this.currentImgType, base64, String.valueOf(ShopInfoStore.INSTANCE.getShopId()));
                Bitmap bitmap = CameraResult.bitmap;
                uploadOcrImage(uploadFile, bitmap);
                return;
            }
            return;
        }
        Toast makeText2 = Toast.makeText(this, "拍照上传失败，请重新上传", Toast.LENGTH_SHORT);
        makeText2.show();
    }

    /**
     * Builds the supplement request with or without the hand-held path, so an empty
     * handheldPicPath is never sent. On success it posts MessageEvent 1111 to the default EventBus
     * before finishing. On error it stays open and shows the server message.
     */
    private final void submitAuth() {
        String request;
        String handheld = this.handheldPicPath;
        if (handheld == null || ((CharSequence) handheld).length() == 0) {
            MerchantApi paramService = ParamServiceProvider.INSTANCE.getParamService();
            request = paramService.supplementShopFastIn(ShopInfoStore.INSTANCE.getShopId(), ShopInfoStore.INSTANCE.getShopNo(),
                    this.legalPicFront, this.idNumber, this.legalPicBack, this.settlementCardPath);
        } else {
            MerchantApi paramService = ParamServiceProvider.INSTANCE.getParamService();
            request = paramService.supplementShopFastInWithHandheld(ShopInfoStore.INSTANCE.getShopId(), ShopInfoStore.INSTANCE.getShopNo(),
                    this.legalPicFront, this.idNumber, this.legalPicBack, this.settlementCardPath, this.handheldPicPath);
        }
        // The loading dialog is shown when the call subscribes and is dismissed on both success
        // and error.
        getShopModel().supplementShopFastIn(request, new ResponseCallback<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                IncreaseQuotaActivity.this.showLoadingDialog(null, false);
            }

            @Override
            public void onSuccess(String t) {
                IncreaseQuotaActivity.this.dismissLoadingDialog();
                Toast toast = Toast.makeText(IncreaseQuotaActivity.this, "提交成功", Toast.LENGTH_SHORT);
                toast.show();
                // Event code 1111 is posted only here and not after a recheck.
                EventBus.getDefault().post(new MessageEvent(1111));
                IncreaseQuotaActivity.this.finish();
            }

            @Override
            public void onError(ApiException throwable) {
                IncreaseQuotaActivity.this.dismissLoadingDialog();
                IncreaseQuotaActivity activity = IncreaseQuotaActivity.this;
                String msg = throwable.getMsg();
                Toast toast = Toast.makeText(activity, (CharSequence) msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Sends the four photo paths for a recheck, with three empty strings as the other arguments.
     * It is reached only under status "2" or "5" with a hand-held path set. Success finishes
     * without posting an event, and an error shows the exception's string form through showToast.
     */
    private final void submitRecheck() {
        String saveIDCard = ParamServiceProvider.INSTANCE.getParamService().saveIDCard(ShopInfoStore.INSTANCE.getShopId(), "", "", "", this.legalPicFront, this.legalPicBack, this.handheldPicPath, this.settlementCardPath);
        getShopModel().saveIdCard(saveIDCard, new ResponseCallback<CommonBaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                IncreaseQuotaActivity.this.showLoadingDialog(null, false);
            }

            @Override
            public void onSuccess(CommonBaseResponse t) {
                IncreaseQuotaActivity.this.dismissLoadingDialog();
                Toast toast = Toast.makeText(IncreaseQuotaActivity.this, "提交成功", Toast.LENGTH_SHORT);
                toast.show();
                IncreaseQuotaActivity.this.finish();
            }

            @Override
            public void onError(ApiException throwable) {
                IncreaseQuotaActivity.this.dismissLoadingDialog();
                IncreaseQuotaActivity.this.showToast(throwable.toString());
            }
        });
    }

    /**
     * Fetches the shop's status through queryShopBalance and keeps it in imgStatusResponse. For
     * "2" or "5" it asks the presenter for images on file, whose answer arrives in showImageList.
     * Other statuses leave every slot open for upload.
     */
    private final void loadWhiteStatus() {
        String request = ParamServiceProvider.INSTANCE.getParamService().queryShopBalance(ShopInfoStore.INSTANCE.getShopId());
        getShopModel().queryWhiteStatus(request, new ResponseCallback<WhiteStatusResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                IncreaseQuotaActivity.this.showLoadingDialog(null, false);
            }

            @Override
            public void onSuccess(WhiteStatusResponse t) {
                IncreaseQuotaActivity.this.dismissLoadingDialog();
                IncreaseQuotaActivity.this.imgStatusResponse = t.getImgStatusResponse();
                if (Intrinsics.areEqual(t.getImgStatusResponse(), "5") || Intrinsics.areEqual(t.getImgStatusResponse(), "2")) {
                    String listRequest = ParamServiceProvider.INSTANCE.getParamService().queryUploadImageList(ShopInfoStore.INSTANCE.getShopId());
                    ScanBusinessImageContract.Presenter presenter = IncreaseQuotaActivity.this.scanPresenter;
                    if (presenter != null) {
                        presenter.getMerchantImageList(listRequest);
                    }
                }
            }

            @Override
            public void onError(ApiException throwable) {
                IncreaseQuotaActivity.this.dismissLoadingDialog();
                IncreaseQuotaActivity activity = IncreaseQuotaActivity.this;
                String msg = throwable.getMsg();
                Toast toast = Toast.makeText(activity, (CharSequence) msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Sends a prepared upload request and, on success, fills the slot named by currentImgType. The
     * preview is set even when the response has no save path; in that case the slot's field keeps
     * its earlier value.
     */
    private final void uploadOcrImage(String request, Bitmap bitmap) {
        getShopModel().uploadOcrImage(request, new ResponseCallback<UploadOcrImageResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                IncreaseQuotaActivity.this.showLoadingDialog(null, false);
            }

            @Override
            public void onSuccess(UploadOcrImageResponse t) {
                IncreaseQuotaActivity.this.dismissLoadingDialog();
                String type = IncreaseQuotaActivity.this.currentImgType;
                // An unknown type changes nothing beyond the loading dialog already being
                // dismissed.
                switch (type) {
                    case "IDPIC_AUTH": {
                        Matrix matrix = new Matrix();
                        // Turning by 270 degrees swaps the bitmap's sides, so a 1600 by 1200 photo
                        // is shown as 1200 by 1600. Each of the four cases applies this same
                        // rotation to the preview.
                        matrix.setRotate(270.0F);
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        ((ImageView) IncreaseQuotaActivity.this.findViewCached(R.id.imgIDFront)).setImageBitmap(rotated);
                        String savePath = t.getSavePath();
                        if (savePath != null) {
                            IncreaseQuotaActivity.this.legalPicFront = savePath;
                        }
                        // Only the front-card type touches idNumber, and a missing number clears
                        // it rather than keeping an earlier one.
                        IncreaseQuotaActivity.this.idNumber = t.getIdNumber() != null ? t.getIdNumber() : "";
                        break;
                    }
                    case "HOLD_IDPIC": {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(270.0F);
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        ((ImageView) IncreaseQuotaActivity.this.findViewCached(R.id.imgIDHand)).setImageBitmap(rotated);
                        String savePath = t.getSavePath();
                        if (savePath != null) {
                            IncreaseQuotaActivity.this.handheldPicPath = savePath;
                        }
                        break;
                    }
                    case "BANKCARD_AUTH": {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(270.0F);
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        ((ImageView) IncreaseQuotaActivity.this.findViewCached(R.id.imgBank)).setImageBitmap(rotated);
                        String savePath = t.getSavePath();
                        if (savePath != null) {
                            IncreaseQuotaActivity.this.settlementCardPath = savePath;
                        }
                        break;
                    }
                    case "IDPIC_AUTH2": {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(270.0F);
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        ((ImageView) IncreaseQuotaActivity.this.findViewCached(R.id.imgIDBack)).setImageBitmap(rotated);
                        String savePath = t.getSavePath();
                        if (savePath != null) {
                            IncreaseQuotaActivity.this.legalPicBack = savePath;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onError(ApiException throwable) {
                IncreaseQuotaActivity.this.dismissLoadingDialog();
                IncreaseQuotaActivity activity = IncreaseQuotaActivity.this;
                String msg = throwable.getMsg();
                Toast toast = Toast.makeText(activity, (CharSequence) msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Reads, decodes, scales, compresses and base64-encodes a gallery image off the main thread,
     * then uploads it from the UI thread. The loading dialog opened here is dismissed on every
     * exit: a decode failure, an empty encoding, the hand-off to uploadOcrImage (which opens its
     * own dialog) and any thrown exception.
     */
    private final void handlePickedImage(Uri uri) {
        showLoadingDialog(null, false);
        Function1<AnkoAsyncContext<IncreaseQuotaActivity>, Unit> task = receiver -> {
            try {
                ContentResolver contentResolver = getContentResolver();
                byte[] bs = null;
                InputStream stream;
                if (contentResolver != null) {
                    stream = contentResolver.openInputStream(uri);
                } else {
                    stream = null;
                }
                byte[] bytes = null;
                // The stream is closed in finally even when reading fails, and the IOException
                // then reaches the catch below.
                if (stream != null) {
                    try {
                        bytes = readStreamToBytes(stream);
                    } finally {
                        stream.close();
                    }
                }
                Bitmap bitmap = BitmapUtils.bytes2Bimap(bytes);
                // A null bitmap means the bytes did not decode, so the UI is told and the task
                // ends without uploading.
                if (bitmap == null) {
                    AsyncKt.uiThread(receiver, activity -> {
                        dismissLoadingDialog();
                        ViewUtils.showToast("识别失败，请重新选取照片");
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                }
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                // Large pictures are scaled to a width of 800 keeping the aspect ratio
                if (Math.max(height, width) > 2000) {
                    // Worked example: a photo 3000 wide and 4000 high has 4000 as its larger side,
                    // so ratio is about 1.333 and the target is 800 by about 1067. A 1500 by 2000
                    // photo stays unscaled, because 2000 is not above the limit.
                    double ratio = (float) height / width;
                    bitmap = BitmapUtils.scale(bitmap, 800.0, ratio * 800.0);
                }
                // The compressed bitmap is both what gets encoded and what uploadOcrImage later
                // rotates for the preview.
                Bitmap adjusted = BitmapUtils.compress(bitmap);
                String base64 = FileUtils.toBase64(adjusted != null ? FileUtils.bitmapToBytes(adjusted) : bs);
                // Runs on the UI thread, where an empty encoding gets the failure toast instead of
                // an upload.
                Function1<IncreaseQuotaActivity, Unit> onResult = activity -> {
                    dismissLoadingDialog();
                    CharSequence sequence = (CharSequence) base64;
                    if (sequence == null || sequence.length() == 0) {
                        ViewUtils.showToast("识别失败，请重新选取照片");
                        return Unit.INSTANCE;
                    }
                    String request = ParamServiceProvider.INSTANCE.getParamService()
                            .uploadFile(this.currentImgType, base64, String.valueOf(ShopInfoStore.INSTANCE.getShopId()));
                    uploadOcrImage(request, adjusted);
                    return Unit.INSTANCE;
                };
                AsyncKt.uiThread(receiver, onResult);
            } catch (IOException e) {
                // The IOException is rethrown unchecked so it can leave the lambda and reach the
                // doAsync handler.
                throw IncreaseQuotaActivity.<RuntimeException>sneakyThrow(e);
            }
            return Unit.INSTANCE;
        };
        // A picture that cannot be read closes the loading with the same message as one that
        // does not decode.
        AsyncKt.doAsync(this, throwable -> {
            // The handler may run on the background thread, so dismissal and toast are posted to
            // the UI thread.
            runOnUiThread(() -> {
                dismissLoadingDialog();
                ViewUtils.showToast("识别失败，请重新选取照片");
            });
            return Unit.INSTANCE;
        }, task);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast checks nothing and the checked exception is thrown as it is.
        // The RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and returns every byte read; an
     * empty stream gives an empty array. The stream stays open, so the caller closes it.
     */
    public final byte[] readStreamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bArr = new byte[1024];
        while (true) {
            int read = inputStream.read(bArr);
            if (read != -1) {
                byteArrayOutputStream.write(bArr, 0, read);
            } else {
                byte[] toByteArray = byteArrayOutputStream.toByteArray();
                return toByteArray;
            }
        }
    }

    @Override
    public void showImageList(ScanUploadImageListResponse response) {
        if (response != null) {
            List<ScanUploadImageListResponse.PicItem> list = response.getList();
            if (list != null) {
                for (ScanUploadImageListResponse.PicItem picItem : list) {
                    if (picItem.getPath() != null) {
                        updateImageView(picItem.getType(), picItem.getPath());
                    } else {
                        restoreImageClick(picItem.getType(), picItem.getPath());
                    }
                }
            }
        }
    }

    /**
     * Maps the server type codes to slots: A1 front, A2 back, A14 settlement card, A15 hand-held.
     * Showing an image detaches the slot's click listener for every code except A15, whose slot
     * stays tappable.
     */
    private final void updateImageView(String type, String path) {
        if (type != null) {
            switch (type) {
                case "A1": {
                    ImageView imageView2 = (ImageView) findViewCached(R.id.imgIDFront);
                    if (imageView2 != null) {
                        ImageLoader.showImage(imageView2, path);
                    }
                    ((ImageView) findViewCached(R.id.imgIDFront)).setOnClickListener(null);
                    break;
                }
                case "A2": {
                    ImageView imageView = (ImageView) findViewCached(R.id.imgIDBack);
                    if (imageView != null) {
                        ImageLoader.showImage(imageView, path);
                    }
                    ((ImageView) findViewCached(R.id.imgIDBack)).setOnClickListener(null);
                    break;
                }
                case "A14": {
                    ImageView imageView = (ImageView) findViewCached(R.id.imgBank);
                    if (imageView != null) {
                        ImageLoader.showImage(imageView, path);
                    }
                    imageView = (ImageView) findViewCached(R.id.imgBank);
                    if (imageView != null) {
                        imageView.setOnClickListener(null);
                    }
                    break;
                }
                case "A15": {
                    ImageView imageView = (ImageView) findViewCached(R.id.imgIDHand);
                    if (imageView != null) {
                        ImageLoader.showImage(imageView, path);
                    }
                    // For A15 the status decides the re-upload marker. Under "5" the marker is
                    // shown and handheldPicPath is not set, so commit demands a new hand-held
                    // photo. Under "2" the stored path is adopted, so commit can go straight to
                    // the recheck. Any other status hides the marker.
                    String status = this.imgStatusResponse;
                    if (status != null) {
                        if (status.equals("5")) {
                            imageView = (ImageView) findViewCached(R.id.imgReUpload);
                            ViewUtils.show((View) imageView);
                            break;
                        } else if (status.equals("2")) {
                            this.handheldPicPath = path;
                            imageView = (ImageView) findViewCached(R.id.imgReUpload);
                            ViewUtils.hide((View) imageView);
                            break;
                        }
                    }
                    imageView = (ImageView) findViewCached(R.id.imgReUpload);
                    ViewUtils.hide((View) imageView);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Reattaches this activity as click listener for slots the server holds no image for. For A15
     * the listener goes on the re-upload view imgReUpload, and the path argument is not read.
     */
    private final void restoreImageClick(String type, String path) {
        if (type != null) {
            switch (type) {
                case "A1":
                    ((ImageView) findViewCached(R.id.imgIDFront)).setOnClickListener(this);
                    break;
                case "A2":
                    ((ImageView) findViewCached(R.id.imgIDBack)).setOnClickListener(this);
                    break;
                case "A14": {
                    View view = (ImageView) findViewCached(R.id.imgBank);
                    if (view != null) {
                        view.setOnClickListener(this);
                    }
                    break;
                }
                case "A15": {
                    View view = (ImageView) findViewCached(R.id.imgReUpload);
                    if (view != null) {
                        view.setOnClickListener(this);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Presenter loading hooks, mapped onto the base activity's loading dialog.
     */
    @Override
    public void showLoading() {
        showLoadingDialog(null, false);
    }

    @Override
    public void closeLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void getImageListFail() {
    }

    @Override
    public void showToast(String msg) {
        // Null messages are dropped.
        if (msg != null) {
            ViewUtils.showToast(msg);
        }
    }

    /**
     * The first call creates the ShopServiceImpl, and later calls return the same instance.
     */
    private final ShopServiceImpl getShopModel() {
        Lazy<ShopServiceImpl> lazy = this.shopModel$delegate;
        return lazy.getValue();
    }

    /**
     * Lookups are memoised per id. A null result is stored too, but get then returns null, so that
     * id is looked up again on the next call.
     */
    @Override
    public View findViewCached(int identifier) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(identifier));
        if (view == null) {
            view = findViewById(identifier);
            this.viewCache.put(Integer.valueOf(identifier), view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        // The layout comes from the R class of the klehb package, not from this module's R.
        return com.talnevel.klehb.R.layout.activity_increase_quota;
    }

    @Override
    protected void initExtras() {
    }

    @Override
    public void onPostInit() {
    }

    /**
     * Holds no state or methods. The public constructor taking a DefaultConstructorMarker only
     * delegates to the private one, and the single instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
