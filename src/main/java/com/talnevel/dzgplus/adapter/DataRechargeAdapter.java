/*
 * Lists data-service fee payments with amount, service period, payment time and a paid or unpaid
 * icon.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.DataRechargeDetail;
import com.talnevel.klehb.R;

import java.util.List;

@SuppressWarnings("unchecked")
public final class DataRechargeAdapter extends BaseQuickAdapter<DataRechargeDetail, BaseViewHolder> {

    public DataRechargeAdapter(List data) {
        super(R.layout.item_data_recharge, data);
    }

    protected void convert(BaseViewHolder viewHolder, DataRechargeDetail dataRechargeDetail) {
        if (viewHolder != null) {
            String amount = dataRechargeDetail != null ? dataRechargeDetail.getAmount() : null;
            // A null amount is shown as "0.00".
            viewHolder.setText(R.id.tvTitle, "流量服务费： " + (amount != null ? amount : "0.00"));
        }
        if (viewHolder != null) {
            // The service period is shown as start and end joined by '~'.
            viewHolder.setText(R.id.tvServiceRange, "服务期间：" + (dataRechargeDetail != null ? dataRechargeDetail.getStart() : null) + '~' + (dataRechargeDetail != null ? dataRechargeDetail.getEnd() : null));
        }
        if (viewHolder != null) {
            viewHolder.setText(R.id.tvPayTime, "缴纳时间：" + (dataRechargeDetail != null ? dataRechargeDetail.getTime() : null));
        }
        // Starts with the unpaid icon and switches to the paid icon only when status equals "1".
        // Tracing status "1": each test in the OR is false, so the negation is true. A null or any
        // other status keeps the unpaid icon.
        int rechargeStatusIco = R.drawable.ic_red_envelop_status_no_pay;
        if (!((dataRechargeDetail != null ? dataRechargeDetail.getStatus() : null) == null || (dataRechargeDetail != null ? dataRechargeDetail.getStatus() : null) == null || !(dataRechargeDetail != null ? dataRechargeDetail.getStatus() : null).equals("1"))) {
            rechargeStatusIco = R.drawable.ic_red_envelop_status_payed;
        }
        if (viewHolder != null) {
            viewHolder.setImageResource(R.id.ivRechargeStatus, rechargeStatusIco);
        }

    }
}
