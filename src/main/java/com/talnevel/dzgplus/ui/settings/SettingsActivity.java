/*
 * Settings screen for the shop account: shows the app version, shows or hides the pay-password,
 * fingerprint-login and bind rows from server replies, cached shop info and device checks, and
 * sends row taps to other screens. Gesture lock turns on only through GestureEditActivity: opening
 * the gesture switch snaps both switches off and waits for RESULT_OK on request 201 before saving
 * lock and trail. gestureEnabled then gates every trail change. Server callbacks write into views
 * fetched through findCachedView, a per-id cache the click and switch handlers also use to tell
 * views apart.
 */
package com.talnevel.dzgplus.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dzgplus.finderprint.FingerManager;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.common.event.MessageEvent;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.model.AccountModel;
import com.talnevel.dzgplus.data.api.AccountApi;
import com.talnevel.dzgplus.data.response.CheckPayStatusResponse;
import com.talnevel.dzgplus.data.response.ShopMergeStatusResponse;
import com.talnevel.dzgplus.global.DzgPlusApplication;
import com.talnevel.dzgplus.ui.account.login.LoginKlhbActivity;
import com.talnevel.dzgplus.ui.account.login.fingerprint.LoginSettingActivity;
import com.talnevel.dzgplus.ui.account.wallet.withdraw.pwd.WithdrawalPwdActivity;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.ui.webview.AppUrls;
import com.talnevel.dzgplus.ui.webview.CommonH5Activity;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.dzgplus.utils.UenSPHelper;
import com.talnevel.dzgplus.utils.view.ViewUtils;
import com.talnevel.klehb.R;
import com.talnevel.utilslib.widget.common.IOSSwitchView;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import de.greenrobot.event.EventBus;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * Acts as its own click and switch listener; each handler compares the incoming view by reference
 * with findCachedView results, so the cache must hand back the same instances that init
 * registered.
 */
public final class SettingsActivity extends UenBaseActivity implements View.OnClickListener, IOSSwitchView.OnSwitchChangedListener {
   public static final SettingsActivity.Companion Companion = new SettingsActivity.Companion((DefaultConstructorMarker)null);
   /**
    * Starts from the saved gesture lock each time the activity is created. It becomes true after
    * GestureEditActivity returns RESULT_OK for request 201, and false when the gesture switch is
    * closed. The trail switch is ignored while it is false.
    */
   private boolean gestureEnabled;
   /**
    * Built once, on the first getAccountModel call, with this activity as lifecycle provider; only
    * signOut uses it.
    */
   private final Lazy accountModel$delegate = LazyKt.lazy((Function0)(new Function0() {
      @Override
      public Object invoke() {
         return new AccountModel((LifecycleProvider)SettingsActivity.this);
      }
   }));
   /**
    * Built once, on the first getWModel call; the pay-password check and the merge-status load and
    * update all share this instance.
    */
   private final Lazy withdrawalModel$delegate = LazyKt.lazy((Function0)(new Function0() {
      @Override
      public Object invoke() {
         return new AccountApi((LifecycleProvider)SettingsActivity.this);
      }
   }));
   /**
    * Maps a view id to the View found for it; stays null until the first findCachedView call
    * creates it.
    */
   private HashMap viewCache;

   private final AccountModel getAccountModel() {
      Lazy delegate = this.accountModel$delegate;
      return (AccountModel)delegate.getValue();
   }

   private final AccountApi getWModel() {
      Lazy delegate = this.withdrawalModel$delegate;
      return (AccountApi)delegate.getValue();
   }

   @Override
   protected int getLayoutId() {
      return R.layout.settings_activity;
   }

   /**
    * Fires the pay-password and merge-status requests, whose replies update their rows later;
    * until then those rows keep their layout visibility. Every tappable row, the sign-out and
    * privacy texts and the merge checkbox get this activity as click listener.
    */
   @Override
   protected void init() {
      TextView titleView = (TextView)this.findCachedView(com.talnevel.dzgplus.R.id.tvTitleBarCenter);
      titleView.setText((CharSequence)"设置");
      TextView versionView = (TextView)this.findCachedView(com.talnevel.dzgplus.R.id.tvVersion);
      // For example, an app version of 2.3.0 shows as V2.3.0.
      versionView.setText((CharSequence)("V" + DzgPlusApplication.Companion.getAppVersion()));
      this.loadPayPwdStatus();
      this.checkFingerprintAvailable();
      ((RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlChangeLoginPwd)).setOnClickListener((View.OnClickListener)this);
      ((RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlChangePayPwd)).setOnClickListener((View.OnClickListener)this);
      ((RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlChangeGesture)).setOnClickListener((View.OnClickListener)this);
      ((TextView)this.findCachedView(com.talnevel.dzgplus.R.id.tvSignOut)).setOnClickListener((View.OnClickListener)this);
      ((TextView)this.findCachedView(com.talnevel.dzgplus.R.id.tvPrivacyPolicy)).setOnClickListener((View.OnClickListener)this);
      ((RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlLoginSetting)).setOnClickListener((View.OnClickListener)this);
      ((AppCompatCheckBox)this.findCachedView(com.talnevel.dzgplus.R.id.checkbox)).setOnClickListener((View.OnClickListener)this);
      // The switches and the change-gesture row show the saved gesture lock and trail.
      this.gestureEnabled = UenSPHelper.INSTANCE.getLoginWithGesture();
      ((IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewGesture)).setOpened(this.gestureEnabled);
      ((IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewTrail)).setOpened(AppPrefs.INSTANCE.isGestureTrailOn());
      // Ties the change-gesture row to the lock: shown when on, removed from layout when off.
      this.findCachedView(com.talnevel.dzgplus.R.id.rlChangeGesture).setVisibility(this.gestureEnabled ? View.VISIBLE : View.GONE);
      // loadMergeStatus sets the checkbox from the server, while the bind row below depends only
      // on the cached mergeaccount value.
      this.loadMergeStatus();
      // Only the exact string "1" shows the bind row; any other value, null included, hides it.
      // The null checks skip a layout that lacks relBing.
      if(Intrinsics.areEqual(ShopInfoStore.INSTANCE.getMergeaccount(), "1")) {
         RelativeLayout bindLayout = (RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.relBing);
         if(bindLayout != null) {
            ViewUtils.show((View)bindLayout);
         }
      } else {
         RelativeLayout bindLayout = (RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.relBing);
         if(bindLayout != null) {
            ViewUtils.hide((View)bindLayout);
         }
      }

   }

   /**
    * Empty; all loading starts from init.
    */
   @Override
   protected void initData() {
   }

   /**
    * Shows the login-setting row on API 23 or later when fingerprint hardware is detected;
    * otherwise nothing is changed, so the row keeps its layout visibility. The version check comes
    * first, so FingerManager is not asked on older systems.
    */
   private final void checkFingerprintAvailable() {
      if(Build.VERSION.SDK_INT >= 23 && FingerManager.isHardwareDetected((Context)this)) {
         RelativeLayout loginSettingLayout = (RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlLoginSetting);
         loginSettingLayout.setVisibility(View.VISIBLE);
      }

   }

   /**
    * Asks the server whether the shop has a pay password, using request text built from the shop
    * id. With no shop id nothing is sent. No loading dialog is shown and errors are ignored, so on
    * failure the change-pay-password row keeps its current visibility.
    */
   private final void loadPayPwdStatus() {
      String shopId = ShopInfoStore.INSTANCE.getShopId();
      if(shopId != null) {
         String params = ParamServiceProvider.instance.getParamService().queryShopFee(shopId);
         AccountApi withdrawalModel = this.getWModel();
         Object callback = new ResponseCallback() {
            protected void showPayPwdStatus(CheckPayStatusResponse response) {
               // Only the flag "1" shows the row; "0", null or any other value hides it.
               if(Intrinsics.areEqual(response.getShoppaypwdflag(), "1")) {
                  RelativeLayout payPwdLayout = (RelativeLayout)SettingsActivity.this.findCachedView(com.talnevel.dzgplus.R.id.rlChangePayPwd);
                  payPwdLayout.setVisibility(View.VISIBLE);
               } else {
                  RelativeLayout payPwdLayout = (RelativeLayout)SettingsActivity.this.findCachedView(com.talnevel.dzgplus.R.id.rlChangePayPwd);
                  payPwdLayout.setVisibility(View.GONE);
               }

            }

            @Override
            public void onError(ApiException throwable) {
            }

            @Override
            public void onSuccess(Object value) {
               // The reply is cast to CheckPayStatusResponse; any other type throws
               // ClassCastException here.
               this.showPayPwdStatus((CheckPayStatusResponse)value);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
         };
         withdrawalModel.checkPayPassword(params, (ResponseCallback)callback);
      }

   }

   /**
    * Switch callbacks tell the gesture switch and the trail switch apart by reference; a switch
    * that is neither is ignored.
    */
   @Override
   public void onSwitchOpened(IOSSwitchView switchView) {
      if(Intrinsics.areEqual(switchView, (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewGesture))) {
         IOSSwitchView trailSwitch = (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewTrail);
         // Both switches go back to off before the editor starts, so the lock shows as on only
         // after onActivityResult sees the editor succeed; cancelling leaves it off.
         trailSwitch.setOpened(false);
         IOSSwitchView gestureSwitch = (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewGesture);
         gestureSwitch.setOpened(false);
         // Request code 201 is the one onActivityResult waits for.
         AnkoInternals.internalStartActivityForResult(this, GestureEditActivity.class, 201, new Pair[0]);
      } else if(Intrinsics.areEqual(switchView, (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewTrail))) {
         // The trail can be opened only while gestureEnabled is true; otherwise nothing is saved
         // and the switch is not set open here.
         boolean enabled = this.gestureEnabled;
         if(enabled) {
            AppPrefs.INSTANCE.setGestureTrailOn(true);
            IOSSwitchView trailSwitch = (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewTrail);
            trailSwitch.setOpened(true);
         }
      }

   }

   /**
    * Closing the gesture switch turns off both the lock and the trail in AppPrefs, hides the
    * change-gesture row and closes both switches, so the trail does not stay on by itself after
    * the lock is turned off here.
    */
   @Override
   public void onSwitchClosed(IOSSwitchView switchView) {
      IOSSwitchView trailSwitch;
      if(Intrinsics.areEqual(switchView, (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewGesture))) {
         AppPrefs.INSTANCE.setGestureLockOn(false);
         AppPrefs.INSTANCE.setGestureTrailOn(false);
         RelativeLayout changeGestureLayout = (RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlChangeGesture);
         ViewUtils.hide((View)changeGestureLayout);
         trailSwitch = (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewTrail);
         trailSwitch.setOpened(false);
         IOSSwitchView gestureSwitch = (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewGesture);
         gestureSwitch.setOpened(false);
         this.gestureEnabled = false;
      } else if(Intrinsics.areEqual(switchView, (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewTrail))) {
         // Same gate as for opening: without the gesture lock the trail setting is left as it is.
         boolean enabled = this.gestureEnabled;
         if(enabled) {
            AppPrefs.INSTANCE.setGestureTrailOn(false);
            trailSwitch = (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewTrail);
            trailSwitch.setOpened(false);
         }
      }

   }

   /**
    * Calls findViewById only on the first request for an id and serves later ones from viewCache,
    * so handlers compare against the same View objects. A missing id yields null, which is stored,
    * but since a stored null reads as a miss the lookup runs again on the next call.
    */
   @Override
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(Integer.valueOf(id));
      View view = cached;
      if(cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   /**
    * Handles only request 201 with RESULT_OK, the case where GestureEditActivity finished
    * successfully: the lock and trail are saved as on, the change-gesture row appears and both
    * switches open. Any other result leaves the switches off, as onSwitchOpened left them.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(resultCode == RESULT_OK) {
         if(requestCode == 201) {
            AppPrefs.INSTANCE.setGestureLockOn(true);
            AppPrefs.INSTANCE.setGestureTrailOn(true);
            RelativeLayout changeGestureLayout = (RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlChangeGesture);
            ViewUtils.show((View)changeGestureLayout);
            IOSSwitchView switchView = (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewTrail);
            switchView.setOpened(true);
            switchView = (IOSSwitchView)this.findCachedView(com.talnevel.dzgplus.R.id.switchViewGesture);
            switchView.setOpened(true);
            // From here the trail switch may be toggled.
            this.gestureEnabled = true;
         }
      }

   }

   /**
    * Routes a tap by comparing the view with each cached row in turn; the first match wins and
    * taps on other views do nothing.
    */
   @Override
   public void onClick(View view) {
      if(Intrinsics.areEqual(view, (RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlChangeGesture))) {
         AnkoInternals.internalStartActivity(this, GestureVerifyActivity.class, new Pair[]{TuplesKt.to("verify_type", Integer.valueOf(101))});
      } else if(Intrinsics.areEqual(view, (RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlChangeLoginPwd))) {
         AnkoInternals.internalStartActivity(this, ResetLoginPwdActivity.class, new Pair[0]);
      } else if(Intrinsics.areEqual(view, (RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlChangePayPwd))) {
         AnkoInternals.internalStartActivity(this, WithdrawalPwdActivity.class, new Pair[]{TuplesKt.to("forget_password_type", "1")});
      } else if(Intrinsics.areEqual(view, (TextView)this.findCachedView(com.talnevel.dzgplus.R.id.tvSignOut))) {
         this.signOut();
      } else if(Intrinsics.areEqual(view, (TextView)this.findCachedView(com.talnevel.dzgplus.R.id.tvPrivacyPolicy))) {
         // Opens the privacy policy in the shared web screen, passing the page title and the
         // policy URL as extras.
         AnkoInternals.internalStartActivity(this, CommonH5Activity.class, new Pair[]{TuplesKt.to("title", "隐私政策"), TuplesKt.to("url", AppUrls.INSTANCE.getPrivacyUrl())});
      } else if(Intrinsics.areEqual(view, (RelativeLayout)this.findCachedView(com.talnevel.dzgplus.R.id.rlLoginSetting))) {
         AnkoInternals.internalStartActivity(this, LoginSettingActivity.class, new Pair[0]);
      } else if(Intrinsics.areEqual(view, (AppCompatCheckBox)this.findCachedView(com.talnevel.dzgplus.R.id.checkbox))) {
         // A CheckBox flips its checked state before click listeners run, so toggleMergeStatus
         // reads the state the user just picked.
         this.toggleMergeStatus();
      }

   }

   /**
    * Calls the logout endpoint with an empty parameter string and shows the loading dialog while
    * it runs. Success and failure both close the dialog and go to login, so a failed call still
    * leaves the settings screen.
    */
   private final void signOut() {
      AccountModel accountModel = this.getAccountModel();
      Object callback = new ResponseCallback() {
         protected void onSuccess(String result) {
            SettingsActivity.this.dismissLoading();
            SettingsActivity.this.goToLogin();
         }

         @Override
         public void onError(ApiException throwable) {
            SettingsActivity.this.dismissLoading();
            SettingsActivity.this.goToLogin();
         }

         @Override
         public void onSuccess(Object value) {
            this.onSuccess((String)value);
         }

         @Override
         public void onSubscribe(Disposable disposable) {
            SettingsActivity.this.showLoading((String)null, false);
         }
      };
      accountModel.appLoginOut("", (ResponseCallback)callback);
   }

   /**
    * Back to the login screen on a new task, so no screen of the signed-out account stays below it.
    */
   public void goToLogin() {
      Intent intent = new Intent((Context)this, LoginKlhbActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      this.startActivity(intent);
      this.finish();
   }

   /**
    * Reads the shop's merge status into the checkbox, with a loading dialog while the request
    * runs. On error the dialog closes, the server message is toasted and the checkbox keeps its
    * state. Nothing is sent without a shop id.
    */
   private final void loadMergeStatus() {
      String shopId = ShopInfoStore.INSTANCE.getShopId();
      if(shopId != null) {
         String params = ParamServiceProvider.instance.getParamService().queryShopPayment(shopId);
         AccountApi withdrawalModel = this.getWModel();
         Object callback = new ResponseCallback() {
            @Override
            public void onError(ApiException throwable) {
               SettingsActivity.this.dismissLoading();
               Toast toast = Toast.makeText((Context)SettingsActivity.this, (CharSequence)throwable.getMsg(), Toast.LENGTH_SHORT);
               toast.show();
            }

            @Override
            public void onSuccess(Object value) {
               this.showMergeStatus((ShopMergeStatusResponse)value);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
               SettingsActivity.this.showLoading((String)null, false);
            }

            protected void showMergeStatus(ShopMergeStatusResponse response) {
               SettingsActivity.this.dismissLoading();
               AppCompatCheckBox checkBox = (AppCompatCheckBox)SettingsActivity.this.findCachedView(com.talnevel.dzgplus.R.id.checkbox);
               boolean merged;
               // Only "1" counts as merged; for example "0" or null leaves the box unchecked and
               // picks the close icon below.
               if(Intrinsics.areEqual(response.getMergeStatus(), "1")) {
                  merged = true;
               } else {
                  merged = false;
               }

               checkBox.setChecked(merged);
               // The icon is set apart from the checked state, so both must be kept in step.
               if(Intrinsics.areEqual(response.getMergeStatus(), "1")) {
                  ((AppCompatCheckBox)SettingsActivity.this.findCachedView(com.talnevel.dzgplus.R.id.checkbox)).setButtonDrawable(R.drawable.icon_setting_open);
               } else {
                  ((AppCompatCheckBox)SettingsActivity.this.findCachedView(com.talnevel.dzgplus.R.id.checkbox)).setButtonDrawable(R.drawable.icon_setting_close);
               }

            }
         };
         withdrawalModel.getShopMergeStatus(params, (ResponseCallback)callback);
      }

   }

   /**
    * Sends the checkbox's new state as status "1" when checked and "0" otherwise; for example,
    * unchecking a merged shop sends "0". The icon changes only after the server accepts, and on
    * error the box is flipped back to its pre-tap state. Without a shop id nothing is sent and the
    * box keeps its new state with the icon unchanged.
    */
   private final void toggleMergeStatus() {
      String shopId = ShopInfoStore.INSTANCE.getShopId();
      if(shopId != null) {
         MerchantApi paramService = ParamServiceProvider.instance.getParamService();
         AppCompatCheckBox checkBox = (AppCompatCheckBox)this.findCachedView(com.talnevel.dzgplus.R.id.checkbox);
         boolean checked = checkBox.isChecked();
         String status;
         if(checked) {
            status = "1";
         } else {
            status = "0";
         }

         String params = paramService.updateMergeStatus(shopId, status);
         AccountApi withdrawalModel = this.getWModel();
         Object callback = new ResponseCallback() {
            protected void onSuccess(String result) {
               SettingsActivity.this.dismissLoading();
               AppCompatCheckBox box = (AppCompatCheckBox)SettingsActivity.this.findCachedView(com.talnevel.dzgplus.R.id.checkbox);
               // Icon follows the checked state at reply time.
               if(box.isChecked()) {
                  ((AppCompatCheckBox)SettingsActivity.this.findCachedView(com.talnevel.dzgplus.R.id.checkbox)).setButtonDrawable(R.drawable.icon_setting_open);
               } else {
                  ((AppCompatCheckBox)SettingsActivity.this.findCachedView(com.talnevel.dzgplus.R.id.checkbox)).setButtonDrawable(R.drawable.icon_setting_close);
               }

               // Posts MessageEvent 301 on the default EventBus, so subscribers registered for
               // MessageEvent receive it after a successful merge update.
               EventBus.getDefault().post(new MessageEvent(301));
            }

            @Override
            public void onError(ApiException throwable) {
               SettingsActivity.this.dismissLoading();
               AppCompatCheckBox box = (AppCompatCheckBox)SettingsActivity.this.findCachedView(com.talnevel.dzgplus.R.id.checkbox);
               // Undoes the toggle made by the tap, so the box again matches its icon, which was
               // not changed.
               box.setChecked(!box.isChecked());
               Toast toast = Toast.makeText((Context)SettingsActivity.this, (CharSequence)throwable.getMsg(), Toast.LENGTH_SHORT);
               toast.show();
            }

            @Override
            public void onSuccess(Object value) {
               this.onSuccess((String)value);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
               SettingsActivity.this.showLoading((String)null, false);
            }
         };
         withdrawalModel.saveShopMergeAccount(params, (ResponseCallback)callback);
      }

   }

   /**
    * Holds no members of its own here; the public constructor only forwards to the private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
