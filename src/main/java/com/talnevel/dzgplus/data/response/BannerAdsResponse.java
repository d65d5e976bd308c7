/*
 * Maps the home banner reply: each entry under ADS becomes an AdInfo with a title, an image URL
 * and a link URL, and the loose EPOSPROTOCOL root lets other elements in the reply pass without
 * error.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Home banner ads.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class BannerAdsResponse extends ApiResult {

    /**
     * Null when ADS is absent; entries keep the order they have in the XML.
     */
    @ElementList(name = "ADS", required = false)
    private List<AdInfo> data;

    public List<AdInfo> getData() {
        return data;
    }

    /**
     * Each string stays null when its element is missing, so one ad may lack an image or a link
     * while others have them.
     */
    @Root(name = "AD", strict = false)
    public static class AdInfo {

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
}
