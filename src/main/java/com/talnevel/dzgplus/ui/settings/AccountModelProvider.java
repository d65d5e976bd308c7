/*
 * Supplies an AccountModel bound to a given activity as a zero-argument Kotlin function, so a lazy
 * delegate can build the model on first use; invoke just forwards to createAccountModel, which
 * makes a new instance per call.
 */
package com.talnevel.dzgplus.ui.settings;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.data.api.AccountModel;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AccountModelProvider
extends Lambda
implements Function0<AccountModel> {
    final UenBaseActivity activity;

    @Override
    public AccountModel invoke() {
        return this.createAccountModel();
    }

    public final AccountModel createAccountModel() {
        return new AccountModel((LifecycleProvider<?>)this.activity);
    }

    AccountModelProvider(UenBaseActivity $receiver) {
        super(0);
        this.activity = $receiver;
    }
}
