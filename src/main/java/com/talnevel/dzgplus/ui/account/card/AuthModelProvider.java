/*
 * Builds the presenter's auth model on demand. Each invoke of this zero-argument Kotlin function
 * creates a new BankCardAuthApi from the stored activity.
 */
package com.talnevel.dzgplus.ui.account.card;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.data.api.BankCardAuthApi;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final  class AuthModelProvider extends Lambda implements Function0 {
    final UenBaseActivity activity;

    @Override
    public Object invoke() {
        return this.createAuthModel();
    }

    public final BankCardAuthApi createAuthModel() {
        // The activity is passed on as an RxLifecycle LifecycleProvider, so the cast requires
        // UenBaseActivity to implement that interface.
        return new BankCardAuthApi((LifecycleProvider)this.activity);
    }

    AuthModelProvider(UenBaseActivity activity) {
        // Arity 0 tells the Kotlin Lambda base class that invoke takes no arguments.
        super(0);
        this.activity = activity;
    }
}
