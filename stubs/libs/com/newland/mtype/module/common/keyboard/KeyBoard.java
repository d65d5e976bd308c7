package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.Device;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.lcd.DispType;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** Stand-in for the Newland ME3x SDK (not served): the reader's keypad. Nobody stands at the stand-in reader to type an amount: the read times out. */
public class KeyBoard {
    private final Device device;

    public KeyBoard(Device device) {
        this.device = device;
    }

    public void readAmt(DispType dispType, String title, String defaultText, int minLen, int maxLen, int timeout, TimeUnit unit,
                        DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener) {
        device.show(title);
        listener.onEvent(new KeyBoardReadingEvent<BigDecimal>(null, false, new Exception("keypad input timeout")), null);
    }
}
