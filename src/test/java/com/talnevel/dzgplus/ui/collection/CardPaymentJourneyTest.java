package com.talnevel.dzgplus.ui.collection;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevel.dzgplus.adapter.TerminalTypesAdapter;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.enums.GridItem;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.account.DealingDetailActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.terminal.BindTerminalActivity;
import com.talnevel.dzgplus.ui.terminal.ConnectTerminalActivity;
import com.talnevel.dzgplus.ui.terminal.MyTerminalInfoActivity;
import com.talnevel.dzgplus.ui.terminal.TerminalTypesActivity;
import com.talnevel.klehb.R;
import com.talnevel.poslib.UenPosManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import standin.StandInCard;
import standin.XmsReader;
import stubserver.Store;

import static com.talnevel.dzgplus.testing.AppJourney.click;
import static com.talnevel.dzgplus.testing.AppJourney.type;
import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 刷卡收款 as a merchant takes it: from LaunchActivity through a typed login, the reader bound through the
 * terminal screens (found over Bluetooth), then card payments from the home tab's tile, each signed by the
 * card holder on the pad, and the trades in the dealing tab and their detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CardPaymentJourneyTest {

    private static final String MAC = "00:11:22:33:44:55";

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public AppJourney app = new AppJourney();

    /** The HM30's reader at the far end of the current link (the project's own driver talks to it). */
    private XmsReader hm30;
    private BluetoothSocket hm30Socket;
    /** The audio reader at hand, when a test has one: the phone's broadcast of it plugged into the headset jack. */
    private Intent jack;

    @After
    public void clearReader() {
        if (hm30 != null) hm30.stop();
        UenPosManager.getInstance().setOnlyGetDeviceId(false);
        for (String p : new String[]{"standin.reader.sn", "standin.card.pan", "standin.card.type"}) System.clearProperty(p);
    }

    /** A new shop with its real name and settlement card, as the real-name screens leave it; its reader of the model at hand. */
    private Store.Account shopWithReaderAtHand(String model) throws Exception {
        String phone = "135" + String.format("%08d", (int) (Math.random() * 1e8));
        Store.Account account = server.store().register(phone, "pass111");
        StubServerRule.Reply<String> real = new StubServerRule.Reply<>();
        new ShopServiceImpl(null).perfectShopInfo(ParamServiceProvider.instance.getParamService().submitMerchantProfile(phone, "小店", "路1号",
                "东城", "北京", "北京", "张三", "6217000000000000004", "11010119900307001X", phone, "5411"), real);
        real.get();
        System.setProperty("standin.reader.sn", model + String.format("%08d", (int) (Math.random() * 1e8)));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(reader).setName(StandInCard.serial());
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        return account;
    }

    /** A new Bluetooth link, as the phone gives one for each connection (Robolectric keeps one socket until reset). */
    private void newLink(boolean ownDriver) throws Exception {
        ShadowBluetoothDevice.reset();
        if (!ownDriver) return;
        if (hm30 != null) {
            // The phone reports the last link's end (XmsReader sees its socket closed), and the driver has
            // finished closing it (it waits a second after the report), before the next link opens.
            BluetoothSocket last = hm30Socket;
            await(() -> !last.isConnected());
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            hm30.stop();
        }
        hm30Socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        hm30 = new XmsReader(shadowOf(hm30Socket).getOutputStreamSink(), shadowOf(hm30Socket).getInputStreamFeeder(), RuntimeEnvironment.getApplication(), hm30Socket, MAC);
        hm30.start();
    }

    /**
     * Plugs the audio reader at hand in once a driver listens to the jack: Robolectric, unlike Android, hands a
     * sticky broadcast to a receiver within its registration, before the reader layer holds the driver.
     */
    private void plugIn() {
        if (jack == null) return;
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(jack));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(jack);
    }

    /** Closes a screen that has finished, as Android does, and lets the reader layer let go of its link (or of the jack). */
    private void close(Activity screen) {
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        android.callActivityOnPause(screen);
        android.callActivityOnStop(screen);
        android.callActivityOnDestroy(screen);
        if (jack == null) {
            await(() -> !UenPosManager.getInstance().isConnected());
        } else {
            // the audio reader is pulled out once its driver has let go, so that the next driver hears it plugged in later (plugIn)
            await(() -> !shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(jack));
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home tab's tile. */
    private static void tapTile(MainActivity main, GridItem tile) {
        main.showTab(MainActivity.TAB_HOME);
        RecyclerView grid = main.findViewById(R.id.rvHomeFeature);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) == tile) adapter.getOnItemClickListener().onItemClick(adapter, null, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first reader that a connect screen lists, once it lists one. */
    private static void pickListedReader(Activity screen) {
        LinearLayout found = screen.findViewById(R.id.llDevices);
        await(() -> found.getChildCount() > 0);
        found.getChildAt(0).performClick();
    }

    /** 刷卡收款 asks for a terminal first: 去绑定, 蓝牙, the model. */
    private TerminalTypesActivity pickModel(MainActivity main, String model) {
        tapTile(main, GridItem.SWIPING_CARD);
        DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CallDialog");
        assertEquals("请先绑定终端", ((TextView) ask.getView().findViewById(R.id.tvDialogContent)).getText().toString());
        ask.getView().findViewById(R.id.tvDialogConfirm).performClick();
        Activity choose = app.follow();
        click(choose, R.id.rlBluetooth);
        TerminalTypesActivity types = app.follow();
        RecyclerView list = types.findViewById(R.id.rcvTerminalTypes);
        TerminalTypesAdapter adapter = (TerminalTypesAdapter) list.getAdapter();
        await(() -> adapter.getItemCount() == server.store().terminalModels.size());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (model.equals(adapter.getItem(i).getType())) adapter.getOnItemClickListener().onItemClick(adapter, null, i);
        }
        return types;
    }

    /** The model's reader bound as found over Bluetooth. */
    private void bindOverBluetooth(MainActivity main, String model, boolean ownDriver) throws Exception {
        pickModel(main, model);
        newLink(ownDriver);
        ConnectTerminalActivity connect = app.follow();
        pickListedReader(connect);
        await(connect::isFinishing);
        close(connect);
    }

    /** Takes a payment from the home tab's tile on the bound reader, with the card holder's signature; returns the result line. */
    private String pay(MainActivity main, String amount, boolean ownDriver) throws Exception {
        newLink(ownDriver);
        tapTile(main, GridItem.SWIPING_CARD);
        ConnectTerminalActivity connect = app.follow();
        plugIn();
        // After a bind over Bluetooth the reader layer lists the readers it finds (left as the code has it).
        LinearLayout found = connect.findViewById(R.id.llDevices);
        await(() -> connect.isFinishing() || found.getChildCount() > 0);
        if (!connect.isFinishing()) found.getChildAt(0).performClick();
        await(connect::isFinishing);
        SwipingCardActivity screen = app.follow();
        close(connect);
        newLink(ownDriver);

        type(screen, R.id.etAmount, amount);
        click(screen, R.id.tvCollect);
        plugIn();
        LinearLayout readers = screen.findViewById(R.id.llDevices);
        View sign = screen.findViewById(R.id.llSign);
        View pin = screen.findViewById(R.id.llPin);
        await(() -> sign.getVisibility() == View.VISIBLE || pin.getVisibility() == View.VISIBLE || readers.getChildCount() > 0);
        if (sign.getVisibility() != View.VISIBLE && pin.getVisibility() != View.VISIBLE) readers.getChildAt(0).performClick();
        // A reader without a keypad: the card holder types the PIN on the phone.
        await(() -> sign.getVisibility() == View.VISIBLE || pin.getVisibility() == View.VISIBLE);
        if (pin.getVisibility() == View.VISIBLE) {
            type(screen, R.id.etPin, StandInCard.pin());
            click(screen, R.id.tvPinConfirm);
        }
        await(() -> sign.getVisibility() == View.VISIBLE);
        View pad = screen.findViewById(R.id.signView);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 40, 0));
        click(screen, R.id.tvSignConfirm);
        TextView result = screen.findViewById(R.id.tvResult);
        await(() -> result.getText().toString().matches("\\d+ .*"));
        String line = result.getText().toString();
        close(screen);
        return line;
    }

    /** The dealing tab lists the shop's trades, newest first, with these amounts, each dated today. */
    private static RecyclerView dealtToday(MainActivity main, String... amounts) {
        main.showTab(MainActivity.TAB_DEALING);
        RecyclerView list = main.findViewById(R.id.rvDealHistory);
        await(() -> list.getAdapter().getItemCount() == amounts.length && list.getChildCount() == amounts.length
                && list.getChildAt(0).findViewById(R.id.tvDealingTradeAmount) != null);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (int row = 0; row < amounts.length; row++) {
            assertEquals(amounts[row], ((TextView) list.getChildAt(row).findViewById(R.id.tvDealingTradeAmount)).getText().toString());
            assertTrue(((TextView) list.getChildAt(row).findViewById(R.id.tvDealingTradeDate)).getText().toString().startsWith(today));
        }
        return list;
    }

    @Test
    public void takesSignedChipAndStripePaymentsOnAnMp63BoundOverBluetoothAndListsThem() throws Exception {
        Store.Account account = shopWithReaderAtHand("MP63");
        MainActivity main = app.login(account.phone, "pass111");
        bindOverBluetooth(main, "MP63", false);
        assertEquals(StandInCard.serial(), account.termNo);
        main.showTab(MainActivity.TAB_USER);
        click(main, R.id.rlUserTerminal);
        assertEquals(MyTerminalInfoActivity.class, app.follow().getClass());

        assertTrue(pay(main, "100.00", false).startsWith("00"));
        System.setProperty("standin.card.pan", "6258040000000000000");
        System.setProperty("standin.card.type", "MAG");
        assertTrue(pay(main, "55.00", false).startsWith("00"));

        assertEquals(2, account.trades.size());
        for (Store.Trade trade : account.trades) {
            byte[] png = Base64.decode(trade.signature, Base64.DEFAULT);
            assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        }
        RecyclerView list = dealtToday(main, "55.00", "100.00");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        list.getChildAt(0).performClick();
        DealingDetailActivity detail = app.follow();
        TextView amount = detail.findViewById(R.id.tvDealingAmount);
        await(() -> "55.00".equals(amount.getText().toString()));
        assertEquals("尾号0000", ((TextView) detail.findViewById(R.id.tvDealingOrderBankNumber)).getText().toString());
        assertEquals("刷卡T0", ((TextView) detail.findViewById(R.id.tvDealingOrderType)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tvDealingOrderDate)).getText().toString().startsWith(today));
    }

    @Test
    public void takesASignedPaymentOnAnHm30BoundOverBluetooth() throws Exception {
        Store.Account account = shopWithReaderAtHand("HM30");
        MainActivity main = app.login(account.phone, "pass111");
        bindOverBluetooth(main, "HM30", true);
        assertEquals(StandInCard.serial(), account.termNo);

        assertTrue(pay(main, "100.00", true).startsWith("00"));
        assertEquals(10000L, account.trades.get(0).amount);
        assertTrue(account.trades.get(0).signature.length() > 0);
    }

    @Test
    public void takesChipAndStripePaymentsWithPinsOnTheAudioJackReaderBoundByItsNumber() throws Exception {
        Store.Account account = shopWithReaderAtHand("ICSK");
        jack = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1);
        MainActivity main = app.login(account.phone, "pass111");
        TerminalTypesActivity types = pickModel(main, "ICSKTPOS");
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) types.getSupportFragmentManager().findFragmentByTag("TerminalTypesActivity")).getView().findViewById(R.id.tvDialogConfirm).performClick();
        BindTerminalActivity bind = app.follow();
        click(bind, R.id.tvBind);
        assertEquals("请输入机具号", ShadowToast.getTextOfLatestToast());
        // The serial printed on the reader is not the id the app reads from it (its KSN: the serial's bytes in hex).
        type(bind, R.id.etTerminalNo, StandInCard.serial());
        click(bind, R.id.tvBind);
        await(() -> "不支持的终端".equals(ShadowToast.getTextOfLatestToast()));
        StringBuilder id = new StringBuilder();
        for (byte b : StandInCard.serial().getBytes()) id.append(String.format("%02X", b));
        type(bind, R.id.etTerminalNo, id.toString());
        click(bind, R.id.tvBind);
        await(bind::isFinishing);
        assertEquals(id.toString(), account.termNo);

        assertTrue(pay(main, "100.00", false).startsWith("00"));
        System.setProperty("standin.card.pan", "6258040000000000000");
        System.setProperty("standin.card.type", "MAG");
        assertTrue(pay(main, "55.00", false).startsWith("00"));
        for (Store.Trade trade : account.trades) assertTrue(trade.signature.length() > 0);
        dealtToday(main, "55.00", "100.00");
    }
}
