/*
 * Drives an M368 and an M188 through UenPosManager, taking each expected callback from ReaderHost
 * by name and asserting its value. Both tests follow the same order: init, connect, load the
 * working keys, then swipe. The first swipe yields another updateWorkingKeyResult, so the test
 * swipes again. Each onTransData code is then answered with its doExtraAction until the card data
 * comes. The M368 hands back its PIN block with the card, while the M188 leaves it empty, and the
 * PIN is encrypted afterwards through encPin.
 */
package com.talnevel.poslib.vendors;

import com.talnevel.poslib.ReaderHost;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.data.SwipeCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An M368 (BBPosAdapter -> WisePad SDK) through UenPosManager, answered as DetectDevicePresenter answers it: the
 * chip card's second swipe on updateWorkingKeyResult, and onTransData 502/504/505 with doExtraAction 101/103/104.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class BBPosReaderTest {

    @Test
    public void m368ReadsTheChipCardThroughTheEmvSteps() {
        ReaderHost host = new ReaderHost();
        String sn = StandInCard.serial();
        UenPosManager m = host.init(sn, "M368", "12.34");
        host.connect(m, sn, sn, "00:11:22:33:44:68");

        m.getDeviceId();
        assertEquals(sn, host.next("getDeviceId"));
        m.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));

        m.swipeCard("12.34");
        // onWaitingCard is consumed without checking its value, so the next callback asserted is
        // the second updateWorkingKeyResult.
        host.next("onWaitingCard");
        assertEquals(true, host.next("updateWorkingKeyResult"));
        // swipeCard is repeated with the same amount, and only after this second call does the
        // exchange open with 502.
        m.swipeCard("12.34");
        assertEquals(502, host.next("onTransData"));
        Map<String, String> amount = new HashMap<>();
        amount.put("amount", "12.34");
        // Only 101 takes a map, whose "amount" key carries the same 12.34 as the swipe; the later
        // actions pass null.
        m.doExtraAction(101, amount);
        assertEquals(504, host.next("onTransData"));
        m.doExtraAction(103, null);
        assertEquals(505, host.next("onTransData"));
        m.doExtraAction(104, null);

        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        String pan = StandInCard.pan();
        // The number comes back masked: the first six and last four digits are kept, with
        // pan.length() - 10 asterisks between. A 16-digit PAN gives 6 + 6 + 4, and a 19-digit one
        // uses all nine asterisks, so the expression holds for PANs of 10 to 19 digits.
        assertEquals(pan.substring(0, 6) + "*********".substring(0, pan.length() - 10) + pan.substring(pan.length() - 4), card.getCardNumber());
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        // 16 uppercase hex characters are an 8-byte encrypted PIN block; the PIN text doubles as
        // the failure message.
        assertTrue(card.getPin(), card.getPin().matches("[0-9A-F]{16}"));
        // EMV tag 9F02 (authorised amount), length 06, value 000000001234, that is 12.34 in minor
        // units, so the trade's amount is in the chip data.
        assertTrue(card.getIcData(), card.getIcData().contains("9F0206000000001234"));
    }

    /** The M188 has no keypad: its chip read hands PIN entry to the app (503), and the PIN typed there is encrypted for that card. */
    @Test
    public void m188TakesThePinTypedInTheAppForTheChipCard() {
        ReaderHost host = new ReaderHost();
        String sn = StandInCard.serial();
        UenPosManager m = host.init(sn, "M188", "12.34");
        host.connect(m, sn, sn, "00:11:22:33:44:88");
        m.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));

        m.swipeCard("12.34");
        assertEquals(true, host.next("updateWorkingKeyResult"));
        m.swipeCard("12.34");
        assertEquals(502, host.next("onTransData"));
        Map<String, String> amount = new HashMap<>();
        amount.put("amount", "12.34");
        m.doExtraAction(101, amount);
        // Here 101 is answered with 503 instead of 504, and 102 must be sent before the exchange
        // reaches 504.
        assertEquals(503, host.next("onTransData"));
        m.doExtraAction(102, null);
        assertEquals(504, host.next("onTransData"));
        m.doExtraAction(103, null);
        assertEquals(505, host.next("onTransData"));
        m.doExtraAction(104, null);
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        // No PIN comes with this reader's card data, so getPin() is null.
        assertEquals(null, card.getPin());

        // The PIN is encrypted after the read, and its block arrives as onReturnBlockedPin.
        m.encPin(StandInCard.pin(), null);
        String pin = (String) host.next("onReturnBlockedPin");
        // String.valueOf keeps the failure message usable when pin is null, and the null check
        // stops matches from throwing.
        assertTrue(String.valueOf(pin), pin != null && pin.matches("[0-9A-F]{16}"));
    }
}
