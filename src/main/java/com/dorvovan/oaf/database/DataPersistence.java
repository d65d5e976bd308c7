package com.dorvovan.oaf.database;

/**
 * What the SDK keeps of the connected reader.
 */
public class DataPersistence {

    private static DataPersistence instance;

    private String deviceSn;

    public static synchronized DataPersistence getInstance() {
        if (instance == null) {
            instance = new DataPersistence();
        }
        return instance;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }
}
