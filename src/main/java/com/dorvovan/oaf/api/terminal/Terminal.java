package com.dorvovan.oaf.api.terminal;

public interface Terminal {

    void getTerminalInfo(OnGetTerminalInfoListener listener);

    /** Ends what the reader is doing and brings it back to its idle screen. */
    void resetTerminal();

    void setTerminalTime(DateTimeEntity dateTime);
}
