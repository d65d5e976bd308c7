/*
 * Holds a QR code request: an x and y position, a mulCount and the text data. All four are fixed
 * in the constructor and read through getters, with no checks, so null data or negative positions
 * pass through unchanged.
 */
package com.syrevan.mpos.module;

public class QrCodeEntity {
    private int xPos;
    private int yPos;
    private int mulCount;
    private String data;

    public QrCodeEntity(int xPos, int yPos, int mulCount, String data) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.mulCount = mulCount;
        this.data = data;
    }

    public int getxPos() {
        return xPos;
    }

    public int getyPos() {
        return yPos;
    }

    public int getMulCount() {
        return mulCount;
    }

    public String getData() {
        return data;
    }
}
