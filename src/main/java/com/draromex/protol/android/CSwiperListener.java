/*
 * Receives the audio card reader's state callbacks and leaves every handler empty, so swipe
 * events, decode results, errors and chip responses stop here. It keeps the manager that created
 * it, and the manager passes this listener to CSwiper.GetInstance when it opens the device in
 * audio mode.
 */
package com.draromex.protol.android;

import com.draromex.cswiper4.CSwiperStateChangedListener;
import com.draromex.cswiper4.DecodeResult;

class CSwiperListener implements CSwiperStateChangedListener {

	CSwiperListener(ITCommunicationManager manager) {
		super();
		this.manager = manager;
	}

	public void onWaitingForDevice() {
	}

	public void onDeviceUnplugged() {

	}

	public void onDevicePlugged() {
	}

	public void onCardSwipeDetected() {
	}

	public void onDecodingStart() {

	}

	public void onTimeout() {
	}

	public void onDecodeCompleted(String formatID, String ksn,
			String maskedPAN, int expiryDate, int cardHolderName,
			int encryptedTrackType, String maskedTrack1Data,
			String maskedTrack2Data, String maskedTrack3Data,
			String encTrack1, String encTrack2, String encTrack3,
			int randomNumberLength, byte[] randomNumber, byte[] iccData) {

	}

	public void onDecodeError(DecodeResult decoderesult) {
	
	}

	public void onInterrupted() {

	}

	public void onNoDeviceDetected() {
	}

	public void onWaitingForCardSwipe() {
	}

	public void onError(int iRet, String exp) {
	}

	public void onICResponse(int command, byte[] apdu, byte[] apduResponse) {

	}

	public void EmvOperationWaitiing() {
	}

	/**
	 * Set once by the constructor from the manager that builds this listener.
	 */
	final ITCommunicationManager manager;
}
