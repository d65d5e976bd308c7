package com.newland.mtype.event;

/** Stand-in for the Newland ME3x SDK (not served): how an operation on the reader ended: success, cancelled by the user, or failed with an exception. */
public abstract class AbstractProcessDeviceEvent {
    private final boolean success;
    private final boolean userCanceled;
    private final Exception exception;

    protected AbstractProcessDeviceEvent(boolean success, boolean userCanceled, Exception exception) {
        this.success = success;
        this.userCanceled = userCanceled;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public boolean isFailed() {
        return !success && !userCanceled;
    }

    public Exception getException() {
        return exception;
    }
}
