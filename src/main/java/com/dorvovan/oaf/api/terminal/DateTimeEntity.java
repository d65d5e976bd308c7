package com.dorvovan.oaf.api.terminal;

public class DateTimeEntity {

    /** yyyyMMdd */
    private final String date;
    /** HHmmss */
    private final String time;

    public DateTimeEntity(String date, String time) {
        this.date = date;
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
