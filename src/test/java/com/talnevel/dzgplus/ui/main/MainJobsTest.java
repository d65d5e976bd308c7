/*
 * Robolectric tests that drive the main screen of a newly registered shop against the stub server
 * that StubServerRule provides. logIn registers a random phone in the store, then gets a token and
 * logs in through the app's own API before it fills User. open() builds MainActivity and records
 * its controller so that closeScreens can tear each screen down after the test. Tests seed the
 * store directly, or through payOnServer, which creates an order and submits a card trade for it.
 * They then poll the screen with await until its views match the store, switching tabs with
 * showTab and faking gestures with drag.
 */
package com.talnevel.dzgplus.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.ui.account.DealingDetailActivity;
import com.talnevel.dzgplus.data.api.OrderModel;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.response.LoginResponse;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs for a logged-in shop, through its own tabs against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainJobsTest {

    /**
     * Gives each test its stub server; server.store() is where seeding and server-side assertions
     * go.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Builds the request bodies for the token, login and trade calls; the transaction codes handed
     * to it are used as they stand.
     */
    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    /**
     * Set by logIn; payOnServer and the seeding calls look the account up by this number.
     */
    private String phone;
    private String shopId;

    /** A new shop, logged in as the login presenter does it (token, appLogin, User.init). */
    @Before
    public void logIn() throws Exception {
        // Math.random() * 1e8 lies in 0 to 99,999,999, padded to eight digits: 4321 gives
        // "00004321", so the phone becomes the 11-digit "13700004321".
        phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        shopId = server.store().register(phone, "pass111").shopId;
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        // The token reply is XML; SaxParser turns it into a map whose TOKENID entry appLogin
        // needs, so the token call has to come first.
        String token = SaxParser.parser(StubServerRule.call(api.getTokenId(p.queryPhoneInfo("199006", phone)))).get("TOKENID");
        LoginResponse login = StubServerRule.call(api.appLogin(p.loginByPhone("199002", phone, "pass111", token, "获取不到")));
        // Fills the logged-in user before any test calls open().
        User.INSTANCE.init(login);
    }

    /**
     * Every controller that open() builds, kept so that closeScreens can reach it.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /** The main screen, as the login screen starts it. */
    private MainActivity open() {
        // setup() drives the activity through create, start and resume, so the tabs have begun
        // their first loads when open() returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens, so that their tabs stop listening on the event bus. */
    @After
    public void closeScreens() {
        // Runs the lifecycle backwards, pause then stop then destroy, for each screen opened in
        // the test.
        for (ActivityController<MainActivity> controller : opened) controller.pause().stop().destroy();
    }

    /** Takes a card payment of 100.00 yuan on the server, as the collection flow does. */
    private String payOnServer() throws Exception {
        // Real-names the account only while its authStatus is not "02", so payOnServer can run
        // many times in one test (eleven in the paging test).
        if (!"02".equals(server.store().account(phone).authStatus)) {
            StubServerRule.realName(phone);
        }
        Reply<String> order = new Reply<>();
        // The amount is 12 digits in fen: "000000010000" is 10000 fen, which is the 100.00 yuan
        // the dealing tests expect to see.
        new OrderModel(null).updateMerchantInfo("000000010000", phone, "20", "0", order);
        // The order reply is XML; its TRADENO is the key that the trade, the returned value and
        // the detail screen's logNo share.
        String tradeNo = SaxParser.parser(order.get()).get("TRADENO");
        Map<String, String> pay = new HashMap<>();
        pay.put("TRANCODE", "199053");
        pay.put("PHONENUMBER", phone);
        pay.put("TRADENO", tradeNo);
        // CTXNAT repeats the order's amount, so the trade is for the same 100.00 yuan.
        pay.put("CTXNAT", "000000010000");
        pay.put("CRDNO", "6258040000000000000");
        StubServerRule.call(ApiProvider.INSTANCE.getApi2().acceptConsumeTransWithOrder(p.submitFormData(pay)));
        // Returned so a test can match the trade number against what a screen shows.
        return tradeNo;
    }

    /**
     * Switches to the dealing tab first, and only then looks up its list.
     */
    private static RecyclerView dealingList(MainActivity main) {
        main.showTab(MainActivity.TAB_DEALING);
        return main.findViewById(R.id.rvDealHistory);
    }

    /** A finger drag on the view from y0 to y1 (pull down to refresh, push up to load more). */
    private static void drag(View view, float y0, float y1) {
        // All four events share the down time t and are 10 ms apart, with x fixed at 10. drag(v,
        // 100, 600) goes down at 100, moves to 350 and then to 600, and lifts at 600: a 500 px
        // pull down.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y1, 0));
    }

    /**
     * Reads by the index of the laid-out child view, not by adapter position.
     */
    private static String amountOfRow(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvDealingTradeAmount)).getText().toString();
    }

    @Test
    public void tradeTakenOnTheServerShowsOnTheDealingTabAfterPullToRefresh() throws Exception {
        // Waits for the total to read "0.00" before paying, so the first load has finished empty
        // and only the pull to refresh can bring in the new trade.
        MainActivity main = open();
        RecyclerView list = dealingList(main);
        // The first view with this id in the screen is read as the tab's total; each row also
        // carries a view with the same id.
        TextView sum = main.findViewById(R.id.tvDealingTradeAmount);
        await(() -> "0.00".equals(sum.getText().toString()));
        payOnServer();
        drag(main.findViewById(R.id.refreshLayout), 100, 600);
        // An item count of 1 alone would also match the empty view (see the empty-tab test), so
        // the wait also asks for a row that holds an amount view.
        await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.tvDealingTradeAmount) != null);
        assertEquals("100.00", amountOfRow(list, 0));
    }

    @Test
    public void dealingTabLoadsTheNextPageWhenPushedUp() throws Exception {
        // Eleven trades: the test expects a first page of 10, with the 11th arriving only after
        // pushing up.
        for (int i = 0; i < 11; i++) payOnServer();
        MainActivity main = open();
        RecyclerView list = dealingList(main);
        await(() -> list.getAdapter().getItemCount() == 10);
        // Dragging from 600 up to 100 is the push up that asks for the next page.
        drag(main.findViewById(R.id.refreshLayout), 600, 100);
        await(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void tappingATradeOpensItsDetailWithTheServersFigures() throws Exception {
        String tradeNo = payOnServer();
        MainActivity main = open();
        RecyclerView list = dealingList(main);
        // Waits for a real trade row rather than the empty view before tapping it.
        await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tvDealingTradeAmount) != null);
        list.getChildAt(0).performClick();
        // Takes the intent that the tap started; the detail screen is then built from it, so it
        // sees the same logNo extra.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DealingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tradeNo, detail.getStringExtra("logNo"));
        // setup() on the captured intent lets the detail screen fetch the trade by the number it
        // was given.
        DealingDetailActivity screen = Robolectric.buildActivity(DealingDetailActivity.class, detail).setup().get();
        TextView amount = screen.findViewById(R.id.tvDealingAmount);
        await(() -> "100.00".equals(amount.getText().toString()));
        assertEquals(tradeNo, ((TextView) screen.findViewById(R.id.tvDealingOrderCode)).getText().toString());
    }

    @Test
    public void dealingTabWithoutTradesShowsTheEmptyView() {
        MainActivity main = open();
        RecyclerView list = dealingList(main);
        TextView sum = main.findViewById(R.id.tvDealingTradeAmount);
        // With no trades the adapter still reports one item, the empty view, which is why the test
        // checks for tvEmpty.
        await(() -> "0.00".equals(sum.getText().toString()) && list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(list.getChildAt(0).findViewById(R.id.tvEmpty));
    }

    @Test
    public void mainScreenShowsTheInnerMessageTheAdAndTheFaceCheckPrompt() {
        // Seeds a message of type "1" and an ad before the screen opens, so its first load sees
        // both.
        server.store().postMessage(server.store().account(phone), "1", "防诈骗提醒", "请勿向陌生人转账");
        server.store().publishAd("开业有礼", "https://static.example/ad.png", "https://static.example/ad.html");
        MainActivity main = open();
        // The inner message and the face-check prompt are looked up as fragments by tag, and the
        // ad as a shown AlertDialog.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("main_inner_message") != null
                && main.getSupportFragmentManager().findFragmentByTag("main_face_check") != null
                && adDialog() != null);
        // The message's text lives in the Dialog that the DialogFragment holds, not in the
        // activity's own views.
        Dialog message = ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("main_inner_message")).getDialog();
        assertEquals("请勿向陌生人转账", ((TextView) message.findViewById(R.id.tvDialogContent)).getText().toString());
        assertTrue(adDialog().isShowing());
        assertEquals("开业有礼", ((TextView) adDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_face_check").isAdded());
    }

    @Test
    public void shopThatPassedTheFaceCheckGetsNoFaceCheckPrompt() {
        // With faceAuthed set, the test expects no face-check fragment to be added.
        server.store().account(phone).faceAuthed = true;
        MainActivity main = open();
        // getCanSwitch turning true is what the test waits on before checking for the fragment's
        // absence.
        await(main::getCanSwitch);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("main_face_check"));
    }

    /**
     * Returns the first shown dialog that is an AlertDialog, or null when there is none; dialogs
     * of other types are passed over.
     */
    private static AlertDialog adDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void homeTabShowsTheShopsNoticeAndEntries() {
        server.store().publishNotice("系统升级通知", "https://static.example/n.html");
        MainActivity main = open();
        TextView notice = main.findViewById(R.id.tvMainHomeBroadcast);
        RecyclerView entries = main.findViewById(R.id.rvHomeFeature);
        // Waits for both the notice text and a non-empty entry list, since the two fill in
        // separately.
        await(() -> "系统升级通知".equals(String.valueOf(notice.getText())) && entries.getAdapter() != null && entries.getAdapter().getItemCount() > 0);
    }

    @Test
    public void userTabShowsTheShopsName() throws Exception {
        // Takes a payment before the screen opens; this also real-names the account if it is not
        // yet real-named.
        payOnServer();
        MainActivity main = open();
        // the tab shows the shop info that the main screen has fetched by the time it is opened
        await(() -> "小店".equals(com.talnevel.dzgplus.data.cache.ShopInfoStore.INSTANCE.getShopName()));
        // Switches to the user tab only once ShopInfoStore holds the name.
        main.showTab(MainActivity.TAB_USER);
        TextView name = main.findViewById(R.id.tvShopName);
        await(() -> "小店".equals(String.valueOf(name.getText())));
    }
}
