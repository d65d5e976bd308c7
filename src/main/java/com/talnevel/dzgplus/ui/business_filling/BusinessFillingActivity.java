/*
 * Drives a merchant filing form. initData reads the audit state and failure reason from the
 * launching Intent, builds the presenter and sets the result banner. For the auditing or approved
 * states it also asks the presenter for the stored filing, and showStatus fills and locks the
 * form. Otherwise the user types the text fields and picks an address, a business scope with its
 * MCC, and the license dates; these callbacks write member fields. The next button runs
 * validateForm and then submitFiling, which builds the request through MerchantApi for the
 * presenter, and onFillingSuccess opens the image step.
 */
package com.talnevel.dzgplus.ui.business_filling;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ChannelMccLoader;
import com.talnevel.dzgplus.data.api.RegionRepository;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.BankCardUtils;
import com.talnevel.dzgplus.utils.RegexValidator;
import com.talnevel.dzgplus.widget.text.SimpleTextWatcher;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerDataSource;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerItem;
import com.talnevel.dzgplus.widget.multiPicker.view.MultiPicker;
import com.talnevel.dzgplus.widget.wheel.dialog.DateTimeWheelDialog;
import com.talnevel.klehb.R;
import com.talnevel.utilslib.widget.selAddress.model.AreaItem;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the BusinessFillingView callbacks (loading, failure, status, toast, success); the
 * presenter is built with this activity as its view, and all form state shared between pickers,
 * validation and submission lives in the member fields below.
 */
public class BusinessFillingActivity extends UenBaseActivity implements BusinessFillingContract.BusinessFillingView {
    public static final Companion companion = new Companion(null);
    /**
     * Backing map for _$_findCachedViewById; it stays null until the first lookup creates it.
     */
    private HashMap viewCache;
    private String phoneText;
    /**
     * Selected address levels, written together by the address picker callback and read by
     * validateForm and submitFiling.
     */
    private AreaItem province;
    private AreaItem city;
    private AreaItem district;
    private RegionRepository addressDataSource;
    private String addressText;
    /**
     * Both formatters stay null until the first date is confirmed in showDatePicker, which
     * recreates them on every confirmation.
     */
    private SimpleDateFormat displayDateFormat;
    private String linkPerson;
    private String businessScope;
    /**
     * Comes from the launching Intent; the values this class compares against are no_audit,
     * auditing and audit_success.
     */
    private String auditState;
    private String auditFailReason;
    private BusinessFillingPresenter presenter;
    private String addressDetail;
    private String phoneNumber;
    private String businessLicenseNo;
    private SimpleDateFormat licenseDateFormat;
    private String mcc;
    private String merchantName;
    /**
     * Sent only as the MERCHANTNAME extra in onFillingSuccess; submitFiling passes its own literal
     * product code.
     */
    private String productCode = "10B";
    /**
     * Today's date as yyyyMMdd, taken when the activity object is built; the next line can copy it
     * because field initializers run in declaration order.
     */
    private String licenseStartDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private String licenseEndDate = licenseStartDate;
    /**
     * Empty until a date is picked or the long-term answer is chosen; validateForm rejects empty
     * values, so both must be set before a submission.
     */
    private String startTime = "";
    private String endTime = "";


    /**
     * Holds no members; the constructor taking a DefaultConstructorMarker only delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    protected void initData() {
        Intent intent = this.getIntent();
        // getIntent can be null here, in which case auditState and auditFailReason stay null.
        if (intent != null) {
            auditState = intent.getStringExtra("AuditState");
            auditFailReason = intent.getStringExtra("audit_fail_reason");
        }
        // The presenter is created with this activity as both context and view, before the status
        // query below or any later submission can use it.
        presenter = new BusinessFillingPresenter(this, this);
        showAuditResult();
        // Only an in-review or approved filing has stored data to reload; any other state,
        // including a missing extra, leaves the form empty and editable.
        if (Intrinsics.areEqual("auditing", auditState) || Intrinsics.areEqual("audit_success", auditState)) {
            MerchantApi api = ParamServiceProvider.instance.getParamService();
            ShopInfoStore shopInfoStore = ShopInfoStore.INSTANCE;
            String shopNo = shopInfoStore.getShopNo();
            // Intrinsics.throwNpe throws a NullPointerException, so a missing shop number stops
            // initData here instead of reaching the API call.
            if (shopNo == null) {
                Intrinsics.throwNpe();
            }
            // queryShopByNo yields a String that is handed unchanged to the presenter's status
            // query.
            String merchantParams = api.queryShopByNo(shopNo);
            BusinessFillingPresenter fillingPresenter = presenter;
            if (fillingPresenter != null) {
                fillingPresenter.queryFillingStatus(merchantParams);
            }
        }
    }

    private void showAuditResult() {
        // The banner appears for every state except no_audit; a null state also enters here and
        // takes the failure branch, with a null reason text.
        if (auditState == null || !auditState.equals("no_audit")) {
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.llBusinessResult);
            Intrinsics.checkExpressionValueIsNotNull(linearLayout, "llBusinessResult");
            linearLayout.setVisibility(View.VISIBLE);
            String state = auditState;
            // Approval removes the next button and the reason line, so no new submission can start
            // from this screen.
            if (state != null && state.equals("audit_success")) {
                ((ImageView) _$_findCachedViewById(R.id.ivBusinessFillingResult)).setImageResource(R.drawable.business_filling_result_success);
                TextView textView = (TextView) _$_findCachedViewById(R.id.tvBusinessFillingResult);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tvBusinessFillingResult");
                textView.setText((CharSequence) "审核通过");
                Button button = (Button) _$_findCachedViewById(R.id.btnNextStep);
                Intrinsics.checkExpressionValueIsNotNull(button, "btnNextStep");
                button.setVisibility(View.GONE);
                TextView textView2 = (TextView) _$_findCachedViewById(R.id.tvBusinessFillingResultReason);
                Intrinsics.checkExpressionValueIsNotNull(textView2, "tvBusinessFillingResultReason");
                textView2.setVisibility(View.GONE);
            } else {
                ((ImageView) _$_findCachedViewById(R.id.ivBusinessFillingResult)).setImageResource(R.drawable.business_filling_result_fail);
                TextView resultView = (TextView) _$_findCachedViewById(R.id.tvBusinessFillingResult);
                Intrinsics.checkExpressionValueIsNotNull(resultView, "tvBusinessFillingResult");
                resultView.setText((CharSequence) "审核失败");
                TextView reasonView = (TextView) _$_findCachedViewById(R.id.tvBusinessFillingResultReason);
                Intrinsics.checkExpressionValueIsNotNull(reasonView, "tvBusinessFillingResultReason");
                // Any state other than audit_success, auditing included, gets the failure icon and
                // text here; showStatus later hides the banner again for auditing.
                reasonView.setText((CharSequence) auditFailReason);
            }
        }
    }

    @Override
    protected void init() {
        initView();
        bindListeners();
    }

    private void initView() {
        TextView titleView = (TextView) _$_findCachedViewById(R.id.tvTitleBarCenter);
        if (titleView != null) {
            titleView.setText("商户报备");
        }
        TextView accountNameView = (TextView) _$_findCachedViewById(R.id.tvAccountName);
        Intrinsics.checkExpressionValueIsNotNull(accountNameView, "tvAccountName");
        accountNameView.setText((CharSequence) ShopInfoStore.AccountCardStore.INSTANCE.getAccountName());
        TextView openAccountView = (TextView) _$_findCachedViewById(R.id.tvOpenAccount);
        Intrinsics.checkExpressionValueIsNotNull(openAccountView, "tvOpenAccount");
        // Shows the card number masked by BankCardUtils; submitFiling reads the full number from
        // AccountCardStore again.
        openAccountView.setText((CharSequence) BankCardUtils.INSTANCE.maskCardNumber(ShopInfoStore.AccountCardStore.INSTANCE.getCardNo()));
    }

    private void bindListeners() {
        LinearLayout linearLayout2 = (LinearLayout) _$_findCachedViewById(R.id.llBusinessAddress);
        if (linearLayout2 != null) {
            linearLayout2.setOnClickListener( new View.OnClickListener () {
                    @Override
                    public final void onClick(View v) {
                        openAddressPicker(false);
                    }
            });
        }
        LinearLayout linearLayout3 = (LinearLayout) _$_findCachedViewById(R.id.llBusinessRange);
        if (linearLayout3 != null) {
            linearLayout3.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        showMccPicker();
                    }
            });
        }
        EditText editText = (EditText) _$_findCachedViewById(R.id.etOpenAccountPhoneNumber);
        if (editText != null) {
       // Copies every edit of the phone field into phoneText; validateForm reads the EditText
       // directly rather than this copy.
       editText.addTextChangedListener( new SimpleTextWatcher() {
                   @Override
                   public void afterTextChanged(Editable editable) {
                       phoneText = String.valueOf(editable);
                   }
           });
        }
        Button nextStepButton = (Button) _$_findCachedViewById(R.id.btnNextStep);
        nextStepButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // While a filing is under review the button only shows a toast; every other
                    // state goes through validation and submission.
                    if (Intrinsics.areEqual("auditing", auditState)) {
                        Toast toast = Toast.makeText(BusinessFillingActivity.this, "审核中，请稍后再试", Toast.LENGTH_SHORT);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
                    } else {
                        validateAndSubmit();
                    }
                }
        });
        LinearLayout linearLayout4 = (LinearLayout) _$_findCachedViewById(R.id.linStartTime);
        linearLayout4.setOnClickListener( new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // false selects start-date mode; the end-date mode is reached only through the
                    // no answer in showLongTermDialog.
                    showDatePicker(false);
                }
        });
        // Tapping the end-date row first asks about a long-term license instead of opening the
        // picker directly.
        LinearLayout linearLayout5 = (LinearLayout) _$_findCachedViewById(R.id.linEndTime);
        linearLayout5.setOnClickListener( new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    showLongTermDialog();
                }
        });
    }

    /**
     * validateForm returns true on failure and has already shown the reason toast, so the early
     * return just skips submitFiling.
     */
    private void validateAndSubmit() {
        if (validateForm()) {
            return;
        }
        submitFiling();
    }

    /**
     * Checks the form fields and stores their values; returns true when a check failed.
     */
    private boolean validateForm() {
        // Checks run in a fixed order and stop at the first failure, so one tap shows at most one
        // toast; values that pass are stored in members even when a later check fails.
        EditText shopNameText = (EditText) _$_findCachedViewById(R.id.etShopName);
        String shopName = null;
        if (shopNameText != null) {
            Editable editable = shopNameText.getText();
            Intrinsics.checkExpressionValueIsNotNull(editable, "text");
            // Trimming means a name made only of spaces counts as empty.
            shopName = StringsKt.trim((CharSequence) editable).toString();
        }
        if (shopName == null || shopName.length() == 0) {
            Toast toast = Toast.makeText(this, "营业名称不能为空", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            return true;
        }
        merchantName = shopName;
        EditText linkPersonText = (EditText) _$_findCachedViewById(R.id.etLinkPerson);
        String linkPersonValue = null;
        if (linkPersonText != null) {
            Editable editable = linkPersonText.getText();
            Intrinsics.checkExpressionValueIsNotNull(editable, "text");
            linkPersonValue = StringsKt.trim((CharSequence) editable).toString();
        }
        if (linkPersonValue == null || linkPersonValue.length() == 0) {
            Toast toast = Toast.makeText(this, "营业执照号不能为空", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            return true;
        }
        linkPerson = linkPersonValue;
        EditText licenseText = (EditText) _$_findCachedViewById(R.id.etBusinessLicense);
        String licenseNo = null;
        if (licenseText != null) {
            Editable editable = licenseText.getText();
            Intrinsics.checkExpressionValueIsNotNull(editable, "text");
            licenseNo = StringsKt.trim((CharSequence) editable).toString();
        }
        if (licenseNo == null || licenseNo.length() == 0) {
            Toast toast = Toast.makeText(this, "营业执照号不能为空", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            return true;
        }
        businessLicenseNo = licenseNo;
        // startTime and endTime are not typed by the user; they are filled by the date picker or
        // by the long-term answer.
        if (startTime == null || startTime.length() == 0) {
            Toast toast = Toast.makeText(this, "请选择营业执照起始时间", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            return true;
        }
        if (endTime == null || endTime.length() == 0) {
            Toast toast = Toast.makeText(this, "请选择营业执照截止时间", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            return true;
        }
        // businessScope is written only in the MCC picker callback, together with mcc from the
        // same item, so passing this check means an item was picked.
        if (businessScope == null || StringsKt.isBlank(businessScope)) {
            Toast toast = Toast.makeText(this, "请选择经营范围", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            return true;
        }
        // Province, city and district must all exist with non-blank names; if any is missing or
        // blank the nested ifs fall through to the address toast at the end.
        AreaItem selectedProvince = province;
        String provinceName = selectedProvince != null ? selectedProvince.getName() : null;
        if (provinceName != null && !StringsKt.isBlank(provinceName)) {
            AreaItem selectedCity = city;
            String cityName = selectedCity != null ? selectedCity.getName() : null;
            if (cityName != null && !StringsKt.isBlank(cityName)) {
                AreaItem selectedDistrict = district;
                String districtName = selectedDistrict != null ? selectedDistrict.getName() : null;
                if (districtName != null && !StringsKt.isBlank(districtName)) {
                    EditText addressDetailText = (EditText) _$_findCachedViewById(R.id.etAddressDetail);
                    String detail = null;
                    if (addressDetailText != null) {
                        Editable editable = addressDetailText.getText();
                        Intrinsics.checkExpressionValueIsNotNull(editable, "text");
                        detail = StringsKt.trim((CharSequence) editable).toString();
                    }
                    if (detail == null || detail.length() == 0) {
                        Toast toast = Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
                        return true;
                    }
                    addressDetail = detail;
                    EditText phoneEditText = (EditText) _$_findCachedViewById(R.id.etOpenAccountPhoneNumber);
                    String phone = null;
                    if (phoneEditText != null) {
                        Editable editable = phoneEditText.getText();
                        Intrinsics.checkExpressionValueIsNotNull(editable, "text");
                        phone = StringsKt.trim((CharSequence) editable).toString();
                    }
                    // The phone is read and trimmed afresh here, so an empty field fails before
                    // the format check runs.
                    if (phone == null || phone.length() == 0) {
                        Toast toast = Toast.makeText(this, "银行预留手机号不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
                        return true;
                    }
                    // Only a non-empty trimmed number reaches the RegexValidator mobile check, and
                    // phoneNumber is stored only after it passes.
                    if (!RegexValidator.INSTANCE.isMobileNumber(phone)) {
                        Toast toast = Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
                        return true;
                    }
                    phoneNumber = phone;
                    // false means every check passed and every form value submitFiling reads from
                    // members has been stored.
                    return false;
                }
            }
        }
        // Reached when any of the three address levels is missing or blank.
        Toast toast = Toast.makeText(this, "请选择经营地址", Toast.LENGTH_SHORT);
        toast.show();
        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        return true;
    }

    private void showMccPicker() {
        MultiPicker picker = new MultiPicker();
        // A new loader with the argument "1" is built on every open and becomes the picker's data
        // source.
        PickerDataSource dataSource = new ChannelMccLoader(this, "1");
        picker.setDataSource(dataSource);
        picker.show(this.getSupportFragmentManager(), "Mcc");
        // The listener is attached after show; only the third-level item is used, so a pick
        // without a third level leaves the previous mcc and scope unchanged.
        picker.setOnPickedListener(new MultiPicker.OnPickedListener<PickerItem>() {
            @Override
            public final void onPicked(PickerItem first, PickerItem second, PickerItem third, PickerItem fourth) {
                if (third != null) {
                    TextView rangeView = (TextView) _$_findCachedViewById(R.id.tvBusinessRange);
                    Intrinsics.checkExpressionValueIsNotNull(rangeView, "tvBusinessRange");
                    rangeView.setText((CharSequence) third.getName());
                    // mcc and businessScope come from the same item, keeping the code sent by
                    // submitFiling consistent with the label that validateForm checks.
                    mcc = third.getMcc();
                    businessScope = third.getName();
                }
            }
        });
    }

    /**
     * Combines shop data from ShopInfoStore with the values stored by validateForm and throws a
     * NullPointerException through Intrinsics.throwNpe on the first null, so it must run only
     * after validateForm returned false.
     */
    private void submitFiling() {
        MerchantApi api = ParamServiceProvider.instance.getParamService();
        ShopInfoStore shopInfoStore = ShopInfoStore.INSTANCE;
        String shopId = shopInfoStore.getShopId();
        if (shopId == null) {
            Intrinsics.throwNpe();
        }
        String shopNo = shopInfoStore.getShopNo();
        if (shopNo == null) {
            Intrinsics.throwNpe();
        }
        String name = merchantName;
        if (name == null) {
            Intrinsics.throwNpe();
        }
        String scope = businessScope;
        if (scope == null) {
            Intrinsics.throwNpe();
        }
        String detail = addressDetail;
        if (detail == null) {
            Intrinsics.throwNpe();
        }
        String mccCode = mcc;
        if (mccCode == null) {
            Intrinsics.throwNpe();
        }
        String authUserName = ShopInfoStore.INSTANCE.getAuthUserName();
        if (authUserName == null) {
            Intrinsics.throwNpe();
        }
        String cardNo = ShopInfoStore.AccountCardStore.INSTANCE.getCardNo();
        if (cardNo == null) {
            Intrinsics.throwNpe();
        }
        String person = linkPerson;
        if (person == null) {
            Intrinsics.throwNpe();
        }
        // A null province and a province with a null name both end in the same throw.
        String provinceName;
        if (province != null) {
            provinceName = province.getName();
        } else {
            provinceName = null;
        }
        if (provinceName == null) {
            Intrinsics.throwNpe();
        }
        String cityName;
        if (city != null) {
            cityName = city.getName();
        } else {
            cityName = null;
        }
        if (cityName == null) {
            Intrinsics.throwNpe();
        }
        String districtName = district != null ? district.getName() : null;
        if (districtName == null) {
            Intrinsics.throwNpe();
        }
        String licenseNo = businessLicenseNo;
        if (licenseNo == null) {
            Intrinsics.throwNpe();
        }
        String certNo = ShopInfoStore.INSTANCE.getCertNo();
        if (certNo == null) {
            Intrinsics.throwNpe();
        }
        String phone = phoneNumber;
        if (phone == null) {
            Intrinsics.throwNpe();
        }
        // The product code goes in as the literal 10B rather than the productCode field, and
        // startTime and endTime are the yyyy-MM-dd strings from the picker or the long-term
        // answer.
        String request = api.submitMerchantRegistration(shopId, shopNo, name, "10B", scope, detail, mccCode, authUserName, cardNo, person, provinceName, cityName, districtName, licenseNo, certNo, phone, startTime, endTime);
        // With a null presenter the built request is not sent.
        BusinessFillingPresenter fillingPresenter = presenter;
        if (fillingPresenter != null) {
            fillingPresenter.submitFilling(request);
        }
    }

    /**
     * silent true would store the selection without updating the address label; the only caller in
     * this class passes false.
     */
    private void openAddressPicker(final boolean silent) {
        SelectAddressPop addressPop = new SelectAddressPop();
        // The repository is created on first use and reused on later openings of the popup.
        if (addressDataSource == null) {
            addressDataSource = new RegionRepository(this);
        }
        addressPop.setDataSource(addressDataSource);
        // The previous choice is restored only when all three levels are set; otherwise the popup
        // opens with nothing selected.
        if (province != null && city != null && district != null) {
            addressPop.setSelected(province, city, district);
        } else {
            addressPop.setSelected(null, null, null);
        }
        addressPop.show(this.getSupportFragmentManager(), "address");
        addressPop.setOnAddressSelectedListener(new SelectAddressPop.OnAddressSelectedListener() {
            @Override
            public final void onAddressSelected(AreaItem selectedProvince, AreaItem selectedCity, AreaItem selectedDistrict, AreaItem selectedStreet) {
                province = selectedProvince;
                city = selectedCity;
                district = selectedDistrict;
                // Names are joined without separators: province A, city B, district C gives ABC. A
                // null item appends the text null, because StringBuilder.append does that for a
                // null String.
                StringBuilder builder = new StringBuilder();
                builder.append(province != null ? province.getName() : null);
                builder.append(city != null ? city.getName() : null);
                builder.append(district != null ? district.getName() : null);
                addressText = builder.toString();
                if (!silent) {
                    TextView addressView = (TextView) _$_findCachedViewById(R.id.tvBusinessAddress);
                    if (addressView != null) {
                        addressView.setText((CharSequence) addressText);
                    }
                }
            }
        });
    }

    @Override
    public void onFillingSuccess() {
        Pair[] params = new Pair[1];
        // Sends productCode under the key MERCHANTNAME to the image screen, then finish removes
        // this form from the back stack.
        params[0] = new Pair("MERCHANTNAME", productCode);
        AnkoInternals.internalStartActivity(this, BusinessFillingImageActivity.class, params);
        finish();
    }

    /**
     * isEndTime selects which label and field receive the chosen date; both use the yyyy-MM-dd
     * display format.
     */
    private void showDatePicker(final boolean isEndTime) {
        // The selectable range spans 100 years on either side of now, and now is preselected
        // further down (see computeDate).
        Date minDate = computeDate(0);
        Date maxDate = computeDate(1);
        final DateTimeWheelDialog datePickerDialog = new DateTimeWheelDialog(((Context) this));
        datePickerDialog.show();
        datePickerDialog.setCancelButton((CharSequence) "取消", null);
        datePickerDialog.setOKButton((CharSequence) "确定", new DateTimeWheelDialog.OnOkOrCancelClickListener() {

            @Override
            public boolean callBack(View v, Date selectedDate, int format) {
                Intrinsics.checkParameterIsNotNull(v, "v");
                Intrinsics.checkParameterIsNotNull(selectedDate, "selectedDate");
                // For format 2 the license formatter switches to yyyyMMdd, licenseStartDate is
                // cleared and licenseEndDate becomes the picked day; any other format only resets
                // both formatters to yyyy-MM-dd.
                if (format != 2) {
                    licenseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    displayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                } else {
                    licenseDateFormat = new SimpleDateFormat("yyyyMMdd");
                    displayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    licenseStartDate = "";
                    licenseEndDate = licenseDateFormat.format(selectedDate);
                }
                if (isEndTime == false) {
                    TextView textView = (TextView) _$_findCachedViewById(R.id.tvBusinessStartTime);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tvBusinessStartTime");
                    textView.setText((CharSequence) displayDateFormat.format(selectedDate));
                    // startTime and endTime use the display formatter, never licenseDateFormat, so
                    // the stored value matches the label text.
                    startTime = String.valueOf(displayDateFormat.format(selectedDate));
                    // Each branch dismisses the dialog itself before the callback returns false.
                    datePickerDialog.dismiss();
                } else {
                    TextView textView = (TextView) _$_findCachedViewById(R.id.tvBusinessEndTime);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tvBusinessEndTime");
                    textView.setText((CharSequence) displayDateFormat.format(selectedDate));
                    endTime = String.valueOf(displayDateFormat.format(selectedDate));
                    datePickerDialog.dismiss();
                }
                return false;
            }
        });
            // Range and initial date are applied after the OK handler is set and before the dialog
            // is shown again.
            datePickerDialog.setDateArea(minDate, maxDate, true);
            datePickerDialog.updateSelectedDate(computeDate(2));
            datePickerDialog.show();
    }

    /**
     * Asks whether the business license never expires; "yes" fixes the end date, "no" opens the date picker.
     */
    private void showLongTermDialog() {
        // The Anko alert builder sets the message and two buttons; both handlers dismiss the
        // dialog before acting.
        AndroidDialogsKt.alert(this, new Function1<AlertBuilder<? extends DialogInterface>, Unit>() {
            @Override
            public Unit invoke(AlertBuilder<? extends DialogInterface> builder) {
                Intrinsics.checkParameterIsNotNull(builder, "$receiver");
                builder.setMessage((CharSequence) "营业执照有效期是否为长期？");
                builder.positiveButton("是", new Function1<DialogInterface, Unit>() {
                    @Override
                    public Unit invoke(DialogInterface p) {
                        Intrinsics.checkParameterIsNotNull(p, "p");
                        p.dismiss();
                        TextView endTimeView = (TextView) _$_findCachedViewById(R.id.tvBusinessEndTime);
                        Intrinsics.checkExpressionValueIsNotNull(endTimeView, "tvBusinessEndTime");
                        endTimeView.setText((CharSequence) "2099-12-31");
                        // Yes stores a fixed far-future end date in the same yyyy-MM-dd form the
                        // picker writes, so validateForm's end-date check passes.
                        endTime = "2099-12-31";
                        return Unit.INSTANCE;
                    }
                });
                builder.negativeButton("否", new Function1<DialogInterface, Unit>() {
                    @Override
                    public Unit invoke(DialogInterface n) {
                        Intrinsics.checkParameterIsNotNull(n, "n");
                        n.dismiss();
                        // No opens the picker in end-date mode, which writes tvBusinessEndTime and
                        // endTime.
                        showDatePicker(true);
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        }).show();
    }

    /**
     * Returns a Date relative to now: 0 gives now minus 100 years, 1 gives now plus 100 years and
     * 2 gives now unchanged. Any other type skips the switch and returns the first Calendar, which
     * already holds the current time.
     */
    private Date computeDate(int type) {
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        switch (type) {
            case 0: {
                Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
                calendar.setTime(now);
                // Field 1 is Calendar.YEAR; the field 2 in case 2 is Calendar.MONTH, and adding
                // zero months leaves the time as is.
                calendar.add(1, -100);
                break;
            }
            case 1: {
                calendar = Calendar.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
                calendar.setTime(now);
                calendar.add(1, 100);
                break;
            }
            case 2: {
                calendar = Calendar.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
                calendar.setTime(now);
                calendar.add(2, 0);
                break;
            }
        }
        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
        Date time = calendar.getTime();
        Intrinsics.checkExpressionValueIsNotNull(time, "calendar.time");
        return time;
    }

    @Override
    public void showLoading() {
        // Shows the base activity's loading dialog with a null message.
        showLoadingDialog(null, false);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showFailure(String reason) {
        // Reuses the result banner for a failed submission or query; reason fills the reason line
        // and is also toasted, unless it is null, since showToast skips null.
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.llBusinessResult);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "llBusinessResult");
        linearLayout.setVisibility(View.VISIBLE);
        ((ImageView) _$_findCachedViewById(R.id.ivBusinessFillingResult)).setImageResource(R.drawable.business_filling_result_fail);
        TextView resultView = (TextView) _$_findCachedViewById(R.id.tvBusinessFillingResult);
        Intrinsics.checkExpressionValueIsNotNull(resultView, "tvBusinessFillingResult");
        resultView.setText((CharSequence) "报备失败");
        String message = reason;
        TextView reasonView = (TextView) _$_findCachedViewById(R.id.tvBusinessFillingResultReason);
        Intrinsics.checkExpressionValueIsNotNull(reasonView, "tvBusinessFillingResultReason");
        reasonView.setText((CharSequence) message);
        showToast(message);
    }

    @Override
    public void showStatus(BusinessFillingStatusResponse t) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        // For an in-review filing, hides the banner that showAuditResult showed and turns the next
        // button into a grey in-review label; a tap on it still only toasts.
        if (Intrinsics.areEqual("auditing", auditState)) {
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.llBusinessResult);
            Intrinsics.checkExpressionValueIsNotNull(linearLayout, "llBusinessResult");
            linearLayout.setVisibility(View.GONE);
            Button button = (Button) _$_findCachedViewById(R.id.btnNextStep);
            Intrinsics.checkExpressionValueIsNotNull(button, "btnNextStep");
            button.setText((CharSequence) "审核中");
            ((Button) _$_findCachedViewById(R.id.btnNextStep)).setBackgroundColor(Color.GRAY);
        }
        // Fields are locked in both the in-review and approved states before being filled.
        disableFields();
        // Only views are filled from the response; members such as mcc, province, businessScope,
        // startTime and endTime keep their earlier values.
        TextView rangeView = (TextView) _$_findCachedViewById(R.id.tvBusinessRange);
        Intrinsics.checkExpressionValueIsNotNull(rangeView, "tvBusinessRange");
        rangeView.setText((CharSequence) t.getBusinessscope());
        TextView addressView = (TextView) _$_findCachedViewById(R.id.tvBusinessAddress);
        Intrinsics.checkExpressionValueIsNotNull(addressView, "tvBusinessAddress");
        StringBuilder builder = new StringBuilder();
        // Address parts are joined without separators, the same way the picker builds addressText.
        builder.append(t.getProvince());
        builder.append(t.getCity());
        builder.append(t.getDistrict());
        addressView.setText((CharSequence) builder.toString());
        ((EditText) _$_findCachedViewById(R.id.etBusinessLicense)).setText((CharSequence) String.valueOf(t.getBusinesslicenseno()));
        ((EditText) _$_findCachedViewById(R.id.etOpenAccountPhoneNumber)).setText((CharSequence) String.valueOf(t.getPhone()));
        ((EditText) _$_findCachedViewById(R.id.etBusinessLicense)).setText((CharSequence) String.valueOf(t.getBusinesslicenseno()));
        ((EditText) _$_findCachedViewById(R.id.etAddressDetail)).setText((CharSequence) String.valueOf(t.getAddrdetail()));
        ((EditText) _$_findCachedViewById(R.id.etShopName)).setText((CharSequence) String.valueOf(t.getMerchantName()));
        ((EditText) _$_findCachedViewById(R.id.etLinkPerson)).setText((CharSequence) String.valueOf(t.getLinkperson()));
        // The license dates from the response are shown as returned, without going through the
        // date formatters.
        TextView startTimeView = (TextView) _$_findCachedViewById(R.id.tvBusinessStartTime);
        Intrinsics.checkExpressionValueIsNotNull(startTimeView, "tvBusinessStartTime");
        startTimeView.setText((CharSequence) t.getBusinessLicenseStart());
        TextView endTimeView = (TextView) _$_findCachedViewById(R.id.tvBusinessEndTime);
        Intrinsics.checkExpressionValueIsNotNull(endTimeView, "tvBusinessEndTime");
        endTimeView.setText((CharSequence) t.getBusinessLicenseEnd());
    }

    /**
     * Disables both picker rows and the text inputs so a reloaded filing stays read-only.
     */
    private void disableFields() {
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.llBusinessAddress);
        if (linearLayout != null) {
            linearLayout.setEnabled(false);
        }
        LinearLayout linearLayout2 = (LinearLayout) _$_findCachedViewById(R.id.llBusinessRange);
        if (linearLayout2 != null) {
            linearLayout2.setEnabled(false);
        }
        EditText editText = (EditText) _$_findCachedViewById(R.id.etBusinessLicense);
        Intrinsics.checkExpressionValueIsNotNull(editText, "etBusinessLicense");
        editText.setEnabled(false);
        TextView textView = (TextView) _$_findCachedViewById(R.id.tvBusinessAddress);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvBusinessAddress");
        textView.setEnabled(false);
        EditText editText2 = (EditText) _$_findCachedViewById(R.id.etBusinessLicense);
        Intrinsics.checkExpressionValueIsNotNull(editText2, "etBusinessLicense");
        editText2.setEnabled(false);
        EditText addressDetailText = (EditText) _$_findCachedViewById(R.id.etAddressDetail);
        Intrinsics.checkExpressionValueIsNotNull(addressDetailText, "etAddressDetail");
        addressDetailText.setEnabled(false);
        EditText shopNameText = (EditText) _$_findCachedViewById(R.id.etShopName);
        Intrinsics.checkExpressionValueIsNotNull(shopNameText, "etShopName");
        shopNameText.setEnabled(false);
        EditText linkPersonText = (EditText) _$_findCachedViewById(R.id.etLinkPerson);
        Intrinsics.checkExpressionValueIsNotNull(linkPersonText, "etLinkPerson");
        linkPersonText.setEnabled(false);
        EditText phoneEditText = (EditText) _$_findCachedViewById(R.id.etOpenAccountPhoneNumber);
        Intrinsics.checkExpressionValueIsNotNull(phoneEditText, "etOpenAccountPhoneNumber");
        phoneEditText.setEnabled(false);
    }

    @Override
    public void showToast(String s) {
        // A null message is ignored.
        if (s != null) {
            Toast toast = Toast.makeText(this, (CharSequence) s, Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        // The cache maps view ids to findViewById results, so repeated lookups skip the view-tree
        // search; a null result is stored but reads back as a miss, so it is looked up again next
        // time.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        // Layout resource the base activity uses for this screen.
        return R.layout.activity_bussiness_filling;
    }

    /**
     * Setters for the license date fields; showDatePicker also writes these fields directly when
     * format is 2.
     */
    protected final void setLicenseStartDate(String licenseStartDate) {
        this.licenseStartDate = licenseStartDate;
    }

    protected final void setLicenseEndDate(String licenseEndDate) {
        this.licenseEndDate = licenseEndDate;
    }
}
