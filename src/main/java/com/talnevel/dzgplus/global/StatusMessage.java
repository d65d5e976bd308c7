/*
 * Holds a status with an optional message and payload. The four constructors set different
 * subsets, and any field a constructor leaves out stays null. There are no setters, so values are
 * fixed after construction.
 */
package com.talnevel.dzgplus.global;

public class StatusMessage {
    private int status;
    private String msg;
    private Object object;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getObject() {
        return object;
    }

    public StatusMessage(int status) {
        this.status = status;
    }

    public StatusMessage(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    /**
     * A String argument selects the msg constructor above instead, since that is the more specific
     * overload.
     */
    public StatusMessage(int status, Object object) {
        this.status = status;
        this.object = object;
    }

    public StatusMessage(int status, String msg, Object object) {
        this.status = status;
        this.msg = msg;
        this.object = object;
    }
}
