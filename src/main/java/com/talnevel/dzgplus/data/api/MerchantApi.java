package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse;
import com.talnevel.dzgplus.data.response.IndustryListResponse;
import com.talnevel.dzgplus.data.response.MerchantRateResponse;

/**
 * Callback contract for merchant data: activity info, a rate per shop and trade type, an industry
 * list, and an info update taking shop id, industry id, mcc and address.
 */
public interface MerchantApi {
  void getDealActivityInfo(String params, ResponseCallback<DealActivityInfoResponse> response);

  void getMerchantRate(String shopId, String tradeType, ResponseCallback<MerchantRateResponse> response);

  /**
   * The update reports its outcome only as a plain String.
   */
  void updateMerchantInfo(String shopId, String industryId, String mcc, String address, ResponseCallback<String> response);

  void getIndustryList(String shopId, ResponseCallback<IndustryListResponse> response);
}
