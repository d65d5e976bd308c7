package com.dorvovan.oaf.api.pinpad;

public class DeviceTwentyOneEntity {

    /** The field 59 terminal data as text. */
    private final String field59Data;

    public DeviceTwentyOneEntity(String field59Data) {
        this.field59Data = field59Data;
    }

    public String getField59Data() {
        return field59Data;
    }
}
