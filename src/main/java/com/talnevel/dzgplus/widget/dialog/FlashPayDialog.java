/*
 * Shows a frameless dialog with yes and no actions, plus a link that opens CommonH5Activity with a
 * title and a URL taken from AppUrls. The factory creates the instance. onCreateView inflates the
 * layout, looks up the views, then binds the click handlers. The yes and no taps are passed to
 * callbacks set by the host, and the link tap starts the activity directly. onStart makes the
 * window transparent and sets it to 80% of the screen width. show commits with state loss allowed
 * and logs an IllegalStateException instead of throwing it.
 */
package com.talnevel.dzgplus.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnevel.dzgplus.ui.webview.AppUrls;
import com.talnevel.dzgplus.ui.webview.CommonH5Activity;
import com.talnevel.klehb.R;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class FlashPayDialog extends DialogFragment {

    public static final FlashPayDialog.Factory factory = new FlashPayDialog.Factory(null);

    /**
     * Runs when the yes view is tapped. It is read at tap time, so it can be assigned after show.
     * A null value leaves the tap without effect, and the dialog does not close itself.
     */
    public Function0<Unit> yesClickListener;

    /**
     * Runs when the no view is tapped, with the same rules as the yes callback. Any dismissal has
     * to happen inside it.
     */
    public Function0<Unit> noClickListener;

    private TextView contentView;

    private TextView imgView;

    private AppCompatCheckBox agreementCheckBox;

    private TextView yesView;

    private TextView noView;

    private TextView drapupView;

    private TextView flashToPhonePayView;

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
        // The frameless style drops the system dialog frame, so the layout and the transparent
        // background from onStart define the look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so its root params are ignored, and the window
        // width is set in onStart instead.
        View view = inflater.inflate(R.layout.dialog_flash_pay, null);
        // The view lookups must come first, because bindListeners reads the fields filled here.
        initViews(view);
        initData();
        bindListeners();
        return view;
    }

    private final void initViews(View view) {
        View vv = null;
        // Each lookup is guarded against a null view. A missing id leaves its field null, and
        // bindListeners then skips that view.
        vv = view != null ? view.findViewById(R.id.tvContent) : null;
        contentView = (TextView) vv;
        vv = view != null ? view.findViewById(R.id.cbAgreement) : null;
        agreementCheckBox = (AppCompatCheckBox) vv;
        vv = view != null ? view.findViewById(R.id.tvYesOpened) : null;
        yesView = (TextView) vv;
        vv = view != null ? view.findViewById(R.id.tvNoOpened) : null;
        noView = (TextView) vv;
        vv = view != null ? view.findViewById(R.id.tvDrapup) : null;
        drapupView = (TextView) vv;
        vv = view != null ? view.findViewById(R.id.tvFlashToPhonePay) : null;
        flashToPhonePayView = (TextView) vv;
        vv = view != null ? view.findViewById(R.id.img) : null;
        imgView = (TextView) vv;
    }

    private final void initData() {

    }

    private final void bindListeners() {
        TextView textView = yesView;
        if (textView != null) {
            textView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The field is checked on each tap rather than at bind time, so a listener set
                    // later still fires.
                    if (yesClickListener != null) {
                        getYesClickListener().invoke();
                    }

                }
            }));
        }

        textView = noView;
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

        textView = drapupView;
        if (textView != null) {
            textView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // getContext returns null once the fragment is detached, so a tap after that
                    // point starts nothing.
                    Context context = FlashPayDialog.this.getContext();
                    if (context != null) {
                        // The activity is started with two extras keyed "title" and "url". The URL
                        // is fetched from AppUrls at the moment of the tap.
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, CommonH5Activity.class, new Pair[]{TuplesKt.to("title", "用户授权协议"), TuplesKt.to("url", AppUrls.INSTANCE.getUserAuthorizationUrl())});
                    }

                }
            }));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then the window is
        // left alone.
        if (getDialog() != null) {
            Dialog dialog = getDialog();
            Window window = null;
            if (dialog != null) {
                window = dialog.getWindow();
            }

            if (window != null) {
                // A colour of 0 is fully transparent, so the layout's own background replaces the
                // theme's window background.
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
                // example, 720 px gives 576, and 1079 px gives 863.2, stored as 863.
                double width = (double) displayMetrics.widthPixels * 0.8;
                attributes.width = (int) width;
            }

            if (window != null) {
                // Edited params only apply once they are written back to the window.
                window.setAttributes(attributes);
            }

        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A commit that allows state loss avoids a crash when show is called after the host has
        // saved its state. A null manager makes the call do nothing.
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
            com.socks.library.KLog.e("FlashPayDialog", e.toString());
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

        public final FlashPayDialog newInstance() {
            // Unlike the other factories, this one sets no argument bundle, so getArguments
            // returns null for this dialog.
            return new FlashPayDialog();
        }
    }
}
