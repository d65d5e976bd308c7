package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Unread message counts of the shop: instant messages (type "1") and official notices (type "0").
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MessageTotalResponse extends ApiResult {

    @Element(name = "INSTANTUNREAD", required = false)
    private int instantUnread;

    @Element(name = "NOTICEUNREAD", required = false)
    private int noticeUnread;

    public int getInstantUnread() {
        return instantUnread;
    }

    public int getNoticeUnread() {
        return noticeUnread;
    }
}
