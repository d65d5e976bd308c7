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

/** A UPOS QPOS (fncat SDK, UPosAdapter) through UenPosManager: its Bluetooth name is "UPOS" and the terminal number
 *  from its 7th character; the reader MACs the trade while it reads the card. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class UPosReaderTest {

    @After
    public void serialBack() {
        System.clearProperty("standin.reader.sn");
    }

    @Test
    public void qposReadsTheCardAndGivesTheTradesMac() {
        System.setProperty("standin.reader.sn", "QPOS00123456");
        ReaderHost host = new ReaderHost();
        UenPosManager m = host.init("QPOS00123456", "UPOS_QPOS", "12.34");

        host.connect(m, "QPOS00123456", "UPOS-123456", "00:11:22:33:44:77");
        m.getDeviceId();
        assertEquals("QPOS00123456", host.next("getDeviceId"));
        m.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));

        m.swipeCard("12.34");
        host.next("onWaitingCard");
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        assertEquals(StandInCard.pan(), card.getCardNumber());
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        assertEquals(StandInCard.sequence().substring(1), card.getCardSeqNum());
        assertTrue(card.getPin(), card.getPin().matches("[0-9A-F]{16}"));

        m.calMac(null);
        String mac = (String) host.next("onReturnCalMac");
        assertTrue(mac, mac.matches("[0-9A-F]{8}"));
    }
}
