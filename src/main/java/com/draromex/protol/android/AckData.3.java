package com.draromex.protol.android;

/**
 * Starts as check_false, so an acknowledgement counts as failed until a success status is read.
 */
public class AckData {
	public AckData(ITCommunicationManager aThis) {
		manager=aThis;
		AckOK = ITCommunicationManager.check_false;
	}

	int AckOK;
	byte[] Ack_Recv;
	final ITCommunicationManager manager;
}
