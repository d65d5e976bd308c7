/*
 * Binds each MessageItem to the item_official_message row through BaseQuickAdapter, which calls
 * convert once per visible row. The row title depends only on the message type given to the
 * constructor, so one adapter serves one tab. Time, content and the unread dot come from each
 * item.
 */
package com.talnevel.dzgplus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.MessageResponse.MessageItem;
import com.talnevel.klehb.R;

import java.util.ArrayList;

/**
 * One message row of a message tab: the tab's title, the time, the content, and a dot while unread.
 */
public final class OfficialMessageAdapter extends BaseQuickAdapter<MessageItem, BaseViewHolder> {
    /**
     * Fixed for the adapter's lifetime. "0" selects the announcement title, and any other value,
     * null included, selects the instant-message title.
     */
    private final String msgType;

    public OfficialMessageAdapter(ArrayList<MessageItem> data, String msgType) {
        super(R.layout.item_official_message, data);
        this.msgType = msgType;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageItem item) {
        // The constant goes first in equals, so a null msgType or readFlag compares as false
        // instead of throwing. A message counts as unread only when its readFlag is exactly "0".
        helper.setText(R.id.tvMessageTitle, "0".equals(msgType) ? "官方公告" : "即时消息")
                .setText(R.id.tvMessageTime, item.getCreateTime())
                .setText(R.id.tvMessageContent, item.getMsgContent())
                .setVisible(R.id.vUnread, "0".equals(item.getReadFlag()));
    }
}
