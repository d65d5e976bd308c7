/*
 * Lists wallet history entries. The type code selects the label, signed amount, icon and status
 * handling. A compact timestamp from the server is reformatted for display.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.CombineHistoryResponse;
import com.talnevel.klehb.R;
import com.talnevel.utilslib.util.UDateUtils;

import kotlin.jvm.internal.Intrinsics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unchecked")
public final class CombineHistoryAdapter extends BaseQuickAdapter<CombineHistoryResponse.DealHistoryItem, BaseViewHolder> {

    public CombineHistoryAdapter(List data) {
        super(R.layout.item_combinde_wallet_day, data);
    }

    protected void convert(BaseViewHolder viewHolder, CombineHistoryResponse.DealHistoryItem historyItem) {
        String rawType = historyItem != null ? historyItem.getType() : null;
        // Only type "1" (withdrawal, 提现) and "2" (credit, 入账) are handled; for a null or any other
        // type, the label, amount, icon and status are not set here.
        if (rawType != null) {
            switch (rawType) {
                case "1":
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvTypeName, "提现");
                    }
                    // The amount's text is compared character by character against "0": "12.50"
                    // starts with '1', which sorts after '0', so it is shown as "-12.50", while
                    // "0" compares equal and is shown unchanged.
                    if (String.valueOf(historyItem != null ? historyItem.getAmount() : null).compareTo("0") > 0) {
                        if (viewHolder != null) {
                            viewHolder.setText(R.id.tvAmount, "-" + (historyItem != null ? historyItem.getAmount() : null));
                        }
                    } else {
                        if (viewHolder != null) {
                            viewHolder.setText(R.id.tvAmount, String.valueOf(historyItem != null ? historyItem.getAmount() : null));
                        }
                    }
                    if (viewHolder != null) {
                        viewHolder.setImageResource(R.id.ivIcon, R.drawable.icon_wallet_ti);
                    }
                    if (viewHolder != null) {
                        // Withdrawal rows carry the pay status text; the status view is toggled
                        // with true here and with false for credits.
                        viewHolder.setText(R.id.tvStatus, historyItem != null ? historyItem.getPayStatus() : null);
                    }
                    if (viewHolder != null) {
                        viewHolder.setGone(R.id.tvStatus, true);
                    }
                    break;
                case "2":
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvTypeName, "入账");
                    }
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvAmount, "+" + (historyItem != null ? historyItem.getAmount() : null));
                    }
                    if (viewHolder != null) {
                        viewHolder.setImageResource(R.id.ivIcon, R.drawable.icon_wallet_ru);
                    }
                    if (viewHolder != null) {
                        viewHolder.setGone(R.id.tvStatus, false);
                    }
                    break;
            }
        }
        if (viewHolder != null) {
            // A missing create date is passed on as an empty string instead of null.
            viewHolder.setText(R.id.tvTime, formatCreateDate(historyItem != null && (historyItem.getCreateDate() != null) ? historyItem.getCreateDate() : ""));
        }
    }

    /**
     * Turns a 14-digit yyyyMMddHHmmss stamp into "yyyy-MM-dd HH:mm:ss" through UDateUtils, parsing
     * with the default locale.
     */
    private final String formatCreateDate(String date) {
        Date date2 = UDateUtils.string2Date(date, (DateFormat) new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()));
        String date2String =  UDateUtils.date2String(date2, "yyyy-MM-dd HH:mm:ss");
        // Throws IllegalStateException if UDateUtils returns null, so the caller receives a
        // non-null string.
        Intrinsics.checkExpressionValueIsNotNull(date2String, "UDateUtils.date2String(d…1, \"yyyy-MM-dd HH:mm:ss\")");
        return date2String;
    }
}
