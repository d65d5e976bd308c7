package com.dorvovan.oaf.api.terminal;

/**
 * What the reader tells of itself (command CMD_GET_TERMINAL_INFO).
 */
public class TerminalInfoEntity {

    private String sn;
    private String terminalNum;
    private String terminalId;
    private String psamId;
    private String appVersion;
    private String firmwareVersion;
    private String bootVersion;
    /** Battery level in percent, as the reader sends it. */
    private String battery;
    private int bluetoothType;
    private int pbocType;
    private int firmwareDownType;
    private int firmwareDownSize;
    /** Bits 0-5: audio, magnetic stripe, IC, contactless, printer, display. */
    private int supported;

    public TerminalInfoEntity(String sn, String terminalNum, String terminalId, String psamId, String appVersion,
                              String firmwareVersion, String bootVersion, String battery) {
        this.sn = sn;
        this.terminalNum = terminalNum;
        this.terminalId = terminalId;
        this.psamId = psamId;
        this.appVersion = appVersion;
        this.firmwareVersion = firmwareVersion;
        this.bootVersion = bootVersion;
        this.battery = battery;
    }

    public void setTypes(int bluetoothType, int pbocType, int firmwareDownType, int firmwareDownSize, int supported) {
        this.bluetoothType = bluetoothType;
        this.pbocType = pbocType;
        this.firmwareDownType = firmwareDownType;
        this.firmwareDownSize = firmwareDownSize;
        this.supported = supported;
    }

    public String getSn() {
        return sn;
    }

    public String getTerminalNum() {
        return terminalNum;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getPsamId() {
        return psamId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public String getBattery() {
        return battery;
    }

    public int getBluetoothType() {
        return bluetoothType;
    }

    public int getPbocType() {
        return pbocType;
    }

    public int getFirmwareDownType() {
        return firmwareDownType;
    }

    public int getFirmwareDownSize() {
        return firmwareDownSize;
    }

    public boolean isSupportAudio() {
        return (supported & 0x01) != 0;
    }

    public boolean isSupportMAGCARD() {
        return (supported & 0x02) != 0;
    }

    public boolean isSupportICCARD() {
        return (supported & 0x04) != 0;
    }

    public boolean isSupportRFCARD() {
        return (supported & 0x08) != 0;
    }

    public boolean isSupportPrinter() {
        return (supported & 0x10) != 0;
    }

    public boolean isSupportDisplay() {
        return (supported & 0x20) != 0;
    }
}
