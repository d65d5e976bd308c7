/*
 * Callback contract for the face-check flow, implemented by FaceAuthRequests, covering a channel
 * lookup and a token fetch keyed by shop id, plus a live check and an auth-info save that take
 * request strings.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveChannelResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse;

public interface FaceLiveApi {
  void getSelectAuthInfo(String shopId, ResponseCallback<AuthFaceLiveChannelResponse> response);

  void getAuthFaceLiveToken(String shopId, ResponseCallback<AuthFaceLiveTokenResponse> response);

  void getAuthFaceLiveAuth(String liveAuthRequest, ResponseCallback<AuthFaceLiveAuthResponse> response);

  void sendFaceAuthInfo(String authRequest, ResponseCallback<String> response);
}
