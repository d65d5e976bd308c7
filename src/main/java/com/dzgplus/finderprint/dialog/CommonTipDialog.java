/*
 * Holds what the tip dialog shows, set through setters that must run before the dialog is first
 * shown, because onCreate reads the fields only once when it builds the views.
 */
package com.dzgplus.finderprint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnevel.klehb.R;

/**
 * A tip dialog: a message and, in single-button mode, one confirm button whose listener decides
 * what happens next.
 */
public class CommonTipDialog extends Dialog {

    public interface OnDialogSingleConfirmButtonClickListener {
        void onConfirmClick(View view);
    }

    private boolean singleButton;
    private String contentText;
    private String singleButtonText;
    private OnDialogSingleConfirmButtonClickListener singleConfirmListener;

    public CommonTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later setter calls do not reach views already built; the text and button stay as they
        // were when onCreate ran.
        setContentView(R.layout.dialog_common_tip);
        ((TextView) findViewById(R.id.tvTipContent)).setText(contentText);
        TextView single = findViewById(R.id.tvTipSingleButton);
        // singleButton starts false, so unless it is set the button is GONE and the dialog offers
        // only its message.
        single.setVisibility(singleButton ? View.VISIBLE : View.GONE);
        single.setText(singleButtonText);
        // A tap dismisses first, so the listener can open another dialog; with no listener set the
        // tap only closes this one.
        single.setOnClickListener(v -> {
            dismiss();
            if (singleConfirmListener != null) singleConfirmListener.onConfirmClick(v);
        });
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setSingleButtonText(String singleButtonText) {
        this.singleButtonText = singleButtonText;
    }

    public void setOnSingleConfirmButtonClickListener(OnDialogSingleConfirmButtonClickListener listener) {
        this.singleConfirmListener = listener;
    }
}
