package com.talnevel.poslib.draromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.talnevel.poslib.ReaderHost;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.data.SwipeCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInCard;

/**
 * The audio-jack reader ("ICSKTPOS") as the trade flow drives it through UenPosManager and
 * ItronAudioPosAdapter: plugged into the headset jack, its device id, then a card read. The
 * reader behind the audio modem stand-in presents StandInCard's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ItronAudioPosAdapterTest {

    @Test
    public void readsTheStandInCardOnce() {
        ReaderHost host = new ReaderHost();
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        UenPosManager m = host.init(StandInCard.serial(), "ICSKTPOS", "12.34");
        assertEquals(true, host.next()[1]);

        m.getDeviceId();
        StringBuilder serialHex = new StringBuilder();
        for (byte b : StandInCard.serial().getBytes()) serialHex.append(String.format("%02X", b));
        // the reader's key serial number as CSwiper.getKSN gives it: its bytes in hex
        assertEquals(serialHex.toString(), host.next()[1]);

        m.swipeCard("12.34");
        assertEquals("onWaitingCard", host.next()[0]);
        SwipeCardInfo card = (SwipeCardInfo) host.next()[1];
        assertEquals(StandInCard.pan(), card.getCardNumber());
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        assertNotNull(card.getIcData());
        // one read, one card: the reader's receiver is registered once however often it is asked
        assertNull(host.pending());
        m.destorySDK();
    }
}
