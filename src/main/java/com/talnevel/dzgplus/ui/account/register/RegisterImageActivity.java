/*
 * Lets a merchant fill a grid of required and optional image slots for the shop and submit them.
 * init asks the presenter for this shop's slot list, and showRegisterImage puts it into the grid.
 * Tapping a slot stores selectedPosition and offers camera or album. Either source yields a bitmap
 * and a base64 upload body, which go to the presenter. showOcrResult then shows the bitmap in the
 * slot at selectedPosition and rebuilds imagesJson. Submit checks that every required slot has an
 * image, then sends imagesJson; success clears the upload flags in AppConfig and closes the
 * screen.
 */
package com.talnevel.dzgplus.ui.account.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.GsonBuilder;
import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.camera.CameraResult;
import com.talnevel.dzgplus.adapter.RegisterImageGridAdapter;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.ImageListInfo;
import com.talnevel.dzgplus.data.response.RegisterImageResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.ui.webview.CommonH5Activity;
import com.talnevel.dzgplus.utils.FileUtils;
import com.talnevel.dzgplus.utils.image.BitmapUtils;
import com.talnevel.dzgplus.utils.pic.PhotoUtil;
import com.talnevel.dzgplus.utils.view.ViewUtils;
import com.talnevel.dzgplus.widget.dialog.CommonDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;
import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.internals.AnkoInternals;

import pub.devrel.easypermissions.EasyPermissions;

public final class RegisterImageActivity extends UenBaseActivity implements BaseQuickAdapter.OnItemClickListener, RegisterContract2.RegisterView {

    public static final RegisterImageActivity.Companion Companion = new RegisterImageActivity.Companion((DefaultConstructorMarker)null);
    /**
     * Index of the slot last tapped. Camera, album and upload results all land in whichever slot
     * this holds when they arrive, not the one that was tapped when the picture was taken.
     */
    private int selectedPosition;
    /**
     * Every upload result in arrival order, repeats of a type included. It is never cleared, so
     * showOcrResult scans all of it again on each call.
     */
    private ArrayList<ImageListInfo> uploadedImages = new ArrayList();
    /**
     * One entry per image type, rebuilt from uploadedImages. It is what gets serialized into
     * imagesJson.
     */
    private ArrayList<ImageListInfo> imageList = new ArrayList();
    /**
     * Image types already in imageList; a later upload of a type already present takes the place
     * of that type's entry.
     */
    private final HashSet<String> imageTypes = new HashSet();
    /**
     * Stays null until showOcrResult first runs. Submit sends whatever it holds at the moment of
     * the tap.
     */
    private String imagesJson;

    private RegisterImagePresenter presenter;
    private RegisterImageGridAdapter gridAdapter;
    private CommonDialog dialog;
    /**
     * View id to view, filled lazily by getCachedView.
     */
    private HashMap viewCache;

    @Override
    protected void initTitleBar() {
        TextView titleView = (TextView)this.getCachedView(com.talnevel.dzgplus.R.id.tvTitleBarCenter);
        if(titleView != null) {
            titleView.setText((CharSequence)"上传图片");
        }

        titleView = (TextView)this.getCachedView(com.talnevel.dzgplus.R.id.tvTitleBarRight);
        if(titleView != null) {
            titleView.setText((CharSequence)"图片规范");
        }

    }

    @Override
    protected int getLayoutId() {
        return com.talnevel.klehb.R.layout.activity_register_image;
    }

    @Override
    protected void init() {
        // The presenter must exist before the query below, because every presenter call is skipped
        // while it is null.
        this.presenter = new RegisterImagePresenter((RegisterContract2.RegisterView)this, (UenBaseActivity)this);
        // The grid starts with no slots; showRegisterImage appends them when the query answers.
        ArrayList<RegisterImageResponse.ImageListInfo> list = new ArrayList();
        this.gridAdapter = new RegisterImageGridAdapter(list);
        RecyclerView recyclerView = (RecyclerView)this.getCachedView(com.talnevel.dzgplus.R.id.rvImage);
        recyclerView.setAdapter((RecyclerView.Adapter)this.gridAdapter);
        RegisterImageGridAdapter adapter = this.gridAdapter;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

        adapter = this.gridAdapter;
        if(adapter != null) {
            adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener)this);
        }

        // The query body is built by the param service from the current shop id, and the presenter
        // sends it.
        MerchantApi paramService = ParamServiceProvider.INSTANCE.getParamService();
        String shopId = ShopInfoStore.INSTANCE.getShopId();
        String json = paramService.queryShopRegion(shopId);
        RegisterImagePresenter presenter = this.presenter;
        if(presenter != null) {
            presenter.queryRegisterImage(json);
        }

        // Back goes through a confirmation dialog instead of leaving at once.
        ImageButton backButton = (ImageButton)this.getCachedView(com.talnevel.dzgplus.R.id.ivTitleBarLeft);
        backButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RegisterImageActivity.this.showCancelDialog();
            }
        }));
        TextView ruleView = (TextView)this.getCachedView(com.talnevel.dzgplus.R.id.tvTitleBarRight);
        ruleView.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the web page screen with the rules page address and the same title, passed
                // as url and title extras.
                AnkoInternals.internalStartActivity((Context)RegisterImageActivity.this, CommonH5Activity.class, new Pair[]{TuplesKt.to("url", "https://static.example/external-H5/merchantImgExample.html"), TuplesKt.to("title", "图片规范")});
            }
        }));
        Button submitButton = (Button)this.getCachedView(com.talnevel.dzgplus.R.id.btnSubmit);
        submitButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RegisterImageGridAdapter adapter = RegisterImageActivity.this.gridAdapter;
                ArrayList<RegisterImageResponse.ImageListInfo> list = adapter != null ? adapter.getImages() : null;
                for (RegisterImageResponse.ImageListInfo info : list) {
                    // A slot counts as missing when uploadUrl is null (addImageItem stores the
                    // bitmap there) and requireFlag is "1". The first missing slot stops the
                    // submit with a toast naming it.
                    if(info.getUploadUrl() == null && "1".equals(info.getRequireFlag())) {
                        ViewUtils.showToast("请上传" + info.getName());
                        return;
                    }
                }

                MerchantApi paramService = ParamServiceProvider.INSTANCE.getParamService();
                String shopId = ShopInfoStore.INSTANCE.getShopId();
                // Submits imagesJson as built in showOcrResult, which holds the last upload of
                // each image type.
                String json = paramService.submitJsonData(shopId, RegisterImageActivity.this.imagesJson);
                RegisterImagePresenter presenter = RegisterImageActivity.this.presenter;
                if(presenter != null) {
                    presenter.submitShopInfo(json);
                }
            }
        }));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position has to be stored before the chooser opens, because the later results read
        // it to find their slot.
        this.selectedPosition = position;
        this.openImageSourceChooser();
    }

    /**
     * One dialog instance is reused across back taps, and its texts and listener are set again
     * each time before showing.
     */
    private final void showCancelDialog() {
        if(this.dialog == null) {
            this.dialog = CommonDialog.Companion.newInstance();
        }

        CommonDialog commonDialog = this.dialog;
        if(commonDialog != null) {
            commonDialog.setCancelText("取消");
        }

        commonDialog = this.dialog;
        if(commonDialog != null) {
            commonDialog.setConfirmText("去完成");
        }

        commonDialog = this.dialog;
        if(commonDialog != null) {
            commonDialog.setMessage("为响应监管要求，请补充图片信息，可开启继续交易.");
        }

        commonDialog = this.dialog;
        if(commonDialog != null) {
            // Confirm ("go finish") only dismisses the dialog, so the user stays on the page.
            // Cancel closes the activity without saving anything.
            commonDialog.setListener((CommonDialog.ConfirmListener)(new CommonDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    CommonDialog shownDialog = RegisterImageActivity.this.dialog;
                    if(shownDialog != null) {
                        shownDialog.dismiss();
                    }

                }

                @Override
                public void cancel() {
                    RegisterImageActivity.this.finish();
                }
            }));
        }

        commonDialog = this.dialog;
        if(commonDialog != null) {
            commonDialog.show(this.getSupportFragmentManager(), "PaymentTypeActivity");
        }

    }

    private final void openImageSourceChooser() {
        // All three permissions must already be granted for the chooser to appear. Otherwise they
        // are requested with the camera rationale text under request code 123, and no chooser is
        // shown on this tap.
        String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if(EasyPermissions.hasPermissions((Context)this, permissions)) {
            AndroidDialogsKt.alert((Context)this, (CharSequence)"选择图片来源", (CharSequence)null, (Function1)(new Function1() {
                @Override
                public Object invoke(Object receiver) {
                    AlertBuilder builder = (AlertBuilder)receiver;
                    builder.positiveButton("拍照", (Function1)(new Function1() {
                        @Override
                        public Object invoke(Object it) {
                            Intent intent = new Intent((Context)RegisterImageActivity.this, AuthCameraActivity.class);
                            // Request code 101 marks the camera path in onActivityResult.
                            RegisterImageActivity.this.startActivityForResult(intent, 101);
                            return Unit.INSTANCE;
                        }
                    }));
                    builder.negativeButton("相册", (Function1)(new Function1() {
                        @Override
                        public Object invoke(Object it) {
                            // Request code 103 marks the album path in onActivityResult.
                            PhotoUtil.INSTANCE.pickPhotoWithSystemIntent((Activity)RegisterImageActivity.this, 103);
                            return Unit.INSTANCE;
                        }
                    }));
                    return Unit.INSTANCE;
                }
            })).show();
        } else {
            String rationale = this.getString(com.talnevel.klehb.R.string.rationale_camera);
            EasyPermissions.requestPermissions((Activity)this, rationale, 123, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK shows the upload-failed toast and returns, for any
        // request code.
        if(resultCode != RESULT_OK) {
            Toast toast = Toast.makeText((Context)this, "上传失败，请重新上传", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        switch(requestCode) {
        case 101:
            // The camera screen passes its output through static fields of CameraResult rather
            // than the intent. An empty or null base64 string is dropped without any message.
            String base64Str = CameraResult.base64;
            if(!TextUtils.isEmpty((CharSequence)base64Str)) {
                MerchantApi paramService = ParamServiceProvider.INSTANCE.getParamService();
                String shopId = ShopInfoStore.INSTANCE.getShopId();
                // The upload body is built from an empty first argument, the shop id and the
                // base64 image. It is sent together with the bitmap so the slot can show the
                // picture.
                String json = paramService.uploadImageFile("", shopId, base64Str);
                Bitmap bitmap = CameraResult.bitmap;
                this.uploadBitmap(bitmap, json);
            }
            break;
        case 103:
            // The album returns a content Uri, which is read and decoded off the UI thread by
            // loadImageFromUri.
            if(intent != null && intent.getData() != null) {
                Uri uri = intent.getData();
                this.loadImageFromUri(uri);
            } else {
                Toast toast = Toast.makeText((Context)this, "获取图片失败", Toast.LENGTH_SHORT);
                toast.show();
            }
        }

    }

    @Override
    public void showRegisterImage(RegisterImageResponse result) {
        List<RegisterImageResponse.ImageListInfo> list = result.getList();
        if(list != null) {
            RegisterImageGridAdapter adapter = this.gridAdapter;
            if(adapter != null) {
                adapter.addData((Collection)list);
            }

            adapter = this.gridAdapter;
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void showOcrResult(Bitmap bitmap, UploadOcrImageResponse t) {
        this.addImageItem(bitmap);
        ArrayList<ImageListInfo> uploaded = this.uploadedImages;
        String savePath = t.getSavePath();
        RegisterImageGridAdapter adapter = this.gridAdapter;
        ArrayList<RegisterImageResponse.ImageListInfo> images;
        RegisterImageResponse.ImageListInfo selected;
        String imageType;
        if(adapter != null && (images = adapter.getImages()) != null && (selected = images.get(this.selectedPosition)) != null) {
            imageType = selected.getImageType();
        } else {
            imageType = null;
        }

        uploaded.add(new ImageListInfo(savePath, imageType));

        // Keep only the last uploaded image of each type, in the place of its first
        for (ImageListInfo res : this.uploadedImages) {
            // Example: uploads A (type x), B (type y), then C (type x). After the third call the
            // pass over [A, B, C] sets index 0 to A, index 1 to B, then index 0 to C, leaving [C,
            // B]. Later entries overwrite earlier ones within a single pass.
            if(!CollectionsKt.contains((Iterable)this.imageTypes, res.getImageType())) {
                this.imageList.add(res);
                this.imageTypes.add(String.valueOf(res.getImageType()));
            } else {
                for (int i = 0; i < this.imageList.size(); i++) {
                    if(res.getImageType().equals(this.imageList.get(i).getImageType())) {
                        this.imageList.set(i, res);
                    }
                }
            }
        }

        // Uses default Gson settings, so null fields are left out of the JSON.
        this.imagesJson = new GsonBuilder().create().toJson(this.imageList);
    }

    @Override
    public void showSubmitResult(String result) {
        AppConfig config = AppConfig.INSTANCE;
        if(config != null) {
            config.setImageUploadRequired(false);
        }

        config = AppConfig.INSTANCE;
        if(config != null) {
            config.setImageUploadReminder(false);
        }

        Toast toast = Toast.makeText((Context)this, "上传成功", Toast.LENGTH_SHORT);
        toast.show();
        this.finish();
    }

    /**
     * savePath holds the upload request body built by uploadImageFile, not a file path. The call
     * is skipped when the presenter is null.
     */
    private final void uploadBitmap(Bitmap bitmap, String savePath) {
        RegisterImagePresenter presenter = this.presenter;
        if(presenter != null) {
            presenter.uploadOcrImage(savePath, bitmap);
        }

    }

    private final void addImageItem(Bitmap bitmap) {
        // Builds a new entry holding the bitmap, then copies name, type and required flag from the
        // slot at selectedPosition. It replaces that slot, so the grid shows the picture and the
        // submit check sees a non-null uploadUrl.
        RegisterImageResponse.ImageListInfo imageListInfo = new RegisterImageResponse.ImageListInfo();
        imageListInfo.setUploadUrl(bitmap);
        RegisterImageGridAdapter adapter = this.gridAdapter;
        ArrayList<RegisterImageResponse.ImageListInfo> images;
        RegisterImageResponse.ImageListInfo selected;
        String name;
        if(adapter != null && (images = adapter.getImages()) != null && (selected = images.get(this.selectedPosition)) != null) {
            name = selected.getName();
        } else {
            name = null;
        }

        imageListInfo.setName(name);
        adapter = this.gridAdapter;
        String imageType;
        if(adapter != null && (images = adapter.getImages()) != null && (selected = images.get(this.selectedPosition)) != null) {
            imageType = selected.getImageType();
        } else {
            imageType = null;
        }

        imageListInfo.setImageType(imageType);
        adapter = this.gridAdapter;
        String requireFlag = null;
        if(adapter != null) {
            images = adapter.getImages();
            if(images != null) {
                selected = images.get(this.selectedPosition);
                if(selected != null) {
                    requireFlag = selected.getRequireFlag();
                }
            }
        }

        imageListInfo.setRequireFlag(requireFlag);
        adapter = this.gridAdapter;
        if(adapter != null) {
            adapter.setData(this.selectedPosition, imageListInfo);
        }

        adapter = this.gridAdapter;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private final void loadImageFromUri(final Uri uri) {
        // This method dismisses the loading dialog only on its failure paths: an unreadable stream
        // or a failed decode.
        this.showLoadingDialog(null, false);
        // A picture that cannot be read closes the loading with the same message as one that
        // does not decode.
        AsyncKt.doAsync(this, throwable -> {
            RegisterImageActivity.this.runOnUiThread(() -> {
                RegisterImageActivity.this.dismissLoadingDialog();
                ViewUtils.showToast("识别失败，请重新选取照片");
            });
            return Unit.INSTANCE;
        }, (Function1)(new Function1() {
            @Override
            public Object invoke(Object receiver) {
                try {
                    InputStream iStream = RegisterImageActivity.this.getContentResolver().openInputStream(uri);
                    byte[] bytes;
                    try {
                        bytes = RegisterImageActivity.this.readStream(iStream);
                    } finally {
                        // The stream is closed even if reading throws. That exception then reaches
                        // the catch below.
                        iStream.close();
                    }
                    Bitmap bytes2Bimap = BitmapUtils.bytes2Bimap(bytes);
                    // A null decode means the bytes are not a readable image. The user is told,
                    // and the upload is not attempted.
                    if (bytes2Bimap == null) {
                        AsyncKt.uiThread((AnkoAsyncContext<RegisterImageActivity>) receiver, activity -> {
                            RegisterImageActivity.this.dismissLoadingDialog();
                            ViewUtils.showToast("识别失败，请重新选取照片");
                            return Unit.INSTANCE;
                        });
                        return Unit.INSTANCE;
                    }
                    int srcHeight = bytes2Bimap.getHeight();
                    int srcWidth = bytes2Bimap.getWidth();
                    // Shrink images whose longer side exceeds 2000 px, keeping the aspect ratio
                    if(Math.max(srcHeight, srcWidth) > 2000) {
                        // Example: height 3000 and width 4000 give ratio 0.75, so scale receives
                        // 800 and 600. A 2000 by 1500 picture stays at full size, because its
                        // longer side does not exceed 2000.
                        double ratio = (float)srcHeight / srcWidth;
                        bytes2Bimap = BitmapUtils.scale(bytes2Bimap, 800.0D, ratio * 800.0D);
                    }

                    Bitmap bitmap = BitmapUtils.compress(bytes2Bimap);
                    // When compress returns null, bitmapToBytes is skipped and null is encoded
                    // instead.
                    String base64 = FileUtils.toBase64(bitmap != null ? FileUtils.bitmapToBytes(bitmap) : null);
                    MerchantApi paramService = ParamServiceProvider.INSTANCE.getParamService();
                    String shopId = ShopInfoStore.INSTANCE.getShopId();
                    String json = paramService.uploadImageFile("", shopId, base64);
                    // Unlike the camera path, this hand-off to the presenter runs on the worker
                    // thread.
                    RegisterImageActivity.this.uploadBitmap(bitmap, json);
                } catch (IOException e) {
                    // The IOException is not wrapped, so the error handler of doAsync receives the
                    // original exception.
                    throw rethrow(e);
                }
                return Unit.INSTANCE;
            }

            // Rethrows the checked exception unchanged from inside the callback
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T)thrown;
            }
        }));
    }

    public final byte[] readStream(InputStream inputStream) throws IOException {
        // Copies the whole stream into memory in 1 KB chunks until read returns -1. It does not
        // close the stream; the caller does.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        while(true) {
            int len;
            if((len = inputStream.read(buffer)) == -1) {
                return byteBuffer.toByteArray();
            }

            byteBuffer.write(buffer, 0, len);
        }
    }

    @Override
    public void showLoading() {
        this.showLoadingDialog(null, false);
    }

    @Override
    public void hideLoading() {
        this.hideLoadingDialog();
    }

    @Override
    public void showToast(String message) {
        // A null message shows nothing.
        if(message != null) {
            Toast toast = Toast.makeText((Context)this, (CharSequence)message, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    @Override
    public View getCachedView(int i) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(i));
        if(view == null) {
            view = this.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }

        return view;
    }

    /**
     * Holds no members; it only backs the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
