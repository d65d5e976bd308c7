/*
 * Builds the presenter's card model on demand. Each invoke creates a new BankCardApi from the
 * stored activity, and the presenter's lazy delegate calls it once.
 */
package com.talnevel.dzgplus.ui.account.card;

import com.talnevel.dzgplus.data.api.BankCardApi;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import com.trello.rxlifecycle2.LifecycleProvider;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final  class CardModelProvider extends Lambda implements Function0 {
    final UenBaseActivity activity;

    @Override
    public Object invoke() {
        return this.createCardModel();
    }

    public final BankCardApi createCardModel() {
        // The cast means the activity must implement RxLifecycle's LifecycleProvider, or the model
        // cannot be built.
        return new BankCardApi((LifecycleProvider)this.activity);
    }

    CardModelProvider(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }
}
