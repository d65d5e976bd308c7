package com.talnevel.baselib.base;

import com.trello.rxlifecycle2.LifecycleProvider;

/**
 * Holds the view a presenter drives and the screen (activity or fragment) its requests are bound to.
 */
public class BasePresenter<V, A> {

    protected V mView;

    protected A mActivity;

    public BasePresenter(V view, A activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    public V getView() {
        return mView;
    }

    public A getActivity() {
        return mActivity;
    }

    /**
     * The screen, when it is a LifecycleProvider (UenBaseActivity and the base fragments are).
     */
    @SuppressWarnings("unchecked")
    public <E> LifecycleProvider<E> getLifecycleProvider() {
        return mActivity instanceof LifecycleProvider ? (LifecycleProvider<E>) mActivity : null;
    }
}
