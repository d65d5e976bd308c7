package com.newland.depend.entity;

/** Stand-in for the Newland ME3x SDK (not served): what to read from the reader's keypad (0 amount, 1 PIN bound to pan). */
public class InputInfoEntity {
    private final int inputType;
    private final int timeout;
    private final String pan;

    public InputInfoEntity(int inputType, int timeout, String pan) {
        this.inputType = inputType;
        this.timeout = timeout;
        this.pan = pan;
    }

    public int getInputType() {
        return inputType;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getPan() {
        return pan;
    }
}
