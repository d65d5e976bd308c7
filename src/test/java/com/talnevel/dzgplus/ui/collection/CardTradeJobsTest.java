package com.talnevel.dzgplus.ui.collection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.Terminal;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.pos.PosTradeType;
import com.talnevel.dzgplus.data.response.LoginResponse;
import com.talnevel.dzgplus.global.TerminalOperateType;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.terminal.BindTerminalActivity;
import com.talnevel.dzgplus.ui.terminal.ConnectTerminalActivity;
import com.talnevel.klehb.R;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.data.PosType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import standin.StandInCard;
import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card-present trade through the app's screens against the server replacement: binding a card reader
 * (by its number, or the one found over Bluetooth) and taking a card payment on the bound reader (the MP63
 * stand-in presents StandInCard's card and serial; SR50F, on the TY711 stand-in, has no keypad), by card
 * (quick pay, 300) or contactless (304).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CardTradeJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The stand-in reader's serial number, a new one for each test (the server replacement keeps terminals bound). */
    private static String newSerial() {
        System.setProperty("standin.reader.sn", "MP63" + String.format("%08d", (int) (Math.random() * 1e8)));
        return StandInCard.serial();
    }

    /** The screen a test opened; closed after it, so that it leaves the event bus and the reader. */
    private org.robolectric.android.controller.ActivityController<?> opened;

    @After
    public void closeScreenAndDefaultReader() {
        if (opened != null) opened.pause().stop().destroy();
        // A Bluetooth bind leaves the reader layer listing the readers it finds (PosCommunicationModel sets
        // onlyGetDeviceId and nothing clears it); later tests in this JVM start as after a start of the app.
        UenPosManager.getInstance().setOnlyGetDeviceId(false);
        System.clearProperty("standin.reader.sn");
        System.clearProperty("standin.card.pan");
        System.clearProperty("standin.card.type");
    }

    /** A new shop, logged in as the login screens do (appLogin, then User.init). */
    private Store.Account login() throws Exception {
        return login(null);
    }

    /** A real-named shop whose MP63 terminal is the given one, logged in. */
    private Store.Account login(String terminal) throws Exception {
        return login(terminal, "MP63");
    }

    /** A real-named shop whose terminal of the given model is the given one, logged in. */
    private Store.Account login(String terminal, String model) throws Exception {
        MerchantApi p = ParamServiceProvider.instance.getParamService();
        String phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        Store.Account account = server.store().register(phone, "pass111");
        if (terminal != null) {
            account.termNo = terminal;
            account.termType = model;
            account.authStatus = "02";
        }
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        String token = SaxParser.parser(StubServerRule.call(api.getTokenId(p.queryPhoneInfo("199006", phone)))).get("TOKENID");
        LoginResponse login = StubServerRule.call(api.appLogin(p.loginByPhone("199002", phone, "pass111", token, "获取不到")));
        User.INSTANCE.init(login);
        return account;
    }

    /** A reader within reach: Bluetooth on, the reader bonded under the given name. */
    private static void readerAtHand(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
    }

    /** Opens the card-collection screen for a quick-pay trade (300), enters the amount and collects. */
    private TextView collect(String amount) {
        return collect(300, amount);
    }

    /** The card holder signs on the pad once the screen asks, and confirms. */
    private void sign() {
        android.view.View pad = opened.get().findViewById(R.id.llSign);
        await(() -> pad.getVisibility() == android.view.View.VISIBLE);
        opened.get().findViewById(R.id.tvSignConfirm).performClick();
    }

    /** Opens the card-collection screen for the trade type, enters the amount and collects. */
    private TextView collect(int tradeType, String amount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwipingCardActivity.class)
                .putExtra("pos_trade_type", PosTradeType.fromCode(tradeType));
        opened = Robolectric.buildActivity(SwipingCardActivity.class, intent).setup();
        SwipingCardActivity screen = (SwipingCardActivity) opened.get();
        ((EditText) screen.findViewById(R.id.etAmount)).setText(amount);
        screen.findViewById(R.id.tvCollect).performClick();
        return screen.findViewById(R.id.tvResult);
    }

    @Test
    public void bindsTheEnteredTerminalToTheShop() throws Exception {
        newSerial();
        Store.Account account = login();
        BindTerminalActivity screen = Robolectric.buildActivity(BindTerminalActivity.class).setup().get();

        ((EditText) screen.findViewById(R.id.etTerminalNo)).setText(StandInCard.serial());
        screen.findViewById(R.id.tvBind).performClick();
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(StandInCard.serial(), account.termNo);
        assertEquals(PosType.MP63, Terminal.INSTANCE.getPosInfo().getPosType());
    }

    @Test
    public void bindsTheReaderFoundOverBluetooth() throws Exception {
        newSerial();
        Store.Account account = login();
        readerAtHand(StandInCard.serial());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectTerminalActivity.class)
                .putExtra("operate_type", TerminalOperateType.TYPE_BIND).putExtra("terminal_type", "MP63").putExtra("terminal_prefix", "MP");
        opened = Robolectric.buildActivity(ConnectTerminalActivity.class, intent).setup();
        ConnectTerminalActivity screen = (ConnectTerminalActivity) opened.get();

        LinearLayout found = screen.findViewById(R.id.llDevices);
        await(() -> found.getChildCount() > 0);
        assertEquals(StandInCard.serial(), ((TextView) found.getChildAt(0)).getText().toString());
        found.getChildAt(0).performClick();
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(StandInCard.serial(), account.termNo);
    }

    @Test
    public void takesACardPaymentOnTheBoundReader() throws Exception {
        Store.Account account = login(newSerial());
        readerAtHand(StandInCard.serial());

        TextView result = collect("100.00");
        sign();
        await(() -> result.getText().toString().startsWith("00"));

        assertEquals(1, account.trades.size());
        assertEquals(10000L, account.trades.get(0).amount);
        assertEquals(StandInCard.pan(), account.trades.get(0).cardNo);
    }

    @Test
    public void takesAContactlessPaymentFromAnNfcCard() throws Exception {
        System.setProperty("standin.card.type", "NFC");
        Store.Account account = login(newSerial());
        readerAtHand(StandInCard.serial());

        TextView result = collect(304, "100.00");
        sign();
        await(() -> result.getText().toString().startsWith("00"));

        assertEquals(1, account.trades.size());
        assertEquals("33", account.trades.get(0).tradeType);
    }

    @Test
    public void takesThePinInTheAppForAReaderWithoutKeypad() throws Exception {
        // SR50F (on the TY711 adapter) has no keypad; it answers to its serial less the model's 4th and 5th characters.
        System.setProperty("standin.reader.sn", "SR50F" + String.format("%07d", (int) (Math.random() * 1e7)));
        String serial = StandInCard.serial();
        Store.Account account = login(serial, "SR50F");
        readerAtHand(serial.substring(0, 3) + serial.substring(5));

        TextView result = collect("100.00");
        android.view.View pinRow = opened.get().findViewById(R.id.llPin);
        await(() -> pinRow.getVisibility() == android.view.View.VISIBLE);
        ((EditText) opened.get().findViewById(R.id.etPin)).setText(StandInCard.pin());
        opened.get().findViewById(R.id.tvPinConfirm).performClick();
        sign();
        await(() -> result.getText().toString().startsWith("00"));

        assertEquals(1, account.trades.size());
        assertEquals(StandInCard.pan(), account.trades.get(0).cardNo);
    }

    @Test
    public void refusesAReaderThatIsNotTheShopsTerminal() throws Exception {
        // The shop's terminal is another one than the reader at hand, though the reader answers to its name.
        String other = "MP63" + String.format("%08d", (int) (Math.random() * 1e8));
        Store.Account account = login(other);
        readerAtHand(other);

        TextView result = collect("100.00");
        await(() -> result.getText().toString().equals("不是该用户绑定的终端"));

        assertTrue(account.trades.isEmpty());
    }

    @Test
    public void showsTheServersRefusalOfAnUnknownCard() throws Exception {
        System.setProperty("standin.card.pan", "6011000000000004");
        Store.Account account = login(newSerial());
        readerAtHand(StandInCard.serial());

        TextView result = collect("100.00");
        sign();
        await(() -> result.getText().toString().startsWith("5001"));

        assertTrue(account.trades.isEmpty());
        assertEquals(0L, account.balance);
    }

    @Test
    public void anEmptyOrZeroAmountIsRefusedWithItsMessage() throws Exception {
        Store.Account account = login(newSerial());

        collect("");
        assertEquals("请输入收款金额", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        opened.pause().stop().destroy();
        collect("0");
        await(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).endsWith("交易金额有误"));

        assertTrue(account.trades.isEmpty());
    }
}
