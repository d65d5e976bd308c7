/*
 * Status, freeze status and error image number parsed from a CERTIFICDETAL element. Unknown
 * elements are ignored, missing ones stay null, and only getters are offered.
 */
package com.talnevel.dzgplus.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Its root is CERTIFICDETAL, so it is parsed as a nested element inside a larger reply.
 */
@Root(name = "CERTIFICDETAL", strict = false)
public class AuthDetail {

    @Element(name = "STATUS", required = false)
    private String status;

    @Element(name = "FREEZESTATUS", required = false)
    private String freezeStatus;

    @Element(name = "ERRORIMAGENO", required = false)
    private String errorImageNo;

    public String getStatus() {
        return status;
    }

    public String getFreezeStatus() {
        return freezeStatus;
    }

    public String getErrorImageNo() {
        return errorImageNo;
    }
}
