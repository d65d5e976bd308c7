/*
 * Parses an EPOSPROTOCOL reply carrying a LIST of INFO entries into ImageListInfo objects, each
 * describing one image by name, type and required flag. Each entry also holds a Bitmap and a path
 * that are not mapped to XML, so they stay null after parsing until their setters are called. The
 * root is strict, so a tag that neither this class nor ApiResult maps makes the parse fail.
 */
package com.talnevel.dzgplus.data.response;

import android.graphics.Bitmap;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL")
public final class RegisterImageResponse extends ApiResult {


    /**
     * Read from a LIST wrapper element whose children are INFO entries. When LIST is absent the
     * field stays null rather than becoming an empty list.
     */
    @ElementList(name = "LIST", required = false)
    private List<ImageListInfo> List;

    public final List<ImageListInfo> getList() {
        return List;
    }

    public final void setList(List<ImageListInfo> list) {
        List = list;
    }

    @Root(name = "INFO", strict = false)
    public static final class ImageListInfo {


        @Element(name = "NAME", required = false)
        private String name;
        @Element(name = "IMAGETYPE", required = false)
        private String imageType;
        @Element(name = "REQUIREFLAG", required = false)
        private String requireFlag;

        private Bitmap uploadUrl;//待上传的照片

        private String path;

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final String getImageType() {
            return imageType;
        }

        public final void setImageType(String imageType) {
            this.imageType = imageType;
        }

        public final String getRequireFlag() {
            return requireFlag;
        }

        public final void setRequireFlag(String requireFlag) {
            this.requireFlag = requireFlag;
        }

        public final Bitmap getUploadUrl() {
            return uploadUrl;
        }

        public final void setUploadUrl(Bitmap uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public final String getPath() {
            return path;
        }

        public final void setPath(String path) {
            this.path = path;
        }
    }
}
