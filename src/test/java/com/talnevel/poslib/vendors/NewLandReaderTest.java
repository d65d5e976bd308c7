/*
 * Runs an ME30 through UenPosManager in two trades, a 12.34 sale and a 0.00 balance enquiry,
 * taking each expected callback from ReaderHost by name. Both connect with the serial minus its
 * fifth character as the announced name, load the keys and swipe once. The sale checks the number,
 * sequence, PIN block, track 2 and chip data, then a MAC. The enquiry sets the static
 * PosConfig.businessType before connecting and checks only the number and PIN block.
 */
package com.talnevel.poslib.vendors;

import com.talnevel.poslib.ReaderHost;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.BusinessType;
import com.talnevel.poslib.data.SwipeCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An ME30 (NewLandAdapter -> XDLPosManager -> Newland SDK) through UenPosManager: found, connected, keyed, read, MAC. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class NewLandReaderTest {

    @Test
    public void me30ReadsTheChipCardWithItsPinAndMacsTheTrade() {
        ReaderHost host = new ReaderHost();
        String sn = StandInCard.serial();
        UenPosManager m = host.init(sn, "ME30", "12.34");
        // An ME30 announces itself without the terminal number's fifth character.
        host.connect(m, sn, sn.substring(0, 4) + sn.substring(5), "00:11:22:33:44:30");

        m.getDeviceId();
        assertEquals(sn, host.next("getDeviceId"));
        m.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));

        m.swipeCard("12.34");
        host.next("onWaitingCard");
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        assertEquals(StandInCard.pan(), card.getCardNumber());
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        assertEquals(StandInCard.sequence(), card.getCardSeqNum());
        assertTrue(card.getPin(), card.getPin().matches("[0-9A-F]{16}"));
        // In hex track 2 the PAN is followed by D, the field separator, so the track must start
        // with the card's PAN.
        assertTrue(card.getEncTrack2(), card.getEncTrack2().startsWith(StandInCard.pan() + "D"));
        // Tag 9F02, length 06, value 000000001234 is the 12.34 amount in minor units.
        assertTrue(card.getIcData(), card.getIcData().contains("9F0206000000001234"));

        m.calMac(null);
        String mac = (String) host.next("onReturnCalMac");
        assertNotNull(mac);
        // assertNotNull fails plainly on a missing MAC before matches could throw on null.
        assertTrue(mac, mac.matches("[0-9A-F]{16}"));
    }

    /** A balance enquiry reads the whole card with its PIN (the bank needs both), not just the card number. */
    @Test
    public void me30BalanceEnquiryReadsTheCardWithItsPin() {
        ReaderHost host = new ReaderHost();
        String sn = StandInCard.serial();
        UenPosManager m = host.init(sn, "ME30", "0.00");
        // businessType is a static field, so this setting remains for anything run later in the
        // same process.
        PosConfig.businessType = BusinessType.BALANCE_QUERY;
        host.connect(m, sn, sn.substring(0, 4) + sn.substring(5), "00:11:22:33:44:31");
        m.updateWorkingKey(ReaderHost.DES_KEY, ReaderHost.PIN_KEY, ReaderHost.MAC_KEY);
        assertEquals(true, host.next("updateWorkingKeyResult"));

        m.swipeCard("0.00");
        // Unlike the sale, no onWaitingCard is taken before the card data here.
        SwipeCardInfo card = (SwipeCardInfo) host.next("onSwipeCardData");
        assertEquals(StandInCard.pan(), card.getCardNumber());
        // A PIN block is expected even at amount 0.00.
        assertTrue(card.getPin(), card.getPin().matches("[0-9A-F]{16}"));
    }
}
