package com.talnevel.dzgplus.ui.account.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.model.AccountModel;
import com.talnevel.dzgplus.data.api.OrderModel;
import com.talnevel.dzgplus.data.response.LoginResponse;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.account.DealingDetailActivity;
import com.talnevel.dzgplus.ui.account.wallet.daybook.DayBookActivity;
import com.talnevel.dzgplus.ui.account.wallet.withdraw.WithdrawActivity;
import com.talnevel.dzgplus.ui.account.wallet.withdraw.pwd.WithdrawalPwdActivity;
import com.talnevel.dzgplus.ui.security.CapitalSecurityActivity;
import com.talnevel.dzgplus.ui.security.InsuranceDetailsActivity;
import com.talnevel.dzgplus.ui.security.InsuranceV2Activity;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.klehb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet jobs (withdraw, day book, combined wallet) and the insurance screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WalletJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();

    /** A shop with its real name and settlement card, logged in. */
    private Store.Account shop() throws Exception {
        String phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        Store.Account account = server.store().register(phone, "abc123");
        Reply<String> real = new Reply<>();
        new ShopServiceImpl(null).perfectShopInfo(p.submitMerchantProfile(phone, "小店", "路1号", "东城", "北京", "北京", "张三",
                "6217000000000000004", "11010119900307001X", phone, "5411"), real);
        real.get();
        AccountModel model = new AccountModel(null);
        Reply<String> token = new Reply<>();
        model.getTokenId(p.queryPhoneInfo("199006", phone), token);
        Reply<LoginResponse> login = new Reply<>();
        model.login(p.loginByPhone("199002", phone, "abc123", SaxParser.parser(token.get()).get("TOKENID"), "获取不到"), login);
        User.INSTANCE.init(login.get());
        AppPrefs.INSTANCE.setPhone(phone);
        AppPrefs.INSTANCE.setPassword("abc123");
        return account;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Activity started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup().get();
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withdrawTwiceWithTheFirstSetPayPasswordThenTheDayBookListsBoth() throws Exception {
        Store.Account account = shop();
        account.balance = 100000;
        Activity w = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        await(() -> "1,000.00".equals(text(w, R.id.tvAvailableAmount)) && shadowOf(w).peekNextStartedActivity() != null);
        Activity pwd = started(w, WithdrawalPwdActivity.class);
        pwd.findViewById(R.id.tvGetCode).performClick();
        awaitToast("短信验证码发送成功");
        type(pwd, R.id.etCode, server.store().lastSmsCode(account.phone));
        type(pwd, R.id.etPayPwd, "135790");
        type(pwd, R.id.etPayPwdConfirm, "135790");
        pwd.findViewById(R.id.btnConfirm).performClick();
        await(pwd::isFinishing);

        type(w, R.id.etWithdrawAmount, "2.00");
        awaitToast("提现金额须大于手续费");
        type(w, R.id.etWithdrawAmount, "100.00");
        await(() -> "98.00".equals(text(w, R.id.tvArrivalAmount)));
        assertEquals("2.00", text(w, R.id.tvFee));
        type(w, R.id.etPayPwd, "111111");
        w.findViewById(R.id.btnWithdraw).performClick();
        await(() -> "支付密码错误".equals(text(w, R.id.tvWithdrawTip)));
        assertEquals(100000, account.balance);
        for (String amount : new String[]{"100.00", "50.00"}) {
            type(w, R.id.etWithdrawAmount, amount);
            type(w, R.id.etPayPwd, "135790");
            ShadowToast.reset();
            w.findViewById(R.id.btnWithdraw).performClick();
            awaitToast("提现成功");
        }
        await(() -> "850.00".equals(text(w, R.id.tvAvailableAmount)));

        Activity book = Robolectric.buildActivity(DayBookActivity.class).setup().get();
        RecyclerView list = book.findViewById(R.id.rvDayBook);
        await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("-50.00", ((TextView) first.itemView.findViewById(R.id.tvDealingTradeAmount)).getText().toString());
        assertEquals("提现", ((TextView) first.itemView.findViewById(R.id.tvDealingTradeType)).getText().toString());
    }

    @Test
    public void mergedShopWithdrawsItsCombinedWallet() throws Exception {
        Store.Account account = shop();
        account.balance = 50000;
        server.store().state(account).mergeStatus = "1";
        Activity wallet = Robolectric.buildActivity(CombinedWalletActivity.class).setup().get();
        await(() -> "500.00".equals(text(wallet, R.id.tvAmount)));
        wallet.findViewById(R.id.tvWithdraw).performClick();
        Activity w = started(wallet, CombineWithdrawActivity.class);
        assertEquals("500.00", text(w, R.id.etWithdrawAmount));
        w.findViewById(R.id.btnWithdraw).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        await(w::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, account.balance);
        assertEquals("500.00", server.store().state(account).withdrawals.get(0).get("AMOUNT"));
    }

    @Test
    public void capitalSecurityShowsTheShopsCoverAndSwitchesItOff() throws Exception {
        Store.Account account = shop();
        Activity a = Robolectric.buildActivity(CapitalSecurityActivity.class).setup().get();
        await(() -> "已开通".equals(text(a, R.id.tvSecurityStatus)));
        assertEquals("50000.00", text(a, R.id.tvSecurityCover));
        a.findViewById(R.id.cbSecuritySwitch).performClick();
        await(() -> "未开通".equals(text(a, R.id.tvSecurityStatus)));
        assertEquals("0", server.store().state(account).insurance.get("klhb"));
        assertEquals("资金保障已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void insuranceChannelIsSwitchedFromTheUserTabEntry() throws Exception {
        Store.Account account = shop();
        Activity a = Robolectric.buildActivity(InsuranceV2Activity.class).setup().get();
        LinearLayout rows = a.findViewById(R.id.llChannels);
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
        new OrderModel(null).updateMerchantInfo("000000010000", account.phone, "20", "0", order);
        String tradeNo = SaxParser.parser(order.get()).get("TRADENO");
        Map<String, String> pay = new HashMap<>();
        pay.put("TRANCODE", "199053");
        pay.put("PHONENUMBER", account.phone);
        pay.put("TRADENO", tradeNo);
        pay.put("CTXNAT", "000000010000");
        pay.put("CRDNO", "6258040000000000000");
        StubServerRule.call(ApiProvider.INSTANCE.getApi2().acceptConsumeTransWithOrder(p.submitFormData(pay)));
        Intent detail = new Intent().putExtra("logNo", tradeNo).putExtra("type", "1");
        Activity d = Robolectric.buildActivity(DealingDetailActivity.class, detail).setup().get();
        d.findViewById(R.id.tvCheckInsurance).performClick();
        Activity a = started(d, InsuranceDetailsActivity.class);
        await(() -> tradeNo.equals(text(a, R.id.tvInsuranceTradeNo)));
        assertEquals("100.00", text(a, R.id.tvInsuranceTradeAmount));
        assertEquals("已保障", text(a, R.id.tvInsuranceStatus));
    }
}
