/*
 * Encodes one line of screen text as 0x1B 0x02, the line number, the alignment byte, a one-byte
 * length and the GBK text. ReadAmount builds this same layout by hand for its prompt.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MPosScreenLine implements Serializable {
    private static final long serialVersionUID = 1L;
	public enum AlignPosition {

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


    public int line;
    public String content;
    public AlignPosition pos;

    public MPosScreenLine(int line, AlignPosition pos, String content) {
        this.line = line;
        this.pos = pos;
        this.content = content;
    }


	public byte[] toBytesArray() {
		ByteArrayOutputStream inteStream = new ByteArrayOutputStream();
		inteStream.write(0x1B);
		inteStream.write(0x02);
		// Only the low eight bits of line are written.
		inteStream.write(line);
		inteStream.write(pos.toByte());

		try {
			// Replaces a null content field with an empty string, so the object itself is changed
			// and the length byte becomes zero.
			if (null == content) {
				content = "";
			}
			byte[] message =  content.getBytes("gbk");
				

			inteStream.write((byte) message.length);
			inteStream.write(message);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return inteStream.toByteArray();
	}
}
