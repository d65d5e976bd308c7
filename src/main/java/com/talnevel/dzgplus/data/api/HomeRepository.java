package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BannerAdsResponse;
import com.talnevel.dzgplus.data.response.HomeActivityAwardResponse;
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse;
import com.talnevel.dzgplus.data.response.MainAdvertisingResponse;
import com.talnevel.dzgplus.data.response.MarqueeTextResponse;
import com.talnevel.dzgplus.data.response.NetworkLinkResponse;

import io.reactivex.Observable;

/**
 * 首页进行请求的相关类
 */
public final class HomeRepository implements HomeApi {

	/**
	 * Every request below is bound to this provider. It is passed on without a null check.
	 */
	private final LifecycleProvider<?> lifecycleProvider;

	public HomeRepository(LifecycleProvider<?> lifecycleProvider) {
		this.lifecycleProvider = lifecycleProvider;
	}

	/**
	 * 获取首页轮播公告
	 *
	 * @param params 请求参数
	 */
	@Override
	public void getMarqueeText(String params, ResponseCallback<MarqueeTextResponse> response) {
		// Every method here has the same shape: build the call, bind it to the lifecycle, and hand
		// the subscriber to the shared executor.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getMarqueeText(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("getMarqueeText", response), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 获取首页广告
	 *
	 * @param params 请求参数值json
	 */
	public void getMainAdvertisement(String params, ResponseCallback<MainAdvertisingResponse> response) {
		// This is not part of HomeApi, so it can only be called through a HomeRepository
		// reference.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getMainAdvertisement(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("getMainAdvertisement", response), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 获取首页广告
	 */
	@Override
	public void getBannerAds(String params, ResponseCallback<BannerAdsResponse> listener) {
		// The interface method and the endpoint have different names. Renaming one does not rename
		// the other.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getAdsBanner(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("getAdsBanner", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 获取保险开关
	 */
	@Override
	public void getInsuranceSwitch(String params, ResponseCallback<InsuranceSwitchResponse> listener) {
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getInsuranceSwitch(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("insOdSwithc", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 获取首页活动奖励
	 */
	@Override
	public void getHomeActivityAward(String params, ResponseCallback<HomeActivityAwardResponse> listener) {
		// The interface name and the endpoint name differ here too, so both must be changed
		// together.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getHomePageActivityAward(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("getHomePageActivityAward", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 获取网络链接
	 */
	public void getNetworkLink(String params, ResponseCallback<NetworkLinkResponse> listener) {
		// Like getMainAdvertisement, this is outside HomeApi. Callers holding only the interface
		// cannot reach it.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getNetworkLink(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("getNetworkLink", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}
}
