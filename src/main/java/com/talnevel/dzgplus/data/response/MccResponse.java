/*
 * Reads the MCC_DETAILS list of an EPOSPROTOCOL reply into BusinessInformationResponse items.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class MccResponse extends ApiResult {

    /**
     * There is no initializer, so getList returns null, not an empty list, when MCC_DETAILS is
     * absent.
     */
    @ElementList(name = "MCC_DETAILS", required = false)
    private List<BusinessInformationResponse> list;

    public List<BusinessInformationResponse> getList() {
        return list;
    }
}
