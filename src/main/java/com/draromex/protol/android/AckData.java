package com.draromex.protol.android;

/**
 * The reader's acknowledgement of a command, for the audio controllers (CommandController,
 * F2FCommandController) that own it.
 */
public class AckData{
	final Object controller;
	public AckData(Object controller){
		this.controller=controller;
		AckOK=CommandController.check_false;
		
	}
	int AckOK;
	byte[] Ack_Recv;
}
