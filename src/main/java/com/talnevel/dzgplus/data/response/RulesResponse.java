/*
 * Reads the CONTENT text of an EPOSPROTOCOL reply; the getter returns null when the element is
 * absent.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class RulesResponse extends ApiResult {

    @Element(name = "CONTENT", required = false)
    private String content;

    public String getContent() {
        return content;
    }
}
