package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.MccResponse;

/**
 * Callback contract with list and detail calls that both deliver an MccResponse through
 * ResponseCallback.
 */
public interface MccApi {
  void getMccList(String params, ResponseCallback<MccResponse> response);

  void getMccDetail(String params, ResponseCallback<MccResponse> response);
}
