/*
 * Maps the reply to an image upload for a business filing; besides what ApiResult reads, only
 * SAVEPATH is taken, and other elements are ignored because the root is not strict.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class BusinesssFillingUploadPicResponse extends ApiResult {
    /** Where the server keeps the uploaded image. */
    @Element(name = "SAVEPATH", required = false)
    private String savePath;

    public String getSavePath() {
        return savePath;
    }
}
