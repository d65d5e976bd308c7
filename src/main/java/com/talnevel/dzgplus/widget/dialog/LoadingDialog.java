/*
 * A progress dialog that neither the back key nor an outside tap can cancel; callers must dismiss
 * it.
 */
package com.talnevel.dzgplus.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }
}
