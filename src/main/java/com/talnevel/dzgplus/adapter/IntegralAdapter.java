/*
 * Lists score entries in item_integral. Each row shows the entry's date and its score, signed and
 * colored by account type.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.SelectMerScoreDetailListResponse;
import com.talnevel.klehb.R;

import java.util.ArrayList;

public final class IntegralAdapter extends BaseQuickAdapter<SelectMerScoreDetailListResponse.ShopCouponDetail,
        BaseViewHolder> {
    private final ArrayList<SelectMerScoreDetailListResponse.ShopCouponDetail> data;

    public IntegralAdapter(ArrayList<SelectMerScoreDetailListResponse.ShopCouponDetail> data) {
        super(R.layout.item_integral, data);
        this.data = data;
    }

    @Override
    public void convert(BaseViewHolder helper, SelectMerScoreDetailListResponse.ShopCouponDetail item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, SelectMerScoreDetailListResponse.ShopCouponDetail item) {
        if (helper != null) {
            // The type-name view is filled with the score date, not with a type name.
            helper.setText(R.id.tvItemTypeName, item != null ? item.getScoreDate() : null);
        }
        // Account type "1" is a credit, anything else a debit
        if ("1".equals(item != null ? item.getAccountType() : null)) {
            if (helper != null) {
                // For example, a score of 20 with account type "1" shows "+20" in the c53A3FF
                // color. With any other type, including null, it shows "-20" in cDE252B.
                helper.setText(R.id.tvItemNum, "+" + (item != null ? item.getScore() : null));
                helper.setTextColor(R.id.tvItemNum, mContext.getResources().getColor(R.color.c53A3FF));
            }
        } else {
            if (helper != null) {
                helper.setText(R.id.tvItemNum, "-" + (item != null ? item.getScore() : null));
                helper.setTextColor(R.id.tvItemNum, mContext.getResources().getColor(R.color.cDE252B));
            }
        }
    }
}
