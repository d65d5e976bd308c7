/*
 * Plain mutable bean for details reported by a reader device. String fields start null, the
 * battery value starts at 0, and each setter stores its value unchecked.
 */
package com.fennevia.xms.mpos.reader;

/**
 * 
 * 设备信息类
 *
 */
public class MposDeviceInfo {
	private String CSN;// 外部唯一标识
	private String deviceSn;// 设备序列号
	private String BtMac;// 设备Mac地址
	private String userVer;// 应用版本号
	private String bootVer;// 引导版本号
	private String ctrlVer;// 主控版本号
	private int batteryLevel;// 电量百分比
	private String devType;// 设备型号
	
	public String getCSN() {
		return CSN;
	}

	/**
	 * The CSN and BtMac setters assign to the capitalised fields directly; each parameter name
	 * differs from its field only in case.
	 */
	public void setCSN(String cSN) {
		CSN = cSN;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getBtMac() {
		return BtMac;
	}

	public void setBtMac(String btMac) {
		BtMac = btMac;
	}

	public String getUserVer() {
		return userVer;
	}

	public void setUserVer(String userVer) {
		this.userVer = userVer;
	}

	public String getBootVer() {
		return bootVer;
	}

	public void setBootVer(String bootVer) {
		this.bootVer = bootVer;
	}

	public String getCtrlVer() {
		return ctrlVer;
	}

	public void setCtrlVer(String ctrlVer) {
		this.ctrlVer = ctrlVer;
	}

	/**
	 * Reads the batteryLevel field, although the accessor pair is named with Percent; nothing
	 * limits the value to 0–100.
	 */
	public int getBatteryPercent() {
		return batteryLevel;
	}

	public void setBatteryPercent(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public String getDevType() {
		return devType;
	}

	/**
	 * This is the only setter for devType, and callers must use the exact name setDevTyoe.
	 */
	public void setDevTyoe(String devType) {
		this.devType = devType;
	}

}
