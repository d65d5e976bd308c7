/*
 * Click listener that only dismisses the dialog it was built with; the withdrawal dialog's cancel
 * button uses it.
 */
package com.talnevel.dzgplus.ui.account.wallet;

import android.view.View;

import com.talnevel.dzgplus.widget.dialog.CommonCenterDialog;

final class CombineWithdrawDismissListener implements View.OnClickListener {
   final CommonCenterDialog dialog;

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }

   CombineWithdrawDismissListener(CommonCenterDialog dialog) {
      this.dialog = dialog;
   }
}
