// Stand-in for the MF mpos SDK's ConnectPosResult. Result of connectPos.
package com.mf.mpos.pub.result;

public class ConnectPosResult {
    public boolean bConnected;
}
