/*
 * Presenter for a verification view that forwards requests to an AccountModel and turns its
 * callbacks into view updates. The model is built on first use through a lazy delegate wrapping
 * AccountModelProvider, so the activity passed in becomes the lifecycle provider for its requests.
 * Both request methods follow one pattern: onSubscribe shows loading, then onSuccess or onError
 * hides it before reporting the outcome to the view.
 */
package com.talnevel.dzgplus.ui.settings;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.api.AccountModel;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SettingsPresenter2 extends BasePresenter<VerifyContract_.VerifyView, UenBaseActivity> implements VerifyContract_.VerifyPresenter {

    /**
     * Kotlin property reference for accountModel; getAccountModel loads entry 0 into a local that
     * nothing reads.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsPresenter2.class), "accountModel", "getAccountModel()Lcom/talnevel/dzgplus/data/model/AccountModel;"))};
    private final Lazy accountModelLazy;

    public SettingsPresenter2(VerifyContract_.VerifyView view, UenBaseActivity activity) {
        super(view, activity);
        Intrinsics.checkParameterIsNotNull((Object)view, "view");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Function0 function0 = (Function0)new AccountModelProvider(activity);
        // Kotlin's lazy defaults to synchronized initialization, so the provider runs at most once
        // even if getAccountModel is called from several threads.
        this.accountModelLazy = LazyKt.lazy(function0);
    }

    @Override
    public void submitVerify(String params, final String pwd) {
        Intrinsics.checkParameterIsNotNull((Object)params, "params");
        Intrinsics.checkParameterIsNotNull((Object)pwd, "pwd");
        // The callback is an inner class holding this presenter, so getView is read when each
        // callback fires rather than captured now.
        this.getAccountModel().submitVerify(params, (ResponseCallback<String>)new ResponseCallback<String>(){

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull((Object)d, "d");
                // Loading appears as soon as the request subscribes, before any result arrives.
                SettingsPresenter2.this.getView().showLoading();
            }

            @Override
            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull((Object)t, "t");
                SettingsPresenter2.this.getView().hideLoading();
                SettingsPresenter2.this.getView().showMessage(pwd);
            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull((Object)throwable, "throwable");
                SettingsPresenter2.this.getView().hideLoading();
                SettingsPresenter2.this.getView().showToast(throwable.toString());
            }
        });
    }

    @Override
    public void requestCode(String params) {
        Intrinsics.checkParameterIsNotNull((Object)params, "params");
        this.getAccountModel().requestCode(params, (ResponseCallback<String>)new ResponseCallback<String>(){

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull((Object)d, "d");
                SettingsPresenter2.this.getView().showLoading();
            }

            @Override
            public void onSuccess(String t) {
                Intrinsics.checkParameterIsNotNull((Object)t, "t");
                SettingsPresenter2.this.getView().hideLoading();
                // A successful code request only signals the view; the returned string t is not
                // passed on.
                SettingsPresenter2.this.getView().onSuccess();
            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull((Object)throwable, "throwable");
                SettingsPresenter2.this.getView().hideLoading();
                SettingsPresenter2.this.getView().showToast(throwable.toString());
            }
        });
    }

    private final AccountModel getAccountModel() {
        Lazy lazy = this.accountModelLazy;
        KProperty kProperty = $$delegatedProperties[0];
        // The first call runs AccountModelProvider.invoke and caches the result; later calls
        // return that same AccountModel.
        return (AccountModel)lazy.getValue();
    }
}
