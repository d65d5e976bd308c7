/*
 * Collects the settlement bank-card details passed in through Intent extras. It shows the holder
 * name, card number and bank number, and lets the user pick the account's province, city and
 * county from a popup. On submit it checks the protocol box and that an address label is shown,
 * then has the merchant API build a request string from the stored fields. It hands that string to
 * the presenter with a callback that opens the business image screen and closes this one. The bank
 * province, city and county fields are first set from the extras, and any address picked in the
 * popup overwrites them.
 */
package com.talnevel.dzgplus.ui.scan;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.dzgplus.R;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.RegionRepository;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.ui.scan.scanBusinessImage.ScanBusinessImageActivity;
import com.talnevel.dzgplus.utils.MoneyFormatter;
import com.talnevel.utilslib.widget.selAddress.model.AddressProvider;
import com.talnevel.utilslib.widget.selAddress.model.AreaItem;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * 提交银行卡信息
 */
public final class CommitBusinessActivity2 extends UenBaseActivity implements View.OnClickListener , ScanShopBankAddContract.View {

    /**
     * Carries no members of its own beyond the constructors declared below.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    /**
     * These three come only from extras and are sent unchanged by submit as the shop's city name,
     * county id and county name, separate from the bank account's location.
     */
    private String infoCityName;
    private String infoCountyId;
    private String infoCountyName;

    /**
     * Compared against the picked city code in the address popup to decide whether cityCode takes
     * the picked code or originalCountyCode.
     */
    private String originalCityCode;

    private String originalCountyCode;

    private String shortName;//商户名称

    private String applyName;//申请人姓名

    private String cardNumber;//银行卡号

    private String bankNo;//开户行联系行号

    private String aliPayMcc;//支付宝MCC

    private String weChatMcc;//微信MCC

    private String infoBusiness;

    private String address;//详细地址

    private String cityNo;

    private String informationPhone;

    private String idStartDate;//证件有效期起始日期

    private String idEndDate;//证件有效期结束日期

    /**
     * Defaults to an empty string, but loadIntentData replaces it with an extra that it asserts is
     * non-null, so a missing licence extra throws instead of keeping this default.
     */
    private String licenceStartDate = "";

    private String licenceEndDate = "";

    private String licenceNo = "";

    private String provinceName;//开户所在省份
    private String cityName;//开户所在城市
    private String bankCounty;//开户所在县

    private String certNo;

    /**
     * Stays an empty string when the extra is absent, so submit can pass it without a null check.
     */
    private String reservedPhone = "";

    /**
     * Created on the first opening of the address popup and reused for every later opening.
     */
    private AddressProvider addressPresenter;

    /**
     * Filled only when the user confirms a selection in the address popup.
     */
    private String provinceId;
    private String countyId;
    private String cityCode;

    /**
     * The last picked items are kept so that reopening the popup starts from the previous choice;
     * only the first three are passed back as defaults.
     */
    private AreaItem provinceItem;
    private AreaItem cityItem;
    private AreaItem countyItem;
    private AreaItem townItem;  //乡

    /**
     * Created in init; submit skips the save step while it is still null.
     */
    private ScanShopBankAddPresenter presenter;

    /**
     * Maps view ids to views for findViewCached and is created on first use.
     */
    private HashMap _$_findViewCache;

    /**
     * The button and address label are null-checked, but the protocol checkbox is dereferenced
     * directly, so the layout must contain cbProtocol.
     */
    private void bindClickListeners() {
        Button addButton = (Button)this.findViewCached(R.id.btnShopBankAdd);
        if (addButton != null) {
            addButton.setOnClickListener((View.OnClickListener)this);
        }

        TextView addressView = (TextView)this.findViewCached(R.id.tvBankCardAddress);
        if (addressView != null) {
            addressView.setOnClickListener((View.OnClickListener)this);
        }

        ((CheckBox)this.findViewCached(R.id.cbProtocol)).setOnClickListener((View.OnClickListener)this);

    }

    /**
     * Identifies the source by comparing it with the cached views, so other views, including the
     * checkbox, fall through with no action; the checkbox state is read only when submitting.
     */
    @Override
    public void onClick(View v){
        if (Intrinsics.areEqual(v,(Button)this.findViewCached(R.id.btnShopBankAdd))){
            submit();
        }else{
            if (Intrinsics.areEqual(v,(TextView)this.findViewCached(R.id.tvBankCardAddress))){
                showAddressPicker();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        // The layout is taken from a different R class than the view ids used elsewhere in this
        // activity.
        return com.talnevel.klehb.R.layout.activity_commit_business2;
    }

    @Override
    protected void init() {
        this.bindClickListeners();
        TextView titleView = (TextView)this.findViewCached(R.id.tvTitleBarCenter);
        if (titleView != null) {
            titleView.setText((CharSequence)"银行卡信息");
        }

        // Passes this activity twice, as the contract view and as the second constructor argument.
        this.presenter = new ScanShopBankAddPresenter((ScanShopBankAddContract.View)this,this);
    }

    @Override
    protected void loadIntentData() {
        // With no Intent, every field keeps its default and no view text is set.
        Intent intent = this.getIntent();
        if (intent != null) {
            // The keys are plain strings that must match those the sending screen used; an absent
            // extra leaves its field null.
            this.infoCityName = intent.getStringExtra("cityName");
            this.infoCountyId = intent.getStringExtra("countyId");
            this.infoCountyName = intent.getStringExtra("countyName");

            this.shortName =intent.getStringExtra("shortName");
            this.weChatMcc = intent.getStringExtra("weChatMcc");
            this.aliPayMcc = intent.getStringExtra("aliPayMcc");
            this.address = intent.getStringExtra("informationAddress");
            this.informationPhone = intent.getStringExtra("informationphone");
            this.bankNo = intent.getStringExtra("informationBackNo");
            this.certNo =intent.getStringExtra("informationCertNo");
            this.applyName =intent.getStringExtra("informationApplyName") ;
            this.cardNumber =intent.getStringExtra("informationCardNo");
            this.infoBusiness =intent.getStringExtra("informationBusines");
            this.cityNo =intent.getStringExtra("informationCityNo");
            this.idStartDate = intent.getStringExtra("informationiDStartDateStr");
            this.idEndDate = intent.getStringExtra("informationiDEndDateStr");
            // Unlike the other extras, each licence extra is asserted non-null, and a missing one
            // throws here and stops the rest of the loading.
            String extra = intent.getStringExtra("informationLicenceStartDateStr");
            Intrinsics.checkExpressionValueIsNotNull(extra, "getStringExtra(INFORMATION_LICENCESTARTDATESTR)");
            this.licenceStartDate = extra;
            extra = intent.getStringExtra("informationLicenceEndDateStr");
            Intrinsics.checkExpressionValueIsNotNull(extra, "getStringExtra(INFORMATION_LICENCEENDDATESTR)");
            this.licenceEndDate = extra;
            extra = intent.getStringExtra("informationLicenceNo");
            Intrinsics.checkExpressionValueIsNotNull(extra, "getStringExtra(INFORMATION_LICENCENO)");
            this.licenceNo = extra;
            this.provinceName = intent.getStringExtra("informationOpenBankProvince");
            this.cityName = intent.getStringExtra("informationOpenBankCity");
            this.bankCounty = intent.getStringExtra("informationOpenBankCounty");
            extra = intent.getStringExtra("informationReservedPhone");
            if (extra == null) {
                extra = "";
            }

            this.reservedPhone = extra;
            // The local is reused to hold the applicant name shown as the card holder.
            extra = this.applyName;
            TextView textView = (TextView)this.findViewCached(R.id.tvBankUserName);
            // Each view is asserted non-null, so a layout without one of these ids throws.
            Intrinsics.checkExpressionValueIsNotNull(textView, "tvBankUserName");
            textView.setText((CharSequence)extra);
            textView = (TextView)this.findViewCached(R.id.tvBankCardNumber);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tvBankCardNumber");
            textView.setText((CharSequence)this.cardNumber);
            textView = (TextView)this.findViewCached(R.id.tvBankCardBranch);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tvBankCardBranch");
            textView.setText((CharSequence)this.bankNo);

            TextView addressView = (TextView)this.findViewCached(R.id.tvBankCardAddress);
            Intrinsics.checkExpressionValueIsNotNull(addressView, "tvBankCardAddress");
            TextView targetView = addressView;
            extra = this.provinceName;
            String city = this.cityName;
            String county = this.bankCounty;
            StringBuilder builder = new StringBuilder();
            // StringBuilder appends a null String as the text "null", so the label is cleared
            // below when the province, city or county is missing.
            builder.append(extra);
            builder.append(city);
            builder.append(county);
            targetView.setText((CharSequence)builder.toString());

            // For example, province "A", city null and county "C" first show "AnullC"; because one
            // part is empty, this branch then blanks the label.
            if(MoneyFormatter.isAnyEmpty(this.provinceName,this.cityName,this.bankCounty)){
                addressView = (TextView)this.findViewCached(R.id.tvBankCardAddress);
                Intrinsics.checkExpressionValueIsNotNull(addressView, "tvBankCardAddress");
                targetView = addressView;
                extra = this.provinceName;
                city = this.cityName;
                county = this.bankCounty;
                builder = new StringBuilder();
                builder.append(extra);
                builder.append(city);
                builder.append(county);
                targetView.setText((CharSequence)"");
            }
        }

    }

    /**
     * Runs two guards in order, the protocol box and then the address label, before any request is
     * built, so a failed guard sends nothing.
     */
    private final void submit() {


        CheckBox protocolBox = (CheckBox)this.findViewCached(R.id.cbProtocol);
        Intrinsics.checkExpressionValueIsNotNull(protocolBox, "cbProtocol");
        Toast toast;
        // An unchecked protocol box shows a toast and returns before the address is checked.
        if(!protocolBox.isChecked()){
            String message = "请先阅读并勾选保障服务协议";
            toast = Toast.makeText(this, (CharSequence)message, Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            return;
        }
        TextView address = (TextView) this.findViewCached(R.id.tvBankCardAddress);
        Intrinsics.checkExpressionValueIsNotNull(address, "tvBankCardAddress");
        // Reads the label text, not the fields, so an empty label blocks submission even when
        // province, city and county fields hold values. The label is empty when loadIntentData
        // cleared it and no address has been picked since.
        boolean addressEmpty = TextUtils.isEmpty(address.getText());
        if (addressEmpty) {
            this.showToast("请选择开户所在地");
            return;
        } else {

            MerchantApi param =  ParamServiceProvider.INSTANCE.getParamService();
            // String.valueOf turns a null field into the text "null", so a missing short name or
            // city is sent as that text rather than stopping the submit.
            String shopId = String.valueOf(ShopInfoStore.INSTANCE.getShopId());
            String shortName = String.valueOf(this.shortName);
            String shopBankCity = String.valueOf(this.cityName);

            String shopBankCounty = String.valueOf(this.bankCounty);
            String shopBankProvince = String.valueOf(this.provinceName);

            String reservedPhone = this.reservedPhone;

            // These four values are required: a null one throws a NullPointerException here, and
            // the request is never built.
            String aliMcc = this.aliPayMcc;
            if (aliMcc == null) {
                Intrinsics.throwNpe();
            }
            String iBusiness = this.infoBusiness;
            if (iBusiness == null) {
                Intrinsics.throwNpe();
            }
            String city = String.valueOf(this.infoCityName);
            String cityNo = String.valueOf(this.cityNo);

            String countyId = String.valueOf(this.infoCountyId);
            String countyName = String.valueOf(this.infoCountyName);
            String idStartValiddate = this.idStartDate;
            if (idStartValiddate == null) {
                Intrinsics.throwNpe();
            }
            String idEndValidDate = this.idEndDate;
            if (idEndValidDate == null) {
                Intrinsics.throwNpe();
            }

            // Builds the request string from the shop id, bank location, phone, MCC, business,
            // shop region and ID validity dates, ending with a fixed literal; the result is handed
            // unchanged to the presenter.
            String personalInfo = param.submitSettlementAccount(shopId,
                            shortName,
                            shopBankCity,
                            shopBankCounty,
                            shopBankProvince,
                            reservedPhone,
                            aliMcc,
                            iBusiness,
                            city,
                            cityNo,
                            countyId,
                            countyName,
                            idStartValiddate,
                            idEndValidDate,
                            "10A");
            // The presenter decides when the callback runs, so navigation happens only if it
            // invokes it.
            ScanShopBankAddPresenter submitPresenter = this.presenter;
            if (submitPresenter != null) {
                submitPresenter.saveReportInfo(personalInfo, new NavigateCallback());
            }

        }

    }

    // 提交成功后跳转到营业执照图片页面
    private final class NavigateCallback extends Lambda implements Function0 {
        /**
         * The zero given to the superclass declares this callback as taking no arguments.
         */
        NavigateCallback() {
            super(0);
        }

        @Override
        public Object invoke() {
            // Returns Unit.INSTANCE because Function0 must yield an object even though there is no
            // result.
            this.navigateToScanImage();
            return Unit.INSTANCE;
        }

        public final void navigateToScanImage() {


            // Forwards only the applicant name, under the same key it arrived with, and finishing
            // afterwards keeps Back from returning to the submitted form.
            AnkoInternals.internalStartActivity(CommitBusinessActivity2.this, ScanBusinessImageActivity.class, new Pair[]{TuplesKt.to("informationApplyName", CommitBusinessActivity2.this.applyName)});
            CommitBusinessActivity2.this.finish();

        }
    }

    @Override
    public void showLoading() {
        // Maps the contract's loading calls onto the base activity's progress helpers.
        showProgress(null, false);
    }

    @Override
    public void closeLoading() {
        dismissProgress();
    }

    @Override
    public void openScanPaySuccess() {
    }

    @Override
    public void openScanPayFail() {
    }

    /**
     * Opens a popup that reports the chosen region levels, and a selection rewrites both the
     * address label and the bank location fields that submit sends.
     */
    private final void showAddressPicker() {
        SelectAddressPop addressPop = new SelectAddressPop();
        if (this.addressPresenter == null) {
            // Builds the region provider lazily, so the repository is created only when the picker
            // is first opened.
            this.addressPresenter = new RegionRepository(this);
        }

        addressPop.setAddressProvider(this.addressPresenter);
        addressPop.setDefaultItems(this.provinceItem, this.cityItem, this.countyItem);
        addressPop.show(this.getSupportFragmentManager(), "address");
        addressPop.setOnAddressSelectListener((SelectAddressPop.OnAddressSelectListener)(new SelectAddressPop.OnAddressSelectListener() {
            @Override
            public final void onAddressSelected(AreaItem province, AreaItem city, AreaItem county, AreaItem town) {
                provinceItem = province;
                cityItem = city;
                countyItem = county;
                townItem = town;
                String addressText;
                // Joins two, three or four names: all four when a town is chosen, province, city
                // and county when only a county is chosen, otherwise province and city. For
                // example, province "P", city "C" and no county give "PC". A null name is appended
                // as "null".
                if (townItem == null) {
                    if (county == null) {
                        StringBuilder builder = new StringBuilder();
                        AreaItem item = provinceItem;
                        builder.append(item != null ? item.getName() : null);
                        item = cityItem;
                        builder.append(item != null ? item.getName() : null);
                        addressText = builder.toString();
                    } else {
                        StringBuilder builder = new StringBuilder();
                        AreaItem item = provinceItem;
                        builder.append(item != null ? item.getName() : null);
                        item = cityItem;
                        builder.append(item != null ? item.getName() : null);
                        item = countyItem;
                        builder.append(item != null ? item.getName() : null);
                        addressText = builder.toString();
                    }
                } else {
                    StringBuilder builder = new StringBuilder();
                    AreaItem item = provinceItem;
                    builder.append(item != null ? item.getName() : null);
                    item = cityItem;
                    builder.append(item != null ? item.getName() : null);
                    item = countyItem;
                    builder.append(item != null ? item.getName() : null);
                    item = townItem;
                    builder.append(item != null ? item.getName() : null);
                    addressText = builder.toString();
                }

                // Updating the label is what lets submit's address check pass.
                TextView addressView = (TextView)findViewCached(R.id.tvBankCardAddress);
                if (addressView != null) {
                    addressView.setText((CharSequence)addressText);
                }

                provinceId = provinceItem != null ? provinceItem.getCode() : null;
                provinceName = provinceItem != null ? provinceItem.getName() : null;
                // 城市编码与原城市编码相同时改用原区县编码
                cityCode = Intrinsics.areEqual((String)(cityItem != null ? cityItem.getCode() : null), originalCityCode) ? originalCountyCode : cityItem != null ? cityItem.getCode() : null;
                cityName = cityItem != null ? cityItem.getName() : null;
                // A selection without a county clears bankCounty, which submit then sends as the
                // text "null".
                countyId = county != null ? county.getCode() : null;
                bankCounty = county != null ? county.getName() : null;

            }
        }));
    }

    @Override
    public void showToast(final String msg) {
        if (msg != null) {
            Toast toast = Toast.makeText(this, (CharSequence)msg, Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        }

    }

    // 缓存已查找过的控件
    @Override
    public View findViewCached(final int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(i);
        if (view == null) {
            view = this.findViewById(i);
            this._$_findViewCache.put(i, view);
        }

        return view;
    }

    /**
     * Has only a private no-argument constructor and a public one taking a marker that delegates
     * to it.
     */
    public static final class Companion {
        private Companion() {
        }

        // $FF: synthetic method
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
