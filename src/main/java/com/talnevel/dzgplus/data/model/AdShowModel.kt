/*
 * Fetches home-screen content for IAdShowModel: marquee text, the main advertisement, banner ads
 * and an insurance switch state. Each request builds an Observable from the matching ApiUtil.api
 * call and always passes lifecycleProvider to HttpRxObservable, even when it is null. It then
 * wraps the listener in a UenRxObserverListener named after the method and pairs both in a
 * RetrofitRequest for HttpManager.doHttpDeal. Each call returns immediately, and the typed
 * response or an ApiException reaches the caller only through the listener. The params string is
 * forwarded unchanged.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.BannerAdsResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.MainAdvertisingResponse
import com.talnevel.dzgplus.data.response.MarqueeTextResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

import io.reactivex.Observable

/**
 * lifecycleProvider is shared by all four requests and may be null.
 */
class AdShowModel(private val lifecycleProvider:LifecycleProvider<*>?) : IAdShowModel {
    /**
     * 获取跑马灯
     */
    override fun getMarqueeText(params: String, response: UenDataResponseListener<MarqueeTextResponse>) {
        // Marquee text result is parsed as MarqueeTextResponse and handed to the listener's
        // onSuccess.
        val observable:Observable<MarqueeTextResponse> = HttpRxObservable.getObservable(ApiUtil.api.getMarquee(params),lifecycleProvider)
        val subscribeWith: HttpRxObserver<MarqueeTextResponse> =
            UenRxObserverListener("getMarqueeText", response)
        val retrofitRequest: RetrofitRequest<MarqueeTextResponse> =
            RetrofitRequest(subscribeWith, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 获取首页广告
     */
    override fun getMainAdvertisement(
        params: String,
        response: UenDataResponseListener<MainAdvertisingResponse>
    ) {
        // Main advertisement uses the same pipeline with MainAdvertisingResponse as its result
        // type.
        val observable:Observable<MainAdvertisingResponse> = HttpRxObservable.getObservable(ApiUtil.api.getMainAd(params),lifecycleProvider)
        val subscribeWith: HttpRxObserver<MainAdvertisingResponse> =
            UenRxObserverListener("getMainAdvertisement", response)
        val retrofitRequest: RetrofitRequest<MainAdvertisingResponse> =
            RetrofitRequest(subscribeWith, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 获取bannerAds
     */
    override fun getAdsBanner(
        params: String,
        listener: UenDataResponseListener<BannerAdsResponse>
    ) {
        // Banner ads arrive as BannerAdsResponse through the listener.
        val observable:Observable<BannerAdsResponse> = HttpRxObservable.getObservable(ApiUtil.api.getAdsBanner(params),lifecycleProvider)
        val subscribe: HttpRxObserver<BannerAdsResponse> =
            UenRxObserverListener("getAdsBanner", listener)
        val retrofitRequest: RetrofitRequest<BannerAdsResponse> =
            RetrofitRequest(subscribe, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 查询装机险和货损险总开关
     */
    override fun insOdSwithc(
        params: String,
        listener: UenDataResponseListener<InsuranceSwitchResponse>
    ) {
        // The API method and the observer name both use insOdSwithc as spelled; the result is an
        // InsuranceSwitchResponse.
        val observable:Observable<InsuranceSwitchResponse> = HttpRxObservable.getObservable(ApiUtil.api.insOdSwithc(params),lifecycleProvider)
        val subscribe: HttpRxObserver<InsuranceSwitchResponse> =
            UenRxObserverListener("insOdSwithc", listener)
        val retrofitRequest: RetrofitRequest<InsuranceSwitchResponse> =
            RetrofitRequest(subscribe, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }
}
