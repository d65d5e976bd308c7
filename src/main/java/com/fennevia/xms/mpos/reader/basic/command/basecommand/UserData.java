package com.fennevia.xms.mpos.reader.basic.command.basecommand;

/**
 * User data kept on the reader (MPosDeviceInfo.userData, GetTaximeterDataListener).
 */
public class UserData {
}
