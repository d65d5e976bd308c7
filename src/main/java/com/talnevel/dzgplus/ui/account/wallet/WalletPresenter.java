/*
 * Presenter for a wallet screen that sends four requests (withdrawal history, withdrawable amount,
 * receiving cards, the withdrawal itself) to one WithdrawApi and passes each outcome to the view.
 * The WithdrawApi is created on first use through a Kotlin lazy delegate fed by DealModelFactory,
 * so constructing the presenter builds no model. Every callback keeps the same order: show loading
 * on subscribe, then hide loading and either pass the response to a view method or toast the error
 * message. The view is re-read and null-checked before each call, so a null view silently skips
 * that step.
 */
package com.talnevel.dzgplus.ui.account.wallet;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.api.WithdrawApi;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BankCardListResponse;
import com.talnevel.dzgplus.data.response.CombineHistoryResponse;
import com.talnevel.dzgplus.data.response.WithdrawAmountResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Binds a CombineContractView to the UenBaseActivity hosting it; BasePresenter supplies the
 * getView and getActivity used by every callback below.
 */
public final class WalletPresenter extends BasePresenter<CombineContract.CombineContractView, UenBaseActivity> {
    // Property metadata for the lazily created dealModel
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WalletPresenter.class), "dealModel", "getDealModel()Lcom/talnevel/dzgplus/data/model/CombineModel;"))};
    /**
     * Holds the WithdrawApi made by DealModelFactory; LazyKt.lazy defaults to synchronized mode,
     * so the factory runs once even if getDealModel is reached from several threads.
     */
    private final Lazy dealModelLazy;

    public WalletPresenter(CombineContract.CombineContractView combineContractView, UenBaseActivity uenBaseActivity) {
        super(combineContractView, uenBaseActivity);
        // Only the factory is stored here; the WithdrawApi itself is built on the first
        // getDealModel call.
        this.dealModelLazy = LazyKt.lazy(new DealModelFactory(uenBaseActivity));
    }

    /**
     * Fetches the withdrawal history for the caller's params string and hands the
     * CombineHistoryResponse to showHistory.
     */
    public void loadCombineHistory(String params) {
        getDealModel().getShopWithdrawList(params, new ResponseCallback<CombineHistoryResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Loading is shown when the request subscribes, before any response, so both the
                // success and error paths must hide it again.
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(CombineHistoryResponse combineHistoryResponse) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                // The view is fetched a second time rather than reused, so each of the two calls
                // is guarded on its own.
                CombineContract.CombineContractView view2 = WalletPresenter.this.getView();
                if (view2 != null) {
                    view2.showHistory(combineHistoryResponse);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                CombineContract.CombineContractView view2 = WalletPresenter.this.getView();
                if (view2 != null) {
                    // Only the ApiException's message reaches the user; the exception is neither
                    // rethrown nor logged here.
                    view2.showToast(apiException.getMsg());
                }
            }
        });
    }

    /**
     * Same flow as loadCombineHistory, but for the withdrawable amount, delivered to
     * showWithdrawAmount.
     */
    public void loadWithdrawAmount(String params) {
        getDealModel().getCanShopWithdraw(params, new ResponseCallback<WithdrawAmountResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(WithdrawAmountResponse withdrawAmountResponse) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                CombineContract.CombineContractView view2 = WalletPresenter.this.getView();
                if (view2 != null) {
                    view2.showWithdrawAmount(withdrawAmountResponse);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                CombineContract.CombineContractView view2 = WalletPresenter.this.getView();
                if (view2 != null) {
                    view2.showToast(apiException.getMsg());
                }
            }
        });
    }

    /**
     * Same flow for the user's receiving bank cards, delivered to showBankCard.
     */
    public void loadBankCards(String params) {
        getDealModel().getUserReceiveCard(params, new ResponseCallback<BankCardListResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(BankCardListResponse bankCardListResponse) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                CombineContract.CombineContractView view2 = WalletPresenter.this.getView();
                if (view2 != null) {
                    view2.showBankCard(bankCardListResponse);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                CombineContract.CombineContractView view2 = WalletPresenter.this.getView();
                if (view2 != null) {
                    view2.showToast(apiException.getMsg());
                }
            }
        });
    }

    /**
     * Submits the withdrawal itself; the String result goes to onWithdrawSuccess.
     */
    public void loadStringResult(String params) {
        // Uses the same WithdrawApi instance as the three read requests, so all four share one
        // lifecycle binding.
        getDealModel().withdraw(params, new ResponseCallback<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(String result) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                CombineContract.CombineContractView view2 = WalletPresenter.this.getView();
                if (view2 != null) {
                    view2.onWithdrawSuccess(result);
                }
            }

            @Override
            public void onError(ApiException apiException) {
                CombineContract.CombineContractView view = WalletPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }
                CombineContract.CombineContractView view2 = WalletPresenter.this.getView();
                if (view2 != null) {
                    view2.showToast(apiException.getMsg());
                }
                // Unlike the three other requests, a failed withdrawal also finishes the activity
                // once the toast is shown.
                WalletPresenter.this.getActivity().finish();
            }
        });
    }

    /**
     * Resolves the lazy delegate: the first call runs DealModelFactory, and later calls return
     * that same WithdrawApi instance.
     */
    private final WithdrawApi getDealModel() {
        Lazy lazy = this.dealModelLazy;
        KProperty kProperty = delegatedProperties[0];
        return (WithdrawApi) lazy.getValue();
    }
}
