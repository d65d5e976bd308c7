/*
 * Zero-argument Kotlin function that HomePresenter hands to LazyKt.lazy. The first time that lazy
 * is read, invoke builds a new HomeRepository bound to the captured HomeFragment as its
 * RxLifecycle LifecycleProvider.
 */
package com.talnevel.dzgplus.ui.main.home;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.data.api.HomeRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HomePresenter$AdShowModelProvider extends Lambda implements Function0 {
   final HomeFragment $activity;

   @Override
   public Object invoke() {
      return this.createAdShowModel();
   }

   public final HomeRepository createAdShowModel() {
      return new HomeRepository((LifecycleProvider)this.$activity);
   }

   HomePresenter$AdShowModelProvider(HomeFragment fragment) {
      super(0);
      this.$activity = fragment;
   }
}
