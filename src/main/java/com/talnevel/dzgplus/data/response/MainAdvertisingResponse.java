/*
 * Maps a single advertisement reply with a title, image URL and link URL; unlike the banner reply
 * it holds one ad at the root rather than a list.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Main screen advertisement.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class MainAdvertisingResponse extends ApiResult {

    /**
     * Each field may be null when its element is missing, and the setters let code fill an ad by
     * hand.
     */
    @Element(name = "TITLE", required = false)
    private String title;
    @Element(name = "IMGURL", required = false)
    private String imgUrl;
    @Element(name = "LINKURL", required = false)
    private String linkUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
