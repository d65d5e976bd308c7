/*
 * Collects a merchant's identity and payout details on one Android screen, uploads ID photos for
 * recognition, and submits everything to the merchant API through a lazily built RegisterPresenter
 * that calls back into the view methods here. Taps are routed by onClick. Photo results arrive in
 * onActivityResult, are encoded (off the main thread for gallery picks) and uploaded, and
 * showOcrResult then fills fields and keeps the server save paths. The commit button runs one of
 * two paths chosen by nextStep, which showAuthFaceResult sets: the full path validates photos,
 * address and industry, checks identity, then opens face verification or submits shop info and
 * logs in again, while the short path validates basic fields and asks for auth status. Form values
 * are copied from the views into fields at each submit, so later callbacks use those copies rather
 * than the live views.
 */
package com.talnevel.dzgplus.ui.account.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.common.event.MessageEvent;
import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.camera.CameraResult;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.MccDataSource;
import com.talnevel.dzgplus.data.api.RegionRepository;
import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.dzgplus.data.cache.AppConfigStore;
import com.talnevel.dzgplus.data.account.AuthStatus;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;
import com.talnevel.dzgplus.global.H5Launcher;
import com.talnevel.dzgplus.ui.account.card.ReceiveCardAddActivity;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.ui.bodyCheck.FaceAuthActivity;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.dzgplus.utils.FileUtils;
import com.talnevel.dzgplus.utils.pic.PhotoUtil;
import com.talnevel.dzgplus.utils.image.BitmapUtils;
import com.talnevel.dzgplus.utils.view.ViewUtils;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerDataSource;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerItem;
import com.talnevel.dzgplus.widget.multiPicker.view.MultiPicker;
import com.talnevel.dzgplus.widget.wheel.dialog.DateTimeWheelDialog;
import com.talnevel.klehb.R;
import com.talnevel.utilslib.widget.formatEditText.FormatEditText;
import com.talnevel.utilslib.widget.selAddress.model.AddressProvider;
import com.talnevel.utilslib.widget.selAddress.model.AreaItem;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.internals.AnkoInternals;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the AuthFaceView for RegisterPresenter, so presenter callbacks such as
 * showAuthFaceResult, showOcrResult and setSubmitEnabled drive the screen's state, while the
 * activity itself handles every click on its controls.
 */
public class UploadShopInfoActivity extends UenBaseActivity implements View.OnClickListener, AuthFaceContract.AuthFaceView {

    /**
     * Values copied from the form at each submit, trimmed and with all spaces removed; presenter
     * callbacks and launchFaceAuth read these copies, not the views.
     */
    private String realName = "";
    private String authIDNum = "";
    private String creditCardNo = "";
    private String creditCardPhone = "";

    /**
     * Region chosen in openRegionPicker; both validators need all three levels non-null, and their
     * codes go into each submit request, becoming null when a level is unset.
     */
    private AreaItem province;
    private AreaItem city;
    private AreaItem district;
    private String regionText = "";
    private String address = "";

    /**
     * Last status from the presenter, set by showAuthFaceStatus or showAuthFaceResult;
     * submitFirstStep's callback reads its switch status, where "2" sends the user straight to
     * face verification.
     */
    private AuthFaceStatusResponse authFaceStatus;

    /**
     * Server save paths from showOcrResult for the front and back ID photos; they start empty, and
     * validateAll refuses to submit while either is empty.
     */
    private String legalPicFront = "";
    private String legalPicBack = "";
    /**
     * Validity range text, set either from back-photo recognition or from the date pickers, in the
     * form start yyyy.MM.dd, a dash, then the end date or "长期" (long-term).
     */
    private String idValidity = "";
    private String idAddress = "";
    /**
     * Saved path of the hand-held photo; null until one is uploaded, and only checked when
     * needHandHeld is true.
     */
    private String handHeldPicPath;
    /**
     * Set in init from the app config; it picks the hand-held label text and turns on the
     * hand-held check in validateAll.
     */
    private boolean needHandHeld;
    /**
     * True only when the launch intent carried the auth marker; it also stops front-photo
     * recognition from overwriting the name and ID fields.
     */
    private boolean fromAuth;

    /**
     * Accessors used by the anonymous dialog and presenter callbacks below, which reach this state
     * through UploadShopInfoActivity.this.
     */
    protected final String getLegalPicFront() {
        return legalPicFront;
    }

    protected final String getLegalPicBack() {
        return legalPicBack;
    }

    protected final String getHandHeld() {
        return handHeldPicPath;
    }

    protected final void setIdValidity(String s) {
        idValidity = s;
    }

    protected final String getIdValidity() {
        return idValidity;
    }

    protected final void setPicType(String s) {
        picType = s;
    }

    protected final void setToday(String s) {
        today = s;
    }

    protected final void setValidFormatted(String s) {
        validFormatted = s;
    }

    protected final void setValidStartDate(Date date) {
        validStartDate = date;
    }

    protected final Date getValidStartDate() {
        return validStartDate;
    }

    protected final void setValidStartText(String s) {
        validStartText = s;
    }

    protected final void setValidEndDate(Date date) {
        validEndDate = date;
    }

    protected final Date getValidEndDate() {
        return validEndDate;
    }

    protected final void setValidEndText(String s) {
        validEndText = s;
    }

    protected final void setDateFormat(SimpleDateFormat format) {
        dateFormat = format;
    }

    protected final SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    protected final void setValidFormat(SimpleDateFormat format) {
        validFormat = format;
    }

    protected final SimpleDateFormat getValidFormat() {
        return validFormat;
    }

    /**
     * Chooses the commit path: true runs submitFirstStep, false runs next. showAuthFaceResult
     * flips it by switch status, and the button text changes with it.
     */
    private boolean nextStep = true;

    /**
     * cameraSource becomes "credit_card" only in openCreditCardScan, and requestCreditCardOcr acts
     * only on that value. picType tags each upload and decides which slot showOcrResult fills, so
     * it is read when the result arrives, not when the picture was chosen.
     */
    private String cameraSource = "IDPIC_AUTH";
    private String picType = "IDPIC_AUTH";

    /**
     * Start and end of the ID validity picked in showDatePicker; the end-date text is built from
     * validStartDate, so the start must be chosen first.
     */
    private Date validStartDate;
    private String validStartText;
    private Date validEndDate;
    private String validEndText;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat validFormat;

    private String complete = "0";
    /**
     * Both start as the current date in yyyyMMdd form; showDatePicker clears today and replaces
     * validFormatted when the picker reports type 2.
     */
    private String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private String validFormatted = today;

    /**
     * Read once when the activity is constructed; requestBankName reuses them for the login
     * request and finishWithSuccess writes them back to AppPrefs.
     */
    private final String cpKey = AppPrefs.INSTANCE.getPassword();
    private final String phone = AppPrefs.INSTANCE.getPhone();

    /**
     * The presenter is created on first use through getPresenter2, so none exists until some
     * method asks for it.
     */
    private final Lazy<RegisterPresenter> presenterLazy;
    private final Calendar startCalendar;
    private final Calendar endCalendar;

    /**
     * Industry code picked in showMccPicker; the constructor sets it to empty, and validateAll
     * rejects empty, so on the full path an industry must be picked before submitting.
     */
    private String mccCode;

    /**
     * Asks whether the ID is long-term, right after a start date is chosen. Yes writes the fixed
     * far-future end text and shows the start date followed by "-长期"; No opens the picker again
     * for an end date. The picker's OK handler sets validFormat before calling this, so the start
     * date is formatted rather than shown as null.
     */
    protected final void showLongTermDialog() {
        org.jetbrains.anko.AndroidDialogsKt.alert(this, (Function1) (new Function1() {
            @Override
            public Object invoke(Object builder) {
                this.buildDialog((AlertBuilder<? extends DialogInterface>) builder);
                return Unit.INSTANCE;
            }

            public final void buildDialog(AlertBuilder<? extends DialogInterface> builder) {
                builder.setMessage((CharSequence) "身份证有效期是否为长期？");
                builder.positiveButton("是", (Function1) (new Function1() {
                    @Override
                    public Object invoke(Object dialog) {
                        this.handleLongTerm((DialogInterface) dialog);
                        return Unit.INSTANCE;
                    }

                    public final void handleLongTerm(DialogInterface dialog) {
                        dialog.dismiss();
                        // Only validEndText takes the far-future value; validEndDate keeps
                        // whatever it held, and the shown and stored validity use the long-term
                        // marker instead of an end date.
                        UploadShopInfoActivity.this.setValidEndText("2099-12-31");
                        TextView validityView = (TextView) UploadShopInfoActivity.this.findViewCached(R.id.tvShopIdCardValidity);
                        SimpleDateFormat format = UploadShopInfoActivity.this.getValidFormat();
                        // The same text goes to the view and to idValidity: start formatted
                        // yyyy.MM.dd plus "-长期".
                        validityView.setText((CharSequence) ((format != null
                                ? format.format(UploadShopInfoActivity.this.getValidStartDate()) : null) + "-长期"));
                        SimpleDateFormat format1 = UploadShopInfoActivity.this.getValidFormat();
                        UploadShopInfoActivity.this.setIdValidity((format1 != null
                                ? format1.format(UploadShopInfoActivity.this.getValidStartDate()) : null) + "-长期");
                    }
                }));
                builder.negativeButton("否", (Function1) (new Function1() {
                    @Override
                    public Object invoke(Object dialog) {
                        this.handleNotLongTerm((DialogInterface) dialog);
                        return Unit.INSTANCE;
                    }

                    public final void handleNotLongTerm(DialogInterface dialog) {
                        dialog.dismiss();
                        UploadShopInfoActivity.this.showDatePicker(false);
                    }
                }));
            }
        })).show();
    }

    /**
     * Opens a wheel date picker limited from a hundred years back to a hundred years ahead,
     * starting on today. isStart true records the start and chains into showLongTermDialog; false
     * records the end and writes "start-end" into the view and idValidity. The OK handler returns
     * false, and each branch dismisses the dialog itself.
     */
    private void showDatePicker(final boolean isStart) {
        Date minDate = getDateByOffset(0);
        Date maxDate = getDateByOffset(1);
        final DateTimeWheelDialog dialog = new DateTimeWheelDialog((Context) this);
        dialog.show();
        dialog.setCancelButton((CharSequence) "取消", null);
        dialog.setOKButton((CharSequence) "确定", new DateTimeWheelDialog.OnOkOrCancelClickListener() {
            @Override
            public boolean callBack(View v, Date selectedDate, int type) {
                // Both branches install the same two formats; only type 2 also clears today and
                // stores the selected date in yyyyMMdd form as validFormatted.
                if (type != 2) {
                    UploadShopInfoActivity.this.setDateFormat(new SimpleDateFormat("yyyyMMdd"));
                    UploadShopInfoActivity.this.setValidFormat(new SimpleDateFormat("yyyy.MM.dd"));
                } else {
                    UploadShopInfoActivity.this.setDateFormat(new SimpleDateFormat("yyyyMMdd"));
                    UploadShopInfoActivity.this.setValidFormat(new SimpleDateFormat("yyyy.MM.dd"));
                    UploadShopInfoActivity.this.setToday("");
                    SimpleDateFormat format = UploadShopInfoActivity.this.getDateFormat();
                    String formatted = format != null ? format.format(selectedDate) : null;
                    if (formatted == null) {
                        throw new NullPointerException();
                    }
                    UploadShopInfoActivity.this.setValidFormatted(formatted);
                }

                if (isStart) {
                    TextView validityView = (TextView) UploadShopInfoActivity.this.findViewCached(R.id.tvShopIdCardValidity);
                    SimpleDateFormat format = UploadShopInfoActivity.this.getValidFormat();
                    validityView.setText((CharSequence) (format != null ? format.format(selectedDate) : null));
                    UploadShopInfoActivity.this.setValidStartDate(selectedDate);
                    SimpleDateFormat format1 = UploadShopInfoActivity.this.getValidFormat();
                    UploadShopInfoActivity.this.setValidStartText(format1 != null ? format1.format(selectedDate) : null);
                    // The start branch does not set idValidity; that happens only once the
                    // long-term question is answered, in the Yes handler or in the end-date
                    // branch.
                    UploadShopInfoActivity.this.showLongTermDialog();
                    dialog.dismiss();
                } else {
                    UploadShopInfoActivity.this.setValidEndDate(selectedDate);
                    SimpleDateFormat format = UploadShopInfoActivity.this.getValidFormat();
                    UploadShopInfoActivity.this.setValidEndText(format != null
                            ? format.format(UploadShopInfoActivity.this.getValidEndDate()) : null);
                    TextView validityView = (TextView) UploadShopInfoActivity.this.findViewCached(R.id.tvShopIdCardValidity);
                    SimpleDateFormat format1 = UploadShopInfoActivity.this.getValidFormat();
                    // The view and idValidity get the same text: start and end both formatted
                    // yyyy.MM.dd and joined by "-".
                    StringBuilder builder = new StringBuilder().append(format1 != null
                            ? format1.format(UploadShopInfoActivity.this.getValidStartDate()) : null).append("-");
                    SimpleDateFormat format2 = UploadShopInfoActivity.this.getValidFormat();
                    validityView.setText((CharSequence) builder.append(format2 != null ? format2.format(selectedDate) : null).toString());
                    SimpleDateFormat format3 = UploadShopInfoActivity.this.getValidFormat();
                    StringBuilder builder1 = new StringBuilder().append(format3 != null
                            ? format3.format(UploadShopInfoActivity.this.getValidStartDate()) : null).append("-");
                    SimpleDateFormat format4 = UploadShopInfoActivity.this.getValidFormat();
                    UploadShopInfoActivity.this.setIdValidity(builder1.append(format4 != null ? format4.format(selectedDate) : null).toString());
                    com.socks.library.KLog.d("showSelectTimeDialog", "idValidityPeriod" + UploadShopInfoActivity.this.getIdValidity());
                    dialog.dismiss();
                }

                return false;
            }
        });
        // Range and first selection are set after the dialog is already showing; getDateByOffset
        // 0, 1 and 2 give the lower bound, upper bound and today.
        dialog.setDateArea(minDate, maxDate, true);
        dialog.updateSelectedDate(this.getDateByOffset(2));
        dialog.show();
    }

    /**
     * Sets the title, shows the ID card, validity and ID address sections, and decides whether the
     * hand-held photo is required. With fromAuth set, both the ID-card and hand-held config flags
     * must be true; otherwise the ID-card flag alone decides. fromAuth is read as it stands when
     * init runs.
     */
    @Override
    protected void init() {
        ((TextView) this.findViewCached(R.id.tvTitleBarCenter)).setText((CharSequence) "实名认证");
        View titleView = (View) this.findViewCached(R.id.tvTitleBarCenter);
        ViewUtils.show(titleView);
        TableLayout idCardLayout = (TableLayout) this.findViewCached(R.id.llIdCard);
        idCardLayout.setVisibility(View.VISIBLE);
        LinearLayout validityLayout = (LinearLayout) this.findViewCached(R.id.llShopIdCardValidity);
        validityLayout.setVisibility(View.VISIBLE);
        LinearLayout idAddressLayout = (LinearLayout) this.findViewCached(R.id.llShopIdCardAddress);
        idAddressLayout.setVisibility(View.VISIBLE);
        boolean required;
        if (fromAuth) {
            required = AppConfig.INSTANCE.isIdCardRequired() && AppConfig.INSTANCE.isHoldRequired();
        } else {
            required = AppConfig.INSTANCE.isIdCardRequired();
        }
        needHandHeld = required;
        TextView holdIdCardView = (TextView) this.findViewCached(R.id.tvHoldIdCard);
        holdIdCardView.setText((CharSequence) (needHandHeld ? "身份证手持照（必填）" : "身份证手持照（非必填）"));
        this.bindClickListeners();
    }

    /**
     * Every tappable control routes to this activity's onClick, which tells them apart by
     * comparing against the cached views.
     */
    private void bindClickListeners() {
        ((ImageButton) this.findViewCached(R.id.btnScanCreditCard)).setOnClickListener((View.OnClickListener) this);
        ((TextView) this.findViewCached(R.id.tvShopRegion)).setOnClickListener((View.OnClickListener) this);
        ((ImageButton) this.findViewCached(R.id.btnRegion)).setOnClickListener((View.OnClickListener) this);
        ((Button) this.findViewCached(R.id.btnCommitShopInfo)).setOnClickListener((View.OnClickListener) this);
        ((CheckBox) this.findViewCached(R.id.cbProtocol)).setOnClickListener((View.OnClickListener) this);
        ((TextView) this.findViewCached(R.id.tvProtocolShop)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) this.findViewCached(R.id.llIdCardFront)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) this.findViewCached(R.id.llIdCardBack)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) this.findViewCached(R.id.llIdCardHand)).setOnClickListener((View.OnClickListener) this);
        ((TextView) this.findViewCached(R.id.tvShopIdCardValidity)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) this.findViewCached(R.id.llScanShopAliPayType)).setOnClickListener((View.OnClickListener) this);
    }

    /**
     * Fills name and ID number from the status when present, greys them and disables editing. Each
     * field is handled on its own, so a missing name still lets the ID be filled. The response is
     * kept for the later switch-status check.
     */
    @Override
    public void showAuthFaceStatus(AuthFaceStatusResponse t) {
        String acctName = t.getAcctName();
        if (acctName != null) {
            ((EditText) this.findViewCached(R.id.etShopRealName)).setText((CharSequence) acctName);
            ((EditText) this.findViewCached(R.id.etShopRealName)).setTextColor(Color.parseColor("#c5c5cb"));
            EditText realNameEditText = (EditText) this.findViewCached(R.id.etShopRealName);
            realNameEditText.setEnabled(false);
        }

        String idNumber = t.getIdNumber();
        if (idNumber != null) {
            ((FormatEditText) this.findViewCached(R.id.etShopIdCardNum)).setText((CharSequence) idNumber);
            ((FormatEditText) this.findViewCached(R.id.etShopIdCardNum)).setTextColor(Color.parseColor("#c5c5cb"));
            FormatEditText idNumEditText = (FormatEditText) this.findViewCached(R.id.etShopIdCardNum);
            idNumEditText.setEnabled(false);
        }

        authFaceStatus = t;
    }

    /**
     * Resets the presenter's auth state first. Only an intent extra equal to "authvaid" marks the
     * screen as opened from auth and requests the current auth result; a missing shop ID then
     * throws.
     */
    @Override
    protected void loadInitData() {
        this.getPresenter2().resetAuth();
        Intent intent = this.getIntent();
        if (intent != null) {
            String fromAuthExtra = intent.getStringExtra("FROMAUTHVAID");
            CharSequence fromAuthText = (CharSequence) fromAuthExtra;
            if (fromAuthText != null && fromAuthText.length() != 0 && Intrinsics.areEqual(fromAuthExtra, "authvaid")) {
                fromAuth = true;
                MerchantApi merchantApi = ParamServiceProvider.Companion.getParamService();
                String shopId = ShopInfoStore.INSTANCE.getShopId();
                if (shopId == null) {
                    throw new NullPointerException();
                }

                String queryParams = merchantApi.queryShopFee(shopId);
                getPresenter2().requestAuthResult(queryParams);
            }
        }
    }

    /**
     * Dispatches by view identity. The region text and region button both open the region picker;
     * each ID photo slot sets picType before the source dialog, so the later upload and
     * recognition result land in that slot.
     */
    @Override
    public void onClick(View v) {
        if (Intrinsics.areEqual(v, (ImageButton) this.findViewCached(R.id.btnScanCreditCard))) {
            this.openCreditCardScan();
        } else if (!Intrinsics.areEqual(v, (TextView) this.findViewCached(R.id.tvShopRegion))
                && !Intrinsics.areEqual(v, (ImageButton) this.findViewCached(R.id.btnRegion))) {
            // The commit button's action depends on nextStep, so the same button runs either the
            // full or the short submission.
            if (Intrinsics.areEqual(v, (Button) this.findViewCached(R.id.btnCommitShopInfo))) {
                if (nextStep) {
                    this.submitFirstStep();
                } else {
                    this.next();
                }
            } else if (Intrinsics.areEqual(v, (TextView) this.findViewCached(R.id.tvProtocolShop))) {
                H5Launcher.INSTANCE.openProtectionPage((Context) this);
            } else if (Intrinsics.areEqual(v, (LinearLayout) this.findViewCached(R.id.llIdCardFront))) {
                picType = "IDPIC_AUTH";
                this.showPicSourceDialog();
            } else if (Intrinsics.areEqual(v, (LinearLayout) this.findViewCached(R.id.llIdCardBack))) {
                picType = "IDPIC_AUTH2";
                this.showPicSourceDialog();
            } else if (Intrinsics.areEqual(v, (LinearLayout) this.findViewCached(R.id.llIdCardHand))) {
                picType = "HOLD_IDPIC";
                this.showPicSourceDialog();
            } else if (Intrinsics.areEqual(v, (TextView) this.findViewCached(R.id.tvShopIdCardValidity))) {
                this.showDatePicker(true);
            } else if (Intrinsics.areEqual(v, (LinearLayout) this.findViewCached(R.id.llScanShopAliPayType))) {
                this.showMccPicker("1");
            }

        } else {
            this.openRegionPicker();
        }
    }

    // 0: a hundred years back, 1: a hundred years ahead, 2: today
    protected final Date getDateByOffset(int offset) {
        // Field 1 is Calendar.YEAR and field 2 is Calendar.MONTH, so offset 2 adds zero months and
        // returns the current moment; any other offset also returns now.
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        switch (offset) {
            case 0:
                calendar.setTime(now);
                calendar.add(1, -100);
                break;
            case 1:
                calendar = Calendar.getInstance();
                calendar.setTime(now);
                calendar.add(1, 100);
                break;
            case 2:
                calendar = Calendar.getInstance();
                calendar.setTime(now);
                calendar.add(2, 0);
                break;
            default:
                break;
        }

        return calendar.getTime();
    }

    /**
     * Switch status "1" keeps the full path: the button reads "下一步" (next step) and the ID card,
     * validity and ID address sections are shown. Any other status, null included, selects the
     * short path: the button reads "完成" (done) and those sections are hidden, since next() neither
     * reads nor checks them.
     */
    @Override
    public void showAuthFaceResult(AuthFaceStatusResponse t) {
        if (Intrinsics.areEqual(t.getSwitchStatus(), "1")) {
            nextStep = true;
            authFaceStatus = t;
            Button commitButton = (Button) this.findViewCached(R.id.btnCommitShopInfo);
            commitButton.setText((CharSequence) "下一步");
            TableLayout idCardLayout = (TableLayout) this.findViewCached(R.id.llIdCard);
            idCardLayout.setVisibility(View.VISIBLE);
            LinearLayout validityLayout = (LinearLayout) this.findViewCached(R.id.llShopIdCardValidity);
            validityLayout.setVisibility(View.VISIBLE);
            LinearLayout idAddressLayout = (LinearLayout) this.findViewCached(R.id.llShopIdCardAddress);
            idAddressLayout.setVisibility(View.VISIBLE);
        } else {
            nextStep = false;
            authFaceStatus = t;
            Button commitButton = (Button) this.findViewCached(R.id.btnCommitShopInfo);
            commitButton.setText((CharSequence) "完成");
            TableLayout idCardLayout = (TableLayout) this.findViewCached(R.id.llIdCard);
            idCardLayout.setVisibility(View.GONE);
            LinearLayout validityLayout = (LinearLayout) this.findViewCached(R.id.llShopIdCardValidity);
            validityLayout.setVisibility(View.GONE);
            LinearLayout idAddressLayout = (LinearLayout) this.findViewCached(R.id.llShopIdCardAddress);
            idAddressLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Copies every form field into the instance fields, trimming and removing all spaces, so a
     * card typed as "6222 0000 1111" becomes "622200001111". Once both validators pass it sends
     * the identity check, and its callback chooses between face verification and the shop-info
     * submission.
     */
    private void submitFirstStep() {
        EditText realNameEditText = (EditText) this.findViewCached(R.id.etShopRealName);
        Editable realNameText = realNameEditText.getText();
        this.realName = StringsKt.trim((CharSequence) realNameText).toString().replace(" ", "");
        FormatEditText idNumEditText = (FormatEditText) this.findViewCached(R.id.etShopIdCardNum);
        Editable idNumText = ((EditText) idNumEditText).getText();
        this.authIDNum = StringsKt.trim((CharSequence) idNumText).toString().replace(" ", "");
        FormatEditText cardNumberEditText = (FormatEditText) this.findViewCached(R.id.etShopCreditCardNumber);
        Editable cardNumberText = ((EditText) cardNumberEditText).getText();
        this.creditCardNo = StringsKt.trim((CharSequence) cardNumberText).toString().replace(" ", "");
        FormatEditText phoneEditText = (FormatEditText) this.findViewCached(R.id.etShopCreditCardPhone);
        Editable phoneText = ((EditText) phoneEditText).getText();
        this.creditCardPhone = StringsKt.trim((CharSequence) phoneText).toString().replace(" ", "");
        TextView regionTextView = (TextView) this.findViewCached(R.id.tvShopRegion);
        // The region text is kept as displayed; validation only checks that it is non-empty.
        this.regionText = regionTextView.getText().toString();
        FormatEditText addressEditText = (FormatEditText) this.findViewCached(R.id.etShopAddress);
        Editable addressText = ((EditText) addressEditText).getText();
        this.address = StringsKt.trim((CharSequence) addressText).toString().replace(" ", "");
        FormatEditText idCardAddressEditText = (FormatEditText) this.findViewCached(R.id.etShopIdCardAddress);
        Editable idCardAddressText = ((EditText) idCardAddressEditText).getText();
        this.idAddress = StringsKt.trim((CharSequence) idCardAddressText).toString().replace(" ", "");
        // validateAll runs first, so photo and ID messages come before the basic ones; the request
        // is sent only when both return true.
        if (this.validateAll(this.realName, this.authIDNum, this.creditCardNo, this.creditCardPhone, this.regionText, this.address, this.idAddress, this.mccCode) && this.validateBasicInfo(this.realName, this.authIDNum, this.creditCardNo, this.creditCardPhone, this.regionText, this.address)) {
            MerchantApi merchantApi = ParamServiceProvider.Companion.getParamService();
            String token = AppConfig.INSTANCE.getPhoneNumber();
            if (token == null) {
                throw new NullPointerException();
            }

            String realName = this.realName;
            String identifyCode = this.authIDNum;
            String mobileNo = this.creditCardPhone;
            String thirdPhoneNo = this.creditCardNo;
            String shopId = ShopInfoStore.INSTANCE.getShopId();
            if (shopId == null) {
                throw new NullPointerException();
            }

            // The card number goes in the thirdPhoneNo slot and the reserved phone goes in
            // mobileNo. A missing login phone or shop ID throws before this call.
            String authParams = merchantApi.submitIdentityAuth(token, realName, identifyCode, mobileNo, thirdPhoneNo, "1", shopId);
            this.getPresenter2().verifyAuthFace(authParams, (Function0) (new Function0() {
                @Override
                public Object invoke() {
                    this.handleSwitchStatus();
                    return Unit.INSTANCE;
                }

                // Uses the status cached before this request: "2" goes straight to face
                // verification. Otherwise it queries the status again, and only "1" lets the shop
                // info be submitted; any other value also ends in face verification.
                public final void handleSwitchStatus() {
                    AuthFaceStatusResponse response = UploadShopInfoActivity.this.authFaceStatus;
                    if (Intrinsics.areEqual(response != null ? response.getSwitchStatus() : null, "2")) {
                        UploadShopInfoActivity.this.launchFaceAuth();
                    } else {
                        UploadShopInfoActivity.this.getPresenter2().queryAuthFaceStatus((Function1) (new Function1() {
                            @Override
                            public Object invoke(Object response) {
                                this.handleResponse((AuthFaceStatusResponse) response);
                                return Unit.INSTANCE;
                            }

                            public final void handleResponse(AuthFaceStatusResponse it) {
                                if (Intrinsics.areEqual(it.getSwitchStatus(), "1")) {
                                    UploadShopInfoActivity.this.submitShopInfo();
                                } else {
                                    UploadShopInfoActivity.this.launchFaceAuth();
                                }
                            }
                        }));
                    }
                }
            }));
        }

    }

    /**
     * Sends the complete legal-person record built from the copies made in submitFirstStep,
     * including the ID photo paths, validity, ID address, industry code and hand-held path. Once
     * the presenter confirms, the next step depends on the stored auth status.
     */
    private void submitShopInfo() {
        MerchantApi merchantApi = ParamServiceProvider.Companion.getParamService();
        String shopId = ShopInfoStore.INSTANCE.getShopId();
        if (shopId == null) {
            throw new NullPointerException();
        }

        String address = this.address;
        AreaItem district = this.district;
        // Region codes become null when a level is unset; validateAll has already required all
        // three on the way here.
        String districtCode = district != null ? district.getCode() : null;
        AreaItem city = this.city;
        String cityCode = city != null ? city.getCode() : null;
        AreaItem province = this.province;
        String provinceCode = province != null ? province.getCode() : null;
        String shopName = this.realName;
        String bankCard = this.creditCardNo;
        String identityCard = this.authIDNum;
        String mobileNo = this.creditCardPhone;
        String loginCard = AppConfig.INSTANCE.getPhoneNumber();
        String identityPic = this.legalPicFront;
        String identityOtherPic = this.legalPicBack;
        String idValidity = this.idValidity;
        String idCardAddress = this.idAddress;
        String businessPscope = this.mccCode;

        String updateParams = merchantApi.submitLegalPersonInfo(shopId, address, districtCode, cityCode, provinceCode, shopName, bankCard, identityCard, mobileNo, loginCard, identityPic, identityOtherPic, idValidity, idCardAddress, businessPscope, handHeldPicPath);
        this.getPresenter2().confirmAuth(updateParams, (Function0) (new Function0() {
            @Override
            public Object invoke() {
                this.handleSubmit();
                return Unit.INSTANCE;
            }

            // When the stored auth status is AUTH_SUCCESS, the ID details and photo paths are also
            // sent as a separate update before the login step; otherwise it goes straight to
            // requestBankName. A missing shop ID throws.
            public final void handleSubmit() {
                if (AppConfigStore.INSTANCE.getAuthStatus() == AuthStatus.AUTH_SUCCESS) {
                    MerchantApi merchantApi = ParamServiceProvider.Companion.getParamService();
                    String shopId = ShopInfoStore.INSTANCE.getShopId();
                    if (shopId == null) {
                        throw new NullPointerException();
                    }

                    String idCardParams = merchantApi.updateIdCardInfo(shopId, UploadShopInfoActivity.this.realName, UploadShopInfoActivity.this.authIDNum, UploadShopInfoActivity.this.getIdValidity(), UploadShopInfoActivity.this.getLegalPicFront(), UploadShopInfoActivity.this.getLegalPicBack(), UploadShopInfoActivity.this.getHandHeld());
                    UploadShopInfoActivity.this.getPresenter2().submitAuthFace(idCardParams, (Function1) (new Function1() {
                        @Override
                        public Object invoke(Object response) {
                            this.handleResult((CommonBaseResponse) response);
                            return Unit.INSTANCE;
                        }

                        public final void handleResult(CommonBaseResponse it) {
                            // The pending shop-info flag is cleared whatever the response holds.
                            // If card binding is required and still pending, the bind-card screen
                            // opens with request code 104, whose OK result finishes this activity
                            // in onActivityResult; the login request below starts in either case.
                            AppConfig.INSTANCE.setPendingShopInfo(false);
                            if (AppConfig.INSTANCE.isBindCardRequired() && AppConfig.INSTANCE.isBindCardPending()) {
                                AnkoInternals.internalStartActivityForResult(UploadShopInfoActivity.this, ReceiveCardAddActivity.class, 104, new Pair[]{TuplesKt.to("openType", Integer.valueOf(1))});
                            }

                            UploadShopInfoActivity.this.requestBankName();
                        }
                    }));
                } else {
                    UploadShopInfoActivity.this.requestBankName();
                }

            }
        }));
    }

    /**
     * Chains two requests: a phone query built with the stored phone, whose string result is then
     * passed with the stored phone and key into a login request that submitAuthInfo sends.
     */
    private void requestBankName() {
        String queryPhoneInfo = ParamServiceProvider.Companion.getParamService().queryPhoneInfo("199006", this.phone);
        this.getPresenter2().checkAuthCode(queryPhoneInfo, (Function1) (new Function1() {
            @Override
            public Object invoke(Object result) {
                this.handleBankName((String) result);
                return Unit.INSTANCE;
            }

            public final void handleBankName(String it) {
                // The fixed text "获取不到" (not available) is passed as the last argument of the
                // login request.
                String loginByPhone = ParamServiceProvider.Companion.getParamService()
                        .loginByPhone("199002", UploadShopInfoActivity.this.phone, UploadShopInfoActivity.this.cpKey, it, "获取不到");
                UploadShopInfoActivity.this.getPresenter2().submitAuthInfo(loginByPhone, UploadShopInfoActivity.this.cpKey);
            }
        }));
    }

    /**
     * Packs the copied form values, region codes and ID photo paths into an UploadShopInfo and
     * opens face verification, with an origin_page extra naming this screen.
     */
    private void launchFaceAuth() {
        AreaItem district = this.district;
        String districtCode = district != null ? district.getCode() : null;
        AreaItem city = this.city;
        String cityCode = city != null ? city.getCode() : null;
        AreaItem province = this.province;
        UploadShopInfo uploadShopInfo = new UploadShopInfo(address, districtCode, cityCode, province != null ? province.getCode() : null, realName, creditCardNo, authIDNum, creditCardPhone, AppConfig.INSTANCE.getPhoneNumber(), legalPicFront, legalPicBack, idValidity, idAddress);
        AnkoInternals.internalStartActivity(this, FaceAuthActivity.class, new Pair[]{TuplesKt.to("origin_page", "UploadShopInfoActivity"), TuplesKt.to("origin_upload_info", uploadShopInfo)});
    }

    /**
     * Status "2" only shows a toast asking the user to complete the info with a credit card; any
     * other status puts the returned card number into the card field, which is null-checked
     * because the view cache may hold null.
     */
    @Override
    public void showAuthInfo(String switchStatus, String cardNumber) {
        if (Intrinsics.areEqual(switchStatus, "2")) {
            Toast toast = Toast.makeText((Context) this, "请使用信用卡完善信息", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            FormatEditText cardNumberEditText = (FormatEditText) this.findViewCached(R.id.etShopCreditCardNumber);
            if (cardNumberEditText != null) {
                cardNumberEditText.setText((CharSequence) cardNumber);
            }
        }

    }

    @Override
    public void showLoading() {
        // Builds the complete-shop-info request from fields captured at the last submit, not from
        // the current views. A missing login phone throws.
        MerchantApi merchantApi = ParamServiceProvider.Companion.getParamService();
        String token = AppConfig.INSTANCE.getPhoneNumber();
        if (token == null) {
            throw new NullPointerException();
        }

        String address = this.address;
        AreaItem district = this.district;
        String districtCode = district != null ? district.getCode() : null;
        AreaItem city = this.city;
        String cityCode = city != null ? city.getCode() : null;
        AreaItem province = this.province;
        String provinceCode = province != null ? province.getCode() : null;
        // The second argument is a literal null and the industry code goes last; requestAuthCode
        // sends the built request.
        String completeParams = merchantApi.submitMerchantProfile(token, null, address, districtCode, cityCode, provinceCode, this.realName, this.creditCardNo, this.authIDNum, this.creditCardPhone, this.mccCode);
        this.getPresenter2().requestAuthCode(completeParams);
    }

    /**
     * Reports completion with a toast, posts MessageEvent 301 on the default EventBus, then closes
     * the screen.
     */
    @Override
    public void hideLoading() {
        Toast toast = Toast.makeText((Context) this, "完善信息成功", Toast.LENGTH_SHORT);
        toast.show();
        EventBus.getDefault().post(new MessageEvent(301));
        this.finish();
    }

    @Override
    public void showProgress() {
        this.showLoadingDialog(null, false);
    }

    @Override
    public void hideProgress() {
        this.dismissLoading();
    }

    /**
     * Marks the camera source so that the request-100 result starts card recognition, then opens
     * the landscape-only camera with two hint texts.
     */
    private void openCreditCardScan() {
        cameraSource = "credit_card";
        Intent intent = new Intent((Context) this, AuthCameraActivity.class);
        intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照");
        intent.putExtra("right_msg", "拍摄信用卡正面照，尝试对齐边缘");
        this.startActivityForResult(intent, 100);
    }

    /**
     * Regions come from a RegionRepository tied to this activity's lifecycle. The earlier choice
     * is preselected only when all three levels are set; otherwise the picker starts empty.
     */
    private void openRegionPicker() {
        SelectAddressPop addressPop = new SelectAddressPop();
        addressPop.setAddressProvider((AddressProvider) (new RegionRepository((LifecycleProvider) this)));
        if (province != null && city != null && district != null) {
            addressPop.setDefaultAddress(this.province, this.city, this.district);
        } else {
            addressPop.setDefaultAddress((AreaItem) null, (AreaItem) null, (AreaItem) null);
        }

        addressPop.show(this.getSupportFragmentManager(), "address");
        addressPop.setOnAddressSelectedListener((SelectAddressPop.OnAddressSelectedListener) (new SelectAddressPop.OnAddressSelectedListener() {
            // Stores the three levels, ignoring street, and shows their names joined with no
            // separator; a null level appends the text "null", as StringBuilder does for a null
            // String.
            @Override
            public final void onSelected(AreaItem province, AreaItem city, AreaItem district, AreaItem street) {
                UploadShopInfoActivity.this.province = province;
                UploadShopInfoActivity.this.city = city;
                UploadShopInfoActivity.this.district = district;
                TextView regionView = (TextView) UploadShopInfoActivity.this.findViewCached(R.id.tvShopRegion);
                if (regionView != null) {
                    StringBuilder builder = new StringBuilder();
                    AreaItem selectedProvince = UploadShopInfoActivity.this.province;
                    builder.append(selectedProvince != null ? selectedProvince.getName() : null);
                    AreaItem selectedCity = UploadShopInfoActivity.this.city;
                    builder.append(selectedCity != null ? selectedCity.getName() : null);
                    AreaItem selectedDistrict = UploadShopInfoActivity.this.district;
                    regionView.setText((CharSequence) builder.append(selectedDistrict != null ? selectedDistrict.getName() : null).toString());
                }

            }
        }));
    }

    /**
     * Short path: copies the same fields as submitFirstStep except the ID address, checks only the
     * basic fields, then sends the same identity request through requestAuthStatus instead of the
     * face-verification chain.
     */
    private void next() {
        EditText realNameEditText = (EditText) this.findViewCached(R.id.etShopRealName);
        Editable realNameText = realNameEditText.getText();
        realName = StringsKt.trim((CharSequence) realNameText).toString().replace(" ", "");
        FormatEditText editText = (FormatEditText) this.findViewCached(R.id.etShopIdCardNum);
        Editable text = ((EditText) editText).getText();
        authIDNum = StringsKt.trim((CharSequence) text).toString().replace(" ", "");
        editText = (FormatEditText) this.findViewCached(R.id.etShopCreditCardNumber);
        text = ((EditText) editText).getText();
        creditCardNo = StringsKt.trim((CharSequence) text).toString().replace(" ", "");
        editText = (FormatEditText) this.findViewCached(R.id.etShopCreditCardPhone);
        text = ((EditText) editText).getText();
        creditCardPhone = StringsKt.trim((CharSequence) text).toString().replace(" ", "");
        TextView regionTextView = (TextView) this.findViewCached(R.id.tvShopRegion);
        regionText = regionTextView.getText().toString();
        editText = (FormatEditText) this.findViewCached(R.id.etShopAddress);
        text = ((EditText) editText).getText();
        address = StringsKt.trim((CharSequence) text).toString().replace(" ", "");
        if (this.validateBasicInfo(realName, authIDNum, creditCardNo, creditCardPhone, regionText, address)) {
            MerchantApi merchantApi = ParamServiceProvider.Companion.getParamService();
            String token = AppConfig.INSTANCE.getPhoneNumber();
            if (token == null) {
                throw new NullPointerException();
            }

            String realName = this.realName;
            String identifyCode = authIDNum;
            String mobileNo = creditCardPhone;
            String thirdPhoneNo = creditCardNo;
            String shopId = ShopInfoStore.INSTANCE.getShopId();
            if (shopId == null) {
                throw new NullPointerException();
            }

            String authParams = merchantApi.submitIdentityAuth(token, realName, identifyCode, mobileNo, thirdPhoneNo, "1", shopId);
            this.getPresenter2().requestAuthStatus(authParams);
        }

    }

    /**
     * Checks in a fixed order and stops at the first failure with one toast: name, ID number, card
     * number, reserved phone, region, address, protocol checkbox. The string parameters must be
     * non-null, as the length calls would throw otherwise.
     */
    private boolean validateBasicInfo(String realName, String identifyCode, String thirdPhoneNo, String creditCardPhone, String regionText, String address) {
        if (((CharSequence) realName).length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请输入商户真实姓名", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        if (((CharSequence) identifyCode).length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请输入身份证号码", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        if (((CharSequence) thirdPhoneNo).length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请输入信用卡卡号", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        if (((CharSequence) creditCardPhone).length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请输入信用卡预留手机号", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        // The region counts as chosen only when all three levels are set and the displayed text is
        // non-empty; any gap shows the region message, even if the address is also empty.
        if (this.province != null && this.city != null && this.district != null && ((CharSequence) regionText).length() != 0) {
            if (((CharSequence) address).length() == 0) {
                Toast toast = Toast.makeText((Context) this, "请输入经营详细地址", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }

            CheckBox protocolBox = (CheckBox) this.findViewCached(R.id.cbProtocol);
            if (!protocolBox.isChecked()) {
                Toast toast = Toast.makeText((Context) this, "请先阅读并勾选保障服务协议", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            return true;
        }

        Toast toast = Toast.makeText((Context) this, "请选择经营地区", Toast.LENGTH_SHORT);
        toast.show();
        return false;
    }

    /**
     * Full-path check, first failure wins: front photo, back photo, hand-held photo when required,
     * name, ID number, ID address, validity, card number, phone, then region, address, protocol
     * and industry. The user sees one message at a time.
     */
    private boolean validateAll(String realName, String identifyCode, String thirdPhoneNo, String creditCardPhone, String regionText, String address, String idCardAddress, String businessPscope) {
        CharSequence frontPic = (CharSequence) this.legalPicFront;
        if (frontPic == null || frontPic.length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请上传身份证正面照", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        CharSequence backPic = (CharSequence) this.legalPicBack;
        if (backPic == null || backPic.length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请上传身份证反面照", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        if (this.needHandHeld) {
            CharSequence handHeldPic = (CharSequence) this.handHeldPicPath;
            if (handHeldPic == null || handHeldPic.length() == 0) {
                Toast toast = Toast.makeText((Context) this, "请上传身份证手持照", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
        }

        if (((CharSequence) realName).length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请输入商户真实姓名", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        if (((CharSequence) identifyCode).length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请输入身份证号码", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        if (((CharSequence) idCardAddress).length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请输入身份证住址", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        CharSequence validity = (CharSequence) this.idValidity;
        if (validity == null || validity.length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请选择身份证有效期", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        if (((CharSequence) thirdPhoneNo).length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请输入信用卡卡号", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        if (((CharSequence) creditCardPhone).length() == 0) {
            Toast toast = Toast.makeText((Context) this, "请输入信用卡预留手机号", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        if (this.province != null && this.city != null && this.district != null && ((CharSequence) regionText).length() != 0) {
            if (((CharSequence) address).length() == 0) {
                Toast toast = Toast.makeText((Context) this, "请输入经营详细地址", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }

            CheckBox protocolBox = (CheckBox) this.findViewCached(R.id.cbProtocol);
            if (!protocolBox.isChecked()) {
                Toast toast = Toast.makeText((Context) this, "请先阅读并勾选保障服务协议", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }

            // Industry is checked last and only inside the region branch, so an empty industry is
            // reported only after region, address and protocol pass.
            if (((CharSequence) businessPscope).length() == 0) {
                Toast toast = Toast.makeText((Context) this, "请选择行业类型", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            return true;
        }

        Toast toast = Toast.makeText((Context) this, "请选择经营地区", Toast.LENGTH_SHORT);
        toast.show();
        return false;
    }

    /**
     * Any result other than OK, for every request code, shows the upload-failed toast and stops.
     * Request 101 uploads the camera's base64 photo for the current picType, 103 reads a gallery
     * image, 104 closes this screen, and 100 passes through the switch to start card recognition
     * below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            Toast toast = Toast.makeText((Context) this, "拍照上传失败，请重新上传", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        switch (requestCode) {
            case 101:
                // The camera screen leaves its output in CameraResult's static fields; an empty
                // base64 string skips the upload without a message.
                String base64Str = CameraResult.base64;
                if (!TextUtils.isEmpty((CharSequence) base64Str)) {
                    MerchantApi merchantApi = ParamServiceProvider.Companion.getParamService();
                    // String.valueOf turns a null shop ID into the text "null" here rather than
                    // throwing.
                    String uploadParams = merchantApi.uploadFile(picType, base64Str, String.valueOf(ShopInfoStore.INSTANCE.getShopId()));
                    AuthFaceContract.AuthFacePresenter presenter = this.getPresenter2();
                    if (presenter != null) {
                        presenter.uploadAuthImage(uploadParams, CameraResult.bitmap);
                    }
                }
                break;
            case 103:
                // A gallery result without a URI shows a failure toast instead.
                if (data != null && data.getData() != null) {
                    Uri imageUri = data.getData();
                    this.handleGalleryImage(imageUri);
                    break;
                }
                Toast toast = Toast.makeText((Context) this, "获取图片失败", Toast.LENGTH_SHORT);
                toast.show();
                break;
            case 104:
                this.finish();
                break;
            default:
                break;
        }

        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Runs only for request 100 with an OK result; the switch above does nothing for that
            // code.
            this.requestCreditCardOcr(cameraSource);
        }

    }

    /**
     * Reads and re-encodes a gallery image off the main thread, then uploads it for the current
     * picType on the main thread. Any throwable from the background block goes to the first
     * lambda, which runs off the UI thread and so posts its UI work through runOnUiThread.
     */
    private void handleGalleryImage(final Uri uri) {
        // The loading dialog shown here is dismissed in the inner block once encoding has
        // finished, or once decoding has failed.
        this.showLoadingDialog(null, false);
        // A picture that cannot be read closes the loading with the same message as one that
        // does not decode.
        AsyncKt.doAsync(this, throwable -> {
            UploadShopInfoActivity.this.runOnUiThread(() -> {
                UploadShopInfoActivity.this.dismissLoading();
                ViewUtils.showToast("识别失败，请重新选取照片");
            });
            return Unit.INSTANCE;
        }, (Function1) (new Function1() {
            @Override
            public Object invoke(Object receiver) {
                this.handleImage((AnkoAsyncContext<UploadShopInfoActivity>) receiver);
                return Unit.INSTANCE;
            }

            public final void handleImage(AnkoAsyncContext<UploadShopInfoActivity> receiver) {
                try {
                    ContentResolver contentResolver = UploadShopInfoActivity.this.getContentResolver();
                    InputStream inputStream;
                    if (contentResolver != null) {
                        inputStream = contentResolver.openInputStream(uri);
                    } else {
                        inputStream = null;
                    }
                    // A null resolver or stream leaves bytes null, and that null still reaches the
                    // decoder.
                    byte[] bytes = null;
                    if (inputStream != null) {
                        try {
                            bytes = UploadShopInfoActivity.this.readStreamToBytes(inputStream);
                        } finally {
                            // The stream is closed here even if reading throws; readStreamToBytes
                            // does not close it.
                            inputStream.close();
                        }
                    }
                    Bitmap decoded = BitmapUtils.bytes2Bimap(bytes);
                    if (decoded == null) {
                        AsyncKt.uiThread(receiver, (Function1) (new Function1() {
                            @Override
                            public Object invoke(Object activity) {
                                UploadShopInfoActivity.this.dismissLoading();
                                ViewUtils.showToast("识别失败，请重新选取照片");
                                return Unit.INSTANCE;
                            }
                        }));
                        return;
                    }
                    int height = decoded.getHeight();
                    int width = decoded.getWidth();
                    // Only images whose longer side exceeds 2000 pixels are scaled, to 800 and 800
                    // × height/width. For a photo 3000 wide and 4000 high the ratio is about
                    // 1.333, giving 800 and about 1066.7; a 1500 by 2000 image stays as is, since
                    // 2000 is not greater than 2000.
                    if (Math.max(height, width) > 2000) {
                        // The float cast keeps this from being integer division, where 4000 / 3000
                        // would give 1.
                        double ratio = (float) height / width;
                        decoded = BitmapUtils.scale(decoded, 800.0, ratio * 800.0);
                    }

                    // The compressed bitmap is both uploaded with the request and encoded; its
                    // bytes become the base64 payload.
                    final Bitmap bitmap = BitmapUtils.compress(decoded);
                    final String uploadPath = FileUtils.toBase64(bitmap != null ? FileUtils.bitmapToBytes(bitmap) : null);
                    AsyncKt.uiThread(receiver, (Function1) (new Function1() {
                        @Override
                        public Object invoke(Object activity) {
                            this.handleLoaded((UploadShopInfoActivity) activity);
                            return Unit.INSTANCE;
                        }

                        public final void handleLoaded(UploadShopInfoActivity it) {
                            UploadShopInfoActivity.this.dismissLoading();
                            CharSequence uploadText = (CharSequence) uploadPath;
                            // A null or empty payload counts as a recognition failure, and nothing
                            // is uploaded.
                            if (uploadText == null || uploadText.length() == 0) {
                                ViewUtils.showToast("识别失败，请重新选取照片");
                                return;
                            }
                            UploadShopInfoActivity.this.handleUploadResultLocal(bitmap, uploadPath);
                        }
                    }));
                } catch (Throwable throwable) {
                    // Rethrows checked exceptions, such as an IOException from opening or reading
                    // the URI, without wrapping them, so they reach doAsync's exception handler as
                    // they are.
                    throw rethrowUnchecked(throwable);
                }
            }

            // Throws any Throwable as unchecked by casting to an inferred type parameter; the
            // RuntimeException return type lets the caller write throw, though the method never
            // returns.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }));
    }

    /**
     * Builds the upload request with the current picType and shop ID and hands it to the presenter
     * together with the bitmap; a null shop ID becomes the text "null".
     */
    private void handleUploadResultLocal(Bitmap bitmap, String uploadPath) {
        MerchantApi merchantApi = ParamServiceProvider.Companion.getParamService();
        String url = merchantApi.uploadFile(picType, uploadPath, String.valueOf(ShopInfoStore.INSTANCE.getShopId()));
        AuthFaceContract.AuthFacePresenter presenter = this.getPresenter2();
        if (presenter != null) {
            presenter.uploadAuthImage(url, bitmap);
        }

    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1. An empty stream
     * yields an empty array, and a 2500-byte stream may take three reads of 1024, 1024 and 452.
     */
    public final byte[] readStreamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                return byteBuffer.toByteArray();
            }

            byteBuffer.write(buffer, 0, read);
        }
    }

    /**
     * Routes a recognised photo by the current picType: front, back or hand-held. Each branch
     * swaps the placeholder frame for the image view, shows the bitmap rotated 270 degrees, and
     * keeps the server save path only when it is non-null, so a null path leaves the earlier value
     * in place.
     */
    @Override
    public void showOcrResult(Bitmap bitmap, UploadOcrImageResponse t) {
        FrameLayout frameLayout;
        Matrix matrix;
        if (Intrinsics.areEqual(this.picType, "IDPIC_AUTH")) {
            frameLayout = (FrameLayout) this.findViewCached(R.id.flFront);
            frameLayout.setVisibility(View.GONE);
            ImageView frontView = (ImageView) this.findViewCached(R.id.ivShowIdFrontPic);
            frontView.setVisibility(View.VISIBLE);
            matrix = new Matrix();
            // Android matrix rotation is clockwise, so 270 degrees turns the landscape camera
            // photo a quarter turn counterclockwise, and the new bitmap's width and height swap.
            matrix.setRotate(270.0F);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ((ImageView) this.findViewCached(R.id.ivShowIdFrontPic)).setImageBitmap(rotated);
            // When opened from auth, name and ID come from showAuthFaceStatus and stay locked, so
            // recognition leaves them alone.
            if (!fromAuth) {
                ((FormatEditText) this.findViewCached(R.id.etShopIdCardNum)).setText((CharSequence) t.getIdNumber());
                ((EditText) this.findViewCached(R.id.etShopRealName)).setText((CharSequence) t.getName());
            }

            String savePath = t.getSavePath();
            if (savePath != null) {
                legalPicFront = savePath;
            }
        } else if (Intrinsics.areEqual(this.picType, "IDPIC_AUTH2")) {
            frameLayout = (FrameLayout) this.findViewCached(R.id.flback);
            frameLayout.setVisibility(View.GONE);
            ImageView backView = (ImageView) this.findViewCached(R.id.ivShowIdBackPic);
            backView.setVisibility(View.VISIBLE);
            matrix = new Matrix();
            matrix.setRotate(270.0F);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ((ImageView) this.findViewCached(R.id.ivShowIdBackPic)).setImageBitmap(rotated);
            TextView validityView = (TextView) this.findViewCached(R.id.tvShopIdCardValidity);
            // The validity text from the back photo is shown as returned, even when null, but
            // idValidity changes only when it is non-null.
            validityView.setText((CharSequence) t.getValidity());
            String savePath = t.getSavePath();
            if (savePath != null) {
                legalPicBack = savePath;
            }

            String validity = t.getValidity();
            if (validity != null) {
                idValidity = validity;
            }
        } else if (Intrinsics.areEqual(this.picType, "HOLD_IDPIC")) {
            ImageView handView = (ImageView) this.findViewCached(R.id.ivShowIdHandPic);
            handView.setVisibility(View.VISIBLE);
            frameLayout = (FrameLayout) this.findViewCached(R.id.flHand);
            frameLayout.setVisibility(View.GONE);
            matrix = new Matrix();
            matrix.setRotate(270.0F);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ((ImageView) this.findViewCached(R.id.ivShowIdHandPic)).setImageBitmap(rotated);
            String savePath = t.getSavePath();
            if (savePath != null) {
                handHeldPicPath = savePath;
            }
        }

    }

    /**
     * Acts only when the last camera launch was for the credit card; sends the camera's static
     * base64 image with the fixed code "199021" through requestFaceToken.
     */
    private void requestCreditCardOcr(String s) {
        if (Intrinsics.areEqual(s, "credit_card")) {
            MerchantApi merchantApi = ParamServiceProvider.Companion.getParamService();
            String base64 = CameraResult.base64;
            String ocrParams = merchantApi.uploadShopPhoto("199021", base64, String.valueOf(ShopInfoStore.INSTANCE.getShopId()));
            this.getPresenter2().requestFaceToken(ocrParams);
        }

    }

    /**
     * Needs camera and both storage permissions. With all granted it offers the camera (request
     * 101) or the gallery (103); otherwise it requests them with code 123 and shows no dialog, so
     * the user must tap the slot again after granting.
     */
    protected final void showPicSourceDialog() {
        if (EasyPermissions.hasPermissions((Context) this, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((Context) this);
            dialogBuilder.setTitle((CharSequence) "选择图片来源");
            dialogBuilder.setPositiveButton((CharSequence) "拍照", (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent((Context) UploadShopInfoActivity.this, AuthCameraActivity.class);
                    intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照");
                    intent.putExtra("right_msg", "拍摄身份证照片，尝试对齐边缘");
                    UploadShopInfoActivity.this.startActivityForResult(intent, 101);
                }
            }));
            dialogBuilder.setNegativeButton((CharSequence) "相册", (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    PhotoUtil.INSTANCE.pickPhotoWithSystemIntent((Activity) UploadShopInfoActivity.this, 103);
                }
            }));
            dialogBuilder.show();
        } else {
            EasyPermissions.requestPermissions((Activity) this, this.getString(R.string.rationale_camera), 123, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    @Override
    public void showFailure() {
        Toast toast = Toast.makeText((Context) this, "您的账号暂时无法登陆，请联系客服帮您解决！", Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void showSuccess() {
        Toast toast = Toast.makeText((Context) this, "您的账号已被冻结，请联系客服帮您解决！", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * false shows a device-not-supported toast and keeps the screen open; true stores the login
     * details and finishes with success.
     */
    @Override
    public void setSubmitEnabled(boolean enabled) {
        if (!enabled) {
            Toast toast = Toast.makeText((Context) this, "抱歉," + this.getString(R.string.app_name) + "不支持此账户所绑定的设备", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        this.finishWithSuccess();
    }

    /**
     * Saves the phone and key read at construction, stamps the current time, posts MessageEvent
     * 403, and returns RESULT_OK to the caller before closing.
     */
    private void finishWithSuccess() {
        AppPrefs.INSTANCE.setPhone(this.phone);
        AppPrefs.INSTANCE.setPassword(this.cpKey);
        AppPrefs.INSTANCE.setLastTime(System.currentTimeMillis());
        EventBus.getDefault().post(new MessageEvent(403));
        setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Non-cascading picker fed by MccDataSource; only the second level is used, whose MCC becomes
     * mccCode and whose name is shown. A pick with no second level leaves the earlier code in
     * place.
     */
    private void showMccPicker(final String type) {
        MultiPicker picker = new MultiPicker<>();
        picker.setCascade(false);
        picker.setDataSource((PickerDataSource) (new MccDataSource((LifecycleProvider) this)));
        picker.show(this.getSupportFragmentManager(), "Mcc");
        picker.setOnPickListener((MultiPicker.OnPickListener) (new MultiPicker.OnPickListener<PickerItem>() {
            @Override
            public final void onPicked(PickerItem level1, PickerItem level2, PickerItem level3, PickerItem ext) {
                if (level2 != null) {
                    UploadShopInfoActivity.this.mccCode = level2.getMcc();
                    TextView shopTypeView = (TextView) UploadShopInfoActivity.this.findViewCached(R.id.tvShopType);
                    if (shopTypeView != null) {
                        shopTypeView.setText((CharSequence) level2.getName());
                    }

                }

            }
        }));
    }

    @Override
    public void showToast(String it) {
        // Null messages are ignored.
        if (it != null) {
            Toast toast = Toast.makeText((Context) this, (CharSequence) it, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Looks each id up once and keeps the view in a map created on first use. A null lookup is
     * stored too, but get then returns null again, so that id is looked up afresh next time.
     */
    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.account_activity_shop_info;
    }

    /**
     * Field initialisers run before this body, so cpKey and phone are already read from AppPrefs.
     * The presenter is wrapped in a Kotlin lazy and receives this activity as both its view and
     * its base activity; mccCode starts empty so validateAll's length check starts from an empty
     * string.
     */
    public UploadShopInfoActivity() {
        this.presenterLazy = LazyKt.lazy((Function0) (new Function0() {
            @Override
            public Object invoke() {
                return this.createPresenter();
            }

            public final RegisterPresenter createPresenter() {
                return new RegisterPresenter((AuthFaceContract.AuthFaceView) UploadShopInfoActivity.this, (UenBaseActivity) UploadShopInfoActivity.this);
            }
        }));
        this.startCalendar = Calendar.getInstance();
        this.endCalendar = Calendar.getInstance();
        this.mccCode = "";
    }

    /**
     * The first call builds the presenter; later calls return the same instance.
     */
    protected final AuthFaceContract.AuthFacePresenter getPresenter2() {
        return (AuthFaceContract.AuthFacePresenter) this.presenterLazy.getValue();
    }

    public static final UploadShopInfoActivity.Companion Companion = new UploadShopInfoActivity.Companion();

    private HashMap<Integer, View> viewCache;

    public static final class Companion {

        private Companion() {
        }

    }
}
