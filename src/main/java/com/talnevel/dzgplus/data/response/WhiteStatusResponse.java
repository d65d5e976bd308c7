/*
 * Holds the optional IMAGEREPORTSTATUS text of an EPOSPROTOCOL reply. Simple XML binds by the
 * annotation name, so renaming the field is harmless but changing the name string is not.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL",strict = false)
public final class WhiteStatusResponse extends ApiResult {

    @Element(name = "IMAGEREPORTSTATUS",required = false)
    private String imgStatusResponse;

    public final String getImgStatusResponse() {
        return imgStatusResponse;
    }

    public final void setImgStatusResponse(String imgStatusResponse) {
        this.imgStatusResponse = imgStatusResponse;
    }
}
