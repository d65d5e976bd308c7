/*
 * Callback contract for five score and reward queries, covering red packets, deductions, integral,
 * score details and rules, each keyed only by shop id and answered through ResponseCallback.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.DeductionDetailListResponse;
import com.talnevel.dzgplus.data.response.IntegralResponse;
import com.talnevel.dzgplus.data.response.RedPacketListResponse;
import com.talnevel.dzgplus.data.response.RulesResponse;
import com.talnevel.dzgplus.data.response.SelectMerScoreDetailListResponse;

public interface ScoreApi {
  void getRedPacketList(String shopId, ResponseCallback<RedPacketListResponse> response);
  void getDeductionDetailList(String shopId, ResponseCallback<DeductionDetailListResponse> response);
  void getIntegral(String shopId, ResponseCallback<IntegralResponse> response);
  void getSelectMerScoreDetailList(String shopId, ResponseCallback<SelectMerScoreDetailListResponse> response);
  /**
   * Rules are requested per shop id like the other four queries.
   */
  void getRules(String shopId, ResponseCallback<RulesResponse> response);
}
