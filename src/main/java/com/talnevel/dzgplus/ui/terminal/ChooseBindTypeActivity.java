/*
 * Screen offering two ways to bind a terminal: a scan row opens BindTerminalActivity and a second
 * row opens TerminalTypesActivity. init sets the title and registers this activity as click
 * listener for both rows, and onClick tells them apart by comparing the clicked view with the
 * cached views. Each choice starts its target with request code 100 and then finishes this screen.
 */
package com.talnevel.dzgplus.ui.terminal;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class ChooseBindTypeActivity extends UenBaseActivity implements View.OnClickListener {
    public static final Companion Companion = new Companion(null);
    private HashMap _$_findViewCache;

    /**
     * Same lazy view cache as the other screens: ids map to found views, and null results are
     * looked up again on every call.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (Intrinsics.areEqual(v, (RelativeLayout)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.rlScan))) {
            // The empty Pair array means no intent extras are passed to the started screen.
            AnkoInternals.internalStartActivityForResult(this, BindTerminalActivity.class, 100, new Pair[0]);
            this.finish();
        } else if (Intrinsics.areEqual(v, (RelativeLayout)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.rlBluetooth))) {
            AnkoInternals.internalStartActivityForResult(this, TerminalTypesActivity.class, 100, new Pair[0]);
            this.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return com.talnevel.klehb.R.layout.terminal_activity_bind_type;
    }

    @Override
    protected void init() {
        TextView tvTitleBarCenter = (TextView)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(tvTitleBarCenter, "tvTitleBarCenter");
        tvTitleBarCenter.setText((CharSequence)"\u6211\u7684\u673a\u5177");
        ((RelativeLayout)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.rlScan)).setOnClickListener((View.OnClickListener)this);
        ((RelativeLayout)this._$_findCachedViewById(com.talnevel.dzgplus.R.id.rlBluetooth)).setOnClickListener((View.OnClickListener)this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen only when request 100 comes back with RESULT_OK; other codes or a
        // cancel leave it open.
        if (requestCode == 100 && RESULT_OK == resultCode) {
            this.finish();
        }
    }

    /**
     * Companion has no members; the marker constructor just delegates to the private one so the
     * static instance can be created.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
