/*
 * Binds one stage of an award target into item_event_reward. Each row shows the stage number, a
 * met or not-met badge whose text, color and background depend on the target status, the
 * assessment start and end dates, and the month total shown over the overall trade amount.
 */
package com.talnevel.dzgplus.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.AwardListResponse;
import com.talnevel.klehb.R;

import java.util.ArrayList;

public final class EventRewardAdapter extends BaseQuickAdapter<AwardListResponse, BaseViewHolder> {
    private final ArrayList<AwardListResponse> data;

    public EventRewardAdapter(ArrayList<AwardListResponse> data) {
        super(R.layout.item_event_reward, data);
        this.data = data;
    }

    @Override
    public void convert(BaseViewHolder helper, AwardListResponse item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, AwardListResponse item) {
        if (helper != null) {
            helper.setText(R.id.textView, "第" + (item != null ? item.getTargetNum() : null) + "阶段");
        }
        String targetStatus = item != null ? item.getTargetStatus() : null;
        // Only "0" and "1" restyle the badge and the amount color. Any other status, including
        // null, leaves the row's previous styling in place.
        if ("0".equals(targetStatus)) {
            if (helper != null) {
                helper.setText(R.id.textView2, "未达标");
                helper.setTextColor(R.id.textView2, Color.parseColor("#999999"));
                helper.setBackgroundRes(R.id.textView2, R.drawable.corners_2_f4f4f4_bg);
                helper.setTextColor(R.id.tvAmount, Color.parseColor("#EC001D"));
            }
        } else if ("1".equals(targetStatus)) {
            if (helper != null) {
                helper.setTextColor(R.id.textView2, Color.parseColor("#53A3FF"));
                helper.setText(R.id.textView2, "已达标");
                helper.setBackgroundRes(R.id.textView2, R.drawable.corners_2_2653a3ff_bg);
                helper.setTextColor(R.id.tvAmount, Color.parseColor("#323333"));
            }
        }
        if (helper != null) {
            helper.setText(R.id.tvTime, "考核时间起:" + (item != null ? item.getStartDate() : null));
            helper.setText(R.id.tvTimeTw0, "考核时间止:" + (item != null ? item.getEndDate() : null));
            // The text of tvAmount is set after its color was chosen above. Together with
            // textView3 it reads as month total over overall amount: for example, 300 next to
            // "/1000".
            helper.setText(R.id.tvAmount, item != null ? item.getTotalAmountMonth() : null);
            helper.setText(R.id.textView3, "/" + (item != null ? item.getTradeAmountTotal() : null));
        }
    }
}
