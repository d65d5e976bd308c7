package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An uploaded ID photo: the name and ID number read from it.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class AuthUploadPicResponse extends ApiResult {
    @Element(name = "NAME", required = false)
    private String name;
    @Element(name = "IDNUMBER", required = false)
    private String idNumber;

    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }
}
