/*
 * Connects the voucher view to the model: loadVouchers fetches the list and useVoucher records the
 * chosen voucher, turning the model's callbacks into view calls. Both show loading when the
 * request is subscribed and close it on success or error. A list success passes the data to
 * showData before closing. A submit success closes loading and then runs the caller's block. Each
 * view call is skipped when getView returns null at that moment. The model is built lazily from
 * the host passed to the constructor, which must be a lifecycle provider.
 */
package com.talnevel.dzgplus.ui.main.cardvoucher;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class CardVoucherPresenter extends BasePresenter<CardVoucherContract.View2, CardVoucherFragment> {

   static final KProperty[] propertyRefs = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CardVoucherPresenter.class), "redPacketModel", "getRedPacketModel()Lcom/talnevel/dzgplus/ui/main/cardvoucher/CardVoucherModel;"))};
   /**
    * Built on first use; getActivity must return a non-null LifecycleProvider, otherwise the null
    * check or the cast throws.
    */
   private final Lazy modelLazy = LazyKt.lazy((Function0) (new Function0() {
      @Override
      public Object invoke() {
         return createModel();
      }

      public final CardVoucherModel createModel() {
         Object activity = CardVoucherPresenter.this.getActivity();
         Intrinsics.checkExpressionValueIsNotNull(activity, "getActivity()");
         LifecycleProvider lifecyle = (LifecycleProvider) activity;
         return new CardVoucherModel(lifecyle);
      }


   }));

   public void loadVouchers(String params) {
      getModel().fetchTradeOrder(params, (ResponseCallback) (new ResponseCallback() {
         @Override
         public void onSuccess(Object result) {
            handleSuccess((CardVoucherResponse) result);
         }

         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            CardVoucherContract.View2 view = CardVoucherPresenter.this.getView();
            if (view != null) {
               view.showLoading();
            }

         }

         // The data is shown before the spinner is stopped.
         public void handleSuccess(CardVoucherResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            CardVoucherContract.View2 view = CardVoucherPresenter.this.getView();
            if (view != null) {
               view.showData(t);
            }

            view = CardVoucherPresenter.this.getView();
            if (view != null) {
               view.closeLoading();
            }

         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            CardVoucherContract.View2 view = CardVoucherPresenter.this.getView();
            if (view != null) {
               view.closeLoading();
            }

         }


      }));
   }

   public void useVoucher(String params, final Function0<Unit> block) {
      Intrinsics.checkParameterIsNotNull(params, "params");
      Intrinsics.checkParameterIsNotNull(block, "block");
      getModel().submitTradeOrder(params, (ResponseCallback) (new ResponseCallback() {
         @Override
         public void onSuccess(Object result) {
            handleSuccess((CommonBaseResponse) result);
         }

         @Override
         public void onSubscribe(Disposable d) {
            Intrinsics.checkParameterIsNotNull(d, "d");
            CardVoucherContract.View2 view = CardVoucherPresenter.this.getView();
            if (view != null) {
               view.showLoading();
            }

         }

         // The caller's block runs only here, after loading is closed, so it never runs on error.
         public void handleSuccess(CommonBaseResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            CardVoucherContract.View2 view = CardVoucherPresenter.this.getView();
            if (view != null) {
               view.closeLoading();
            }

            block.invoke();
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            CardVoucherContract.View2 view = CardVoucherPresenter.this.getView();
            if (view != null) {
               view.showToast(throwable.getMsg());
            }

            view = CardVoucherPresenter.this.getView();
            if (view != null) {
               view.closeLoading();
            }

         }


      }));
   }

   private final CardVoucherModel getModel() {
      Lazy lazy = this.modelLazy;
      KProperty property = propertyRefs[0];
      return (CardVoucherModel) lazy.getValue();
   }

   /**
    * The fragment serves as the host; the null checks run after super, so the base constructor
    * receives the arguments first.
    */
   public CardVoucherPresenter(CardVoucherContract.View2 view, CardVoucherFragment activity) {
      super(view, activity);
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(activity, "activity");
   }
}
