package com.talnevel.poslib.xgd;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.talnevel.poslib.ReaderHost;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.SwipeCardInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.UUID;

import standin.K205Reader;
import standin.ReaderCrypto;
import standin.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The K205 (XgdPosAdapter -> DeviceEngine -> oaf SDK -> SPP link) as UenPosManager drives it, against the stand-in
 * reader on Robolectric's Bluetooth socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XgdPosAdapterTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private final ReaderHost host = new ReaderHost();
    private UenPosManager pos;
    private Runnable reader;

    @Before
    public void connect() throws Exception {
        // Robolectric gives every device the same socket: the reader sits on its streams
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The reader gets the socket's output sink, where the SDK's writes land, and its input
        // feeder, which the SDK reads from. It is started before init and connect so that it is
        // already on the streams for the first exchange.
        reader = new K205Reader(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder()).start();
        pos = host.init(StandInCard.serial(), "K205", "12.34");
        host.connect(pos, StandInCard.serial(), StandInCard.serial(), ADDRESS);
    }

    @After
    public void disconnect() {
        pos.destorySDK();
        pos.resetPosStatus();
        reader.run();
        // System properties outlive a test. Without this, the MAG type and track 2 set by the
        // stripe tests would reach the next test, which expects a chip card when nothing is set.
        System.clearProperty("standin.card.type");
        System.clearProperty("standin.card.track2");
    }

    @Test
    public void readsTheCardAndComputesMacAndField59() {
        pos.getDeviceId();
        assertEquals(StandInCard.serial(), host.next("getDeviceId"));
        pos.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));

        pos.swipeCard("12.34");
        host.next("onWaitingCard");
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        assertEquals(StandInCard.pan(), card.getCardNumber());
        assertEquals(StandInCard.sequence(), card.getCardSeqNum());
        // EMV tag 9F02 is the amount authorised, six BCD bytes: swipeCard("12.34") becomes 1234
        // minor units, written as 000000001234.
        assertTrue(card.getIcData().contains("9F0206000000001234"));
        // the card holder's PIN, typed on the reader, under the PIN key loaded
        assertEquals(ReaderCrypto.hex(ReaderCrypto.pinBlock(ReaderCrypto.hex(ReaderHost.PIN_KEY.substring(0, 32)),
                StandInCard.pin(), StandInCard.pan())), card.getPin());

        pos.calMac(new HashMap<>());
        // The MAC comes back as eight uppercase hex digits, that is four bytes.
        assertTrue(((String) host.next("onReturnCalMac")).matches("[0-9A-F]{8}"));
        pos.getTag59();
        assertTrue(((String) host.next("onReturnTag59")).contains(ReaderCrypto.hex(StandInCard.serial().getBytes())));
        // No callback is left unread once field 59 has been taken.
        assertNull(host.pending());
    }

    @Test
    public void bindingListsTheReadersFound() {
        pos.setOnlyGetDeviceId(true);
        pos.searchBtDevice(host.app);
        host.readerInRange(StandInCard.serial(), ADDRESS);
        PosBtDevice found = (PosBtDevice) host.next("onFoundBtDevice");
        assertEquals(StandInCard.serial(), found.getName());
        assertEquals(ADDRESS, found.getAddress());
        pos.stopSearchDevice();
    }

    @Test
    public void keysThatFailTheirCheckValueAreRefused() {
        // Keeps the PIN key's first 32 hex digits and puts the MAC key's text from index 16 after
        // them. As the name has it, the check value then no longer belongs to the key, so the
        // update must answer false.
        String pinKeyWithMacKeysCheck = ReaderHost.PIN_KEY.substring(0, 32) + ReaderHost.MAC_KEY.substring(16);
        pos.updateWorkingKey(ReaderHost.DES_KEY, pinKeyWithMacKeysCheck, ReaderHost.MAC_KEY);
        assertEquals(false, host.next("updateWorkingKeyResult"));
    }

    @Test
    public void aStripeCardTakesThePinOnTheKeypad() {
        System.setProperty("standin.card.type", "MAG");
        // Track 2 is PAN=YYMM followed by service code 101. A first service-code digit other than
        // 2 or 6 marks a card with no chip, so this stripe read is accepted.
        System.setProperty("standin.card.track2", StandInCard.pan() + "=" + StandInCard.expiry() + "1010000000000");
        pos.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        host.next("updateWorkingKeyResult");
        pos.swipeCard("12.34");
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        assertEquals(SwipeCardInfo.TYPE_CARD_NOT_IC, card.getCardType());
        assertEquals(StandInCard.pan(), card.getCardNumber());
        // track 2 alone (no track 3 after it), its card number clear
        assertTrue(card.getEncTrack2().matches(StandInCard.pan() + "D[0-9A-F]{18}"));
        // The PIN block typed on the keypad is eight bytes, sixteen hex digits.
        assertTrue(card.getPin().matches("[0-9A-F]{16}"));
    }

    @Test
    public void aChipCardsStripeIsRefused() {
        System.setProperty("standin.card.type", "MAG");
        pos.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        host.next("updateWorkingKeyResult");
        pos.swipeCard("12.34");
        assertEquals("100 IC不能降级使用", host.next("onPosCommonError"));
        // The refusal ends the read: no card data follows it.
        assertNull(host.pending());
    }
}
