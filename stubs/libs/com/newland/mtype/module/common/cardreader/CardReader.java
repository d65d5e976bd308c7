package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.StandInCard;

/**
 * Stand-in for the Newland ME3x SDK (not served): the card reader module. The card holder presents StandInCard's card as its type says:
 * MAG swiped, NFC tapped, IC inserted; a card presented to an interface the read did not open fails.
 */
public class CardReader {
    private final Device device;

    public CardReader(Device device) {
        this.device = device;
    }

    public void openCardReader(OpenCardType[] types, int timeout, TimeUnit unit, String msg, CardRule rule, DeviceEventListener<OpenCardReaderEvent> listener) {
        device.show(msg);
        String type = StandInCard.type();
        OpenCardType presented = "MAG".equals(type) ? OpenCardType.SWIPER : "NFC".equals(type) ? OpenCardType.NCCARD : OpenCardType.ICCARD;
        OpenCardReaderEvent event;
        if (!Arrays.asList(types).contains(presented)) {
            event = new OpenCardReaderEvent(null, null, new Exception("card interface not open: " + presented));
        } else if (presented == OpenCardType.SWIPER) {
            event = new OpenCardReaderEvent(new ModuleType[]{ModuleType.COMMON_SWIPER}, CardResultType.SWIPE_CARD_SUCCESS, null);
        } else {
            event = new OpenCardReaderEvent(new ModuleType[]{presented == OpenCardType.NCCARD ? ModuleType.COMMON_NCCARD : ModuleType.COMMON_ICCARD}, null, null);
        }
        listener.onEvent(event, null);
    }

    public void cancelCardRead() {
        device.show("");
    }
}
