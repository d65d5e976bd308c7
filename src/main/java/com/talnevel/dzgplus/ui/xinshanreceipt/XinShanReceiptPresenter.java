/*
 * Implements the presenter by forwarding each request to a MerchantRepository and turning its
 * callbacks into view updates. Every method follows the same pattern: on subscribe the loading
 * indicator is shown, on success it is hidden and the result goes to the view or the caller's
 * block, and on error it is hidden and a toast is shown. The repository is built lazily on first
 * use with the activity as its lifecycle provider. The view is fetched again and null-checked
 * before each use.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt;

import android.graphics.Bitmap;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.model.ApiResult;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.api.MerchantRepository;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.FileUploadResponse;
import com.talnevel.dzgplus.data.response.MainBankInfoResponse;
import com.talnevel.dzgplus.data.response.MerchantInfoResponse;
import com.talnevel.dzgplus.data.response.XinShanSubmitResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class XinShanReceiptPresenter extends BasePresenter<XinShanReceiptContract.View2, UenBaseActivity> implements XinShanReceiptContract.Presenter {
    /**
     * The repository is built on the first getXinShanModel call. The activity is cast to
     * LifecycleProvider at that moment, so an activity that is not one fails with
     * ClassCastException then, not in the constructor.
     */
    private final Lazy<MerchantRepository> xinShanModel$delegate;

    public XinShanReceiptPresenter(XinShanReceiptContract.View2 view, UenBaseActivity activity) {
        super(view, activity);
        xinShanModel$delegate = LazyKt.lazy(() -> new MerchantRepository((LifecycleProvider) getActivity()));
    }

    /**
     * The original bitmap goes back to the view alongside the server's upload response.
     */
    @Override
    public void uploadImage(String params, Bitmap bitmap) {
        getXinShanModel().uploadFile(params, new ResponseCallback<FileUploadResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(FileUploadResponse t) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                // getView is called again instead of reusing the earlier value, and each result is
                // null-checked, so a view that is gone receives no callbacks and nothing throws.
                view = getView();
                if (view != null) {
                    view.onImageUploaded(bitmap, t);
                }
            }

            @Override
            public void onError(ApiException throwable) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                view = getView();
                if (view != null) {
                    // The toast shows getMsg here. submitReceipt, confirmAction and
                    // queryMerchantInfo show the whole exception through toString instead.
                    view.showToast(throwable.getMsg());
                }
            }
        });
    }

    /**
     * The result reaches the view through onBankInfoLoaded rather than a block, and error messages
     * get a fixed prefix.
     */
    @Override
    public void queryBankInfo(String params) {
        getXinShanModel().getMainBankInfo(params, new ResponseCallback<MainBankInfoResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(MainBankInfoResponse t) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                view = getView();
                if (view != null) {
                    view.onBankInfoLoaded(t);
                }
            }

            @Override
            public void onError(ApiException throwable) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                view = getView();
                if (view != null) {
                    view.showToast("未查询到银行信息:" + throwable.getMsg());
                }
            }
        });
    }

    /**
     * On success the caller's block runs first and the server message is toasted after it. The
     * block runs even when the view is gone, because only the view calls are null-checked.
     */
    @Override
    public void submitReceipt(String params, Function1<? super XinShanSubmitResponse, Unit> block) {
        getXinShanModel().submitXinShan(params, new ResponseCallback<XinShanSubmitResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(XinShanSubmitResponse t) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                block.invoke(t);
                view = getView();
                if (view != null) {
                    view.showToast(t.getMsg());
                }
            }

            @Override
            public void onError(ApiException throwable) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                view = getView();
                if (view != null) {
                    view.showToast(throwable.toString());
                }
            }
        });
    }

    /**
     * The ApiResult is dropped on success: the block runs with no argument and no success toast is
     * shown.
     */
    @Override
    public void updateShopInfo(String params, Function0<Unit> block) {
        getXinShanModel().modifyBase(params, new ResponseCallback<ApiResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(ApiResult t) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                block.invoke();
            }

            @Override
            public void onError(ApiException throwable) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                view = getView();
                if (view != null) {
                    view.showToast(throwable.getMsg());
                }
            }
        });
    }

    /**
     * The request goes through modifySettle, and its String result is ignored. The block runs only
     * on success, so after a failure the caller stays where it was and the error toast is shown.
     */
    @Override
    public void confirmAction(String params, Function0<Unit> block) {
        getXinShanModel().modifySettle(params, new ResponseCallback<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(String t) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                block.invoke();
            }

            @Override
            public void onError(ApiException throwable) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                view = getView();
                if (view != null) {
                    view.showToast(throwable.toString());
                }
            }
        });
    }

    /**
     * Success hands the record to the block without a toast. On error the exception text is shown
     * and the block never runs, so the caller's fields stay unfilled.
     */
    @Override
    public void queryMerchantInfo(String params, Function1<? super MerchantInfoResponse, Unit> block) {
        getXinShanModel().queryMerchant(params, new ResponseCallback<MerchantInfoResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(MerchantInfoResponse t) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                block.invoke(t);
            }

            @Override
            public void onError(ApiException throwable) {
                XinShanReceiptContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                }
                view = getView();
                if (view != null) {
                    view.showToast(throwable.toString());
                }
            }
        });
    }

    /**
     * Returns the repository, creating it on the first call and reusing it afterwards.
     */
    private final MerchantRepository getXinShanModel() {
        return this.xinShanModel$delegate.getValue();
    }
}
