/*
 * Zero-argument Kotlin function that HomePresenter hands to LazyKt.lazy for its version model. On
 * the first read, invoke creates a VersionApi bound to the captured HomeFragment as its
 * LifecycleProvider.
 */
package com.talnevel.dzgplus.ui.main.home;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.data.api.VersionApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HomePresenter$VersionModelProvider extends Lambda implements Function0 {
   final HomeFragment $activity;

   @Override
   public Object invoke() {
      return this.createVersionModel();
   }

   public final VersionApi createVersionModel() {
      return new VersionApi((LifecycleProvider)this.$activity);
   }

   HomePresenter$VersionModelProvider(HomeFragment fragment) {
      super(0);
      this.$activity = fragment;
   }
}
