/*
 * Reads the app update reply: STATE, the new version's name, its download URL and its release
 * notes, all optional strings. The class is final, so it cannot be subclassed.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * App 版本信息：STATE 为 0 非强制更新，1 强制更新，2 没有更新
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public final class VersionInfoResponse extends ApiResult {

    /**
     * A string, so compare it with "0", "1" or "2" as text. A missing STATE gives null, which
     * matches none of them.
     */
    @Element(name = "STATE", required = false)
    private String state;
    @Element(name = "VERSIONNAME", required = false)
    private String versionName;
    @Element(name = "DOWNLOADURL", required = false)
    private String downloadUrl;
    @Element(name = "VERSIONDETAIL", required = false)
    private String versionDetail;

    public String getState() {
        return state;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersionDetail() {
        return versionDetail;
    }
}
