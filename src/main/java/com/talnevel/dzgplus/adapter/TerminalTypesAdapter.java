/*
 * Shows a list of terminal models through BaseQuickAdapter using the item_terminal_type row. It is
 * fed the Terminal items of a TerminalTypeInfo, the result type of
 * TerminalModel.getTerminalTypeList.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.TerminalTypeInfo;
import com.talnevel.klehb.R;

import java.util.List;

/**
 * One terminal model per row.
 */
public final class TerminalTypesAdapter extends BaseQuickAdapter<TerminalTypeInfo.Terminal, BaseViewHolder> {

    /**
     * The list becomes the adapter's data.
     */
    public TerminalTypesAdapter(List<TerminalTypeInfo.Terminal> data) {
        super(R.layout.item_terminal_type, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TerminalTypeInfo.Terminal item) {
        // Only the item's type string is shown.
        helper.setText(R.id.tvTerminalType, item.getType());
    }
}
