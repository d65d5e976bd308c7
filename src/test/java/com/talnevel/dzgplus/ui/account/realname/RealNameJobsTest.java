package com.talnevel.dzgplus.ui.account.realname;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.response.LoginResponse;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.account.register.UploadShopInfoActivity;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The real-name screen (UploadShopInfoActivity) for a logged-in shop, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RealNameJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private Store.Account account;

    /** A new shop, logged in as the login presenter does it (token, appLogin, User.init). */
    @Before
    public void logIn() throws Exception {
        String phone = "138" + String.format("%08d", (int) (Math.random() * 1e8));
        account = server.store().register(phone, "pass111");
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        String token = SaxParser.parser(StubServerRule.call(api.getTokenId(p.queryPhoneInfo("199006", phone)))).get("TOKENID");
        LoginResponse login = StubServerRule.call(api.appLogin(p.loginByPhone("199002", phone, "pass111", token, "获取不到")));
        User.INSTANCE.init(login);
    }

    /** The screen, once the server's switch has set the form (no face check yet: the basic form, "完成"). */
    private UploadShopInfoActivity openScreen() {
        UploadShopInfoActivity screen = Robolectric.buildActivity(UploadShopInfoActivity.class).setup().get();
        Button commit = screen.findViewById(R.id.btnCommitShopInfo);
        await(() -> "完成".contentEquals(commit.getText()));
        return screen;
    }

    /** Taps the named row of the region picker's current level. */
    private static void pick(UploadShopInfoActivity screen, String name) {
        ListView[] list = new ListView[1];
        await(() -> {
            DialogFragment pop = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("address");
            list[0] = pop == null ? null : findList(pop.getView());
            return list[0] != null && indexOf(list[0], name) >= 0;
        });
        int i = indexOf(list[0], name);
        list[0].performItemClick(list[0].getAdapter().getView(i, null, list[0]), i, i);
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Fills the basic form (name, ID number, credit card and its phone, region, address, protocol) and submits. */
    private static void fillAndSubmit(UploadShopInfoActivity screen, String idNumber) {
        ((EditText) screen.findViewById(R.id.etShopRealName)).setText("张 三");
        ((EditText) screen.findViewById(R.id.etShopIdCardNum)).setText(idNumber);
        ((EditText) screen.findViewById(R.id.etShopCreditCardNumber)).setText("6258 0400 0000 0012 344");
        ((EditText) screen.findViewById(R.id.etShopCreditCardPhone)).setText("13900001111");
        screen.findViewById(R.id.tvShopRegion).performClick();
        pick(screen, "广东省");
        pick(screen, "深圳市");
        pick(screen, "南山区");
        TextView region = screen.findViewById(R.id.tvShopRegion);
        await(() -> region.length() > 0);
        assertEquals("广东省深圳市南山区", region.getText().toString());
        ((EditText) screen.findViewById(R.id.etShopAddress)).setText("科技园路1号");
        screen.findViewById(R.id.cbProtocol).performClick();
        screen.findViewById(R.id.btnCommitShopInfo).performClick();
    }

    @Test
    public void shopFillsTheRealNameFormAndTheServerHoldsIt() {
        UploadShopInfoActivity screen = openScreen();
        fillAndSubmit(screen, "110101 19900307 001X");

        await(screen::isFinishing);
        assertEquals("完善信息成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", account.userName);
        assertEquals("11010119900307001X", account.idNumber);
        assertEquals("440000/440300/440305", account.province + "/" + account.city + "/" + account.county);
        assertEquals("科技园路1号", account.address);
        assertEquals("13900001111", account.settlementCard.phone);
    }

    /** The server refuses the identity: its reason is shown, the screen stays and nothing is kept. */
    @Test
    public void aRefusedIdNumberKeepsTheScreenWithTheServersReason() {
        UploadShopInfoActivity screen = openScreen();
        fillAndSubmit(screen, "1101011990");

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("身份证号格式错误"));
        assertTrue(!screen.isFinishing() && account.userName.isEmpty());
    }

    @Test
    public void anEmptyNameIsRefusedWithTheScreensMessage() {
        UploadShopInfoActivity screen = openScreen();
        screen.findViewById(R.id.btnCommitShopInfo).performClick();

        assertEquals("请输入商户真实姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing() && account.userName.isEmpty());
    }
}
