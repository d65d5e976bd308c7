/*
 * Decodes a capability bitmap into eight support flags and renders them as readable yes/no lines;
 * only the first byte of the array is read.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

public class MPosCapability {

	
	public boolean isSupportAudio;
	public boolean isSupportBlueTooth;
	public boolean isSupportUSB;
	public boolean isSupportMagCard;
	public boolean isSupportICCard;
	public boolean isSupportRFCard;
	public boolean isSupportPrint;
	public boolean isSupportElecSign;

	private byte[] capability;

	public MPosCapability(byte[] capability) {
		this.capability = capability;
		
		// Bit n counts from 1 at the least significant bit, so audio is 0x80 and electronic
		// signature is 0x01; e.g. 0xA0 sets audio and USB only.
		isSupportAudio = isBitSet(1,8) ;
		isSupportBlueTooth = isBitSet(1,7);
		isSupportUSB = isBitSet(1,6);
		isSupportMagCard = isBitSet(1,5);
		isSupportICCard = isBitSet(1,4);
		isSupportRFCard = isBitSet(1,3);
		isSupportPrint = isBitSet(1,2);
		isSupportElecSign = isBitSet(1,1);
		
	}
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("是否支持音频：").append(isSupportAudio?"是":"否").append("\n");
		sb.append("是否支持蓝牙：").append(isSupportBlueTooth?"是":"否").append("\n");
		sb.append("是否支持USB：").append(isSupportUSB?"是":"否").append("\n");
		sb.append("是否支持磁条卡：").append(isSupportMagCard?"是":"否").append("\n");
		sb.append("是否支持接触式IC卡：").append(isSupportICCard?"是":"否").append("\n");
		sb.append("是否支持非接触式IC卡：").append(isSupportRFCard?"是":"否").append("\n");
		sb.append("是否支持打印：").append(isSupportPrint?"是":"否").append("\n");
		sb.append("是否支持电子签名：").append(isSupportElecSign?"是":"否").append("\n");

		return sb.toString();
	}

	private boolean isBitSet(int part, int bit) {	
		// (byte)(1 << 7) is 0x80 as a negative byte, and the nonzero test still holds after sign
		// extension. An empty array throws ArrayIndexOutOfBoundsException here.
		return (this.capability[part - 1] & (byte) (1 << bit - 1)) != 0;
	}
}
