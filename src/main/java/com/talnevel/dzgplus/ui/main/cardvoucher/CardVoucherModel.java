package com.talnevel.dzgplus.ui.main.cardvoucher;

import io.reactivex.Observable;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;

import kotlin.jvm.internal.Intrinsics;

/**
 * Issues the trade-order requests. Each request is bound to the lifecycle provider given at
 * construction.
 */
public final class CardVoucherModel {

   private final String TAG;
   private final LifecycleProvider<?> lifecycleProvider;

   public final void fetchTradeOrder(String params, final ResponseCallback<CardVoucherResponse> listener) {


      Observable observable = HttpRxObservable.bindLifecycle(ApiProvider.Companion.getInstance().getTradeOrder(params), this.lifecycleProvider);
      // Fetch and submit share the tag suffix, so both log under "CardVoucherModeltradeOrder".
      ResultObserver observer = new ResultObserver<>(TAG + "tradeOrder", listener);
      RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver) observer, observable);
      HttpConfigHolder holder = HttpConfigHolder.getInstance();
      holder.execute(subscriber);
   }

   public final void submitTradeOrder(String params, final ResponseCallback<CommonBaseResponse> listener) {

      Observable observable = HttpRxObservable.bindLifecycle(ApiProvider.Companion.getInstance().postTradeOrder(params), this.lifecycleProvider);
      ResultObserver observer = new ResultObserver<>(TAG + "tradeOrder", listener);
      RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver) observer, observable);
      HttpConfigHolder holder = HttpConfigHolder.getInstance();
      holder.execute(subscriber);
   }

   /**
    * The provider must be non-null. The null check runs before any request is made.
    */
   public CardVoucherModel(LifecycleProvider<?> mLifecycleProvider) {
      Intrinsics.checkParameterIsNotNull(mLifecycleProvider, "mLifecycleProvider");
      TAG = "CardVoucherModel";
      this.lifecycleProvider = mLifecycleProvider;
   }

}
