/*
 * Wallet home screen that shows the account balance and opens the bill list or the withdrawal
 * screen. initExtras requests withdrawal info for the current shop through an AccountApi that is
 * created lazily on first use. On success, the response passes through the static setAccountInfo
 * to updateBalance, which stores it and fills tvBalance. On error, the exception message is
 * toasted. init sets the title and registers this activity as the click listener for the bill text
 * and the take-cash button, and onClick routes on which view was clicked.
 */
package com.talnevel.dzgplus.ui.account.wallet;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.AccountApi;
import com.talnevel.dzgplus.data.api.AccountService;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AccountInfoResponse;
import com.talnevel.dzgplus.ui.account.wallet.daybook.DayBookActivity;
import com.talnevel.dzgplus.ui.account.wallet.withdraw.WithdrawActivity;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.AmountUtil;
import com.talnevel.klehb.R;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class WalletActivity extends UenBaseActivity implements View.OnClickListener {
   /**
    * Holds a single property reference for wModel; getWModel reads element 0.
    */
   static final KProperty[] delegates;
   /**
    * Filled in the constructor; the model object itself is built the first time getWModel runs.
    */
   private final Lazy wModel$delegate;
   private AccountInfoResponse accountInfo;
   private HashMap viewCache;

   static {
      delegates = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WalletActivity.class), "wModel", "getWModel()Lcom/talnevel/dzgplus/data/model/IWithdrawalModel;"))};
   }

   public WalletActivity() {
      // Creates the withdrawal model lazily on first use
      final class ModelFactory extends Lambda implements Function0 {
         ModelFactory() {
            super(0);
         }

         @Override
         public Object invoke() {
            return this.createModel();
         }

         public final AccountApi createModel() {
            // Passes this activity as the lifecycle provider for the API object.
            return new AccountApi((LifecycleProvider)WalletActivity.this);
         }
      }

      // LazyKt.lazy with no mode argument is synchronized, so the factory runs at most once.
      this.wModel$delegate = LazyKt.lazy((Function0)(new ModelFactory()));
   }

   /**
    * Forwards to updateBalance, which ignores a null response.
    */
   public static final void setAccountInfo(WalletActivity activity, AccountInfoResponse response) {
      activity.updateBalance(response);
   }

   @Override
   protected void initExtras() {
      MerchantApi paramService = ParamServiceProvider.Companion.getParamService();
      String shopId = ShopInfoStore.INSTANCE.getShopId();
      if (shopId == null) {
         // With no shop id this throws a NullPointerException before any request is sent.
         Intrinsics.throwNpe();
      }

      String params = paramService.queryShopFee(shopId);
      // onSuccess casts the result to AccountInfoResponse before forwarding it.
      this.getWModel().getWithdrawalInfo(params, (ResponseCallback)(new ResponseCallback() {
         @Override
         public void onSuccess(Object result) {
            this.onAccountInfo((AccountInfoResponse)result);
         }

         public void onAccountInfo(AccountInfoResponse accountInfo) {
            // A null result fails this check and throws instead of reaching updateBalance.
            Intrinsics.checkParameterIsNotNull(accountInfo, "accountInfo");
            WalletActivity.setAccountInfo(WalletActivity.this, accountInfo);
         }

         @Override
         public void onError(ApiException throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            String message = throwable.getMessage();
            // A null message shows no toast, and the balance view keeps its layout text.
            if (message != null) {
               Toast toast = Toast.makeText(WalletActivity.this, (CharSequence)message, Toast.LENGTH_SHORT);
               toast.show();
               Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            }

         }

         @Override
         public void onSubscribe(Disposable d) {
            // The Disposable is checked for null and not kept.
            Intrinsics.checkParameterIsNotNull(d, "d");
         }
      }));
   }

   private final void updateBalance(AccountInfoResponse accountInfo) {
      // A null response leaves both the stored info and the shown balance unchanged.
      if (accountInfo != null) {
         this.accountInfo = accountInfo;
         TextView balanceView = (TextView)this.findCachedView(R.id.tvBalance);
         Intrinsics.checkExpressionValueIsNotNull(balanceView, "tvBalance");
         balanceView.setText((CharSequence)AmountUtil.INSTANCE.formatAmountWithComma(accountInfo.getTotalAmount()));
      }

   }

   @Override
   protected int getLayoutRes() {
      return R.layout.user_activity_wallet;
   }

   @Override
   protected void init() {
      TextView titleView = (TextView)this.findCachedView(R.id.tvTitleBarCenter);
      Intrinsics.checkExpressionValueIsNotNull(titleView, "tvTitleBarCenter");
      titleView.setText((CharSequence)"钱包");
      this.bindClickListeners();
   }

   public final void bindClickListeners() {
      TextView billView = (TextView)this.findCachedView(R.id.tvBill);
      // One listener instance serves both views, so onClick must tell them apart.
      View.OnClickListener listener = (View.OnClickListener)this;
      billView.setOnClickListener(listener);
      ((Button)this.findCachedView(R.id.btnTakeCash)).setOnClickListener(listener);
   }

   @Override
   public void onClick(View view) {
      // Intrinsics.areEqual falls back to View.equals, which is identity; this matches because
      // findCachedView returns the same cached instance each time. Clicks from any other view do
      // nothing.
      if (Intrinsics.areEqual(view, (TextView)this.findCachedView(R.id.tvBill))) {
         // The empty Pair array starts the activity with no extras.
         AnkoInternals.internalStartActivity(this, DayBookActivity.class, new Pair[0]);
      } else if (Intrinsics.areEqual(view, (Button)this.findCachedView(R.id.btnTakeCash))) {
         AnkoInternals.internalStartActivity(this, WithdrawActivity.class, new Pair[0]);
      }

   }

   private final AccountService getWModel() {
      Lazy lazy = this.wModel$delegate;
      // The property reference is fetched but not passed to getValue.
      KProperty property = delegates[0];
      return (AccountService)lazy.getValue();
   }

   // Looks up a view by id once and caches it
   @Override
   public View findCachedView(int id) {
      // The map is only allocated on the first lookup; a null view is not remembered, because a
      // null get result triggers a new lookup.
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      Object view = cached;
      if (cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return (View)view;
   }
}
