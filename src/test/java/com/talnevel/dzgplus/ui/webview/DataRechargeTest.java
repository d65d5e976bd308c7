/*
 * Registers and logs in a fresh shop, binds a terminal to it through TerminalApi and waits for
 * that reply. It then opens DataRechargeActivity and checks four things: the list loads exactly
 * one plan, the header shows 365 remaining days, the header carries the bind-gift text, and the
 * first row's title shows a zero service fee.
 */
package com.talnevel.dzgplus.ui.webview;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.api.TerminalApi;
import com.talnevel.dzgplus.data.response.BindTerminalResponse;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.net.retrofit.UenParamService;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.dataRecharge.DataRechargeActivity;
import com.talnevel.klehb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.talnevel.dzgplus.testing.StubServerRule.call;
import static org.junit.Assert.assertEquals;

/** The data-service page (CommonH5Activity's help entry) shows the plan of the shop's bound terminal. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DataRechargeTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsThePlanThatCameWithTheBoundTerminal() throws Exception {
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        UenParamService params = ParamManager.INSTANCE.getINSTANCE();
        String phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        String shopId = server.store().register(phone, "pw1234").shopId;
        // The token comes from the XML reply's TOKENID entry and is passed on to the login
        // request.
        String token = SaxParser.parser(call(api.getTokenId(params.getTokenId("199006", phone)))).get("TOKENID");
        User.INSTANCE.init(call(api.appLogin(params.login("199002", phone, "pw1234", token, "获取不到"))));
        Reply<BindTerminalResponse> bind = new Reply<>();
        // The terminal number is "MP0000" plus the phone, for example "MP000013612345678", so it
        // is as unique per run as the phone; the reply is collected in the Reply holder.
        new TerminalApi(null).bindTerminal(params.bindTerminal("199010", phone, "", "MP0000" + phone, shopId, "1"), bind);
        // get() waits for the bind reply, so the server already holds the terminal when the page
        // asks for its plan.
        bind.get();

        DataRechargeActivity page = Robolectric.buildActivity(DataRechargeActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rcvDataRecharge);
        // The adapter fills only after the plan request answers, so the test polls for exactly one
        // item.
        StubServerRule.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("365", ((TextView) page.findViewById(R.id.tvRemainDays)).getText().toString());
        assertEquals("绑定终端赠送365天流量", ((TextView) page.findViewById(R.id.tvDateTraffic)).getText().toString());
        // A RecyclerView creates no child rows until it is measured and laid out; laying it out at
        // 1080x1920 makes getChildAt(0) return the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("流量服务费： 0.00", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }
}
