/*
 * Callback contract for face checks keyed by shop id, plus a card recognition call that takes a
 * parameter string; results arrive only through ResponseCallback.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse;
import com.talnevel.dzgplus.data.response.CardAuthOcrResponse;

public interface AuthApi {
  /**
   * The video, image and code calls deliver a plain String rather than a parsed response type.
   */
  void getAuthFaceVideo(String shopId, ResponseCallback<String> response);

  void getAuthFaceImage(String shopId, ResponseCallback<String> response);

  void getCardAuthOcr(String params, ResponseCallback<CardAuthOcrResponse> response);

  void getAuthFaceStatus(String shopId, ResponseCallback<AuthFaceStatusResponse> response);

  void getAuthFaceCode(String shopId, ResponseCallback<String> response);
}
