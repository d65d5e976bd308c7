/*
 * Turns an Android Bitmap into a one-bit-per-pixel BMP image (a 62-byte header from
 * createBMPHeader followed by packed pixel rows) and hands it to native JBIG compression. Native
 * decompression turns JBIG bytes back into BMP bytes, which can optionally be decoded into a
 * Bitmap. The four private save methods differ only in row order, in which side of the luminance
 * threshold maps to bit 1, and in the padding bit. Each public compress method picks one of them.
 * The native methods come from the xmsjbig library, loaded when the class initialises.
 */
package com.fennevia.xms.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class JBigUtil {
    static{
        // Runs once, when the class initialises; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and no method of the class can be used.
        System.loadLibrary("xmsjbig");
    }
    public static final String DEBUG_TAG = "JBigUtil";

    /**
     * Implemented in the native library; the Java side passes byte arrays through and does not
     * check what comes back.
     */
    private native static byte[] jbgCompress(byte[] bytes);
    private native static byte[] jbgDecompress(byte[] bytes);
    private native static byte[] jbgDecompressReverse(byte[] bytes);

    /**
     * Top-down rows, dark pixels as 0 and light pixels as 1, then native compression; a null
     * bitmap reaches the native call as null.
     */
    public static byte[] JBIGCompress(Bitmap bitmap){
        byte[] JBIGBMPFormatBytes = saveJBIGCompressBmpFormat(bitmap);
        byte[] jbgCompressBytes = jbgCompress(JBIGBMPFormatBytes);
        return jbgCompressBytes;
    }
    /**
     * Inverted polarity, with dark pixels as 1, rows in source order and zero padding.
     */
    public static byte[] JBIGCompressForPinter(Bitmap bitmap){
        byte[] JBIGBMPFormatBytes = saveJBIGCompressBmpFormatReverse(bitmap);
        byte[] jbgCompressBytes = jbgCompress(JBIGBMPFormatBytes);
        return jbgCompressBytes;
    }
    /**
     * Bottom-up row order, as a positive header height implies, with dark pixels as 0.
     */
    public static byte[] JBIGCompressVerticalReverse(Bitmap bitmap){
        byte[] JBIGBMPFormatBytes = saveJBIGCompressVerticalReverse(bitmap);
        byte[] jbgCompressBytes = jbgCompress(JBIGBMPFormatBytes);
        return jbgCompressBytes;
    }

    /**
     * Native decompression yields BMP bytes, which BitmapFactory decodes; decodeStream returns
     * null when the bytes are not a decodable image.
     */
    public static Bitmap JBIGDecompress(byte[] bytes){
        byte[] bmpFormatBytes = jbgDecompress(bytes);
        ByteArrayInputStream is = new ByteArrayInputStream(bmpFormatBytes);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        return bitmap;
    }
    public static Bitmap JBIGDecompressReverse(byte[] bytes){
        byte[] bmpFormatBytes = jbgDecompressReverse(bytes);
        ByteArrayInputStream is = new ByteArrayInputStream(bmpFormatBytes);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        return bitmap;
    }
    /**
     * Returns the raw BMP bytes without decoding, for callers that need the file format rather
     * than a Bitmap.
     */
    public static byte[] JBIGDecompressAsBMPFormat(byte[] bytes){
        byte[] bmpFormatBytes = jbgDecompress(bytes);
        return bmpFormatBytes;
    }
    public static byte[] JBIGDecompressReverseAsBMPFormat(byte[] bytes){
        byte[] bmpFormatBytes = jbgDecompressReverse(bytes);
        return bmpFormatBytes;
    }

    /**
     * Lays out a 14-byte file header, a 40-byte info header and two 4-byte palette entries, 62
     * bytes in all, every field little-endian. Each row is padded to a multiple of 4 bytes: for
     * width 100, (100+31)/32*4 = 16 bytes, so a 100x50 bitmap gives biSizeImage 800 and bfSize
     * 862.
     */
    public static byte[] createBMPHeader(Bitmap bitmap){
        if (bitmap == null)
            return null;
        byte[] byteLogo = null;
        try {
            byteLogo = new byte[62];
            int Pos = 0;
            // Written low byte first, 0x4D42 puts the ASCII signature BM at the start of the file.
            int bfType = 0x4D42;
            long bfSize = 62 + (long) (((bitmap.getWidth() + 31) / 32) * 4 * bitmap.getHeight());
            int bfReserved1 = 0;
            int bfReserved2 = 0;
            // Pixel data starts right after the headers and palette, at offset 62.
            long bfOffBits = 62;

            writeWord(byteLogo, Pos, bfType);
            Pos += 2;
            writeDword(byteLogo, Pos, bfSize);
            Pos += 4;
            writeWord(byteLogo, Pos, bfReserved1);
            Pos += 2;
            writeWord(byteLogo, Pos, bfReserved2);
            Pos += 2;
            writeDword(byteLogo, Pos, bfOffBits);
            Pos += 4;

            long biSize = 40;
            long biWidth = bitmap.getWidth();
            long biHeight = bitmap.getHeight();
            int biPlanes = 1;
            int biBitCount = 1;
            long biCompression = 0;
            long biSizeImage = (long) (((bitmap.getWidth() + 31) / 32) * 4 * bitmap.getHeight());
            // 2834 pixels per metre is about 72 dots per inch.
            long biXpelsPerMeter = 2834;
            long biYPelsPerMeter = 2834;
            long biClrUsed = 0;
            long biClrImportant = 0;

            long color0 = 0;
            long color1 = 0xFFFFFF;

            writeDword(byteLogo, Pos, biSize);
            Pos += 4;
            // width in pixels, padded to whole 32-bit rows
            writeLong(byteLogo, Pos, ((biWidth + 31) / 32) * 4 * 8);
            Pos += 4;
            // A positive height marks the pixel rows as stored bottom row first.
            writeLong(byteLogo, Pos, biHeight);
            Pos += 4;
            writeWord(byteLogo, Pos, biPlanes);
            Pos += 2;
            writeWord(byteLogo, Pos, biBitCount);
            Pos += 2;
            writeDword(byteLogo, Pos, biCompression);
            Pos += 4;
            writeDword(byteLogo, Pos, biSizeImage);
            Pos += 4;
            writeLong(byteLogo, Pos, biXpelsPerMeter);
            Pos += 4;
            writeLong(byteLogo, Pos, biYPelsPerMeter);
            Pos += 4;
            writeDword(byteLogo, Pos, biClrUsed);
            Pos += 4;
            writeDword(byteLogo, Pos, biClrImportant);
            Pos += 4;
            // Palette entries are stored as blue, green, red, reserved, so index 0 is black and
            // index 1, written from 0xFFFFFF, is white.
            writeDword(byteLogo, Pos, color0);
            Pos += 4;
            writeDword(byteLogo, Pos, color1);
            Pos += 4;
        } catch (IOException e) {
            return null;
        }
        return byteLogo;
    }
    /**
     * Packs each pixel into one bit. Luminance 0.3R+0.59G+0.11B, truncated to int, of 95 or less
     * gives 0 (palette black), and above 95 gives 1 (white); alpha is ignored. Source row 0 goes
     * to the last output row, giving bottom-up BMP order. The result is the header followed by the
     * pixel data.
     */
    private static byte[] saveBmpFormat(Bitmap bitmap){
        if (bitmap == null)
            return null;
        byte[] bmp = createBMPHeader(bitmap);
        long bitmapWidth = bitmap.getWidth();
        long bitmapHeight = bitmap.getHeight();
        // The row stride in bytes, not pixels; every destination row index below is multiplied by
        // it.
        int mBmpWidth = ((bitmap.getWidth() + 31) / 32) * 4;
        int mBmpHeight = bitmap.getHeight();
        int bfSize = (int)(((bitmap.getWidth() + 31) / 32) * 4 * bitmap.getHeight());

        Log.d(DEBUG_TAG,"bitmap 实际像素宽:"+bitmapWidth+",实际像素高:"+bitmapHeight);
        Log.d(DEBUG_TAG,"修正后像素宽:"+(mBmpWidth*8)+"修正后像素高:"+mBmpHeight+"像素存放字节数:"+bfSize);

        byte[] bmpData=new byte[bfSize];

        int nByte=0;
        int nCol,nRealCol,wRow,clr,red,blue,green;
        int dBW=0;

        // nCol walks source rows top to bottom while nRealCol counts the destination row down from
        // height-1.
        for(nCol=0,nRealCol=bitmap.getHeight()-1;nCol<bitmap.getHeight();nCol++,nRealCol--){
            dBW=0;nByte=0;
            for(wRow=0;wRow<bitmap.getWidth();wRow++){
                clr=bitmap.getPixel(wRow,nCol);
                red=Color.red(clr);
                blue=Color.blue(clr);
                green=Color.green(clr);
                // Pure blue (0,0,255) gives 28 and becomes 0; pure green (0,255,0) gives 150 and
                // becomes 1.
                if((int)(0.3*(float)red+0.59*(float)green+0.11*(float)blue)<=95){
                    // Shifting left pushes earlier pixels toward the high bit, so the leftmost of
                    // each eight pixels ends in bit 7. Every byte gets exactly eight shifts per
                    // row, so its starting value does not matter.
                    bmpData[nRealCol*mBmpWidth+dBW]=(byte)((bmpData[nRealCol*mBmpWidth+dBW]<<1)&0xff);
                }
                else{
                    bmpData[nRealCol*mBmpWidth+dBW]=(byte)(((bmpData[nRealCol*mBmpWidth+dBW]<<1)|1)&0xff);
                }

                nByte++;
                if(nByte==8){
                    dBW++;
                    nByte=0;
                }
            }
            // Fills the rest of the row with 1 bits. For width 100, byte 12 holds 4 pixel bits and
            // gets four padding bits, then bytes 13 to 15 become 0xFF, leaving dBW at the 16-byte
            // stride. A width that is a multiple of 32 needs no padding.
            while(dBW<mBmpWidth){
                bmpData[nRealCol*mBmpWidth+dBW]=(byte)(((bmpData[nRealCol*mBmpWidth+dBW]<<1)|1)&0xff);
                nByte++;
                if(nByte==8){
                    dBW++;
                    nByte=0;
                }
            }
        }
        Log.i(DEBUG_TAG,"Width:"+(mBmpWidth*8)+" Height:"+mBmpHeight);
        // Header first, then pixel data, matching the bfOffBits of 62.
        byte[] retData = new byte[bmpData.length + bmp.length];
        System.arraycopy(bmp,0,retData,0,bmp.length);
        System.arraycopy(bmpData,0,retData,bmp.length,bmpData.length);
        return retData;
    }

    /**
     * Same packing as saveBmpFormat, but with polarity inverted: luminance above 95 becomes 0, and
     * 95 or less becomes 1. Rows are kept in source order, top row first, with the same header.
     */
    private static byte[] saveJBIGCompressBmpFormatReverse(Bitmap bitmap){
        if (bitmap == null)
            return null;
        byte[] bmp = createBMPHeader(bitmap);
        long bitmapWidth = bitmap.getWidth();
        long bitmapHeight = bitmap.getHeight();
        int mBmpWidth = ((bitmap.getWidth() + 31) / 32) * 4;
        int mBmpHeight = bitmap.getHeight();
        int bfSize = (int)(((bitmap.getWidth() + 31) / 32) * 4 * bitmap.getHeight());

        Log.d(DEBUG_TAG,"bitmap 实际像素宽:"+bitmapWidth+",实际像素高:"+bitmapHeight);
        Log.d(DEBUG_TAG,"修正后像素宽:"+(mBmpWidth*8)+"修正后像素高:"+mBmpHeight+"像素存放字节数:"+bfSize);

        byte[] bmpData=new byte[bfSize];

        int nByte=0;
        int nCol,nRealCol,wRow,clr,red,blue,green;
        int dBW=0;

        nCol=0;
        nRealCol=0;
        while(nCol<bitmap.getHeight()){
            dBW=0;nByte=0;
            for(wRow=0;wRow<bitmap.getWidth();wRow++){
                clr=bitmap.getPixel(wRow,nCol);
                red=Color.red(clr);
                blue=Color.blue(clr);
                green=Color.green(clr);
                if((int)(0.3*(float)red+0.59*(float)green+0.11*(float)blue)>95){
                    bmpData[nRealCol*mBmpWidth+dBW]=(byte)(bmpData[nRealCol*mBmpWidth+dBW]<<1&0xff);
                }
                else{
                    bmpData[nRealCol*mBmpWidth+dBW]=(byte) ((bmpData[nRealCol*mBmpWidth+dBW]<<1|1)&0xff);
                }

                nByte++;
                if(nByte==8){
                    dBW++;
                    nByte=0;
                }
            }
            // Padding shifts in 0, the value a light pixel gets in this mapping.
            while(dBW<mBmpWidth){
                bmpData[nRealCol*mBmpWidth+dBW]=(byte)(bmpData[nRealCol*mBmpWidth+dBW]<<1&0xff);
                nByte++;
                if(nByte==8){
                    dBW++;
                    nByte=0;
                }
            }
            nCol++;
            nRealCol++;
        }
        Log.i(DEBUG_TAG,"Width:"+(mBmpWidth*8)+" Height:"+mBmpHeight);
        byte[] retData = new byte[bmpData.length + bmp.length];
        System.arraycopy(bmp,0,retData,0,bmp.length);
        System.arraycopy(bmpData,0,retData,bmp.length,bmpData.length);
        return retData;
    }

    /**
     * Same output as saveBmpFormat: dark pixels as 0, light as 1, padding as 1, and source rows
     * stored bottom row first.
     */
    private static byte[] saveJBIGCompressVerticalReverse(Bitmap bitmap){
        if (bitmap == null)
            return null;
        byte[] bmp = createBMPHeader(bitmap);
        long bitmapWidth = bitmap.getWidth();
        long bitmapHeight = bitmap.getHeight();
        int mBmpWidth = ((bitmap.getWidth() + 31) / 32) * 4;
        int mBmpHeight = bitmap.getHeight();
        int bfSize = (int)(((bitmap.getWidth() + 31) / 32) * 4 * bitmap.getHeight());

        Log.d(DEBUG_TAG,"bitmap 实际像素宽:"+bitmapWidth+",实际像素高:"+bitmapHeight);
        Log.d(DEBUG_TAG,"修正后像素宽:"+(mBmpWidth*8)+"修正后像素高:"+mBmpHeight+"像素存放字节数:"+bfSize);

        byte[] bmpData=new byte[bfSize];

        int nByte=0;
        int nCol,nRealCol,wRow,clr,red,blue,green;
        int dBW=0;

        for(nCol=0,nRealCol=bitmap.getHeight()-1;nCol<bitmap.getHeight();nCol++,nRealCol--){
            dBW=0;nByte=0;
            for(wRow=0;wRow<bitmap.getWidth();wRow++){
                clr=bitmap.getPixel(wRow,nCol);
                red=Color.red(clr);
                blue=Color.blue(clr);
                green=Color.green(clr);
                if((int)(0.3*(float)red+0.59*(float)green+0.11*(float)blue)<=95){
                    bmpData[nRealCol*mBmpWidth+dBW]=(byte)((bmpData[nRealCol*mBmpWidth+dBW]<<1)&0xff);
                }
                else{
                    bmpData[nRealCol*mBmpWidth+dBW]=(byte)(((bmpData[nRealCol*mBmpWidth+dBW]<<1)|1)&0xff);
                }

                nByte++;
                if(nByte==8){
                    dBW++;
                    nByte=0;
                }
            }
            while(dBW<mBmpWidth){
                bmpData[nRealCol*mBmpWidth+dBW]=(byte)(((bmpData[nRealCol*mBmpWidth+dBW]<<1)|1)&0xff);
                nByte++;
                if(nByte==8){
                    dBW++;
                    nByte=0;
                }
            }
        }
        Log.i(DEBUG_TAG,"Width:"+(mBmpWidth*8)+" Height:"+mBmpHeight);
        byte[] retData = new byte[bmpData.length + bmp.length];
        System.arraycopy(bmp,0,retData,0,bmp.length);
        System.arraycopy(bmpData,0,retData,bmp.length,bmpData.length);
        return retData;
    }

    /**
     * Same polarity and padding as saveBmpFormat, but nRealCol rises with nCol, so source row 0 is
     * the first row of pixel data instead of the last.
     */
    private static byte[] saveJBIGCompressBmpFormat(Bitmap bitmap){
        if (bitmap == null)
            return null;
        byte[] bmp = createBMPHeader(bitmap);
        long bitmapWidth = bitmap.getWidth();
        long bitmapHeight = bitmap.getHeight();
        int mBmpWidth = ((bitmap.getWidth() + 31) / 32) * 4;
        int mBmpHeight = bitmap.getHeight();
        int bfSize = (int)(((bitmap.getWidth() + 31) / 32) * 4 * bitmap.getHeight());

        Log.d(DEBUG_TAG,"bitmap 实际像素宽:"+bitmapWidth+",实际像素高:"+bitmapHeight);
        Log.d(DEBUG_TAG,"修正后像素宽:"+(mBmpWidth*8)+"修正后像素高:"+mBmpHeight+"像素存放字节数:"+bfSize);

        byte[] bmpData=new byte[bfSize];

        int nByte=0;
        int nCol,nRealCol,wRow,clr,red,blue,green;
        int dBW=0;
        nCol=0;
        nRealCol=0;
        while(nCol<bitmap.getHeight()){
            dBW=0;nByte=0;
            for(wRow=0;wRow<bitmap.getWidth();wRow++){
                clr=bitmap.getPixel(wRow,nCol);
                red=Color.red(clr);
                blue=Color.blue(clr);
                green=Color.green(clr);
                if((int)(0.3*(float)red+0.59*(float)green+0.11*(float)blue)<=95){
                    bmpData[nRealCol*mBmpWidth+dBW]=(byte)((bmpData[nRealCol*mBmpWidth+dBW]<<1)&0xff);
                }
                else{
                    bmpData[nRealCol*mBmpWidth+dBW]=(byte)(((bmpData[nRealCol*mBmpWidth+dBW]<<1)|1)&0xff);
                }

                nByte++;
                if(nByte==8){
                    dBW++;
                    nByte=0;
                }
            }
            while(dBW<mBmpWidth){
                bmpData[nRealCol*mBmpWidth+dBW]=(byte)(((bmpData[nRealCol*mBmpWidth+dBW]<<1)|1)&0xff);
                nByte++;
                if(nByte==8){
                    dBW++;
                    nByte=0;
                }
            }
            nCol++;
            nRealCol++;
        }
        Log.i(DEBUG_TAG,"Width:"+(mBmpWidth*8)+" Height:"+mBmpHeight);
        byte[] retData = new byte[bmpData.length + bmp.length];
        System.arraycopy(bmp,0,retData,0,bmp.length);
        System.arraycopy(bmpData,0,retData,bmp.length,bmpData.length);
        return retData;
    }

    /**
     * Writes the low 16 bits little-endian, low byte first; higher bits of value are dropped.
     */
    private static void writeWord(byte[] stream, int Pos, int value) throws IOException {
        byte[] b = new byte[2];
        b[0] = (byte) (value & 0xFF);
        b[1] = (byte) (value >> 8 & 0xFF);
        System.arraycopy(b, 0, stream, Pos, 2);
    }

    /**
     * Writes the low 32 bits little-endian, so bfSize 862 (0x35E) becomes 5E 03 00 00; higher bits
     * are dropped.
     */
    private static void writeDword(byte[] stream, int Pos, long value) throws IOException {
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xFFL);
        b[1] = (byte) (value >> 8 & 0xFFL);
        b[2] = (byte) (value >> 16 & 0xFFL);
        b[3] = (byte) ((value >> 24) & 0xFFL);
        System.arraycopy(b, 0, stream, Pos, 4);
    }

    /**
     * Same bytes as writeDword; used for the width, height and resolution fields, which a negative
     * value would fill in two's complement.
     */
    private static void writeLong(byte[] stream, int Pos, long value) throws IOException {
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xFFL);
        b[1] = (byte) (value >> 8 & 0xFFL);
        b[2] = (byte) (value >> 16 & 0xFFL);
        b[3] = (byte) ((value >> 24) & 0xFFL);
        System.arraycopy(b, 0, stream, Pos, 4);
    }
}
