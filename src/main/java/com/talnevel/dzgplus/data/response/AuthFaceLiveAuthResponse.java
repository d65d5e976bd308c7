package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The liveness verification: the key of the video to upload and its source.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class AuthFaceLiveAuthResponse extends ApiResult {

    @Element(name = "VIDEOKEY", required = false)
    private String videoKey;

    @Element(name = "HTSOURCE", required = false)
    private String htSource;

    public String getVideoKey() {
        return videoKey;
    }

    public String getHtSource() {
        return htSource;
    }
}
