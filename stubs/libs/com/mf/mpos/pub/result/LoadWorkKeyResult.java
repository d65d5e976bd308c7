// Stand-in for the MF mpos SDK's LoadWorkKeyResult. Result of LoadWorkKey.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class LoadWorkKeyResult {
    public CommEnum.COMMRET commResult;
    public boolean loadResult;
}
