/*
 * Maps one RNINFORMATIONRREEZE element with its TYPE, STATUS and ERRORIMAGENO strings. It is a
 * nested element rather than a whole reply, so it does not extend ApiResult.
 */
package com.talnevel.dzgplus.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RNINFORMATIONRREEZE", strict = false)
public class RnInfoBean {

    @Element(name = "TYPE", required = false)
    private String type;

    @Element(name = "STATUS", required = false)
    private String status;

    @Element(name = "ERRORIMAGENO", required = false)
    private String errorImageNo;

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getErrorImageNo() {
        return errorImageNo;
    }
}
