/*
 * Serializes one printer line into a byte frame that callers such as PrintSlip join together.
 * Subclasses fill the protected fields in their constructors. toByteArray then writes a fixed
 * header: the escape pair, page, data type, alignment, font, a constant byte and the dot type. A
 * two-byte big-endian length and the raw content follow. Each nested enum carries the single byte
 * that is written for its choice.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 打印行基类
 */
public class MPosPrintLine implements Serializable {
    private static final long serialVersionUID = 1L;
	public enum AlignPosition{
		MID((byte)0),
		LEFT((byte)1),
		RIGHT((byte)2);
		private byte value;	
		AlignPosition(byte value){
			this.value = value;
		}
		public byte toByte(){
			return value;
		}
	}
	
	public enum DotType{
		PRINTDOT_16X16((byte) 0x11),
		PRINTDOT_24X16((byte) 0x21),
		PRINTDOT_24X24((byte) 0x22),
		PRINTDOT_32X24((byte) 0x32);

		private byte value;
		DotType(byte value) {
			this.value = value;
		}

		public byte toByte() {
			return value;
		}
	}
	
	public enum DataType{
		TEXT((byte)0),
		QRCODE((byte)1),
		ELEC_SIGN_CACHE((byte)2);
		private byte value;
		DataType(byte value) {
			this.value = value;
		}

		public byte toByte() {
			return value;
		}
	}	

	public enum Font {
        NORMAL((byte)0),
        ZOME2X2((byte)1),
        ZOME3X3((byte)2),
        ZOME1X1((byte)0x11),
        ZOME1X2((byte)0x12),
        ZOME1X3((byte)0x13),
        ZOME2X1((byte)0x21),
        ZOME2X3((byte)0x23),
        ZOME3X1((byte)0x31),
        ZOME3X2((byte)0x32);
				
        private byte value;
        Font(byte  value){
            this.value = value;
        }
        public byte toByte(){
            return value;
        }
        /**
         * Enum constants are single shared instances, so calling this changes the byte written for
         * that constant everywhere in the program.
         */
        public void setByte(byte  value){
             this.value = value;
        }
    }
	
	protected byte page;		// 0-4 
	protected DataType type;
	protected AlignPosition alignPos;
	protected Font font;
	protected byte[] content;
	protected DotType dotType;
	

	protected MPosPrintLine(){
	}
	/**
	 * Requires type, alignPos, font and content to be set, since each one is dereferenced; a null
	 * dotType is written as 0x00.
	 */
	public byte[] toByteArray(){
		ByteArrayOutputStream inteStream = new ByteArrayOutputStream();
        inteStream.write(0x1b);
        inteStream.write(0x06);
        inteStream.write(page);
        inteStream.write(type.toByte());
        inteStream.write(alignPos.toByte());
        inteStream.write(font.toByte());
        inteStream.write(0x05);
        if (null != dotType) {
            inteStream.write(dotType.toByte());
        } else {
            inteStream.write(0x00);
        }
        int datalen = content.length;
		// The length is split high byte first, so 300 content bytes give 0x01 and then 0x2C.
		inteStream.write((byte) (datalen / 256));
        inteStream.write((byte) (datalen % 256));
        try {
        	inteStream.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inteStream.toByteArray();
	}
}
