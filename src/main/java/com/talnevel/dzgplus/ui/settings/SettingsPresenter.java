/*
 * Sends check-code, change-password, user-query and reset-password requests through one lazily
 * built AccountModel and turns each reply into calls on SettingsContract.SettingsView. Each method
 * builds its own callback whose onNext casts the reply to String and passes it to that callback's
 * onSuccess. Loading differs by method: queryUser and resetPassword show it on subscribe, and
 * errors hide it everywhere except queryUser. queryUser also reports the other way round: a
 * successful reply shows a user-not-found toast, while an error calls onQueryFailed.
 */
package com.talnevel.dzgplus.ui.settings;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.api.AccountModel;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * The view receives every outcome; the activity goes both to the base presenter and to
 * AccountModelFactory.
 */
public final class SettingsPresenter extends BasePresenter<SettingsContract.SettingsView, UenBaseActivity> {
   private final Lazy accountModel$delegate;

   public SettingsPresenter(SettingsContract.SettingsView view, UenBaseActivity activity) {
      super(view, activity);
      // The model is built on first use, bound to the activity as its lifecycle provider.
      this.accountModel$delegate = LazyKt.lazy((Function0)(new AccountModelFactory(activity)));
   }

   private final AccountModel getAccountModel() {
      Lazy delegate = this.accountModel$delegate;
      return (AccountModel)delegate.getValue();
   }

   /**
    * Shows no loading on subscribe; success calls onCheckSuccess without hideLoading, while an
    * error hides loading and toasts the exception's toString text.
    */
   public void checkCode(String params) {
      AccountModel accountModel = this.getAccountModel();
      Object callback = new ResponseCallback() {
         protected void onSuccess(String result) {
            SettingsPresenter.this.getView().onCheckSuccess();
         }

         @Override
         public void onError(ApiException throwable) {
            SettingsPresenter.this.getView().hideLoading();
            SettingsPresenter.this.getView().showToast(throwable.toString());
         }

         @Override
         public void onNext(Object value) {
            this.onSuccess((String)value);
         }

         @Override
         public void onSubscribe(Disposable disposable) {
         }
      };
      accountModel.checkCode(params, (ResponseCallback)callback);
   }

   /**
    * Never shows loading itself but hides it on both success and error; success then calls
    * onChangeSuccess, and an error toasts the exception's text.
    */
   public void changePassword(String params) {
      AccountModel accountModel = this.getAccountModel();
      Object callback = new ResponseCallback() {
         protected void onSuccess(String result) {
            SettingsPresenter.this.getView().hideLoading();
            SettingsPresenter.this.getView().onChangeSuccess();
         }

         @Override
         public void onError(ApiException throwable) {
            SettingsPresenter.this.getView().hideLoading();
            SettingsPresenter.this.getView().showToast(throwable.toString());
         }

         @Override
         public void onNext(Object value) {
            this.onSuccess((String)value);
         }

         @Override
         public void onSubscribe(Disposable disposable) {
         }
      };
      accountModel.changePassword(params, (ResponseCallback)callback);
   }

   /**
    * Shows loading on subscribe. A successful reply hides it and toasts a user-not-found message;
    * an error calls onQueryFailed without hiding loading.
    */
   public void queryUser(String params) {
      AccountModel accountModel = this.getAccountModel();
      Object callback = new ResponseCallback() {
         protected void onSuccess(String result) {
            SettingsPresenter.this.getView().hideLoading();
            SettingsPresenter.this.getView().showToast("未查询到该用户");
         }

         @Override
         public void onError(ApiException throwable) {
            SettingsPresenter.this.getView().onQueryFailed();
         }

         @Override
         public void onNext(Object value) {
            this.onSuccess((String)value);
         }

         @Override
         public void onSubscribe(Disposable disposable) {
            SettingsPresenter.this.getView().showLoading();
         }
      };
      accountModel.queryUser(params, (ResponseCallback)callback);
   }

   /**
    * Shows loading on subscribe; success calls onResetSuccess without hideLoading, and an error
    * hides it and toasts the exception's text.
    */
   public void resetPassword(String params) {
      AccountModel accountModel = this.getAccountModel();
      Object callback = new ResponseCallback() {
         protected void onSuccess(String result) {
            SettingsPresenter.this.getView().onResetSuccess();
         }

         @Override
         public void onError(ApiException throwable) {
            SettingsPresenter.this.getView().hideLoading();
            SettingsPresenter.this.getView().showToast(throwable.toString());
         }

         @Override
         public void onNext(Object value) {
            this.onSuccess((String)value);
         }

         @Override
         public void onSubscribe(Disposable disposable) {
            SettingsPresenter.this.getView().showLoading();
         }
      };
      accountModel.resetPassword(params, (ResponseCallback)callback);
   }
}
