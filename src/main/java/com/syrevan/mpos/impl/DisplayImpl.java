/*
 * Drives a Bluetooth-connected display by building byte payloads for text lines, QR codes, icon
 * library metadata and icon bitmaps, and sending them with command codes through the SPP client.
 * Device responses come back through handlerResult, which reports them to the registered
 * listeners. Icon upload takes two steps: setIconInfo stores the bitmap and sends the icon
 * descriptor, and the 36869 response then makes handlerResult call writeIconInfo, which converts
 * the bitmap and starts an IconThread. That thread sends 1000-byte chunks and waits on obj between
 * them, while the 36870 branch of handlerResult notifies obj, records a failure, or reports
 * success once isWriteOver is set.
 */
package com.syrevan.mpos.impl;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrevan.mpos.api.Display;
import com.syrevan.mpos.impl.bluetooth.BluetoothSppClient;
import com.syrevan.mpos.impl.utils.ByteUtils;
import com.syrevan.mpos.impl.utils.CommandUtils;
import com.syrevan.mpos.listener.OnDisplayQRCodeListener;
import com.syrevan.mpos.listener.OnIconInfoListener;
import com.syrevan.mpos.module.DisplayContentEntity;
import com.syrevan.mpos.module.IconInfoEntity;
import com.syrevan.mpos.module.QrCodeEntity;
import com.syrevan.mpos.utils.Event;
import com.syrevan.mpos.utils.Loger;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DisplayImpl implements Display {


    /**
     * Side length of the QR module grid; 40×40 one-bit modules pack into 40*40/8 = 200 payload
     * bytes.
     */
    private final int qrSize = 40;
    BluetoothSppClient mBSC;
    OnDisplayQRCodeListener mResultLitener;
    OnIconInfoListener mIconListener;

    private Bitmap bitmap;
    /**
     * Both flags are written by IconThread and read by the thread delivering responses (and the
     * reverse), so they are volatile.
     */
    private volatile boolean isWriteOver = false;
    private volatile boolean isWriteFailed = false;
    /**
     * Monitor shared by IconThread's send-and-wait and the 36870 response branch.
     */
    Object obj = new Object();
    /**
     * Device address of the first icon chunk; each later chunk's address is this plus its byte
     * offset.
     */
    int iconAddress = 0;
    /**
     * Set by setIconInfo: true sends the bitmap packed to one bit per pixel, false sends its raw
     * pixel bytes.
     */
    boolean isSimapleBitmap = false;

    public DisplayImpl(BluetoothSppClient bsc){
        mBSC = bsc;
    }

    /**
     * Routes a device response by command code; only the QR, icon-library-info, icon-info and
     * icon-data codes lead to listener calls or further work.
     */
    public void handlerResult(int command, int result, byte[] returnValue){

        switch (command){

            // clear screen
            case 36866:
                break;

            // show multiple lines
            case 36864:
                break;

            // show QR code
            case 36865:
                if(result == 0x00){

                    mResultLitener.OnDisplayResult(Event.OprResEnum.SUCCESS);
                }else {
                    mResultLitener.OnDisplayResult(Event.OprResEnum.ERROR_OTHER);
                }

                break;

            // set icon library info
            case 36867:
                break;

            // get icon library info
            case 36868:

                if(result == 0){
                    // Bytes 2 and 3 form a big-endian unsigned 16-bit count, e.g. 0x01, 0x2C gives
                    // 300; bytes 0 and 1 are passed on as a hex string.
                    short iconCount = (short)((returnValue[2] << 8) & 0xFF00|(returnValue[3]) & 0xFF);
                    mIconListener.onGetResult(ByteUtils.byteArrayToHexString(new byte[]{returnValue[0],returnValue[1]}),  iconCount);
                }else {
                    mIconListener.onGetResult("", 0);
                }
                break;

            // set icon info
            case 36869:

                // The descriptor response starts the pixel upload without checking result; an
                // exception, including the one thrown when no bitmap is stored, is reported as
                // onWriteFailed.
                try {
                    writeIconInfo();
                }catch (Exception e){
                    mIconListener.onWriteFailed();
                }

                break;

            // show icon
            case 36871:
                break;

            // write icon data
            case 36870:
                // A successful response wakes the sender for the next chunk. A failed one wakes the
                // sender so that it stops sending the remaining chunks.
                synchronized (obj){
                    if(result == 0){
                        obj.notify();

                        if(isWriteOver && !isWriteFailed){
                            mIconListener.onWriteSuccess();
                        }

                    }else {
                        isWriteFailed = true;
                        obj.notify();
                        mIconListener.onWriteFailed();
                    }
                }

                // Cleared on every chunk response, so a further 36869 response without a new
                // setIconInfo makes writeIconInfo throw and report failure; the running IconThread
                // already holds its own byte array.
                bitmap = null;
                break;

        }
    }

    @Override
    public void requestCleanScreen() {
        mBSC.sendHex(CommandUtils.getCmd(36866, new byte[0]));
    }

    @Override
    public void onShowMultiLine(List<DisplayContentEntity> entityList) {
        // A null list is ignored and nothing is sent.
        if(entityList == null) return;

        new DisplayThread(entityList).start();
    }

    @Override
    public void displayQRCode(QrCodeEntity entity, OnDisplayQRCodeListener listener) {
        if (entity == null || listener == null || entity.getData() == null) {
            throw new IllegalArgumentException("argument should not null");
        }

        if (entity.getData().length() > 110) {
            throw new IllegalArgumentException("data too large");
        }

        String data = entity.getData();
        Loger.e("displayQRCode "+data);
        mResultLitener = listener;

        QRCodeWriter qrCodeWriter = new QRCodeWriter();

        StringBuffer stringBuffer = new StringBuffer();
        byte[][] data2 = new byte[qrSize][qrSize];
        try {
            // If the data needs more modules than 40×40, the returned matrix is larger and the
            // error is reported to the listener instead of sending.
            BitMatrix matrix = qrCodeWriter.encode(data, BarcodeFormat.QR_CODE,qrSize, qrSize);
            if (matrix.getWidth() > qrSize || matrix.getHeight() > qrSize) {
                listener.OnDisplayResult(Event.OprResEnum.ERROR_OTHER);
                return;
            }
            for (int r = 0; r < qrSize; r++) {
                for (int c = 0; c < qrSize; c++) {
                    // BitMatrix.get takes (x, y), so the column comes first here; the bits end up
                    // in row-major order.
                    data2[r][c] = (byte) (matrix.get(c, r) ? 1 : 0);
                    stringBuffer.append(data2[r][c] + "");
                }
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        String res = stringBuffer.toString();
        stringBuffer = new StringBuffer();
        // Each 8-character run of '0'/'1' becomes two hex digits, e.g. "00010110" parses to 22 and
        // is appended as "16"; 1600 bits give 200 bytes.
        for(int index = 0; index < res.length() / 8; index ++){
            String temp = Integer.toHexString(Integer.parseInt(res.substring(index * 8, index * 8 + 8), 2));
            stringBuffer.append(temp.length() == 1 ? "0" + temp: temp);
        }

        byte[] bytesData = ByteUtils.hexStr2Byte(stringBuffer.toString());
        // Four header bytes come first: x position, y position, QR size and the multiplier count,
        // each cut to its low 8 bits.
        byte[] bytesRes = new byte[bytesData.length  + 4];

        System.arraycopy(bytesData, 0, bytesRes, 4, bytesData.length);
        bytesRes[0] = (byte) (entity.getxPos());
        bytesRes[1] = (byte) (entity.getyPos());
        bytesRes[2] = (byte)qrSize;
        bytesRes[3] = (byte)entity.getMulCount();


        mBSC.sendHex(CommandUtils.getCmd(36865, bytesRes));

    }

    @Override
    public void setIconLibInfo(String version, int iconCount) {

        byte[] res = new byte[4];
        // Blank or null versions are rejected before any parsing; a non-numeric version throws
        // NumberFormatException from parseInt.
        if(version == null || version.trim().equals("")){

            throw new IllegalArgumentException("paramer error");
        }

        if(version.toUpperCase().startsWith("V")){
            version = version.substring(1);
        }

        // "V1.2" becomes bytes {1, 2} and "5" becomes {0, 5}; any parts after the second dot are
        // ignored.
        if(version.contains(".")){
            String[] split = version.split("\\.");

            res[0] = (byte)Integer.parseInt(split[0]);
            res[1] = (byte)Integer.parseInt(split[1]);

        }else {
            res[0] = 0;
            res[1] = (byte)Integer.parseInt(version);
        }

        // Count is sent big-endian in bytes 2 and 3, e.g. 300 gives 0x01, 0x2C; bits above 16 are
        // dropped.
        res[3] = (byte)(iconCount & 0xff);
        res[2] = (byte)((iconCount & 0xFF00) >> 8);
        mBSC.sendHex(CommandUtils.getCmd(36867, res));
    }

    @Override
    public void getIconLibInfo(OnIconInfoListener listener) {
        if(listener == null){
            throw new IllegalArgumentException("paramer error");
        }

        mIconListener = listener;
        mBSC.sendHex(CommandUtils.getCmd(36868, new byte[0]));

    }

    @Override
    public void setIconInfo(IconInfoEntity iconInfo, OnIconInfoListener listener) {
        if(iconInfo == null){
            throw new IllegalArgumentException("paramer error");
        }
        mIconListener = listener;
        // Address, icon type and bitmap are kept for writeIconInfo, which runs only when the
        // device answers this 36869 command.
        iconAddress = iconInfo.getAddress();
        isSimapleBitmap = iconInfo.isSimpleIcon();

        bitmap = iconInfo.getBitmap();
        mBSC.sendHex(CommandUtils.getCmd(36869, iconInfo.getData()));
    }

    /**
     * Index of the next chunk, shared with IconThread; writeIconInfo resets it so each upload
     * starts at offset 0.
     */
    int time = 0;
    public void writeIconInfo(){
        if(bitmap == null){
            throw new IllegalArgumentException("paramer error");
        }
        time = 0;
        // These fields are reset before each new write, because the thread and the response handler
        // share them.
        isWriteOver = false;
        isWriteFailed = false;
        if(isSimapleBitmap){

            new IconThread(convertToBlackWhite1(bitmap)).start();

        }else {

            int bytes = bitmap.getByteCount();

            ByteBuffer buf = ByteBuffer.allocate(bytes);
            bitmap.copyPixelsToBuffer(buf);

            byte[] pixelBytes = buf.array();

            // Swaps the two bytes of each adjacent pair in the copied pixel buffer before sending.
            for (int i = 0; i < bytes; i+=2) {

                byte temp = pixelBytes[i];
                pixelBytes[i] = pixelBytes[i + 1];
                pixelBytes[i + 1] = temp;
            }


            // Builds and logs a hex dump of the pixel bytes; it does not change what is sent.
            StringBuffer msb = new StringBuffer();
            for(int index = 0; index < bytes; index ++){
                msb.append(Integer.toHexString(pixelBytes[index]));
            }
            Log.e("", "msb "+msb.toString());


            new IconThread(pixelBytes).start();
        }

    }

    @Override
    public void displayIcon(int line, int col, int iconSize) {

        byte[] params = new byte[3];
        params[0] = (byte)(line);
        params[1] = (byte)(col);
        params[2] = (byte)(iconSize);
        mBSC.sendHex(CommandUtils.getCmd(36871, params));
    }

    class DisplayThread extends Thread{
        /**
         * The entries are copied, so changes the caller makes to its list after the call do not
         * affect what is sent.
         */
        CopyOnWriteArrayList<DisplayContentEntity> mEntityList = new CopyOnWriteArrayList<>();


        public DisplayThread(List<DisplayContentEntity> list){
            for(DisplayContentEntity entity : list){
                mEntityList.add(entity);
            }
        }

        @Override
        public void run() {


            synchronized (mEntityList){

                for(DisplayContentEntity entiry : mEntityList){

                    String content = entiry.getContent();
                    // Text is encoded with the platform default charset.
                    byte[] conTxt = content.getBytes();
                    // Five header bytes precede the text: font, line number, row number, the
                    // show-mode value at index 3 and the show-direction value at index 4.
                    byte[] resArray = new byte[conTxt.length + 5];
                    System.arraycopy(conTxt, 0, resArray, 5, conTxt.length);
                    int font = entiry.getFont();
                    resArray[0] = (byte)font;
                    resArray[1] = (byte)entiry.getLineNumber();
                    resArray[2] = (byte)entiry.getRowNum();
                    resArray[4] = (byte)entiry.getShowDirect().getDesc();
                    resArray[3] = (byte)entiry.getShowModle().getDesc();

                    mBSC.sendHex(CommandUtils.getCmd(36864, resArray));

                    try{
                        // A 50 ms gap separates line commands; an interrupted sleep is ignored and
                        // sending continues.
                        sleep(50);
                    }catch (Exception e){
                    }

                }
            }

        }
    }

    public static Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }

        // Width is rounded up to a multiple of 8, e.g. 30 becomes (30+8)/8*8 = 32, while 32 stays
        // 32.
        Bitmap newBmp = Bitmap.createBitmap(width % 8 != 0 ? (width + 8) / 8 * 8 : width, height, Bitmap.Config.RGB_565);
        // Stride is the original width, so only the left width columns of the wider bitmap are
        // filled.
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);

        // Brings the result back to the original width and height.
        Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(newBmp, width, height);
        return resizeBmp;
    }

    public static byte[] convertToBlackWhite1(Bitmap bmp) {

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;

        // Grey uses weights 0.3, 0.59 and 0.11 on red, green and blue, and each pixel adds one
        // character to the bit string in row-major order.
        StringBuffer msb = new StringBuffer();
        for (int i = 0; i < height ; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
                // one bit per pixel: light pixels become 0, dark ones 1
                msb.append(grey >= -789517 ? "0" : "1");
            }
        }

        // Eight pixels go into each byte, first pixel in the high bit; a 16×16 icon gives 32
        // bytes, and trailing bits beyond a multiple of 8 are dropped.
        byte[] res = new byte[width * height / 8];

        String data = msb.toString();

        for(int i = 0; i < res.length; i++){
            // parseInt gives 0 to 255, and the cast wraps values above 127, e.g. "11111111" is 255
            // and becomes -1.
            res[i] = (byte)Integer.parseInt(data.substring(i * 8, i * 8 + 8),2);
        }

        return res;
    }


    //写入小图标
    class IconThread extends Thread{

        private byte[] imgByte;


        public IconThread(byte[] imgByte){

            this.imgByte = imgByte;
        }

        @Override
        public void run() {

            // Loops until time*1000 reaches the array length, e.g. 2500 bytes go out as chunks of
            // 1000, 1000 and 500 at offsets 0, 1000 and 2000.
            while(time * 1000 < imgByte.length){

                int pkgsize = 1000;

                if(imgByte.length - time * 1000 < 1000){

                    pkgsize = imgByte.length - time * 1000;
                }
                byte[] data = new byte[pkgsize + 4];
                int addresss = iconAddress + time * 1000;

                // The 4-byte address prefix is produced by ByteUtils.intChange followed by
                // intToByte.
                byte[] addByte = ByteUtils.intToByte(ByteUtils.intChange(addresss));
                System.arraycopy(addByte,0,data,0,4);
                System.arraycopy(imgByte, time * 1000, data, 4,pkgsize);

                // Sending and then waiting under obj means the notify from the 36870 response in
                // handlerResult cannot run before this wait begins. wait(3000) returns on that
                // notify or after 3 seconds, and then the next chunk is sent unless a chunk failed.
                synchronized (obj){

                    mBSC.sendHex(CommandUtils.getCmd(36870, data));
                    time ++;
                    // Set before waiting on the last chunk, so that chunk's successful response is
                    // the one that triggers onWriteSuccess.
                    if(time * 1000 >= imgByte.length){
                        isWriteOver = true;
                    }
                    try {
                        obj.wait(3000);
                    } catch (InterruptedException e) {

                        // An interrupt ends the upload and reports failure when a listener is set.
                        if(mIconListener != null) {
                            mIconListener.onWriteFailed();
                        }
                        e.printStackTrace();
                        break;
                    }

                    if(isWriteFailed){
                        break;
                    }

                }
            }
        }
    }

}
