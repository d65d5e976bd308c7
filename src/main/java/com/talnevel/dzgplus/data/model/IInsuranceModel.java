/*
 * Declares one operation that updates an insurance channel from the given channel, platform and
 * certification values, with a String result delivered to the listener.
 */
package com.talnevel.dzgplus.data.model;

import com.talnevel.dzgplus.data.listener.UenDataResponseListener;

public interface IInsuranceModel {
    void updateInsuranceChannel(String channelType, String channelCode, String platformNo, String certificationNo,
                                UenDataResponseListener<String> listener);

}
