package com.talnevel.dzgplus.ui.xinshan;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.dzgplus.adapter.HomeGridAdapter;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.enums.GridItem;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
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
import org.robolectric.annotation.Config;

import java.util.Map;

import stubserver.ShopState;
import stubserver.Store;

import static com.talnevel.dzgplus.testing.AppJourney.click;
import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;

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
        String phone = "133" + String.format("%08d", (int) (Math.random() * 1e8));
        shop = server.store().register(phone, "pass111");
        StubServerRule.realName(phone);
        shop.termNo = "MP63" + phone.substring(3);
        shop.termType = "MP63";
        server.store().state(shop).xinShanFunction = "1";
    }

    /** Taps the home tab's tile. */
    public static void tapTile(MainActivity main, GridItem item) {
        RecyclerView grid = main.findViewById(R.id.rvHomeFeature);
        await(() -> grid.getAdapter() != null && ((HomeGridAdapter) grid.getAdapter()).getData().contains(item));
        int position = ((HomeGridAdapter) grid.getAdapter()).getData().indexOf(item);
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
        assertEquals("REGING", state.xinShanStatus);

        // Audited on the server: the tile now opens the passed audit, whose button opens the receipt.
        state.auditXinShan(true);
        tapTile(main, GridItem.HOME_XINSHAN_RECEIPT);
        MerchantInfoAuditActivity passed = app.follow();
        assertEquals("审核通过", text(passed, R.id.tvMerchantStatus));
        click(passed, R.id.btnKnow);
        MerchantSetAmountActivity amounts = app.follow();
        assertEquals("1", state.xinShanOpenPay);

        // The amount screen signs the contract, then each amount gets its QR order, paid on the server.
        await(() -> "1".equals(state.xinShanContract));
        MerchantReceiptCodeActivity code = receiptCode(amounts, "12.50");
        state.payOrder(state.xinShanTrades.get(0).get("TRADENO"));
        MerchantReceiptResultActivity result = app.follow(); // the code screen's polling sees it paid
        assertEquals("收款成功", text(result, R.id.tvReceiptResult));
        assertEquals("￥12.50", text(result, R.id.tvReceiptResultAmount));
        code = receiptCode(amounts, "8.00");
        state.payOrder(state.xinShanTrades.get(0).get("TRADENO"));

        click(code, R.id.rlToBill);
        MerchantBillActivity bill = app.follow();
        RecyclerView rows = bill.findViewById(R.id.rvMerchantBill);
        await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("￥20.50", text(bill, R.id.tvMerchantBillTotal));
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            assertEquals("交易成功", ((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvDealingTradeStatus)).getText().toString());
        }
        assertEquals("8.00", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDealingTradeAmount)).getText().toString());
    }

    @Test
    public void aRefusedMerchantSeesItsFailedAuditAndMaySendItsDataAgain() {
        ShopState state = server.store().state(shop);
        MainActivity main = app.login(shop.phone, "pass111");
        register(main);

        state.auditXinShan(false);
        tapTile(main, GridItem.HOME_XINSHAN_RECEIPT);
        MerchantInfoAuditActivity refused = app.follow();
        assertEquals("审核未通过", text(refused, R.id.tvMerchantStatus));
        assertEquals("重新提交资料", text(refused, R.id.btnKnow));
        click(refused, R.id.btnKnow);
        assertEquals(MerchantInfoAuthActivity.class, app.follow().getClass());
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
        server.store().clock = () -> now + 31 * 60_000;
        try {
            MerchantReceiptResultActivity result = app.follow();
            assertEquals("收款失败", text(result, R.id.tvReceiptResult));
        } finally {
            server.store().clock = System::currentTimeMillis;
        }
    }

    /** The tile without a merchant: confirms the registration dialog; returns the audit screen it opens. */
    private MerchantInfoAuditActivity register(MainActivity main) {
        tapTile(main, GridItem.HOME_XINSHAN_RECEIPT);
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
        int before = server.store().state(shop).xinShanTrades.size();
        ((EditText) amounts.findViewById(R.id.etReceiptAmount)).setText(amount);
        click(amounts, R.id.btnCreateReceiptCode);
        MerchantReceiptCodeActivity code = app.follow();
        ImageView qr = code.findViewById(R.id.ivQrCode);
        await(() -> qr.getDrawable() != null);
        Map<String, String> order = server.store().state(shop).xinShanTrades.get(0);
        assertEquals(before + 1, server.store().state(shop).xinShanTrades.size());
        assertEquals(amount, order.get("TRADEAMOUNT"));
        return code;
    }
}
