/*
 * Screen that only inflates the share_activity_record layout; its data and init hooks do nothing.
 */
package com.talnevel.dzgplus.ui.share;

import android.view.View;

import com.talnevel.dzgplus.ui.base.UenBaseActivity;

import java.util.HashMap;

public final class ShareRecordActivity extends UenBaseActivity {
    private HashMap _$_findViewCache;

    /**
     * Map is created on first call; a null findViewById result is stored but reads back as a miss,
     * so ids absent from the layout are looked up again each time.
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
    protected int getLayoutId() {
        return com.talnevel.klehb.R.layout.share_activity_record;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
    }
}
