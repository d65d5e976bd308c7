package com.dorvovan.oaf.api.pinpad;

import com.dorvovan.oaf.api.display.DisplayModeEnum;

public class PinPadEntity {

    /** Seconds the reader waits for the PIN. */
    private final int timeOut;
    /** Screen line of the PIN prompt. */
    private final int line;
    private final DisplayModeEnum displayMode;
    private int tpkType;

    public PinPadEntity(int timeOut, int line, DisplayModeEnum displayMode) {
        this.timeOut = timeOut;
        this.line = line;
        this.displayMode = displayMode;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public int getLine() {
        return line;
    }

    public int getTpkType() {
        return tpkType;
    }

    public void setTpkType(int tpkType) {
        this.tpkType = tpkType;
    }
}
