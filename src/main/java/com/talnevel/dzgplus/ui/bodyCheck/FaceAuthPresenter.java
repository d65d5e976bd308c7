/*
 * Drives a face liveness and identity check screen. It turns view requests into asynchronous calls
 * on two data models and routes each reply back to the view. Every public method checks its
 * arguments, starts one request with a callback, and shows loading when the request subscribes.
 * Loading is hidden again on success or on error. Successful replies reach the view in one of
 * several forms: a channel number, a token result, an auth result with the caller's channel, a
 * progress display, or a caller-supplied block. Four of the five requests show errors as a toast.
 * The two models are built lazily on first use from the constructor's activity, and every later
 * request reuses them.
 */
package com.talnevel.dzgplus.ui.bodyCheck;

import com.socks.library.KLog;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.api.FaceAuthRequests;
import com.talnevel.dzgplus.data.api.FaceLiveApi;
import com.talnevel.dzgplus.data.api.ShopModel;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveChannelResponse;
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

/**
 * Presenter bound to a face-live view callback and an activity; getView() comes from the base
 * class and is null-checked by every callback here before use.
 */
public final class FaceAuthPresenter extends BasePresenter<FaceLiveContract.FaceLiveCallback, UenBaseActivity> {
   // Property metadata for the two lazily created models.
   static final KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FaceAuthPresenter.class), "faceAuthModel", "getFaceAuthModel()Lcom/talnevel/dzgplus/data/model/IFaceAuthModel;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FaceAuthPresenter.class), "shopModel", "getShopModel()Lcom/talnevel/dzgplus/data/model/IShopModel;"))};
   /**
    * Holds the face auth model until first access; Kotlin's lazy() without a mode argument
    * synchronizes creation, so the instance is built once even when first read from two threads.
    */
   private final Lazy faceAuthModel$delegate;
   /**
    * Same lazy holder for the shop model, which only saveIdCard reads.
    */
   private final Lazy shopModel$delegate;

   /**
    * The null checks run after super(view, activity), so the base constructor has already received
    * the arguments before a null one throws.
    */
   public FaceAuthPresenter(final FaceLiveContract.FaceLiveCallback view, final FaceAuthActivity activity) {
      super(view, activity);
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      // Nothing is created here; the function captures the activity and runs on the first
      // getFaceAuthModel() call.
      this.faceAuthModel$delegate = LazyKt.lazy((Function0)(new Function0() {
         @Override
         public Object invoke() {
            return this.createFaceAuthRequests();
         }

         public final FaceAuthRequests createFaceAuthRequests() {
            // The activity is cast to LifecycleProvider when the model is first needed, so an
            // activity not implementing that interface fails with ClassCastException at the first
            // request, not at construction.
            return new FaceAuthRequests((LifecycleProvider)activity);
         }
      }));
      this.shopModel$delegate = LazyKt.lazy((Function0)(new Function0() {
         @Override
         public Object invoke() {
            return this.createShopServiceImpl();
         }

         public final ShopServiceImpl createShopServiceImpl() {
            return new ShopServiceImpl((LifecycleProvider)activity);
         }
      }));
   }

   /**
    * Fetches the face-live channel for a shop; after loading hides, the view gets setChannel only
    * when the reply carries a non-null channel number.
    */
   public void getSelectAuthInfo(final String shopId) {
      Intrinsics.checkParameterIsNotNull(shopId, "shopId");
      this.getFaceAuthModel().getSelectAuthInfo(shopId, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSuccess(Object result) {
            // The untyped entry point casts the reply to the expected response type and forwards
            // to the typed overload below; a reply of another type would throw ClassCastException
            // here. The other requests use the same bridge.
            this.onSuccess((AuthFaceLiveChannelResponse)result);
         }

         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            // onSubscribe fires as the request starts, so loading appears before any reply
            // arrives.
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.showLoading();
            }

         }

         public void onSuccess(AuthFaceLiveChannelResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideLoading();
            }

            // A null channel number skips setChannel, and no toast or error is raised for it.
            String channelNo = t.getChannleNo();
            if (channelNo != null) {
               FaceLiveContract.FaceLiveCallback channelCallback = FaceAuthPresenter.this.getView();
               if (channelCallback != null) {
                  channelCallback.setChannel(channelNo);
               }
            }

            KLog.d("FaceAuthPresenter", "AuthFaceLiveChannelResponse" + t);
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideLoading();
            }

            KLog.d("FaceAuthPresenter", "AuthFaceLiveChannelResponse:onError" + throwable.toString());
            // The view is read again instead of reusing callback, so the toast goes to whatever
            // view is attached at that moment and is skipped if none is.
            callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.showToast(throwable.toString());
            }

         }
      }));
   }

   /**
    * Requests the face-live token for a shop and hands the whole response to onFaceTokenResult
    * without inspecting it.
    */
   public void getAuthFaceLiveToken(final String shopId) {
      Intrinsics.checkParameterIsNotNull(shopId, "shopId");
      this.getFaceAuthModel().getAuthFaceLiveToken(shopId, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSuccess(Object result) {
            this.onSuccess((AuthFaceLiveTokenResponse)result);
         }

         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.showLoading();
            }

         }

         public void onSuccess(AuthFaceLiveTokenResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideLoading();
            }

            callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.onFaceTokenResult(t);
            }

            // Only marks arrival; unlike the other success logs, the response contents are not
            // logged.
            KLog.d("FaceAuthPresenter", "AuthFaceLiveTokenResponse received");
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideLoading();
            }

            KLog.d("FaceAuthPresenter", "AuthFaceLiveTokenResponse:onError" + throwable.toString());
            callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.showToast(throwable.toString());
            }

         }
      }));
   }

   /**
    * Only request is null-checked; channel plays no part in the request and is captured by the
    * callback, returned unchanged with the auth result on success and dropped on error.
    */
   public void getAuthFaceLiveAuth(final String request, final String channel) {
      Intrinsics.checkParameterIsNotNull(request, "request");
      this.getFaceAuthModel().getAuthFaceLiveAuth(request, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSuccess(Object result) {
            this.onSuccess((AuthFaceLiveAuthResponse)result);
         }

         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.showLoading();
            }

         }

         public void onSuccess(AuthFaceLiveAuthResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideLoading();
            }

            KLog.d("FaceAuthPresenter", "AuthFaceLiveAuthResponse" + t);
            // Loading is already hidden when onFaceAuthResult runs, so the view handles the result
            // with loading cleared.
            callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.onFaceAuthResult(t, channel);
            }

         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideLoading();
            }

            KLog.d("FaceAuthPresenter", "AuthFaceLiveTokenResponse:onError" + throwable.toString());
            callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.showToast(throwable.toString());
            }

         }
      }));
   }

   /**
    * Sends face auth info; success swaps loading for the view's progress display, while error
    * hides both loading and progress and only logs, so this method gives the view no error
    * message.
    */
   public void sendFaceAuthInfo(String request) {
      Intrinsics.checkParameterIsNotNull(request, "request");
      this.getFaceAuthModel().sendFaceAuthInfo(request, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSuccess(Object result) {
            this.onSuccess((String)result);
         }

         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.showLoading();
            }

         }

         // The reply is treated as a plain String and its content is only logged.
         public void onSuccess(String t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideLoading();
            }

            callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.showProgress();
            }

            KLog.d("FaceAuthPresenter", "sendLiveAuthInfo" + t);
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideLoading();
            }

            // hideProgress is called on error even though showProgress only runs on success, so
            // the view's hideProgress is reached without a matching show.
            callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideProgress();
            }

            KLog.d("FaceAuthPresenter", "sendLiveAuthInfo:onError" + throwable.toString());
         }
      }));
   }

   /**
    * The block runs only on success. On error, loading is hidden, the error is shown and the block
    * is never called.
    */
   public void saveIdCard(String params, final Function1<? super CommonBaseResponse, Unit> block) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      Intrinsics.checkParameterIsNotNull(block, "block");
      // This request goes through the shop model, so it is the call that forces creation of the
      // second lazy model.
      this.getShopModel().saveIdCard(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSuccess(Object result) {
            this.onSuccess((CommonBaseResponse)result);
         }

         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            // As in the other requests, the view is checked for null before use.
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.showLoading();
            }
         }

         public void onSuccess(CommonBaseResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideLoading();
            }
            // block runs after loading is hidden and receives the response as delivered; this
            // method does not inspect the response before invoking it.
            block.invoke(t);
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            // A single null check covers both the hide and the toast here, whereas the other
            // requests read the view again between the two calls.
            FaceLiveContract.FaceLiveCallback callback = FaceAuthPresenter.this.getView();
            if (callback != null) {
               callback.hideLoading();
               callback.showToast(throwable.toString());
            }
         }
      }));
   }

   /**
    * Returns the lazily built shop model; the first call constructs ShopServiceImpl and later
    * calls return that same instance, cast to ShopModel.
    */
   private final ShopModel getShopModel() {
      Lazy delegate = this.shopModel$delegate;
      // Index 1 of delegatedProperties is the shopModel entry, matching the array's declaration
      // order.
      KProperty property = delegatedProperties[1];
      return (ShopModel)delegate.getValue();
   }

   /**
    * Returns the lazily built face auth model; the first call constructs FaceAuthRequests and
    * later calls reuse it, cast to FaceLiveApi.
    */
   private final FaceLiveApi getFaceAuthModel() {
      Lazy delegate = this.faceAuthModel$delegate;
      // Index 0 of delegatedProperties is the faceAuthModel entry.
      KProperty property = delegatedProperties[0];
      return (FaceLiveApi)delegate.getValue();
   }
}
