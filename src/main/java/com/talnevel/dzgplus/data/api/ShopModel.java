/*
 * Asynchronous shop requests covering shop details, address, insurance, card binding, business
 * filling, face and OCR authentication, deposit state, fast entry and whitelist status. Each takes
 * one request string and answers through a ResponseCallback, typed either with a response class or
 * with String where no model is parsed.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse;
import com.talnevel.dzgplus.data.response.BusinessFillingReportResponse;
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse;
import com.talnevel.dzgplus.data.response.BusinesssFillingUploadPicResponse;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.data.response.FastInMerchantQuotaResponse;
import com.talnevel.dzgplus.data.response.FlashPayResponse;
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse;
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse;
import com.talnevel.dzgplus.data.response.ShopInfoResponse;
import com.talnevel.dzgplus.data.response.ShopMembersStateResponse;
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;
import com.talnevel.dzgplus.data.response.WhiteStatusResponse;

/**
 * Shop, real-name and face-auth requests (ShopServiceImpl).
 */
public interface ShopModel {

    /**
     * The callback's type is String, so the caller gets no response model for this submission.
     */
    void perfectShopInfo(String params, ResponseCallback<String> response);

    void queryShopInfo(String params, ResponseCallback<ShopInfoResponse> response);

    void queryShopMembersState(String params, ResponseCallback<ShopMembersStateResponse> response);

    /**
     * Typed as ShopRegisterAddressResponse. queryShopAddressText below delivers its result as a
     * String instead.
     */
    void queryShopAddress(String params, ResponseCallback<ShopRegisterAddressResponse> response);

    void queryShopAddressText(String params, ResponseCallback<String> response);

    void queryInsuranceChannels(String params, ResponseCallback<InsuranceChannelResponse> listener);

    void queryYsfConfig(String params, ResponseCallback<FlashPayResponse> listener);

    void bindOneClickCard(String params, ResponseCallback<String> listener);

    void submitBusinessFillingText(String params, ResponseCallback<BusinessFillingReportResponse> listener);

    void queryBusinessFillingStatus(String params, ResponseCallback<BusinessFillingStatusResponse> listener);

    /**
     * One of four methods here answering with AuthFaceStatusResponse; the others are
     * checkFaceAuthed, switchOcrOpenFaceClose and saveShopOcrInfo. Callers read switch status,
     * account name and ID number the same way whichever of them replied.
     */
    void queryFaceAuthStatus(String params, ResponseCallback<AuthFaceStatusResponse> listener);

    void checkFaceAuthed(String params, ResponseCallback<AuthFaceStatusResponse> listener);

    /**
     * The image travels inside the params string like every other request.
     */
    void uploadOcrImage(String params, ResponseCallback<UploadOcrImageResponse> listener);

    void switchOcrOpenFaceClose(String params, ResponseCallback<AuthFaceStatusResponse> listener);

    void saveShopOcrInfo(String params, ResponseCallback<AuthFaceStatusResponse> listener);

    void queryShopDepositState(String params, ResponseCallback<ShopDepositStateResponse> listener);

    /**
     * As with perfectShopInfo, the callback's type is String, so no parsed model comes back.
     */
    void uploadFaceVideo(String params, ResponseCallback<String> listener);

    /**
     * The only method here typed with CommonBaseResponse.
     */
    void saveIdCard(String params, ResponseCallback<CommonBaseResponse> listener);

    void supplementShopFastIn(String params, ResponseCallback<String> listener);

    void queryFastInMerchantQuota(String params, ResponseCallback<FastInMerchantQuotaResponse> listener);

    /**
     * Answers with WhiteStatusResponse.
     */
    void queryWhiteStatus(String params, ResponseCallback<WhiteStatusResponse> listener);
}
