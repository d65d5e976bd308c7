// Stand-in for the MF mpos SDK's ReadCardResult. Result of ReadCard: cardType 0 cancelled, 1 magnetic, 2 IC, 3 contactless, 4 timeout, 5 read error, 6 failed; pinblock, track2 and track3 in hex, encrypted; icData is field 55 in hex.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class ReadCardResult {
    public CommEnum.COMMRET commResult;
    public int cardType;
    public String pan;
    public String track2;
    public String track3;
    public String pansn;
    public String icData;
    public String pinblock;
}
