package com.talnevel.poslib.poslib;

import com.talnevel.poslib.ReaderHost;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.data.SwipeCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An F80 (Brilliance SDK, XinChenPosAdapter) through UenPosManager: found, connected, keyed, card read, the PIN
 *  the app took encrypted for the card read, MAC. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class XinChenReaderTest {

    @Test
    public void f80ReadsTheCardEncryptsThePinAndMacsTheTrade() {
        ReaderHost host = new ReaderHost();
        String sn = StandInCard.serial();
        UenPosManager m = host.init(sn, "F80", "12.34");

        host.connect(m, sn, sn, "00:11:22:33:44:88");
        m.getDeviceId();
        assertEquals(sn, host.next("getDeviceId"));
        m.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));
        host.next("onWaitingCard");

        m.swipeCard("12.34");
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        assertEquals(StandInCard.pan(), card.getCardNumber());
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        assertNotNull(card.getIcData());

        m.encPin("654321", null);
        String pin = (String) host.next("onReturnBlockedPin");
        assertTrue(pin, pin.matches("[0-9A-F]{16}"));
        m.calMac(null);
        String mac = (String) host.next("onReturnCalMac");
        assertTrue(mac, mac.matches("[0-9A-F]{8}"));
    }
}
