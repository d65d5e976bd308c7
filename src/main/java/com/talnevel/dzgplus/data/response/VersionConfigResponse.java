/*
 * Reads a single FLAG string from an EPOSPROTOCOL reply; its values are not interpreted in this
 * class.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class VersionConfigResponse extends ApiResult {

    @Element(name = "FLAG", required = false)
    private String flag;

    public String getFlag() {
        return flag;
    }

}
