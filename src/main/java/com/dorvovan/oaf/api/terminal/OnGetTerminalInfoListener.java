package com.dorvovan.oaf.api.terminal;

public interface OnGetTerminalInfoListener {

    void onGetTerminalInfo(TerminalInfoEntity entity);

    void onGetTerminalTime(DateTimeEntity dateTime);

    void onReceiveBatteryState(boolean isLowBatteryState);
}
