/*
 * Drives registration requests for a view. Each of the three handlers sends its string params
 * through an AccountModel and reacts through an anonymous ResponseCallback. The callbacks turn
 * each outcome into view calls: the loading dialog is shown or dismissed, an error shows a toast
 * of the ApiException, progress is shown or hidden, and the submit control is enabled or disabled.
 * The model is built on first use from the activity passed to the constructor, and that one
 * instance serves all later calls.
 */
package com.talnevel.dzgplus.ui.account.register;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.api.AccountModel;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

public final class AccountRegisterPresenter extends BasePresenter<RegisterContract.RegisterView, UenBaseActivity> implements RegisterContract.RegisterCallback {


    /**
     * Kotlin Lazy holding the AccountModel; in LazyKt.lazy's default mode, creation is
     * synchronized and runs at most once.
     */
    private final Lazy accountModelDelegate;
    /**
     * Kotlin property metadata naming the accountModel property and its getter signature;
     * getAccountModel reads the delegate directly rather than going through this array.
     */
    static final KProperty[] delegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AccountRegisterPresenter.class),
            "accountModel", "getAccountModel()Lcom/talnevel/dzgplus/data/model/AccountModel;"))};
    private final AccountModel getAccountModel() {
        Lazy delegate = this.accountModelDelegate;
        return (AccountModel)delegate.getValue();
    }


    /**
     * Sends params to submitRegister; on success the view shows progress, and on error the loading
     * dialog is dismissed and the exception text is shown as a toast.
     */
    @Override
    public void onOcrFailed(@NotNull String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getAccountModel().submitRegister(params, (ResponseCallback)(new ResponseCallback() {

            @Override
            public void onResult(Object result) {
                // Forwards to the String overload below; the cast throws ClassCastException if the
                // model delivers a result that is not a String.
                onSuccess((String) result);
            }

            public void onSuccess(@NotNull String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AccountRegisterPresenter.this.getView().showProgress();
            }

            public void onSubscribe(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                AccountRegisterPresenter.this.getView().showLoadingDialog();
            }

            public void onError(@NotNull ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                AccountRegisterPresenter.this.getView().dismissLoadingDialog();
                AccountRegisterPresenter.this.getView().showToast(throwable.toString());
            }
        }));
    }

    /**
     * Sends params to sendVerifyCode; on success the loading dialog is dismissed and progress is
     * hidden, undoing the showProgress that onOcrFailed's success path calls.
     */
    @Override
    public void onUploadFailed(@NotNull String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        getAccountModel().sendVerifyCode(params, (ResponseCallback)(new ResponseCallback() {

            @Override
            public void onResult(Object result) {
                onSuccess((String) result);
            }

            // Only validates the disposable; unlike the other two handlers, it does not show the
            // loading dialog here.
            public void onSubscribe(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
            }

            public void onError(@NotNull ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                AccountRegisterPresenter.this.getView().dismissLoadingDialog();
                AccountRegisterPresenter.this.getView().showToast(throwable.toString());
            }

            public void onSuccess(@NotNull String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AccountRegisterPresenter.this.getView().dismissLoadingDialog();
                AccountRegisterPresenter.this.getView().hideProgress();
            }
        }));
    }

    @Override
    public void onListFailed(@NotNull String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // The outcome of checkRegisterInfo sets the view's submit control: enabled on success,
        // disabled on error.
        getAccountModel().checkRegisterInfo(params, (ResponseCallback)(new ResponseCallback() {

            @Override
            public void onResult(Object result) {
                onSuccess((String) result);
            }

            public void onSubscribe(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                AccountRegisterPresenter.this.getView().showLoadingDialog();
            }

            public void onError(@NotNull ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                AccountRegisterPresenter.this.getView().dismissLoadingDialog();
                AccountRegisterPresenter.this.getView().showToast(throwable.toString());
                AccountRegisterPresenter.this.getView().setSubmitEnabled(false);
            }

            public void onSuccess(@NotNull String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                AccountRegisterPresenter.this.getView().dismissLoadingDialog();
                AccountRegisterPresenter.this.getView().setSubmitEnabled(true);
            }
        }));
    }

    /**
     * If view or activity is null, the Intrinsics checks throw; only the model's factory is
     * created here, not the model itself.
     */
    public AccountRegisterPresenter(@NotNull RegisterContract.RegisterView view, @NotNull UenBaseActivity activity) {
        super(view, activity);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // The factory captures the activity now, but the AccountModel is constructed on the first
        // getAccountModel call.
        this.accountModelDelegate = LazyKt.lazy((Function0)(new AccountModelFactory(activity)));
    }
}
