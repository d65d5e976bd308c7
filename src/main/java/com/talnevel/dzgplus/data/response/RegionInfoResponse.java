/*
 * Reads the REGIONS list of an EPOSPROTOCOL reply, each entry a RegionData with a code and a name.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class RegionInfoResponse extends ApiResult {

    /**
     * Null when REGIONS is absent, as the field has no initializer.
     */
    @ElementList(name = "REGIONS", required = false)
    private List<RegionData> data;

    public List<RegionData> getData() {
        return data;
    }
}
