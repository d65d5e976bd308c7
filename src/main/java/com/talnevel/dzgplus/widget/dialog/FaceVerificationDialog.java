/*
 * Shows a frameless dialog with a confirm button and a close icon, and hands each tap to a
 * callback that the host sets. Instances come from the static factory. Then onCreate picks the
 * style, and onCreateView inflates the layout and runs initViews, initData and bindListeners in
 * that order. onStart makes the window background transparent and sets its width to 80% of the
 * screen. The dialog never dismisses itself, so the host's callbacks decide what each tap does.
 * show adds the fragment with a commit that allows state loss, and it logs an
 * IllegalStateException instead of throwing it.
 */
package com.talnevel.dzgplus.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.talnevel.klehb.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

/**
 * 人脸识别弹窗
 */

public final class FaceVerificationDialog extends DialogFragment {

    public static final Factory factory = new Factory(null);

    /**
     * Runs when the confirm button is tapped. It is read at tap time, so it may be set before or
     * after show, and a null value makes the tap do nothing.
     */
    public Function0<Unit> copyTextClickListener;

    /**
     * Runs when the close icon is tapped. A null value makes the tap a no-op, and the dialog stays
     * open unless this callback dismisses it.
     */
    public Function0<Unit> closeClickListener;

    private Button confirmButton;

    private ImageView closeView;

    private HashMap viewCache;

    public final Function0<Unit> getCopyTextClickListener() {
        Function0<Unit> function0 = this.copyTextClickListener;
        return function0;
    }

    public final void setCopyTextClickListener(Function0<Unit> function0) {
        this.copyTextClickListener = function0;
    }

    public final Function0<Unit> getCloseClickListener() {
        Function0<Unit> function0 = this.closeClickListener;
        return function0;
    }

    public final void setCloseClickListener(Function0<Unit> function0) {
        this.closeClickListener = function0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless style keeps the system dialog frame away, so the layout and the
        // transparent background set in onStart define the look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so its root layout params are ignored and
        // onStart sets the window width instead.
        View getView = inflater.inflate(R.layout.dialog_face_verification, null);

        // This must run before bindListeners, which reads the view fields filled here. A missing
        // view id leaves its field null, and its listener is then skipped.
        initViews(getView);
        initData();
        bindListeners();
        return getView;
    }

    private final void bindListeners() {
        Button button = confirmButton;
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The field is checked on every tap rather than at bind time, so a listener
                    // assigned later still fires.
                    if (copyTextClickListener != null) {
                        getCopyTextClickListener().invoke();
                    }
                }
            });
        }

        ImageView imageView = closeView;
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (closeClickListener != null) {
                        getCloseClickListener().invoke();
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then no window changes
        // are made.
        if (getDialog() != null) {
            Dialog dialog = getDialog();
            Window window = null;
            if (dialog != null) {
                window = dialog.getWindow();
            }

            if (window != null) {
                // A ColorDrawable with colour 0 is fully transparent, so the layout's own
                // background shows instead of the theme's window background.
                window.setBackgroundDrawable((Drawable) (new ColorDrawable(0)));
            }

            DisplayMetrics metrics = new DisplayMetrics();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                WindowManager windowManager = activity.getWindowManager();
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    if (display != null) {
                        display.getMetrics(metrics);
                    }
                }
            }

            WindowManager.LayoutParams attributes = null;
            if (window != null) {
                attributes = window.getAttributes();
            }

            if (attributes != null) {
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                // The width is 80% of the screen width in pixels, truncated by the cast. For
                // example, 1080 px gives 864, and 1079 px gives 863.2, stored as 863.
                double getWidth = (double) displayMetrics.widthPixels * 0.8;
                attributes.width = (int) getWidth;
            }

            if (window != null) {
                // Edited params take effect only once they are written back with setAttributes.
                window.setAttributes(attributes);
            }

        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Overrides show so that a call after the host has saved its state does not crash. A null
        // manager makes this a silent no-op.
        try {
            FragmentTransaction transaction = null;
            if (manager != null) {
                transaction = manager.beginTransaction();
            }

            if (transaction != null) {
                transaction.add((Fragment) this, tag);
            }

            if (transaction != null) {
                transaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            com.socks.library.KLog.e("OpenLotteryServiceDialog", e.toString());
        }
    }

    private final void initViews(View getView) {
        View vv = null;
        vv = getView != null ? getView.findViewById(R.id.ivClose) : null;
        closeView = (ImageView) vv;
        vv = getView != null ? getView.findViewById(R.id.btnConfirm) : null;
        confirmButton = (Button) vv;
    }

    private final void initData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The attached bundle is empty, and nothing in this dialog reads it.
         */
        public final FaceVerificationDialog newInstance() {
            Bundle bundle = new Bundle();
            FaceVerificationDialog dialog = new FaceVerificationDialog();
            dialog.setArguments(bundle);
            return dialog;
        }
    }
}
