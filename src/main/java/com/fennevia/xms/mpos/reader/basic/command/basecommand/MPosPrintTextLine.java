/*
 * Builds a text print line. It checks the page, encodes the string as GBK into the inherited
 * content and sets the data type to TEXT so that MPosPrintLine.toByteArray can frame it.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import java.io.UnsupportedEncodingException;

/**
 * 打印内容行
 */
public class MPosPrintTextLine extends MPosPrintLine {
    private static final long serialVersionUID = 1L;
	/**
	 * Leaves dotType null, which toByteArray writes as 0x00.
	 */
	public MPosPrintTextLine(AlignPosition pos, Font font, byte page, String str) {

        super();
        if (page < 0 || page > 4) {
            throw new IllegalArgumentException(
                    "Wrong Page, Page Scope : 0 ~ 4");
        }

        // A null string becomes an empty line, which gives a zero length in the frame.
        if (null == str) {
            str = "";
        }

        this.type = DataType.TEXT;
        this.alignPos = pos;
        this.font = font;
        this.page = page;

        try {
			content = str.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        // The limit counts encoded bytes, not characters, and a GBK Chinese character takes two
        // bytes.
        if (content.length > 1000) {
            throw new IllegalArgumentException(
                    "Content too long! Length Scope: 0 ~ 1000");
        }
    }

    /**
     * Runs the same checks as the other constructor, but the given dot type is written in place of
     * 0x00.
     */
    public MPosPrintTextLine(AlignPosition pos, Font font, byte page, DotType dotType, String str) {
        super();
        if (page < 0 || page > 4) {
            throw new IllegalArgumentException(
                    "Wrong Page, Page Scope : 0 ~ 4");
        }

        if (null == str) {
            str = "";
        }

        this.type = DataType.TEXT;
        this.alignPos = pos;
        this.font = font;
        this.page = page;
        this.dotType = dotType;

        try {
			content = str.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        if (content.length > 1000) {
            throw new IllegalArgumentException(
                    "Content too long! Length Scope: 0 ~ 1000");
        }
    }
}
