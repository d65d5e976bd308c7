package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Message list page: TOTAL messages and one MESSAGE entry each.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MessageResponse extends ApiResult {

    @Element(name = "TOTAL", required = false)
    private int total;
    @ElementList(name = "MESSAGES", required = false)
    private List<MessageItem> list;

    public int getTotal() {
        return total;
    }

    public List<MessageItem> getList() {
        return list;
    }

    @Root(name = "MESSAGE", strict = false)
    public static class MessageItem {

        @Element(name = "MESSAGE_ID", required = false)
        private String messageId;
        @Element(name = "TITLE", required = false)
        private String title;
        @Element(name = "CONTENT", required = false)
        private String content;
        @Element(name = "CREATETIME", required = false)
        private String createTime;
        @Element(name = "MSG_TYPE", required = false)
        private String msgType;
        @Element(name = "READFLAG", required = false)
        private String readFlag;

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public String getReadFlag() {
            return readFlag;
        }

        public void setReadFlag(String readFlag) {
            this.readFlag = readFlag;
        }
    }
}
