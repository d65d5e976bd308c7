/*
 * Maps one SYSPARAMETER element with its TYPE, VALUE, EXPLAIN and PARAMETERURL strings. It is a
 * nested entry rather than a whole reply, so it does not extend ApiResult.
 */
package com.talnevel.dzgplus.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SYSPARAMETER", strict = false)
public class SysParamBean {

    @Element(name = "TYPE", required = false)
    private String type;

    /**
     * Stays text whatever the TYPE; nothing here converts it.
     */
    @Element(name = "VALUE", required = false)
    private String value;

    @Element(name = "EXPLAIN", required = false)
    private String explain;

    @Element(name = "PARAMETERURL", required = false)
    private String parameterurl;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getExplain() {
        return explain;
    }

    public String getParameterurl() {
        return parameterurl;
    }
}
