/*
 * Callback contract for four home screen data requests: marquee text, banner ads, an insurance
 * switch and an activity award. Each passes one parameter string and returns its typed result
 * through ResponseCallback.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BannerAdsResponse;
import com.talnevel.dzgplus.data.response.HomeActivityAwardResponse;
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse;
import com.talnevel.dzgplus.data.response.MarqueeTextResponse;

public interface HomeApi {
  void getMarqueeText(String params, ResponseCallback<MarqueeTextResponse> response);

  void getBannerAds(String params, ResponseCallback<BannerAdsResponse> response);

  void getInsuranceSwitch(String params, ResponseCallback<InsuranceSwitchResponse> response);

  void getHomeActivityAward(String params, ResponseCallback<HomeActivityAwardResponse> response);
}
