/*
 * Fills each cell of a simple grid with the title and icon of a GridItem, bound through convert
 * and bindItem.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.enums.GridItem;
import com.talnevel.klehb.R;

import java.util.ArrayList;

public final class HomeGridAdapter extends BaseQuickAdapter<GridItem, BaseViewHolder> {
    private final ArrayList<GridItem> data;

    public HomeGridAdapter(ArrayList<GridItem> data) {
        super(R.layout.item_simple_grid, data);
        this.data = data;
    }

    @Override
    public void convert(BaseViewHolder helper, GridItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, GridItem item) {
        if (helper != null) {
            // A null item gives a null title here, but it then fails at the missing-icon check
            // below.
            helper.setText(R.id.tvItem, item != null ? item.getTitle() : null);
        }
        if (helper != null) {
            Integer icon = item != null ? item.getIcon() : null;
            // A missing icon is not expected and fails here
            if (icon == null) {
                throw new NullPointerException();
            }
            // The icon is a drawable resource id, unboxed from the Integer checked above.
            helper.setImageResource(R.id.ivItem, icon);
        }
    }
}
