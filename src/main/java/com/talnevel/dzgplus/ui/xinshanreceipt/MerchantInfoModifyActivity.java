/*
 * Lets a merchant change some registered details on the step screen inherited from
 * MerchantInfoAuthActivity, with the fields that cannot change locked. init loads the current
 * merchant record through the presenter, shows the locked values as hints, keeps the bank account
 * name in bankAccountName, and wires clicks, text watchers and the agreement checkbox.
 * updateSubmitButton decides whether btnNext is enabled for the current step. submitStep, an
 * override of the inherited step action, sends the short-name change on step 1 or the bank card
 * change on step 3. The screen starts on step 3, and both back paths close it.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.dzgplus.R;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.MerchantInfoResponse;
import com.talnevel.utilslib.widget.selAddress.model.AreaItem;

import kotlin.Unit;
import kotlin.text.StringsKt;

import java.util.HashMap;

public final class MerchantInfoModifyActivity extends MerchantInfoAuthActivity {
    /**
     * Holds the record from the last successful queryMerchantInfo call and stays null until that
     * call succeeds.
     */
    private MerchantInfoResponse merchantInfo;
    /**
     * Account name sent with the bank card change. It comes from the loaded record rather than
     * from a field, so a step 3 submit made before the query returns sends an empty name.
     */
    private String bankAccountName = "";
    /**
     * Map from view id to view, created on the first lookup.
     */
    private HashMap _$_findViewCache;

    /**
     * Empty override; bindClickListeners attaches the listeners at the end of init instead.
     */
    @Override
    protected void bindViews() {
    }

    /**
     * Finds a view once and answers later requests for the same id from _$_findViewCache. A null
     * result is stored as well, but it reads back as a miss, so that id is searched again on the
     * next call.
     */
    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Sets the title, jumps straight to step 3 and requests the merchant record by app key and
     * shop number. The callback runs only if the request succeeds, and bindClickListeners runs at
     * once without waiting for it.
     */
    @Override
    protected void init() {
        TextView textView = (TextView) _$_findCachedViewById(R.id.tvTitleBarCenter);
        textView.setText("商户信息变更");
        setStep(3);
        updateStepView(getStep());
        getPresenter().queryMerchantInfo(ParamServiceProvider.instance.getParamService().queryMerchantByApp(ShopInfoStore.INSTANCE.getAppKey(), ShopInfoStore.INSTANCE.getShopNo()), it -> {
            merchantInfo = it;
            // The registered merchant data is shown as hints and cannot be edited here
            EditText etMerchantName = (EditText) _$_findCachedViewById(R.id.etMerchantName);
            etMerchantName.setHint(it.getMerchantName());
            etMerchantName.setEnabled(false);
            etMerchantName.setClickable(false);
            EditText etAddress = (EditText) _$_findCachedViewById(R.id.etAddress);
            etAddress.setHint(it.getMerchantAddress());
            etAddress.setEnabled(false);
            etAddress.setClickable(false);
            TextView tvShopArea = (TextView) _$_findCachedViewById(R.id.tvShopArea);
            // The province, city and area names are joined with no separator, and a null part
            // shows as the text null.
            tvShopArea.setHint(it.getBusinessAddressProvinceName() + it.getBusinessAddressCityName()
                    + it.getBusinessAddressAreaName());
            TextView tvBusinessType = (TextView) _$_findCachedViewById(R.id.tvBusinessType);
            tvBusinessType.setHint(it.getMccFullName());
            ((EditText) _$_findCachedViewById(R.id.etMerchantShortName)).setText(it.getMerchantShortName());
            EditText etMerchantShortName = (EditText) _$_findCachedViewById(R.id.etMerchantShortName);
            etMerchantShortName.setClickable(false);
            String accountName = it.getBankAccountName();
            // A null account name becomes an empty string, so the submit call never receives null
            // here.
            bankAccountName = accountName == null ? "" : accountName;
            EditText etEmail = (EditText) _$_findCachedViewById(R.id.etEmail);
            etEmail.setHint(it.getLegalEmail());
            etEmail.setEnabled(false);
            etEmail.setClickable(false);
            return Unit.INSTANCE;
        });
        bindClickListeners();
    }

    /**
     * Routes clicks on the button, the bank card images, the bank and branch pickers, the
     * agreement text and the branch area to this activity's onClick. It attaches getTextWatcher()
     * to four inputs. The agreement checkbox re-checks the submit button for the current step
     * directly.
     */
    private final void bindClickListeners() {
        ((Button) _$_findCachedViewById(R.id.btnNext)).setOnClickListener(this);
        ((ImageView) _$_findCachedViewById(R.id.bankCard)).setOnClickListener(this);
        ((ImageView) _$_findCachedViewById(R.id.reloadBankCard)).setOnClickListener(this);
        ((TextView) _$_findCachedViewById(R.id.tvCardBankName)).setOnClickListener(this);
        ((TextView) _$_findCachedViewById(R.id.tvBranchName)).setOnClickListener(this);
        ((TextView) _$_findCachedViewById(R.id.tvAgreement)).setOnClickListener(this);
        ((TextView) _$_findCachedViewById(R.id.tvBankBranchArea)).setOnClickListener(this);
        ((EditText) _$_findCachedViewById(R.id.etMerchantName)).addTextChangedListener(getTextWatcher());
        ((EditText) _$_findCachedViewById(R.id.etMerchantShortName)).addTextChangedListener(getTextWatcher());
        ((EditText) _$_findCachedViewById(R.id.etCardNumber)).addTextChangedListener(getTextWatcher());
        ((EditText) _$_findCachedViewById(R.id.etPhone)).addTextChangedListener(getTextWatcher());
        ((AppCompatCheckBox) _$_findCachedViewById(R.id.cbAgreement)).setOnCheckedChangeListener(
                (button, isChecked) -> updateSubmitButton(getStep()));
    }

    /**
     * Closes the screen whatever the current step is.
     */
    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs the inherited step update first and then overwrites the button label, so the same fixed
     * label shows on every step.
     */
    @Override
    protected void updateStepView(int step) {
        super.updateStepView(step);
        Button button = (Button) _$_findCachedViewById(R.id.btnNext);
        button.setText("提交");
    }

    // Step 1 changes the merchant short name, step 3 the settlement bank card
    @Override
    protected void submitStep() {
        switch (getStep()) {
            case 1: {
                XinShanReceiptContract.Presenter presenter = getPresenter();
                MerchantApi paramService = ParamServiceProvider.instance.getParamService();
                String appKey = ShopInfoStore.INSTANCE.getAppKey();
                String xinshanshopNo = ShopInfoStore.INSTANCE.getXinshanshopNo();
                EditText editText = (EditText) _$_findCachedViewById(R.id.etMerchantShortName);
                // The short name is trimmed before it is sent. On success the screen moves to step
                // 3; on failure the presenter only shows a toast and the step stays at 1.
                presenter.updateShopInfo(paramService.updateMerchantShortName(appKey, xinshanshopNo, StringsKt.trim(editText.getText()).toString()), () -> {
                    setStep(3);
                    updateStepView(getStep());
                    return Unit.INSTANCE;
                });
                return;
            }
            case 3: {
                XinShanReceiptContract.Presenter presenter = getPresenter();
                MerchantApi paramService = ParamServiceProvider.instance.getParamService();
                String appKey = ShopInfoStore.INSTANCE.getAppKey();
                String xinshanshopNo = ShopInfoStore.INSTANCE.getXinshanshopNo();
                EditText etCardNumber = (EditText) _$_findCachedViewById(R.id.etCardNumber);
                String cardNumber = StringsKt.trim(etCardNumber.getText()).toString();
                EditText etPhone = (EditText) _$_findCachedViewById(R.id.etPhone);
                String phone = StringsKt.trim(etPhone.getText()).toString();
                String accountName = bankAccountName;
                TextView tvCardBankName = (TextView) _$_findCachedViewById(R.id.tvCardBankName);
                CharSequence text = tvCardBankName.getText();
                String cardBankName = StringsKt.trim(text).toString();
                TextView tvBranchName = (TextView) _$_findCachedViewById(R.id.tvBranchName);
                CharSequence text2 = tvBranchName.getText();
                String branchName = StringsKt.trim(text2).toString();
                // The branch number, bank number and card image URL come from inherited state
                // rather than from views.
                String branchNo = getBranchNo();
                String bankNo = getBankNo();
                String bankCardUrl = getBankCardUrl();
                AreaItem city = getCity();
                String code = city.getCode();
                // City and province codes are left-padded with zeros to six characters, so 3101
                // becomes 003101. A code that is already six or more characters long passes
                // through unchanged.
                String cityCode = StringsKt.padStart(code, 6, '0');
                AreaItem province = getProvince();
                String code2 = province.getCode();
                // The arguments must follow the parameter order of submitBankCardInfo, with the
                // fixed value BU in fifth place. On success a toast is shown and the screen
                // closes; on failure it stays open.
                presenter.confirmAction(paramService.submitBankCardInfo(appKey, xinshanshopNo, cardNumber, phone, "BU", accountName, cardBankName, branchName, branchNo, bankNo, bankCardUrl, cityCode, StringsKt.padStart(code2, 6, '0')), () -> {
                    showToast("修改信息完成");
                    finish();
                    return Unit.INSTANCE;
                });
                return;
            }
            // Any other step submits nothing.
            default:
                return;
        }
    }

    /**
     * Starts from disabled and enables btnNext only when the required inputs for the step are
     * present. Any step other than 1 or 3 leaves the button disabled.
     */
    @Override
    protected void updateSubmitButton(int step) {
        Button button = (Button) _$_findCachedViewById(R.id.btnNext);
        boolean enabled = false;
        switch (step) {
            case 1: {
                EditText etMerchantShortName = (EditText) _$_findCachedViewById(R.id.etMerchantShortName);
                if (etMerchantShortName.getText().length() > 0) {
                    enabled = true;
                }
                break;
            }
            case 3: {
                EditText etCardNumber = (EditText) _$_findCachedViewById(R.id.etCardNumber);
                // Each step 3 check is ANDed in. A filled card number and bank name with an empty
                // branch name gives false, and so does an unchecked agreement box with every field
                // filled.
                enabled = etCardNumber.getText().length() > 0;
                TextView tvCardBankName = (TextView) _$_findCachedViewById(R.id.tvCardBankName);
                CharSequence text = tvCardBankName.getText();
                enabled &= text.length() > 0;
                TextView tvBranchName = (TextView) _$_findCachedViewById(R.id.tvBranchName);
                CharSequence text2 = tvBranchName.getText();
                enabled &= text2.length() > 0;
                EditText etPhone = (EditText) _$_findCachedViewById(R.id.etPhone);
                enabled &= etPhone.getText().length() > 0;
                AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) _$_findCachedViewById(R.id.cbAgreement);
                enabled = appCompatCheckBox.isChecked() & enabled;
                break;
            }
            default:
                break;
        }
        button.setEnabled(enabled);
    }
}
