/*
 * Reads only the CITY of the shop's registered address. Any other address elements in the reply
 * are skipped because strict is false.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class ShopRegisterAddressResponse extends ApiResult {
    @Element(name = "CITY", required = false)
    private String city;

    public String getCity() {
        return city;
    }

}
