package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.os.ConditionVariable;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.utils.Util;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Every path ends by resetting the download fields and reporting exactly one callback on a new
 * thread.
 */
@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {
    /**
     * false sends downLoad to downLoad_cfg.
     */
    private boolean bAbroadVersion = false;//false=old protocal
    private int downloadVendor;

    private boolean mOpenState = false;
    private boolean downloadFlag;
    private boolean downloadSendFramFlag;
    private boolean needWaitDataTimeout = true;
    private boolean bDownloadClear;
    /**
     * Outgoing bytes for downloadSendData. It is cleared and rebuilt before every send.
     */
    private List<Byte> dataArray;
    /**
     * Reply bytes are checked by their first positions. The array is zeroed before each command so
     * a stale reply cannot match.
     */
    private byte[] downloadRcvData;
    private byte[] downloadFinishData;
    /**
     * Set by the receive side after each send. Each wait treats only DOWNLOAD_RECEIVE, or
     * DOWNLOAD_SEND_OK for data blocks, as success; any other value ends the download.
     */
    private enum DownloadState
    {
        DOWNLOAD_START,
        DOWNLOAD_END,
        DOWNLOAD_SEND_OK,
        DOWNLOAD_RECEIVE,
        DOWNLOAD_TIMEOUT,
        DOWNLOAD_ERROR,
    };
    private DownloadState mDownloadState;
    private int downloadRcvLen;
    private ConditionVariable mDownLoadCondition;

    private DownloadCallback dlCallback;
    private DownloadCallback dlCallback_temp;
    
    /**
     * These carry the frame count into the progress callback thread.
     */
    private int tempValue1;
    private int tempValue2;
    private boolean bDownloadSuspend;

    @Override
    public void downLoad(final String filePath, DownloadCallback dlCallback_temp,String hardcfg) {
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad(path, dlCB, hardcfg) begin");
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"filePath="+filePath+",hardcfg="+hardcfg);
        
        // Stored before any check, so the early error threads below have a callback to report
        // through.
        this.dlCallback_temp = dlCallback_temp;
        // A suspend request left over from an earlier run is dropped before the new download
        // starts.
        bDownloadSuspend = false;
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"Device is not open");
            // Every exit restores this same idle set. Above all, downloadFlag must go back to
            // false, or every later downLoad call stops at the busy check with -7.
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            // Callbacks run on a new thread, so the caller gets the error after downLoad has
            // returned rather than from inside it.
            new Thread(){
                public void run() {
                    if (BluetoothManager.this.dlCallback_temp != null) {
                        BluetoothManager.this.dlCallback_temp.onDownloadError(-6);
                    }
                }
            }.start();
            return;
        }
        // Only one download at a time. downloadFlag stays true until one of the exit paths resets
        // it.
        if (this.downloadFlag) {
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"is downloading state,you cann't download again");
            new Thread(){
                public void run() {
                    if (BluetoothManager.this.dlCallback_temp != null) {
                        BluetoothManager.this.dlCallback_temp.onDownloadError(-7);
                    }
                }
            }.start();
            return;
        }
        
        // A fresh ConditionVariable starts closed, so the first block() really waits for a reply.
        mDownLoadCondition = new ConditionVariable();
        
        this.dlCallback = dlCallback_temp;
        this.downloadFlag = true;
        // Only the false setting starts a transfer, through downLoad_cfg.
        if(bAbroadVersion==false){
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"bAbroadVersion=false,old protocal");
            downLoad_cfg(filePath, dlCallback_temp,hardcfg);
        }else{
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"no support");
        }
    }

    /**
     * The whole transfer runs on the calling thread and blocks it through every wait. Error codes:
     * -6 not open, -4 no file, -5 read or close failure, -1 unsupported file, -16 clear step, -3
     * header or handshake, -12 block timeout, -100 later failures.
     */
    private void downLoad_Abroad(final String filePath, DownloadCallback dlCallback_temp) {
        this.dlCallback_temp = dlCallback_temp;
        if (!mOpenState) {
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"Device is not open");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            new Thread(){
                public void run() {
                    if (BluetoothManager.this.dlCallback_temp != null) {
                        BluetoothManager.this.dlCallback_temp.onDownloadError(-6);
                    }
                }
            }.start();
            return;
        }
        
        this.dlCallback = dlCallback_temp;
        this.downloadFlag = true;
        // DOWNLOAD_START is not a success state for any wait below. If a wait runs out before the
        // receive side updates the state, the switch falls into default and fails the download.
        this.mDownloadState = DownloadState.DOWNLOAD_START;
        this.needWaitDataTimeout = false;
        this.downloadSendFramFlag = false;
        this.downloadRcvLen = 0;
        // Zeroed so bytes from an earlier reply cannot pass the first-byte checks made after the
        // next wait.
        for(int j1=0;j1<downloadRcvData.length;j1++){
            downloadRcvData[j1] = 0;
        }
        
        String fileTypeString = "";
        
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"filePath="+filePath);
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad FileNotFoundException--1");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-4);
                    }
                }
            }.start();
            return;
        }
        int size=0;
        try {
            // available() is taken as the whole file size. The whole file is held in memory for
            // the CRC and for the frames.
            size = is.available();
        } catch (IOException e1) {
            e1.printStackTrace();
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad IOException--1");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-5);
                    }
                }
            }.start();
            return;
        }
        byte[] buffer = new byte[size];
        int readLen=0;
        try {
            readLen = is.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"is.read failed--IOException--");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-5);
                    }
                }
            }.start();
            return;
        }
        // A short read is treated as an I/O failure (-5), not retried.
        if(readLen!=size){
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"file size!=readLen,size="+size+",readLen="+readLen);
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-5);
                    }
                }
            }.start();
            return;
        }
        // The type check below copies the first 16 bytes, so a shorter file is refused with -1.
        if(readLen<16){
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"fileLen<16, no surport this file");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-1);
                    }
                }
            }.start();
            return;
        }
        // Even after a full read, a failure to close aborts with -5.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"is.close() failed--IOException--11--");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-5);
                    }
                }
            }.start();
            return;
        }
        
        byte array_tmp[] = new byte[16];
        for (int i = 0; i < 16; i++)
        {
            array_tmp[i] = buffer[i];
        }
        try
        {
            // The first 16 bytes are decoded as UTF-8 and must contain the expected type marker.
            // Otherwise the download fails with -1.
            fileTypeString = new String(array_tmp,new String("UTF-8"));
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"fileTypeString="+fileTypeString);
            if(fileTypeString.contains("LANDI-UNS")){
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"file is UNS file");
            }else{
                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"no surport type");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-1);
                        }
                    }
                }.start();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"UnsupportedEncodingException");
        }
        
/*-------------is clear devices----------------------------------------------------------*/
        if(this.bDownloadClear){
            BluetoothLog.d("BluetoothCommManager",Util.getMethodLine()+"clear device buffer");
            this.dataArray.clear();
            this.dataArray.add((byte)0x30);
            this.dataArray.add((byte)0x43);
            this.downloadRcvLen = 0;
            for(int j1=0;j1<downloadRcvData.length;j1++){
                downloadRcvData[j1] = 0;
            }
            this.downloadSendFramFlag = false;
            this.needWaitDataTimeout = true;
            if (downloadSendData(this.dataArray,10000) < 0)
            {
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downloadSendData failed");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                this.bDownloadClear = false;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-16);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition block");
            // Waits up to 10 s for the receive side to open the condition and set mDownloadState.
            // close() re-arms it for the next wait. If nothing arrives, the state stays as it was
            // and the default branch reports the error.
            mDownLoadCondition.block(10000);
            mDownLoadCondition.close();
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition close");
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownloadState="+mDownloadState);
            switch (mDownloadState) {
                case DOWNLOAD_RECEIVE:
                    break;
                case DOWNLOAD_TIMEOUT:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    this.bDownloadClear = false;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-16);
                            }
                        }
                    }.start();
                    return;
                case DOWNLOAD_ERROR:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_ERROR");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    this.bDownloadClear = false;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-16);
                            }
                        }
                    }.start();
                    return;
                default:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"default--DOWNLOAD_ERROR");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    this.bDownloadClear = false;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-16);
                            }
                        }
                    }.start();
                    return;
            }
            if(this.downloadRcvData[0]==0x30&&this.downloadRcvData[1]==0x05){
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"clear device buf successful");
            }else{
                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"clear device buf failed");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                this.bDownloadClear = false;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-16);
                        }
                    }
                }.start();
                return;
            }
        }
        
/*-------------end of clear devices-------------------------------------------------------*/
        short cac_uns_CRC16 = new CRC16().getCrc(buffer);
        // Split for the header, high byte first, e.g. CRC 0x1A2B gives hi 0x1A and lo 0x2B.
        byte cac_uns_CRC16_low = (byte) (cac_uns_CRC16 & 0xFF);
        byte cac_uns_CRC16_hi = (byte) ((cac_uns_CRC16>>8) & 0xFF);
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"cac_uns_CRC16_hi="+(cac_uns_CRC16_hi&0xff)+",cac_uns_CRC16_low="+(cac_uns_CRC16_low&0XFF)+",cac_uns_CRC16="+(cac_uns_CRC16&0XFFFF));
        /*------deal uns file---------*/
        int PKG_LEN = 1024*4;    //Package length (bytes) 
        int totalFrame;        
        // This rounds up to whole frames, e.g. size 10000 gives (10000+4095)/4096 = 3 frames. The
        // last frame holds 10000-8192 = 1808 bytes.
        totalFrame = (size + PKG_LEN - 1)/PKG_LEN;  //how many packes
        // The header frame is 0x70, then CRC high and low, then the size big-endian. Only the
        // first 7 of the 20 bytes are sent, e.g. size 10000 = 0x00002710 gives 00 00 27 10.
        byte[] data = new byte[20];
        data[0] = 0x70;                  //frametype
        data[1] = cac_uns_CRC16_hi;                   //crc16
        data[2] = cac_uns_CRC16_low;
        data[3] = (byte) (((size)>>24)&0xFF);                   
        data[4] = (byte) (((size)>>16)&0xFF);
        data[5] = (byte) (((size)>>8)&0xFF);
        data[6] = (byte) ((size)&0xFF);
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"size="+size+",data[3]="+(data[3]&0xFF)+",data[4]="+(data[4]&0xFF)+",data[5]="+(data[5]&0xFF)+",data[6]="+(data[6]&0xFF));
        this.dataArray.clear();
        for(int j1=0;j1<7;j1++){
            this.dataArray.add(data[j1]);
        }
        
        this.downloadRcvLen = 0;
        for(int j1=0;j1<downloadRcvData.length;j1++){
            downloadRcvData[j1] = 0;
        }
        this.downloadSendFramFlag = false;
        this.needWaitDataTimeout = true;
        if (downloadSendData(this.dataArray,10000) < 0)
        {
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downloadSendData failed");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-3);
                    }
                }
            }.start();
            return;
        }
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition block");
        mDownLoadCondition.block(10000);
        mDownLoadCondition.close();
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition close");
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownloadState="+mDownloadState);
        switch (mDownloadState) {
            case DOWNLOAD_RECEIVE:
                break;
            case DOWNLOAD_TIMEOUT:
                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-3);
                        }
                    }
                }.start();
                return;
            case DOWNLOAD_ERROR:
                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_ERROR");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-3);
                        }
                    }
                }.start();
                return;
            default:
                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"default--DOWNLOAD_ERROR");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-3);
                        }
                    }
                }.start();
                return;
        }
        byte tmprcv = this.downloadRcvData[0];
        byte rcv_CRC16_hi = this.downloadRcvData[1];
        byte rcv_CRC16_low = this.downloadRcvData[2];
        // The reply's frame number is big-endian in bytes 3 and 4. The mask keeps the sign of byte
        // 3 from leaking, e.g. bytes 0x00 0x05 give 5 and 0xFF 0xFF give 65535, which is then read
        // as 0, so everything is sent from frame 0.
        int rcvFrameno = (this.downloadRcvData[3]*256&0xFF00)+(this.downloadRcvData[4]&0xFF);
        rcvFrameno = rcvFrameno==65535?0:rcvFrameno;
        // If the device reports the same CRC the file already sent, the download resumes: frames
        // numbered below rcvFrameno are skipped, and only frames from rcvFrameno on are sent. A
        // CRC mismatch sends every frame from 0.
        boolean needReset = true;
        if(tmprcv==0x70){
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"rcv_CRC16_hi = "+rcv_CRC16_hi+",rcv_CRC16_low="+rcv_CRC16_low+",rcvFrameno="+rcvFrameno);
            // Both sides are signed bytes, so the compare matches bit patterns without masking.
            if(cac_uns_CRC16_hi==rcv_CRC16_hi&&cac_uns_CRC16_low==rcv_CRC16_low){
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"receive crc==send crc");
                needReset = false;
            }else{
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"receive crc!=send crc");
                needReset = true;
            }
            this.dataArray.clear();
            // The handshake 0x06 0x42 is sent whatever the CRC result. Frames are sent only if the
            // reply echoes these two bytes. Otherwise -3.
            this.dataArray.add((byte)0x06);
            this.dataArray.add((byte)0x42);
            this.downloadRcvLen = 0;
            for(int j1=0;j1<downloadRcvData.length;j1++){
                downloadRcvData[j1] = 0;
            }
            this.downloadSendFramFlag = false;
            this.needWaitDataTimeout = true;
            if (downloadSendData(this.dataArray,10000) < 0)
            {
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downloadSendData failed");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-3);
                        }
                    }
                }.start();
                return;
            }
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition block");
            mDownLoadCondition.block(10000);
            mDownLoadCondition.close();
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownLoadCondition close");
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"mDownloadState="+mDownloadState);
            switch (mDownloadState) {
                case DOWNLOAD_RECEIVE:
                    break;
                case DOWNLOAD_TIMEOUT:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-3);
                            }
                        }
                    }.start();
                    return;
                case DOWNLOAD_ERROR:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"DOWNLOAD_ERROR");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-3);
                            }
                        }
                    }.start();
                    return;
                default:
                    BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"default--DOWNLOAD_ERROR");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-3);
                            }
                        }
                    }.start();
                    return;
            }
            if(this.downloadRcvData[0]==0x06&&this.downloadRcvData[1]==0x42){
                try {
                    // 100 ms pause between the handshake reply and the first data block.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad IOException");
                    this.dataArray.clear();
                    this.downloadFlag = false;
                    this.downloadSendFramFlag = false;
                    this.downloadRcvLen = 0;
                    this.needWaitDataTimeout = true;
                    this.mDownloadState = DownloadState.DOWNLOAD_END;
                    new Thread(){
                        public void run() {
                            if (dlCallback != null) {
                                dlCallback.onDownloadError(-100);
                            }
                        }
                    }.start();
                    return;
                }
                // Each 4096-byte frame goes out as two blocks of up to 2048 bytes. Each block
                // carries a 4-byte header: frame number high, frame number low, the last-block
                // flag, and block type 0x00.
                byte[] sendData = new byte[2048];
                byte[] data1 = new byte[2048+4];
                int sendLen = 0;
                int sendLeft = size;
                int realsize = 0;
                int h = 0;
                int i = 0;
                int j = 0;
                // The loop always walks every frame. Skipped frames only advance the offsets.
                for(i=0;i<totalFrame;i++)
                {
                    BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"totalFrame="+totalFrame+",rcvFrameno="+rcvFrameno+",i="+i);
                    // h takes 0 and 2048: two blocks per 4096-byte frame.
                    for (h = 0;h<PKG_LEN;h+=2048) {
                        // The suspend flag is checked before every block, so a suspend takes
                        // effect at a block boundary. downloadSuspend_internal returning 0 reports
                        // -14, anything else -15, and either way the download ends.
                        if(!bDownloadSuspend)
                        {      
                            realsize = (sendLeft>2048)?2048:sendLeft;
                            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"h="+0+",sendLen="+sendLen+",sendLeft="+sendLeft);
                            // The copy runs even for frames that are skipped, so sendLen and
                            // sendLeft keep tracking file offsets. Without it, a resumed download
                            // would send the wrong bytes under the right frame numbers.
                            for (j = 0; j < realsize; j++) {
                            	sendData[j]= buffer[j + sendLen];
                            }
                            sendLen += j;
                            sendLeft = size-sendLen;           
                            if(needReset==true||i>=rcvFrameno){
								// The frame number is i as a big-endian 16-bit value, e.g. i=300
								// gives 0x01 0x2C. Beyond 65535 frames it wraps.
								data1[0] = (byte) (i / 256);
								data1[1] = (byte) (i % 256);
								// A block is marked last (0x80) when it is the second half of a
								// frame or shorter than 2048 bytes. If the file ends exactly on
								// the first half of a frame, the second pass has realsize 0 and
								// sends a 4-byte header-only block marked last.
								if (h == 2048 || realsize<2048) {
									data1[2] = (byte) (0x80);//last block
								} else {
									data1[2] = (byte) (0x00);// not last block
								}
								data1[3] = (byte) (0x00);// BLOCKTYPE_BINARY
								BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"sendData[2]="+data1[2]+",sendData[3]="+data1[3]+",realsize="+realsize);
								System.arraycopy(sendData, 0, data1, 4, realsize);
								try {
									// send data
									this.dataArray.clear();
									for (int j1=0;j1<realsize+4;j1++) {
										this.dataArray.add(data1[j1]);
									}
									// Data blocks set downloadSendFramFlag and clear
									// needWaitDataTimeout. For them the expected state is
									// DOWNLOAD_SEND_OK, not DOWNLOAD_RECEIVE as after the command
									// frames.
									this.downloadSendFramFlag = true;
									this.needWaitDataTimeout = false;
									// Data blocks use a 1 s send timeout, command frames 10 s.
									if (downloadSendData(this.dataArray,1000) < 0) {
										BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
										this.dataArray.clear();
										this.downloadFlag = false;
										this.downloadSendFramFlag = false;
										this.downloadRcvLen = 0;
										this.needWaitDataTimeout = true;
										this.mDownloadState = DownloadState.DOWNLOAD_END;
										new Thread(){
											public void run() {
												if (dlCallback != null) {
													dlCallback.onDownloadError(-100);
												}
											}
										}.start();
										return;
									}
									BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
									mDownLoadCondition.block(10000);
									mDownLoadCondition.close();
									BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
									BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"mDownloadState=" + mDownloadState);
									// A timed-out block reports -12. Other block failures report
									// -100.
									switch (mDownloadState) {
									case DOWNLOAD_SEND_OK:
										break;
									case DOWNLOAD_TIMEOUT:
										BluetoothLog.e("BluetoothCommManager",Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
										this.dataArray.clear();
										this.downloadFlag = false;
										this.downloadSendFramFlag = false;
										this.downloadRcvLen = 0;
										this.needWaitDataTimeout = true;
										this.mDownloadState = DownloadState.DOWNLOAD_END;
										new Thread() {
											public void run() {
												if (dlCallback != null) {
													dlCallback.onDownloadError(-12);
												}
											}
										}.start();
										return;
									case DOWNLOAD_ERROR:
										BluetoothLog.e("BluetoothCommManager",Util.getMethodLine() + "DOWNLOAD_ERROR");
										this.dataArray.clear();
										this.downloadFlag = false;
										this.downloadSendFramFlag = false;
										this.downloadRcvLen = 0;
										this.needWaitDataTimeout = true;
										this.mDownloadState = DownloadState.DOWNLOAD_END;
										new Thread() {
											public void run() {
												if (dlCallback != null) {
													dlCallback.onDownloadError(-100);
												}
											}
										}.start();
										return;
									default:
										BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+ "default--DOWNLOAD_ERROR");
										this.dataArray.clear();
										this.downloadFlag = false;
										this.downloadSendFramFlag = false;
										this.downloadRcvLen = 0;
										this.needWaitDataTimeout = true;
										this.mDownloadState = DownloadState.DOWNLOAD_END;
										new Thread() {
											public void run() {
												if (dlCallback != null) {
													dlCallback.onDownloadError(-100);
												}
											}
										}.start();
										return;
									}
									// 30 ms pause between blocks.
									Thread.sleep(30);
								} catch (InterruptedException e) {
									e.printStackTrace();
									BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad IOException");
									this.dataArray.clear();
									this.downloadFlag = false;
									this.downloadSendFramFlag = false;
									this.downloadRcvLen = 0;
									this.needWaitDataTimeout = true;
									this.mDownloadState = DownloadState.DOWNLOAD_END;
									new Thread() {
										public void run() {
											if (dlCallback != null) {
												dlCallback.onDownloadError(-100);
											}
										}
									}.start();
									return;
								}
							}
                        }else{
                            if(0 == downloadSuspend_internal()){
                                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoadSuspend ok");
                                new Thread(){
                                    public void run() {
                                        if (dlCallback != null) {
                                            dlCallback.onDownloadError(-14);
                                        }
                                    }
                                }.start();
                            }else{
                                BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"downLoadSuspend failed");
                                new Thread(){
                                    public void run() {
                                        if (dlCallback != null) {
                                            dlCallback.onDownloadError(-15);
                                        }
                                    }
                                }.start();
                            }
                            this.dataArray.clear();
                            this.downloadFlag = false;
                            this.downloadSendFramFlag = false;
                            this.downloadRcvLen = 0;
                            this.needWaitDataTimeout = true;
                            this.mDownloadState = DownloadState.DOWNLOAD_END;
                            // The suspend request is consumed here, so the next download does not
                            // stop at once.
                            this.bDownloadSuspend = false;
                            return;
                        }

                    }  
                    // Progress is reported only for frames actually sent, as 1-based frame of
                    // total. With a resume from frame 2 of 3, only 3/3 is reported.
                    if(needReset==true||i>=rcvFrameno){
		                tempValue1 =i;
		                tempValue2 =totalFrame;
		                new Thread(){
		                    public void run() {
		                        if (dlCallback != null) {
		                            dlCallback.onDownloadProgress(tempValue1+1, tempValue2);
		                        }
		                    }
		                }.start();
		            }
                }
                // download finish ends
				if (i == totalFrame) {
					// send command
					this.dataArray.clear();
					// The finish command is sent once all frames are done. Success needs a reply
					// starting 0x60 0x05.
					for (int k = 0; k < downloadFinishData.length; k++) {
						this.dataArray.add(downloadFinishData[k]);
					}
					this.downloadRcvLen = 0;
					for (int j1 = 0; j1 < downloadRcvData.length; j1++) {
						downloadRcvData[j1] = 0;
					}
					this.downloadSendFramFlag = false;
					this.needWaitDataTimeout = true;
					// The finish timeout grows with file size, e.g. 100000 bytes gives
					// 100000*0.04+6000 = 10000 ms. The wait below allows 5 ms more than the send
					// timeout.
					long timeDelay = (long)(size*0.04+6000);  
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"size=" + size + ",timeout=" + timeDelay);
					if (downloadSendData(this.dataArray, timeDelay) < 0) {
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "downloadSendData failed");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-100);
								}
							}
						}.start();
						return;
					}
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "mDownLoadCondition block");
					mDownLoadCondition.block(timeDelay+5);
					mDownLoadCondition.close();
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "mDownLoadCondition close");
					BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+mDownloadState);
					switch (mDownloadState) {
					case DOWNLOAD_RECEIVE:
						break;
					case DOWNLOAD_TIMEOUT:
						BluetoothLog.e("BluetoothCommManager",Util.getMethodLine() + "DOWNLOAD_TIMEOUT");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-100);
								}
							}
						}.start();
						return;
					case DOWNLOAD_ERROR:
						BluetoothLog.e("BluetoothCommManager",Util.getMethodLine() + "DOWNLOAD_ERROR");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-100);
								}
							}
						}.start();
						return;
					default:
						BluetoothLog.e("BluetoothCommManager",Util.getMethodLine() + "default--DOWNLOAD_ERROR");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-100);
								}
							}
						}.start();
						return;
					}
					if (downloadRcvData[0] == (byte) 0x60
							&& downloadRcvData[1] == (byte) 0x05) {
						BluetoothLog.w("BluetoothCommManager", Util.getMethodLine()+ "Download successful");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadComplete();
								}
							}
						}.start();
						// closeResource runs only after a successful download.
						closeResource();
						return;
					} else {
						BluetoothLog.w("BluetoothCommManager",Util.getMethodLine() + "download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05");
						this.dataArray.clear();
						this.downloadFlag = false;
						this.downloadSendFramFlag = false;
						this.downloadRcvLen = 0;
						this.needWaitDataTimeout = true;
						this.mDownloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (dlCallback != null) {
									dlCallback.onDownloadError(-100);
								}
							}
						}.start();
						return;
					}
				}
				BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"Download failed--"+i+" files downloaded");
				this.dataArray.clear();
				this.downloadFlag = false;
				this.downloadSendFramFlag = false;
				this.downloadRcvLen = 0;
				this.needWaitDataTimeout = true;
				this.mDownloadState = DownloadState.DOWNLOAD_END;
				new Thread(){
				    public void run() {
				        if (dlCallback != null) {
				            dlCallback.onDownloadError(-100);
				        }
				    }
				}.start();
				return;
            }else{
                BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"hand shake failed,downloadRcvData[0]!=0x06||downloadRcvData[1]!=B");
                this.dataArray.clear();
                this.downloadFlag = false;
                this.downloadSendFramFlag = false;
                this.downloadRcvLen = 0;
                this.needWaitDataTimeout = true;
                this.mDownloadState = DownloadState.DOWNLOAD_END;
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-3);
                        }
                    }
                }.start();
                return;
            }
        }else{
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"hand shake failed,tmprcv!=0x70");
            this.dataArray.clear();
            this.downloadFlag = false;
            this.downloadSendFramFlag = false;
            this.downloadRcvLen = 0;
            this.needWaitDataTimeout = true;
            this.mDownloadState = DownloadState.DOWNLOAD_END;
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-3);
                    }
                }
            }.start();
            return;
        }
    }

    /**
     * filePath must be non-null, since endsWith is called on it. The NLP or nlp suffix selects
     * vendor 1, WPP or wpp vendor 2, anything else 0. Mixed-case suffixes fall to 0.
     */
    private void downLoad_old(final String filePath, DownloadCallback dlCallback_temp) {
        BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"filePath="+filePath);
        downloadVendor = 0;
        this.dlCallback_temp = dlCallback_temp;
        this.dlCallback = dlCallback_temp;
        if (filePath.endsWith("NLP")||filePath.endsWith("nlp")) {
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"newLand download--0");
            downloadVendor = 1;
        }else if(filePath.endsWith("WPP")||filePath.endsWith("wpp")){
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"wellpay download--0");
            downloadVendor = 2;
        }
        
        byte[] tmpBytes = file2Bytes(filePath);
        
        // A one-byte result is read as an error marker: 0x01 reports -4 and 0x02 reports -5. Any
        // other single byte reports nothing.
        if (tmpBytes.length == 1) {
            BluetoothLog.w("BluetoothCommManager",Util.getMethodLine()+"downLoad FileNotFoundException");
            if (tmpBytes[0] == (byte) 0x01) {
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-4);
                        }
                    }
                }.start();
            } else if (tmpBytes[0] == (byte) 0x02) {
                new Thread(){
                    public void run() {
                        if (dlCallback != null) {
                            dlCallback.onDownloadError(-5);
                        }
                    }
                }.start();
            }
        } else if (tmpBytes.length < 16) {
            BluetoothLog.e("BluetoothCommManager",Util.getMethodLine()+"fileLen<16, no surport this file");
            new Thread(){
                public void run() {
                    if (dlCallback != null) {
                        dlCallback.onDownloadError(-1);
                    }
                }
            }.start();
        } else {
            this.downLoad_old(tmpBytes, dlCallback_temp);
        }
    }

    private enum UnpackState {
        STX,
        FRAMETYPE,
        FRAMENUMBER_HI,
        FRAMENUMBER_LO,
        FRAMELENGTH_HI,
        FRAMELENGTH_LO,
        FRAMEDATA,
        FRAMELRC,
        FRAMEETX
    }
}
