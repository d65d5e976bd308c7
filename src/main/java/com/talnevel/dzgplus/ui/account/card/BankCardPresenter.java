/*
 * Connects the bank-card screen to its data models. Each public method hands a params string to a
 * lazily built card or shop model, together with an anonymous ResponseCallback. Most callbacks
 * follow one pattern: show loading on subscribe, hide it on success or error, then pass the result
 * to a view method or the error message to a toast. The view is fetched anew and null-checked
 * before every use, because getView can return null. The models are created on first use from the
 * activity given to the constructor.
 */
package com.talnevel.dzgplus.ui.account.card;

import android.graphics.Bitmap;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.api.BankApi;
import com.talnevel.dzgplus.data.api.ShopModel;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BankInfoResponse;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class BankCardPresenter extends BasePresenter<CardContract.View2, UenBaseActivity> {
    // Metadata of the lazily created models
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BankCardPresenter.class), "cardModel",
            "getCardModel()Lcom/talnevel/dzgplus/data/model/ICardModel;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BankCardPresenter.class), "authModel", "getAuthModel()Lcom/talnevel/dzgplus/data/model/AuthModel;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BankCardPresenter.class), "shopModel", "getShopModel()Lcom/talnevel/dzgplus/data/model/IShopModel;"))};
    /**
     * Kotlin lazy holders filled in the constructor. Each factory runs only on the first getValue,
     * so no model exists until a request needs it.
     */
    private final Lazy cardModel$delegate;
    private final Lazy authModel$delegate;
    private final Lazy shopModel$delegate;
    /**
     * Casts the lazily created card model to BankApi. The same instance is returned on every call
     * once it is built.
     */
    private final BankApi getCardModel2()  {
        KProperty property = delegatedProperties[0];
        return (BankApi) this.cardModel$delegate.getValue();
    }

    /**
     * Reads the shop delegate, which is entry 2 in delegatedProperties. Only loadShopDepositState
     * uses this model.
     */
    private final ShopModel getShopModel2()  {
        KProperty property = delegatedProperties[2];
        return (ShopModel) this.shopModel$delegate.getValue();
    }

    /**
     * Requests bank details for params. Loading is shown when the request subscribes, and either
     * showBankInfo or a toast follows once loading is hidden.
     */
    public void loadBankInfo(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getCardModel2().getBankInfo(params, (ResponseCallback)(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // Bridges the untyped callback to the typed overload below. A result of another
                // type would throw ClassCastException here.
                onSuccess((BankInfoResponse) result);
            }

            public void onSuccess(BankInfoResponse t) {
                // Kotlin's intrinsic check throws if the response is null, so showBankInfo never
                // receives null.
                Intrinsics.checkParameterIsNotNull(t, "t");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                // The view is read again instead of reusing the earlier reference, so a view that
                // detached in between is skipped.
                view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showBankInfo(t);
                }

            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = BankCardPresenter.this.getView();
                if (view != null) {
                    // Only the message text from the ApiException reaches the user. No other error
                    // detail is shown.
                    view.showToast(throwable.getMsg());
                }

            }

            // Loading starts when the request subscribes, not when this method is called. Each
            // success and error path here hides it again.
            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }
        }));
    }

    /**
     * Sends the card details and tells the view through onCardInfoSubmitted. The
     * CommonBaseResponse is only null-checked and is not passed on.
     */
    public void submitCardInfo(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getCardModel2().getCommonResult(params, (ResponseCallback)(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((CommonBaseResponse) result);
            }

            public void onSuccess(CommonBaseResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.onCardInfoSubmitted();
                }

            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.getMsg());
                }

            }

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }
        }));
    }

    /**
     * Calls getCardInfo and reports onQuerySuccess. The returned string is null-checked but
     * otherwise dropped, so the view learns only that the call succeeded.
     */
    public void queryCardTips(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getCardModel2().getCardInfo(params, (ResponseCallback)(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((String) result);
            }

            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.onQuerySuccess();
                }

            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.getMsg());
                }

            }

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }
        }));
    }

    /**
     * Same flow as queryCardTips but through getBankName. Both end in the same onQuerySuccess, so
     * the view cannot tell which query finished.
     */
    public void queryCardTipsDetail(String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getCardModel2().getBankName(params, (ResponseCallback)(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((String) result);
            }

            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.onQuerySuccess();
                }

            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showToast(throwable.getMsg());
                }

            }

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }
        }));
    }

    /**
     * Runs silently, with no loading indicator, via getBranchInfo. On success the view gets
     * showResult. For example, showResult false gives showAccountExists(false), whatever the
     * response string holds.
     */
    public void checkAccountExists(String params, final boolean showResult, final boolean notifyOnError) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.getCardModel2().getBranchInfo(params, (ResponseCallback)(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((String) result);
            }

            public void onSuccess(String res) {
                Intrinsics.checkParameterIsNotNull(res, "res");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showAccountExists(showResult);
                }

            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                // When notifyOnError is false, an error produces no view call at all. When it is
                // true, the view always gets showAccountExists(true), and the message is not
                // shown.
                if (notifyOnError) {
                    CardContract.View2 view = BankCardPresenter.this.getView();
                    if (view != null) {
                        view.showAccountExists(true);
                    }

                }
            }

            // Deliberately leaves loading untouched, so this check never shows a spinner.
            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
            }
        }));
    }

    /**
     * Only params is sent to the model. The bitmap is held by the callback and returned with the
     * OCR response so the view can show both.
     */
    public void uploadOcrImage(String params, final Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        this.getCardModel2().uploadOcrImage(params, (ResponseCallback)(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((UploadOcrImageResponse) result);
            }

            public void onSuccess(UploadOcrImageResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                view = BankCardPresenter.this.getView();
                if (view != null) {
                    // The same bitmap object the caller passed in comes back here, paired with the
                    // server's recognition result.
                    view.showOcrResult(bitmap, t);
                }

            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                String msg = throwable.getMsg();
                view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showToast(msg);
                }

            }

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }
        }));
    }

    /**
     * Queries the shop model and hands the outcome to the caller's lambdas instead of a view
     * method. The block receives the response on success, and errorBlock runs on failure.
     */
    public void loadShopDepositState(String params, final Function0<Unit> errorBlock, final Function1<? super ShopDepositStateResponse, Unit> block) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(errorBlock, "errorBlock");
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.getShopModel2().queryShopDepositState(params, (ResponseCallback)(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((ShopDepositStateResponse) result);
            }

            public void onSuccess(ShopDepositStateResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                // Runs after loading is hidden, so the block can open new UI without the spinner
                // still showing.
                block.invoke(t);
            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    // The toast shows the server message from getMsg. It appears
                    // before loading is hidden.
                    view.showToast(throwable.getMsg());
                }

                view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                // Called last, after the toast and hiding, even when the view is already gone. The
                // caller's recovery therefore still runs.
                errorBlock.invoke();
            }

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                CardContract.View2 view = BankCardPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }
        }));
    }

    /**
     * The view and activity go to BasePresenter first, because Java requires the super call before
     * anything else. Their null checks therefore run afterwards.
     */
    public BankCardPresenter(CardContract.View2 view, UenBaseActivity activity) {
        super(view, activity);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // All three providers capture the same activity. Each model is built at most once, when
        // its delegate is first read.
        this.cardModel$delegate = LazyKt.lazy((Function0)(new CardModelProvider(activity)));
        this.authModel$delegate = LazyKt.lazy((Function0)(new AuthModelProvider(activity)));
        this.shopModel$delegate = LazyKt.lazy((Function0)(new ShopModelProvider(activity)));
    }
}
