/*
 * Binds each AppreciateListEntity to an item_appreciate_service row, showing its title text and
 * its icon drawable.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.AppreciateListEntity;
import com.talnevel.klehb.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class AppreciateServiceListAdapter extends BaseQuickAdapter<AppreciateListEntity, BaseViewHolder> {

    private final ArrayList<AppreciateListEntity> dataItems;

    public AppreciateServiceListAdapter(ArrayList<AppreciateListEntity> data) {
        super(R.layout.item_appreciate_service, data);
        dataItems = data;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AppreciateListEntity appreciateListEntity) {
        if (baseViewHolder != null) {
            // A null entity yields a null title rather than an error.
            baseViewHolder.setText(R.id.tvTitle, appreciateListEntity != null ? appreciateListEntity.getTitle() : null);
        }

        if (baseViewHolder != null) {
            Integer icon = appreciateListEntity != null ? appreciateListEntity.getIcon() : null;
            // The icon is required: a null entity or null icon raises a NullPointerException
            // through throwNpe before setImageResource, which takes the resource id as an int.
            if (icon == null) {
                Intrinsics.throwNpe();
            }
            baseViewHolder.setImageResource(R.id.ivAppreciate, icon);
        }
    }

}
