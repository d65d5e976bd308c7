/*
 * Maps the industry list: each DATA entry under DATAS becomes an IndustryBean with a name and a
 * fee rate string.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class IndustryListResponse extends ApiResult {

    /**
     * Null when DATAS is missing.
     */
    @ElementList(name = "DATAS", required = false)
    private List<IndustryBean> datas;

    public List<IndustryBean> getDatas() {
        return datas;
    }

    /**
     * The fee is kept as text, so converting it to a number, and handling a missing value, is up
     * to the caller.
     */
    @Root(name = "DATA", strict = false)
    public static class IndustryBean {

        @Element(name = "NAME", required = false)
        private String name;
        /** 费率 (%) */
        @Element(name = "FEE", required = false)
        private String fee;

        public String getName() {
            return name;
        }

        public String getFee() {
            return fee;
        }
    }
}
