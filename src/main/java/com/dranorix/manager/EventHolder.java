package com.dranorix.manager;

import android.os.Handler;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.CountDownLatch;

/**
 * Holds the one event a reader sends to this listener; startWait blocks until it has come (at once if it came
 * before the wait).
 */
public class EventHolder<T> implements DeviceEventListener<T> {

    private final CountDownLatch arrived = new CountDownLatch(1);

    private volatile T event;

    @Override
    public void onEvent(T event, Handler handler) {
        this.event = event;
        arrived.countDown();
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }

    public void startWait() throws InterruptedException {
        arrived.await();
    }

    public T getEvent() {
        return event;
    }
}
