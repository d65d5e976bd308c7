/*
 * Holds the settings of one picture (index, single-colour flag, paint and background colours,
 * address, a check byte and an Android Bitmap) and packs them into a 16-byte record in getData.
 * The setters and getters change and read the fields freely. getData takes the picture size from
 * the Bitmap itself, not from the width and heigt fields, so setWidth and setHeigt only change
 * what the getters and toString report. The bitmap must be non-null before getData is called, or
 * the width lookup throws.
 */
package com.syrevan.mpos.module;

import android.graphics.Bitmap;

import com.syrevan.mpos.impl.utils.ByteUtils;

/**
 * Description:单幅图片内容
 */
public class IconInfoEntity {
        /**  图片索引 */
        private int index;
        /** 是否是单色图 */
        private boolean isSimpleIcon;
        /** 画笔颜色 */
        private int paintColor;
        /** 背景颜色 */
        private int bgColor;
        /** 图片宽 */
        private int width;
        /** 图片高 */
        private int heigt;
        /** 图片地址 */
        private int address;
        /** 校验值 */
        private byte checkvalue ;
        /** 图片 */
        private Bitmap bitmap;

        /**
         * width and heigt are not taken here and stay 0 until setWidth or setHeigt is called.
         */
        public IconInfoEntity(int index, boolean isSimpleIcon, int paintColor, int bgColor, int address,byte checkvalue,Bitmap bitmap) {
                this.index = index;
                this.isSimpleIcon = isSimpleIcon;
                this.paintColor = paintColor;
                this.bgColor = bgColor;
                this.address = address;
                this.checkvalue = checkvalue;
                this.bitmap = bitmap;
        }

        public void setIndex(int index) {
                this.index = index;
        }

        public void setSimpleIcon(boolean simpleIcon) {
                isSimpleIcon = simpleIcon;
        }

        public void setPaintColor(int paintColor) {
                this.paintColor = paintColor;
        }

        public void setBgColor(int bgColor) {
                this.bgColor = bgColor;
        }

        public void setWidth(int width) {
                this.width = width;
        }

        public void setHeigt(int heigt) {
                this.heigt = heigt;
        }

        public void setAddress(int address) {
                this.address = address;
        }


        public int getIndex() {
                return index;
        }

        public boolean isSimpleIcon() {
                return isSimpleIcon;
        }

        public int getPaintColor() {
                return paintColor;
        }

        public int getBgColor() {
                return bgColor;
        }

        public int getWidth() {
                return width;
        }

        public int getHeigt() {
                return heigt;
        }

        public int getAddress() {
                return address;
        }


        @Override
        public String toString() {
                // checkvalue is printed as hex through ByteUtils.byteToHex, and the bitmap is left
                // out of the text.
                return "IconInfoEntity{" +
                        "index=" + index +
                        ", isSimpleIcon=" + isSimpleIcon +
                        ", paintColor=" + paintColor +
                        ", bgColor=" + bgColor +
                        ", width=" + width +
                        ", heigt=" + heigt +
                        ", address='" + address + '\'' +
                        ", checkvalue='" + ByteUtils.byteToHex(checkvalue) + '\'' +
                        '}';
        }

        /**
         * 根据设置的参数重新生成指令
         */
        public byte[] getData(){
                StringBuffer sb = new StringBuffer();
                // Record layout: byte 0 is the index, 1 is the flag, 2-3 the paint colour, 4-5 the
                // background colour, 6-7 the width, 8-9 the height, 10-13 the address, 14 the
                // check value and 15 the XOR byte.
                byte[] dateArray = new byte[16];
                dateArray[0] = (byte) index;
                // The flag is inverted: a single-colour icon writes 0 and any other icon writes 1.
                dateArray[1] = (byte) (!isSimpleIcon ? 1 : 0);
                dateArray[3] = (byte) (paintColor & 0xff);
                // Each 16-bit value is stored high byte first, and bits above 16 are dropped. For
                // example, paintColor 0x12F8 gives byte 2 = 0x12 and byte 3 = 0xF8.
                dateArray[2] = (byte) ((paintColor & 0xff00) >> 8);
                dateArray[5] = (byte) (bgColor & 0xff);
                dateArray[4] = (byte) ((bgColor & 0xff00) >> 8);
                dateArray[7] = (byte) (bitmap.getWidth() & 0xff);
                dateArray[6] = (byte) ((bitmap.getWidth() & 0xff00) >> 8);
                dateArray[9] = (byte) (bitmap.getHeight() & 0xff);
                dateArray[8] = (byte) ((bitmap.getHeight() & 0xff00) >> 8);
                // Copies exactly four bytes from the array that ByteUtils.intToByte builds out of
                // ByteUtils.intChange(address) into slots 10 to 13. arraycopy throws if that array
                // is shorter than four.
                System.arraycopy(ByteUtils.intToByte(ByteUtils.intChange(address)), 0, dateArray, 10, 4);
                dateArray[14] = checkvalue;
                // Byte 15 is written last, once every other slot is filled, so ByteUtils.getXor
                // sees the final bytes 0 to 14 and a zero in slot 15.
                dateArray[15] = ByteUtils.getXor(dateArray);
                return dateArray;
        }

        public Bitmap getBitmap() {
                return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
                this.bitmap = bitmap;
        }

        public byte getCheckvalue() {
                return checkvalue;
        }

        public void setCheckvalue(byte checkvalue) {
                this.checkvalue = checkvalue;
        }
}
