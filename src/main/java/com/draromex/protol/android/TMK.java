/*
 * Pairs a key index with key bytes for a BLECommandController, read and written through plain
 * accessors.
 */
package com.draromex.protol.android;

class TMK{
	int index;
	byte[] tmk;
	final BLECommandController controller;
	TMK(BLECommandController controller){
		this.controller = controller;
	}
	public int getIndex() {
		return index;
	}
	public byte[] getTmk() {
		return tmk;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setTmk(byte[] tmk) {
		this.tmk = tmk;
	}
	
}
