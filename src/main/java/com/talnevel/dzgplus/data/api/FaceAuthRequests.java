package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveChannelResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;

/**
 * Face liveness calls, implementing FaceLiveApi. Each call is tied to the lifecycle provider given
 * at construction.
 */
public final class FaceAuthRequests implements FaceLiveApi {
  private final LifecycleProvider<?> lifecycleProvider;

  public FaceAuthRequests(LifecycleProvider<?> lifecycleProvider) {
    super();
    this.lifecycleProvider = lifecycleProvider;
  }

  @Override
  public void getSelectAuthInfo(String shopId, ResponseCallback<AuthFaceLiveChannelResponse> response) {
    // shopId is passed to the API as is. This class does not check it for null or empty.
    io.reactivex.Observable observable = HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().getSelectAuthInfo(shopId), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("getSelectAuthInfo", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }

  @Override
  public void getAuthFaceLiveToken(String shopId, ResponseCallback<AuthFaceLiveTokenResponse> response) {
    io.reactivex.Observable observable = HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().getAuthFaceLiveToken(shopId), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("getAuthFaceLiveToken", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }

  @Override
  public void getAuthFaceLiveAuth(String liveAuthRequest, ResponseCallback<AuthFaceLiveAuthResponse> response) {
    // liveAuthRequest is a string the caller has already prepared. It is not built or checked
    // here.
    io.reactivex.Observable observable = HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().getAuthFaceLiveAuth(liveAuthRequest), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("getAuthFaceLiveAuth", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }

  @Override
  public void sendFaceAuthInfo(String authRequest, ResponseCallback<String> response) {
    io.reactivex.Observable observable = HttpRxObservable.bindLifecycle(ApiProvider.instance.getApi2().sendFaceAuthInfo(authRequest), this.lifecycleProvider);
    com.talnevel.baselib.net.retrofit.RetrofitRequest subscriber = new com.talnevel.baselib.net.retrofit.RetrofitRequest(new ResultObserver("sendFaceAuthInfo", response), observable);
    HttpConfigHolder.getExecutor().execute(subscriber);
  }
}
