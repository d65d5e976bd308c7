package com.talnevel.dzgplus.ui.xinshan;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.adapter.HomeGridAdapter;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.enums.GridItem;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.MerchantInfoAuditActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.bill.MerchantBillActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.receipt.MerchantReceiptCodeActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.receipt.MerchantReceiptResultActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.receipt.MerchantSetAmountActivity;
import com.talnevel.klehb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ShopState;
import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** XinShan receipts from the home tab of a real-named shop whose XinShan switch is on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XinShanReceiptJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Store.Account shop;

    @Before
    public void realNamedShopWithTerminalLoggedIn() throws Exception {
        String phone = "133" + String.format("%08d", (int) (Math.random() * 1e8));
        shop = server.store().register(phone, "pass111");
        Reply<String> realName = new Reply<>();
        new ShopServiceImpl(null).perfectShopInfo(p.submitMerchantProfile(phone, "小店", "路1号", "东城", "北京", "北京", "张三",
                "6217000000000000004", "11010119900307001X", phone, "5411"), realName);
        realName.get();
        shop.termNo = "MP63" + phone.substring(3);
        shop.termType = "MP63";
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        String token = SaxParser.parser(StubServerRule.call(api.getTokenId(p.queryPhoneInfo("199006", phone)))).get("TOKENID");
        User.INSTANCE.init(StubServerRule.call(api.appLogin(p.loginByPhone("199002", phone, "pass111", token, "获取不到"))));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Taps the home tab's tile and returns the screen it starts. */
    private static Intent tapTile(MainActivity main, GridItem item) {
        RecyclerView grid = main.findViewById(R.id.rvHomeFeature);
        await(() -> grid.getAdapter() != null && ((HomeGridAdapter) grid.getAdapter()).getData().contains(item));
        int position = ((HomeGridAdapter) grid.getAdapter()).getData().indexOf(item);
        grid.scrollToPosition(position);
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(main);
    }

    private static Intent next(Activity screen) {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void registersGetsAuditedAndEachPaidQrOrderShowsInTheBill() {
        ShopState state = server.store().state(shop);
        state.xinShanFunction = "1";
        MainActivity main = open(MainActivity.class, null);

        // No merchant yet: the registration dialog; confirming it adds the merchant (autoAdd), in review.
        RecyclerView grid = main.findViewById(R.id.rvHomeFeature);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        Intent first = tapTileForDialog(main);
        assertEquals(MerchantInfoAuditActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("REGING", first.getStringExtra("shopStatus"));
        assertEquals("REGING", state.xinShanStatus);

        // Audited on the server: the tile now opens the passed audit, whose button opens the receipt.
        state.auditXinShan(true);
        Intent passed = tapTile(main, GridItem.HOME_XINSHAN_RECEIPT);
        assertEquals("SUCCESS", passed.getStringExtra("shopStatus"));
        MerchantInfoAuditActivity audit = open(MerchantInfoAuditActivity.class, passed);
        assertEquals("审核通过", ((TextView) audit.findViewById(R.id.tvMerchantStatus)).getText().toString());
        audit.findViewById(R.id.btnKnow).performClick();
        Intent setAmount = next(audit);
        assertEquals(MerchantSetAmountActivity.class.getName(), setAmount.getComponent().getClassName());
        assertEquals("1", state.xinShanOpenPay);

        // The amount screen signs the contract, then each amount gets its QR order, paid on the server.
        MerchantSetAmountActivity amounts = open(MerchantSetAmountActivity.class, setAmount);
        await(() -> "1".equals(state.xinShanContract));
        MerchantReceiptCodeActivity code = receiptCode(amounts, "12.50");
        state.payOrder(state.xinShanTrades.get(0).get("TRADENO"));
        Intent result = next(code); // the code screen's polling sees it paid
        assertEquals(MerchantReceiptResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("12.50", result.getStringExtra("receipt_result_amount"));
        code = receiptCode(amounts, "8.00");
        state.payOrder(state.xinShanTrades.get(0).get("TRADENO"));

        code.findViewById(R.id.rlToBill).performClick();
        Intent toBill = next(code);
        assertEquals(MerchantBillActivity.class.getName(), toBill.getComponent().getClassName());
        MerchantBillActivity bill = open(MerchantBillActivity.class, toBill);
        RecyclerView rows = bill.findViewById(R.id.rvMerchantBill);
        await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("￥20.50", ((TextView) bill.findViewById(R.id.tvMerchantBillTotal)).getText().toString());
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            TextView status = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvDealingTradeStatus);
            assertEquals("交易成功", status.getText().toString());
        }
        assertEquals("8.00", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDealingTradeAmount)).getText().toString());
    }

    /** The first tap, before a merchant exists: confirms the registration dialog. */
    private Intent tapTileForDialog(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.rvHomeFeature);
        int position = ((HomeGridAdapter) grid.getAdapter()).getData().indexOf(GridItem.HOME_XINSHAN_RECEIPT);
        grid.scrollToPosition(position);
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("XinshanReceiptDialog") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("XinshanReceiptDialog");
        main.getSupportFragmentManager().executePendingTransactions();
        dialog.getView().findViewById(R.id.tvDialogConfirm).performClick();
        return next(main);
    }

    /** Types the amount on the amount screen and opens its receipt code, whose QR the server issued. */
    private MerchantReceiptCodeActivity receiptCode(MerchantSetAmountActivity amounts, String amount) {
        int before = server.store().state(shop).xinShanTrades.size();
        ((EditText) amounts.findViewById(R.id.etReceiptAmount)).setText(amount);
        amounts.findViewById(R.id.btnCreateReceiptCode).performClick();
        Intent intent = next(amounts);
        assertEquals(amount, intent.getStringExtra("receiptcodemount"));
        MerchantReceiptCodeActivity code = open(MerchantReceiptCodeActivity.class, intent);
        ImageView qr = code.findViewById(R.id.ivQrCode);
        await(() -> qr.getDrawable() != null);
        Map<String, String> order = server.store().state(shop).xinShanTrades.get(0);
        assertEquals(before + 1, server.store().state(shop).xinShanTrades.size());
        assertEquals(amount, order.get("TRADEAMOUNT"));
        assertNotNull(order.get("TRADENO"));
        return code;
    }
}
