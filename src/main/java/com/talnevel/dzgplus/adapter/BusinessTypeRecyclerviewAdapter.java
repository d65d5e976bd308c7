/*
 * Shows a list of plain strings, setting each into the tvType text view.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.klehb.R;

import kotlin.jvm.internal.Intrinsics;

public final class BusinessTypeRecyclerviewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    protected BusinessTypeRecyclerviewAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String type) {
        if (baseViewHolder != null) {
            // A null item raises a NullPointerException via throwNpe rather than showing empty
            // text.
            if (type == null) {
                Intrinsics.throwNpe();
            }
            baseViewHolder.setText(R.id.tvType, type);
        }
    }

}
