/*
 * Binds each voucher in a list into a card row and keeps a single-choice selection across the
 * rows. A row is drawn active (gold styles, visible check box) only when the adapter's index is 0
 * and the voucher's used status is "1". Otherwise it gets grey styles and a hidden check box. The
 * chosen row is held as a layout position in selectedPos, which binding seeds from the activity's
 * shared selected id. Each change is reported through the checkChanged callback, which must be set
 * before the first row is bound.
 */
package com.talnevel.dzgplus.ui.main.cardvoucher;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.klehb.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CardVoucherAdapter extends BaseQuickAdapter {

   /**
    * Tab index passed in by the owner; only 0 lets rows become active.
    */
   private final int index;
   /**
    * Layout position of the checked row, or -1 when no row is checked.
    */
   private int selectedPos;

   public final void setSelectedPos(int selectedPos) {
      this.selectedPos = selectedPos;
   }

   public final int getSelectedPos() {
      return this.selectedPos;
   }


   public CardVoucherAdapter(List<CardVoucherResponse.Voucher> data, int index) {
      super(R.layout.item_card_voucher, data);
      this.index = index;
      this.selectedPos = -1;
   }

   protected void bindView(BaseViewHolder helper, final CardVoucherResponse.Voucher item) {
      // For example, index 0 with used status "1" is active, while index 1 with status "1", or
      // index 0 with status "0", is inactive.
      boolean isEnable = index == 0 && Intrinsics.areEqual(item.getUsedStatus(), "1");
      TextView tvType = (TextView) helper.getView(R.id.tv_type);
      tvType.setText(item.getTradeTypeDesc());
      tvType.setBackgroundResource(!isEnable ? R.drawable.shape_left_grey_bg : R.drawable.shape_left_gold_bg);
      tvType.setTextColor(tvType.getResources().getColor(!isEnable ? R.color.color_999999 : R.color.color_a56910));
      TextView tvMoney = (TextView) helper.getView(R.id.tv_money);
      tvMoney.setText(item.getEquityAmount());
      tvMoney.setTextColor(tvMoney.getResources().getColor(!isEnable ? R.color.color_97989a : R.color.color_7c4d06));
      TextView tvRequirement = (TextView) helper.getView(R.id.tv_requirement);
      // The threshold is shown without trailing zeros, so "1000" is shown as 1000 inside the text. A
      // missing or non-numeric value is shown as given.
      tvRequirement.setText("满" + formatDoorSill(item.getUseDoorSill()) + "可用");
      tvRequirement.setTextColor(tvRequirement.getResources().getColor(!isEnable ? R.color.color_999999 : R.color.color_7c4d06));
      TextView tvTitle = (TextView) helper.getView(R.id.tv_title);
      tvTitle.setTextColor(tvTitle.getResources().getColor(!isEnable ? R.color.color_999999 : R.color.color_333333));
      TextView tvTime = (TextView) helper.getView(R.id.tv_time);
      tvTime.setText("红包有效期至 " + item.getEquityEnddate());
      tvTime.setTextColor(tvTime.getResources().getColor(!isEnable ? R.color.color_ccc : R.color.color_999999));
      // A row whose id matches the shared selected id becomes the selected position when it is
      // bound, so a choice made earlier is restored after the list reloads.
      if (Intrinsics.areEqual(item.getId(), CardVoucherActivity.Companion.getSelectedId())) {
         this.selectedPos = helper.getLayoutPosition();
      }

      final CheckBox cbSelect = (CheckBox) helper.getView(R.id.cb_select);
      // The listener is detached before setChecked so that checking a recycled view in code does
      // not fire the listener left from its previous row and move the selection.
      cbSelect.setOnCheckedChangeListener(null);
      cbSelect.setChecked(this.selectedPos == helper.getLayoutPosition());
      // Reports the current selection on every bind, so the owner sees it even when the user has
      // clicked nothing.
      this.getCheckChanged().invoke(this.selectedPos);
      extensions.ViewExtensions.setVisible((View) cbSelect, isEnable);
      cbSelect.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) (new CompoundButton.OnCheckedChangeListener() {
         @Override
         public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
               // Keeps a single checked row: the old position is redrawn, and its bind unchecks it
               // because it no longer equals selectedPos. For example, with row 2 checked,
               // checking row 5 sets selectedPos to 5 and rebinds row 2.
               if (selectedPos >= 0) {
                  int oldPos = selectedPos;
                  selectedPos = helper.getLayoutPosition();
                  notifyItemChanged(oldPos);
               } else {
                  selectedPos = helper.getLayoutPosition();
               }
            } else {
               Log.e("selectedPos!!", String.valueOf(selectedPos));
               // Unchecking clears the selection only when this row is the selected one; an
               // uncheck from any other row leaves the selection unchanged.
               if (selectedPos == helper.getLayoutPosition()) {
                  selectedPos = -1;
               }
            }

            CardVoucherAdapter.this.getCheckChanged().invoke(selectedPos);
         }
      }));
      LinearLayout llBottom = (LinearLayout) helper.getView(R.id.ll_left_bottom);
      llBottom.setBackgroundResource(!isEnable ? R.color.transparent : R.drawable.shape_left_bottom_bg);
   }


   /**
    * Parses the threshold as a decimal and strips trailing zeros, so "1000.00" gives "1000" and
    * "50.50" gives "50.5". Null fails in trim and non-numeric text fails in the BigDecimal
    * constructor; both throw RuntimeExceptions, so null yields "" and other text is returned
    * unchanged.
    */
   private static String formatDoorSill(String value) {
      try {
         return new java.math.BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
      } catch (RuntimeException e) {
         return value == null ? "" : value;
      }
   }

   @Override
   public void convert(BaseViewHolder helper, Object item) {
      this.bindView(helper, (CardVoucherResponse.Voucher) item);
   }


   /**
    * Receives the selected position, or -1, after each bind and each check change.
    */
   public Function1<? super Integer, Unit> checkChanged;

   public final void setCheckChanged(Function1<? super Integer, Unit> checkChanged) {
      Intrinsics.checkParameterIsNotNull(checkChanged, "<set-?>");
      this.checkChanged = checkChanged;
   }

   /**
    * Throws if the callback was never assigned, so setCheckChanged has to run before any row
    * binds.
    */
   public final Function1<Integer, Unit> getCheckChanged() {
      Function1<? super Integer, Unit> checkChanged = this.checkChanged;
      if (checkChanged == null) {
         Intrinsics.throwUninitializedPropertyAccessException("checkChanged");
      }
      return (Function1<Integer, Unit>) checkChanged;
   }

}
