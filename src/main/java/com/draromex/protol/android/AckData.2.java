package com.draromex.protol.android;

public class AckData{
	final CommandController controller;
	public AckData(CommandController controller){
		this.controller=controller;
		AckOK=CommandController.check_false;
		
	}
	int AckOK;
	byte[] Ack_Recv;
}
