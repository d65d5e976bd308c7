package com.draromex.protol.android;

import com.draromex.android.ftf.Util;

final class BluetoothListener implements BluetoothReceiveListener{

	final BLECommandController controller;
	
	BluetoothListener(BLECommandController controller){
		this.controller = controller;
	}
	
	@Override
	public final void onError(int errorCode, String errorMessage) {
		controller.listener.onShowMessage(errorMessage);
		controller.logger.debug(errorMessage);
		if (errorCode == -2) {
			controller.listener.onError(errorCode, errorMessage);
		}
	}

	@Override
	public final void onReceiveData(byte[] recvData) {
		controller.logger.debug("------itron Bluetooth onReceive :"+ Util.BinToHex(recvData, 0, recvData.length));
	}

	@Override
	public final void onTimeOut() {
		controller.logger.debug("Bluetooth send timeout");
	}

}
