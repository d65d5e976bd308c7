/*
 * Runs XinShan receipt journeys through the app's real screens on a shop that the @Before method
 * registers, real-names, gives an MP63 terminal and switches XinShan on. Each test logs in through
 * AppJourney, taps the home grid tile, and picks up each started screen with app.follow(). The
 * server side is moved on directly through ShopState (auditXinShan, payOrder) or by replacing the
 * store's clock. The register, receiptCode and takePhoto helpers bundle the recurring steps and
 * check the store's records.
 */
package com.talnevel.dzgplus.ui.xinshan;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.camera.CameraResult;
import com.talnevel.dzgplus.adapter.HomeGridAdapter;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.enums.GridItem;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.account.ChooseBankBranchActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.MerchantInfoAuditActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.MerchantInfoAuthActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.bill.MerchantBillActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.receipt.MerchantReceiptCodeActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.receipt.MerchantReceiptResultActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.receipt.MerchantSetAmountActivity;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.ShopState;
import stubserver.Store;

import static com.talnevel.dzgplus.testing.AppJourney.click;
import static com.talnevel.dzgplus.testing.AppJourney.pickFirstUntilClosed;
import static com.talnevel.dzgplus.testing.AppJourney.type;
import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** XinShan receipts from the home tab of a real-named shop whose XinShan switch is on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XinShanReceiptJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule
    public AppJourney app = new AppJourney();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private Store.Account shop;

    /** A real-named shop with a terminal, whose XinShan switch is on. */
    @Before
    public void realNamedShopWithTheSwitchOn() throws Exception {
        // "133" plus eight zero-padded random digits gives a new 11-digit phone per test.
        String phone = "133" + String.format("%08d", (int) (Math.random() * 1e8));
        shop = server.store().register(phone, "pass111");
        StubServerRule.realName(phone);
        // The terminal number is "MP63" plus the phone without its first three digits, for example
        // phone "13300412345" gives "MP6300412345".
        shop.termNo = "MP63" + phone.substring(3);
        shop.termType = "MP63";
        // The switch lives on the store's per-shop state, so it must be set before login for the
        // home tab to offer the tile.
        server.store().state(shop).xinShanFunction = "1";
    }

    /** Taps the home tab's tile. */
    public static void tapTile(MainActivity main, GridItem item) {
        RecyclerView grid = main.findViewById(R.id.rvHomeFeature);
        // The home items arrive after login, so the test waits until the adapter exists and holds
        // the tile.
        await(() -> grid.getAdapter() != null && ((HomeGridAdapter) grid.getAdapter()).getData().contains(item));
        int position = ((HomeGridAdapter) grid.getAdapter()).getData().indexOf(item);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // grid is scrolled first and the holder is awaited before the click.
        grid.scrollToPosition(position);
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void registersGetsAuditedAndEachPaidQrOrderShowsInTheBill() {
        ShopState state = server.store().state(shop);
        MainActivity main = app.login(shop.phone, "pass111");

        // No merchant yet: the registration dialog; confirming it adds the merchant (autoAdd), in review.
        MerchantInfoAuditActivity reging = register(main);
        assertEquals("系统审核中", text(reging, R.id.tvMerchantStatus));
        // The store's raw status for the newly added merchant is "REGING".
        assertEquals("REGING", state.xinShanStatus);

        // Audited on the server: the tile now opens the passed audit, whose button opens the receipt.
        state.auditXinShan(true);
        tapTile(main, GridItem.HOME_XINSHAN_RECEIPT);
        // follow() returns the screen the previous tap started, typed by the assignment.
        MerchantInfoAuditActivity passed = app.follow();
        assertEquals("审核通过", text(passed, R.id.tvMerchantStatus));
        click(passed, R.id.btnKnow);
        MerchantSetAmountActivity amounts = app.follow();
        // Opening the amount screen from a passed audit leaves xinShanOpenPay at "1" on the store.
        assertEquals("1", state.xinShanOpenPay);

        // The amount screen signs the contract, then each amount gets its QR order, paid on the server.
        await(() -> "1".equals(state.xinShanContract));
        MerchantReceiptCodeActivity code = receiptCode(amounts, "12.50");
        // receiptCode checks that entry 0 of xinShanTrades is the order just created, so get(0) is
        // the newest order; payOrder marks it paid by its TRADENO.
        state.payOrder(state.xinShanTrades.get(0).get("TRADENO"));
        MerchantReceiptResultActivity result = app.follow(); // the code screen's polling sees it paid
        assertEquals("收款成功", text(result, R.id.tvReceiptResult));
        assertEquals("￥12.50", text(result, R.id.tvReceiptResultAmount));
        code = receiptCode(amounts, "8.00");
        // The second order is paid without following its result screen; the code screen stays open
        // for the bill link.
        state.payOrder(state.xinShanTrades.get(0).get("TRADENO"));

        click(code, R.id.rlToBill);
        MerchantBillActivity bill = app.follow();
        RecyclerView rows = bill.findViewById(R.id.rvMerchantBill);
        // Two paid orders, 12.50 + 8.00, give the 20.50 total checked next.
        await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("￥20.50", text(bill, R.id.tvMerchantBillTotal));
        // Exact measure specs size the list so both rows get view holders before they are read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            assertEquals("交易成功", ((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvDealingTradeStatus)).getText().toString());
        }
        // Row 0 holds 8.00, the later order, so the bill lists its newest order first.
        assertEquals("8.00", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDealingTradeAmount)).getText().toString());
    }

    @Test
    public void aRefusedMerchantSendsItsDataAgainAndOncePassedTakesAQrReceipt() {
        ShopState state = server.store().state(shop);
        // The ID validity is placed on the store account before the ID-card step of the form.
        shop.idValidity = "20200101-20400101";
        // Granted up front, for the camera and storage use of the form's photo steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = app.login(shop.phone, "pass111");
        register(main);

        // false refuses the merchant, so the audit screen offers resubmission instead of the
        // receipt.
        state.auditXinShan(false);
        tapTile(main, GridItem.HOME_XINSHAN_RECEIPT);
        MerchantInfoAuditActivity refused = app.follow();
        assertEquals("审核未通过", text(refused, R.id.tvMerchantStatus));
        assertEquals("重新提交资料", text(refused, R.id.btnKnow));
        click(refused, R.id.btnKnow);
        MerchantInfoAuthActivity form = app.follow();

        // Step 1, the merchant: without a name it stays, with the screen's message.
        type(form, R.id.etMerchantShortName, "张三小店");
        click(form, R.id.tvShopArea);
        pickFirstUntilClosed(form, "address");
        type(form, R.id.etAddress, "路1号");
        type(form, R.id.etEmail, "shop@example.com");
        click(form, R.id.tvBusinessType);
        pickFirstUntilClosed(form, "Mcc");
        click(form, R.id.btnNext);
        // The missing name shows as a toast and the form stays on step 1 with the name field
        // visible.
        assertEquals("请输入商户名称", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.etMerchantName).isShown());
        type(form, R.id.etMerchantName, "张三便利店");
        click(form, R.id.btnNext);

        // Step 2, the ID card: the server reads the holder, number and validity from its two photos.
        takePhoto(form, R.id.idCardFront, R.id.reloadCardFront);
        takePhoto(form, R.id.idCardBack, R.id.reloadCardBack);
        // The number is filled in from the server's reading of the two photos, not typed.
        assertEquals("11010119900307001X", text(form, R.id.tvIdCardRecogniseNumber));
        type(form, R.id.etIdCardRecogniseArea, "北京市东城区路1号");
        click(form, R.id.btnNext);

        // Step 3, the settlement card: its photo, its bank, the branch, and the agreement.
        takePhoto(form, R.id.bankCard, R.id.reloadBankCard);
        type(form, R.id.etCardNumber, "6217000000000000004");
        click(form, R.id.tvCardBankName);
        // The bank name is filled in asynchronously after the card number, so it is polled for.
        await(() -> "中国建设银行".equals(text(form, R.id.tvCardBankName)));
        click(form, R.id.tvBankBranchArea);
        pickFirstUntilClosed(form, "address");
        click(form, R.id.tvBranchName);
        ChooseBankBranchActivity chooser = app.follow();
        ListView branches = chooser.findViewById(R.id.lvBankBranch);
        await(() -> branches.getAdapter().getCount() > 0);
        // Clicking the first branch sets the chooser's result intent, which the form does not
        // receive by itself.
        branches.performItemClick(branches.getAdapter().getView(0, null, branches), 0, 0);
        // The chooser's result is delivered to the form by hand, using its own start intent and
        // result intent.
        shadowOf(form).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        type(form, R.id.etPhone, shop.phone);
        click(form, R.id.cbAgreement);
        click(form, R.id.btnNext);
        assertEquals("系统审核中", text(app.follow(), R.id.tvMerchantStatus));
        // The store's merchant record carries the name typed on step 1.
        assertEquals("张三便利店", state.xinShan.get("MERCHANTNAME"));

        // The tile shows it in review; once the server passes it, a QR receipt is taken as before.
        tapTile(main, GridItem.HOME_XINSHAN_RECEIPT);
        // A tap while still in review opens the audit screen showing the review status again.
        assertEquals("系统审核中", text(app.follow(), R.id.tvMerchantStatus));
        state.auditXinShan(true);
        tapTile(main, GridItem.HOME_XINSHAN_RECEIPT);
        click(app.follow(), R.id.btnKnow);
        MerchantSetAmountActivity amounts = app.follow();
        await(() -> "1".equals(state.xinShanContract));
        receiptCode(amounts, "6.00");
        state.payOrder(state.xinShanTrades.get(0).get("TRADENO"));
        assertEquals("收款成功", text(app.follow(), R.id.tvReceiptResult));
    }

    /** Taps the photo slot and takes a photo: the camera screen (a stand-in) hands its picture back through CameraResult. */
    private static void takePhoto(Activity form, int slot, int reload) {
        // The slot must be visible, which means the form is on the step that owns it.
        assertTrue(form.findViewById(slot).isShown());
        click(form, slot);
        // The slot opens an alert dialog; its positive button leads to the camera screen, started
        // for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).clearNextStartedActivities(); // answered here, not launched by the journey
        // CameraResult's static fields are filled before the result arrives, because the result is
        // sent with no data intent.
        CameraResult.bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        CameraResult.base64 = "aWQtcGhvdG8=";
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // The reload control becomes visible once the form has taken the photo, so its visibility
        // marks the step as done.
        await(() -> form.findViewById(reload).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOrderUnpaidPastItsLifetimeEndsInAFailedReceipt() {
        ShopState state = server.store().state(shop);
        MainActivity main = app.login(shop.phone, "pass111");
        register(main);
        state.auditXinShan(true);
        tapTile(main, GridItem.HOME_XINSHAN_RECEIPT);
        click(app.follow(), R.id.btnKnow);
        MerchantSetAmountActivity amounts = app.follow();
        await(() -> "1".equals(state.xinShanContract));
        receiptCode(amounts, "30.00");

        long now = System.currentTimeMillis();
        // The store's clock jumps 31 minutes ahead (31 × 60,000 = 1,860,000 ms past now), so the
        // unpaid order is past its lifetime when the code screen polls next.
        server.store().clock = () -> now + 31 * 60_000;
        try {
            MerchantReceiptResultActivity result = app.follow();
            assertEquals("收款失败", text(result, R.id.tvReceiptResult));
        } finally {
            // Restored in finally, so the store's clock is back to real time even if the assertion
            // fails.
            server.store().clock = System::currentTimeMillis;
        }
    }

    /** The tile without a merchant: confirms the registration dialog; returns the audit screen it opens. */
    private MerchantInfoAuditActivity register(MainActivity main) {
        tapTile(main, GridItem.HOME_XINSHAN_RECEIPT);
        // The dialog is shown asynchronously; after it appears, executePendingTransactions makes
        // sure its view exists before the confirm click.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("XinshanReceiptDialog") != null);
        main.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("XinshanReceiptDialog")).getView().findViewById(R.id.tvDialogConfirm).performClick();
        return app.follow();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the amount on the amount screen and opens its receipt code, whose QR the server issued. */
    private MerchantReceiptCodeActivity receiptCode(MerchantSetAmountActivity amounts, String amount) {
        // The count before the tap lets the helper check that exactly one new order was created.
        int before = server.store().state(shop).xinShanTrades.size();
        ((EditText) amounts.findViewById(R.id.etReceiptAmount)).setText(amount);
        click(amounts, R.id.btnCreateReceiptCode);
        MerchantReceiptCodeActivity code = app.follow();
        ImageView qr = code.findViewById(R.id.ivQrCode);
        // The QR image is set only once the server has issued the order, so the drawable is polled
        // for.
        await(() -> qr.getDrawable() != null);
        // Entry 0 is the newest order; its TRADEAMOUNT must equal the amount string as typed, for
        // example "12.50".
        Map<String, String> order = server.store().state(shop).xinShanTrades.get(0);
        assertEquals(before + 1, server.store().state(shop).xinShanTrades.size());
        assertEquals(amount, order.get("TRADEAMOUNT"));
        return code;
    }
}
