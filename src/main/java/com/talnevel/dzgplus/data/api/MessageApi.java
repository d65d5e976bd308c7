package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.MessageResponse;
import com.talnevel.dzgplus.data.response.MessageTotalResponse;

/**
 * Callback contract for messages covering marking read, fetching a total and fetching a list, each
 * driven by one parameter string.
 */
public interface MessageApi {
  /**
   * Unlike the other two calls, this reports a plain String.
   */
  void markMessageRead(String params, ResponseCallback<String> response);

  void getMessageTotal(String params, ResponseCallback<MessageTotalResponse> response);

  void getMessageList(String params, ResponseCallback<MessageResponse> response);
}
