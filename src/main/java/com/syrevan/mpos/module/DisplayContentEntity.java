/*
 * Describes one piece of display text: font size, line and row numbers, a DisplayModeEnum, a
 * DisplayDirectEnum and the text. All of these are fixed by the constructor and read through
 * getters.
 */
package com.syrevan.mpos.module;

import com.syrevan.mpos.utils.DisplayDirectEnum;
import com.syrevan.mpos.utils.DisplayModeEnum;

public class DisplayContentEntity {
    private int font;
    private int lineNum;
    private int RowNum;
    private DisplayModeEnum txtModule;
    private DisplayDirectEnum txtDirect;
    private String txt;

    /**
     * fontSize is stored in font and returned by getFont.
     */
    public DisplayContentEntity(int fontSize, int lineNum, int rowNum, DisplayModeEnum txtModule, DisplayDirectEnum txtDirect, String txt) {
        this.font = fontSize;
        this.lineNum = lineNum;
        this.RowNum = rowNum;
        this.txtModule = txtModule;
        this.txtDirect = txtDirect;
        this.txt = txt;
    }

    public int getRowNum() {
        return RowNum;
    }

    public int getFont() {
        return font;
    }

    /**
     * Returns lineNum; the getter name differs from the field name.
     */
    public int getLineNumber() {
        return lineNum;
    }

    /**
     * Returns the DisplayModeEnum passed to the constructor as txtModule.
     */
    public DisplayModeEnum getShowModle() {
        return txtModule;
    }

    /**
     * Returns the DisplayDirectEnum passed to the constructor as txtDirect.
     */
    public DisplayDirectEnum getShowDirect() {
        return txtDirect;
    }

    public String getContent() {
        return txt;
    }
}
