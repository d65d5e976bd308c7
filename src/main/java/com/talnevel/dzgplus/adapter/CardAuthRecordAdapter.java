/*
 * Renders saved bank cards: bank name, card kind, masked number, a logo loaded over the network
 * and a background picked from the bank name.
 */
package com.talnevel.dzgplus.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.talnevel.dzgplus.data.response.BankCardRecordResponse;
import com.talnevel.dzgplus.ui.webview.AppUrls;
import com.talnevel.dzgplus.utils.BankCardUtils;
import com.talnevel.klehb.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

@SuppressWarnings("unchecked")
public final class CardAuthRecordAdapter extends BaseQuickAdapter<BankCardRecordResponse.CardInfo, BaseViewHolder> {

    public CardAuthRecordAdapter(List data) {
        super(R.layout.item_card, data);
    }

    protected void convert(BaseViewHolder viewHolder, BankCardRecordResponse.CardInfo cardInfo) {
        if (viewHolder != null) {
            viewHolder.setText(R.id.tvBankName, cardInfo != null ? cardInfo.getBankName() : null);
        }
        if (viewHolder != null) {
            // Card type "0" is shown as a savings card (储蓄卡); every other value, null included,
            // shows as a credit card (信用卡).
            viewHolder.setText(R.id.tvCardType, Intrinsics.areEqual(cardInfo != null ? cardInfo.getCardType() : null, "0") ? "储蓄卡" : "信用卡");
        }
        String maskCardNumber = BankCardUtils.INSTANCE.maskCardNumber(cardInfo != null ? cardInfo.getCardNo() : null);
        if (viewHolder != null) {
            viewHolder.setText(R.id.tvCardNum, maskCardNumber);
        }

        ImageView ivBankLogo = viewHolder != null ? (ImageView) viewHolder.getView(R.id.ivBankLogo) : null;
        // The logo address is the app base URL plus "/ams/" plus the card's relative picture path.
        String logoUrl = AppUrls.INSTANCE.getURL() + "/ams/" + (cardInfo != null ? cardInfo.getBankPicUrl() : null);
        // Picasso loads the logo asynchronously; if the request fails, the launcher icon is shown
        // instead.
        Picasso.get().load(logoUrl).error(R.mipmap.ic_launcher).into(ivBankLogo);
        // The blue card background is the fallback when there is no card or no bank name;
        // otherwise BankCardUtils chooses one by bank name.
        int bankCardBackground = R.drawable.bg_card_blue;
        if (cardInfo != null) {
            String bankName = cardInfo.getBankName();
            if (bankName != null) {
                bankCardBackground = BankCardUtils.INSTANCE.getBankCardBackground(bankName);
            }
        }
        if (viewHolder != null) {
            ImageView ivCardBg = (ImageView) viewHolder.getView(R.id.iv_card_bg);
            if (ivCardBg != null) {
                ivCardBg.setBackgroundResource(bankCardBackground);
            }
        }
    }
}
