package com.talnevel.dzgplus.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RNINFORMATIONRREEZE", strict = false)
public class RnInfoBean {

    @Element(name = "TYPE", required = false)
    private String type;

    @Element(name = "STATUS", required = false)
    private String status;

    @Element(name = "REASON", required = false)
    private String reason;

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
