package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.DataRechargeResponse;
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse;
import com.talnevel.dzgplus.data.response.DealDetailResponse;
import com.talnevel.dzgplus.data.response.DealHistoryResponse;
import com.talnevel.dzgplus.data.response.ImgStatusResponse;
import com.talnevel.dzgplus.data.response.NewBillSumResponse;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;

/**
 * Deal queries. Only getDealDetail and getDataRechargeList come from DealApi. The other methods
 * are reachable only through this concrete class.
 */
public final class DealRequests implements DealApi {
  private final LifecycleProvider<?> lifecycleProvider;

  public DealRequests(LifecycleProvider<?> lifecycleProvider) {
    super();
    this.lifecycleProvider = lifecycleProvider;
  }

  public void getDealHistory(String params, ResponseCallback<DealHistoryResponse> response) {
    // params goes to the API unchanged. This class does no null or empty check.
    io.reactivex.Observable observable = com.talnevel.baselib.net.retrofit.observer.HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().getDealHistory(params), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("getDealHistory", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }

  public void getTerminalActivityStatus(String params, ResponseCallback<DealActivityInfoResponse> response) {
    // The wrapper name differs from the API method. The call goes to terminalActivityStatus, so
    // keep the wrapper and the API name apart when renaming.
    io.reactivex.Observable observable = com.talnevel.baselib.net.retrofit.observer.HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().terminalActivityStatus(params), this.lifecycleProvider);
    // The label matches the API method terminalActivityStatus, not this wrapper's name. Logs and
    // results are keyed by the API name.
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("terminalActivityStatus", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }

  @Override
  public void getDealDetail(String params, ResponseCallback<DealDetailResponse> response) {
    // This has the same bind, wrap and execute order as the other methods. The callback is driven
    // by the observer, not by a return value.
    io.reactivex.Observable observable = com.talnevel.baselib.net.retrofit.observer.HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().getDealDetail(params), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("getDealDetail", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }

  @Override
  public void getDataRechargeList(String params, ResponseCallback<DataRechargeResponse> response) {
    io.reactivex.Observable observable = com.talnevel.baselib.net.retrofit.observer.HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().getDataRechargeList(params), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("getDataRechargeList", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }

  public void getImgStatus(String params, ResponseCallback<ImgStatusResponse> response) {
    io.reactivex.Observable observable = com.talnevel.baselib.net.retrofit.observer.HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().getImgStatus(params), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("getImgStatus", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }

  /**
   * This method keeps the API method's name as its own. Its observer label matches both.
   */
  public void newBillSum(String params, ResponseCallback<NewBillSumResponse> response) {
    io.reactivex.Observable observable = com.talnevel.baselib.net.retrofit.observer.HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().newBillSum(params), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("newBillSum", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }
}
