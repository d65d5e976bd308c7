// Stand-in for the MF mpos SDK's ReadPosInfoResult. Result of ReadPosInfo2: the reader's serial number.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class ReadPosInfoResult {
    public CommEnum.COMMRET commResult;
    public String sn;
}
