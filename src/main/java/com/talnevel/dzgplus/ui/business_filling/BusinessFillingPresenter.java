/*
 * Sends business-filling submissions and status queries through a lazily built ShopModel and
 * reports each result to the attached view. In both request methods, the callback's onSubscribe
 * shows loading, and its onSuccess or onError hides loading before delivering the result. Every
 * view call re-reads getView and null-checks it, so a callback that arrives with no view attached
 * skips that step. The ShopModel is built on first use from the constructor's activity and reused
 * afterwards.
 */
package com.talnevel.dzgplus.ui.business_filling;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.dzgplus.data.api.ShopModel;
import com.talnevel.dzgplus.data.response.BusinessFillingReportResponse;
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import io.reactivex.disposables.Disposable;
import com.talnevel.baselib.net.exception.ApiException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class BusinessFillingPresenter extends BasePresenter<BusinessFillingContract.BusinessFillingView, UenBaseActivity> {

    /**
     * Kotlin Lazy holding the ShopModel; its factory runs on the first getValue, and later calls
     * return the same instance.
     */
    private final Lazy shopModel$delegate;

    /**
     * Submits the filling text as given; the result reaches the view as a toast plus
     * onFillingSuccess, as showFailure, or as an error toast.
     */
    public void submitFilling(String params) {
        getShopModel().submitBusinessFillingText(params,new ResponseCallback<BusinessFillingReportResponse>(){
            @Override
            public void onSubscribe(Disposable d) {
                BusinessFillingContract.BusinessFillingView view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(BusinessFillingReportResponse t) {
                BusinessFillingContract.BusinessFillingView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                // Only the response code "00" counts as success; any other code, including null,
                // sends the response message to showFailure.
                if("00".equals(t.getYlrspcode())){
                    view = getView();
                    if (view != null) {
                        view.showToast(t.getYlrspmsg());
                    }
                    view = getView();
                    if (view != null) {
                        view.onFillingSuccess();
                    }
                }else {
                    view = getView();
                    if (view != null) {
                        view.showFailure(t.getYlrspmsg());
                    }
                }
            }

            @Override
            public void onError(ApiException throwable) {
                BusinessFillingContract.BusinessFillingView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                view = getView();
                if (view != null) {
                    // Request errors show the exception's message as a toast rather than calling
                    // showFailure.
                    view.showToast(throwable.getMsg());
                }
            }
        });
    }

    /**
     * Queries the status and hands the whole response to showStatus without checking its response
     * code.
     */
    public void queryFillingStatus(String params) {
        getShopModel().queryBusinessFillingStatus(params, new ResponseCallback<BusinessFillingStatusResponse>(){

            @Override
            public void onSuccess(BusinessFillingStatusResponse t) {
                BusinessFillingContract.BusinessFillingView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                view = getView();
                if (view != null) {
                    view.showStatus(t);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                BusinessFillingContract.BusinessFillingView view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onError(ApiException throwable) {
                BusinessFillingContract.BusinessFillingView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                view = getView();
                if (view != null) {
                    // Here the toast shows the exception's string form rather than getMsg as in
                    // submitFilling.
                    view.showToast(throwable.toString());
                }
            }
        });
    }

    public BusinessFillingPresenter(BusinessFillingContract.BusinessFillingView view, BusinessFillingActivity activity) {
        super(view, activity);
        // The activity goes both to the base presenter and to the factory that will build the
        // ShopModel.
        this.shopModel$delegate = LazyKt.lazy((Function0) new ShopModelFactory(activity));
    }

    private final ShopModel getShopModel() {
        Lazy shopModel=this.shopModel$delegate;
        return (ShopModel) shopModel.getValue();
    }


}
