package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class InsuranceSwitchResponse extends ApiResult {
    /** "1" when the shop's insurance entry is on. */
    @Element(name = "SWITHCSTATUS", required = false)
    private String swithcStatus;

    public boolean isSwithcStatus() {
        return "1".equals(swithcStatus);
    }

}
