package com.talnevel.dzgplus.ui.collection;

import android.app.Activity;
import android.widget.EditText;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.Terminal;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.response.LoginResponse;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.terminal.BindTerminalActivity;
import com.talnevel.klehb.R;
import com.talnevel.poslib.data.PosType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInCard;
import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The card-present trade through the app's screens: binding a card reader, taking a card payment. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CardTradeJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** A new shop, logged in as the login screens do (appLogin, then User.init). */
    private Store.Account login() throws Exception {
        MerchantApi p = ParamServiceProvider.instance.getParamService();
        String phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        Store.Account account = server.store().register(phone, "pass111");
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        String token = SaxParser.parser(StubServerRule.call(api.getTokenId(p.queryPhoneInfo("199006", phone)))).get("TOKENID");
        LoginResponse login = StubServerRule.call(api.appLogin(p.loginByPhone("199002", phone, "pass111", token, "获取不到")));
        User.INSTANCE.init(login);
        return account;
    }

    @Test
    public void bindsTheEnteredTerminalToTheShop() throws Exception {
        Store.Account account = login();
        BindTerminalActivity screen = Robolectric.buildActivity(BindTerminalActivity.class).setup().get();

        ((EditText) screen.findViewById(R.id.etTerminalNo)).setText(StandInCard.serial());
        screen.findViewById(R.id.tvBind).performClick();
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(StandInCard.serial(), account.termNo);
        assertEquals(PosType.MP63, Terminal.INSTANCE.getPosInfo().getPosType());
    }
}
