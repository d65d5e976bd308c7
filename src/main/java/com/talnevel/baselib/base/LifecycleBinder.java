/*
 * Turns an owner's Lifecycle events into an RxJava stream, so RxLifecycle transformers can end a
 * subscription at a matching event. The constructor registers this object on the owner's
 * Lifecycle, and each event is pushed into a BehaviorSubject that hands the latest one to new
 * subscribers. bindToLifecycle uses that latest event to choose the closing event through
 * CORRESPONDING_EVENTS, while bindUntilEvent closes at a fixed one.
 */
package com.talnevel.baselib.base;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.OutsideLifecycleException;
import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Follows the Lifecycle of an activity or fragment and lends it to RxLifecycle, so that requests
 * bound to the screen end with it (ON_CREATE ends at ON_DESTROY, ON_START at ON_STOP, ON_RESUME at ON_PAUSE).
 */
public final class LifecycleBinder implements LifecycleProvider<Lifecycle.Event>, GenericLifecycleObserver {

    /**
     * Besides the pairs in the class comment, a subscription made after ON_PAUSE ends at ON_STOP,
     * and one made after ON_STOP or ON_DESTROY ends at ON_DESTROY. Any other event, such as
     * ON_ANY, throws OutsideLifecycleException.
     */
    private static final Function<Lifecycle.Event, Lifecycle.Event> CORRESPONDING_EVENTS =
            new Function<Lifecycle.Event, Lifecycle.Event>() {
                @Override
                public Lifecycle.Event apply(Lifecycle.Event event) {
                    switch (event) {
                        case ON_CREATE:
                            return Lifecycle.Event.ON_DESTROY;
                        case ON_START:
                            return Lifecycle.Event.ON_STOP;
                        case ON_RESUME:
                            return Lifecycle.Event.ON_PAUSE;
                        case ON_PAUSE:
                            return Lifecycle.Event.ON_STOP;
                        case ON_STOP:
                        case ON_DESTROY:
                            return Lifecycle.Event.ON_DESTROY;
                        default:
                            throw new OutsideLifecycleException("Cannot bind to lifecycle after destroy: " + event);
                    }
                }
            };

    private final BehaviorSubject<Lifecycle.Event> subject = BehaviorSubject.create();

    public LifecycleBinder(LifecycleOwner owner) {
        // addObserver brings a new observer up to the owner's current state, so the subject gets
        // the events reached so far right away.
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        subject.onNext(event);
    }

    @Override
    public Observable<Lifecycle.Event> lifecycle() {
        // hide() hands out the events without letting callers cast back to the subject and push
        // their own.
        return subject.hide();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(Lifecycle.Event event) {
        // Ends the stream at the given event, whatever the current event is.
        return RxLifecycle.bindUntilEvent(subject, event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bind(subject, CORRESPONDING_EVENTS);
    }
}
