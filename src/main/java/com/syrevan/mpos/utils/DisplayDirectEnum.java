/*
 * getDesc returns an int code, not text: right alignment is 0, centre is 1 and left is 2.
 */
package com.syrevan.mpos.utils;

/**
 * Description:显示器全局的显示方式
 */
public enum  DisplayDirectEnum {
     ALIGN_RIGHT_DISPLAY(0),
     ALIGN_CENTER_DISPLAY(1),
     ALIGN_LEFT_DISPLAY(2);

    private DisplayDirectEnum(int desc) {
        this.desc = desc;
    }

    private int desc;

    public int getDesc() {
        return desc;
    }
}
