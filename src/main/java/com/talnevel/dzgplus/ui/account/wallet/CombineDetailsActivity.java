/*
 * Shows the details of one wallet bill record. initExtras copies string extras from the launching
 * Intent into fields, and init later reads those fields to fill the views, so the extras have to
 * be read first. The type decides the icon, the labels, the sign on the big amount and whether
 * linRu is shown. The amount, date, number and card rows are filled for every type. Views are
 * fetched through a per-activity id-to-view cache.
 */
package com.talnevel.dzgplus.ui.account.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.view.ViewUtils;
import com.talnevel.klehb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class CombineDetailsActivity extends UenBaseActivity {
   /**
    * Stateless companion instance; it exposes nothing beyond its constructors.
    */
   public static final CombineDetailsActivity.CombineDetailsCompanion companion = new CombineDetailsActivity.CombineDetailsCompanion((DefaultConstructorMarker)null);
   /**
    * Each of these fields is null when the Intent is null or the matching extra is absent.
    */
   private String amount;
   private String createDate;
   private String withdrawNo;
   private String cardNo;
   private String payStatus;
   private String type;
   /**
    * Created lazily by findCachedView; it maps boxed view ids to the views found for them.
    */
   private HashMap viewCache;

   @Override
   protected void initExtras() {
      Intent intent = this.getIntent();
      if (intent != null) {
         this.amount = intent.getStringExtra("amount");
         this.createDate = intent.getStringExtra("createDate");
         this.withdrawNo = intent.getStringExtra("withdrawNo");
         this.cardNo = intent.getStringExtra("cardNo");
         this.payStatus = intent.getStringExtra("payStatus");
         this.type = intent.getStringExtra("type");
      }

   }

   @Override
   protected void init() {
      // textView is reused for each label below, so every lookup is followed by its own not-null
      // check, which throws if the id is not in the inflated layout.
      TextView textView = (TextView)this.findCachedView(R.id.tvTitleBarCenter);
      Intrinsics.checkExpressionValueIsNotNull(textView, "tvTitleBarCenter");
      textView.setText((CharSequence)"账单详情");
      // Type "1" is a withdrawal, type "2" an incoming payment
      if (Intrinsics.areEqual(this.type, "1")) {
         ((ImageView)this.findCachedView(R.id.imgType)).setBackgroundResource(R.drawable.icon_wallet_ti);
         textView = (TextView)this.findCachedView(R.id.tvName);
         Intrinsics.checkExpressionValueIsNotNull(textView, "tvName");
         textView.setText((CharSequence)"提现");
         textView = (TextView)this.findCachedView(R.id.tvDetailAmountBig);
         Intrinsics.checkExpressionValueIsNotNull(textView, "tvDetailAmountBig");
         // The amount string is shown as passed, with no formatting, so "100.00" becomes
         // "-100.00".
         textView.setText((CharSequence)("-" + this.amount));
         LinearLayout withdrawLayout = (LinearLayout)this.findCachedView(R.id.linRu);
         Intrinsics.checkExpressionValueIsNotNull(withdrawLayout, "linRu");
         // linRu is shown for type "1" and hidden for type "2"; for any other type it keeps its
         // layout default.
         ViewUtils.show((View)withdrawLayout);
         textView = (TextView)this.findCachedView(R.id.tvAmountName);
         Intrinsics.checkExpressionValueIsNotNull(textView, "tvAmountName");
         textView.setText((CharSequence)"提现金额");
         textView = (TextView)this.findCachedView(R.id.tvData);
         Intrinsics.checkExpressionValueIsNotNull(textView, "tvData");
         textView.setText((CharSequence)"提现日期");
      } else if (Intrinsics.areEqual(this.type, "2")) {
         ((ImageView)this.findCachedView(R.id.imgType)).setBackgroundResource(R.drawable.icon_wallet_ru);
         textView = (TextView)this.findCachedView(R.id.tvName);
         Intrinsics.checkExpressionValueIsNotNull(textView, "tvName");
         textView.setText((CharSequence)"入账");
         textView = (TextView)this.findCachedView(R.id.tvDetailAmountBig);
         Intrinsics.checkExpressionValueIsNotNull(textView, "tvDetailAmountBig");
         textView.setText((CharSequence)("+" + this.amount));
         LinearLayout incomeLayout = (LinearLayout)this.findCachedView(R.id.linRu);
         Intrinsics.checkExpressionValueIsNotNull(incomeLayout, "linRu");
         ViewUtils.hide((View)incomeLayout);
         textView = (TextView)this.findCachedView(R.id.tvAmountName);
         Intrinsics.checkExpressionValueIsNotNull(textView, "tvAmountName");
         textView.setText((CharSequence)"入账金额");
         textView = (TextView)this.findCachedView(R.id.tvData);
         Intrinsics.checkExpressionValueIsNotNull(textView, "tvData");
         textView.setText((CharSequence)"入账日期");
      }

      // These rows are filled for every type, including values other than "1" and "2", where the
      // type-specific views keep their layout text.
      textView = (TextView)this.findCachedView(R.id.tvDetailAmount);
      Intrinsics.checkExpressionValueIsNotNull(textView, "tvDetailAmount");
      // The yuan sign is prefixed to the raw string, so "100.00" becomes "¥100.00"; with a null
      // amount, Java string concatenation gives "¥null".
      textView.setText((CharSequence)("\u00a5" + this.amount));
      textView = (TextView)this.findCachedView(R.id.tvDetailData);
      Intrinsics.checkExpressionValueIsNotNull(textView, "tvDetailData");
      // A null date, number or card is passed straight to setText.
      textView.setText((CharSequence)this.createDate);
      textView = (TextView)this.findCachedView(R.id.tvDetailNo);
      Intrinsics.checkExpressionValueIsNotNull(textView, "tvDetailNo");
      textView.setText((CharSequence)this.withdrawNo);
      textView = (TextView)this.findCachedView(R.id.tvDetailCard);
      Intrinsics.checkExpressionValueIsNotNull(textView, "tvDetailCard");
      textView.setText((CharSequence)this.cardNo);
   }

   @Override
   protected int getLayoutRes() {
      return R.layout.activity_combine_details;
   }

   // Looks up a view by id once and caches it
   @Override
   public View findCachedView(int id) {
      // The map is only allocated on the first lookup.
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // The int id is boxed to an Integer key. A null result from findViewById is stored as well,
      // but get then returns null again, so the next call repeats the lookup.
      View cached = (View)this.viewCache.get(id);
      Object view = cached;
      if (cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return (View)view;
   }

   /**
    * Holds no state; the public constructor only delegates to the private one.
    */
   public static final class CombineDetailsCompanion {
      private CombineDetailsCompanion() {
      }

      public CombineDetailsCompanion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
