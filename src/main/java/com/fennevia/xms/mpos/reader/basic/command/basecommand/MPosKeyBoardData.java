/*
 * Holds four outcome flags of a keypad input (timeout, user cancel, confirm key and cancel key),
 * each with a getter and setter and all false until set.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

public class MPosKeyBoardData {

    /**
     * 超时
     */
    public boolean isTimeOut;

    /**
     * 用户取消
     */
    public boolean cancle;

    /**
     * 点击确定键
     */
    public boolean inputConfirm;

    /**
     * 点击取消键
     */
    public boolean inputCancle;

    public boolean isTimeOut() {
        return isTimeOut;
    }
    /**
     * The setter for isTimeOut is named setTimeOut, while the getter keeps the isTimeOut name.
     */
    public void setTimeOut(boolean isTimeOut) {
        this.isTimeOut = isTimeOut;
    }
    public boolean isCancle() {
        return cancle;
    }
    public void setCancle(boolean cancle) {
        this.cancle = cancle;
    }
    public boolean isInputConfirm() {
        return inputConfirm;
    }
    public void setInputConfirm(boolean inputConfirm) {
        this.inputConfirm = inputConfirm;
    }
    public boolean isInputCancle() {
        return inputCancle;
    }
    public void setInputCancle(boolean inputCancle) {
        this.inputCancle = inputCancle;
    }
    
    
}
