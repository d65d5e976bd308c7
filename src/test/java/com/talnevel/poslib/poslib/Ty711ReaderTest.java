package com.talnevel.poslib.poslib;

import com.talnevel.poslib.ReaderHost;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.data.SwipeCardInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A TY711 (WHTY SDK, Ty711PosAdapter + Ty711Listener) through UenPosManager: its Bluetooth name is the terminal
 *  number less its 4th and 5th characters. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class Ty711ReaderTest {

    @After
    public void serialBack() {
        System.clearProperty("standin.reader.sn");
    }

    @Test
    public void ty711ReadsTheCardAndMacsTheTrade() {
        System.setProperty("standin.reader.sn", "TY71100000042");
        ReaderHost host = new ReaderHost();
        UenPosManager m = host.init("TY71100000042", "TY711", "12.34");

        host.connect(m, "TY71100000042", "TY700000042", "00:11:22:33:44:66");
        m.getDeviceId();
        assertEquals("TY71100000042", host.next("getDeviceId"));
        m.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));

        m.swipeCard("12.34");
        host.next("onWaitingCard");
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        assertEquals(StandInCard.pan(), card.getCardNumber());
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        assertEquals(StandInCard.sequence(), card.getCardSeqNum());
        assertTrue(card.getPin(), card.getPin().matches("[0-9A-F]{16}"));

        m.calMac(null);
        String mac = (String) host.next("onReturnCalMac");
        assertTrue(mac, mac.matches("[0-9A-F]{8}"));
    }
}
