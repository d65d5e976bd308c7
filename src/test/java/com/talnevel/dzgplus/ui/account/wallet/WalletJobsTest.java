/*
 * Runs wallet and insurance flows end to end. shop() registers a random phone in the
 * StubServerRule store, gives it a real name and binds a terminal through the app's own API
 * classes. Each test then logs in through AppJourney, taps into screens and takes every newly
 * started screen with app.follow(). Balances are set in cents (100000 shows as "1,000.00").
 * Assertions read both view text and the store's Account and state records, such as withdrawals,
 * insurance and merge status. Some tests call API classes directly with Reply to seed data or read
 * server answers.
 */
package com.talnevel.dzgplus.ui.account.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.AccountApi;
import com.talnevel.dzgplus.data.api.OrderModel;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.api.TerminalApi;
import com.talnevel.dzgplus.data.response.BindTerminalResponse;
import com.talnevel.dzgplus.data.response.ShopInfoResponse;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.account.DealingDetailActivity;
import com.talnevel.dzgplus.ui.account.wallet.daybook.DayBookActivity;
import com.talnevel.dzgplus.ui.account.wallet.withdraw.WithdrawActivity;
import com.talnevel.dzgplus.ui.account.wallet.withdraw.pwd.WithdrawalPwdActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.security.CapitalSecurityActivity;
import com.talnevel.dzgplus.ui.security.InsuranceDetailsActivity;
import com.talnevel.dzgplus.ui.security.InsuranceV2Activity;
import com.talnevel.klehb.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Store;

import static com.talnevel.dzgplus.testing.AppJourney.click;
import static com.talnevel.dzgplus.testing.AppJourney.type;
import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The wallet jobs (withdraw, day book, combined wallet) and the insurance screens, from a typed login. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WalletJobsTest {

    /**
     * The store here holds the accounts the tests seed, and the assertions read them back.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * Handles login, opening screens and following the screen each tap starts.
     */
    @Rule
    public AppJourney app = new AppJourney();

    /**
     * Builds request parameters for API calls made outside the UI.
     */
    private final MerchantApi p = ParamServiceProvider.instance.getParamService();

    /** A shop with its real name, settlement card and terminal. */
    private Store.Account shop() throws Exception {
        // The cast gives 0..99999999 and the padding makes eight digits, so "136" plus these is
        // always an 11-digit phone.
        String phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        Store.Account account = server.store().register(phone, "abc123");
        // The real name and terminal are set before login, so that the user tab's wallet row opens
        // its screen instead of stopping at a prompt, as RealNameJobsTest shows.
        StubServerRule.realName(phone);
        Reply<BindTerminalResponse> bind = new Reply<>();
        // The terminal id is "MP0000" plus the phone and the shop id comes from register;
        // bind.get() waits for the reply so the binding exists before any login.
        new TerminalApi(null).bindTerminal(ParamManager.INSTANCE.getINSTANCE().bindTerminal("199010", phone, "", "MP0000" + phone, account.shopId, "1"), bind);
        bind.get();
        return account;
    }

    /** The user tab's entry, once it shows, clicked; returns the screen it opens. */
    private <T extends Activity> T fromUserTab(MainActivity main, int entry) {
        // User-tab entries appear only once the tab's content is shown, so the click waits for
        // visibility; clicking earlier would hit a missing or hidden view.
        main.showTab(MainActivity.TAB_USER);
        await(() -> main.findViewById(entry) != null && main.findViewById(entry).getVisibility() == View.VISIBLE);
        click(main, entry);
        // The caller's type argument sets T, so a wrong one fails with a ClassCastException at the
        // call site.
        return app.follow();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares the latest toast exactly, so an older toast with the same text passes at once; the
     * withdraw loop resets toasts for that reason.
     */
    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withdrawTwiceWithTheFirstSetPayPasswordThenTheDayBookListsBoth() throws Exception {
        Store.Account account = shop();
        // 100000 cents, shown as "1,000.00" on the withdraw screen.
        account.balance = 100000;
        MainActivity main = app.login(account.phone, "abc123");
        Activity wallet = fromUserTab(main, R.id.rlUserWallet);
        click(wallet, R.id.btnTakeCash);
        WithdrawActivity w = app.follow();
        await(() -> "1,000.00".equals(text(w, R.id.tvAvailableAmount)));
        assertEquals("中国建设银行(**** 0004)", text(w, R.id.tvBankCard));
        // With no pay password set yet, the withdraw screen goes straight on to the pay-password
        // screen.
        WithdrawalPwdActivity pwd = app.follow();
        click(pwd, R.id.tvGetCode);
        awaitToast("短信验证码发送成功");
        // The store keeps the last code sent, and it is read only after the toast confirms
        // sending.
        type(pwd, R.id.etCode, server.store().lastSmsCode(account.phone));
        type(pwd, R.id.etPayPwd, "135790");
        type(pwd, R.id.etPayPwdConfirm, "135790");
        click(pwd, R.id.btnConfirm);
        await(pwd::isFinishing);

        type(w, R.id.etWithdrawAmount, "2.00");
        // An amount of 2.00 equals the 2.00 fee, so it is refused as not above the fee.
        awaitToast("提现金额须大于手续费");
        type(w, R.id.etWithdrawAmount, "100.00");
        // 100.00 minus the 2.00 fee gives 98.00 arriving.
        await(() -> "98.00".equals(text(w, R.id.tvArrivalAmount)));
        assertEquals("2.00", text(w, R.id.tvFee));
        type(w, R.id.etPayPwd, "111111");
        click(w, R.id.btnWithdraw);
        await(() -> "支付密码错误".equals(text(w, R.id.tvWithdrawTip)));
        // The wrong password leaves the balance at 100000.
        assertEquals(100000, account.balance);
        for (String amount : new String[]{"100.00", "50.00"}) {
            type(w, R.id.etWithdrawAmount, amount);
            type(w, R.id.etPayPwd, "135790");
            // Each pass clears toasts, so it waits for its own success toast instead of the
            // previous one.
            ShadowToast.reset();
            click(w, R.id.btnWithdraw);
            awaitToast("提现成功");
        }
        // 1000.00 - 100.00 - 50.00 = 850.00, so the full amount leaves the balance, fee included.
        await(() -> "850.00".equals(text(w, R.id.tvAvailableAmount)));

        click(wallet, R.id.tvBill);
        DayBookActivity book = app.follow();
        RecyclerView list = book.findViewById(R.id.rvDayBook);
        await(() -> list.getChildCount() == 2);
        // The day book lists the newest entry first: -50.00 above -100.00.
        assertEquals("-50.00", ((TextView) list.getChildAt(0).findViewById(R.id.tvDealingTradeAmount)).getText().toString());
        assertEquals("-100.00", ((TextView) list.getChildAt(1).findViewById(R.id.tvDealingTradeAmount)).getText().toString());
        assertEquals("提现", ((TextView) list.getChildAt(1).findViewById(R.id.tvDealingTradeType)).getText().toString());
    }

    @Test
    public void mergedShopWithdrawsItsCombinedWallet() throws Exception {
        Store.Account account = shop();
        account.balance = 50000;
        // With mergeStatus "1" the user tab shows the combined wallet row rlUserWalletHeBing
        // instead of the usual one.
        server.store().state(account).mergeStatus = "1";
        MainActivity main = app.login(account.phone, "abc123");
        Activity wallet = fromUserTab(main, R.id.rlUserWalletHeBing);
        await(() -> "500.00".equals(text(wallet, R.id.tvAmount)));
        click(wallet, R.id.tvWithdraw);
        Activity w = app.follow();
        // The withdraw screen is prefilled with the whole 500.00 balance.
        assertEquals("500.00", text(w, R.id.etWithdrawAmount));
        click(w, R.id.btnWithdraw);
        // Withdrawing asks for confirmation in a dialog, and tvSure confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        await(w::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, account.balance);
        assertEquals("500.00", server.store().state(account).withdrawals.get(0).get("AMOUNT"));
    }

    @Test
    public void capitalSecurityShowsTheShopsCoverAndSwitchesItOff() throws Exception {
        Store.Account account = shop();
        MainActivity main = app.login(account.phone, "abc123");
        // Opened directly by intent, not from a tab entry.
        Activity a = app.open(new Intent(main, CapitalSecurityActivity.class));
        await(() -> "已开通".equals(text(a, R.id.tvSecurityStatus)));
        // A new shop starts covered, with 50000.00 shown as its cover.
        assertEquals("50000.00", text(a, R.id.tvSecurityCover));
        click(a, R.id.cbSecuritySwitch);
        await(() -> "未开通".equals(text(a, R.id.tvSecurityStatus)));
        // The switch's state lands in the store's insurance map as "0".
        assertEquals("0", server.store().state(account).insurance.get("klhb"));
        assertEquals("资金保障已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void insuranceChannelIsSwitchedFromTheUserTab() throws Exception {
        Store.Account account = shop();
        MainActivity main = app.login(account.phone, "abc123");
        InsuranceV2Activity a = fromUserTab(main, R.id.rlUserInsurance);
        LinearLayout rows = a.findViewById(R.id.llChannels);
        // The shop gets a single channel row, already checked.
        await(() -> rows.getChildCount() == 1);
        CheckBox box = rows.getChildAt(0).findViewById(R.id.cbChannel);
        assertTrue(box.isChecked());
        box.performClick();
        awaitToast("资金保障已关闭");
        assertEquals("0", server.store().state(account).insurance.get("klhb"));
    }

    @Test
    public void tradeDetailOpensTheTradesInsuranceDetails() throws Exception {
        Store.Account account = shop();
        Reply<String> order = new Reply<>();
        // The 12-digit amount 000000010000 shows later as 100.00. The order's TRADENO is read from
        // the XML reply and used in the payment below.
        new OrderModel(null).updateMerchantInfo("000000010000", account.phone, "20", "0", order);
        String tradeNo = SaxParser.parser(order.get()).get("TRADENO");
        Map<String, String> pay = new HashMap<>();
        pay.put("TRANCODE", "199053");
        pay.put("PHONENUMBER", account.phone);
        pay.put("TRADENO", tradeNo);
        pay.put("CTXNAT", "000000010000");
        pay.put("CRDNO", "6258040000000000000");
        // Pays the order with transaction code 199053 so that one trade exists before login.
        StubServerRule.call(ApiProvider.INSTANCE.getApi2().acceptConsumeTransWithOrder(p.submitFormData(pay)));
        MainActivity main = app.login(account.phone, "abc123");
        main.showTab(MainActivity.TAB_DEALING);
        RecyclerView list = main.findViewById(R.id.rvDealHistory);
        // Waits until the row's views are bound, not only counted, before clicking it.
        await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tvDealingTradeAmount) != null);
        list.getChildAt(0).performClick();
        DealingDetailActivity detail = app.follow();
        click(detail, R.id.tvCheckInsurance);
        InsuranceDetailsActivity a = app.follow();
        await(() -> tradeNo.equals(text(a, R.id.tvInsuranceTradeNo)));
        assertEquals("100.00", text(a, R.id.tvInsuranceTradeAmount));
        assertEquals("已保障", text(a, R.id.tvInsuranceStatus));
    }

    @Test
    public void dayBookLoadsItsNextPageOnlyWhileTheTotalHasMore() throws Exception {
        Store.Account account = shop();
        // Twelve lines are one more than a first page of 10 plus a second page of 2.
        for (int i = 0; i < 12; i++) {
            Map<String, String> line = new LinkedHashMap<>();
            line.put("ID", "B" + i);
            line.put("AMOUNT", i + ".00");
            line.put("BILLTYPE", "1");
            line.put("DATE", "2026-12-17 09:00:00");
            line.put("DIRECTION", "1");
            account.dayBook.add(line);
        }
        app.login(account.phone, "abc123");
        DayBookActivity book = (DayBookActivity) app.open(new Intent(RuntimeEnvironment.getApplication(), DayBookActivity.class));
        RecyclerView list = book.findViewById(R.id.rvDayBook);
        await(() -> list.getAdapter().getItemCount() == 10);
        // Pulling up from y=600 to y=100 loads the next page, taking the count from 10 to 12.
        drag(book.findViewById(R.id.refreshLayout), 600, 100);
        await(() -> list.getAdapter().getItemCount() == 12);
        drag(book.findViewById(R.id.refreshLayout), 600, 100);
        // With all 12 loaded, a second pull starts no load and the count stays at 12.
        assertFalse(((SmartRefreshLayout) book.findViewById(R.id.refreshLayout)).isLoading());
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void mergeFlagsFollowTheShopsMergeState() throws Exception {
        Store.Account account = shop();
        // Each row is {stored mergeStatus, expected mergeaccount, expected mergeAmount}. The rows
        // run in order on one account: "" gives 0/0, "0" gives 1/0, and "1" gives 1/1.
        String[][] expected = {{"", "0", "0"}, {"0", "1", "0"}, {"1", "1", "1"}};
        for (String[] state : expected) {
            if ("1".equals(state[0])) {
                Reply<String> saved = new Reply<>();
                // The "1" state is reached through the app's save call instead of a direct store
                // write.
                new AccountApi(null).saveShopMergeAccount(p.updateMergeStatus(account.shopId, "1"), saved);
                saved.get();
            } else {
                server.store().state(account).mergeStatus = state[0];
            }
            Reply<ShopInfoResponse> info = new Reply<>();
            new ShopServiceImpl(null).queryShopInfo(p.queryShopById(account.shopId), info);
            assertEquals(state[1], info.get().getMergeaccount());
            assertEquals(state[2], info.get().getMergeAmount());
        }
    }

    @Test
    public void combinedWithdrawalNotAboveTheFeeIsRefused() throws Exception {
        Store.Account account = shop();
        account.balance = 150;
        server.store().state(account).mergeStatus = "1";
        MainActivity main = app.login(account.phone, "abc123");
        Activity wallet = fromUserTab(main, R.id.rlUserWalletHeBing);
        // A balance of 150 shows as "0.00" in the combined wallet.
        await(() -> "0.00".equals(text(wallet, R.id.tvAmount)));
        click(wallet, R.id.tvWithdraw);
        awaitToast("余额不足，不能提现");
        // The refusal leaves the balance at 150 and adds no withdrawal.
        assertEquals(150, account.balance);
        assertTrue(server.store().state(account).withdrawals.isEmpty());
    }

    /**
     * Sends down at y0, moves through the midpoint to y1, then up, 10 ms apart from t to t+30.
     * With y0 below y1 on screen this is an upward pull on the refresh layout.
     */
    private static void drag(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y1, 0));
    }
}
