/*
 * Binds each trade record into a row of a BaseQuickAdapter list. convert hands every row to
 * bindItem, which fills the date, amount, status text and color, a deduction marker, and a
 * trade-type label with its icon. Dates arrive as compact yyyyMMddHHmmss text and are reformatted
 * for display, and status codes map to labels in getStatusText. Every view write is guarded by a
 * null check on the holder, and a null item falls back to empty or default values.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.DealHistoryResponse;
import com.talnevel.dzgplus.utils.view.ImageLoader;
import com.talnevel.klehb.R;
import com.talnevel.utilslib.util.UDateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DealHistoryAdapter extends BaseQuickAdapter<DealHistoryResponse.DealHistoryItem, BaseViewHolder> {

    public DealHistoryAdapter(List<DealHistoryResponse.DealHistoryItem> data) {
        // Every row inflates the trade-book layout, which MerchantItemAdapter also uses.
        super(R.layout.item_dealing_trade_book, data);
    }

    @Override
    public void convert(BaseViewHolder helper, DealHistoryResponse.DealHistoryItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, DealHistoryResponse.DealHistoryItem item) {
        if (helper != null) {
            // A missing date becomes empty text before formatting, so formatDate never receives
            // null.
            String tradeDate = item != null ? item.getTradeDate() : null;
            if (tradeDate == null) {
                tradeDate = "";
            }
            helper.setText(R.id.tvDealingTradeDate, formatDate(tradeDate));
        }
        if (helper != null) {
            helper.setText(R.id.tvDealingTradeAmount, item != null ? item.getTradeAmount() : null);
        }
        if (helper != null) {
            helper.setText(R.id.tvDealingTradeStatus, getStatusText(item != null ? item.getTradeStatus() : 0));
        }

        // Only the exact deduct remark "1" shows the imgDi marker. Any other value, including
        // null, hides it, so its visibility is set again on every bind.
        if ("1".equals(item != null ? item.getDeductRemark() : null)) {
            if (helper != null) {
                helper.setVisible(R.id.imgDi, true);
            }
        } else {
            if (helper != null) {
                helper.setVisible(R.id.imgDi, false);
            }
        }

        // Status 1 and 2 pick the success and fail colors. Every other code, and a null status,
        // uses the processing color: for example, status 5 is shown in the processing color next
        // to its pending label.
        Integer tradeStatus = item != null ? item.getTradeStatus() : null;
        int tradeStatusColor;
        if (tradeStatus != null && tradeStatus == 1) {
            tradeStatusColor = ImageLoader.getColor(mContext, R.color.text_trade_book_success);
        } else if (tradeStatus != null && tradeStatus == 2) {
            tradeStatusColor = ImageLoader.getColor(mContext, R.color.text_trade_book_fail);
        } else {
            tradeStatusColor = ImageLoader.getColor(mContext, R.color.text_trade_book_processing);
        }
        if (helper != null) {
            helper.setTextColor(R.id.tvDealingTradeStatus, tradeStatusColor);
        }

        // The trade type code selects the label and icon; null and unknown codes leave them blank
        String tradeType = item != null ? item.getTradeType() : null;
        // These are cleared before the switch so that a recycled row whose new type is null or
        // unknown does not keep the previous row's label and icon.
        if (helper != null) {
            helper.setText(R.id.tvDealingTradeType, "");
            helper.setImageDrawable(R.id.ivDealingTradeType, null);
        }
        if (tradeType == null) {
            return;
        }
        switch (tradeType) {
            case "0503":
                if (helper != null) {
                    helper.setText(R.id.tvDealingTradeType, "微信");
                    helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_wechat);
                }
                break;

            case "61":
                if (helper != null) {
                    helper.setText(R.id.tvDealingTradeType, "新闪付小额");
                    helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_xinshan);
                }
                break;

            case "60":
                if (helper != null) {
                    helper.setText(R.id.tvDealingTradeType, "新闪付大额");
                    helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_xinshan);
                }
                break;

            case "0501":
                if (helper != null) {
                    helper.setText(R.id.tvDealingTradeType, "支付宝");
                    helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_alipay);
                }
                break;

            case "08":
                if (helper != null) {
                    helper.setText(R.id.tvDealingTradeType, "手机pay");
                    helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_quick_pass);
                }
                break;

            case "01":
                if (helper != null) {
                    helper.setText(R.id.tvDealingTradeType, "刷卡T1");
                    helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_vip);
                }
                break;

            case "04":
                if (helper != null) {
                    helper.setText(R.id.tvDealingTradeType, "刷卡T0");
                    helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_vip);
                }
                break;

            case "10":
                if (helper != null) {
                    helper.setText(R.id.tvDealingTradeType, "优选付");
                    helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_yxf);
                }
                break;

            // An empty type code is a case of its own and maps to the deduction label and icon. It
            // is distinct from null, which already returned above.
            case "":
                if (helper != null) {
                    helper.setText(R.id.tvDealingTradeType, "抵扣消费");
                    helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_deduct);
                }
                break;

            case "90":
                if (helper != null) {
                    helper.setText(R.id.tvDealingTradeType, "银联");
                    helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_unionpay);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Maps a status code to its label. Codes 1 and 2 have their own labels, 3 through 6 share one
     * pending label, 7 has another, and any other code, such as the 0 passed for a null item,
     * yields empty text.
     */
    private String getStatusText(int status) {
        String text;
        switch (status) {
            case 1:
                text = "交易成功";
                break;
            case 2:
                text = "交易失败";
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                text = "待出款";
                break;
            case 7:
                text = "待支付";
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Converts a compact 14-digit yyyyMMddHHmmss timestamp to yyyy-MM-dd HH:mm:ss. A new
     * SimpleDateFormat is built on each call because that class keeps mutable parsing state and
     * cannot be shared safely across threads.
     */
    private String formatDate(String dateText) {
        Date date = UDateUtils.parse(dateText, new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()));

        return UDateUtils.format(date, "yyyy-MM-dd HH:mm:ss");
    }
}
