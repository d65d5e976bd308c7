/*
 * Maps the channel-switch reply: each CHANNEL entry inside CHANNELS becomes a Channel with a route
 * and its switch status text.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Insurance/shopSwithc: the shop's insurance channels, each a ROUTE and its SWITHCSTATUS ("1" on).
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class InsuranceChannelResponse extends ApiResult {

    /**
     * Null when CHANNELS is absent.
     */
    @ElementList(name = "CHANNELS", required = false)
    private List<Channel> channels;

    public List<Channel> getChannels() {
        return channels;
    }

    @Root(name = "CHANNEL", strict = false)
    public static class Channel {
        @Element(name = "ROUTE", required = false)
        private String route;
        /**
         * Kept as text, unlike the boolean in the single-switch reply, so callers compare it as a
         * string.
         */
        @Element(name = "SWITHCSTATUS", required = false)
        private String swithcStatus;

        public String getRoute() {
            return route;
        }

        public String getSwithcStatus() {
            return swithcStatus;
        }
    }
}
