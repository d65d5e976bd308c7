/*
 * Reads a TITLE and URL pair from an EPOSPROTOCOL reply. Both have setters, so the object can also
 * be built by hand.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Network (service) link page.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class NetworkLinkResponse extends ApiResult {

    @Element(name = "TITLE", required = false)
    private String title;
    /**
     * Null when URL is missing; open it only after a null check.
     */
    @Element(name = "URL", required = false)
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
