/*
 * Maps the message reply: MESSAGE_ID, TITLE and CONTENT come from the root as optional strings,
 * with setters for code that builds or edits a message itself.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The newest unread system message shown in the main screen.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class InnerMessageResponse extends ApiResult {

    /**
     * Null when the reply has no MESSAGE_ID element.
     */
    @Element(name = "MESSAGE_ID", required = false)
    private String messageId;
    @Element(name = "TITLE", required = false)
    private String title;
    @Element(name = "CONTENT", required = false)
    private String content;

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
}
