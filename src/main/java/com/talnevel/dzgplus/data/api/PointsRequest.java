/*
 * Asynchronous queries for red packets, deduction details, points and rules. Each sends its
 * request as one string and delivers its parsed response class through a ResponseCallback.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.DeductionDetailListResponse;
import com.talnevel.dzgplus.data.response.IntegralResponse;
import com.talnevel.dzgplus.data.response.RedPacketListResponse;
import com.talnevel.dzgplus.data.response.RulesResponse;
import com.talnevel.dzgplus.data.response.SelectMerScoreDetailListResponse;

/**
 * Points, red-packet and rules requests (PointsRequestImpl).
 */
public interface PointsRequest {

    void getRedPacketList(String params, ResponseCallback<RedPacketListResponse> response);

    void getDeductionDetailList(String params, ResponseCallback<DeductionDetailListResponse> response);

    void getIntegral(String params, ResponseCallback<IntegralResponse> response);

    /**
     * The callback's type decides which response class the result is read as. Passing a callback
     * of a different type does not compile.
     */
    void getSelectMerScoreDetailList(String params, ResponseCallback<SelectMerScoreDetailListResponse> response);

    void getRules(String params, ResponseCallback<RulesResponse> response);
}
