/*
 * Handles the business-qualification image step of registration. It asks a ShopImageService which
 * image types are required, uploads an image for recognition, and saves the collected images,
 * reporting each outcome to a RegisterContract2.RegisterView. Every request follows one pattern:
 * loading is shown when the callback receives its Disposable, loading is hidden on success or
 * error, and then the result or an error toast goes to the view. The service and a ShopModel sit
 * in Kotlin Lazy delegates set up in the constructor, so neither is built until it is first read.
 */
package com.talnevel.dzgplus.ui.account.register;

import android.graphics.Bitmap;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.api.ShopImageService;
import com.talnevel.dzgplus.data.model.ShopModel;
import com.talnevel.dzgplus.data.response.RegisterImageResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

/**
 *  营业资质 上传
 */
public final class RegisterImagePresenter extends BasePresenter<RegisterContract2.RegisterView, UenBaseActivity> {

    /**
     * Kotlin property metadata for the shopModel and registerImageModel properties;
     * getRegisterImageModel reads its Lazy field directly rather than this array.
     */
    static final KProperty[] delegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection
            .getOrCreateKotlinClass(RegisterImagePresenter.class), "shopModel", "getShopModel()Lcom/talnevel/dzgplus/data/model/IShopModel;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RegisterImagePresenter.class), "registerImageModel",
                    "getRegisterImageModel()Lcom/talnevel/dzgplus/data/api/ShopImageService;"))};

    private final Lazy shopModelDelegate;

    /**
     * Inner rather than static, so it reaches the presenter's getActivity() when the Lazy first
     * invokes it, instead of capturing the activity at construction.
     */
    final class ShopModelFactory extends Lambda implements Function0 {
        public final ShopModel createShopModel() {
            return new ShopModel((LifecycleProvider) RegisterImagePresenter.this.getActivity());
        }


        @Override
        public Object invoke() {
            return (Object)this.createShopModel();
        }

        ShopModelFactory() {
            super(0);
        }

    }

    private final Lazy registerImageModelDelegate;

    private final ShopImageService getRegisterImageModel() {
        Lazy delegate = this.registerImageModelDelegate;
        return (ShopImageService)delegate.getValue();
    }

    //营业资质相关图片

    public void queryRegisterImage(@NotNull String params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // The cast in onSuccess(Object) picks the typed overload below at compile time, so the
        // call is not recursive; a result of any other type throws ClassCastException.
        getRegisterImageModel().getShopReportImgTypes(params, (ResponseCallback)(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((RegisterImageResponse) result);
            }

            public void onSubscribe(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                RegisterImagePresenter.this.getView().showLoading();
            }

            // Uses throwable.toString() for the toast, while the other two requests show getMsg().
            public void onError(@NotNull ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                RegisterImagePresenter.this.getView().hideLoading();
                RegisterImagePresenter.this.getView().showToast(throwable.toString());
            }


            public void onSuccess(@NotNull RegisterImageResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                RegisterImagePresenter.this.getView().hideLoading();
                RegisterImagePresenter.this.getView().showRegisterImage(t);
            }
        }));
    }

    //上传图片并识别

    public void uploadOcrImage(@NotNull String params, @NotNull Bitmap bitmap) {
        // The bitmap is not sent to the service; the callback captures it and hands it back to the
        // view along with the recognition response.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");

        getRegisterImageModel().uploadOcrImage(params, (ResponseCallback)(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((UploadOcrImageResponse) result);
            }

            public void onSubscribe(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");

                RegisterContract2.RegisterView view = RegisterImagePresenter.this.getView();
                // Before each call the view is read again and null-checked, so whenever getView()
                // returns null the response leaves the view untouched.
                if(view != null) view.showLoading();
            }

            public void onError(@NotNull ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");

                RegisterContract2.RegisterView view = RegisterImagePresenter.this.getView();
                if(view != null) view.hideLoading();
                String msg = throwable.getMsg();

                view = RegisterImagePresenter.this.getView();
                if(view != null) view.showToast(msg);

            }


            public void onSuccess(@NotNull UploadOcrImageResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");


                RegisterContract2.RegisterView view = RegisterImagePresenter.this.getView();
                if(view != null) view.hideLoading();

                view = RegisterImagePresenter.this.getView();
                // Passes back the same bitmap that was given to uploadOcrImage, paired with the
                // parsed response.
                if(view != null) view.showOcrResult(bitmap,t);
            }
        }));
    }

    //提交商户资质
    public void submitShopInfo(@NotNull String params) {
        // Sends params to saveShopImage; on success the string result goes to showSubmitResult,
        // and on error the getMsg() text is shown as a toast.
        Intrinsics.checkParameterIsNotNull(params, "params");

        getRegisterImageModel().saveShopImage(params, (ResponseCallback)(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((String) result);
            }

            public void onSubscribe(@NotNull Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                RegisterContract2.RegisterView view= RegisterImagePresenter.this.getView();
                if(view != null) view.showLoading();
            }

            public void onError(@NotNull ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                RegisterContract2.RegisterView view= RegisterImagePresenter.this.getView();
                if(view != null) view.hideLoading();
                String msg = throwable.getMsg();
                view= RegisterImagePresenter.this.getView();
                if(view != null) view.showToast(msg);
            }

            public void onSuccess(@NotNull String t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                RegisterContract2.RegisterView view= RegisterImagePresenter.this.getView();
                if(view != null) view.hideLoading();

                view= RegisterImagePresenter.this.getView();
                if(view != null) view.showSubmitResult(t);
            }
        }));
    }


    /**
     * Only the delegates are set up here; no service, model or network request exists until a
     * public method runs.
     */
    public RegisterImagePresenter(@NotNull RegisterContract2.RegisterView view, @NotNull UenBaseActivity activity) {
        super(view, activity);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        // ShopModelFactory takes no activity argument because, as an inner class, it reads
        // getActivity() itself.
        this.shopModelDelegate = LazyKt.lazy((Function0)((new RegisterImagePresenter.ShopModelFactory())));
        // The top-level factory captures the activity parameter directly.
        this.registerImageModelDelegate = LazyKt.lazy((Function0)(new RegisterImageModelFactory(activity)));

    }
}
