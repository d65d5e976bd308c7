/*
 * Immutable event of a status, a message and a data payload, with equals, hashCode and toString
 * over all three fields.
 */
package com.talnevel.dzgplus.global;

import java.util.Objects;

public final class UenPosEvent {
    private final Object data;
    private final String msg;
    private final int status;

    public UenPosEvent(int status, String msg, Object data) {
        this.status = status;
        this.msg = msg;
        this.data = data;
    }

    public final Object getData() {
        return this.data;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final int getStatus() {
        return this.status;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof UenPosEvent) {
                UenPosEvent uenPosEvent = (UenPosEvent) obj;
                // Status is compared by value, and message and data through Objects.equals, so two
                // events with null in the same fields match.
                if (this.status == uenPosEvent.status && Objects.equals(this.msg, uenPosEvent.msg) && Objects.equals(this.data, uenPosEvent.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields as (31 * status + msgHash) * 31 + dataHash, taking 0 for null; status 1
        // with null msg and data gives 961.
        int i = this.status * 31;
        String str = this.msg;
        int i2 = 0;
        int hashCode = (i + (str != null ? str.hashCode() : 0)) * 31;
        Object obj = this.data;
        if (obj != null) {
            i2 = obj.hashCode();
        }
        return hashCode + i2;
    }

    @Override
    public String toString() {
        String str = "UenPosEvent(status=" + this.status + ", msg=" + this.msg + ", data=" + this.data + ")";
        return str;
    }
}
