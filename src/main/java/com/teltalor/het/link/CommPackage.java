/*
 * Builds and parses framed packets laid out as STX, type, two-byte frame number, two-byte length,
 * data, an XOR check byte, and ETX or ETB. createCommPack fills the fields and serializes them
 * into packData. analyseCommData does the reverse and records a status code that GetLastError
 * returns. ETX marks a complete frame and ETB a frame with more to follow. Getters and setters let
 * a parsed frame be edited and then re-serialized with rePackData.
 */
package com.teltalor.het.link;

public class CommPackage {
	
	public static final int FRAME_SUCCESS           		= 0;
	public static final int FRAME_STX_ERROR         		= -1;
	public static final int FRAME_LENGTH_ERROR      		= -2;
	public static final int FRAME_TYPE_ERROR        		= -3;
	public static final int FRAME_LRC_ERROR         		= -4;
	public static final int FRAME_ETX_ERROR         		= -5;
	public static final int FRAME_IGNORE_ERROR      		= -6;
	public static final int FRAME_NUMBER_ERROR      		= -7;
	public static final int FRAME_PROTOCOL_ERROR    		= -8;
	public static final int FRAME_DATA_ERROR        		= -9;
	public static final int FRAME_NOT_OVER				 	= -10;
	public static final int FRAME_REPEAT				 	= -11;
	
	public static final int		BIT_STX_ERROR			= -8;
	public static final int		BIT_LRC_ERROR			= -9;
	public static final int		BIT_ETX_ERROR			= -10;
	public static final int		BIT_INVAILEDCHAR_ERROR	= -7;
	public static final int		BIT_LENGTH_ERROR 		= -6;
	public static final int 		BIT_INVALID_DATA		= -11;
	public static final byte STX     = 0x02;
	public static final byte ETX     = 0x03;
	public static final byte ETB     = 0x17;
	
	public static final byte ACK     = 0x41;
	public static final byte NAK     = 0x4E;
	public static final byte DATA    = 0x44;
	public static final byte PARAMATER = 0x50;
	public static final byte CANCEL = 0x43;
	public static final byte SHUTDOWN = 0x53;
	public static final byte MESSAGE = 0x4D;
	
	/**
	 * The accepted frame types; analyseCommData tests the same seven values.
	 */
	public static final byte[] COMMPACKTYPE=
		{
			ACK,
			NAK,
			DATA,
			PARAMATER,
			CANCEL,
			SHUTDOWN,
			MESSAGE
		};
		

	//0					STX			1 byte
	//1					FrameType	1 byte
	//2	3				FrameNo		2 byte
	//4	5				FrameLength	2 byte
	//6	...				FrameData	[FrameLength] byte
	//6+[FrameLength]	LRC			1 byte
	//7+[FrameLength]	ETX/ETB		1 byte
	
	private byte frameSTX;
	private byte frameType;
	private short frameNumber;
	private int frameLength;
	private byte frameLRC;
	private byte frameETX;
	private byte[] frameData=null;	
	private byte[] packData=null;			
	
	/**
	 * XORs up to length bytes starting at remove and stops at the array end. A short array yields
	 * the XOR of the bytes that exist, and 0 if there are none.
	 */
	public static byte CalcLRC(byte[] b,int remove,int length)
	{
		byte ret=0;
		for(int i=remove;(i<b.length)&&(i<length+remove);++i)
		{
			ret ^= b[i];
		}
		return ret;
	}
	
	/**
	 * Status from the byte-array constructor: FRAME_SUCCESS, FRAME_NOT_OVER or a negative FRAME_
	 * error code.
	 */
	private int mError = 0;
	public int GetLastError()
	{
		return mError;
	}
		
	
	public CommPackage()
	{
		frameSTX = STX;
		frameNumber=0;
		frameLength=0;
		frameType=0;
		frameLRC=0;
		frameETX=0;
		frameData=null;
		packData=null;
		mError=0;
	}
	
	public CommPackage(byte[] data)
	{
		frameSTX = STX;
		frameNumber=0;
		frameLength=0;
		frameType=0;
		frameLRC=0;
		frameETX=0;
		frameData=null;
		packData=null;
		
		mError=0;
		mError= analyseCommData(data);
	
	}
	
	public CommPackage(byte[] d,byte type,short num,boolean standardIntf)
	{
		frameSTX = STX;
		frameNumber=0;
		frameLength=0;
		frameType=0;
		frameLRC=0;
		frameETX=0;
		frameData=null;
		packData=null;
		
		mError=0;
		
		createCommPack(d, type, num, standardIntf);	    
	    
	    
	}
	
	/**
	 * Uses ETX when standardIntf is true and ETB otherwise. The check byte XORs the type, both
	 * number bytes, both length bytes and the data. For example, data {0x01}, type DATA and number
	 * 1 in standard mode give 02 44 00 01 00 01 01 45 03, since 0x44^0x01^0x01^0x01 = 0x45.
	 */
	protected byte[] createCommPack(byte[] d,byte type,short num,boolean standardIntf)
	{
		frameType=type;
    	frameNumber=num;
    	if(d!=null)
    	{
    		frameData=d;
    		frameLength=(short)frameData.length;
    	}
    	else
    	{
    		frameData=null;
    		frameLength=0;
    	}
    	if(standardIntf)
    	{	
    		frameETX=ETX;	    		
    	}
    	else
    	{
    		frameETX=ETB;
    	}			
		
    		//STX FrameType FrameNo FrameLength FrameData LRC ETX/ETB
			frameLRC=0;						
			frameLRC ^= frameType;							
			frameLRC ^= ((frameNumber>>8)&0xFF);
			frameLRC ^= (frameNumber&0xFF);
			frameLRC ^= ((frameLength>>8)&0xFF);
			frameLRC ^= (frameLength&0xFF);
			if(frameData!=null)
				frameLRC ^= CalcLRC(frameData,0,frameData.length);
						
			// Eight framing bytes surround the payload.
			packData=new byte[8+frameLength];
			int index=0;
			packData[index++]=frameSTX;
			packData[index++]=frameType;
			packData[index++]=(byte)((frameNumber>>8)&0xFF);
			packData[index++]=(byte)(frameNumber&0xFF);
			packData[index++]=(byte)((frameLength>>8)&0xFF);
			packData[index++]=(byte)(frameLength&0xFF);
			if(frameData!=null)
			{
				System.arraycopy(frameData,0,packData,index,frameData.length);
				index+=frameData.length;
			}
			packData[index++]=frameLRC;
			packData[index++]=frameETX;
		return packData;
		
	}

	
	
	protected int analyseCommData(byte[] data)
	{
		int index=0;
		int ret=-1;
		// Skips leading bytes up to the first STX, so noise before a frame is tolerated.
		for(int i=0;i<data.length;++i)
		{
			if(data[i]==STX)
			{
				index=i;
				ret=0;
				break;
			}
		}
		
		if(ret<0)
			return FRAME_STX_ERROR;

		// At least eight framing bytes must follow the STX position before the header is read.
		if(data.length<8+index)
			return FRAME_LENGTH_ERROR;
		
		frameSTX = data[index++];
		frameType = data[index++];
		
		if(!(
			frameType == CommPackage.ACK ||
			frameType == CommPackage.NAK  ||
			frameType == CommPackage.DATA ||
			frameType == CommPackage.PARAMATER ||
			frameType == CommPackage.CANCEL  ||
			frameType == CommPackage.SHUTDOWN ||
			frameType == CommPackage.MESSAGE
			))
			return FRAME_TYPE_ERROR ;
		// The short casts make a length at or above 0x8000 negative, and it is then rejected as a
		// length error.
		frameNumber = (short) ((data[index++] << 8)&0xFF00);
		frameNumber |= (short)(data[index++]&0xFF);
		frameLength = (short) ((data[index++]<<8)&0xFF00);
		frameLength |= (short)(data[index++]&0xFF);	
		int length = frameLength;
		if(length <0)
			return FRAME_LENGTH_ERROR;
		// The payload plus the check byte and the end byte must fit in the bytes that remain.
		if(length+index+2>data.length)
			return FRAME_LENGTH_ERROR;
		frameData=new byte[length];
		System.arraycopy(data, index, frameData, 0, length);
		index+=frameLength;
		
		frameLRC = data[index++];
		frameETX=data[index++];
		// For ETB, length+6 bytes are XORed: type, number, length, data and check byte. A correct
		// check byte cancels the sum to zero. index-(7+frameLength) steps back from just past the
		// end byte to the type byte.
		if(frameETX==ETB)
		{
			length += 6;
			//STX	FrameType FrameNo FrameLength FrameData LRC ETX/ETB
			//0x02	0xXX	  	0xXX		0xXX	.....	0xXX	0x03/0x17
			//LRC is checked from FrameType through LRC
			byte lrc = CalcLRC(data,index-(7+frameLength),length);
			if(lrc != 0)
				return FRAME_LRC_ERROR;
			else
				return FRAME_NOT_OVER;
		}
		else if (frameETX==ETX)
			return FRAME_SUCCESS;
		else
			return FRAME_ETX_ERROR;
	}
	
	public byte getFrameType() {
		return frameType;
	}
	public void setFrameType(byte frameType) {
		this.frameType = frameType;
	}
	public short getFrameNumber() {
		return frameNumber;
	}
	
	public int getFrameLength() {
		return frameLength;
	}
	public byte getFrameLRC() {
		return frameLRC;
	}
	public void setFrameLRC(byte frameLRC) {
		this.frameLRC = frameLRC;
	}
	public byte getSTX()
	{
		return frameSTX;
	}
	public byte getETX()
	{
		return frameETX;
	}
	
	
	public byte[] getFrameData() {
		return frameData;
	}
	/**
	 * Null data leaves frameLength unchanged.
	 */
	public void setFrameData(byte[] frameData) {
		this.frameData = frameData;
		if(frameData!=null)
			this.frameLength=(short)frameData.length;
	}
	
	/**
	 * Rebuilds packData from the current fields, keeping ETX if the frame has it and using ETB
	 * otherwise.
	 */
	public byte[] rePackData()
	{
		return createCommPack(frameData, frameType, frameNumber, 3==frameETX);
	}
	
	
	/**
	 * For ETX frames the stored check byte is written into the second-to-last position, so a value
	 * set through setFrameLRC appears in the output. A packet built by the parsing constructor has
	 * no packData until rePackData runs.
	 */
	public byte[] getPackData() {
		if(3==frameETX)
		{
			if(packData!=null && packData.length>=2)
			{
				packData[packData.length-2]=getFrameLRC();
			}
		}
		return packData;
	}


	
}
