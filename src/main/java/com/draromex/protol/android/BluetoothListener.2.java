package com.draromex.protol.android;

/**
 * Callbacks only log and errors are dropped. The manager takes replies from its own blocking reads
 * instead.
 */
class BluetoothListener implements BluetoothReceiveListener {
	BluetoothListener(ITCommunicationManager manager) {
		super();
		this.manager = manager;
	}

	public void onError(int i, String s) {
	}

	public void onReceiveData(byte[] data) {
		manager.logger.debug("------itron Bluetooth onReceive :"
				+ data.length + " bytes");
	}

	public void onTimeOut() {
		manager.logger.debug("Bluetooth send timeout");
	}

	final ITCommunicationManager manager;
}
