/*
 * Runs a face-verification screen for the current shop: once the agreement box is checked and
 * camera and storage permissions are granted, it runs a liveness check and submits the results
 * through FaceAuthPresenter. The channel fetched at init picks the path. For CHANNEL_KEY_NSIC, the
 * MegLive SDK flow runs token request, preDetect, detection, liveness-result request, file lookup
 * and face upload, each step started from the previous step's callback. Any other channel,
 * including none yet, launches EnvironmentCheckActivity and submits its collected result from
 * onActivityResult. Three modes, fixed in parseIntent from the origin page, choose which
 * MerchantApi request each step builds: upload mode with UploadShopInfo data, "origin_baidu" with
 * a "video" type, and a default mode. Steps share state through fields: bizToken from the token
 * step, channel from the init lookup, and the lazily created SDK manager.
 */
package com.talnevel.dzgplus.ui.bodyCheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.megvii.meglive_sdk.listener.DetectCallbackWithFile;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.megvii.meglive_sdk.result.LivenessFile;
import com.megvii.meglive_sdk.result.LivenessFileResult;
import com.talnevel.baselib.common.event.MessageEvent;
import com.talnevel.bodychecklib.facefr.core.collect.CollectInfoInstance;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse;
import com.talnevel.dzgplus.ui.account.register.UploadShopInfo;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.FileUtils;
import com.talnevel.dzgplus.widget.dialog.AuthDialog;
import com.talnevel.dzgplus.widget.dialog.CommonOneButtonDialog;
import com.talnevel.klehb.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public final class FaceAuthActivity extends UenBaseActivity implements View.OnClickListener, DetectCallbackWithFile, PreCallback, FaceLiveContract.FaceLiveCallback, EasyPermissions.PermissionCallbacks {
   /**
    * Lazily created map from view id to the View found for it; only getCachedView reads or writes
    * it.
    */
   private HashMap viewCache;
   /**
    * Created in init and used by every request step; each caller checks it for null and silently
    * skips its request when it is missing.
    */
   private FaceAuthPresenter presenter;
   /**
    * Origin page from the launching intent; "origin_baidu" selects the video mode in
    * requestLiveConfig, verifyLiveness and uploadLivenessFiles.
    */
   private String originPage;
   /**
    * Business type sent with the upload-mode requests; stays "ams" unless parseIntent sees
    * "origin_baidu".
    */
   private String bizType;
   /**
    * True only when launched from "UploadShopInfoActivity"; this branch is checked before
    * originPage in every request builder.
    */
   private boolean uploadMode;
   /**
    * Shop and legal-person data carried over in upload mode; null in the other modes, so the field
    * reads below yield null or empty strings.
    */
   private UploadShopInfo uploadInfo;
   /**
    * Created on the first CHANNEL_KEY_NSIC run of jumpToBodyCheck; stays null on the
    * EnvironmentCheckActivity path.
    */
   private MegLiveManager megLiveManager;
   /**
    * Set only by onFaceTokenResult and read when the liveness result is submitted.
    */
   private String bizToken;
   /**
    * Set through setChannel after the lookup started in init; null until then.
    */
   private String channel;
   /**
    * Request code for EnvironmentCheckActivity; onActivityResult acts only on this code.
    */
   private static final int REQUEST_LIVE_DETECT = 1003;
   private static final String CHANNEL_KEY_NSIC = "KSKJ001";
   private static final int REQUEST_PERMISSION = 1001;
   /**
    * Request code given to the app-settings dialog shown when a permission is permanently denied.
    */
   private static final int REQUEST_CODE_IMAGE = 1002;
   public static final FaceAuthActivity.Companion companion = new FaceAuthActivity.Companion((DefaultConstructorMarker)null);

   /**
    * These defaults apply when the intent is missing or names another origin: main-page mode with
    * type "ams".
    */
   public FaceAuthActivity() {
      this.originPage = "origin_page_main";
      this.bizType = "ams";
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_face_auth;
   }

   @Override
   protected void parseIntent() {
      // A null intent leaves the constructor defaults untouched.
      Intent intent = this.getIntent();
      if(intent != null) {
         String origin = intent.getStringExtra("origin_page");
         // A missing "origin_page" extra counts as the main page.
         if(origin == null) {
            origin = "origin_page_main";
         }

         this.originPage = origin;
         // Only two origin values change state; for example "origin_baidu" gives bizType "video"
         // with uploadMode false and uploadInfo still null.
         if(Intrinsics.areEqual(this.originPage, "UploadShopInfoActivity")) {
            this.bizType = "ams";
            this.uploadMode = true;
            // Read only in upload mode; a missing extra leaves uploadInfo null, and the later
            // requests then carry null fields.
            this.uploadInfo = (UploadShopInfo)intent.getParcelableExtra("origin_upload_info");
         } else if(Intrinsics.areEqual(this.originPage, "origin_baidu")) {
            this.bizType = "video";
         }
      }

   }

   @Override
   protected void init() {
      // The presenter has to exist before loadLiveChannel runs below, because that method skips
      // its request when presenter is null.
      this.presenter = new FaceAuthPresenter((FaceLiveContract.FaceLiveCallback)this, this);
      TextView titleView = (TextView)this.getCachedView(com.talnevel.dzgplus.R.id.tvTitleBarCenter);
      Intrinsics.checkExpressionValueIsNotNull(titleView, "tvTitleBarCenter");
      titleView.setText((CharSequence)"人脸验证");
      String appName = this.getString(R.string.app_name);
      TextView agreementTip = (TextView)this.getCachedView(com.talnevel.dzgplus.R.id.tvAgreement);
      // The agreement view is null-checked, so a layout without it still initialises.
      if(agreementTip != null) {
         agreementTip.setText((CharSequence)(appName + "将开启人脸识别验证，是否同意？"));
      }

      // Starts the channel lookup early so channel is usually set before the user taps submit; a
      // tap before the answer arrives finds channel null and takes the EnvironmentCheckActivity
      // path.
      this.loadLiveChannel();
      this.bindSubmitClick();
   }

   private final void bindSubmitClick() {
      ((Button)this.getCachedView(com.talnevel.dzgplus.R.id.btn_submit)).setOnClickListener((View.OnClickListener)this);
   }

   @Override
   public void onClick(View v) {
      // Only the submit button is handled; clicks from any other view do nothing.
      if(Intrinsics.areEqual(v, (Button)this.getCachedView(com.talnevel.dzgplus.R.id.btn_submit))) {
         AppCompatCheckBox agreementBox = (AppCompatCheckBox)this.getCachedView(com.talnevel.dzgplus.R.id.cbAgreement);
         boolean checked;
         // A missing checkbox counts as unchecked, which shows the agreement dialog instead of
         // starting the check.
         if(agreementBox != null) {
            checked = agreementBox.isChecked();
         } else {
            checked = false;
         }

         if(checked) {
            this.jumpToBodyCheck();
         } else {
            this.showDialog();
         }
      }

   }

   private final void showDialog() {
      // The dialog is not cancelable, so its close listener is the only way out; closing it does
      // not start the check.
      final AuthDialog dialog = AuthDialog.Companion.newInstance();
      dialog.show(this.getSupportFragmentManager(), "AuthDialog");
      dialog.setCancelable(false);
      dialog.setOnCloseListener((Function0)(new Function0() {
         // Kotlin function types must return Unit, hence the explicit return after the dismiss.
         public Object invoke() {
            this.dismissAuthDialog();
            return Unit.INSTANCE;
         }

         public final void dismissAuthDialog() {
            dialog.dismiss();
         }
      }));
   }

   private final void loadLiveChannel() {
      // Without a stored shop id no lookup is sent, and channel stays null for the whole visit.
      String shopID = ShopInfoStore.INSTANCE.getShopId();
      if(shopID != null) {
         com.socks.library.KLog.d("FaceAuthActivity", "liveChannelNo" + shopID);
         // The same queryShopRegion request is sent here to getSelectAuthInfo, and in
         // requestLiveConfig's default branch to getAuthFaceLiveToken.
         String request = ParamServiceProvider.instance.getParamService().queryShopRegion(shopID);
         FaceAuthPresenter currentPresenter = this.presenter;
         if(currentPresenter != null) {
            currentPresenter.getSelectAuthInfo(request);
         }
      }

   }

   @Override
   public void setChannel(String channel) {
      // Throws on a null channel rather than storing it.
      Intrinsics.checkParameterIsNotNull(channel, "channel");
      this.channel = channel;
   }

   @AfterPermissionGranted(1001)
   private final void jumpToBodyCheck() {
      // All three permissions must already be held. Otherwise the request below is made with
      // REQUEST_PERMISSION, and EasyPermissions calls this method again through its annotation
      // once every permission is granted.
      if(EasyPermissions.hasPermissions((Context)this, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})) {
         if(Intrinsics.areEqual(this.channel, CHANNEL_KEY_NSIC)) {
            // The SDK manager is fetched once and reused on retries from the ticket dialog.
            if(this.megLiveManager == null) {
               this.megLiveManager = MegLiveManager.getInstance();
            }

            MegLiveManager manager = this.megLiveManager;
            if(manager != null) {
               // Registers the app package with the SDK before the token request starts the flow
               // that ends in preDetect.
               manager.setManifestPack(this.mContext, "com.talnevel.klehb");
            }

            this.requestLiveConfig();
         } else {
            com.socks.library.KLog.d("FaceAuthActivity", "startActivityForResult");
            // Launched with no extras; its answer comes back to onActivityResult under
            // REQUEST_LIVE_DETECT.
            AnkoInternals.internalStartActivityForResult((Activity)this, EnvironmentCheckActivity.class, REQUEST_LIVE_DETECT, new Pair[0]);
         }
      } else {
         EasyPermissions.requestPermissions((Activity)this, this.getString(R.string.rationale_camera_storage), REQUEST_PERMISSION, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Cancelled or other results, including REQUEST_CODE_IMAGE returning from settings, are
      // ignored here.
      if(requestCode == REQUEST_LIVE_DETECT && resultCode == RESULT_OK) {
         String collectResult = null;
         CollectInfoInstance collectInfo = CollectInfoInstance.getInstance();
         Intrinsics.checkExpressionValueIsNotNull(collectInfo, "CollectInfoInstance.getInstance()");
         // When the collector holds no result, collectResult stays null and is passed on as such.
         if(collectInfo.hasCollectResult()) {
            collectInfo = CollectInfoInstance.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(collectInfo, "CollectInfoInstance.getInstance()");
            collectResult = collectInfo.getCollectResult();
         }

         this.verifyLiveness(collectResult, "");
      }

   }

   /**
    * Builds the token request for the current mode and hands it to getAuthFaceLiveToken; the
    * answer arrives in onFaceTokenResult, which starts preDetect.
    */
   private final void requestLiveConfig() {
      FaceAuthPresenter currentPresenter;
      String request;
      if(this.uploadMode) {
         MerchantApi paramService = ParamServiceProvider.instance.getParamService();
         String shopID = ShopInfoStore.INSTANCE.getShopId();
         // Upload mode throws when no shop id is stored, while the other two branches skip the
         // request.
         if(shopID == null) {
            Intrinsics.throwNpe();
         }

         String bizType = this.bizType;
         UploadShopInfo info = this.uploadInfo;
         String address;
         // Each UploadShopInfo field is read separately with its own null check, so a null
         // uploadInfo sends every field as null.
         if(info != null) {
            address = info.getAddress();
         } else {
            address = null;
         }

         info = this.uploadInfo;
         String area;
         if(info != null) {
            area = info.getCounty();
         } else {
            area = null;
         }

         info = this.uploadInfo;
         String citySelect;
         if(info != null) {
            citySelect = info.getCity();
         } else {
            citySelect = null;
         }

         info = this.uploadInfo;
         String provinceSelect;
         if(info != null) {
            provinceSelect = info.getProvince();
         } else {
            provinceSelect = null;
         }

         info = this.uploadInfo;
         String name;
         if(info != null) {
            name = info.getAcctName();
         } else {
            name = null;
         }

         info = this.uploadInfo;
         String bankCard;
         if(info != null) {
            bankCard = info.getCardNo();
         } else {
            bankCard = null;
         }

         info = this.uploadInfo;
         String idNum;
         if(info != null) {
            idNum = info.getIdNumber();
         } else {
            idNum = null;
         }

         info = this.uploadInfo;
         String cardPhone;
         if(info != null) {
            cardPhone = info.getAcctPhone();
         } else {
            cardPhone = null;
         }

         info = this.uploadInfo;
         String shopPhone;
         if(info != null) {
            shopPhone = info.getPhoneNumber();
         } else {
            shopPhone = null;
         }

         info = this.uploadInfo;
         String idFrontPath;
         if(info != null) {
            idFrontPath = info.getLegalPicFront();
         } else {
            idFrontPath = null;
         }

         info = this.uploadInfo;
         String idBackPath;
         if(info != null) {
            idBackPath = info.getLegalPicBack();
         } else {
            idBackPath = null;
         }

         info = this.uploadInfo;
         String idTermEnd;
         if(info != null) {
            idTermEnd = info.getIdValidityPeriod();
         } else {
            idTermEnd = null;
         }

         info = this.uploadInfo;
         String extra;
         if(info != null) {
            extra = info.getIdCardAddress();
         } else {
            extra = null;
         }

         // Arguments follow updateLegalPersonInfo's parameter order; the last one carries the ID
         // card address.
         request = paramService.updateLegalPersonInfo(shopID, bizType, address, area, citySelect, provinceSelect, name, bankCard, idNum, cardPhone, shopPhone, idFrontPath, idBackPath, idTermEnd, extra);
         currentPresenter = this.presenter;
         if(currentPresenter != null) {
            currentPresenter.getAuthFaceLiveToken(request);
         }
      } else if(Intrinsics.areEqual(this.originPage, "origin_baidu")) {
         String shopID = ShopInfoStore.INSTANCE.getShopId();
         if(shopID != null) {
            // The video mode passes the literal "video" rather than the bizType field, though
            // parseIntent sets both to the same value here.
            request = ParamServiceProvider.instance.getParamService().queryOriginStatus(shopID, "video");
            currentPresenter = this.presenter;
            if(currentPresenter != null) {
               currentPresenter.getAuthFaceLiveToken(request);
            }
         }
      } else {
         String shopID = ShopInfoStore.INSTANCE.getShopId();
         if(shopID != null) {
            request = ParamServiceProvider.instance.getParamService().queryShopRegion(shopID);
            currentPresenter = this.presenter;
            if(currentPresenter != null) {
               currentPresenter.getAuthFaceLiveToken(request);
            }
         }
      }

   }

   @Override
   public void onFaceTokenResult(AuthFaceLiveTokenResponse response) {
      Intrinsics.checkParameterIsNotNull(response, "response");
      // Kept for verifyLiveness, which sends it with the liveness result.
      this.bizToken = response.getBizToken();
      MegLiveManager manager = this.megLiveManager;
      if(manager != null) {
         // Starts SDK pre-detection for the fetched token, with this activity as the PreCallback
         // receiving onPreStart and onPreFinish. When the manager was never created, nothing
         // further happens.
         manager.preDetect(this.mContext, this.bizToken, "zh", "https://api.megvii.com", (PreCallback)this);
      }

   }

   /**
    * livenessFilePath comes either from the SDK detection (detectType set) or from
    * CollectInfoInstance (detectType ""). The upload branch passes it through as is. The other two
    * branches throw if it is null and send an empty bizToken when none was fetched, and bizToken is
    * only set by onFaceTokenResult.
    */
   private final void verifyLiveness(final String livenessFilePath, final String detectType) {
      ((Button)this.getCachedView(com.talnevel.dzgplus.R.id.btn_submit)).postDelayed((Runnable)(new Runnable() {
         // Posted on the submit button with a 500 ms delay, so the loading dialog shows half a
         // second after the liveness result is submitted.
         public final void run() {
            FaceAuthActivity.this.showLoading();
         }
      }), 500L);
      FaceAuthPresenter currentPresenter;
      String request;
      // Same three-way mode choice as requestLiveConfig; each branch sends its request to
      // getAuthFaceLiveAuth with detectType, and the presenter answers through onFaceAuthResult.
      if(this.uploadMode) {
         MerchantApi paramService = ParamServiceProvider.instance.getParamService();
         String shopID = ShopInfoStore.INSTANCE.getShopId();
         if(shopID == null) {
            Intrinsics.throwNpe();
         }

         String bizToken = this.bizToken;
         String bizType = this.bizType;
         UploadShopInfo info = this.uploadInfo;
         String address;
         if(info != null) {
            address = info.getAddress();
         } else {
            address = null;
         }

         info = this.uploadInfo;
         String area;
         if(info != null) {
            area = info.getCounty();
         } else {
            area = null;
         }

         info = this.uploadInfo;
         String citySelect;
         if(info != null) {
            citySelect = info.getCity();
         } else {
            citySelect = null;
         }

         info = this.uploadInfo;
         String provinceSelect;
         if(info != null) {
            provinceSelect = info.getProvince();
         } else {
            provinceSelect = null;
         }

         info = this.uploadInfo;
         String name;
         if(info != null) {
            name = info.getAcctName();
         } else {
            name = null;
         }

         info = this.uploadInfo;
         String bankCard;
         if(info != null) {
            bankCard = info.getCardNo();
         } else {
            bankCard = null;
         }

         info = this.uploadInfo;
         String idNum;
         if(info != null) {
            idNum = info.getIdNumber();
         } else {
            idNum = null;
         }

         info = this.uploadInfo;
         String cardPhone;
         if(info != null) {
            cardPhone = info.getAcctPhone();
         } else {
            cardPhone = null;
         }

         info = this.uploadInfo;
         String shopPhone;
         if(info != null) {
            shopPhone = info.getPhoneNumber();
         } else {
            shopPhone = null;
         }

         info = this.uploadInfo;
         String idFrontPath;
         if(info != null) {
            idFrontPath = info.getLegalPicFront();
         } else {
            idFrontPath = null;
         }

         info = this.uploadInfo;
         String idBackPath;
         if(info != null) {
            idBackPath = info.getLegalPicBack();
         } else {
            idBackPath = null;
         }

         info = this.uploadInfo;
         String idTermEnd;
         if(info != null) {
            idTermEnd = info.getIdValidityPeriod();
         } else {
            idTermEnd = null;
         }

         info = this.uploadInfo;
         String extra;
         if(info != null) {
            extra = info.getIdCardAddress();
         } else {
            extra = null;
         }

         // Same field order as updateLegalPersonInfo, with the liveness file path and biz token
         // inserted after the shop id.
         request = paramService.submitLivenessVerify(shopID, livenessFilePath, bizToken, bizType, address, area, citySelect, provinceSelect, name, bankCard, idNum, cardPhone, shopPhone, idFrontPath, idBackPath, idTermEnd, extra);
         currentPresenter = this.presenter;
         if(currentPresenter != null) {
            currentPresenter.getAuthFaceLiveAuth(request, detectType);
         }
      } else if(Intrinsics.areEqual(this.originPage, "origin_baidu")) {
         String shopID = ShopInfoStore.INSTANCE.getShopId();
         if(shopID != null) {
            MerchantApi paramService = ParamServiceProvider.instance.getParamService();
            if(livenessFilePath == null) {
               Intrinsics.throwNpe();
            }

            String token = this.bizToken;
            if(token == null) {
               token = "";
            }

            request = paramService.submitLivenessResult(shopID, livenessFilePath, token, "video");
            currentPresenter = this.presenter;
            if(currentPresenter != null) {
               currentPresenter.getAuthFaceLiveAuth(request, detectType);
            }
         }
      } else {
         String shopID = ShopInfoStore.INSTANCE.getShopId();
         if(shopID != null) {
            MerchantApi paramService = ParamServiceProvider.instance.getParamService();
            if(livenessFilePath == null) {
               Intrinsics.throwNpe();
            }

            String token = this.bizToken;
            if(token == null) {
               token = "";
            }

            // The default mode sends no business type at all.
            request = paramService.queryLivenessResult(shopID, livenessFilePath, token);
            currentPresenter = this.presenter;
            if(currentPresenter != null) {
               currentPresenter.getAuthFaceLiveAuth(request, detectType);
            }
         }
      }

   }

   @Override
   public void onFaceAuthResult(AuthFaceLiveAuthResponse response, String token) {
      Intrinsics.checkParameterIsNotNull(response, "response");
      MegLiveManager manager = this.megLiveManager;
      Integer resultCode = null;
      LivenessFileResult livenessFileResult;
      if(manager != null) {
         // Looks up the SDK's liveness files by the given token and the response's video key; with
         // no manager, resultCode stays null and the final else shows the generic error toast.
         livenessFileResult = manager.getLivenessFiles(token, response.getVideoKey());
      } else {
         livenessFileResult = null;
      }

      if(livenessFileResult != null) {
         resultCode = livenessFileResult.getResultCode();
      }

      // Code 1000 means the files are available. 2000, 2100 and 3000 each map to a specific toast,
      // and any other value, including null, maps to the generic one.
      if(resultCode != null && resultCode.intValue() == 1000) {
         LivenessFile[] livenessFiles = livenessFileResult.getLivenessFiles();
         Intrinsics.checkExpressionValueIsNotNull(livenessFiles, "livenessFileResult.livenessFiles");
         // An empty file array ends the method with no toast and no upload.
         if(livenessFiles.length != 0) {
            // Entry 0 becomes the source image path, and entry 3 below becomes the liveness image
            // path.
            LivenessFile sourceFile = livenessFileResult.getLivenessFiles()[0];
            Intrinsics.checkExpressionValueIsNotNull(sourceFile, "livenessFileResult.livenessFiles[0]");
            String htSourceImagePath = FileUtils.getImagePath(sourceFile.getPath());
            LivenessFile livenessFile = livenessFileResult.getLivenessFiles()[3];
            Intrinsics.checkExpressionValueIsNotNull(livenessFile, "livenessFileResult.livenessFiles[3]");
            String livenessFilePath = livenessFile.getPath();
            com.socks.library.KLog.d("FaceAuthActivity", "livenessFilePath" + livenessFilePath);
            String livenessImagePath = FileUtils.getLivenessImagePath(livenessFilePath);
            // Hands both image paths on for the face-verify upload and the ID-card save.
            this.uploadLivenessFiles(response.getHtSource(), htSourceImagePath, livenessImagePath);
         }
      } else if(resultCode != null && resultCode.intValue() == 2000) {
         this.showToast("video_key不正确");
      } else if(resultCode != null && resultCode.intValue() == 2100) {
         this.showToast("path不正确");
      } else if(resultCode != null && resultCode.intValue() == 3000) {
         this.showToast("参考数据调用出错");
      } else {
         this.showToast("未知错误");
      }

   }

   /**
    * Sends one face-verify request for the current mode through sendFaceAuthInfo, then an ID-card
    * update through saveIdCard in every mode.
    */
   private final void uploadLivenessFiles(String htSource, String htSourceImagePath, String livenessImagePath) {
      FaceAuthPresenter currentPresenter;
      String request;
      if(this.uploadMode) {
         MerchantApi paramService = ParamServiceProvider.instance.getParamService();
         String shopID = ShopInfoStore.INSTANCE.getShopId();
         // Each branch throws when the shop id or either image path is null, before any request is
         // built.
         if(shopID == null) {
            Intrinsics.throwNpe();
         }

         if(livenessImagePath == null) {
            Intrinsics.throwNpe();
         }

         if(htSourceImagePath == null) {
            Intrinsics.throwNpe();
         }

         // Upload mode passes the bizType field, which is "ams" in this mode.
         request = paramService.submitFaceVerify(shopID, livenessImagePath, htSourceImagePath, this.bizType);
         currentPresenter = this.presenter;
         if(currentPresenter != null) {
            currentPresenter.sendFaceAuthInfo(request);
         }
      } else if(Intrinsics.areEqual(this.originPage, "origin_baidu")) {
         MerchantApi paramService = ParamServiceProvider.instance.getParamService();
         String shopID = ShopInfoStore.INSTANCE.getShopId();
         if(shopID == null) {
            Intrinsics.throwNpe();
         }

         if(livenessImagePath == null) {
            Intrinsics.throwNpe();
         }

         if(htSourceImagePath == null) {
            Intrinsics.throwNpe();
         }

         request = paramService.submitFaceVerify(shopID, livenessImagePath, htSourceImagePath, "video");
         currentPresenter = this.presenter;
         if(currentPresenter != null) {
            currentPresenter.sendFaceAuthInfo(request);
         }
      } else {
         MerchantApi paramService = ParamServiceProvider.instance.getParamService();
         String shopID = ShopInfoStore.INSTANCE.getShopId();
         if(shopID == null) {
            Intrinsics.throwNpe();
         }

         if(livenessImagePath == null) {
            Intrinsics.throwNpe();
         }

         if(htSourceImagePath == null) {
            Intrinsics.throwNpe();
         }

         // The default mode uses verifyFace, which takes no business type.
         request = paramService.verifyFace(shopID, livenessImagePath, htSourceImagePath);
         currentPresenter = this.presenter;
         if(currentPresenter != null) {
            currentPresenter.sendFaceAuthInfo(request);
         }
      }

      // Runs after whichever branch ran above, so the ID-card update goes out in every mode.
      MerchantApi paramService = ParamServiceProvider.instance.getParamService();
      String shopID = ShopInfoStore.INSTANCE.getShopId();
      if(shopID == null) {
         Intrinsics.throwNpe();
      }

      UploadShopInfo info = this.uploadInfo;
      String name;
      // Unlike the earlier builders, missing values become empty strings here; with a null
      // uploadInfo, every field is sent as "".
      if(info == null || (name = info.getAcctName()) == null) {
         name = "";
      }

      info = this.uploadInfo;
      String idNum;
      if(info == null || (idNum = info.getIdNumber()) == null) {
         idNum = "";
      }

      info = this.uploadInfo;
      String idValidityPeriod;
      if(info == null || (idValidityPeriod = info.getIdValidityPeriod()) == null) {
         idValidityPeriod = "";
      }

      info = this.uploadInfo;
      String idFrontPath;
      if(info == null || (idFrontPath = info.getLegalPicFront()) == null) {
         idFrontPath = "";
      }

      info = this.uploadInfo;
      String idBackPath;
      if(info == null || (idBackPath = info.getLegalPicBack()) == null) {
         idBackPath = "";
      }

      request = paramService.updateIdCardInfo(shopID, name, idNum, idValidityPeriod, idFrontPath, idBackPath, "");
      currentPresenter = this.presenter;
      if(currentPresenter != null) {
         // The response is handed to IgnoreResultCallback, so this save's outcome never reaches
         // the screen.
         currentPresenter.saveIdCard(request, IgnoreResultCallback.INSTANCE);
      }

   }

   @Override
   public void onPermissionsGranted(int requestCode, List<String> perms) {
      Intrinsics.checkParameterIsNotNull(perms, "perms");
   }

   @Override
   public void onPermissionsDenied(int requestCode, List<String> perms) {
      Intrinsics.checkParameterIsNotNull(perms, "perms");
      Activity activity = (Activity)this;
      // A permanently denied permission can only be changed in system settings, so a settings
      // dialog replaces the plain toast.
      if(EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
         (new AppSettingsDialog.Builder(activity)).setRationale(this.getString(R.string.rationale_camera_storage)).setTitle("温馨提示").setNegativeButton("取消").setPositiveButton("前往设置").setRequestCode(REQUEST_CODE_IMAGE).build().show();
      } else {
         this.showToast(this.getString(R.string.denied_camera_ocr));
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      Intrinsics.checkParameterIsNotNull(permissions, "permissions");
      Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Forwards the grant results to EasyPermissions, which calls onPermissionsGranted or
      // onPermissionsDenied and the annotated jumpToBodyCheck.
      EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, (Object)this);
   }

   @Override
   public void onPreFinish(String token, int resultCode, String message) {
      // Closes the loading dialog opened in onPreStart, whatever the result.
      this.hideLoading();
      // Any code other than 1000 ends the flow with the SDK's own message as a toast.
      if(resultCode != 1000) {
         this.showToast(message);
      } else {
         MegLiveManager manager = this.megLiveManager;
         if(manager != null) {
            manager.setVerticalDetectionType(0);
         }

         MegLiveManager detectManager = this.megLiveManager;
         if(detectManager != null) {
            // Starts the detection with this activity as DetectCallbackWithFile; its outcome
            // arrives in onDetectFinish.
            detectManager.startDetectForLivenessFile((DetectCallbackWithFile)this);
         }
      }

   }

   @Override
   public void onPreStart() {
      this.showLoading();
   }

   @Override
   public void onDetectFinish(String token, int resultCode, String message, String livenessFilePath, String detectType) {
      this.hideLoading();
      // Success submits the file path and detect type and returns before the toast below.
      if(resultCode == 1000) {
         this.verifyLiveness(livenessFilePath, detectType);
         return;
      } else if(resultCode == 9000) {
         message = "操作超时，由于用户在长时间没有进行操作";
      } else if(resultCode == 6000 && Intrinsics.areEqual(message, "GO_TO_BACKGROUND")) {
         message = "应用退到后台，活体检测失败";
      } else if(resultCode == 6000 && Intrinsics.areEqual(message, "LIVENESS_FAILURE")) {
         message = "活体失败";
      } else if(resultCode == 6000 && Intrinsics.areEqual(message, "NO_WRITE_EXTERNAL_STORAGE_PERMISSION")) {
         message = "无法读取写SD卡的权限，请开启权限后重试";
      } else if(resultCode == 6000 && Intrinsics.areEqual(message, "FACE_INIT_FAIL")) {
         message = "无法启动人脸识别，请稍后重试";
      } else if(resultCode == 6000 && Intrinsics.areEqual(message, "DEVICE_NOT_SUPPORT")) {
         message = "无法启动相机，请确认摄像头功能完好";
      } else if(resultCode == 6000 && Intrinsics.areEqual(message, "NO_CAMERA_PERMISSION")) {
         message = "没有打开相机的权限，请开启权限后重试";
      } else if(resultCode == 6000 && Intrinsics.areEqual(message, "USER_CANCEL")) {
         message = "用户取消";
      } else if(resultCode == 6000 && Intrinsics.areEqual(message, "NETWORK_ERROR")) {
         message = "连不上互联网，请连接上互联网后重试";
      } else if(resultCode == 6000 && Intrinsics.areEqual(message, "INVALID_BUNDLE_ID")) {
         message = "连信息验证失败，请重启程序或设备后重试";
      } else if(resultCode == 5000 && Intrinsics.areEqual(message, "INTERNAL_ERROR")) {
         message = "网络配置错误";
      } else if(resultCode == 5000 && Intrinsics.areEqual(message, "NETWORK_TIME_OUT")) {
         message = "网络请求超时";
      } else if(resultCode == 4300 && Intrinsics.areEqual(message, "REQUEST_FREQUENTLY")) {
         message = "同一台设备同时存在多次调用时，第一次调用正常运行，其他次调用返回此类错误";
      } else if(resultCode == 4200 && Intrinsics.areEqual(message, "MOBILE_PHONE_NOT_SUPPORT")) {
         message = "手机在不支持列表里";
      } else if(resultCode == 4200 && Intrinsics.areEqual(message, "BIZ_TOKEN_DENIED")) {
         message = "传入的 biz_token 不符合要求";
      }

      this.showToast(message);
   }

   @Override
   public void showProgress() {
      // Posts MessageEvent 301 on the default EventBus, opens FaceAuthSuccessActivity, then
      // finishes this screen so Back does not return to it.
      EventBus.getDefault().post(new MessageEvent(301));
      AnkoInternals.internalStartActivity(this, FaceAuthSuccessActivity.class, new Pair[0]);
      this.finish();
   }

   @Override
   public void hideProgress() {
      // Shows a failure toast, then the ticket dialog, whose confirm button runs the whole check
      // again.
      Toast toast = Toast.makeText((Context)this, "人脸认证失败，请重新认证", Toast.LENGTH_SHORT);
      toast.show();
      Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
      this.showTicketDialog();
   }

   @Override
   public void showLoading() {
      this.showLoadingDialog(null, false);
   }

   @Override
   public void hideLoading() {
      this.dismissLoadingDialog();
   }

   @Override
   public void showToast(String message) {
      // A null message, possible from the SDK callbacks, shows no toast.
      if(message != null) {
         Toast toast = Toast.makeText((Context)this, (CharSequence)message, Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
      }

   }

   private final void showTicketDialog() {
      final CommonOneButtonDialog dialog = CommonOneButtonDialog.Companion.newInstance();
      // newInstance is null-checked at each step, so a null dialog skips show and both listeners.
      if(dialog != null) {
         dialog.show(this.getSupportFragmentManager(), "TicketDialog");
      }

      if(dialog != null) {
         dialog.setCancelable(false);
      }

      if(dialog != null) {
         dialog.setOnConfirmListener((Function0)(new Function0() {
            public Object invoke() {
               this.onConfirm();
               return Unit.INSTANCE;
            }

            public final void onConfirm() {
               // Retries from the start, repeating the permission check and the choice of path
               // before this dialog is dismissed.
               FaceAuthActivity.this.jumpToBodyCheck();
               CommonOneButtonDialog ticketDialog = dialog;
               if(ticketDialog != null) {
                  ticketDialog.dismiss();
               }

            }
         }));
      }

      if(dialog != null) {
         dialog.setOnCloseListener((Function0)(new Function0() {
            public Object invoke() {
               this.dismissTicketDialog();
               return Unit.INSTANCE;
            }

            public final void dismissTicketDialog() {
               CommonOneButtonDialog ticketDialog = dialog;
               if(ticketDialog != null) {
                  ticketDialog.dismiss();
               }

            }
         }));
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   public View getCachedView(int viewId) {
      // The map is created on first use.
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(Integer.valueOf(viewId));
      View view = cached;
      // A stored null looks the same as a miss, so an id with no view is searched for again on
      // every call; a found view is returned from the map from then on.
      if(cached == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   /**
    * Holds no members beyond its constructors; the DefaultConstructorMarker overload only
    * delegates to the private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
