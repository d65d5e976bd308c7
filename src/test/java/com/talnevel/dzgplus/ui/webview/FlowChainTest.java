/*
 * Runs FlowLauncher's pre-trade checks and the SingleCall interceptor chain on a plain
 * FragmentActivity host. Between runs the test changes the shop on the stub server and reloads it
 * by logging in again. The one-element counter records whether the guarded action ran; a failing
 * check shows a dialog instead, and confirming that dialog starts the screen the test expects. The
 * helpers are meant to be used in order: runChain shows the dialog, dialog() finds it by tag, and
 * confirm() clicks it and returns the started intent.
 */
package com.talnevel.dzgplus.ui.webview;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.api.TerminalApi;
import com.talnevel.dzgplus.data.response.BindTerminalResponse;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.net.retrofit.UenParamService;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.service.FlowLauncher;
import com.talnevel.dzgplus.service.interceptor.SingleCall;
import com.talnevel.dzgplus.service.valid.BindCardValid;
import com.talnevel.dzgplus.service.valid.BindTerminalValid;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.account.card.ReceiveCardActivity;
import com.talnevel.dzgplus.ui.account.register.UploadShopInfoActivity;
import com.talnevel.dzgplus.ui.terminal.ChooseBindTypeActivity;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.talnevel.dzgplus.testing.StubServerRule.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checks FlowLauncher chains before a trade, on the state the login stores, against the server
 * replacement: a shop without real name, terminal or settlement card is sent to the screen the check names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FlowChainTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final TalneVelApi api = ApiUtil.INSTANCE.getApi();
    private final UenParamService params = ParamManager.INSTANCE.getINSTANCE();
    private final MerchantApi merchant = ParamServiceProvider.instance.getParamService();
    private String phone;
    private String shopId;
    private FragmentActivity activity;
    /**
     * An array, so the lambdas can increment it; the count stays 0 while any check blocks the
     * action and rises once per run that passes every check.
     */
    private final int[] ran = new int[1];

    @Before
    public void openShop() {
        phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        shopId = server.store().register(phone, "pw1234").shopId;
        // A bare FragmentActivity is enough as the host that the checks use for showing dialogs
        // and starting screens.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Logs in as the login screen's presenter does: the reply goes to User.init. */
    private void login() throws Exception {
        String token = SaxParser.parser(call(api.getTokenId(params.getTokenId("199006", phone)))).get("TOKENID");
        // User.init takes the whole login reply, so calling login() again after a server change is
        // what makes the chain see the new real-name or terminal state.
        User.INSTANCE.init(call(api.appLogin(params.login("199002", phone, "pw1234", token, "获取不到"))));
    }

    private void runChain() {
        FlowLauncher.INSTANCE.runAllChecks(() -> ran[0]++, activity);
        // Idling the main looper runs the posted dialog transaction, so dialog() can find the
        // fragment by its tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CallDialog");
    }

    private Intent confirm() {
        DialogFragment dialog = dialog();
        // The click handler starts the next screen; after the looper is idled,
        // getNextStartedActivity returns that intent and removes it from the shadow's queue.
        dialog.getView().findViewById(R.id.tvDialogConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shopWithoutRealNameThenWithoutTerminalIsSentToCompleteThem() throws Exception {
        login();
        runChain();
        // With neither real name nor terminal, the real-name check is the one that prompts, and
        // its confirm leads to UploadShopInfoActivity.
        assertEquals("您尚未完成实名认证，无法进行交易是否前往认证", ((TextView) dialog().getView().findViewById(R.id.tvDialogContent)).getText().toString());
        assertEquals(UploadShopInfoActivity.class.getName(), confirm().getComponent().getClassName());

        Reply<String> realName = new Reply<>();
        // Submitting the merchant profile and waiting for its reply, then logging in again, makes
        // the chain move past the real-name check and stop at the terminal check.
        new ShopServiceImpl(null).perfectShopInfo(merchant.submitMerchantProfile(phone, "小店", "路1号", "东城", "北京", "北京", "张三",
                "6217000000000000004", "11010119900307001X", phone, "5411"), realName);
        realName.get();
        login();
        runChain();
        assertEquals("请先绑定终端", ((TextView) dialog().getView().findViewById(R.id.tvDialogContent)).getText().toString());
        assertEquals(ChooseBindTypeActivity.class.getName(), confirm().getComponent().getClassName());
        // Both blocked runs left the action uncalled.
        assertEquals(0, ran[0]);

        Reply<BindTerminalResponse> bind = new Reply<>();
        new TerminalApi(null).bindTerminal(params.bindTerminal("199010", phone, "", "MP0000" + phone, shopId, "1"), bind);
        bind.get();
        login();
        runChain();
        // After the bind and a fresh login every check passes, so the action has run exactly once.
        assertEquals(1, ran[0]);
    }

    /** The interceptor chain (BusinessActionRouter's): a valid that passes is dropped, the next one prompts. */
    @Test
    public void boundTerminalWithoutCardIsSentToBindTheCard() throws Exception {
        Reply<BindTerminalResponse> bind = new Reply<>();
        // The terminal is bound before login, so BindTerminalValid passes and the card check is
        // the one that prompts.
        new TerminalApi(null).bindTerminal(params.bindTerminal("199010", phone, "", "MP0000" + phone, shopId, "1"), bind);
        bind.get();
        login();
        // The chain holds one action and two valids; doCall runs the action only if no valid stops
        // it, which the final assertion checks.
        SingleCall.getInstance().addAction(() -> ran[0]++)
                .addValid(new BindTerminalValid(activity))
                .addValid(new BindCardValid(activity))
                .doCall();
        shadowOf(Looper.getMainLooper()).idle();
        // This prompt is registered under the tag "s", not "CallDialog" as with FlowLauncher's
        // checks.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("s");
        assertEquals("请先绑定入账卡", ((TextView) dialog.getView().findViewById(R.id.tvDialogContent)).getText().toString());
        dialog.getView().findViewById(R.id.tvDialogConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReceiveCardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ran[0]);
    }
}
