/*
 * Zero-argument function that builds an AccountModel bound to the given activity as its lifecycle
 * provider; SettingsPresenter hands it to a lazy holder, which calls invoke once.
 */
package com.talnevel.dzgplus.ui.settings;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.data.api.AccountModel;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AccountModelFactory extends Lambda implements Function0 {
   final UenBaseActivity $activity;

   AccountModelFactory(UenBaseActivity activity) {
      // Arity 0, matching Function0.
      super(0);
      this.$activity = activity;
   }

   public final AccountModel createAccountModel() {
      return new AccountModel((LifecycleProvider)this.$activity);
   }

   @Override
   public Object invoke() {
      return this.createAccountModel();
   }
}
