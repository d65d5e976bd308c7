// Stand-in for the MF mpos SDK's InputPinResult. Result of InputPin: the key that ended the entry and the encrypted PIN block.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class InputPinResult {
    public CommEnum.COMMRET commResult;
    public CommEnum.POSKEYTYPE keyType;
    public byte[] pinBlock;
}
