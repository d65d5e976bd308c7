/*
 * Asynchronous wallet, withdrawal, pay-password and merged-shop-account requests. Each takes its
 * request as one string and reports through a ResponseCallback. Implementations are expected to
 * report through the callback rather than a return value.
 */
package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AccountInfoPreResponse;
import com.talnevel.dzgplus.data.response.AccountInfoResponse;
import com.talnevel.dzgplus.data.response.CheckPayStatusResponse;
import com.talnevel.dzgplus.data.response.ShopMergeStatusResponse;

/**
 * Wallet and pay-password requests (AccountApi).
 */
public interface AccountService {

    /**
     * Calls with a dedicated response class give typed fields. Calls whose callback type is
     * String, such as initPayPassword or withdrawCash, carry no parsed model.
     */
    void getWithdrawalInfo(String params, ResponseCallback<AccountInfoResponse> response);

    void getWithdrawCashPre(String params, ResponseCallback<AccountInfoPreResponse> response);

    void initPayPassword(String params, ResponseCallback<String> response);

    void checkPayPassword(String params, ResponseCallback<CheckPayStatusResponse> response);

    void withdrawCash(String params, ResponseCallback<String> response);

    void resetPayPassword(String params, ResponseCallback<String> response);

    void saveShopMergeAccount(String params, ResponseCallback<String> response);

    void getShopMergeStatus(String params, ResponseCallback<ShopMergeStatusResponse> response);
}
