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

/** An MP63 (MF SDK, MfPosAdapter) through UenPosManager: found by its name, connected, keyed, card read, MAC. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class MfReaderTest {

    @Test
    public void mp63ReadsTheCardWithItsPinAndMacsTheTrade() {
        ReaderHost host = new ReaderHost();
        String sn = StandInCard.serial();
        UenPosManager m = host.init(sn, "MP63", "12.34");

        host.connect(m, sn, sn, "00:11:22:33:44:55");
        m.getDeviceId();
        assertEquals(sn, host.next("getDeviceId"));
        m.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));

        m.swipeCard("12.34");
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        assertEquals(StandInCard.pan(), card.getCardNumber());
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        assertTrue(card.getPin(), card.getPin().matches("[0-9A-F]{16}"));
        assertTrue(card.getEncTrack2(), card.getEncTrack2().startsWith("MF"));
        assertNotNull(card.getIcData());

        m.calMac(null);
        String mac = (String) host.next("onReturnCalMac");
        assertTrue(mac, mac.matches("[0-9A-F]{16}"));
    }

    /** The reader is asked for the amount in fen: 0.50 yuan is 50 fen (not read as an octal "050"). */
    @Test
    public void anAmountUnderOneYuanReachesTheReaderInFen() {
        ReaderHost host = new ReaderHost();
        UenPosManager m = host.init(StandInCard.serial(), "MP63", "0.50");
        m.connectDevice("00:11:22:33:44:55");
        assertEquals(true, host.next("onConnectedDevice"));
        m.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));

        m.swipeCard("0.50");
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        assertTrue(card.getIcData(), card.getIcData().contains("9F0206000000000050"));
    }
}
