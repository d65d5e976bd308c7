/*
 * Supplies a Kotlin lazy initializer: each invoke builds a new WithdrawApi from the stored
 * activity, cast to an RxLifecycle LifecycleProvider.
 */
package com.talnevel.dzgplus.ui.account.wallet;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.data.api.WithdrawApi;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

// Lazily creates the model bound to the activity's lifecycle
final class DealModelFactory extends Lambda<WithdrawApi> implements Function0<WithdrawApi> {
    final UenBaseActivity activity;

    public final WithdrawApi createDealModel() {
        return new WithdrawApi((LifecycleProvider) this.activity);
    }

    DealModelFactory(UenBaseActivity uenBaseActivity) {
        // super(0) gives the Kotlin Lambda an arity of zero, matching the no-argument invoke of
        // Function0.
        super(0);
        this.activity = uenBaseActivity;
    }

    @Override
    public WithdrawApi invoke() {
        return createDealModel();
    }
}
