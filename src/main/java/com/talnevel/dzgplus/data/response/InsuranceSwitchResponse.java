/*
 * Maps a reply carrying a single switch, SWITHCSTATUS, read as a boolean.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class InsuranceSwitchResponse extends ApiResult {

    /**
     * A primitive boolean, so a missing element reads as false.
     */
    @Element(name = "SWITHCSTATUS", required = false)
    private boolean swithcStatus;

    public boolean isSwithcStatus() {
        return swithcStatus;
    }
}
