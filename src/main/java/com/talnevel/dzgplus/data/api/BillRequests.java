package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.DayBookResponse;
import com.talnevel.dzgplus.data.response.WithdrawInfoResponse;
import com.talnevel.dzgplus.data.response.WithdrawParamResponse;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;

/**
 * Bill and withdrawal queries. Every call is bound to the lifecycle provider given at
 * construction, so one instance serves one screen's lifetime.
 */
public final class BillRequests {
  private final LifecycleProvider<?> lifecycleProvider;

  public BillRequests(LifecycleProvider<?> lifecycleProvider) {
    super();
    this.lifecycleProvider = lifecycleProvider;
  }

  public void getDayBookList(String data, ResponseCallback<DayBookResponse> response) {
    // Each method follows the same order: build the call, bind it to the lifecycle, wrap it in a
    // named ResultObserver, then hand it to the shared executor.
    io.reactivex.Observable observable = com.talnevel.baselib.net.retrofit.observer.HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().getDayBookList(data), this.lifecycleProvider);
    // The label given to ResultObserver is the name of the API method being called.
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("getDayBookList", response), observable);
    // Nothing is returned. The outcome reaches the caller only through the callback.
    HttpConfigHolder.getExecutor().execute(subscriber);
  }

  public void getWithdrawParam(String data, ResponseCallback<WithdrawParamResponse> response) {
    io.reactivex.Observable observable = com.talnevel.baselib.net.retrofit.observer.HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().getWithdrawParam(data), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("getWithdrawParam", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }

  public void getShopBillInfoById(String data, ResponseCallback<WithdrawInfoResponse> response) {
    io.reactivex.Observable observable = com.talnevel.baselib.net.retrofit.observer.HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().getShopBillInfoById(data), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("getShopBillInfoById", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }
}
