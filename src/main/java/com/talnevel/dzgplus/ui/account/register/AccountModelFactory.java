/*
 * Supplies a fresh AccountModel bound to the given activity as a Kotlin no-argument function, so a
 * lazy delegate can put off building it until first use.
 */
package com.talnevel.dzgplus.ui.account.register;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.data.api.AccountModel;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AccountModelFactory extends Lambda implements Function0 {
    final UenBaseActivity activity;

    public final AccountModel createAccountModel() {
        // Each invoke builds a new model, and the wrapping Lazy keeps the first one.
        return new AccountModel((LifecycleProvider) this.activity);
    }


    @Override
    public Object invoke() {
        return this.createAccountModel();
    }

    AccountModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }

}
