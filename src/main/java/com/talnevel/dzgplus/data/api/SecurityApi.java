/*
 * Callback contract for buying security by order number, pay way and open id, and for a merchant
 * query built from auth code, SMS content, picture, device id and imeiId.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BuySecurityResponse;
import com.talnevel.dzgplus.data.response.MerchantInfo2Response;

public interface SecurityApi {

    void buySecurity(String orderNo, String payWay, String openId, ResponseCallback<BuySecurityResponse> response);

    void queryMerchantInfo2(String authCode,String smsContent,String pic,String deviceId,String imeiId,ResponseCallback<MerchantInfo2Response> response);
}
