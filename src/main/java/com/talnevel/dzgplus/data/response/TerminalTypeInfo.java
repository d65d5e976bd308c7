/*
 * Reads the TERMINALTYPES list, with Terminal mapping each TERMINALTYPE entry to a type, a PRENAME
 * and a BTSUPPORT value. Every Terminal field has a setter, so entries can also be built or
 * changed in code.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Terminal models the app offers.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class TerminalTypeInfo extends ApiResult {

    /**
     * Null when TERMINALTYPES is missing; there is no empty default list.
     */
    @ElementList(name = "TERMINALTYPES", required = false)
    private List<Terminal> data;

    public List<Terminal> getData() {
        return data;
    }

    @Root(name = "TERMINALTYPE", strict = false)
    public static class Terminal {

        @Element(name = "TYPE", required = false)
        private String type;
        @Element(name = "PRENAME", required = false)
        private String preName;
        /**
         * BTSUPPORT is kept as the server's text, not as a boolean, so callers compare it as a
         * string.
         */
        @Element(name = "BTSUPPORT", required = false)
        private String btSupport;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPreName() {
            return preName;
        }

        public void setPreName(String preName) {
            this.preName = preName;
        }

        public String getBtSupport() {
            return btSupport;
        }

        public void setBtSupport(String btSupport) {
            this.btSupport = btSupport;
        }
    }
}
