// Stand-in for the MF mpos SDK's CalMacResult. Result of CalMac: the MAC.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class CalMacResult {
    public CommEnum.COMMRET commResult;
    public byte[] macvalue;
}
