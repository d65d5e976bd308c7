/*
 * Declares the ad-related requests a model must offer: banner, marquee text, main advertisement
 * and the insurance switch. Each takes a params string and a listener.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.BannerAdsResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.MainAdvertisingResponse
import com.talnevel.dzgplus.data.response.MarqueeTextResponse

/**
 * Every method returns Unit, so implementations report results only through the listener.
 */
interface IAdShowModel{
    fun getAdsBanner(params: String, listener: UenDataResponseListener<BannerAdsResponse>)

    fun getMarqueeText(params: String, response: UenDataResponseListener<MarqueeTextResponse>)

    fun getMainAdvertisement(params: String, response: UenDataResponseListener<MainAdvertisingResponse>)

    /**
     * The name insOdSwithc is the one callers and implementations must use. Its listener is typed
     * to InsuranceSwitchResponse.
     */
    fun insOdSwithc(params: String, listener: UenDataResponseListener<InsuranceSwitchResponse>)
}
