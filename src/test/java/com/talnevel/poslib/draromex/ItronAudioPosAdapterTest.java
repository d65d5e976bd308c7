package com.talnevel.poslib.draromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.data.PosType;
import com.talnevel.poslib.data.SwipeCardInfo;
import com.talnevel.poslib.impl.ItronAudioPosAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInCard;

/**
 * The audio-jack reader (PosType.ITRONAUDIO) as UenPosManager drives ItronAudioPosAdapter: the
 * reader plugged into the headset jack, its device id, then a card read. The reader behind the
 * audio modem stand-in presents StandInCard's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ItronAudioPosAdapterTest {

    private ItronAudioPosAdapter adapter;
    private final PosEvents events = new PosEvents();

    @Before
    public void plugIn() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        adapter = new ItronAudioPosAdapter();
        adapter.initPos(app, new PosInfo("ICSKTPOS", PosType.ITRONAUDIO, "ICSKTPOS", "", true, false), events);
    }

    @After
    public void unplug() {
        adapter.destorySDK();
    }

    @Test
    public void readsTheStandInCardOnce() throws Exception {
        assertEquals("connected", events.next());
        assertTrue(adapter.isConnected());

        adapter.getDeviceId();
        StringBuilder serialHex = new StringBuilder();
        for (byte b : StandInCard.serial().getBytes()) serialHex.append(String.format("%02X", b));
        assertEquals("deviceId " + serialHex, events.next());

        adapter.swipeCard("12.34");
        assertEquals("waiting", events.next());
        assertEquals("card", events.next());
        SwipeCardInfo card = events.card;
        assertEquals(StandInCard.pan(), card.getCardNumber());
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        assertNotNull(card.getIcData());
        // one read, one card: the reader's receiver is registered once however often it is asked
        assertNull(events.pending());
    }
}
