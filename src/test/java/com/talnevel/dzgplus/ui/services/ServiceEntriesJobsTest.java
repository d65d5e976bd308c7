/*
 * Robolectric tests of the service screens reached from the home and user tabs, run against the
 * stub server in StubServerRule. Before each test a new shop is registered under a random phone. A
 * test first sets the shop's server-side state, either through real API calls (pay, terminal
 * binding) or by writing the store's records directly. It then logs in through AppJourney and
 * opens or follows to a screen. Because loads run asynchronously, each test polls with await until
 * the views are filled, and only then asserts.
 */
package com.talnevel.dzgplus.ui.services;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.OrderModel;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.api.TerminalApi;
import com.talnevel.dzgplus.data.response.BindTerminalResponse;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.account.DealingDetailActivity;
import com.talnevel.dzgplus.ui.account.OrderTicketActivity;
import com.talnevel.dzgplus.ui.account.customerService.CustomerServiceActivity;
import com.talnevel.dzgplus.ui.appreciateService.AppreciateServiceListActivity;
import com.talnevel.dzgplus.ui.integral.IntegralActivity;
import com.talnevel.dzgplus.ui.main.IncreaseQuotaActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.redEnvelope.DeductRedEnvelopeActivity;
import com.talnevel.dzgplus.ui.terminal.MyTerminalInfoActivity;
import com.talnevel.dzgplus.ui.terminal.TerminalExplainActivity;
import com.talnevel.dzgplus.widget.dialog.IncreaseQuotaDialog;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user and home tabs' service entries, from the start and a typed login, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ServiceEntriesJobsTest {

    /**
     * The stub server; tests register shops in its store, change their records, and use its static
     * call and await helpers.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public AppJourney app = new AppJourney();

    /**
     * Builds the form data for the consume call in pay.
     */
    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private String phone;
    private Store.Account shop;

    @Before
    public void newShop() {
        // Eleven digits: "139" plus eight zero-padded random digits, e.g. a random 0.00123456
        // gives 123456, so "13900123456". Math.random() stays below 1, so the number never needs
        // more than eight digits.
        phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        // The returned account is kept so tests can set termNo, authStatus, balance and the like
        // straight on the server's record.
        shop = server.store().register(phone, "pass111");
    }

    private void realName() throws Exception {
        StubServerRule.realName(phone);
    }

    /** A card payment of amount (12-digit fen) taken on the server, as the collection flow does. */
    private String pay(String amount) throws Exception {
        Reply<String> order = new Reply<>();
        // Creates the order on the server. Its reply is XML, which SaxParser turns into a field
        // map; the trade number is read from that map.
        new OrderModel(null).updateMerchantInfo(amount, phone, "20", "0", order);
        String tradeNo = SaxParser.parser(order.get()).get("TRADENO");
        Map<String, String> trade = new HashMap<>();
        trade.put("TRANCODE", "199053");
        trade.put("PHONENUMBER", phone);
        trade.put("TRADENO", tradeNo);
        trade.put("CTXNAT", amount);
        trade.put("CRDNO", "6258040000000000000");
        // Submits the card trade that carries the amount and the order's trade number. For
        // example, "000000010000" is 10000 fen, which the screens show as 100.00.
        StubServerRule.call(ApiProvider.INSTANCE.getApi2().acceptConsumeTransWithOrder(p.submitFormData(trade)));
        return tradeNo;
    }

    /** Clicks a row of the user tab, as a finger does (a hidden row's listener too). */
    private <T extends Activity> T userRow(MainActivity main, int id) {
        // The row may not exist until the user tab is shown and inflated, so the test waits for it
        // before clicking.
        main.showTab(MainActivity.TAB_USER);
        await(() -> main.findViewById(id) != null);
        main.findViewById(id).performClick();
        // app.follow returns the activity the click started; the caller's assignment picks the
        // type T.
        return app.follow();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void customerServiceDialsTheHotline() {
        // Grants the call permission in the shadow application so the hotline row can start an
        // ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CustomerServiceActivity screen = userRow(app.login(phone, "pass111"), R.id.rlUserService);
        AppJourney.click(screen, R.id.llServiceHotline);
        Dialog hotline = ShadowDialog.getLatestDialog();
        ViewGroup rows = hotline.findViewById(R.id.llHotlineItems);
        // The second child of the hotline list is the number's row. Clicking it should start the
        // call with the same number.
        assertEquals("电话: 400-000-0000", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getData().toString());
    }

    @Test
    public void pointsShowTheScoreTheRuleAndOneLinePerTrade() throws Exception {
        realName();
        // Two trades, of 100.00 and 200.00, give a score of 300 under the rule of one point per
        // yuan.
        pay("000000010000");
        pay("000000020000");
        IntegralActivity screen = userRow(app.login(phone, "pass111"), R.id.rlintegral);
        RecyclerView lines = screen.findViewById(R.id.rvIntegral);
        // Score, rule and list load separately, so all three are awaited. The last row's tvItemNum
        // is checked so the wait ends only once the rows are bound, not just created.
        await(() -> "300".equals(text(screen, R.id.tvIntegralScore)) && text(screen, R.id.tvIntegralRules).length() > 0
                && lines.getChildCount() == 2 && lines.getChildAt(1).findViewById(R.id.tvItemNum) != null);
        assertEquals("每笔刷卡交易按交易金额每满1元积1分", text(screen, R.id.tvIntegralRules));
        // Lines come newest first: the 200.00 trade at index 0, then the 100.00 trade.
        assertEquals("+200", ((TextView) lines.getChildAt(0).findViewById(R.id.tvItemNum)).getText().toString());
        assertEquals("+100", ((TextView) lines.getChildAt(1).findViewById(R.id.tvItemNum)).getText().toString());
    }

    @Test
    public void valueAddedServicesShowTheTerminalsLotteryTicket() throws Exception {
        Reply<BindTerminalResponse> bind = new Reply<>();
        // Binds a terminal whose device number is "MP0000" plus the phone, so the screen's ticket
        // line can be checked against it.
        new TerminalApi(null).bindTerminal(ParamManager.INSTANCE.getINSTANCE().bindTerminal("199010", phone, "", "MP0000" + phone, shop.shopId, "1"), bind);
        // Reading the reply lets the binding go through before the ticket status is set and the
        // shop logs in.
        bind.get();
        // Marks the terminal's lottery ticket as open in the store, which the screen shows as 已开通.
        server.store().state(shop).ticketStatus = "1";
        MainActivity main = app.login(phone, "pass111");
        // The home tile (HOME_APPRECIATE_SERVICE) starts it with no extras.
        AppreciateServiceListActivity screen = (AppreciateServiceListActivity) app.open(new Intent(main, AppreciateServiceListActivity.class));
        await(() -> text(screen, R.id.tvTicketStatus).length() > 0);
        assertEquals("彩票服务: 已开通 TMP0000" + phone, text(screen, R.id.tvTicketStatus));
        RecyclerView list = screen.findViewById(R.id.rvAppreciateService);
        assertEquals("彩票服务", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void valueAddedServicesWithoutATerminalShowTheServersMessage() {
        MainActivity main = app.login(phone, "pass111");
        // No terminal is bound here, so the server's message about the missing device number is
        // shown as a toast, word for word.
        app.open(new Intent(main, AppreciateServiceListActivity.class));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("缺少参数DEVNO", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOrderTicketOfATradeShowsItsReceipt() throws Exception {
        realName();
        String tradeNo = pay("000000010000");
        MainActivity main = app.login(phone, "pass111");
        main.showTab(MainActivity.TAB_DEALING);
        RecyclerView trades = main.findViewById(R.id.rvDealHistory);
        // The single trade row is awaited with its amount view bound before it is clicked.
        await(() -> trades.getChildCount() == 1 && trades.getChildAt(0).findViewById(R.id.tvDealingTradeAmount) != null);
        trades.getChildAt(0).performClick();
        DealingDetailActivity detail = app.follow();
        // The one trade of 10000 fen is shown as 100.00.
        await(() -> "100.00".equals(text(detail, R.id.tvDealingAmount)));
        // The title bar's right button is the way to the order ticket, so it must be visible
        // before the click.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvTitleBarRight).getVisibility());
        AppJourney.click(detail, R.id.tvTitleBarRight);
        OrderTicketActivity ticket = app.follow();
        assertEquals(tradeNo, text(ticket, R.id.tvTicketTradeNo));
        String receipt = text(ticket, R.id.tvTicketMsg);
        // The assertion message is the receipt itself, so a failure shows the whole text.
        assertTrue(receipt, receipt.contains("商户名称: 小店") && receipt.contains("交易金额: 100.00元") && receipt.endsWith("订单号: " + tradeNo));
    }

    @Test
    public void deductRedEnvelopeShowsWhatTheCashbackMayPay() throws Exception {
        realName();
        pay("000000010000");
        MainActivity main = app.login(phone, "pass111");
        // The home tile (DEDUCT_RED_ENVELOPE) starts it with no extras.
        DeductRedEnvelopeActivity screen = (DeductRedEnvelopeActivity) app.open(new Intent(main, DeductRedEnvelopeActivity.class));
        await(() -> text(screen, R.id.tvDeductAmount).length() > 0);
        assertEquals("可抵扣", text(screen, R.id.tvDeductStatus));
        // The expected amount comes from the shop's balance in fen, e.g. a balance of 12345 gives
        // "123.45".
        assertEquals(String.format("%d.%02d", shop.balance / 100, shop.balance % 100), text(screen, R.id.tvDeductAmount));
    }

    @Test
    public void terminalExplainUnbindsTheTerminal() {
        // Gives the shop a terminal straight in the store, so My terminal has one to show and
        // unbind.
        shop.termNo = "MP63000001";
        shop.termType = "MP63";
        MainActivity main = app.login(phone, "pass111");
        // The user tab's terminal row starts My terminal once its checks pass.
        MyTerminalInfoActivity terminal = (MyTerminalInfoActivity) app.open(new Intent(main, MyTerminalInfoActivity.class));
        View explain = terminal.findViewById(R.id.ivTitleBarRight);
        // The explain icon appears only after the terminal info has loaded.
        await(() -> explain.getVisibility() == View.VISIBLE);
        explain.performClick();
        TerminalExplainActivity screen = app.follow();
        assertEquals("机具说明", text(screen, R.id.tvTitleBarCenter));
        AppJourney.type(screen, R.id.etUnbindRemark, "换机");
        AppJourney.click(screen, R.id.btnUnbindTerminal);
        // Unbinding finishes the screen with RESULT_OK and clears the terminal number in the
        // server's record.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("", shop.termNo);
    }

    /** The home tab's voucher tile follows the shop's vouchers on the server (SHOWEQUITYFLAG). */
    @Test
    public void homeTabShowsTheVoucherTileForAShopWithVouchers() {
        // Grants the shop a voucher in the store, which the login reports so the home tab can show
        // its tile.
        server.store().grantEquity(shop, 500, 10000, "20", "刷卡", "2020-01-01", "2099-12-31");
        RecyclerView grid = app.login(phone, "pass111").findViewById(R.id.rvHomeFeature);
        // tiles ends every title with a comma, so "卡券," matches that title even when it is the
        // last tile.
        await(() -> tiles(grid).contains("卡券,"));
    }

    @Test
    public void homeTabOfAShopWithoutVouchersHasNoVoucherTile() {
        RecyclerView grid = app.login(phone, "pass111").findViewById(R.id.rvHomeFeature);
        // Waits until the grid has tiles, so a missing voucher tile is not just a grid that has
        // not loaded yet.
        await(() -> grid.getChildCount() > 0);
        assertTrue(tiles(grid), !tiles(grid).contains("卡券,"));
    }

    /** The user tab's cash-back row: target_entrance_switch and AWARDSTATUS from the login, for a terminal in the cash-back activity. */
    @Test
    public void userTabShowsTheCashBackRowForATerminalInTheCashBackActivity() {
        shop.termNo = "MP63000001";
        shop.termType = "MP63";
        // Enters the shop's terminal in the cash-back activity in the store's per-terminal map.
        server.store().state(shop).terminalActivity.put(shop.termNo, "A02");
        MainActivity main = app.login(phone, "pass111");
        main.showTab(MainActivity.TAB_USER);
        await(() -> main.findViewById(R.id.rlCashBack) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlCashBack).getVisibility());
    }

    /** The home tab asks a verified shop that came in by fast-in to raise its quota (REGISTERSOURCE). */
    @Test
    public void homeTabAsksAVerifiedFastInShopToRaiseItsQuota() {
        shop.authStatus = "02";
        server.store().state(shop).registerSource = "fastin";
        MainActivity main = app.login(phone, "pass111");
        // The quota prompt is an IncreaseQuotaDialog added under the tag "FlashPayDialog".
        await(() -> main.getSupportFragmentManager().findFragmentByTag("FlashPayDialog") instanceof IncreaseQuotaDialog);
    }

    /** The quota screen that the home tab's prompt opens, given an album picture that cannot be read: the loading closes with its message. */
    @Test
    public void anUnreadableAlbumPictureOnTheQuotaScreenClosesTheLoading() {
        IncreaseQuotaActivity quota = openQuotaScreen();
        quota.findViewById(R.id.imgIDFront).performClick();
        // The negative button of the photo-source choice leads to the album.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the posted work so the picker has been started before the started activities are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult album = shadowOf(quota).getNextStartedActivityForResult();
        while (album.requestCode < 0) album = shadowOf(quota).getNextStartedActivityForResult();
        // Drops the other recorded starts, so they cannot be mistaken for later ones.
        shadowOf(quota).clearNextStartedActivities();
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // Any read of the picked picture throws, so loading the image fails.
        shadowOf(quota.getContentResolver()).registerInputStream(picked, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        // Hands the picked picture back to the quota screen as the picker's result.
        shadowOf(quota).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> "识别失败，请重新选取照片".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading shown while the picture was read; it must be closed
        // after the failure.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** The quota screen given ID photos from which the server reads no ID number: the supplement goes in without one. */
    @Test
    public void anIdFrontWithoutANumberRaisesTheQuotaWithoutOne() {
        IncreaseQuotaActivity quota = openQuotaScreen();
        // Fills the front of the ID, the back of the ID and the bank card in turn, each through
        // the camera.
        for (int slot : new int[]{R.id.imgIDFront, R.id.imgIDBack, R.id.imgBank}) {
            quota.findViewById(slot).performClick();
            // The positive button of the photo-source choice leads to the camera.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult camera = shadowOf(quota).getNextStartedActivityForResult();
            while (camera.requestCode < 0) camera = shadowOf(quota).getNextStartedActivityForResult();
            shadowOf(quota).clearNextStartedActivities();
            // The screen takes the photo from CameraResult's static fields, so they are set before
            // the result is delivered.
            com.talnevel.camera.CameraResult.bitmap = android.graphics.Bitmap.createBitmap(64, 40, android.graphics.Bitmap.Config.ARGB_8888);
            com.talnevel.camera.CameraResult.base64 = "aWQtcGhvdG8=";
            // A null data intent is enough here, because the picture comes from CameraResult.
            shadowOf(quota).receiveResult(camera.intent, Activity.RESULT_OK, null);
            // The slot shows an image once the screen has taken the photo in; only then does the
            // next slot begin.
            await(() -> ((android.widget.ImageView) quota.findViewById(slot)).getDrawable() != null);
        }
        quota.findViewById(R.id.btnCommit).performClick();
        await(quota::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The stub reads no ID number from these photos, so the supplement stores an empty one.
        assertEquals("", shop.idNumber);
    }

    /** A verified fast-in shop logs in and takes the home tab's prompt to the quota screen, the camera and album allowed. */
    private IncreaseQuotaActivity openQuotaScreen() {
        // A verified shop that came in by fast-in is what makes the home tab show the quota
        // prompt.
        shop.authStatus = "02";
        server.store().state(shop).registerSource = "fastin";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = app.login(phone, "pass111");
        IncreaseQuotaDialog[] ask = new IncreaseQuotaDialog[1];
        // A one-element array carries the dialog out of the lambda. The test also waits for its
        // view, since the dialog fragment can be found before its view exists.
        await(() -> (ask[0] = (IncreaseQuotaDialog) main.getSupportFragmentManager().findFragmentByTag("FlashPayDialog")) != null && ask[0].getView() != null);
        ask[0].getView().findViewById(R.id.tvTi).performClick();
        IncreaseQuotaActivity quota = app.follow();
        return quota;
    }

    /**
     * Joins the titles of the grid's visible tiles, each followed by a comma, e.g. "A,B,".
     * Children without a tvItem are skipped.
     */
    private static String tiles(RecyclerView grid) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.tvItem);
            if (title != null) all.append(title.getText()).append(',');
        }
        return all.toString();
    }
}
