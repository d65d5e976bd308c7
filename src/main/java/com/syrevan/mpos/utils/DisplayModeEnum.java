/*
 * getDesc returns a number rather than text: normal display is 0 and reversed (inverted) display
 * is 1.
 */
package com.syrevan.mpos.utils;

/**
 * Description:显示器的显示模式
 */
public enum DisplayModeEnum {
    POSITIVE_DISPLAY(0),  //正常显示
    REVERSED_DISPLAY(1); //反白显示

    private DisplayModeEnum(int desc) {
        this.desc = desc;
    }

    private int desc;

    public int getDesc() {
        return desc;
    }
}
