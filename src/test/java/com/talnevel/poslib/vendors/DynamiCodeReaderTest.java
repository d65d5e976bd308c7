/*
 * Runs a P84 from init to MAC through UenPosManager, taking each expected callback from ReaderHost
 * by name. One swipeCard gives onWaitingCard and then the card data with its PIN block, and calMac
 * follows.
 */
package com.talnevel.poslib.vendors;

import com.talnevel.poslib.ReaderHost;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.data.SwipeCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A P84 (DynamiCodePosAdapter -> DynamiCode SDK) through UenPosManager: found, connected, keyed, read with the keypad PIN, MAC. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class DynamiCodeReaderTest {

    @Test
    public void p84ReadsTheChipCardWithItsPinAndMacsTheTrade() {
        ReaderHost host = new ReaderHost();
        String sn = StandInCard.serial();
        UenPosManager m = host.init(sn, "P84", "12.34");
        host.connect(m, sn, sn, "00:11:22:33:44:84");

        m.getDeviceId();
        assertEquals(sn, host.next("getDeviceId"));
        m.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));

        m.swipeCard("12.34");
        host.next("onWaitingCard");
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        // The PAN comes back unmasked, equal to StandInCard.pan().
        assertEquals(StandInCard.pan(), card.getCardNumber());
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        assertTrue(card.getPin(), card.getPin().matches("[0-9A-F]{16}"));
        // For this reader the card sequence number is checked, and the chip data's amount tag is
        // not.
        assertEquals(StandInCard.sequence(), card.getCardSeqNum());

        m.calMac(null);
        // calMac is given null data, and the reply must be 16 uppercase hex characters, an 8-byte
        // MAC.
        assertTrue(((String) host.next("onReturnCalMac")).matches("[0-9A-F]{16}"));
    }
}
