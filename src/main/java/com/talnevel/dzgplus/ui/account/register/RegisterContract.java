/*
 * Declares the register screens' interfaces: a callback reporting upload, OCR and list failures as
 * messages, and a view controlling progress and submit.
 */
package com.talnevel.dzgplus.ui.account.register;

import com.talnevel.baselib.base.BaseView;

public interface RegisterContract {

    interface RegisterCallback {
        void onUploadFailed(String message);

        void onOcrFailed(String message);

        void onListFailed(String message);
    }

    interface RegisterView extends BaseView {
        void showProgress();

        void hideProgress();

        void setSubmitEnabled(boolean enabled);
    }
}
