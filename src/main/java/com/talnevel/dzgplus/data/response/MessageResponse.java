/*
 * Reads one page of messages: an int TOTAL and the MSG entries inside MSGLIST, each mapped by
 * MessageItem. The list starts empty, so a reply without MSGLIST gives an empty list rather than
 * null, and a missing TOTAL leaves 0.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One page of the message list: TOTAL (all messages of the type) and the page's MSG records.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MessageResponse extends ApiResult {

    /**
     * Mapped to an int, so a TOTAL that is not a whole number makes the whole read fail instead of
     * yielding a null value.
     */
    @Element(name = "TOTAL", required = false)
    private int total;

    /**
     * getList hands back this same list object, so any change a caller makes to it shows up in the
     * response.
     */
    @ElementList(name = "MSGLIST", entry = "MSG", required = false)
    private ArrayList<MessageItem> list = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public List<MessageItem> getList() {
        return list;
    }

    @Root(name = "MSG", strict = false)
    public static class MessageItem {
        @Element(name = "MSGID", required = false)
        private String msgId;
        @Element(name = "MSGCONTENT", required = false)
        private String msgContent;
        @Element(name = "CREATETIME", required = false)
        private String createTime;
        /** "0" unread, "1" read. */
        @Element(name = "READFLAG", required = false)
        private String readFlag;
        @Element(name = "REFERINFO", required = false)
        private String referInfo;
        @Element(name = "DATASTATUS", required = false)
        private String dataStatus;

        public String getMsgId() {
            return msgId;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getReadFlag() {
            return readFlag;
        }

        /**
         * The only setter in the class, so a caller can change readFlag locally, for example from
         * "0" to "1". Nothing here sends that change anywhere.
         */
        public void setReadFlag(String readFlag) {
            this.readFlag = readFlag;
        }

        public String getReferInfo() {
            return referInfo;
        }

        public String getDataStatus() {
            return dataStatus;
        }
    }
}
