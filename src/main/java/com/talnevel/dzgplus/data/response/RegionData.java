package com.talnevel.dzgplus.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One region (province, city, county or town) under a parent code.
 */
@Root(name = "REGION", strict = false)
public class RegionData {

    @Element(name = "CODE", required = false)
    private String code;
    @Element(name = "NAME", required = false)
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
