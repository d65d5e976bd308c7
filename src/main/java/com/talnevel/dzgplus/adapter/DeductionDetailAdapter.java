/*
 * Binds coupon deduction records into rows of item_deduction_detail. convert passes each record to
 * bindItem, which maps the trade-type code to a label and then writes the date, the trade
 * deduction, the single deduction and the transaction amount. The list given to the constructor
 * goes to the base adapter and is also held in a field.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.DeductionDetailListResponse;
import com.talnevel.klehb.R;

import java.util.ArrayList;

public final class DeductionDetailAdapter extends BaseQuickAdapter<DeductionDetailListResponse.ShopCouponDetail, BaseViewHolder> {
    private final ArrayList<DeductionDetailListResponse.ShopCouponDetail> data;

    public DeductionDetailAdapter(ArrayList<DeductionDetailListResponse.ShopCouponDetail> data) {
        super(R.layout.item_deduction_detail, data);
        this.data = data;
    }

    @Override
    public void convert(BaseViewHolder helper, DeductionDetailListResponse.ShopCouponDetail item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, DeductionDetailListResponse.ShopCouponDetail item) {
        // The trade type code selects the label; unknown codes leave it as it is
        String tradeType = item != null ? item.getTradeType() : null;
        if (tradeType != null) {
            switch (tradeType) {
                // These codes differ from those in DealHistoryAdapter. "10" gives the same label
                // in both, but the T0 card label is "30" here and "04" there.
                case "40":
                    if (helper != null) {
                        helper.setText(R.id.tvType, "微信扫码收款");
                    }
                    break;

                case "33":
                    if (helper != null) {
                        helper.setText(R.id.tvType, "手机pay");
                    }
                    break;

                case "10":
                    if (helper != null) {
                        helper.setText(R.id.tvType, "优选付");
                    }
                    break;

                case "30":
                    if (helper != null) {
                        helper.setText(R.id.tvType, "刷卡T0");
                    }
                    break;

                case "50":
                    if (helper != null) {
                        helper.setText(R.id.tvType, "支付宝扫码收款");
                    }
                    break;

                case "20":
                    if (helper != null) {
                        helper.setText(R.id.tvType, "刷卡T1");
                    }
                    break;

                case "80":
                    if (helper != null) {
                        helper.setText(R.id.tvType, "押金");
                    }
                    break;

                default:
                    break;
            }
        }

        if (helper != null) {
            // The date is shown as received, without the reformatting that DealHistoryAdapter
            // applies.
            helper.setText(R.id.tvData, item != null ? item.getTradeDate() : null);
        }
        if (helper != null) {
            // The prefix is joined by plain string concatenation, so a null item or amount shows
            // as the prefix followed by the word null.
            helper.setText(R.id.tvDeductionAmount, "交易抵扣 " + (item != null ? item.getUseCouponAmt() : null));
        }
        if (helper != null) {
            helper.setText(R.id.tvSingleAmount, "单笔抵扣 " + (item != null ? item.getSingleCouponAmt() : null));
        }
        if (helper != null) {
            // The transaction amount is written with no prefix, as the bare value.
            helper.setText(R.id.tvAmount, item != null ? item.getTxnAmt() : null);
        }
    }
}
