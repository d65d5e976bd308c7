/*
 * Collects a merchant's scan-payment details and hands them to OldCommitBusinessActivity. init
 * wires the click targets, creates the presenter and asks it for the shop's stored information,
 * and the presenter's success callback seeds the contact, bank, card and area fields. The user can
 * change the area through SelectAddressPop and choose the Alipay and WeChat MCCs through
 * MultiPicker, and both pickers write back into the fields. submit validates the form and starts
 * the commit screen with request code 100, and onActivityResult closes this screen with that
 * screen's outcome.
 */
package com.talnevel.dzgplus.ui.oldscan;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.dzgplus.data.api.RegionRepository;
import com.talnevel.dzgplus.data.api.ChannelMccLoader;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.InformationReturnResponse;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.MoneyFormatter;
import com.talnevel.dzgplus.widget.multiPicker.view.MultiPicker;
import com.talnevel.klehb.R;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class OldBusinessInformationActivity extends UenBaseActivity implements View.OnClickListener, OldBusinessInformationContract.View {

    /**
     * Created on the first area pick and then kept, so later pickers reuse the same
     * RegionRepository.
     */
    private com.talnevel.utilslib.widget.selAddress.model.AddressProvider addressProvider;

    private OldBusinessInformationContract.Presenter presenter;

    /**
     * Both MCCs start null and are set only by showMccPicker, and submit refuses to continue until
     * both are non-empty.
     */
    private String aliPayMcc;

    private String weChatMcc;

    /**
     * These values arrive through getgetInfromationReturnSuccess and are passed to the commit
     * screen unchanged, because nothing on this screen edits them.
     */
    private String address;

    private String phone;

    private String applyName;

    private String certNo;

    private String bankName;

    private String bankNo;

    private String cardNo;

    private String provinceId;

    private String provinceName;
    /**
     * provinceAddr and cityAddr are seeded from the loaded information and replaced on each pick,
     * and they preselect the address picker.
     */
    private com.talnevel.utilslib.widget.selAddress.model.AreaItem provinceAddr;

    private com.talnevel.utilslib.widget.selAddress.model.AreaItem cityAddr;

    /**
     * responseCity and responseCityNo keep the loaded city name and number, which the area picker
     * uses to map a picked city back to the loaded number.
     */
    private String responseCity;

    private String responseCityNo;

    /**
     * Null until an area is picked, since the loaded information sets only the city name, so
     * submit falls back to responseCityNo.
     */
    private String cityId;

    private String cityName;

    /**
     * Set only by the address picker, so the first time the picker opens it preselects province
     * and city but no county.
     */
    private com.talnevel.utilslib.widget.selAddress.model.AreaItem countyAddr;

    /**
     * countyId and countyName come from the loaded information first and are overwritten on each
     * pick, and submit treats an empty countyName as no area chosen.
     */
    private String countyId;

    private String countyName;

    private com.talnevel.utilslib.widget.selAddress.model.AreaItem townAddr;

    public static final Companion companion = new Companion(null);

    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.old_activity_business_information;
    }

    @Override
    protected void loadContent() {

    }

    /**
     * All four targets share this activity as their listener, and onClick tells them apart by
     * comparing the clicked view with the cached one.
     */
    private final void bindClickListeners() {
        TextView btnShopInfoAdd = (TextView) findViewCached(R.id.btnShopInfoAdd);
        if (btnShopInfoAdd != null) {
            btnShopInfoAdd.setOnClickListener(this);
        }
        RelativeLayout rlScanShopWeChatType = (RelativeLayout) findViewCached(R.id.rlScanShopWeChatType);
        if (rlScanShopWeChatType != null) {
            rlScanShopWeChatType.setOnClickListener(this);
        }
        RelativeLayout rlScanShopAliPayType = (RelativeLayout) findViewCached(R.id.rlScanShopAliPayType);
        if (rlScanShopAliPayType != null) {
            rlScanShopAliPayType.setOnClickListener(this);
        }
        RelativeLayout rlScanShopArea = (RelativeLayout) findViewCached(R.id.rlScanShopArea);
        if (rlScanShopArea != null) {
            rlScanShopArea.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (Intrinsics.areEqual(view, (TextView) findViewCached(R.id.btnShopInfoAdd))) {
            submit();
        } else if (Intrinsics.areEqual(view, (RelativeLayout) findViewCached(R.id.rlScanShopWeChatType))) {
            // The type string is passed to ChannelMccLoader and decides which MCC field the pick
            // fills.
            showMccPicker("2");
        } else if (Intrinsics.areEqual(view, (RelativeLayout) findViewCached(R.id.rlScanShopAliPayType))) {
            showMccPicker("1");
        } else if (Intrinsics.areEqual(view, (RelativeLayout) findViewCached(R.id.rlScanShopArea))) {
            showAddressPicker();
        }
    }

    @Override
    protected void init() {
        TextView tvTitleBarCenter = (TextView) findViewCached(R.id.tvTitleBarCenter);
        tvTitleBarCenter.setText("开通扫码");
        bindClickListeners();
        // The presenter must exist before getInfromationReturn is called. It receives the settlement
        // string queried for the current shop id.
        OldBusinessInformationPresenter presenter = new OldBusinessInformationPresenter(this, this);
        this.presenter = presenter;
        String settlement = ParamServiceProvider.INSTANCE.getParamService().queryShopSettlement(String.valueOf(ShopInfoStore.INSTANCE.getShopId()));
        if (this.presenter != null) {
            this.presenter.getInfromationReturn(settlement);
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a single toast: short
     * name, area, contact address, business range, then both MCCs. Only when all of them pass does
     * it gather 17 extras and start the commit screen.
     */
    private final void submit() {
        MoneyFormatter formatter = MoneyFormatter.INSTANCE;
        String shop_short = null;
        EditText etScanShopShort = (EditText) findViewCached(R.id.etScanShopShort);
        // A missing field view passes null to isEmpty, and text is trimmed first, so a field
        // holding only spaces is checked as an empty string.
        if (formatter.isEmpty(etScanShopShort != null ? StringsKt.trim(etScanShopShort.getText()).toString() : null)) {
            showToast("请输入商户简称");
        } else if (countyName != null && !Intrinsics.areEqual(countyName, "") && !MoneyFormatter.INSTANCE.isEqual(countyId, countyName)) {
            MoneyFormatter formatter2 = MoneyFormatter.INSTANCE;
            EditText etScanShopAddress = (EditText) findViewCached(R.id.etScanShopAddress);
            if (formatter2.isEmpty(etScanShopAddress != null ? StringsKt.trim(etScanShopAddress.getText()).toString() : null)) {
                showToast("请输入联系地址");
            } else {
                MoneyFormatter  formatter3 = MoneyFormatter.INSTANCE;
                EditText tvScanShopRange = (EditText) findViewCached(R.id.tvScanShopRange);
                if (formatter3.isEmpty(tvScanShopRange != null ? StringsKt.trim(tvScanShopRange.getText()).toString() : null)) {
                    showToast("请输入经营范围");
                } else if (MoneyFormatter.INSTANCE.isEmpty(aliPayMcc) || MoneyFormatter.INSTANCE.isEmpty(weChatMcc)) {
                    showToast("请选择行业类型");
                } else {

                    // The keys name the extras the commit screen receives, and the array holds
                    // exactly 17 pairs at indexes 0 to 16, so adding an extra means resizing it.
                    Pair[] pairArr = new Pair[17];
                    pairArr[0] = TuplesKt.to("cityId", cityId);
                    pairArr[1] = TuplesKt.to("cityName", cityName);
                    pairArr[2] = TuplesKt.to("countyId", countyId);
                    pairArr[3] = TuplesKt.to("countyName", countyName);
                    // The city number comes from the picker, or from the loaded information
                    // until an area is picked.
                    pairArr[4] = TuplesKt.to("informationCityNo", cityId != null ? cityId : responseCityNo);

                    EditText etScanShopShort2 = (EditText) findViewCached(R.id.etScanShopShort);
                    pairArr[5] = TuplesKt.to("shortName", etScanShopShort2 != null ? StringsKt.trim(etScanShopShort2.getText()).toString() : null);

                    EditText etScanShopAddress2 = (EditText) findViewCached(R.id.etScanShopAddress);
                    pairArr[6] = TuplesKt.to("detailAddress", etScanShopAddress2 != null ? StringsKt.trim(etScanShopAddress2.getText()).toString() : null);
                    pairArr[7] = TuplesKt.to("weChatMcc", weChatMcc);
                    pairArr[8] = TuplesKt.to("aliPayMcc", aliPayMcc);
                    pairArr[9] = TuplesKt.to("informationAddress", address);

                    pairArr[10] = TuplesKt.to("informationApplyName", applyName);

                    pairArr[11] = TuplesKt.to("informationphone", phone);

                    pairArr[12] = TuplesKt.to("informationBackName", bankName);

                    pairArr[13] = TuplesKt.to("informationBackNo", bankNo);

                    pairArr[14] = TuplesKt.to("informationCertNo", certNo);

                    pairArr[15] = TuplesKt.to("informationCardNo", cardNo);
                    EditText tvScanShopRange2 = (EditText) findViewCached(R.id.tvScanShopRange);
                    if (tvScanShopRange2 != null) {
                        Editable text = tvScanShopRange2.getText();
                        // Holds the trimmed business-range text sent as informationBusines, and it
                        // stays null if that view is missing.
                        shop_short = StringsKt.trim(text).toString();
                    }
                    pairArr[16] = TuplesKt.to("informationBusines", shop_short);
                    // Anko turns each pair into an intent extra, and request code 100 is the code
                    // onActivityResult checks to close this screen.
                    AnkoInternals.internalStartActivityForResult(this, OldCommitBusinessActivity.class, 100, pairArr);
                }
            }
        } else {
            showToast("请选择商户所在地区");
        }
    }

    @Override
    public void getgetInfromationReturnSuccess(InformationReturnResponse data) {
        TextView tvScanShopTel = (TextView) findViewCached(R.id.tvScanShopTel);
        tvScanShopTel.setText(data != null ? data.getPhone() : null);
        address = data != null ? data.getAddress() : null;
        phone = data != null ? data.getPhone() : null;

        applyName = data != null ? data.getApplyName() : null;

        certNo = data != null ? data.getCertNo() : null;

        bankName = data != null ? data.getBankName() : null;

        bankNo = data != null ? data.getBankNo() : null;

        cardNo = data != null ? data.getCardNo() : null;

        countyId = data != null ? data.getCountyId() : null;

        countyName = data != null ? data.getCounty() : null;

        cityName = data != null ? data.getCity() : null;

        TextView tvScanShopArea = (TextView) findViewCached(R.id.tvScanShopArea);
        // Names are joined with no separator, so province "A", city "B" and county "C" display as
        // "ABC".
        tvScanShopArea.setText(new StringBuilder().append(data != null ? data.getProvince() : null).append(data != null ? data.getCity() : null).append(data != null ? data.getCounty() : null).toString());
        // The province uses getProvinceId and the city uses getCityNo as codes, so the picker
        // opens on the loaded province and city.
        provinceAddr = new com.talnevel.utilslib.widget.selAddress.model.AreaItem(data != null ? data.getProvinceId() : null, data != null ? data.getProvince() : null);
        cityAddr = new com.talnevel.utilslib.widget.selAddress.model.AreaItem(data != null ? data.getCityNo() : null, data != null ? data.getCity() : null);

        responseCity = data != null ? data.getCity() : null;

        responseCityNo = data != null ? data.getCityNo() : null;
    }

    /**
     * The popup hides the town level, does not allow clearing, and opens preselected on the
     * current province, city and county. The listener is attached after show, and it updates both
     * the stored AreaItems and the id and name strings that submit sends.
     */
    private final void showAddressPicker() {
        SelectAddressPop selectAddressPop = new SelectAddressPop();
        if (addressProvider == null) {
            addressProvider = new RegionRepository(this);
        }
        selectAddressPop.setAddressProvider(addressProvider);
        selectAddressPop.setShowTown(false);
        selectAddressPop.setAllowClear(false);
        selectAddressPop.setSelectedAddress(provinceAddr, cityAddr, countyAddr);
        selectAddressPop.show(getSupportFragmentManager(), "address");
        selectAddressPop.setOnAddressSelectListener(new SelectAddressPop.OnAddressSelectListener() {
            @Override
            public final void onAddressSelected(com.talnevel.utilslib.widget.selAddress.model.AreaItem province, com.talnevel.utilslib.widget.selAddress.model.AreaItem city, com.talnevel.utilslib.widget.selAddress.model.AreaItem county, com.talnevel.utilslib.widget.selAddress.model.AreaItem town) {
                String setting;
                provinceAddr = province;
                cityAddr = city;
                countyAddr = county;
                townAddr = town;
                com.talnevel.utilslib.widget.selAddress.model.AreaItem areaItem = town;
                // Area text shows only the levels that were picked
                if (areaItem == null) {
                    if (county == null) {
                        com.talnevel.utilslib.widget.selAddress.model.AreaItem areaItem2 = provinceAddr;
                        String name = areaItem2 != null ? areaItem2.getName() : null;
                        com.talnevel.utilslib.widget.selAddress.model.AreaItem areaItem3 = cityAddr;
                        setting = Intrinsics.stringPlus(name, areaItem3 != null ? areaItem3.getName() : null);
                    } else {
                        setting = new StringBuilder().append(provinceAddr != null ? provinceAddr.getName() : null).append(cityAddr != null ? cityAddr.getName() : null).append(countyAddr != null ? countyAddr.getName() : null).toString();
                    }
                } else {
                    setting = new StringBuilder().append(provinceAddr != null ? provinceAddr.getName() : null).append(cityAddr != null ? cityAddr.getName() : null).append(countyAddr != null ? countyAddr.getName() : null).append(townAddr != null ? townAddr.getName() : null).toString();
                }
                TextView textView = (TextView) findViewCached(R.id.tvScanShopArea);
                if (textView != null) {
                    textView.setText(setting);
                }
                com.talnevel.utilslib.widget.selAddress.model.AreaItem areaItem4 = provinceAddr;
                provinceId = areaItem4 != null ? areaItem4.getCode() : null;

                com.talnevel.utilslib.widget.selAddress.model.AreaItem areaItem5 = provinceAddr;
                provinceName = areaItem5 != null ? areaItem5.getName() : null;

                com.talnevel.utilslib.widget.selAddress.model.AreaItem areaItem6 = cityAddr;
                // cityId takes responseCityNo only when the picked city's name equals
                // responseCity. In every other case it takes the picked code.
                if (Intrinsics.areEqual(areaItem6 != null ? areaItem6.getName() : null, responseCity)) {
                    // For example, with loaded city "Metro" and number "0101", picking a city
                    // named "Metro" sets cityId to "0101" even if the picker's code for it
                    // differs, while picking any other city sets that city's own code.
                    setting = responseCityNo;
                } else {
                    com.talnevel.utilslib.widget.selAddress.model.AreaItem areaItem7 = cityAddr;
                    setting = areaItem7 != null ? areaItem7.getCode() : null;
                }
                cityId = setting;

                com.talnevel.utilslib.widget.selAddress.model.AreaItem areaItem8 = cityAddr;
                cityName = areaItem8 != null ? areaItem8.getName() : null;

                com.talnevel.utilslib.widget.selAddress.model.AreaItem areaItem9 = countyAddr;
                countyId = areaItem9 != null ? areaItem9.getCode() : null;

                // county is the same item just stored in countyAddr, so countyName and countyId
                // come from one pick. A null county clears both, which submit then reports as no
                // area chosen.
                countyName = county != null ? county.getName() : null;
            }
        });
    }

    /**
     * Each call builds a new MultiPicker backed by a ChannelMccLoader for the given type, and its
     * listener is attached after show and acts only on the third-level item.
     */
    private final void showMccPicker(String mccType) {
        MultiPicker picker = new MultiPicker();
        picker.setDataSource((com.talnevel.dzgplus.widget.multiPicker.model.PickerDataSource)  new ChannelMccLoader(this, mccType));
        picker.show(getSupportFragmentManager(), "Mcc");
        picker.setOnPickListener(new MultiPicker.OnPickListener<com.talnevel.dzgplus.widget.multiPicker.model.PickerItem>() {
            @Override
            public final void onPicked(com.talnevel.dzgplus.widget.multiPicker.model.PickerItem one, com.talnevel.dzgplus.widget.multiPicker.model.PickerItem two, com.talnevel.dzgplus.widget.multiPicker.model.PickerItem three, com.talnevel.dzgplus.widget.multiPicker.model.PickerItem four) {
                TextView tvScanShopAliPayType;
                // A pick without a third-level item leaves the MCC and its label as they were.
                if (three != null) {
                    // "1" is Alipay, "2" is WeChat
                    switch (mccType) {
                        case "1":
                            // The stored value is the item's MCC, while the label shows its name.
                            aliPayMcc = three.getMcc();
                            tvScanShopAliPayType = (TextView) findViewCached(R.id.tvScanShopAliPayType);
                            if (tvScanShopAliPayType != null) {
                                tvScanShopAliPayType.setText(three.getName());
                                break;
                            }
                            break;
                        case "2":
                            weChatMcc = three.getMcc();
                            tvScanShopAliPayType = (TextView) findViewCached(R.id.tvScanShopWeChatType);
                            if (tvScanShopAliPayType != null) {
                                tvScanShopAliPayType.setText(three.getName());
                                break;
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void showLoading() {
        showLoadingDialog(null, false);
    }

    @Override
    public void closeLoading() {
        dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This screen closes with the commit screen's outcome, and any other result code leaves it
        // open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The commit screen's result code is passed on unchanged to this screen's caller
            // before closing.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 100 && resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void showToast(String str) {
        // A null message shows nothing.
        if (str != null) {
            Toast makeText = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            makeText.show();
        }
    }

    // Looks views up once and keeps them by id
    @Override
    public View findViewCached(int id) {
        // The map is created on first use and keyed by the boxed view id. A null lookup result is
        // stored too, but a stored null reads as a miss, so that id is searched again next time.
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
