package com.newland.mtype.module.common.pin;

/** Stand-in for the Newland ME3x SDK (not served): a working key named by its index. */
public class WorkingKey {
    private final int index;

    public WorkingKey(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
