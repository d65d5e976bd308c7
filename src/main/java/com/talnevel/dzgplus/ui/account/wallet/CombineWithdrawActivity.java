/*
 * Drives the withdrawal screen. initExtras shows the passed amount and daily limit. init creates a
 * WalletPresenter, wires the withdraw button and, when a shop id exists, asks the presenter for
 * bank cards. The presenter answers through showBankCard, which stores the text that the
 * confirmation dialog later shows next to the amount. Confirming in the dialog sends a payment
 * request through the presenter, and onWithdrawSuccess toasts and closes the screen. showHistory
 * and showWithdrawAmount have empty bodies here.
 */
package com.talnevel.dzgplus.ui.account.wallet;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.BankCardListResponse;
import com.talnevel.dzgplus.data.response.CombineHistoryResponse;
import com.talnevel.dzgplus.data.response.WithdrawAmountResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.BankCardUtils;
import com.talnevel.dzgplus.utils.view.ImageLoader;
import com.talnevel.dzgplus.widget.CircleImageView;
import com.talnevel.dzgplus.widget.dialog.CommonCenterDialog;
import com.talnevel.klehb.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.List;

public final class CombineWithdrawActivity extends UenBaseActivity implements CombineContract.CombineContractView {
   public static final CombineWithdrawActivity.CombineWithdrawCompanion companion = new CombineWithdrawActivity.CombineWithdrawCompanion((DefaultConstructorMarker)null);
   /**
    * The amount extra; the confirmation dialog reads this field, not the current text of
    * etWithdrawAmount.
    */
   private String amount;
   private String maxAmount;
   /**
    * Null until showBankCard runs, so a dialog opened before the cards arrive gets a null bank
    * text.
    */
   private String bankDisplayText;
   /**
    * Assigned in init; callers null-check it before use.
    */
   private WalletPresenter presenter;
   private HashMap viewCache;

   @Override
   protected void initExtras() {
      Intent intent = this.getIntent();
      if (intent != null) {
         this.amount = intent.getStringExtra("amount");
         this.maxAmount = intent.getStringExtra("maxAmount");
         // This lookup needs the layout to be inflated before initExtras runs, because
         // findViewById returns null otherwise and the not-null check throws.
         TextView textView = (TextView)this.findCachedView(R.id.etWithdrawAmount);
         Intrinsics.checkExpressionValueIsNotNull(textView, "etWithdrawAmount");
         textView.setText((CharSequence)this.amount);
         textView = (TextView)this.findCachedView(R.id.tvTiInstructions);
         Intrinsics.checkExpressionValueIsNotNull(textView, "tvTiInstructions");
         // With maxAmount "5000" the text ends in "¥5000".
         textView.setText((CharSequence)("单日最高可提现金额 \u00a5" + this.maxAmount));
      }

   }

   @Override
   protected int getLayoutRes() {
      return R.layout.activity_combine_withdraw;
   }

   @Override
   protected void init() {
      // The presenter is created before the button is wired and before cards are requested, so
      // both can reach it.
      WalletPresenter walletPresenter = new WalletPresenter((CombineContract.CombineContractView)this, (UenBaseActivity)this);
      this.presenter = walletPresenter;
      TextView titleView = (TextView)this.findCachedView(R.id.tvTitleBarCenter);
      Intrinsics.checkExpressionValueIsNotNull(titleView, "tvTitleBarCenter");
      titleView.setText((CharSequence)"提现");
      this.bindWithdrawButton();
      // Without a shop id no card request is made and bankDisplayText stays null.
      String shopId = ShopInfoStore.INSTANCE.getShopId();
      if (shopId != null) {
         String params = ParamServiceProvider.Companion.getParamService().queryShop("20170805BANK002", shopId);
         walletPresenter = this.presenter;
         if (walletPresenter != null) {
            walletPresenter.loadBankCards(params);
         }
      }

   }

   private final void bindWithdrawButton() {
      Button button = (Button)this.findCachedView(R.id.btnWithdraw);
      // Each click builds and shows a new dialog.
      button.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            // Fills in the confirmation dialog and wires its buttons
            final class DialogBinder extends Lambda implements Function2 {
               DialogBinder() {
                  super(2);
               }

               @Override
               public Object invoke(Object dialog, Object view) {
                  // The constructor's super(2) declares two arguments; invoke casts them to the
                  // dialog and its root view and returns Unit.
                  this.bindDialog((CommonCenterDialog)dialog, (View)view);
                  return Unit.INSTANCE;
               }

               public final void bindDialog(final CommonCenterDialog dialog, View v) {
                  Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                  Intrinsics.checkParameterIsNotNull(v, "v");
                  // Touching outside does not close the dialog, so only the cancel or sure button
                  // does.
                  dialog.setCanceledOnTouchOutside(false);
                  View found = v.findViewById(R.id.tvDialogAmount);
                  Intrinsics.checkExpressionValueIsNotNull(found, "findViewById(id)");
                  TextView amountView = (TextView)found;
                  found = v.findViewById(R.id.tvDialogBankName);
                  Intrinsics.checkExpressionValueIsNotNull(found, "findViewById(id)");
                  TextView bankNameView = (TextView)found;
                  // Both values are read when the dialog is bound, so they reflect the fields at
                  // click time.
                  amountView.setText((CharSequence)CombineWithdrawActivity.this.amount);
                  bankNameView.setText((CharSequence)CombineWithdrawActivity.this.bankDisplayText);
                  found = v.findViewById(R.id.tvCancel);
                  Intrinsics.checkExpressionValueIsNotNull(found, "findViewById(id)");
                  TextView cancelView = (TextView)found;
                  View sureFound = v.findViewById(R.id.tvSure);
                  Intrinsics.checkExpressionValueIsNotNull(sureFound, "findViewById(id)");
                  TextView sureView = (TextView)sureFound;
                  // Cancel only closes the dialog and sends nothing.
                  cancelView.setOnClickListener((View.OnClickListener)(new CombineWithdrawDismissListener(dialog)));
                  sureView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                     @Override
                     public final void onClick(View view) {
                        MerchantApi paramService = ParamServiceProvider.Companion.getParamService();
                        String shopId = ShopInfoStore.INSTANCE.getShopId();
                        if (shopId == null) {
                           // With no shop id, Intrinsics.throwNpe throws a NullPointerException,
                           // so nothing is sent and the dismiss below is not reached.
                           Intrinsics.throwNpe();
                        }

                        String params = paramService.queryShopPayment(shopId);
                        WalletPresenter walletPresenter = CombineWithdrawActivity.this.presenter;
                        if (walletPresenter != null) {
                           walletPresenter.loadStringResult(params);
                        }

                        // The dialog is closed right after the request is handed over, even when
                        // the presenter is null.
                        dialog.dismiss();
                     }
                  }));
               }
            }

            (new CommonCenterDialog((Context)CombineWithdrawActivity.this, R.layout.dialog_withdraw_sure, 0)).bindView((Function2)(new DialogBinder())).show();
         }
      }));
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

   @Override
   public void showWithdrawAmount(WithdrawAmountResponse response) {
   }

   @Override
   public void showBankCard(BankCardListResponse response) {
      // The card is the first entry of accountCards, or null when the response is null or the list
      // is null or empty.
      BankCardListResponse.AccountCardInfo noCard = null;
      BankCardListResponse.AccountCardInfo card;
      if (response != null) {
         List accountCards = response.getAccountCards();
         card = noCard;
         if (accountCards != null && !accountCards.isEmpty()) {
            card = (BankCardListResponse.AccountCardInfo)accountCards.get(0);
         }
      } else {
         card = null;
      }

      CircleImageView logoView = (CircleImageView)this.findCachedView(R.id.ivBankLogo);
      if (logoView != null) {
         // When there is no card, a null picture URL is passed to the loader.
         ImageLoader.showBankCardImageAms$default((ImageView)logoView, "CombineWithdrawActivity", card != null ? card.getBankPicUrl() : null, 0, 4, null);
      }

      TextView bankNameView = (TextView)this.findCachedView(R.id.tvBankName);
      if (bankNameView != null) {
         // For bank name B and masked number M this shows "B (M)". With no card, StringBuilder
         // appends the text "null" for the name.
         bankNameView.setText((CharSequence)(new StringBuilder()).append(card != null ? card.getBankName() : null)
                 .append(" (").append(BankCardUtils.INSTANCE.maskCardNumber(card != null ? card.getBankCardNo() : null))
                 .append(')').toString());
      }

      // The dialog text is built separately as "B(M)", without the space used on screen.
      StringBuilder builder = new StringBuilder();
      builder.append(card != null ? card.getBankName() : null);
      builder.append('(');
      String cardNo;
      if (card != null) {
         cardNo = card.getBankCardNo();
      } else {
         cardNo = null;
      }

      builder.append(BankCardUtils.INSTANCE.maskCardNumber(cardNo));
      builder.append(')');
      this.bankDisplayText = builder.toString();
   }

   @Override
   public void showHistory(CombineHistoryResponse response) {
   }

   /**
    * The status argument is not read; the screen shows a fixed toast and finishes.
    */
   @Override
   public void onWithdrawSuccess(String status) {
      Toast toast = Toast.makeText(this, "提现成功", Toast.LENGTH_SHORT);
      toast.show();
      Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
      this.finish();
   }

   @Override
   public void showLoading() {
      this.showProgress(null, false);
   }

   @Override
   public void hideLoading() {
      this.dismissProgress();
   }

   @Override
   public void showToast(String message) {
      // A null message shows no toast.
      if (message != null) {
         Toast toast = Toast.makeText(this, (CharSequence)message, Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
      }

   }

   /**
    * Holds no state; the public constructor only delegates to the private one.
    */
   public static final class CombineWithdrawCompanion {
      private CombineWithdrawCompanion() {
      }

      public CombineWithdrawCompanion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
