/*
 * Callback contract for two activity requests; each passes its parameters as one string and hands
 * the typed result to ResponseCallback, returning nothing.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.EventRewardResponse;
import com.talnevel.dzgplus.data.response.OssTokenResponse;

public interface ActivityApi {
  void getOssToken(String params, ResponseCallback<OssTokenResponse> response);

  void getEventReward(String params, ResponseCallback<EventRewardResponse> response);
}
