/*
 * Zero-argument Kotlin function that HomePresenter hands to LazyKt.lazy for its shop model. On the
 * first read, invoke creates a ShopServiceImpl bound to the captured HomeFragment as its
 * LifecycleProvider.
 */
package com.talnevel.dzgplus.ui.main.home;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HomePresenter$ShopModelProvider extends Lambda implements Function0 {
   final HomeFragment $activity;

   @Override
   public Object invoke() {
      return this.createShopModel();
   }

   public final ShopServiceImpl createShopModel() {
      return new ShopServiceImpl((LifecycleProvider)this.$activity);
   }

   HomePresenter$ShopModelProvider(HomeFragment fragment) {
      super(0);
      this.$activity = fragment;
   }
}
