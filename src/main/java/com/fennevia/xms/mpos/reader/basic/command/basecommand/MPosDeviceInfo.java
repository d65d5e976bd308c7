/*
 * Plain holder for the device details that GetDeviceInfo parses; most strings default to "" and
 * the other fields to null until set.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

public class MPosDeviceInfo {

    /**
     * GetDeviceInfo leaves userData, macAddress, macName and productType unset.
     */
    public UserData userData;

    public String deviceSN = "";

    public String pinpadSN = "";

    public String macAddress;

    public String macName;

    public String productType = "";

    public String productModel = "";

    public String bootSoftVer = "";

    public String ctrlSoftVer = "";

    public String userSoftVer = "";

    public String  filesysSoftVer = "";

    public String hardwareVer = "";

    public String hardwareSN = "";

    public String clientSN;

    public byte[] emvParamVersion;

    public byte[] publicKeyVersion;

    public Byte manufacturerCode;

    public MPosCapability capability;

    public String ksn;

    public String electPercent = "";
    
    public String terminalSn;
    
}
