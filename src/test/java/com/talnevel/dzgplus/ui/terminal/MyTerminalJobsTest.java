/*
 * Registers a fresh shop on the stub server with a terminal already on its account and logs in
 * through the same token and appLogin calls the app makes. It then primes User and AccountInfo
 * from the login reply and builds MyTerminalInfoActivity. The screen must show the terminal
 * number, the display name the pos library derives from number and type, and a title-bar view that
 * becomes visible later.
 */
package com.talnevel.dzgplus.ui.terminal;

import android.view.View;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.cache.AccountInfo;
import com.talnevel.dzgplus.data.response.LoginResponse;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.klehb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;

/** My terminal (MyTerminalInfoActivity) for a logged-in shop whose terminal the server has bound. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyTerminalJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheBoundTerminalAndTheServersUnbindHint() throws Exception {
        MerchantApi p = ParamServiceProvider.instance.getParamService();
        // A random number zero-padded by %08d (for example 412345 becomes "00412345") gives an
        // 11-character phone, so each run registers a new account in the stub store.
        String phone = "135" + String.format("%08d", (int) (Math.random() * 1e8));
        Store.Account account = server.store().register(phone, "pass111");
        // termNo and termType are set on the store account before login, so the appLogin reply
        // carries them into User and AccountInfo.
        account.termNo = "MP63000001";
        account.termType = "MP63";
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        // The token reply is XML; SaxParser turns it into a map, and its TOKENID entry is then
        // passed to loginByPhone.
        String token = SaxParser.parser(StubServerRule.call(api.getTokenId(p.queryPhoneInfo("199006", phone)))).get("TOKENID");
        LoginResponse login = StubServerRule.call(api.appLogin(p.loginByPhone("199002", phone, "pass111", token, "获取不到")));
        // As the login screens do after appLogin.
        User.INSTANCE.init(login);
        // Called for its effect on AccountInfo, with the terminal fields taken from the login
        // reply; the returned value is not used.
        AccountInfo.INSTANCE.isTermSupported(login.getTermType(), login.getTermNo(), login.getBtSupport());

        MyTerminalInfoActivity screen = Robolectric.buildActivity(MyTerminalInfoActivity.class).setup().get();

        assertEquals("MP63000001", ((TextView) screen.findViewById(R.id.tvTerminalNo)).getText().toString());
        // The expected type text comes from the same library call rather than a literal, so the
        // check holds whatever display name it gives the MP63 type.
        assertEquals(com.talnevel.poslib.UenPosUtil.getPosInfoByTerminalNoAndType("MP63000001", "MP63").getDisplayName(),
                ((TextView) screen.findViewById(R.id.tvTerminalType)).getText().toString());
        View hint = screen.findViewById(R.id.ivTitleBarRight);
        // The view's visibility changes after setup has returned, so await polls until it is
        // VISIBLE instead of asserting once.
        await(() -> hint.getVisibility() == View.VISIBLE);
    }
}
