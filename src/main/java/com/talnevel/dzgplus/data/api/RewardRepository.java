package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.EventRewardResponse;
import com.talnevel.dzgplus.data.response.OssTokenResponse;

import io.reactivex.Observable;

/**
 * 活动仓库类
 */
public final class RewardRepository implements ActivityApi {

	/**
	 * Both requests are bound to this provider. It is passed on without a null check.
	 */
	private final LifecycleProvider<?> lifecycleProvider;

	public RewardRepository(LifecycleProvider<?> lifecycleProvider) {
		this.lifecycleProvider = lifecycleProvider;
	}

	/**
	 * 获取阿里云oss的token
	 *
	 * @param params   请求参数 json
	 * @param listener 回调
	 */
	@Override
	public void getOssToken(String params, ResponseCallback<OssTokenResponse> listener) {
		// The token arrives only through the listener. Nothing is cached here, so each call sends
		// a fresh request.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getAliYunOssToken(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("getAliYunOssToken", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 获得活动奖励数据
	 *
	 */
	@Override
	public void getEventReward(String params, ResponseCallback<EventRewardResponse> listener) {
		// The ActivityApi name and the endpoint name differ. Changing one does not change the
		// other.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getShopKlhbActivityAward(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("getShopKlhbActivityAward", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}
}
