/*
 * Maps the data-service reply: the bind time, remaining fee days and plan description come from
 * the root, and RECHARGELIST is read into DataRechargeDetail entries.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "EPOSPROTOCOL", strict = false)
public class DataRechargeResponse extends ApiResult {

    @Element(name = "BINDTIME", required = false)
    private String bindTime;
    /**
     * A string, not a number, so a missing element gives null rather than zero.
     */
    @Element(name = "REMAINFEEDAYS", required = false)
    private String remainFeeDays;
    @Element(name = "TRAFFICPLANDESC", required = false)
    private String trafficPlanDesc;
    /**
     * Null when RECHARGELIST is absent.
     */
    @ElementList(name = "RECHARGELIST", required = false)
    private List<DataRechargeDetail> list;

    public String getBindTime() {
        return bindTime;
    }

    public String getRemainFeeDays() {
        return remainFeeDays;
    }

    public String getTrafficPlanDesc() {
        return trafficPlanDesc;
    }

    public List<DataRechargeDetail> getList() {
        return list;
    }
}
