/*
 * Drives the home screen's network requests. Each public method checks its arguments, passes a
 * String params to one of four data models, and gets the result back through an anonymous
 * ResponseCallback. All the callbacks follow one shape: onSubscribe shows the loading indicator,
 * and onSuccess and onError hide it before passing on the typed response, a toast, or a call to a
 * Kotlin function the caller supplied. Every callback fetches the view again through getView() and
 * checks it for null, so a callback that runs after the view is gone leaves it alone. Each model
 * is built only on first use and is bound to the fragment as its LifecycleProvider.
 */
package com.talnevel.dzgplus.ui.main.home;

import com.util.log.Logger;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.dzgplus.data.api.HomeApi;
import com.talnevel.dzgplus.data.api.MerchantRepository;
import com.talnevel.dzgplus.data.api.ShopModel;
import com.talnevel.dzgplus.data.api.VersionApi;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BannerAdsResponse;
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse;
import com.talnevel.dzgplus.data.response.FastInMerchantQuotaResponse;
import com.talnevel.dzgplus.data.response.FlashPayResponse;
import com.talnevel.dzgplus.data.response.HomeActivityAwardResponse;
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse;
import com.talnevel.dzgplus.data.response.MarqueeTextResponse;
import com.talnevel.dzgplus.data.response.MerChantFunctionResponse;
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse;
import com.talnevel.dzgplus.data.response.VersionConfigResponse;
import com.talnevel.dzgplus.data.response.XinShanShopInfoResponse;
import com.talnevel.dzgplus.global.GlobalStore;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * 首页
 */
public final class HomePresenter extends BasePresenter<HomeContract.HomeView, HomeFragment> {
   /**
    * Lazy holders for the four models. Each is filled from its provider the first time the
    * matching private getter below runs, so constructing the presenter builds no model yet.
    */
   private final Lazy adShowModel;
   private final Lazy shopModel;
   private final Lazy versionModel;
   private final Lazy xinShanModel;
   // metadata of the lazily created models
   static final KProperty[] modelDelegates = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomePresenter.class), "adShowModel", "getAdShowModel()Lcom/talnevel/dzgplus/data/model/IAdShowModel;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomePresenter.class), "shopModel", "getShopModel()Lcom/talnevel/dzgplus/data/model/IShopModel;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomePresenter.class), "versionModel", "getVersionModel()Lcom/talnevel/dzgplus/data/model/VersionModel;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomePresenter.class), "xinShanModel", "getXinShanModel()Lcom/talnevel/dzgplus/data/model/XinShanModel;"))};

   /**
    * 获取轮播广告
    * @param params 入参
    */
   public void  loadBannerAds(String params) {
      // A null params throws here, before any model is touched or any request is made. Every
      // public method starts with this same guard on its arguments.
      Intrinsics.checkParameterIsNotNull(params, "params");
      // The anonymous callback captures HomePresenter.this, so it looks up the view that is
      // current when each event arrives rather than one saved when the request was made.
      this.getAdShowModel().getBannerAds(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (view != null) {
               view.onLoadingShow();
            }

         }

         // This is the untyped entry point the model calls. It casts to BannerAdsResponse and
         // defers to the typed overload, so a reply of any other type fails here with a
         // ClassCastException. Every callback in this class uses the same bridge.
         @Override
         public void onSuccess(Object response) {
            this.onSuccess((BannerAdsResponse)response);
         }

         public void onSuccess(BannerAdsResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null!=view) {
               view.onLoadingHide();
            }
            if (view != null) {
               view.onBannerAdsLoaded((BannerAdsResponse)t);
            }
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingHide();
            }
         }
      }));
   }

   public void loadMarqueeText(String params) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      // Same flow as the banner request, through the ad model's getMarqueeText.
      this.getAdShowModel().getMarqueeText(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingShow();
            }
         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((MarqueeTextResponse)response);
         }

         public void onSuccess(MarqueeTextResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            // Hiding the indicator and delivering the result share one null check: when no view is
            // attached, the marquee result is dropped.
            if (null != view) {
               view.onLoadingHide();
               view.onMarqueeLoaded((MarqueeTextResponse)t);
            }

         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingHide();
            }
         }
      }));
   }


   /** 查询门店注册地址
    * @params params 入参
    */
   public void loadShopRegisterAddress(String params) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      // Queries through the shop model. A failure is silent apart from hiding the indicator.
      this.getShopModel().queryShopAddress(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingShow();
            }
         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((ShopRegisterAddressResponse)response);
         }

         public void onSuccess(ShopRegisterAddressResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
               view.onShopRegisterAddressLoaded((ShopRegisterAddressResponse)t);
            }

         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingHide();
            }
         }
      }));
   }

   /** 查询消息
    * @params params 入参
    */
   public void updateShopAddress(String params) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      // Sends params through the shop model's queryShopAddressText.
      this.getShopModel().queryShopAddressText(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingShow();
            }
         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((String)response);
         }

         // The String reply is only checked for null and is not passed on. Success just asks the
         // view to reload through onRefreshPending.
         public void onSuccess(String t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
               view.onRefreshPending();
            }

         }

         // Unlike the load calls above, a failure here is shown to the user with the
         // ApiException's getMsg() text.
         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingHide();
               view.showToast(throwable.getMsg());
            }

         }
      }));
   }

   /** 保险开关查询接口
    * @params params 入参
    */
   public void loadShopRelation(String params) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      // Goes through the ad model's getInsuranceSwitch. The reply reaches the view through
      // onInsuranceSwitchLoaded.
      this.getAdShowModel().getInsuranceSwitch(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingShow();
            }

         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((InsuranceSwitchResponse)response);
         }

         // This overload does not run the parameter check its siblings do, so the response is
         // forwarded to the view as delivered.
         public void onSuccess(InsuranceSwitchResponse t) {
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }
            if (null != view) {
               view.onInsuranceSwitchLoaded((InsuranceSwitchResponse)t);
            }
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }

         }
      }));
   }


   /** 查询版本配置
    * @params 入参
    */
   public void checkAppVersion(String params, final Function0<Unit> finish) {
      // finish is required up front because both outcomes end by calling it. The caller's next
      // step runs whether the version query succeeds or fails.
      Intrinsics.checkParameterIsNotNull(params, "params");
      Intrinsics.checkParameterIsNotNull(finish, "finish");
      this.getVersionModel().getVersionConfig(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingShow();
            }

         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((VersionConfigResponse)response);
         }

         public void onSuccess(VersionConfigResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }

            // Only a flag equal to "0" marks the session active. For example, flag "0" gives
            // setSessionActive(true), while "1" or null gives false, because areEqual is a
            // null-safe equals. GlobalStore is written even when no view is attached.
            GlobalStore.INSTANCE.setSessionActive(Intrinsics.areEqual(t.getFlag(), "0"));
            // finish runs after the global flag is written, so code inside finish sees the new
            // value.
            finish.invoke();
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingHide();
            }
            // On error GlobalStore is not touched, so the session flag keeps its earlier value,
            // but finish still runs.
            finish.invoke();
         }
      }));
   }

   /** 查询闪付配置
    * @params params 入参
    */
   public void loadFlashPayStatus(String params){
      Intrinsics.checkParameterIsNotNull(params, "params");
      // Reads the flash-pay config through the shop model's queryYsfConfig and hands the whole
      // FlashPayResponse to onFlashPayLoaded.
      this.getShopModel().queryYsfConfig(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingShow();
            }

         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((FlashPayResponse)response);
         }

         public void onSuccess(FlashPayResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }
            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if (view1 != null) {
               view1.onFlashPayLoaded(t);
            }
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }
            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view1) {
               // The toast shows throwable.toString(), which includes the exception class name,
               // and not the getMsg() text used by most other handlers here.
               view1.showToast(throwable.toString());
            }
         }
      }));
   }

   /** 查询备案状态
    * @params 入参
    */
   /** 开通闪付（一键绑卡）
    * @params params 入参
    */
   public void openFlashPay(String params){
      Intrinsics.checkParameterIsNotNull(params, "params");
      // Calls the shop model's bindOneClickCard. This onSubscribe does not run the Disposable
      // check that the other callbacks do.
      this.getShopModel().bindOneClickCard(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingShow();
            }
         }

         @Override
         public void onSuccess(Object response) {
            // The reply body is never read. Reaching onSuccess is by itself what triggers
            // onQuotaRequestSuccess on the view.
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingHide();
               view.onQuotaRequestSuccess();
            }
         }

         @Override
         public void onError(ApiException throwable) {
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingHide();
               view.showToast(throwable.getMsg());
            }
         }
      }));
   }

   public void loadBusinessFillingStatus(String params){
      Intrinsics.checkParameterIsNotNull(params, "params");
      // Asks the shop model for the filing status and hands the full response to the view's
      // showStatus.
      this.getShopModel().queryBusinessFillingStatus(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingShow();
            }

            // onRefreshPending fires as soon as the request is subscribed, before any result
            // exists. In updateShopAddress it fires only on success.
            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view1) {
               view1.onRefreshPending();
            }
         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((BusinessFillingStatusResponse)response);
         }

         public void onSuccess(BusinessFillingStatusResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }

            view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (view != null) {
               // showStatus receives the whole BusinessFillingStatusResponse. Reading its fields
               // is left to the view.
               view.showStatus(t);
            }
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingHide();
            }

            // Logs the failure under the tag businessFillingStatusResquest before showing it to
            // the user.
            Logger.d("businessFillingStatusResquest", "onError");
            view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null!= view) {
               // This handler uses getMessage() where the others use getMsg(). String.valueOf
               // turns a null message into the text "null" instead of throwing.
               view.showToast(String.valueOf(throwable.getMessage()));
            }

         }
      }));
   }

   public void loadShopNotice(String params){
      Intrinsics.checkParameterIsNotNull(params, "params");
      // Sends params through the XinShan model's autoAdd, the same call registerXinshanMerchant
      // makes. Here the reply text is ignored.
      this.getXinShanModel().autoAdd(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingShow();
            }
         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((String)response);
         }

         public void onSuccess(String t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }
            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if (view1 != null) {
               // Success clears the view's data through onDataCleared instead of passing on the
               // reply.
               view1.onDataCleared();
            }
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }
            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if (view1 != null) {
               view1.showToast(throwable.getMsg());
            }
         }
      }));
   }

   /** 获取新闪门店信息
    * @params params 入参
    * @params block 入参回调 XinShanShopInfoResponse
    */
   public void loadXinshanShopInfo(String params, final Function1<? super XinShanShopInfoResponse, Unit> block) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      Intrinsics.checkParameterIsNotNull(block, "block");
      // Fetches the shop info through the XinShan model. The result goes to the caller's block,
      // not to the view.
      this.getXinShanModel().getXinShanShopInfo(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingShow();
            }
         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((XinShanShopInfoResponse)response);
         }

         public void onSuccess(XinShanShopInfoResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null != view) {
               view.onLoadingHide();
            }
            // block runs even when no view is attached, because only the indicator call depends on
            // the view.
            block.invoke(t);
         }

         // On error block is never called, so the caller gets no result and the user sees only the
         // toast.
         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }

            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if (view1 != null) {
               view1.showToast(throwable.getMsg());
            }

         }
      }));
   }

   /** 新闪入驻接口
    * @params params 入参
    * @params block 入参回调 String
    */
   public void registerXinshanMerchant(String params, final Function1<? super String, Unit> block) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      Intrinsics.checkParameterIsNotNull(block, "block");
      // Same autoAdd call as loadShopNotice, but here the reply String goes to the caller's block
      // instead of clearing the view.
      this.getXinShanModel().autoAdd(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if (null!= view) {
               view.onLoadingShow();
            }
         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((String)response);
         }

         public void onSuccess(String text) {
            Intrinsics.checkParameterIsNotNull(text, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }
            // block receives the reply text after the indicator is hidden. On error it is not
            // called.
            block.invoke(text);
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }

            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if (view1 != null) {
               view1.showToast(throwable.getMsg());
            }

         }
      }));
   }

   /** 快速进件额度
    * @params params 入参
    */
   public void loadMerchantQuota(String params) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      // Queries the fast-in quota through the shop model. A successful result goes to
      // onFastInMerchantQuotaLoaded.
      this.getShopModel().queryFastInMerchantQuota(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingShow();
            }
         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((FastInMerchantQuotaResponse)response);
         }

         public void onSuccess(FastInMerchantQuotaResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }
            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if (view1 != null) {
               view1.onFastInMerchantQuotaLoaded(t);
            }
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }
            // A failure clears the view's data through onDataCleared and shows no toast.
            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if (view1 != null) {
               view1.onDataCleared();
            }
         }
      }));
   }

   /** 获取首页活动领取奖励接口
    * @params params 入参
    */
   public void loadActivityAward(String params){
      Intrinsics.checkParameterIsNotNull(params, "params");
      // Gets the home activity award through the ad model. A failure only hides the indicator.
      this.getAdShowModel().getHomeActivityAward(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingShow();
            }

         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((HomeActivityAwardResponse)response);
         }

         public void onSuccess(HomeActivityAwardResponse t) {
            // This overload does not run the parameter check on the response, so it is handed to
            // onHomeActivityAwardLoaded as delivered.
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }
            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if (view1 != null) {
               view1.onHomeActivityAwardLoaded(t);
            }

         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }

         }
      }));
   }

   /** 开关接口
    * @params params 入参
    * @params showBlock 显示回调
    * @params hideBlock 隐藏回调
    */
   public void checkXinshanReceipt(String params, final Function0<Unit> showBlock, final Function0<Unit> hideBlock) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      Intrinsics.checkParameterIsNotNull(showBlock, "showBlock");
      Intrinsics.checkParameterIsNotNull(hideBlock, "hideBlock");
      // Exactly one of showBlock or hideBlock runs for each finished request: one of them on
      // success, and hideBlock on error.
      this.getXinShanModel().queryFunctionStatus(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingShow();
            }

         }

         @Override
         public void onSuccess(Object response) {
            this.onSuccess((MerChantFunctionResponse)response);
         }

         public void onSuccess(MerChantFunctionResponse response) {
            Intrinsics.checkParameterIsNotNull(response, "d");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }
            // For example, functionstatus "1" calls showBlock, while "0", any other value or null
            // calls hideBlock, because areEqual is a null-safe equals.
            if (Intrinsics.areEqual(response.getFunctionstatus(), "1")) {
               showBlock.invoke();
            } else {
               hideBlock.invoke();
            }

         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            HomeContract.HomeView view = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view) {
               view.onLoadingHide();
            }

            HomeContract.HomeView view1 = (HomeContract.HomeView)HomePresenter.this.getView();
            if(null != view1) {
               view1.showToast(throwable.getMsg());
            }

            // On failure the code shows the toast and then falls back to hiding, so an unknown
            // status is treated the same as "off".
            hideBlock.invoke();
         }
      }));
   }

   /**
    * Lazy.getValue() runs HomePresenter$AdShowModelProvider on the first call and returns that
    * same instance afterwards. With LazyKt.lazy's default synchronized mode, that first creation
    * is guarded across threads.
    */
   private final HomeApi getAdShowModel() {
      Lazy lazy = this.adShowModel;
      KProperty property = modelDelegates[0];
      return (HomeApi)lazy.getValue();
   }

   /**
    * Index 3 of modelDelegates is the xinShanModel entry. The array order is ad, shop, version,
    * xinShan, which is not the order of these getters.
    */
   private final MerchantRepository getXinShanModel() {
      Lazy lazy = this.xinShanModel;
      KProperty property = modelDelegates[3];
      return (MerchantRepository)lazy.getValue();
   }

   /**
    * The shop model is built from HomePresenter$ShopModelProvider on first access and then reused
    * by every shop request.
    */
   private final ShopModel getShopModel() {
      Lazy lazy = this.shopModel;
      KProperty property = modelDelegates[1];
      return (ShopModel)lazy.getValue();
   }

   /**
    * The version model is built from HomePresenter$VersionModelProvider on first access. Only
    * checkAppVersion uses it.
    */
   private final VersionApi getVersionModel() {
      Lazy lazy = this.versionModel;
      KProperty property = modelDelegates[2];
      return (VersionApi)lazy.getValue();
   }

   public HomePresenter(HomeContract.HomeView view, HomeFragment activity) {
      // super receives view and activity first, and the null checks run only after it. A null
      // argument therefore throws before any Lazy is built.
      super(view, activity);
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      // Each Lazy only stores a provider here. No model is constructed until a request method
      // first calls its getter.
      this.adShowModel = LazyKt.lazy((Function0) (new HomePresenter$AdShowModelProvider(activity)));
      this.shopModel = LazyKt.lazy((Function0)(new HomePresenter$ShopModelProvider(activity)));
      this.versionModel = LazyKt.lazy((Function0) (new HomePresenter$VersionModelProvider(activity)));

      // The three top-level providers hold on to the fragment passed in. This local class instead
      // calls HomePresenter.this.getActivity() when the model is first built, so it uses whatever
      // the base presenter returns at that moment.
      final class XinShanModelProvider extends Lambda implements Function0 {
         @Override
         public Object invoke() {
            return this.createXinShanModel();
         }

         public final MerchantRepository createXinShanModel() {
            return new MerchantRepository((LifecycleProvider)HomePresenter.this.getActivity());
         }

         XinShanModelProvider() {
            super(0);
         }
      }
      this.xinShanModel = LazyKt.lazy((Function0) (new XinShanModelProvider()));
   }
}
