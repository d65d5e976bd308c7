/*
 * Fills the bank-card screen from the launching intent and lets the user pick the account's
 * province, city and county. On submit it checks the protocol box and the area, then builds one
 * scanpayReport parameter string from the shop id, the intent's extras and the chosen area. The
 * presenter answers through the contract's view methods: success returns RESULT_OK and closes,
 * failure leaves the form open, and loading and toasts go to the base activity's dialog and Toast.
 */
package com.talnevel.dzgplus.ui.oldscan;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.dzgplus.data.api.RegionRepository;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.klehb.R;
import com.talnevel.utilslib.widget.selAddress.model.AreaItem;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

/**
 * The old scan-pay application's bank-card step: opened by OldBusinessInformationActivity
 * (request 100) with the form and the applicant's details, it takes the account's area and sends
 * the direct report (scanpay/scanpayReport) through OldScanShopBankAddPresenter, then closes with
 * RESULT_OK.
 */
public final class OldCommitBusinessActivity extends UenBaseActivity implements View.OnClickListener, OldScanShopBankAddContract.View {

    private OldScanShopBankAddContract.Presenter presenter;

    /**
     * Names of the chosen area, null until a pick. Submit needs the province and city; the county
     * is optional.
     */
    private String acctProvince;
    private String acctCity;
    private String acctCounty;
    /**
     * The picked items themselves, kept only to open the picker at the last choice.
     */
    private AreaItem provinceItem;
    private AreaItem cityItem;
    private AreaItem countyItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commit_business2;
    }

    @Override
    protected void init() {
        ((TextView) findViewCached(R.id.tvTitleBarCenter)).setText("银行卡信息");
        Intent intent = getIntent();
        ((TextView) findViewCached(R.id.tvBankUserName)).setText(intent.getStringExtra("informationApplyName"));
        ((TextView) findViewCached(R.id.tvBankCardNumber)).setText(intent.getStringExtra("informationCardNo"));
        ((TextView) findViewCached(R.id.tvBankCardBranch)).setText(intent.getStringExtra("informationBackName"));
        findViewCached(R.id.tvBankCardAddress).setOnClickListener(this);
        findViewCached(R.id.btnShopBankAdd).setOnClickListener(this);
        presenter = new OldScanShopBankAddPresenter(this, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvBankCardAddress) {
            showAddressPicker();
        } else if (view.getId() == R.id.btnShopBankAdd) {
            submit();
        }
    }

    private void showAddressPicker() {
        SelectAddressPop pop = new SelectAddressPop();
        pop.setAddressProvider(new RegionRepository(this));
        // The town level is hidden, so the listener's town argument is ignored.
        pop.setShowTown(false);
        // Reopening the picker starts from the previous pick.
        pop.setSelectedAddress(provinceItem, cityItem, countyItem);
        pop.show(getSupportFragmentManager(), "address");
        // Runs on each pick and overwrites all three levels, so a pick without a county clears an
        // earlier county.
        pop.setOnAddressSelectListener((province, city, county, town) -> {
            provinceItem = province;
            cityItem = city;
            countyItem = county;
            acctProvince = province != null ? province.getName() : null;
            acctCity = city != null ? city.getName() : null;
            acctCounty = county != null ? county.getName() : null;
            ((TextView) findViewCached(R.id.tvBankCardAddress)).setText(String.valueOf(acctProvince) + acctCity + (acctCounty != null ? acctCounty : ""));
        });
    }

    private void submit() {
        // Checked in order: with the box unticked, only the protocol toast shows, even if no area
        // was picked.
        if (!((CheckBox) findViewCached(R.id.cbProtocol)).isChecked()) {
            showToast("请先阅读并勾选保障服务协议");
            return;
        }
        // Province and city are required; an empty or null county is sent as an empty string
        // below.
        if (TextUtils.isEmpty(acctProvince) || TextUtils.isEmpty(acctCity)) {
            showToast("请选择开户所在地");
            return;
        }
        Intent intent = getIntent();
        // The extras come from the same intent that opened this screen, so the caller must put
        // every key named here.
        String params = ParamManager.INSTANCE.getINSTANCE().scanpayReport(String.valueOf(ShopInfoStore.INSTANCE.getShopId()),
                String.valueOf(intent.getStringExtra("aliPayMcc")), String.valueOf(intent.getStringExtra("weChatMcc")),
                String.valueOf(intent.getStringExtra("countyName")), String.valueOf(intent.getStringExtra("countyId")),
                String.valueOf(intent.getStringExtra("detailAddress")), String.valueOf(intent.getStringExtra("shortName")),
                String.valueOf(intent.getStringExtra("cityName")), String.valueOf(intent.getStringExtra("informationCityNo")),
                acctProvince, acctCity, acctCounty == null ? "" : acctCounty,
                String.valueOf(intent.getStringExtra("informationphone")), String.valueOf(intent.getStringExtra("informationBusines")));
        presenter.openScanPay(params);
    }

    @Override
    public void openScanPaySuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void openScanPayFail() {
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
    public void showToast(String message) {
        // A null message is dropped without a toast.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
