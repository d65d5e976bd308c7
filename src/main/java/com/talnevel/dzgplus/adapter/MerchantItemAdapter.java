/*
 * Shows merchant bill items in the same trade-book row layout as DealHistoryAdapter. Each row uses
 * a fixed logo as the type icon and the item's body text as the type label.
 */
package com.talnevel.dzgplus.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.MerchantBillItem;
import com.talnevel.klehb.R;

import java.util.List;

public final class MerchantItemAdapter extends BaseQuickAdapter<MerchantBillItem, BaseViewHolder> {

    public MerchantItemAdapter(List<MerchantBillItem> data) {
        super(R.layout.item_dealing_trade_book, data);
    }

    @Override
    public void convert(BaseViewHolder helper, MerchantBillItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, MerchantBillItem item) {

        // Unlike the other adapters here, the item is dereferenced directly, so bindItem requires
        // a non-null item.
        if (helper != null) {
            helper.setBackgroundRes(R.id.ivDealingTradeType, R.drawable.ic_xinshan_logo);
            helper.setText(R.id.tvDealingTradeType, item.getBody());
            helper.setText(R.id.tvDealingTradeDate, item.getPayFinishTime());
            helper.setText(R.id.tvDealingTradeAmount, item.getTradeAmount());
        }

        // Only the exact status "SUCCESS" counts as success. Every other value, null included, is
        // shown as a failure in the failure color.
        if ("SUCCESS".equals(item.getTradeStatus())) {
            if (helper != null) {
                helper.setTextColor(R.id.tvDealingTradeStatus, Color.parseColor("#1FC084"));

                helper.setText(R.id.tvDealingTradeStatus, "交易成功");
            }
        } else {
            if (helper != null) {
                helper.setTextColor(R.id.tvDealingTradeStatus, Color.parseColor("#FD2821"));

                helper.setText(R.id.tvDealingTradeStatus, "交易失败");
            }
        }
    }

}
