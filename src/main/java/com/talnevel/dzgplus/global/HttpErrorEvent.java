/*
 * Immutable event pairing an int what with an arbitrary payload. Equality and hashing cover both
 * fields, but only what is exposed by a getter.
 */
package com.talnevel.dzgplus.global;

import java.util.Objects;

public final class HttpErrorEvent {
    private final Object obj;
    private final int what;

    public final int getWhat() {
        return this.what;
    }

    public HttpErrorEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HttpErrorEvent) {
                HttpErrorEvent httpErrorEvent = (HttpErrorEvent) obj;
                // Objects.equals compares the payload with its own equals, so two null payloads
                // match.
                if (this.what == httpErrorEvent.what && Objects.equals(this.obj, httpErrorEvent.obj)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // 31 * what plus the payload hash, with 0 for null; what 3 with no payload gives 93.
        int i = this.what * 31;
        Object obj = this.obj;
        return i + (obj != null ? obj.hashCode() : 0);
    }

    @Override
    public String toString() {
        String str = "HttpRequestErrorEvent(what=" + this.what + ", obj=" + this.obj + ")";
        return str;
    }
}
