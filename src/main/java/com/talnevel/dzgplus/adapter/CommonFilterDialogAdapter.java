/*
 * Shows filter-dialog options. When an item has styled text, that text is used. Otherwise the
 * plain text is shown, with an optional custom colour.
 */
package com.talnevel.dzgplus.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.entities.CommonFilterDialogText;
import com.talnevel.klehb.R;

import java.util.ArrayList;

public final class CommonFilterDialogAdapter extends BaseQuickAdapter<CommonFilterDialogText, BaseViewHolder> {

    private final ArrayList<CommonFilterDialogText> dataItems;

    /**
     * Text colours of the first bound row, captured before any custom colour is applied, and used
     * later to restore rows that have no colour of their own.
     */
    private ColorStateList defaultTextColors;

    public CommonFilterDialogAdapter(ArrayList<CommonFilterDialogText> data) {
        super(R.layout.textview_item_filter_dialog, data);
        dataItems = data;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CommonFilterDialogText serviceItem) {
        if (defaultTextColors == null && baseViewHolder != null) {
            defaultTextColors = ((TextView) baseViewHolder.getView(R.id.tvFilterItem)).getTextColors();
        }
        if (serviceItem != null) {
            SpannableString serviceItemSsb = serviceItem.getSpannableString();
            if (serviceItemSsb != null) {
                if (baseViewHolder != null) {
                    // Styled text wins: setText returns the holder, so the method returns here and
                    // colour handling is skipped for that row.
                    if (baseViewHolder.setText(R.id.tvFilterItem, serviceItemSsb) != null) {
                        return;
                    }
                }
            }
        }
        if (baseViewHolder != null) {
            baseViewHolder.setText(R.id.tvFilterItem, serviceItem != null ? serviceItem.getText() : null);
        }
        if (serviceItem != null) {
            if (serviceItem.getTextColor() != null) {
                if (baseViewHolder != null) {
                    // Color.parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException on text it cannot parse.
                    baseViewHolder.setTextColor(R.id.tvFilterItem, Color.parseColor(serviceItem.getTextColor()));
                }
            } else if (baseViewHolder != null && defaultTextColors != null) {
                ((TextView) baseViewHolder.getView(R.id.tvFilterItem)).setTextColor(defaultTextColors);
            }
        }
    }

}
