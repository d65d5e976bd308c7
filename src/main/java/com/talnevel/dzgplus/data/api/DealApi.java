package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.DataRechargeResponse;
import com.talnevel.dzgplus.data.response.DealDetailResponse;

/**
 * These are the deal queries that DealRequests exposes through an interface. Its other methods are
 * not part of this contract.
 */
public interface DealApi {
  void getDealDetail(String params, ResponseCallback<DealDetailResponse> response);

  void getDataRechargeList(String params, ResponseCallback<DataRechargeResponse> response);
}
