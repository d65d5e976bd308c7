/*
 * Reads the single FUNCTIONSTATUS string from an EPOSPROTOCOL reply and passes it on as text,
 * without interpreting it.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class MerChantFunctionResponse extends ApiResult {

    @Element(name = "FUNCTIONSTATUS", required = false)
    private String functionstatus;

    public String getFunctionstatus() {
        return functionstatus;
    }

}
