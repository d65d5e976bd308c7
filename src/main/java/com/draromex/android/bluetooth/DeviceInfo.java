package com.draromex.android.bluetooth;

/**
 * A reader found by a search: its Bluetooth name and address.
 */
public class DeviceInfo {

	public String name;
	public String identifier;

	public DeviceInfo() {
	}

	public DeviceInfo(String name, String identifier) {
		this.name = name;
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public String getIdentifier() {
		return identifier;
	}
}
