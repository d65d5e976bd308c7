/*
 * Reads the marquee text and its link from an EPOSPROTOCOL reply into two strings. Because strict
 * is false, any element that neither this class nor ApiResult maps is skipped.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Home marquee notice: text and its page.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MarqueeTextResponse extends ApiResult {

    @Element(name = "CONTENT", required = false)
    private String content;
    /**
     * Null when URL is absent, since every element here is optional; open it only after a null
     * check.
     */
    @Element(name = "URL", required = false)
    private String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
