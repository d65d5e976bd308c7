/*
 * Contract pairing a presenter that requests and submits verification codes with a view it reports
 * success or messages to.
 */
package com.talnevel.dzgplus.ui.settings;

import com.talnevel.baselib.base.IBaseView;

public interface VerifyContract {
   public interface VerifyPresenter {
      void submitVerify(String account, String verifyCode);

      void requestCode(String params);
   }

   public interface VerifyView extends IBaseView {
      void onSuccess();

      void showMessage(String message);
   }
}
