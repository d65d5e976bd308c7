/*
 * Shows a frameless dialog that displays four amount strings from a FastInMerchantQuotaResponse
 * and passes its two action taps to callbacks set by the host. The factory stores the response in
 * the arguments under "data". initViews reads it back and looks up the views. initData then copies
 * the four amounts into their text views, and bindListeners wires the taps. onStart makes the
 * window transparent and sets it to 80% of the screen width. show commits with state loss allowed
 * and logs an IllegalStateException instead of throwing it.
 */
package com.talnevel.dzgplus.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.TextView;

import com.talnevel.dzgplus.data.response.FastInMerchantQuotaResponse;
import com.talnevel.klehb.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

/**
 * 额度增加
 */

public final class IncreaseQuotaDialog extends DialogFragment {

    public static final IncreaseQuotaDialog.Factory factory = new IncreaseQuotaDialog.Factory(null);

    /**
     * Holds the response read from the arguments. It is null when there are no arguments or no
     * "data" entry, and then all four amount views get null text, which a TextView shows as empty.
     */
    private FastInMerchantQuotaResponse quotaResponse;

    /**
     * Runs when the tiView is tapped. It is read at tap time, so it may be set after show, and a
     * null value makes the tap do nothing.
     */
    public Function0<Unit> yesClickListener;

    /**
     * Runs when the noView is tapped. The dialog does not dismiss itself, so closing it is up to
     * this callback.
     */
    public Function0<Unit> noClickListener;

    private TextView singleAmountView;

    private TextView singleAmountUpView;

    private TextView singleDayAmountView;

    private TextView singleDayAmountUpView;

    private TextView tiView;

    private TextView noView;

    private HashMap viewCache;

    public final Function0<Unit> getYesClickListener() {
        Function0<Unit> function0 = this.yesClickListener;
        return function0;
    }

    public final void setYesClickListener(Function0<Unit> function0) {
        this.yesClickListener = function0;
    }

    public final Function0<Unit> getNoClickListener() {
        Function0<Unit> function0 = this.noClickListener;
        return function0;
    }

    public final void setNoClickListener(Function0<Unit> function0) {
        this.noClickListener = function0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless style keeps the system frame away, so the layout and the transparent
        // background set in onStart define the appearance.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so its root params are ignored, and the width
        // is applied to the window in onStart.
        View view = inflater.inflate(R.layout.dialog_increase_quota, null);
        // The order matters. initViews fills quotaResponse and the view fields, initData reads
        // both, and bindListeners reads the action views.
        initViews(view);
        initData();
        bindListeners();
        return view;
    }

    private final void initViews(View view) {
        Bundle arguments = this.getArguments();
        // The key must match the one used in Factory.newInstance, or the response comes back null.
        this.quotaResponse = arguments != null ? (FastInMerchantQuotaResponse) arguments.getParcelable("data") : null;

        // Logs the received response, including a null one, which helps trace empty amount fields.
        com.socks.library.KLog.d("IncreaseQuotaDialog", this.quotaResponse);

        // Each lookup is guarded against a null view. A missing id leaves its field null, and the
        // steps that use that view then skip it.
        View vv = null;
        vv = view != null ? view.findViewById(R.id.tvTi) : null;
        this.tiView = (TextView) vv;
        vv = view != null ? view.findViewById(R.id.tvNo) : null;
        this.noView = (TextView) vv;
        vv = view != null ? view.findViewById(R.id.tvSingleAmount) : null;
        this.singleAmountView = (TextView) vv;
        vv = view != null ? view.findViewById(R.id.tvSingleAmountUp) : null;
        this.singleAmountUpView = (TextView) vv;
        vv = view != null ? view.findViewById(R.id.tvSingleDayAmount) : null;
        this.singleDayAmountView = (TextView) vv;
        vv = view != null ? view.findViewById(R.id.tvSingleDayAmountUp) : null;
        this.singleDayAmountUpView = (TextView) vv;
    }

    private final void initData() {
        // Each amount view is filled only if it was found. The getters are called only when
        // quotaResponse is non-null.
        TextView textView = this.singleAmountView;
        if (textView != null) {
            // When the response is null, null is passed to setText, and the view shows empty text.
            textView.setText((CharSequence) (this.quotaResponse != null ? this.quotaResponse.getSingLeAmount() : null));
        }

        textView = this.singleAmountUpView;
        if (textView != null) {
            textView.setText((CharSequence) (this.quotaResponse != null ? this.quotaResponse.getSingleAmountMax() : null));
        }

        textView = this.singleDayAmountView;
        if (textView != null) {
            textView.setText((CharSequence) (this.quotaResponse != null ? this.quotaResponse.getDayAmount() : null));
        }

        textView = this.singleDayAmountUpView;
        if (textView != null) {
            textView.setText((CharSequence) (this.quotaResponse != null ? this.quotaResponse.getDayAmountMax() : null));
        }

    }

    private final void bindListeners() {
        // tiView triggers the yes callback, not a separate one of its own.
        TextView textView = this.tiView;
        if (textView != null) {
            textView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The field is checked on each tap, so a listener assigned after binding still
                    // fires.
                    if (yesClickListener != null) {
                        getYesClickListener().invoke();
                    }

                }
            }));
        }

        textView = this.noView;
        if (textView != null) {
            textView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (noClickListener != null) {
                        getNoClickListener().invoke();
                    }

                }
            }));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then the window
        // settings are skipped.
        if (getDialog() != null) {
            Dialog dialog = getDialog();
            Window window = null;
            if (dialog != null) {
                window = dialog.getWindow();
            }

            if (window != null) {
                // A colour of 0 is fully transparent, so the layout's own background shows instead
                // of the theme's window background.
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
                // example, 1440 px gives 1152, and 1079 px gives 863.2, stored as 863.
                double width = (double) displayMetrics.widthPixels * 0.8;
                attributes.width = (int) width;
            }

            if (window != null) {
                // Changes to the params take effect only once they are written back with
                // setAttributes.
                window.setAttributes(attributes);
            }

        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Overrides show so that a call after the host has saved its state does not crash. A null
        // manager leaves the call without effect.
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
            // The exception is only logged, so the caller gets no sign that the dialog was not
            // shown.
            com.socks.library.KLog.e("IncreaseQuotaDialog", e.toString());
        }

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
         * The response travels in the arguments bundle, so it is read back in initViews on each
         * view creation.
         */
        public final IncreaseQuotaDialog newInstance(FastInMerchantQuotaResponse data) {
            Bundle bundle = new Bundle();
            // The data is stored under "data", the key initViews reads. A null data leads to empty
            // amount fields.
            bundle.putParcelable("data", (Parcelable) data);
            IncreaseQuotaDialog dialog = new IncreaseQuotaDialog();
            dialog.setArguments(bundle);
            return dialog;
        }
    }
}
