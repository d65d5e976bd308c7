/*
 * Callbacks SettingsPresenter uses to report the outcomes of its account requests back to the
 * settings view.
 */
package com.talnevel.dzgplus.ui.settings;

import com.talnevel.baselib.base.IBaseView;

public interface SettingsContract {
   public interface SettingsView extends IBaseView {
      void onChangeSuccess();

      void onCheckSuccess();

      void onQueryFailed();

      void onResetSuccess();
   }
}
