/*
 * Reads the uploaded pictures listed under IMAGELIST, with PicItem mapping each IMAGE entry to its
 * type code and server path.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "EPOSPROTOCOL", strict = false)
public class ScanUploadImageListResponse extends ApiResult {

    /**
     * Null, not empty, when IMAGELIST is missing, since no list is created up front.
     */
    @ElementList(name = "IMAGELIST", required = false)
    private List<PicItem> list;

    public List<PicItem> getList() {
        return list;
    }

    /** One uploaded picture: its type code (A1, A2, A14, A15...) and server path. */
    @Root(name = "IMAGE", strict = false)
    public static class PicItem {
        /**
         * The code is stored as sent; nothing here checks it against the known codes.
         */
        @Element(name = "TYPE", required = false)
        private String type;
        @Element(name = "PATH", required = false)
        private String path;

        public String getType() {
            return type;
        }

        public String getPath() {
            return path;
        }
    }
}
