/*
 * Renders shop wallet ledger rows. The bill type code drives three things in turn: the label and
 * signed amount, whether a payout status is shown, and the row icon. The date is shown as given.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.DayBookResponse;
import com.talnevel.klehb.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

@SuppressWarnings("unchecked")
public final class DayBookAdapter extends BaseQuickAdapter<DayBookResponse.ShopWalletItem, BaseViewHolder> {

    public DayBookAdapter(List data) {
        super(R.layout.item_dealing_trade_book, data);
    }

    protected void convert(BaseViewHolder viewHolder, DayBookResponse.ShopWalletItem shopWalletItem) {
        // Rejects a null item with an exception before any view is touched; only the holder may be
        // null.
        Intrinsics.checkParameterIsNotNull(shopWalletItem, "item");
        if (viewHolder != null) {
            viewHolder.setText(R.id.tvDealingTradeDate, shopWalletItem.getDate());
        }
        String rawTradeType = shopWalletItem.getBilltype();
        if (rawTradeType != null) {
            // Codes "1" (cashback) and "4" (unfreeze) get a plus sign, while "2" (withdrawal) and
            // "3" (freeze) get a minus. For any other or a null code, the type text and amount are
            // not set.
            switch (rawTradeType) {
                case "1":
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvDealingTradeType, "交易返现");
                    }
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvDealingTradeAmount, "+" + shopWalletItem.getAmount());
                    }
                    break;
                case "2":
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvDealingTradeType, "提现");
                    }
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvDealingTradeAmount, "-" + shopWalletItem.getAmount());
                    }
                    break;
                case "3":
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvDealingTradeType, "冻结");
                    }
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvDealingTradeAmount, "-" + shopWalletItem.getAmount());
                    }
                    break;
                case "4":
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvDealingTradeType, "解冻");
                    }
                    if (viewHolder != null) {
                        viewHolder.setText(R.id.tvDealingTradeAmount, "+" + shopWalletItem.getAmount());
                    }
                    break;
            }
        }
        // Only withdrawals show a payout status, and a null status is read as "0", pending
        // payment. All other types hide the status view.
        if (Intrinsics.areEqual(shopWalletItem.getBilltype(), "2")) {
            if (viewHolder != null) {
                String rawPayStatus = shopWalletItem.getPayStatus();
                viewHolder.setText(R.id.tvDealingTradeStatus, toPayStatusText(rawPayStatus == null ? "0" : rawPayStatus));
                viewHolder.setVisible(R.id.tvDealingTradeStatus, true);
            }
        } else {
            if (viewHolder != null) {
                viewHolder.setVisible(R.id.tvDealingTradeStatus, false);
            }
        }
        if (viewHolder != null) {
            String rawBillType = shopWalletItem.getBilltype();
            // The entry icon is the default: type "1" keeps it, and so do null or unknown codes.
            int ic = R.drawable.bill_entry;
            if (rawBillType != null) {
                // Switches on hashCode, then checks equals. A one-character string's hash is its
                // char code, so "1" to "4" hash to 49 to 52. The equals check rejects other
                // strings that share the same hash.
                switch (rawBillType.hashCode()) {
                    case 49:
                        if (rawBillType.equals("1")) {
                        }
                        break;
                    case 50:
                        if (rawBillType.equals("2")) {
                            ic = R.drawable.bill_out;
                        }
                        break;
                    case 51:
                        if (rawBillType.equals("3")) {
                            ic = R.drawable.bill_freeze;
                        }
                        break;
                    case 52:
                        if (rawBillType.equals("4")) {
                            ic = R.drawable.bill_unfreeze;
                        }
                        break;
                }
            }
            viewHolder.setImageResource(R.id.ivDealingTradeType, ic);
        }
    }

    /**
     * Maps payout status codes to labels: "0" pending payment, "1" paid, "2" payment failed, "3"
     * error-check handling; any other code yields an empty string. A String switch throws
     * NullPointerException on null, so the caller substitutes "0" first.
     */
    private final String toPayStatusText(String rawStatus) {
        String result = "";
        switch (rawStatus) {
            case "0":
                result = "待打款";
                break;
            case "1":
                result = "已打款";
                break;
            case "2":
                result = "打款失败";
                break;
            case "3":
                result = "查错账处理";
                break;
        }
        return result;
    }
}
