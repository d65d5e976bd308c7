/*
 * Collects the merchant details needed to open scan-code payment, then passes them on to a commit
 * screen. In init, the shop's settlement record is queried and handed to the presenter, and the
 * success callback fills the form and seeds the address state. The address, industry and ID-date
 * pickers write their choices into shared fields. submitInfo reads those fields, checks them in a
 * fixed order and starts CommitBusinessActivity2 with request code 100. onActivityResult then
 * passes that screen's OK or cancel result back to this activity's caller and closes it.
 */
package com.talnevel.dzgplus.ui.scan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.dzgplus.R;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.RegionRepository;
import com.talnevel.dzgplus.data.api.ChannelMccLoader;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.InformationReturnResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.utilslib.util.UDateUtils;
import com.talnevel.dzgplus.utils.MoneyFormatter;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerItem;
import com.talnevel.dzgplus.widget.multiPicker.view.MultiPicker;
import com.talnevel.dzgplus.widget.wheel.dialog.DateTimeWheelDialog;
import com.talnevel.utilslib.widget.selAddress.model.AddressProvider;
import com.talnevel.utilslib.widget.selAddress.model.AreaItem;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;
import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 扫码开通的商户信息页
 */
public final class BusinessInformationActivity2 extends UenBaseActivity implements View.OnClickListener, BusinessInformationContract.View{
    /**
     * 定义Presenter接口
     */
    private BusinessInformationContract.Presenter presenter;

    /**
     * Kotlin-style companion holder; it has no members, so this field carries no state.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Province, city, county and town chosen in the address picker; province and city are first
     * seeded from the settlement response, so the picker can open on them.
     */
    private AreaItem provinceAddress;
    private AreaItem cityAddress;
    private AreaItem countyAddress;
    private AreaItem townAddress;
    private String provinceName;
    private String provinceId;
    private String aliPayMcc;
    private String countyId;
    private String countyName;
    private String cityName;
    /**
     * Written from the settlement response and kept as the fallback city code when the picker is
     * never used.
     */
    private String cityNo;// 城市编号
    /**
     * Reassigned each time a date is confirmed; its pattern depends on the dialog's which value.
     */
    private SimpleDateFormat df;
    /**
     * Starts as the current month in yyyyMM form and is overwritten only when the date dialog
     * reports which equal to 1 or 2.
     */
    private String currentMonth = new SimpleDateFormat("yyyyMM").format(new Date());
    private String id_start_date_text = "";
    private Date id_start_date;
    private Date id_end_date;
    /**
     * These start and end strings are the values that are checked and sent; they come from the
     * settlement response, the date picker or the long-term dialog.
     */
    private String id_start_date_str;
    private String id_end_date_str;
    /**
     * Format used both for the stored ID date strings and the deadline label; it stays null until
     * a date is first confirmed.
     */
    private SimpleDateFormat dateFormat_day;
    private String address;
    private String phone;
    private String applyName;
    private String certNo;
    private String bankNo;
    private String cardNo;
    private String bankProvince;
    private String bankCity;
    private String bankCounty;
    /**
     * 预留手机号
     */
    private String reservedPhone;
    /**
     * 营业执照开始日期
     */
    private String licenceStartDate = "";
    /**
     * 营业执照编号
     */
    private String licenceNo = "";
    /**
     * 营业执照结束日期
     */
    private String licenceEndDate = "";
    /**
     * Null until an address is picked; submitInfo sends cityNo instead while it is null.
     */
    private String selectedCitycode;
    /**
     * Created on first use and reused by every later address picker.
     */
    private AddressProvider addressProvider;
    /**
     * City name from the settlement response, compared with the picked city name to decide which
     * city code to keep.
     */
    private String selectedCity;
    private String pendingText = "";
    private String durationFlag = "0";

    /**
     * Map from view id to looked-up View, filled lazily by findViewCached.
     */
    private HashMap viewCache;

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // Each listener is set only when the view exists in the layout; onClick then matches the
        // clicked view against the same cached views.
        TextView tvSummit = (TextView) findViewCached(R.id.btnShopInfoAdd);
        if (tvSummit != null) {
            tvSummit.setOnClickListener(this);
        }
        RelativeLayout rlType = (RelativeLayout) findViewCached(R.id.rlScanShopAliPayType);
        if (rlType != null) {
            rlType.setOnClickListener(this);
        }
        RelativeLayout rlArea = (RelativeLayout) findViewCached(R.id.rlScanShopArea);
        if (rlArea != null) {
            rlArea.setOnClickListener(this);
        }
        TextView tvCertData = (TextView) findViewCached(R.id.tvShopAuthIdCardDeadline);
        if (tvCertData != null) {
            tvCertData.setOnClickListener(this);
        }
    }

    /**
     * Layout comes from a different R class than the view ids, so both resource sets must define
     * matching ids.
     */
    @Override
    protected int getLayoutId() {
        return com.talnevel.klehb.R.layout.activity_business_information2;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against cached lookups, so the cache must return the same
        // instances that were given listeners.
        if (Intrinsics.areEqual(view, (TextView) findViewCached(R.id.btnShopInfoAdd))) {
            //提交
            submitInfo();
        } else if (Intrinsics.areEqual(view, (RelativeLayout) findViewCached(R.id.rlScanShopAliPayType))) {
            // 行业类型列表
            showMccPicker("1");
        } else if (Intrinsics.areEqual(view, (RelativeLayout) findViewCached(R.id.rlScanShopArea))) {
            // 经营地址地区
            showAddressPicker();
        } else if (Intrinsics.areEqual(view, (TextView) findViewCached(R.id.tvShopAuthIdCardDeadline))) {
            // 身份证
            showDatePicker(true);
        }
    }

    /**
     * Runs the load sequence: title, listeners, presenter, then the settlement query whose result
     * fills the form.
     */
    @Override
    protected void init() {
        TextView textView = (TextView) findViewCached(R.id.tvTitleBarCenter);
        textView.setText("开通扫码");
        bindClickListeners();

        // The presenter must exist before getInfromationReturn is called below.
        presenter = new BusinessInformationPresenter(this,this);

        MerchantApi paramService = ParamServiceProvider.instance.getParamService();
        String shopId = ShopInfoStore.INSTANCE.getShopId();
        // A missing shop id stops init with a NullPointerException before any query is made.
        if (shopId == null) {
            Intrinsics.throwNpe();
        }
        // The query result is taken as a String and given straight to the presenter; the
        // contract's getgetInfromationReturnSuccess callback is where the form gets filled.
        String biResponse = paramService.queryShopSettlement(shopId);
        presenter.getInfromationReturn(biResponse);
    }

    /**
     * Checks the inputs in order and shows a toast then returns at the first failure: name, area,
     * ID dates, date order, business scope, industry. Only when all pass does it start the commit
     * screen.
     */
    private final void submitInfo() {
        EditText etShopName = (EditText) findViewCached(R.id.etShopName);
        String shopName = etShopName != null ? StringsKt.trim((CharSequence) etShopName.getText()).toString() : null;
        if (TextUtils.isEmpty(shopName)) {
            showToast("请输入商户名称");
            return;
        }
        // Also rejects an area whose countyId equals countyName, in addition to a missing or empty
        // county name.
        if (countyName == null || countyName.equals("") || TextUtils.equals(countyId, countyName)) {
            showToast("请选择商户所在地区");
            return;
        }
        // Stops when either ID date is empty. After this both strings are parsed with
        // yyyy-MM-dd and compared in milliseconds.
        if ((TextUtils.isEmpty(id_start_date_str) || TextUtils.isEmpty(id_end_date_str))) {
            showToast("请选择身份证有效期");
            return;
        }
        Date start_date = UDateUtils.parse(id_start_date_str, new SimpleDateFormat("yyyy-MM-dd"));
        long start = start_date.getTime();
        Date end_date = UDateUtils.parse(id_end_date_str, new SimpleDateFormat("yyyy-MM-dd"));
        long end = end_date.getTime();
        // Equal dates pass; only a start later than the end is rejected.
        if ((start > end)) {
            showToast("请选择身份证截止日期大于起始时间");
            return;
        }
        EditText etShopRange = (EditText) findViewCached(R.id.tvScanShopRange);
        String shopRange = etShopRange != null ? StringsKt.trim((CharSequence) etShopRange.getText()).toString() : null;
        if (TextUtils.isEmpty(shopRange)) {
            showToast("请输入经营范围");
            return;
        }
        if (TextUtils.isEmpty(this.aliPayMcc)) {
            showToast("请选择行业类型");
            return;
        }
        // The array holds 22 key/value pairs passed as intent extras; its size must match the
        // number of entries filled below.
        Pair[] channelBus1 = new Pair[22];
        channelBus1[0] = TuplesKt.to("cityName", this.cityName);
        channelBus1[1] = TuplesKt.to("countyId", this.countyId);
        channelBus1[2] = TuplesKt.to("countyName", this.countyName);
        // Picker code wins over the code from the response; with no picker use, cityNo from the
        // settlement record is sent.
        channelBus1[3] = TuplesKt.to("informationCityNo", this.selectedCitycode != null ? this.selectedCitycode : this.cityNo);
        channelBus1[4] = TuplesKt.to("aliPayMcc", this.aliPayMcc);
        channelBus1[5] = TuplesKt.to("informationAddress", this.address);
        channelBus1[6] = TuplesKt.to("informationApplyName", this.applyName);
        channelBus1[7] = TuplesKt.to("informationphone", this.phone);
        channelBus1[8] = TuplesKt.to("informationBackNo", this.bankNo);
        channelBus1[9] = TuplesKt.to("informationCertNo", this.certNo);
        channelBus1[10] = TuplesKt.to("informationCardNo", this.cardNo);
        channelBus1[11] = TuplesKt.to("shortName", shopName);
        channelBus1[12] = TuplesKt.to("informationOpenBankCity", this.bankCity);
        channelBus1[13] = TuplesKt.to("informationOpenBankCounty", this.bankCounty);
        channelBus1[14] = TuplesKt.to("informationiDStartDateStr", this.id_start_date_str);
        channelBus1[15] = TuplesKt.to("informationiDEndDateStr", this.id_end_date_str);
        channelBus1[16] = TuplesKt.to("informationLicenceStartDateStr", this.licenceStartDate);
        channelBus1[17] = TuplesKt.to("informationLicenceEndDateStr", this.licenceEndDate);
        channelBus1[18] = TuplesKt.to("informationReservedPhone", this.reservedPhone);
        channelBus1[19] = TuplesKt.to("informationBusines", shopRange);
        channelBus1[20] = TuplesKt.to("informationOpenBankProvince", this.bankProvince);
        channelBus1[21] = TuplesKt.to("informationLicenceNo", this.licenceNo);
        // Request code 100 is the value onActivityResult checks.
        AnkoInternals.internalStartActivityForResult(this, CommitBusinessActivity2.class, 100, channelBus1);
    }

    /**
     * Copies each settlement field into the form and into the fields that submitInfo sends; each
     * read is null-guarded, so a null response sets those fields to null.
     */
    @Override
    public void getgetInfromationReturnSuccess(InformationReturnResponse information) {
        TextView tvTel = (TextView) findViewCached(R.id.tvScanShopTel);
        tvTel.setText(information != null ? information.getPhone() : null);
        reservedPhone = information != null ? information.getReservedPhone() : null;
        address = information != null ? information.getAddress() : null;
        phone = information != null ? information.getPhone() : null;
        applyName = information != null ? information.getApplyName() : null;
        certNo = information != null ? information.getCertNo() : null;
        bankNo = information != null ? information.getBankNo() : null;
        cardNo = information != null ? information.getCardNo() : null;
        countyId = information != null ? information.getCountyId() : null;
        countyName = information != null ? information.getCounty() : null;
        cityName = information != null ? information.getCity() : null;
        bankProvince = information != null ? information.getBanckProvince() : null;
        bankCity = information != null ? information.getBanckCity() : null;
        bankCounty = information != null ? information.getBanckCounty() : null;
        ((EditText) findViewCached(R.id.tvScanShopRange)).setText((CharSequence) (information != null ? information.getBusinescope() : null));
        TextView tvBankUserName = (TextView) findViewCached(R.id.tvBankUserName);
        tvBankUserName.setText(applyName);
        TextView tvBankUserIdNumber = (TextView) findViewCached(R.id.tvBankUserIdNumber);
        tvBankUserIdNumber.setText(certNo);
        ((EditText) findViewCached(R.id.etShopName)).setText((CharSequence) (information != null ? information.getMerchantShortName() : null));
        id_start_date_str = information != null ? information.getCertValidStart() : null;
        id_end_date_str = information != null ? information.getCertvalIDdEnd() : null;
        // The deadline label is written only when start and end differ, so two null values leave
        // the label as it was.
        if (!TextUtils.equals(id_start_date_str, id_end_date_str)) {
            TextView tvShopAuthIdCardDeadline = (TextView) findViewCached(R.id.tvShopAuthIdCardDeadline);
            tvShopAuthIdCardDeadline.setText((CharSequence) Intrinsics.stringPlus(id_start_date_str, (Object) ("--" + id_end_date_str)));
        }
        TextView tvScanShopArea = (TextView) findViewCached(R.id.tvScanShopArea);
        tvScanShopArea.setText((CharSequence) ((information != null ? information.getProvince() : null) + (information != null ? information.getCity() : null) + (information != null ? information.getCounty() : null)));
        // Seeds province and city as the address picker's starting choice; countyAddress is not
        // set here, so the picker opens without a county.
        provinceAddress = new AreaItem(information != null ? information.getProvinceId() : null, information != null ? information.getProvince() : null);
        this.cityAddress = new AreaItem(information != null ? information.getCityNo() : null, information != null ? information.getCity() : null);
        // selectedCity and cityNo are kept together so the address listener can keep the
        // response's code when the same city is picked again.
        selectedCity = information != null ? information.getCity() : null;
        cityNo = information != null ? information.getCityNo() : null;
    }

    /**
     * 地址选择器
     */
    private final void showAddressPicker() {

        // Opens a non-cancelable address picker, starting from the current province, city and
        // county choices.
        SelectAddressPop addressPop = new SelectAddressPop();
        if (addressProvider == null) {
            addressProvider = new RegionRepository(this);
        }
        addressPop.setAddressProvider(addressProvider);
        addressPop.setPopCancelable(false);
        addressPop.setCanceledOnTouchOutside(false);
        addressPop.setInitialAddress(this.provinceAddress, this.cityAddress, this.countyAddress);
        addressPop.show(getSupportFragmentManager(), "address");
        // The listener replaces all four stored levels on every pick, including setting them to
        // null.
        addressPop.setOnAddressSelectedListener(new SelectAddressPop.OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(AreaItem province, AreaItem city, AreaItem area, AreaItem streetOrAddress) {
                provinceAddress = province;
                cityAddress = city;
                countyAddress = area;
                townAddress = streetOrAddress;
                String pcc;
                // Label text joins the names of the levels that were picked. With no town and no
                // area, only province and city are joined; an area adds the county; a town adds
                // all four.
                if (townAddress == null) {
                    if (area == null) {
                        pcc = Intrinsics.stringPlus(provinceAddress != null ? provinceAddress.getName() : null, cityAddress != null ? cityAddress.getName() : null);
                    } else {
                        pcc = (provinceAddress != null ? provinceAddress.getName() : null) + (cityAddress != null ? cityAddress.getName() : null) + (countyAddress != null ? countyAddress.getName() : null);
                    }
                } else {
                    pcc = (provinceAddress != null ? provinceAddress.getName() : null) + (cityAddress != null ? cityAddress.getName() : null) + (countyAddress != null ? countyAddress.getName() : null) + (townAddress != null ? townAddress.getName() : null);
                }
                TextView tvScanShopArea = (TextView) findViewCached(R.id.tvScanShopArea);
                if (tvScanShopArea != null) {
                    tvScanShopArea.setText((CharSequence) pcc);
                }
                provinceId = provinceAddress != null ? provinceAddress.getCode() : null;
                provinceName = provinceAddress != null ? provinceAddress.getName() : null;
                // Picks the city code sent on. If the picked city's name equals selectedCity, the
                // cityNo loaded from the settlement response is kept; otherwise the picker's own
                // code is used. selectedCity holds the city name from that response.
                selectedCitycode = Intrinsics.areEqual(cityAddress != null ? cityAddress.getName() : null, selectedCity) ? cityNo : (cityAddress != null ? cityAddress.getCode() : null);
                cityName = cityAddress != null ? cityAddress.getName() : null;
                // With no area picked, countyId and countyName become null, and submitInfo will
                // then ask for an area again.
                countyId = area != null ? area.getCode() : null;
                countyName = area != null ? area.getName() : null;
            }
        });
    }


    /**
     * Shows a multi-level industry picker loaded for the given type; onClick always passes "1".
     */
    private final void showMccPicker(String type) {
        MultiPicker multiPickerAddress = new MultiPicker();
        //选择类型
        multiPickerAddress.setDataSource(new ChannelMccLoader(this,type));
        multiPickerAddress.show(this.getSupportFragmentManager(), "Mcc");
        multiPickerAddress.setOnItemSelectedListener(new MultiPicker.OnItemSelectedListener<PickerItem>() {
            @Override
            public void onSelected(PickerItem firstItem, PickerItem secondItem, PickerItem thirdItem, PickerItem fourthItem) {
                // Only a selection that reaches the third level is used; shallower picks change
                // nothing.
                if (thirdItem != null) {
                    // Only type "1" has a case: it stores the third item's MCC code for submitInfo
                    // and shows that item's name.
                    switch (type) {
                        case "1":
                            aliPayMcc = thirdItem.getMcc();
                            TextView textView = (TextView) findViewCached(R.id.tvScanShopAliPayType);
                            if (textView != null) {
                                textView.setText(thirdItem.getName());
                            }
                    }
                }
            }
        });
    }


    /**
     * Returns a date relative to now: offset 1 adds 100 years, offset 0 subtracts 100 years, and
     * offset 2 adds zero months, so the result is the current time. Any other offset also gives
     * the current time.
     */
    private final Date getDateByOffset(int offset) {
        Calendar calendar = Calendar.getInstance();
        Date dateForOffset = new Date();
        // Calendar field 1 is YEAR and 2 is MONTH.
        switch (offset) {
            case 1:
                calendar = Calendar.getInstance();
                calendar.setTime(dateForOffset);
                calendar.add(1, +100);
                break;
            case 0:
                calendar.setTime(dateForOffset);
                calendar.add(1, -100);
                break;
            case 2:
                calendar = Calendar.getInstance();
                calendar.setTime(dateForOffset);
                calendar.add(2, 0);
            default:
                break;
        }
        Date time = calendar.getTime();
        return time;
    }


    /**
     * Lets the user pick an ID date within 100 years either side of today, starting on today's
     * date. With isStart true the pick becomes the start date and the long-term question follows;
     * with false it becomes the end date.
     */
    private final void showDatePicker(boolean isStart) {

        Date minDate = getDateByOffset(0);
        Date dateByOffset = getDateByOffset(1);
        final DateTimeWheelDialog dialog = new DateTimeWheelDialog((Context) this);
        dialog.show();
        dialog.setCancelButton((CharSequence) "取消", null);
        dialog.setOKButton((CharSequence) "确定", new DateTimeWheelDialog.OnOkOrCancelClickListener() {
            @Override
            public boolean callBack(View v, Date selectedDate, int which) {
                // The which value picks the formats. Case 0 uses year-only text, case 1 records
                // the month, and case 2 records the day in compact form. Cases 1, 2 and the
                // default all store dates as yyyy-MM-dd.
                switch (which) {
                    case 0:
                        df = new SimpleDateFormat("yyyy");
                        dateFormat_day = new SimpleDateFormat("yyyy");
                        break;
                    case 1:
                        df = new SimpleDateFormat("yyyyMM");
                        dateFormat_day = new SimpleDateFormat("yyyy-MM-dd");
                        currentMonth = df.format(selectedDate);
                        id_start_date_text = "";
                        break;
                    case 2:
                        df = new SimpleDateFormat("yyyyMMdd");
                        dateFormat_day = new SimpleDateFormat("yyyy-MM-dd");
                        currentMonth = "";
                        id_start_date_text = df.format(selectedDate);
                        break;
                    default:
                        df = new SimpleDateFormat("yyyyMMdd");
                        dateFormat_day = new SimpleDateFormat("yyyy-MM-dd");
                        break;
                }

                // A start pick sets only the start and then asks whether the ID is long-term; the
                // end date is settled by that dialog.
                if (isStart) {
                    TextView tvShopAuthIdCardDeadline = (TextView) findViewCached(R.id.tvShopAuthIdCardDeadline);
                    tvShopAuthIdCardDeadline.setText(dateFormat_day.format(selectedDate));
                    id_start_date = selectedDate;
                    id_start_date_str = dateFormat_day.format(selectedDate);
                    showLongTermDialog();
                    dialog.dismiss();
                } else {
                    id_end_date = selectedDate;
                    id_end_date_str = dateFormat_day.format(id_end_date);
                    TextView tvShopAuthIdCardDeadline = (TextView) findViewCached(R.id.tvShopAuthIdCardDeadline);
                    // Label shows the start picked earlier and this end, both formatted with the
                    // current dateFormat_day.
                    tvShopAuthIdCardDeadline.setText(dateFormat_day.format(id_start_date) + "---" + dateFormat_day.format(selectedDate));
                    dialog.dismiss();
                }
                // Dismissal is done here by hand in both branches.
                return false;
            }
        });
        // Range spans 100 years before and after now, and the initial selection is the current
        // date.
        dialog.setDateArea(minDate, dateByOffset, true);
        dialog.updateSelectedDate(getDateByOffset(2));
        dialog.show();
    }

    /**
     * 身份证有效期是否为长期弹出框
     */
    private final void showLongTermDialog() {
        // Second step of picking ID dates after a start date is chosen: yes sets a fixed
        // far-future end date, and no reopens the date picker for the end date.
        AlertBuilder alert = AndroidDialogsKt.alert(this,(Function1) new Function1<AlertBuilder<? extends DialogInterface>, Unit>() {

            @Override
            public Unit invoke(AlertBuilder<? extends DialogInterface> $receiver) {
                build($receiver);
                return Unit.INSTANCE;
            }

            public void build(AlertBuilder<? extends DialogInterface> $receiver) {
                $receiver.setMessage((CharSequence) "身份证有效期是否为长期？");
                $receiver.positiveButton("是", (Function1) (new Function1<DialogInterface, Unit>() {
                    @Override
                    public Unit invoke(DialogInterface dialogInterface) {
                        handle(dialogInterface);
                        return Unit.INSTANCE;
                    }

                    public void handle(DialogInterface p) {
                        p.dismiss();
                        // The long-term end date is sent as a literal string in the same
                        // yyyy-MM-dd format that submitInfo parses.
                        id_end_date_str = "2099-12-31";
                        TextView tvShopAuthIdCardDeadline = (TextView) findViewCached(R.id.tvShopAuthIdCardDeadline);
                        // Formats id_start_date, so this dialog relies on a start date having just
                        // been picked.
                        tvShopAuthIdCardDeadline.setText(Intrinsics.stringPlus(dateFormat_day.format(id_start_date), (Object) "---长期(2099-12-31)"));
                    }
                }));
                $receiver.negativeButton("否", (Function1) (new Function1<DialogInterface, Unit>() {
                    @Override
                    public Unit invoke(DialogInterface dialogInterface) {
                        handle(dialogInterface);
                        return Unit.INSTANCE;
                    }

                    public void handle(DialogInterface n) {
                        n.dismiss();
                        // Calls showDatePicker with false, so the next pick sets the end date and
                        // not the start date.
                        showDatePicker(false);
                    }
                }));
            }
        });
        alert.show();
    }

    @Override
    public void showLoading() {
        // Delegates to the base activity's loading dialog, shown with a null message and not
        // cancelable.
        showDialog(null, false);
    }

    @Override
    public void closeLoading() {
        hideLoading();
    }

    @Override
    public void showToast(String hint) {
        // A null hint shows nothing.
        if(hint != null ) {
            Toast toast = Toast
                    .makeText((Context)this, (CharSequence)hint, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * Handles only request code 100 from the commit screen: OK or canceled is passed up as this
     * activity's result and the page closes. Any other code or result leaves the page open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Looks up a view once and caches it by id. A null lookup is stored too, but since get then
     * returns null, the lookup is tried again on the next call.
     */
    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Empty companion: the private constructor plus the marker overload only let the static field
     * above be built.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
