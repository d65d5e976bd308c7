package com.draromex.protol.android;

class AckData {
	byte[] Ack_Recv;
	int AckOK;
	final BLECommandController controller;
	AckData(BLECommandController controller){
		this.controller = controller;
		 AckOK = BLECommandController.check_false;
	}
}
