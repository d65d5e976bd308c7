/*
 * Callback contract for bank lookups, a generic result call and an image upload; every method
 * takes one parameter string, returns nothing and hands its result to ResponseCallback.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BankInfoResponse;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;

public interface BankApi {
  void getBankInfo(String params, ResponseCallback<BankInfoResponse> response);

  void getCommonResult(String params, ResponseCallback<CommonBaseResponse> response);

  /**
   * The card, bank name and branch calls deliver raw Strings rather than response types.
   */
  void getCardInfo(String params, ResponseCallback<String> response);

  void getBankName(String params, ResponseCallback<String> response);

  void getBranchInfo(String params, ResponseCallback<String> response);

  void uploadOcrImage(String params, ResponseCallback<UploadOcrImageResponse> response);
}
