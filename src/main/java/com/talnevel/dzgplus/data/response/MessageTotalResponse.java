package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Unread message counts: all, and per type (1 system, 2 notice).
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MessageTotalResponse extends ApiResult {

    @Element(name = "UNREADCOUNT", required = false)
    private String unreadCount;
    @Element(name = "SYSTEMCOUNT", required = false)
    private String systemCount;
    @Element(name = "NOTICECOUNT", required = false)
    private String noticeCount;

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getSystemCount() {
        return systemCount;
    }

    public void setSystemCount(String systemCount) {
        this.systemCount = systemCount;
    }

    public String getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(String noticeCount) {
        this.noticeCount = noticeCount;
    }
}
