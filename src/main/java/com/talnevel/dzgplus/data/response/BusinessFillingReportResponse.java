/*
 * Maps the reply to a business filing report, reading two optional strings, YLRSPCODE and
 * YLRSPMSG, beside whatever ApiResult itself reads from the root.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class BusinessFillingReportResponse extends ApiResult {

    /**
     * Null when the server omits the element.
     */
    @Element(name = "YLRSPCODE", required = false)
    private String ylrspcode;
    @Element(name = "YLRSPMSG", required = false)
    private String ylrspmsg;

    public String getYlrspcode() {
        return ylrspcode;
    }

    public String getYlrspmsg() {
        return ylrspmsg;
    }
}
