/*
 * Drives a card terminal over Bluetooth: each public operation builds a request, sends it through
 * BluetoothService, with DESede.calmac1 applied when check_key is set, waits for the reply with
 * comm_read or exchangeData, and turns it into a CommandReturn or ReturnData and listener
 * callbacks. Both read paths prefix the reply with a two-byte length, so the version sits at byte
 * 2, the command echo at 3 and 4, the result at 5, the payload length at 6 and 7 and the payload
 * from 8. Transaction commands wait for an acknowledgement through waitACK before looping over
 * status frames. One shared instance comes from GetInstance until release clears it.
 */
package com.draromex.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.itron.mackey.ConstantMacKey;
import com.draromex.android.bluetooth.BluetoothService;
import com.draromex.android.bluetooth.DeviceInfo;
import com.draromex.android.bluetooth.DeviceSearchListener;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import com.draromex.android.lib.TypeConversion;
import com.draromex.android.lib.YeepayUtil;
import com.draromex.cswiper4.CommandConstant;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Runs the card transaction command: sends the request, checks the acknowledgement, then reads
 * status frames until a final result or an empty read.
 * Builds device commands, sends each one and waits for the reply, then maps the reply's result
 * code into a CommandReturn and listener callbacks. The check_* values are compared with
 * AckData.AckOK, and the RESULT_* values are stored in Return_Result.
 */
public class BLECommandController {

    private static final int IT_SUCCESS = 0;
    private static final int IT_FAIL = -1;
    /**
     * Holds the same text that getLibVersion returns; the two are separate literals, so changing
     * one does not change the other.
     */
    public static final String VER = "IT_SDK_2.5.0.00_20140326";
    public static final int BLUETOOTH = 0;
    public static final int AUDIO = 1;
    /**
     * 用来判断当前刷卡器状态是否为等用户输入密码阶段
	 * Static, so it is shared by every instance. It is set to 0 when a contactless card is
	 * reported and is not reset anywhere in this class.
	 */
    public static int SWAP_CARD_STATUS = -1;
    /**
     * 私有实例
     */
    private static BLECommandController m_Instance = null;
    Logger logger = Logger.getInstance(BLECommandController.class);
    /**
     * Parser for reply frames, built in the constructor with a null argument and shared by every
     * command for Parse_Preliminary and the command-specific parsers.
     */
    CommandAnalyze commandAnalyze;
	// 通信回调
    CommunicationListener listener;
    /**
     * Search listener stored by searchDevices. mReceiver reports found devices, the end of
     * discovery and adapter switch-on only while it is non-null.
     */
    DeviceSearchListener dsl;
    /**
     * Print payloads written by EncodeData and sent by the public Set_PtrData. They are static and
     * filled just before the sends, so encoding and sending must stay in that order within one
     * call.
     */
    private static byte[] printdata1;
    private static byte[] printdata2;
    /**
     * Group of the last string seen by EncodeData: 0 means one print package, 1 means two. The
     * public Set_PtrData branches on it.
     */
    private static int prtdatasum = 0;
    /**
     * Print count given to EncodeData and forwarded as the cursor argument of each print package.
     */
    private static int prtamount = 0;
    /**
     * Devices already reported in the current search. searchDevices creates or clears it, so
     * mReceiver reports each device once per search.
     */
    List bltDevicesList;
    /**
     * Address of the last successful openDevice call.
     */
    String currentMac;
    
    /**
     * Read wait in milliseconds for commands that need no user action; card and PIN commands wait
     * their own timeout plus three seconds instead.
     */
    private static int NORMAL_TIMEOUT = 5000;      //正常操作超时
	/**
	 * 返回结果标识
	 */
    static int check_false=2;                      //校验错误
    private static int check_success=1;            //校验成功
    private static int check_exit=3;               //用户退出
    private static int check_timeout=4;            //超时
    /**
     * Position of the result byte in a frame from comm_read, counting the two-byte length header;
     * Parse_ReturnResult reads the same position directly.
     */
    private static final int ACK_RESULT_INDEX = 5;
	// 返回结果
    private static byte RESULT_TIMEOUT=1;         //超时
    private static byte RESULT_CRCERR=-1;          //数据校验和错误
    private static byte RESULT_EXIT=10;            //用户退出
    /**
     * Set by the parsers in this class when a declared length runs past the end of the received
     * frame, before arraycopy could throw.
     */
    private static byte RESULT_DATALENERR=-9;       //数据长度错误

    /**
     * Hex text converted to bytes once at class load; publickeyRepair sends the bytes as the index
     * 0 entry through updateTerminalParameters.
     */
    private static final String publicKeyStr = "319f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26";
    private static byte[] publicKey = Util.hexStringToByteArray(publicKeyStr);
    /**
     * Hex text converted once into publicKey3, which publickeyRepair sends as the index 1 entry.
     */
    public static final String publicKeyStr3 = "319F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060";
    private static final byte[] publicKey3 = Util.hexStringToByteArray(publicKeyStr3);
    /**
     * Key for frame MACs, looked up through ConstantMacKey by the ordinal of a Customer constant
     * and converted from hex. While it is non-null every send path runs the frame through
     * DESede.calmac1 before writing, and Parse_ReturnCheck extracts a four-byte check value.
     */
    protected byte[] check_key = Util.HexToBin(ConstantMacKey.getMacKey(Customer.HAI_KE_RONG_TONG.ordinal()));
    /**
     * Request builder for most commands; some methods use static ICommandConstant or
     * CommandConstant members directly instead.
     */
    private ICommandConstant CMD = new ICommandConstant();
    /**
     * When true, the transaction parsers cut the encrypted track data down to the plain track
     * lengths reported by the device; see parseStatEmvSwiperSecondEx and statEmvSwiper.
     */
    public boolean huifu = false;
    /**
     * Number of random bytes carried at the end of the track data. The statEmvSwiperI21 variants
     * set it to 8 or 4 from bit 0 of their flag byte, and parseStatEmvSwiperSecondEx uses it to
     * split the random off the track hex.
     */
    private int randomlength = 0;
    private boolean icRandom = false;

    /**
     * Connection style handed to BluetoothService in openDevice, so it must be set before
     * openDevice to apply.
     */
    private boolean conectStyle = false;

    private Context context;
    private BluetoothAdapter mBtAdapter;
    private BluetoothService bluetoothService;
    /**
     * Set by Get_CommExit, bigDataTest and longdataTest and cleared at the start of each
     * statEmvSwiperI21 variant. When a transaction loop's read returns null while it is set, the
     * loop clears it and skips the timeout callback.
     */
    private boolean userstop;


    /**
     * Private so instances come only from GetInstance. Switches the adapter on when it is off and
     * sleeps 300 ms to let it start, creates the BluetoothService with a BluetoothListener bound
     * to this controller, and registers mReceiver; release is the matching call that unregisters
     * it.
     */
    private BLECommandController(Context context,CommunicationListener listener) {
        this.context = context;
        this.listener = listener;

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if(!mBtAdapter.isEnabled()){
            mBtAdapter.enable();
            try {
                logger.debug("强制打开蓝牙,休眠300ms等待蓝牙启动");
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        BluetoothListener bluetoothListener = new BluetoothListener(this);
        bluetoothService = BluetoothService.getInstance(this.context, bluetoothListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is tied to the context passed on first construction; release unregisters it
        // through the same stored context.
        this.context.registerReceiver(mReceiver, filter);

        commandAnalyze = new CommandAnalyze(null);
    }



    /**
     * Marks Return_Data with CommandAnalyze.RESULT_CRCERR and reports error code 2 to the
     * listener; a null argument does nothing. Get_ThroughOrders calls it when exchangeData returns
     * no reply.
     */
    private void CRC_error(CommandReturn Return_Data){
        if(Return_Data!=null) {
            Return_Data.Return_Result = CommandAnalyze.RESULT_CRCERR;//数据校验和错误
            listener.onError(2, "数据校验和错误");
            logger.debug("返回结果"+Util.toHex(Return_Data.Return_Result));
            logger.error("校验和错误");
        }
    }

    /**
     * Encodes each print string with SetFlagData and splits the results into at most two packages
     * by running byte total: totals below 900 go to package 0, totals from 900 to 1799 to package
     * 1. Byte 0 of each package holds its string count. Returns false when a total reaches 1800 or
     * the second package would exceed 900 bytes. Writes prtamount, prtdatasum, printdata1 and
     * printdata2 for Set_PtrData.
     */
    private static boolean EncodeData(int iprtnum, String[] prtstr) {
        prtamount=iprtnum;
        byte[][] strBytes = new byte[prtstr.length][];

        for(int i=0;i<prtstr.length;i++){
            // The array made here is replaced at once by SetFlagData's result, whose length is the
            // GB2312 byte count rather than the character count.
            strBytes[i] = new byte[prtstr[i].length()];
            strBytes[i] = SetFlagData(prtstr[i]);
        }

        boolean done=false;
        int offset1 = 1;
        int offset2 = 1;
        int sum1=0;
        int dotnum1=0;
        int doffset=0;
        int sum2=0;
        int dotnum2=0;
        // Worked case: byte lengths 500, 300 and 400 give totals 500 and 800 (package 0,
        // dotnum1=1, doffset=800) and 1200 (package 1, dotnum2=2-1=1, sum2=400), so printdata1 is
        // 801 bytes starting with 2 and printdata2 is 401 bytes starting with 1.
        for(int i=0;i<prtstr.length;i++){
            sum1 += strBytes[i].length;
            // Integer division sorts the running total into a package number; a third group stops
            // encoding with false before any buffer is built.
            prtdatasum = sum1/900;
            if(prtdatasum==0){
                dotnum1=i;
                doffset=sum1;
            }else if(prtdatasum==1){
                dotnum2=i-dotnum1;
                sum2=sum1-doffset;
            }else{
                return done;
            }
        }

        // Runs once when prtdatasum is 0 and twice when it is 1, as prtdatasum keeps the group of
        // the last string after the loop above.
        for (int i = 0; i <= prtdatasum; i++) {
            if(i==0){
                printdata1 = new byte[doffset+1];
                // dotnum1 is the index of the last string in package 0, so the string count is one
                // more.
                printdata1[0] = (byte) (dotnum1+1);
                for(int j=0;j<=dotnum1;j++){
                    System.arraycopy(strBytes[j],0,printdata1,offset1,strBytes[j].length);
                    offset1 += strBytes[j].length;
                }
            }else{
                printdata2 = new byte[sum2+1];
                printdata2[0] = (byte) dotnum2;
                // Package 1 holds the strings after dotnum1 up to dotnum1 plus dotnum2, dotnum2
                // being their count.
                for(int j=dotnum1+1;j<=dotnum2+dotnum1;j++){
                    System.arraycopy(strBytes[j],0,printdata2,offset2,strBytes[j].length);
                    offset2 += strBytes[j].length;
                }
            }
        }

        // Returns false when the second package plus its count byte would exceed 900 bytes; with
        // one package sum2 is 0 and the check passes.
        return (sum2+1)>900?false:true;

    }

    /**
     * Marks Return_Data with CommandAnalyze.RESULT_EXIT and reports it through the listener's
     * onTimeout callback; a null argument does nothing.
     */
    private  void Exit_error(CommandReturn Return_Data){
        if(Return_Data!=null) {
            Return_Data.Return_Result = CommandAnalyze.RESULT_EXIT;//用户退出
            listener.onTimeout();
            logger.debug("返回结果"+Util.toHex(Return_Data.Return_Result));
            logger.error("用户退出");
        }
    }

    /**
     * Synchronized lazy singleton. The context and listener are used only on the first call after
     * class load or after release; later calls return the existing instance unchanged, so
     * setlistener is the way to swap the listener.
     */
    public static synchronized BLECommandController GetInstance(Context context,CommunicationListener listener) {
        if (m_Instance == null) {
            m_Instance = new BLECommandController(context,listener);
        }
        return m_Instance;
    }


    /**
     * Fills an existing CommandReturn from a comm_read frame, unlike
     * commandAnalyze.Parse_Preliminary, which returns a new object. Used where the caller keeps
     * its own CommandReturn, as in Cmd_Display, getReadICDetail and getTerminalCheckSum.
     */
    private void Parse_Preliminary(byte[] recvdata,CommandReturn Return_Data) {

        Return_Data.Return_Version = Parse_ReturnVersion(recvdata);  //返回的版本
        Return_Data.Return_Cmd = Parse_ReturnCmd(recvdata);  //重复的命令
        Return_Data.Return_Result = Parse_ReturnResult(recvdata);  //返回结果
        Return_Data.Return_RecvData = Parse_ReturnData(recvdata);  //返回结果数据
        Return_Data.Return_CheckValue = Parse_ReturnCheck(recvdata);//校验和
        TypeConversion.byte2hex(Return_Data.Return_Cmd);

    }

    /**
     * Returns the frame's last four bytes as the check value when check_key is set, or null when
     * it is not. Bytes 0 and 1 hold the raw length n added by comm_read, so the buffer is n+2 long
     * and offset n-2 starts its last four bytes; for n=20 bytes 18 to 21 are copied. Lengths below
     * 2 or beyond the buffer give null.
     */
    private byte[] Parse_ReturnCheck(byte[] recvdata) {
        byte[] Return_CheckValue=null;


        if(check_key!=null){//有加密的情况下
            Return_CheckValue=new byte[4];
            int datalen = ((Util.UnB((byte)recvdata[0])<<8)+Util.UnB((byte)recvdata[1]));
            if (datalen < 2 || datalen + 2 > recvdata.length) {
                return null;
            }
            System.arraycopy(recvdata,datalen-2,Return_CheckValue,0,4);
        }

        return Return_CheckValue;
    }

    /**
     * 解析返回的命令字
     */
    private byte[] Parse_ReturnCmd(byte[] recvdata) {
        // The command echo is the two bytes at offsets 3 and 4, after the length header and the
        // version byte at 2.
        int datelen = 2;
        byte[] Return_Cmd = new byte[datelen];
        System.arraycopy(recvdata, 3, Return_Cmd, 0, datelen);
        return Return_Cmd;
    }


    /**
     * Reads the big-endian payload length from bytes 6 and 7 and copies that many bytes from
     * offset 8; bytes 6 and 7 of 0x00 0x0A copy bytes 8 to 17. Returns null when the length is 0
     * or exceeds the bytes after the header, so callers test Return_RecvData for null before
     * parsing further.
     */
    private byte[] Parse_ReturnData(byte[] recvdata){
        byte[] Return_RecvData=null;

        int datalen = ((Util.UnB((byte)recvdata[6])<<8)+Util.UnB((byte)recvdata[7]));

        if(datalen!=0 && datalen <= recvdata.length - 8){
            Return_RecvData=new byte[datalen];
            System.arraycopy(recvdata,8,Return_RecvData,0,datalen);
            return Return_RecvData;
        }else{
            return Return_RecvData;
        }

    }


    /**
     * Encodes a print line as GB2312 and packs its first two bytes into byte 0: the first shifted
     * left four bits, ORed with the low nibble of the second. Byte 1 is replaced by the count of
     * the remaining bytes, which are copied unchanged. The line must encode to at least two bytes.
     * Example: "12AB" is 0x31 0x32 0x41 0x42 and becomes 0x12 0x02 0x41 0x42.
     */
    public static byte[] SetFlagData(String prtstr) {

        byte[] byteString = null;
        try {
            byteString = prtstr.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] data = new byte[byteString.length];
        data[0] = (byte) (byteString[0]<<4 | byteString[1]&0x0F);
        data[1] = (byte) (byteString.length-2);
        System.arraycopy(byteString, 2, data, 2, byteString.length-2);
        return data;
    }

    /**
     * Sends one print package and waits timeout plus three seconds for its reply, so timeout 10
     * waits 13000 ms. From the public Set_PtrData, groupno is the package number and packageno the
     * package count: 1 of 1, or 1 of 2 then 2 of 2.
     */
    private CommandReturn Set_PtrData(int groupno, int packageno, int cursorid, byte[] data, int timeout) {

        CommandReturn Return_Data = new CommandReturn();
        comm_sendcmd(CMD.RQUEST_PRTDATA(groupno, packageno, cursorid, data));

        int delay = timeout + 3;
        byte[] recvdata = comm_read(delay*1000);
        if (recvdata != null) {
            Return_Data = commandAnalyze.Parse_Preliminary(recvdata);
        } else {
            Timeout_error(Return_Data);
        }

        return Return_Data;
    }

    /**
     * Marks Return_Data with CommandAnalyze.RESULT_TIMEOUT and calls the listener's onTimeout; a
     * null argument does nothing. Most commands call it when comm_read or exchangeData returns
     * null.
     */
    private void Timeout_error(CommandReturn Return_Data){
        if(Return_Data!=null) {
            Return_Data.Return_Result = CommandAnalyze.RESULT_TIMEOUT;//超时
            listener.onTimeout();
            logger.debug("返回结果"+Util.toHex(Return_Data.Return_Result));
            logger.error("命令处理超时");
        }
    }

    /**
     * True for a frame whose command bytes are 0x09 0x07 and whose result byte is 0x0a, the value
     * of RESULT_EXIT. Several other methods test only the two command bytes for the same reply.
     */
    private boolean check_exit(byte[] recvdata){

        if(recvdata[3]==0x09&&recvdata[4]==0x07&&recvdata[5]==0x0a){
            return true;
        }
        return false;
    }

    /**
     * Byte 5 is the result code. It is a signed byte, so callers compare 0x84 as -124 and 0x80 as
     * -128.
     */
    private byte Parse_ReturnResult(byte[] recvdata) {
        return recvdata[5];
    }

    /**
     * Byte 2, right after the two length bytes that comm_read adds.
     */
    private byte Parse_ReturnVersion(byte[] recvdata) {

        return recvdata[2];
    }


    /**
     * Checks the MAC at the end of a reply: the last four bytes are compared with DESede.Checkmac
     * over the raw frame without its two length bytes and without those four bytes. A 30-byte
     * buffer hashes bytes 2 to 25 and compares with 26 to 29. A null key accepts any frame, frames
     * under six bytes fail, and an exception reports error -1 to the listener and returns false.
     */
    private boolean Parse_VerifyResult(byte[] recvdata,byte[] mackey) {
        if(mackey==null){
            return true;
        }
        boolean iVerifyResult = false;
        if (recvdata == null || recvdata.length < 6) {
            return iVerifyResult;
        }
        byte[] temp1 = new byte[4];
        System.arraycopy(recvdata,recvdata.length-4,temp1,0,4);

        int datalen1 = recvdata.length-6;
        byte[] temp2 = new byte[datalen1];
        System.arraycopy(recvdata, 2, temp2, 0, datalen1);
        try {
            byte[] temp3 = DESede.Checkmac(temp2,mackey);
            iVerifyResult = Arrays.equals(temp1, temp3);
        } catch (Exception e) {
            listener.onError(-1, "未知错误");
            e.printStackTrace();
        }
        return iVerifyResult;
    }

    /**
     * Writes one request to the connected device. It is synchronized on the controller, as are
     * comm_read and exchangeData, so a send waits while another thread is blocked in one of them.
     * When calmac1 throws, the exception is printed and nothing is written.
     */
    private synchronized void comm_sendcmd(byte[] sendData){
        if(check_key!=null){        //MAC计算
            try {
                byte[] cmd= DESede.calmac1(sendData,check_key);
                bluetoothService.write(cmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            bluetoothService.write(sendData);
        }
    }

    /**
     * Same as comm_sendcmd but writes to the given address through writeTo;
     * getTerminalTypeReI21(String) sends this way.
     */
    private synchronized void comm_sendcmd(byte[] sendData,String address){
        if(check_key!=null){        //MAC计算
            try {
                byte[] cmd= DESede.calmac1(sendData,check_key);

                bluetoothService.writeTo(cmd,address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{

            bluetoothService.writeTo(sendData, address);
        }
    }

    /**
     * Same MAC step as comm_sendcmd, but writes through writeBigData.
     */
    private synchronized void comm_sendcmdBigDataTest(byte[] sendData){
        logger.debug("Bluetooth comm_sendcmd");
        if(check_key!=null){        //MAC计算
            try {
                byte[] cmd= DESede.calmac1(sendData,check_key);
                bluetoothService.writeBigData(cmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            bluetoothService.writeBigData(sendData);
        }
    }


    /**
     * Waits up to timeout milliseconds for one reply and prefixes it with its length as two
     * big-endian bytes, which is why every parser finds the result at byte 5 and the payload from
     * byte 8. A 300-byte reply gets header 0x01 0x2C. Returns null when the service returns
     * nothing.
     */
    private synchronized byte[] comm_read(long timeout) {
        logger.debug("Bluetooth comm_sendcmd");
        byte[] temp;

        temp = bluetoothService.read((int) timeout);

        if (temp != null) {
            // 前两个字节写入数据长度
            byte[] resdata = new byte[temp.length+2];
            resdata[0] = (byte) (temp.length / 256);
            resdata[1] = (byte) (temp.length % 256);
            System.arraycopy(temp, 0, resdata, 2, temp.length);
            logger.debug("Bluetooth comm_sendcmd temp: "+Util.BinToHex(temp));
            return resdata;
        }

        return null;
    }

    /**
     * Sends and receives in one BluetoothService.exchange call after a 100 ms pause, with the MAC
     * step of comm_sendcmd and the length header of comm_read. Returns null when the exchange
     * gives nothing or calmac1 throws.
     */
    private synchronized byte[] exchangeData(byte[] sendData,long timeout){
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        logger.debug("------itron send:"+Util.BinToHex(sendData, 0, sendData.length));
        byte[] temp=null;
        if(check_key!=null){        //MAC计算
            try {
                byte[] cmd= DESede.calmac1(sendData,check_key);
                temp = bluetoothService.exchange(cmd,(int)timeout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            temp = bluetoothService.exchange(sendData,(int)timeout);
        }

        if (temp != null) {
            byte[] resdata = new byte[temp.length+2];
            resdata[0] = (byte) (temp.length / 256);
            resdata[1] = (byte) (temp.length % 256);
            System.arraycopy(temp, 0, resdata, 2, temp.length);
            return resdata;
        }

        return null;
    }

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Handles the broadcasts registered in the constructor. Found devices, discovery end and
		// adapter switch-on go to the search listener; bond and scan-mode changes are only logged,
		// and ACL disconnects match no branch.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				logger.debug("recv ACTION_FOUND");
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null && dsl != null) {
					logger.debug("BLT name: " + device.getName()
							+ "===========mac :" + device.getAddress());
					// bltDevicesList is created by searchDevices together with dsl, so it exists
					// whenever dsl is set; contains uses BluetoothDevice equality so each device
					// is reported once per search.
					if (!bltDevicesList.contains(device)) {
						bltDevicesList.add(device);
						dsl.discoverOneDevice(new DeviceInfo(device.getName(),
								device.getAddress()));
					}
				}
			}
			// When discovery is finished
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				logger.debug("recv ACTION_DISCOVERY_FINISHED");
				if (dsl != null) {
					dsl.discoverComplete();
				}
			}
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only the bonding and bonded states are logged; other bond states pass silently.
                switch (btd.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        logger.debug("mReceiver ACTION_BOND_STATE_CHANGED BLUETOOTH PAIRING");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        logger.debug("mReceiver ACTION_BOND_STATE_CHANGED BLUETOOTH PAIRED");
                        break;
                }
            }
            else if(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)){
                int scanmode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE,-1);
                logger.debug("mReceiver ACTION_SCAN_MODE_CHANGED scan mode:"+scanmode);
            }
            else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,-1);
                logger.debug("mReceiver ACTION_STATE_CHANGED bt state:"+state);
                // Only STATE_ON is forwarded, as openComplete on the search listener; other
                // adapter states are only logged.
                if(state == BluetoothAdapter.STATE_ON){
                    if(dsl != null){
                        dsl.openComplete();
                    }
                }

            }
        }
    };

    /**
     * Reads the acknowledgement for the last request within NORMAL_TIMEOUT. Result byte 0x80 sets
     * check_success; a null read or any other result sets check_false. The frame is kept in
     * Ack_Recv either way, so callers can report the device's own result on rejection.
     */
    private AckData isAcceptSuccess() {
        AckData ackdata = new AckData(this);
        byte[] temp = comm_read(NORMAL_TIMEOUT);
        ackdata.Ack_Recv = temp;
        if(temp==null){
            logger.error("recv ack null");
            ackdata.AckOK = check_false;
        }else if(commandAnalyze.Parse_ReturnResult(temp)==(byte)0x80){
            logger.error("recv ack ok");
            ackdata.AckOK = check_success;
        }else{
            logger.error("recv ack false");
            ackdata.AckOK = check_false;
        }

        return ackdata;
    }

    /**
     * Parses Build.VERSION.SDK and returns 0 when it is not a number.
     */
    private int getSDKVersionNumber() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

    /**
     * Sends GET_TERMINAL_TYPE and parses the reply with parseTerminalType; with no reply it
     * returns a fresh ReturnData whose fields keep their defaults.
     */
    private ReturnData getTerminalTypeRe(){
        logger.debug("getTerminalTypeRe");

        ReturnData gad = new ReturnData();
        comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE);
        byte []receiveData = comm_read(NORMAL_TIMEOUT);
        if (receiveData != null) {
            logger.debug("receiveData: "+ Util.BinToHex(receiveData, 0, receiveData.length));
            gad = parseTerminalType(receiveData);
        }else{
            logger.debug("获取数据异常");
        }

        return gad;
    }

    /**
     * Parses one IC record reply into rd. Byte 8 equal to 0 marks the last package, byte 9 picks
     * the record attribute (1, 2 or 3; other values leave it unset), byte 10 is the record count
     * and byte 11 the fixed length of each record, packed from byte 12. Count 2 and length 5 put
     * records at 12 to 16 and 17 to 21, so the frame needs at least 22 bytes. A nonzero result
     * returns before parsing.
     */
    private CommandReturn parseIcRecord(CommandReturn rd, byte[] terminalResponse) {
        rd.Return_Result = terminalResponse[5];
        if(rd.Return_Result!=0){//失败退出
            return rd;
        }
        rd.isLastPackage = terminalResponse[8]==0?true:false;
        if(terminalResponse[9]==1){
            rd.icRecordAttribute = IcRecordAttribute.DIAN_ZHI_XIAN_JIN;
        }else if(terminalResponse[9]==2){
            rd.icRecordAttribute = IcRecordAttribute.TRADE_RECORD;
        }else if(terminalResponse[9]==3){
            rd.icRecordAttribute = IcRecordAttribute.QUAN_CUN_CORD;
        }
        byte count = terminalResponse[10];
        rd.icRecordContent = new ArrayList();
        int index = 11;
        byte everLength = terminalResponse[index++];
        // A negative record length or records past the buffer end set RESULT_DATALENERR; a
        // negative count passes this check and yields an empty list.
        if (everLength < 0 || index + count * everLength > terminalResponse.length) {
            rd.Return_Result = RESULT_DATALENERR;
            return rd;
        }
        for(int i=0;i<count;i++){
            byte[] everRecord = new byte[everLength];
            System.arraycopy(terminalResponse, index, everRecord, 0, everRecord.length);
            index+=everRecord.length;
            rd.icRecordContent.add(everRecord);
        }
        return rd;
    }

    /**
     * Reads a 20-byte value into csn from byte 8, then a KSN of declared length minus 27 bytes,
     * then a 7-byte version; 20 plus 7 is the 27. A declared length of 37 gives a 10-byte KSN at
     * bytes 28 to 37 and the version at 38 to 44. Lengths below 27 or past the buffer set
     * RESULT_DATALENERR, after the result byte has been stored.
     */
    private void parseKsnForHanyin(byte[] returnData, CommandReturn gad) {
        gad.Return_Result = returnData[5];
        int length = returnData[6]<<8;
        length+=returnData[7];
        if (length < 27 || length + 8 > returnData.length) {
            gad.Return_Result = RESULT_DATALENERR;
            return;
        }

        gad.csn = new byte[20];
        System.arraycopy(returnData, 8, gad.csn, 0, gad.csn.length);

        int csnLen = 8+gad.csn.length;
        int ksnLen = length-27;
        gad.ksn = new byte[ksnLen];
        System.arraycopy(returnData, csnLen, gad.ksn, 0, gad.ksn.length);

        int index = csnLen+ gad.ksn.length;
        gad.Return_TerVersion = new byte[7];
        System.arraycopy(returnData, index, gad.Return_TerVersion, 0, gad.Return_TerVersion.length);
    }

    /**
     * On result 0 splits the payload into an 8-byte key at byte 8 and the remaining declared
     * length minus 8 bytes as the value from byte 16, so length 20 gives a 12-byte value. Declared
     * lengths under 8 or past the buffer set RESULT_DATALENERR.
     */
    private CommandReturn parseListData(byte[] returnData) {
        CommandReturn gad = new CommandReturn();
        gad.Return_Result = returnData[5];
        if(gad.Return_Result !=0){
            return gad;
        }
        int length = (0xFF&returnData[6])<<8;
        length+=(0xFF&returnData[7]);
        if (length < 8 || length + 8 > returnData.length) {
            gad.Return_Result = RESULT_DATALENERR;
            return gad;
        }

        gad.yeepayKey = new byte[8];
        System.arraycopy(returnData, 8, gad.yeepayKey,  0,gad.yeepayKey.length);

        gad.yeepayValue = new byte[length-8];
        System.arraycopy(returnData, 8+8, gad.yeepayValue, 0,gad.yeepayValue.length);

        return gad;
    }

    /**
     * Reads a KSN of declared length minus 7 bytes from byte 8 followed by a 7-byte version;
     * length 17 gives a 10-byte KSN at 8 to 17 and the version at 18 to 24. Lengths under 7 or
     * past the buffer set RESULT_DATALENERR.
     */
    private void parseKsn(byte[] returnData, CommandReturn gad) {
        gad.Return_Result = returnData[5];
        int length = returnData[6]<<8;
        length+=returnData[7];
        if (length < 7 || length + 8 > returnData.length) {
            gad.Return_Result = RESULT_DATALENERR;
            return;
        }
        int ksnLen = length-7;
        gad.ksn = new byte[ksnLen];
        System.arraycopy(returnData, 8, gad.ksn, 0, gad.ksn.length);
        int index = 8+gad.ksn.length;
        gad.Return_TerVersion = new byte[7];
        System.arraycopy(returnData, index, gad.Return_TerVersion, 0, gad.Return_TerVersion.length);
    }



    /**
     * Parses a successful transaction frame through parseStatEmvSwiperThirdEx, then post-processes
     * it: picks track lengths, splits a random off the track data, and, with huifu set, cuts
     * encrypted tracks to their plain lengths. type and cus decide where the random comes from. A
     * non-success ack from the inner parser is returned unchanged.
     */
    private ReturnData parseStatEmvSwiperSecondEx(byte[] rcvData, int packageIdx, ProtocolType type, Customer cus) {
        ReturnData result = new ReturnData();
        result.setReceiveData(rcvData);
        byte ackResultCode = rcvData[5];
        result.setAckResult(ackResultCode);
        boolean[] controlFlag = new boolean[8];
        if (ackResultCode == 0x00) {// 执行成功
            // The inner parser builds its own ReturnData, replacing the one set up above.
            result = parseStatEmvSwiperThirdEx(rcvData);
            logger.debug("刷卡数据解析完成，正返回显示到界面");
            if (result.getAckResult() != 0x00) {// 非成功或者取消操作，则直接返回
                return result;
            }
            // 正执行刷卡返回
        } else if (ackResultCode == 0x00) {
            logger.debug("已刷卡，返回刷卡数据");
            // 控制标志
            byte[] controlFlags = {rcvData[8], rcvData[9], rcvData[10], rcvData[11]};
            result.setControlFlag(controlFlags);
            // 卡类型
            byte cardType = rcvData[12];
            result.setCardType(cardType);
            // 磁道数据长度
            byte cardDataLength = rcvData[13];
            result.setCardDataLength(cardDataLength);
            // 磁道数据
            byte[] cardData = new byte[cardDataLength];
            System.arraycopy(rcvData, 14, cardData, 0, cardData.length);
            result.setCardData(cardData);

            String controlFlagBinStr = Util.byteToBinaryStr(controlFlags[0]);
            char[] controlFlagChar = controlFlagBinStr.toCharArray();
            for (int i = 7; i >= 0; i--) {//遍历控制标志(每一个BIT),并依次赋值
                if (controlFlagChar[i] == '1') {
                    controlFlag[7 - i] = true;
                } else {
                    controlFlag[7 - i] = false;
                }
            }
            int idx = 14 + cardDataLength;
            if (controlFlag[7]) { // 是否上送磁道密文长度
                logger.debug("终端上送磁道密文长度");
                byte[] cardTrackEncypedLengths = new byte[3];// 三磁道密文长度
                System.arraycopy(rcvData, idx, cardTrackEncypedLengths, 0, cardTrackEncypedLengths.length);
                result.setCardTrackEncypedLength(cardTrackEncypedLengths);
                idx = idx + cardTrackEncypedLengths.length;
            } else {
                logger.debug("终端不上送磁道密文长度");
            }

            if (controlFlag[3]) { // 是否上送磁道原始长度
                logger.debug("终端上送磁道的原始长度");
                byte[] cardTrackLengths = new byte[3];// 三磁道长度
                System.arraycopy(rcvData, idx, cardTrackLengths, 0, cardTrackLengths.length);
                result.setCardTrackLength(cardTrackLengths);
                idx = idx + cardTrackLengths.length;
            } else {
                logger.debug("终端不上送磁道的原始长度");
            }

            byte[] cardValidDate = new byte[4];// 卡有效期
            System.arraycopy(rcvData, idx, cardValidDate, 0, cardValidDate.length);
            result.setCardValidDate(cardValidDate);
            idx = idx + cardValidDate.length;
            byte cardNoLength = rcvData[idx];// 卡号长度
            result.setCardNoLength(cardNoLength);
            idx = idx + 1;
            byte[] cardNo = new byte[cardNoLength];// 卡号
            System.arraycopy(rcvData, idx, cardNo, 0, cardNo.length);
            result.setCardNoData(cardNo);
            idx = idx + cardNo.length;
            if (!controlFlag[5]) { // PAN字段控制位 0
                byte[] pan = new byte[8];
                System.arraycopy(rcvData, idx, pan, 0, pan.length);
                result.setPan(pan);
                idx = idx + pan.length;
            }

            byte ksnLength = rcvData[idx];// KSN长度
            result.setKsnLength(ksnLength);
            idx = idx + 1;
            byte[] ksn = new byte[ksnLength];// KSN
            System.arraycopy(rcvData, idx, ksn, 0, ksn.length);
            result.setKsn(ksn);
            idx = idx + ksn.length;
            if (controlFlag[1]) { // MAC控制字段位opt01不为0 ，这里才有MAC字段
                byte[] mac = new byte[8];// mac
                System.arraycopy(rcvData, idx, mac, 0, mac.length);
                result.setMac(mac);
            }

        }

        byte[] ksnHexByte = result.getKsn();
        String ksnHex = "";
        if (ksnHexByte != null) {
            ksnHex = Util.BinToHex(ksnHexByte, 0, ksnHexByte.length);
        }

        String cardDataHex = "";
        byte[] cardData = result.getCardData();
        if (cardData != null) {
            cardDataHex = Util.BinToHex(cardData, 0, cardData.length);
        }

        byte[] trackEnLen = result.getCardTrackEncypedLength();
        // 磁道长度默认取密文长度，若上送了原始长度则以原始长度为准
        byte track1len = 0, track3len = 0;
        int track2nlen = 0;
        if (trackEnLen != null && trackEnLen.length >= 3) {
            track1len = trackEnLen[0];
            track2nlen = trackEnLen[1];
            track3len = trackEnLen[2];
        }

        byte[] trackLen = result.getCardTrackLength();
        if (trackLen != null && trackLen.length >= 3) {
            track1len = trackLen[0];
            track2nlen = trackLen[1];
            track3len = trackLen[2];
        }

        String randomHex = "";
        byte[] randomData = result.getRandomData();
        if (randomData != null) {
            randomHex = Util.BinToHex(randomData, 0, randomData.length);
        }
        String cardNoHex = "";
        byte[] cardNo = result.getCardNoData();
        if (cardNo != null) {
            cardNoHex = new String(cardNo);
        }
        String cardPan = "";
        byte[] panHexByte = result.getPan();
        if (panHexByte != null) {
            cardPan = Util.BinToHex(panHexByte, 0, panHexByte.length);
        }
        String cardValidDateHex = "";
        byte[] cardValidDate = result.getCardValidDate();
        if (cardValidDate != null) {
            cardValidDateHex = new String(cardValidDate);
        }

        String macHex = "";
        byte[] mac = result.getMac();
        if (mac != null) {
            macHex = Util.BinToHex(mac, 0, mac.length);
        }

        byte cardType = result.getCardType();
        byte[] cardSeriNo = result.getCardSeriNo();
        byte[] ic55 = result.getIc55Data();

        // Bit 0x10 of control byte 0 clear means a random travels with the track. For the two
        // Customer values tested here the random comes from the separately parsed random field;
        // for a null or PROTOCOL_32 type the last randomlength bytes of the track hex are cut off
        // as the random. With randomlength 4 and 40 hex digits, the last 8 digits become the
        // random and the first 32 stay as track.
        if ((result.getControlFlag()[0] & 0x10) != 0x10) {// 0x10不上送磁道的随机数
            logger.debug("磁道原始数据:" + cardDataHex);
            if (cus != null && (cus == Customer.HAN_YIN || cus == Customer.HAN_XIN)) {
                randomHex = Util.BinToHex(result.getRandom());
                result.setRandomData(Util.HexToBin(randomHex));
            } else if (type == null || type == ProtocolType.PROTOCOL_32) {
                randomHex = cardDataHex.substring(cardDataHex.length() - (randomlength << 1));
                result.setRandomData(Util.HexToBin(randomHex));
                cardDataHex = cardDataHex.substring(0, cardDataHex.length() - (randomlength << 1));
            }
            // Stores the track without the random; when neither branch above applies, the track is
            // stored unchanged.
            result.setCardData(Util.HexToBin(cardDataHex));// 截掉随机数后的磁道数据
        } else {
            logger.debug("磁道明文");
        }

        logger.debug("ksn:" + ksnHex);
        logger.debug("磁道:" + cardDataHex);
        logger.debug("1磁道长度:" + track1len);
        logger.debug("2磁道长度:" + track2nlen);
        logger.debug("zhong lan test");
        logger.debug("3磁道长度:" + track3len);
        logger.debug("随机数:" + randomHex);
        logger.debug("卡号:" + cardNoHex);
        if (cardPan != null) {
            logger.debug("PAN:" + cardPan);
        }
        logger.debug("卡有效期:" + cardValidDateHex);
        if (macHex != null) {
            logger.debug("MAC:" + macHex);
        }
        logger.debug("卡类型:" + cardType);
        if (cardSeriNo != null) {
            logger.debug("卡序列号:" + Util.BinToHex(cardSeriNo, 0, cardSeriNo.length));
        }
        if (ic55 != null) {
            logger.debug("IC卡55域数据:" + Util.BinToHex(ic55, 0, ic55.length));
        }

        // Cuts the track hex to plain lengths. Encrypted lengths are in bytes and doubled into hex
        // digits, while plain lengths are used directly as hex-digit counts. An encrypted track 2
        // of 20 bytes gives 40 digits; a plain length of 37 is odd, so a 0 digit is appended and
        // 38 digits, 19 bytes, are kept.
        if (huifu) {
            byte cardTrackEncryptLength = result.getCardTrackEncypedLength()[1];
            String cardTrackEncrypt = cardDataHex.substring(0, ((result.getCardTrackEncypedLength()[1]) << 1));
            logger.debug("2磁道密文长度:" + cardTrackEncryptLength + "2磁道明文长度:" + track2nlen);
            logger.debug("2磁道密文" + cardTrackEncrypt);
            logger.debug("2磁道明文" + cardTrackEncrypt.substring(0, track2nlen));
            byte track3EncryptLength = result.getCardTrackEncypedLength()[2];
            if (track3EncryptLength > 0) {

                String track3encrypt = cardDataHex.substring((cardTrackEncryptLength) << 1);
                logger.debug("3磁道密文长度:" + track3EncryptLength + "3磁道明文长度:" + track3len);
                logger.debug("3磁道密文" + track3encrypt);
                logger.debug("3磁道明文" + track3encrypt.substring(0, track3len));
                result.setCardData(Util.HexToBin(cardTrackEncrypt.substring(0, track2nlen) + track3encrypt.substring(0, track3len)));
            } else {
                if (track2nlen % 2 == 1) {
                    logger.debug("2磁道为奇数补0");
                    track2nlen++;
                    cardTrackEncrypt += 0;
                }
                result.setCardData(Util.HexToBin(cardTrackEncrypt.substring(0, track2nlen)));
            }

            // Replaces the encrypted length triple with the plain lengths used above, entry 0 left
            // as 0, so callers read the lengths of the trimmed data.
            byte[] temp = new byte[3];
            temp[1] = (byte) track2nlen;
            temp[2] = (byte) track3len;
            result.setCardTrackEncypedLength(temp);
        }

        return result;
    }


	/***************************************************************************
	 * 刷卡，返回数据解析
	 */
	private ReturnData parseStatEmvSwiperThirdEx(byte[] receiveData) {
		// Walks the transaction payload with a running index. Byte 12 picks the layout: 0x01 is
		// the contact layout; a value whose low two bits are 3 is the contactless layout, split
		// again by bit 0x10; anything else uses a shorter layout without serial number, CVM or
		// field 55. Optional fields exist only when their control-flag bit is set, so each flag
		// test must stay in order with the field it guards.
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		byte ackResult = receiveData[5];
		returnData.setAckResult(ackResult);
		byte cardTypeByte = receiveData[12];
		if (ackResult == 0x00) {
			// In this layout offsets are written as 14 plus index_cardData, 14 being where the
			// track data starts, and index_cardData counts the bytes consumed after it.
			if (cardTypeByte == 0x01) {// 接触式
				byte[] controlFlag = new byte[4];
				controlFlag[0] = receiveData[8];
				controlFlag[1] = receiveData[9];
				controlFlag[2] = receiveData[10];
				controlFlag[3] = receiveData[11];
				returnData.setControlFlag(controlFlag);
				returnData.setCardType(receiveData[12]);
				byte[] byte_len = new byte[1];
				byte_len[0] = receiveData[13];// 磁道加密数据长度
				returnData.setCardDataLength(byte_len[0]);
				byte[] cardData = new byte[byte_len[0] & 0xff];
				System.arraycopy(receiveData, 14, cardData, 0, cardData.length);
				returnData.setCardData(cardData);
				String controlFlagBinary0 = Util.byteToBinaryStr(controlFlag[0]);
				char[] buffer_controlFlagBinary0 = controlFlagBinary0.toCharArray();
				String controlFlagBinary3 = Util.byteToBinaryStr(controlFlag[3]);
				char[] buffer_controlFlagBinary3 = controlFlagBinary3.toCharArray();
				boolean controlFlagBinary0Bool[] = new boolean[8];
				boolean controlFlagBinary3Bool[] = new boolean[8];
				// 按位展开控制标志，下标0为最低位
				for (int i = 7; i >= 0; i--) {
					if (buffer_controlFlagBinary0[i] == '1') {
						controlFlagBinary0Bool[7 - i] = true;
					} else {
						controlFlagBinary0Bool[7 - i] = false;
					}

					if (buffer_controlFlagBinary3[i] == '1') {
						controlFlagBinary3Bool[7 - i] = true;

					} else {
						controlFlagBinary3Bool[7 - i] = false;

					}
				}
				// Example: control byte 0 of 0x82 sets bits 7 and 1, so the three encrypted
				// lengths and the closing MAC are present, the original lengths are absent, and
				// the PAN is present because bit 5 is clear.
				int index_cardData = byte_len[0] & 0xff;
				// Bit 1 of control byte 3 adds a length-prefixed random right after the track
				// data; the index moves past both the length byte and the random.
				if (controlFlagBinary3Bool[1] == true) {
					byte RandLength = receiveData[14 + index_cardData];
					returnData.setRandomLen(RandLength);
					byte tmp[] = new byte[RandLength & 0xff];
					int randomStartIndex = 1 + 14 + index_cardData;
					index_cardData += tmp.length + 1;
					System.arraycopy(receiveData, randomStartIndex, tmp, 0, tmp.length);
					returnData.setRandom(tmp);
				}
				if (controlFlagBinary0Bool[7] == true) {
					byte tmp[] = new byte[3];
					System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
					returnData.setCardTrackEncypedLength(tmp);
					index_cardData += 3;
				}

				if (controlFlagBinary0Bool[3] == true) {
					logger.debug("\u7ec8\u7aef\u4e0a\u9001\u78c1\u9053\u7684\u539f\u59cb\u957f\u5ea6");
					byte tmp[] = new byte[3];
					System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
					returnData.setCardTrackLength(tmp);
					index_cardData += 3;
				} else {
					logger.debug("\u7ec8\u7aef\u4e0d\u4e0a\u9001\u78c1\u9053\u7684\u539f\u59cb\u957f\u5ea6");
				}
				byte[] tmp = new byte[4];
				System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
				returnData.setCardValidDate(tmp);
				index_cardData += 4;

				byte[] CardNoLength = new byte[1];
				CardNoLength[0] = receiveData[14 + index_cardData];
				returnData.setCardNoLength(CardNoLength[0]);
				index_cardData += 1;

				byte[] cardnoDdata = new byte[CardNoLength[0] & 0xff];
				System.arraycopy(receiveData, 14 + index_cardData, cardnoDdata, 0, cardnoDdata.length);
				returnData.setCardNoData(cardnoDdata);
				index_cardData += cardnoDdata.length;
				// A clear bit 5 means an 8-byte PAN follows the card number.
				if (!controlFlagBinary0Bool[5]) {
					byte PAN[] = new byte[8];
					System.arraycopy(receiveData, 14 + index_cardData, PAN, 0, PAN.length);
					returnData.setPan(PAN);
					index_cardData += PAN.length;
				}
				byte CardSeriNoLength[] = new byte[1];
				CardSeriNoLength[0] = receiveData[14 + index_cardData];
				returnData.setCardSeriNoLength(CardSeriNoLength[0]);
				index_cardData += 1;
				byte CardSeriNo[] = new byte[CardSeriNoLength[0] & 0xff];
				System.arraycopy(receiveData, 14 + index_cardData, CardSeriNo, 0, CardSeriNo.length);
				returnData.setCardSeriNo(CardSeriNo);
				index_cardData += CardSeriNo.length;

				byte CVM[] = new byte[3];
				System.arraycopy(receiveData, 14 + index_cardData, CVM, 0, CVM.length);
				returnData.setCvm(CVM);
				index_cardData += CVM.length;
				byte[] lenByte = new byte[2];
				lenByte[0] = receiveData[14 + index_cardData];
				lenByte[1] = receiveData[15 + index_cardData];
				// Two-byte big-endian length of the field 55 data; the next line turns a negative
				// low byte into 0 to 255, the same effect as masking with 0xff.
				int ic55_len = (lenByte[0] & 0xff) << 8;
				ic55_len += lenByte[1] < 0 ? lenByte[1] + 256 : lenByte[1];
				returnData.setIc55DataLength(ic55_len);
				index_cardData += 2;
				byte IC55[] = new byte[ic55_len];
				System.arraycopy(receiveData, 14 + index_cardData, IC55, 0, IC55.length);
				returnData.setIc55Data(IC55);
				index_cardData += IC55.length;

				byte[] KsnLen = new byte[1];
				KsnLen[0] = receiveData[14 + index_cardData];
				returnData.setKsnLength(KsnLen[0]);
				index_cardData += 1;
				byte[] Ksn = new byte[KsnLen[0] & 0xff];
				System.arraycopy(receiveData, 14 + index_cardData, Ksn, 0, Ksn.length);
				returnData.setKsn(Ksn);
				index_cardData += Ksn.length;
				// Bit 1 of control byte 0 adds an 8-byte MAC; it is the last field, so the index
				// is not advanced after it.
				if (controlFlagBinary0Bool[1] == true) {
					byte MAC[] = new byte[8];
					System.arraycopy(receiveData, 14 + index_cardData, MAC, 0, MAC.length);
					returnData.setMac(MAC);
				}

			} else {// 非接

				byte[] controlFlag = new byte[4];
				controlFlag[0] = receiveData[8];
				controlFlag[1] = receiveData[9];
				controlFlag[2] = receiveData[10];
				controlFlag[3] = receiveData[11];
				returnData.setControlFlag(controlFlag);
				// Only the low two bits give the card type here; value 3 takes the contactless
				// path, and bits 0x20 and 0x10 of the same byte are tested below.
				byte cardType = (byte) (receiveData[12] & ((byte) 3));
				returnData.setCardType(cardType);
				if (cardType == 3) {
					logger.debug("\u975e\u63a5\u5361");
					// Bit 0x20 only changes what is logged.
					if ((receiveData[12] & ((byte) 32)) == ((byte) 32)) {
						logger.debug("\u7ec8\u7aef\u662f\u5426\u5b58\u5728\u5f85\u4e0a\u9001\u7684\u8131\u673a\u4ea4\u6613 :\u662f");
					} else {
						logger.debug("\u7ec8\u7aef\u662f\u5426\u5b58\u5728\u5f85\u4e0a\u9001\u7684\u8131\u673a\u4ea4\u6613 :\u5426");
					}
					// Bit 0x10 selects a layout with a result byte at 13. Values 1 and 3 parse the
					// same fields, 2 carries only a reason byte at 14, and any other value returns
					// with just the ack, control flags and card type set. Without the bit, the
					// track length sits at 13 directly.
					if ((receiveData[12] & ((byte) 16)) == ((byte) 16)) {
						logger.debug("\u5361\u4ea4\u6613\u65b9\u5f0f :\u8131\u673a\t");
						returnData.setNfcResult(receiveData[13]);
						if (returnData.getNfcResult() == 1) {
							returnData.setTradeTye(TradeType.ONLINE_TRADE);
							logger.debug("\u8054\u673a\u4ea4\u6613");
							byte[] len_byte = new byte[1];
							len_byte[0] = receiveData[14];// 磁道加密数据长度
							byte[] cardData = new byte[len_byte[0] & 0xff];
							System.arraycopy(receiveData, 15, cardData, 0, cardData.length);
							returnData.setCardData(cardData);
							logger.error("\u78c1\u9053\u6570\u636e\u548c\u968f\u673a\u6570: " + Util.BinToHex(cardData));

							// The last four bytes of the track field are also read as the random,
							// then the index moves to the end of the track field. Track length 20
							// puts the track at 15 to 34, the random at 31 to 34, and the next
							// field at 35.
							int index = 15 + cardData.length - 4;
							byte[] randomData = new byte[4];
							System.arraycopy(receiveData, index, randomData, 0, 4);
							returnData.setRandomData(randomData);
							logger.error("\u968f\u673a\u6570: " + Util.BinToHex(randomData));
							index += 4;

							// Both sides promote to the int -128, so this test is true exactly
							// when bit 7 is set despite the signed bytes.
							if ((controlFlag[0] & ((byte) 128)) == ((byte) 128)) {
								logger.error("\u4e0a\u9001\u4e86\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
								byte[] trackLengths = new byte[3];
								System.arraycopy(receiveData, index, trackLengths, 0, trackLengths.length);
								index += trackLengths.length;
								returnData.setCardTrackEncypedLength(trackLengths);
								logger.error("trackLengths: " + Util.BinToHex(trackLengths));

							} else {
								logger.error("\u6ca1\u6709\u4e0a\u9001\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
							}
							if ((controlFlag[0] & ((byte) 8)) == ((byte) 8)) {
								logger.error("\u4e0a\u9001\u4e86\u660e\u6587\u78c1\u9053\u957f\u5ea6");
								byte[] orignalTrackLengths = new byte[3];
								System.arraycopy(receiveData, index, orignalTrackLengths, 0, orignalTrackLengths.length);
								index += orignalTrackLengths.length;

								returnData.setCardTrackLength(orignalTrackLengths);
								logger.error("orignalTrackLengths: " + Util.BinToHex(orignalTrackLengths));

							} else {
								logger.error("\u6ca1\u6709\u4e0a\u9001\u660e\u6587\u78c1\u9053\u957f\u5ea6");
							}
							logger.error("\u6709\u5361\u6709\u6548\u671f");
							byte[] cardValidDate = new byte[4];
							System.arraycopy(receiveData, index, cardValidDate, 0, cardValidDate.length);
							index += cardValidDate.length;
							returnData.setCardValidDate(cardValidDate);
							logger.error("\u5361\u6709\u6548\u671f: " + Util.BinToHex(cardValidDate));

							byte cardNoLength = receiveData[index];
							index += 1;
							byte[] cardNo = new byte[cardNoLength & 0xff];
							System.arraycopy(receiveData, index, cardNo, 0, cardNo.length);
							index += cardNo.length;
							logger.error("\u6709\u5361\u53f7");
							returnData.setCardNoData(cardNo);
							logger.error("\u5361\u53f7 length: " + cardNo.length);

							// Bit 0x20 set means no PAN; clear means an 8-byte PAN follows the
							// card number.
							if ((controlFlag[0] & ((byte) 32)) == ((byte) 32)) {
								logger.error("\u6ca1\u6709pan");
							} else {
								logger.error("\u6709pan");
								byte[] pan = new byte[8];
								System.arraycopy(receiveData, index, pan, 0, pan.length);
								index += pan.length;
								returnData.setPan(pan);
								logger.error("pan: " + Util.BinToHex(pan));

							}
							byte length = receiveData[index];
							index += 1;
							byte[] serialNumber = new byte[length & 0xff];
							System.arraycopy(receiveData, index, serialNumber, 0, serialNumber.length);
							index += serialNumber.length;
							returnData.setCardSeriNo(serialNumber);
							logger.error("\u5361\u5e8f\u5217\u53f7: " + Util.BinToHex(serialNumber));

							byte[] CVM = new byte[3];
							System.arraycopy(receiveData, index, CVM, 0, CVM.length);
							index += CVM.length;
							returnData.setCvm(CVM);
							logger.error("CVM: " + Util.BinToHex(CVM));

							if ((controlFlag[3] & ((byte) 8)) == ((byte) 8)) {// 上送了电子现金余额
								logger.debug("\u4e0a\u9001\u4e86\u7535\u5b50\u73b0\u91d1\u4f59\u989d");
								byte[] electronicCashBalances = new byte[6];
								System.arraycopy(receiveData, index, electronicCashBalances, 0,
										electronicCashBalances.length);
								index += electronicCashBalances.length;

								returnData.setElectronicCashBalances(electronicCashBalances);

								logger.debug("\u7535\u5b50\u73b0\u91d1\u4f59\u989d: " + Util.BinToHex(electronicCashBalances, 0, electronicCashBalances.length));

							} else {
								logger.debug("\u6ca1\u6709\u4e0a\u9001\u7535\u5b50\u73b0\u91d1\u4f59\u989d");

							}
							// The field 55 length is two big-endian bytes, each masked so values
							// above 127 stay positive.
							int ic55_len = ((0xff & receiveData[index]) << 8) + (0xff & receiveData[index + 1]);
							index += 2;
							byte[] ic55 = new byte[ic55_len];
							System.arraycopy(receiveData, index, ic55, 0, ic55_len);
							index += ic55_len;

							returnData.setIc55Data(ic55);
							logger.error("55\u57df: " + Util.BinToHex(ic55));

							byte pasnLen = receiveData[index];
							index += 1;
							byte[] PasmNo = new byte[pasnLen & 0xff];
							System.arraycopy(receiveData, index, PasmNo, 0, PasmNo.length);
							index += PasmNo.length;
							returnData.setPasmNo(PasmNo);
							logger.error("psam\u5361\u53f7: " + Util.BinToHex(PasmNo));

							// Bit 0x20 of control byte 1 adds a length-prefixed terminal number
							// before the optional MAC.
							if ((controlFlag[1] & ((byte) 32)) == ((byte) 32)) {
								byte tLen = receiveData[index];
								index += 1;

								byte[] TerminalNum = new byte[tLen & 0xff];
								System.arraycopy(receiveData, index, TerminalNum, 0, TerminalNum.length);
								index += TerminalNum.length;
								returnData.setTerminalNum(TerminalNum);
								logger.error("\u7ec8\u7aef\u53f7: " + Util.BinToHex(TerminalNum));

							} else {
								logger.error("\u65e0\u7ec8\u7aef\u53f7");
							}

							if ((controlFlag[0] & ((byte) 2)) == ((byte) 2)) {
								byte[] mac = new byte[8];
								System.arraycopy(receiveData, index, mac, 0, mac.length);
								returnData.setMac(mac);
								logger.error("mac: " + Util.BinToHex(mac));

							} else {
								logger.error("\u65e0mac");
							}

						} else if (returnData.getNfcResult() == 2) {
							logger.debug("\u8131\u673a\u4ea4\u6613\u62d2\u7edd");
							byte errorReason = receiveData[14];
							returnData.setOfflineTradeFailExcuse(errorReason);
							returnData.setTradeTye(TradeType.OFFLINE_TRADE);

						} else if (returnData.getNfcResult() == 3) {
							// Result 3 reads the same fields as result 1 and differs only in the
							// trade type set first.
							returnData.setTradeTye(TradeType.OFFLINE_TRADE);
							logger.debug("\u8131\u673a\u6279\u51c6");
							byte[] len_byte = new byte[1];
							len_byte[0] = receiveData[14];// 磁道加密数据长度
							byte[] cardData = new byte[len_byte[0] & 0xff];
							System.arraycopy(receiveData, 15, cardData, 0, cardData.length);
							returnData.setCardData(cardData);
							logger.error("\u78c1\u9053\u6570\u636e\u548c\u968f\u673a\u6570: " + Util.BinToHex(cardData));

							int index = 15 + cardData.length - 4;
							byte[] randomData = new byte[4];
							System.arraycopy(receiveData, index, randomData, 0, 4);
							returnData.setRandomData(randomData);
							logger.error("\u968f\u673a\u6570: " + Util.BinToHex(randomData));
							index += 4;

							if ((controlFlag[0] & ((byte) 128)) == ((byte) 128)) {
								logger.error("\u4e0a\u9001\u4e86\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
								byte[] trackLengths = new byte[3];
								System.arraycopy(receiveData, index, trackLengths, 0, trackLengths.length);
								index += trackLengths.length;
								returnData.setCardTrackEncypedLength(trackLengths);
								logger.error("trackLengths: " + Util.BinToHex(trackLengths));

							} else {
								logger.error("\u6ca1\u6709\u4e0a\u9001\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
							}
							if ((controlFlag[0] & ((byte) 8)) == ((byte) 8)) {
								logger.error("\u4e0a\u9001\u4e86\u660e\u6587\u78c1\u9053\u957f\u5ea6");
								byte[] orignalTrackLengths = new byte[3];
								System.arraycopy(receiveData, index, orignalTrackLengths, 0, orignalTrackLengths.length);
								index += orignalTrackLengths.length;

								returnData.setCardTrackLength(orignalTrackLengths);
								logger.error("orignalTrackLengths: " + Util.BinToHex(orignalTrackLengths));

							} else {
								logger.error("\u6ca1\u6709\u4e0a\u9001\u660e\u6587\u78c1\u9053\u957f\u5ea6");
							}
							logger.error("\u6709\u5361\u6709\u6548\u671f");
							byte[] cardValidDate = new byte[4];
							System.arraycopy(receiveData, index, cardValidDate, 0, cardValidDate.length);
							index += cardValidDate.length;
							returnData.setCardValidDate(cardValidDate);
							logger.error("\u5361\u6709\u6548\u671f: " + Util.BinToHex(cardValidDate));

							byte cardNoLength = receiveData[index];
							index += 1;
							byte[] cardNo = new byte[cardNoLength & 0xff];
							System.arraycopy(receiveData, index, cardNo, 0, cardNo.length);
							index += cardNo.length;
							logger.error("\u6709\u5361\u53f7");
							returnData.setCardNoData(cardNo);
							logger.error("\u5361\u53f7 length: " + cardNo.length);

							if ((controlFlag[0] & ((byte) 32)) == ((byte) 32)) {
								logger.error("\u6ca1\u6709pan");
							} else {
								logger.error("\u6709pan");
								byte[] pan = new byte[8];
								System.arraycopy(receiveData, index, pan, 0, pan.length);
								index += pan.length;
								returnData.setPan(pan);
								logger.error("pan: " + Util.BinToHex(pan));

							}
							byte length = receiveData[index];
							index += 1;
							byte[] serialNumber = new byte[length & 0xff];
							System.arraycopy(receiveData, index, serialNumber, 0, serialNumber.length);
							index += serialNumber.length;
							returnData.setCardSeriNo(serialNumber);
							logger.error("\u5361\u5e8f\u5217\u53f7: " + Util.BinToHex(serialNumber));

							byte[] CVM = new byte[3];
							System.arraycopy(receiveData, index, CVM, 0, CVM.length);
							index += CVM.length;
							returnData.setCvm(CVM);
							logger.error("CVM: " + Util.BinToHex(CVM));

							if ((controlFlag[3] & ((byte) 8)) == ((byte) 8)) {// 上送了电子现金余额
								logger.debug("\u4e0a\u9001\u4e86\u7535\u5b50\u73b0\u91d1\u4f59\u989d");
								byte[] electronicCashBalances = new byte[6];
								System.arraycopy(receiveData, index, electronicCashBalances, 0,
										electronicCashBalances.length);
								index += electronicCashBalances.length;

								returnData.setElectronicCashBalances(electronicCashBalances);

								logger.debug("\u7535\u5b50\u73b0\u91d1\u4f59\u989d: " + Util.BinToHex(electronicCashBalances, 0, electronicCashBalances.length));

							} else {
								logger.debug("\u6ca1\u6709\u4e0a\u9001\u7535\u5b50\u73b0\u91d1\u4f59\u989d");

							}
							int ic55_len = ((0xff & receiveData[index]) << 8) + (0xff & receiveData[index + 1]);
							index += 2;
							byte[] ic55 = new byte[ic55_len];
							System.arraycopy(receiveData, index, ic55, 0, ic55_len);
							index += ic55_len;

							returnData.setIc55Data(ic55);
							logger.error("55\u57df: " + Util.BinToHex(ic55));

							byte pasnLen = receiveData[index];
							index += 1;
							byte[] PasmNo = new byte[pasnLen & 0xff];
							System.arraycopy(receiveData, index, PasmNo, 0, PasmNo.length);
							index += PasmNo.length;
							returnData.setPasmNo(PasmNo);
							logger.error("psam\u5361\u53f7: " + Util.BinToHex(PasmNo));

							if ((controlFlag[1] & ((byte) 32)) == ((byte) 32)) {
								byte tLen = receiveData[index];
								index += 1;

								byte[] TerminalNum = new byte[tLen & 0xff];
								System.arraycopy(receiveData, index, TerminalNum, 0, TerminalNum.length);
								index += TerminalNum.length;
								returnData.setTerminalNum(TerminalNum);
								logger.error("\u7ec8\u7aef\u53f7: " + Util.BinToHex(TerminalNum));

							} else {
								logger.error("\u65e0\u7ec8\u7aef\u53f7");
							}

							if ((controlFlag[0] & ((byte) 2)) == ((byte) 2)) {
								byte[] mac = new byte[8];
								System.arraycopy(receiveData, index, mac, 0, mac.length);
								returnData.setMac(mac);
								logger.error("mac: " + Util.BinToHex(mac));

							} else {
								logger.error("\u65e0mac");
							}

						} else {
							// Any other value of the byte at 13 returns with only the ack, control
							// flags, card type and that byte set.
							return returnData;
						}

					} else {
						logger.debug("\u5361\u4ea4\u6613\u65b9\u5f0f :\u8054\u673a\t");
						returnData.setTradeTye(TradeType.ONLINE_TRADE);

						// Without bit 0x10 there is no result byte, so the track length is at 13
						// and the track from 14, one byte earlier than in the branches above.
						int trackLen = receiveData[13] & 0xff;
						logger.error("trackLen: " + trackLen);
						byte[] cardData = new byte[trackLen];
						System.arraycopy(receiveData, 14, cardData, 0, trackLen);
						returnData.setCardData(cardData);
						logger.error("\u78c1\u9053\u6570\u636e\u548c\u968f\u673a\u6570: " + Util.BinToHex(cardData));

						// Same trailing-random rule: a 20-byte track at 14 to 33 gives the random
						// at 30 to 33 and the next field at 34.
						int index = 14 + trackLen - 4;
						byte[] randomData = new byte[4];
						System.arraycopy(receiveData, index, randomData, 0, 4);
						returnData.setRandomData(randomData);
						logger.error("\u968f\u673a\u6570: " + Util.BinToHex(randomData));
						index += 4;

						if ((controlFlag[0] & ((byte) 128)) == ((byte) 128)) {
							logger.error("\u4e0a\u9001\u4e86\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
							byte[] trackLengths = new byte[3];
							System.arraycopy(receiveData, index, trackLengths, 0, trackLengths.length);
							index += trackLengths.length;
							returnData.setCardTrackEncypedLength(trackLengths);
							logger.error("trackLengths: " + Util.BinToHex(trackLengths));

						} else {
							logger.error("\u6ca1\u6709\u4e0a\u9001\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
						}
						if ((controlFlag[0] & ((byte) 8)) == ((byte) 8)) {
							logger.error("\u4e0a\u9001\u4e86\u660e\u6587\u78c1\u9053\u957f\u5ea6");
							byte[] orignalTrackLengths = new byte[3];
							System.arraycopy(receiveData, index, orignalTrackLengths, 0, orignalTrackLengths.length);
							index += orignalTrackLengths.length;

							returnData.setCardTrackLength(orignalTrackLengths);
							logger.error("orignalTrackLengths: " + Util.BinToHex(orignalTrackLengths));

						} else {
							logger.error("\u6ca1\u6709\u4e0a\u9001\u660e\u6587\u78c1\u9053\u957f\u5ea6");
						}
						logger.error("\u6709\u5361\u6709\u6548\u671f");
						byte[] cardValidDate = new byte[4];
						System.arraycopy(receiveData, index, cardValidDate, 0, cardValidDate.length);
						index += cardValidDate.length;
						returnData.setCardValidDate(cardValidDate);
						logger.error("\u5361\u6709\u6548\u671f: " + Util.BinToHex(cardValidDate));

						logger.error("\u6709\u5361\u53f7");
						byte cardNoLength = receiveData[index];
						logger.error("cardNoLen: " + cardNoLength);
						index += 1;
						byte[] cardNo = new byte[cardNoLength & 0xff];
						System.arraycopy(receiveData, index, cardNo, 0, cardNo.length);
						index += cardNo.length;

						returnData.setCardNoData(cardNo);
						logger.error("\u5361\u53f7 length: " + cardNo.length);

						if ((controlFlag[0] & ((byte) 32)) == ((byte) 32)) {
							logger.error("\u6ca1\u6709pan");
						} else {
							logger.error("\u6709pan");
							byte[] pan = new byte[8];
							System.arraycopy(receiveData, index, pan, 0, pan.length);
							index += pan.length;
							returnData.setPan(pan);
							logger.error("pan: " + Util.BinToHex(pan));

						}
						byte length = receiveData[index];
						index += 1;
						byte[] serialNumber = new byte[length & 0xff];
						System.arraycopy(receiveData, index, serialNumber, 0, serialNumber.length);
						index += serialNumber.length;
						returnData.setCardSeriNo(serialNumber);
						logger.error("\u5361\u5e8f\u5217\u53f7: " + Util.BinToHex(serialNumber));

						byte[] CVM = new byte[3];
						System.arraycopy(receiveData, index, CVM, 0, CVM.length);
						index += CVM.length;
						returnData.setCvm(CVM);
						logger.error("CVM: " + Util.BinToHex(CVM));

						if ((controlFlag[3] & ((byte) 8)) == ((byte) 8)) {// 上送了电子现金余额
							logger.debug("\u4e0a\u9001\u4e86\u7535\u5b50\u73b0\u91d1\u4f59\u989d");
							byte[] electronicCashBalances = new byte[6];
							System.arraycopy(receiveData, index, electronicCashBalances, 0,
									electronicCashBalances.length);
							index += electronicCashBalances.length;

							returnData.setElectronicCashBalances(electronicCashBalances);

							logger.debug("\u7535\u5b50\u73b0\u91d1\u4f59\u989d: " + Util.BinToHex(electronicCashBalances, 0, electronicCashBalances.length));

						} else {
							logger.debug("\u6ca1\u6709\u4e0a\u9001\u7535\u5b50\u73b0\u91d1\u4f59\u989d");

						}
						int ic55_len = ((0xff & receiveData[index]) << 8) + (0xff & receiveData[index + 1]);
						index += 2;
						byte[] ic55 = new byte[ic55_len];
						System.arraycopy(receiveData, index, ic55, 0, ic55_len);
						index += ic55_len;

						returnData.setIc55Data(ic55);
						logger.error("55\u57df: " + Util.BinToHex(ic55));

						byte pasnLen = receiveData[index];
						index += 1;
						byte[] PasmNo = new byte[pasnLen & 0xff];
						System.arraycopy(receiveData, index, PasmNo, 0, PasmNo.length);
						index += PasmNo.length;
						returnData.setPasmNo(PasmNo);
						logger.error("psam\u5361\u53f7: " + Util.BinToHex(PasmNo));

						if ((controlFlag[1] & ((byte) 32)) == ((byte) 32)) {
							byte tLen = receiveData[index];
							index += 1;

							byte[] TerminalNum = new byte[tLen & 0xff];
							System.arraycopy(receiveData, index, TerminalNum, 0, TerminalNum.length);
							index += TerminalNum.length;
							returnData.setTerminalNum(TerminalNum);
							logger.error("\u7ec8\u7aef\u53f7: " + Util.BinToHex(TerminalNum));

						} else {
							logger.error("\u65e0\u7ec8\u7aef\u53f7");
						}

						if ((controlFlag[0] & ((byte) 2)) == ((byte) 2)) {
							byte[] mac = new byte[8];
							System.arraycopy(receiveData, index, mac, 0, mac.length);
							returnData.setMac(mac);
							logger.error("\u6709macdestcomretReturn_PSAMMAC: " + Util.BinToHex(mac));

						} else {
							logger.error("\u65e0mac");
						}
					}
					// The contactless path returns here and does not reach the success log below.
					return returnData;

				} else {
					// Layout for other card types: same order as the contact layout up to the KSN,
					// but without serial number, CVM and field 55.
					int len = receiveData[13] & 0xff;// 磁道加密数据长度
					logger.debug("cardDataLength: " + len);
					returnData.setCardDataLength((byte) len);
					byte cardData[] = new byte[len];
					System.arraycopy(receiveData, 14, cardData, 0, cardData.length);
					returnData.setCardData(cardData);
					String controlFlagBinary0 = Util.byteToBinaryStr(controlFlag[0]);
					char[] buffer_controlFlagBinary0 = controlFlagBinary0.toCharArray();
					String controlFlagBinary3 = Util.byteToBinaryStr(controlFlag[3]);
					char[] buffer_controlFlagBinary3 = controlFlagBinary3.toCharArray();
					boolean controlFlagBinary0Bool[] = new boolean[8];
					boolean controlFlagBinary3Bool[] = new boolean[8];
					// 按位展开控制标志，下标0为最低位
					for (int i = 7; i >= 0; i--) {
						if (buffer_controlFlagBinary0[i] == '1') {
							controlFlagBinary0Bool[7 - i] = true;
						} else {
							controlFlagBinary0Bool[7 - i] = false;
						}

						if (buffer_controlFlagBinary3[i] == '1') {
							controlFlagBinary3Bool[7 - i] = true;

						} else {
							controlFlagBinary3Bool[7 - i] = false;

						}
					}
					int index_cardData = len;
					if (controlFlagBinary3Bool[1] == true) {
						byte RandLength = receiveData[14 + index_cardData];
						returnData.setRandomLen(RandLength);
						byte tmp[] = new byte[RandLength & 0xff];
						int randomStartIndex = 1 + 14 + index_cardData;
						index_cardData += tmp.length + 1;
						System.arraycopy(receiveData, randomStartIndex, tmp, 0, tmp.length);
						returnData.setRandom(tmp);
					}
					if (controlFlagBinary0Bool[7] == true) {
						byte tmp[] = new byte[3];
						System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
						returnData.setCardTrackEncypedLength(tmp);
						index_cardData += 3;
					}

					if (controlFlagBinary0Bool[3] == true) {
						byte tmp[] = new byte[3];
						System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
						returnData.setCardTrackLength(tmp);
						index_cardData += 3;
					}
					byte[] tmp = new byte[4];
					System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
					returnData.setCardValidDate(tmp);
					index_cardData += 4;

					byte[] CardNoLength = new byte[1];
					CardNoLength[0] = receiveData[14 + index_cardData];
					returnData.setCardNoLength(CardNoLength[0]);
					index_cardData += 1;

					byte[] cardnoDdata = new byte[CardNoLength[0] & 0xff];
					System.arraycopy(receiveData, 14 + index_cardData, cardnoDdata, 0, cardnoDdata.length);
					returnData.setCardNoData(cardnoDdata);
					index_cardData += cardnoDdata.length;
					if (!controlFlagBinary0Bool[5]) {
						byte PAN[] = new byte[8];
						System.arraycopy(receiveData, 14 + index_cardData, PAN, 0, PAN.length);
						returnData.setPan(PAN);
						index_cardData += PAN.length;
					}

					byte[] KsnLen = new byte[1];
					KsnLen[0] = receiveData[14 + index_cardData];
					returnData.setKsnLength(KsnLen[0]);
					index_cardData += 1;
					byte[] Ksn = new byte[KsnLen[0] & 0xff];
					System.arraycopy(receiveData, 14 + index_cardData, Ksn, 0, Ksn.length);
					returnData.setKsn(Ksn);
					index_cardData += Ksn.length;
					if (controlFlagBinary0Bool[1] == true) {
						byte MAC[] = new byte[8];
						System.arraycopy(receiveData, 14 + index_cardData, MAC, 0, MAC.length);
						returnData.setMac(MAC);
					}
				}

			}
			logger.debug("ic\u5361\u8fd4\u56de\u6570\u636e\u89e3\u6790\u5b8c\u6210");
		} else if (ackResult == (byte) 0x86) {
			logger.debug("ic\u5361\u64cd\u4f5c\u5931\u8d25,ackResult:" + ackResult);
		} else {
			logger.debug("ic\u5361\u64cd\u4f5c\u5931\u8d25,ackResult:" + ackResult);

		}
		return returnData;
	}


    /**
     * Unregisters the service's own receiver; mReceiver stays registered until release.
     */
    public void BLEunregisterReceiver() {
        this.bluetoothService.unregisterReceiver();
    }
	/**
	 * 外部调用接口，主动断开连接
	 * 
	 * @return
	 */
	public CommandReturn Get_CommExit() {
		// Set before the exit request so a transaction loop whose read comes back empty clears the
		// flag instead of calling Timeout_error.
		userstop = true;
		// Asks the service to discard unread data before the exit request is sent.
		comm_reset();
		comm_sendcmd(this.CMD.RQUEST_EXIT);
		CommandReturn ret = new CommandReturn();
		byte echoData[] = comm_read(NORMAL_TIMEOUT);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
		}
		// Without a reply the result keeps its defaults and no timeout callback is made.
		return ret;
	}

	/**
	 * 外部调用接口，读取磁道信息
	 * 
	 * @param timeOutSec
	 * @return
	 */
	public CommandReturn Get_CardTrack(int timeOutSec) {
		// Waits timeOutSec plus three seconds, so 30 becomes 33000 ms. Track parsing runs only for
		// result 0 with a payload.
		comm_sendcmd(this.CMD.RQUEST_CARD(timeOutSec));
		listener.onWaitingcard();
		CommandReturn ret = new CommandReturn();
		byte echoData[] = comm_read((timeOutSec + 3) * 1000);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_Track(ret.Return_RecvData, ret);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 外部调用接口，读取加密磁道信息
	 * 
	 * @param mode
	 * @param keyIndex
	 * @param randomData
	 * @param timeOutSec
	 * @return
	 */
	public CommandReturn Get_EncTrack(int mode, int keyIndex, byte[] randomData,
			int timeOutSec) {
		// Same flow as Get_CardTrack, with mode, key index and random placed in the request and
		// Parse_DES applied to a successful payload.
		comm_sendcmd(this.CMD.RQUEST_GETDES(mode, keyIndex, randomData,
				timeOutSec));
		listener.onWaitingcard();
		CommandReturn ret = new CommandReturn();
		byte[] echoData = comm_read((timeOutSec + 3) * 1000);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_DES(ret.Return_RecvData, ret);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 外部调用接口，读取卡号
	 * 
	 * @param timeOutSec
	 * @return
	 */
	public CommandReturn Get_CardNo(int timeOutSec) {
		// The request carries a fixed 30, while each read waits timeOutSec plus three seconds.
		// Reads repeat until result 0 with a payload, which is parsed into ret and returned, or an
		// empty read, which ends in Timeout_error with the last frame's fields kept.
		CommandReturn ret = new CommandReturn();
		comm_sendcmd(this.CMD.RQUEST_GETCARDNO(30));
		listener.onWaitingOper();
		while (true) {
			byte[] echoData = comm_read((timeOutSec + 3) * 1000);
			if (echoData == null) {
				break;
			}
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			int errCode = this.commandAnalyze.Parse_ReturnResult(echoData);
			// -128 is result byte 0x80 and re-sends the waiting callback; other nonzero results
			// are read past without a callback.
			if (errCode == -128) {
				listener.onWaitingOper();
			}
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				this.commandAnalyze.Parse_Cardno(ret);
				return ret;
			}
		}
		Timeout_error(ret);
		return ret;
	}

	/**
	 * 外部调用接口，校验MAC
	 * 
	 * @param mode
	 *            读取方式
	 * @param posSeq
	 *            终端流水号
	 * @param workKey
	 *            pos-主机工作密钥
	 * @param mac
	 *            mac值
	 * @return
	 */
	public CommandReturn Get_CheckMAC(int mode, int posSeq, byte[] workKey,
			byte[] mac) {
		// Returns the device's result without parsing a payload; no reply within NORMAL_TIMEOUT
		// gives Timeout_error.
		logger.debug("CheckMAC()");
		comm_sendcmd(this.CMD.RQUEST_CHECKMAC(mode, posSeq, workKey, mac));
		CommandReturn ret = new CommandReturn();
		byte[] echoData = comm_read(NORMAL_TIMEOUT);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回的结果：" + ret.Return_Result);
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 外部调用接口，读取PIN
	 * 
	 * @param mode
	 *            模式
	 * @param posSeq
	 *            终端流水号
	 * @param mainKey
	 *            pos-主机主密钥
	 * @param workKey
	 *            pos-主机工作密钥
	 * @param cardNo
	 *            cardNo
	 * @param timeOutSec
	 *            超时
	 * @return
	 */
	public CommandReturn Get_PIN(int mode, int posSeq, byte[] mainKey,
			byte[] workKey, byte[] cardNo, int timeOutSec) {
		// Calls onWaitingPin after sending, waits timeOutSec plus three seconds, and passes a
		// successful payload to Parse_PIN.
		comm_sendcmd(this.CMD.RQUEST_GETPIN(mode, posSeq, mainKey, workKey,
				cardNo, timeOutSec));
		listener.onWaitingPin();
		CommandReturn ret = new CommandReturn();
		byte[] echoData = comm_read((timeOutSec + 3) * 1000);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回结果：" + ret.Return_Result);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_PIN(ret.Return_RecvData, ret);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}
	/**
	 * 外部调用接口，读取MAC
	 * 
	 * @param mode
	 * @param posSeq
	 *            终端流水号
	 * @param mainKey
	 *            POS-主机主密钥
	 * @param workKey
	 *            POS-主机工作密钥
	 * @return
	 */
	public CommandReturn Get_MAC(int mode, int posSeq, byte[] mainKey,
			byte[] workKey) {
		// A successful payload goes through Parse_GetMAC; the wait is NORMAL_TIMEOUT since no user
		// input is involved.
		logger.debug("getMAC()");
		comm_sendcmd(this.CMD.RQUEST_GETMAC(mode, posSeq, mainKey, workKey));
		CommandReturn ret = new CommandReturn();
		byte[] echoData = comm_read(NORMAL_TIMEOUT);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回结果：" + ret.Return_Result);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_GetMAC(ret);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 外部调用接口，IC卡校验及读取其它扩展操作命令
	 * 
	 * @param mode
	 * @param bSlot
	 * @param OPType
	 * @param modeofKeyInfo
	 * @param keyIndex
	 * @param keySerialNo
	 * @param KeyInfo
	 * @param OPTypeData
	 * @param timeOutSec
	 * @return
	 */
	public CommandReturn Get_ExtCtrlConOperator(int mode, int bSlot, int OPType,
			int modeofKeyInfo, byte keyIndex, byte[] keySerialNo,
			byte[] KeyInfo, byte[] OPTypeData, int timeOutSec) {
		// Unlike the simple commands this one waits for an acknowledgement first. A rejected ack
		// with a frame returns the device's result; without a frame it returns RESULT_CRCERR and
		// error -1. After a good ack the result frame is read within timeOutSec plus three seconds
		// and passed with mode to parse_ExtCtrlOper.
		byte cmdBuffer[] = this.CMD.RQUEST_ExtCtrlConOper(mode, bSlot, OPType,
				modeofKeyInfo, keyIndex, keySerialNo, KeyInfo, OPTypeData,
				timeOutSec);
		CommandReturn ret = new CommandReturn();
		AckData ackdata = waitACK(cmdBuffer);
		if (ackdata.AckOK == check_timeout) {
			ret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else {
			if (ackdata.AckOK == check_exit) {
				ret.Return_Result = RESULT_EXIT;
				logger.error("用户退出");
			} else {
				if (ackdata.AckOK == check_false) {
					if (ackdata.Ack_Recv != null) {
						ret = this.commandAnalyze
								.Parse_Preliminary(ackdata.Ack_Recv);
						logger.debug("应答信息错误，应答结果为"
								+ Util.toHex(ret.Return_Result));
					} else {
						ret.Return_Result = RESULT_CRCERR;
						listener.onError(-1, "应答信息校验和错误");
						logger.error("应答信息校验和错误");
					}
				} else {
					listener.onWaitingOper();
					byte[] echoData = comm_read((timeOutSec + 3) * 1000);
					if (echoData != null) {
						ret = this.commandAnalyze.Parse_Preliminary(echoData);
						if (ret.Return_RecvData != null
								&& ret.Return_Result == 0x00) {
							ret = this.commandAnalyze.parse_ExtCtrlOper(mode,
									ret.Return_RecvData, ret);
						}
					} else {
						Timeout_error(ret);
					}
				}
			}
		}
		return ret;
	}

	/***
	 * 外部调用接口，数据加密
	 * 
	 * @param mode
	 * @param timeOutSec
	 * @return
	 */
	public CommandReturn Get_DataEnc(int mode, int timeOutSec, byte[] data,
	                                 byte[] isVerifyPin) {
		// The reply wait is NORMAL_TIMEOUT; timeOutSec is only placed in the request.
		comm_sendcmd(this.CMD.RQUEST_GETDATAENC(mode, timeOutSec, data,
				isVerifyPin));
		CommandReturn ret = new CommandReturn();
		byte[] echoData = comm_read(NORMAL_TIMEOUT);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回结果：" + ret.Return_Result);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_GetDataEnc(ret);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}
	/**
	 * psam卡随机数获取
	 * 
	 * @param length
	 *            长度
	 * @return
	 */
	public CommandReturn Get_PsamRandom(int length) {
		// A successful payload is handed to Parse_Random to fill the random field.
		comm_sendcmd(this.CMD.RQUEST_GETRANDOM(length));
		CommandReturn ret = new CommandReturn();
		byte[] echoData = comm_read(NORMAL_TIMEOUT);
		if (echoData != null) {
			ret = this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回结果：" + ret.Return_Result);
			if (ret.Return_RecvData != null && ret.Return_Result == 0x00) {
				ret = this.commandAnalyze.Parse_Random(ret, ret.Return_RecvData);
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 获取外置PSAM卡KSN
	 */
	public CommandReturn Get_ExtPsamNo() {
		// Uses exchangeData with a 3000 ms wait. When the reply has no payload it falls back to
		// getTerminalTypeReI21, which sends a second request and returns that result instead.
		CommandReturn ret = new CommandReturn();
		byte[] echoData = exchangeData(this.CMD.RQUEST_GEEXTTKSN, 3000L);
		if (echoData != null) {
			logger.debug("recvdata data " +  Util.BinToHex(echoData, 0, echoData.length));
			CommandReturn temp= this.commandAnalyze.Parse_Preliminary(echoData);
			logger.debug("返回结果：" + temp.Return_Result);
			if (temp.Return_RecvData != null) {
				ret = this.commandAnalyze.Parse_PSAMExtNo(temp);
			}else {
				logger.debug("ksn命令取消后");
				ret=getTerminalTypeReI21();
			}
		} else {
			Timeout_error(ret);
		}
		return ret;
	}

	/**
	 * 发送命令并等待应答
	 */
	private AckData waitACK(byte[] cmdBuffer) {
		// Sends the request and returns isAcceptSuccess's verdict; the AckData built first is
		// replaced by that result.
		AckData ackdata = new AckData(this);
		comm_sendcmd(cmdBuffer);
		ackdata = isAcceptSuccess();
		int ackOK = ackdata.AckOK;
		return ackdata;
	}

	public CommandReturn Cmd_Display(byte[] displayData, int timeoutSec) {
		// Display command that ends with the acknowledgement, with no second result frame. A good
		// ack returns default fields; a rejected ack with a frame copies its fields in place
		// through the local Parse_Preliminary.
		CommandReturn ret = new CommandReturn();
		byte cmdBuffer[] = this.CMD.RQUEST_DISPLAY(displayData, timeoutSec);
		AckData ackdata = waitACK(cmdBuffer);
		if (ackdata.AckOK == check_timeout) {
			listener.onError(-1, "没有收到应答信息");
			ret.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
		} else {
			if (ackdata.AckOK == check_exit) {
				ret.Return_Result = RESULT_EXIT;
				logger.error("USER EXIT");
			} else {
				if (ackdata.AckOK == check_false) {
					if (ackdata.Ack_Recv != null) {
						logger.debug("recvackdata.Ack_Recv: "
								+ ackdata.Ack_Recv);
						Parse_Preliminary(ackdata.Ack_Recv, ret);
						logger.debug("应答信息错误，应答结果为"
								+ Util.toHex(ret.Return_Result));
					} else {
						ret.Return_Result = RESULT_CRCERR;
						listener.onError(-1, "应答信息校验和错误");
						logger.error("应答信息校验和错误");
					}
				} else {
					logger.debug("收到了应答");
					return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * 解析获取终端类型返回I21
	 *
	 * @param ret
	 * @param data
	 */
	private void parseTerminalTypeI21(CommandReturn ret, byte[] data) {
		// Reads a four-byte flag block at byte 8, keeps its first byte as the device type, and
		// expands its third byte with Util.byteTo8char. Characters 7 down to 2 of that result
		// gate, in order, a KSN with its length at 12, then length-prefixed serial number,
		// Bluetooth name, Bluetooth version, Bluetooth MAC and version date. Each step returns
		// early when its bytes run past the frame, keeping fields already read.
		ret.Return_Result = data[5];
		if (!hasBytes(data, 8, 4)) {
			return;
		}
		ret.flagI21 = new byte[4];
		System.arraycopy(data, 8, ret.flagI21, 0, ret.flagI21.length);
		ret.deviceType = ret.flagI21[0];
		char[] array = Util.byteTo8char(ret.flagI21[2]);

		int index = 12;
		if (array[7] == '1') {
			if (!hasBytes(data, 12, 1)
					|| !hasBytes(data, 13, data[12] & 0xFF)) {
				return;
			}
			ret.ksn = new byte[data[12] & 0xFF];
			System.arraycopy(data, 13, ret.ksn, 0, ret.ksn.length);
			index = 13 + ret.ksn.length;
			logger.debug("上送终端ksn: "
					+ Util.BinToHex(ret.ksn, 0, ret.ksn.length));
			// The KSN is also copied into Return_PSAMNo.
			ret.Return_PSAMNo = new byte[ret.ksn.length];
			System.arraycopy(ret.ksn, 0, ret.Return_PSAMNo, 0, ret.ksn.length);
		} else {
			logger.debug("不上终端ksn");
		}

		if (array[6] == '1') {
			if (!hasLengthPrefixed(data, index)) {
				return;
			}
			ret.Return_TerSerialNo = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, ret.Return_TerSerialNo, 0,
					ret.Return_TerSerialNo.length);
			index += ret.Return_TerSerialNo.length;
			logger.debug("上送终端版本号: " + new String(ret.Return_TerSerialNo));
		} else {
			logger.debug("不上送终端版本号");
		}

		if (array[5] == '1') {
			if (!hasLengthPrefixed(data, index)) {
				return;
			}
			ret.btName = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, ret.btName, 0, ret.btName.length);
			index += ret.btName.length;
			logger.debug("上送蓝牙名称: " + new String(ret.btName));
		} else {
			logger.debug("不上送蓝牙名称");
		}

		if (array[4] == '1') {
			if (!hasLengthPrefixed(data, index)) {
				return;
			}
			ret.btVersion = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, ret.btVersion, 0, ret.btVersion.length);
			index += ret.btVersion.length;
			logger.debug("上送蓝牙版本号: " + new String(ret.btVersion));
		} else {
			logger.debug("不上送蓝牙版本号");
		}

		if (array[3] == '1') {
			if (!hasLengthPrefixed(data, index)) {
				return;
			}
			ret.btMac = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, ret.btMac, 0, ret.btMac.length);
			index += ret.btMac.length;
			logger.debug("上送蓝牙MAC地址: " + new String(ret.btMac));
		} else {
			logger.debug("不上送蓝牙MAC地址");
		}

		if (array[2] == '1') {
			if (!hasLengthPrefixed(data, index)) {
				return;
			}
			ret.versionDate = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, ret.versionDate, 0,
					ret.versionDate.length);
			byte[] dataByteDate = ret.versionDate;
			logger.debug("上送版本日期: " + new String(ret.versionDate));
		} else {
			logger.debug("不上送版本日期");
		}

	}

	/**
	 * 解析终端类型返回
	 *
	 * @param data
	 * @return
	 */
	private ReturnData parseTerminalType(byte[] data) {
		// Copies four bytes from byte 8 only when the result is 0 and the frame reaches byte 11;
		// getTerminalType reads the first of them as the type.
		ReturnData ret = new ReturnData();
		ret.setReceiveData(data);
		byte[] Return_TerSerialNo = new byte[4];
		ret.setAckResult(data[5]);
		if (data[5] == 0 && data.length >= 12) {
			System.arraycopy(data, 8, Return_TerSerialNo, 0,
					Return_TerSerialNo.length);
			ret.setData(Return_TerSerialNo);
		}
		return ret;
	}

	/**
	 * 解析终端类型返回
	 *
	 * @param data
	 * @return
	 */
	private ReturnData parseTerminalTypeNew(byte[] data) {
		// Reads the terminal type at byte 8 and a presence flag at byte 10; byte 9 is skipped.
		// Flag bits 0 to 7 gate, in order, terminal number, version, Bluetooth name, Bluetooth
		// version, MAC address, version date, PSAM number and key flags. Each field starts where
		// the previous one ended, so a clear bit moves all later fields forward.
		ReturnData ret = new ReturnData();
		ret.setReceiveData(data);
		ret.setAckResult(data[5]);
		if (!hasBytes(data, 8, 3)) {
			return ret;
		}
		ret.setTerminalType(data[8]);
		int index = 10;
		byte flag = data[index];
		if ((flag & 0x01) == 0x01) {
			// The terminal number's length byte is two bytes into its field, at index+2, and its
			// data at index+3; the first two bytes are skipped.
			if (!hasBytes(data, index, 3)
					|| !hasBytes(data, index + 3, data[index + 2] & 0xFF)) {
				return ret;
			}
			byte[] terminalNum = new byte[data[index + 2] & 0xFF];
			System.arraycopy(data, index + 3, terminalNum, 0,
					terminalNum.length);
			ret.setTerminalNum(terminalNum);
			logger.debug("终端号: "
					+ Util.BinToHex(terminalNum, 0, terminalNum.length));
			index = 3 + index + terminalNum.length;
		}

		if (((flag & 0x02) >> 1) == 0x01) {
			if (!hasLengthPrefixed(data, index)) {
				return ret;
			}
			byte[] versionNum = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, versionNum, 0, versionNum.length);
			ret.setVersionNum(versionNum);
			logger.debug("版本号: " + new String(versionNum, 0, versionNum.length));
			index += versionNum.length;
		}

		if (((flag & 0x04) >> 2) == 0x01) {
			if (!hasLengthPrefixed(data, index)) {
				return ret;
			}
			byte[] btName = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, btName, 0, btName.length);
			ret.setBtName(btName);
			logger.debug("蓝牙名称: " + new String(btName, 0, btName.length));
			index += btName.length;
		}

		if (((flag & 0x08) >> 3) == 0x01) {
			if (!hasLengthPrefixed(data, index)) {
				return ret;
			}
			byte[] btVersion = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, btVersion, 0, btVersion.length);
			ret.setBtVersion(btVersion);
			logger.debug("蓝牙版本: " + new String(btVersion, 0, btVersion.length));
			index += btVersion.length;
		}

		if (((flag & 0x10) >> 4) == 0x01) {
			if (!hasLengthPrefixed(data, index)) {
				return ret;
			}
			byte[] macAddress = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, macAddress, 0, macAddress.length);
			ret.setMacAddress(macAddress);
			logger.debug("mac地址: " + new String(macAddress, 0, macAddress.length));
			index += macAddress.length;
		}

		if (((flag & 0x20) >> 5) == 0x01) {
			if (!hasLengthPrefixed(data, index)) {
				return ret;
			}
			byte[] VersionDate = new byte[data[index] & 0xFF];
			index++;
			System.arraycopy(data, index, VersionDate, 0, VersionDate.length);
			ret.setVersionDate(VersionDate);
			logger.debug("版本日期: " + new String(VersionDate, 0, VersionDate.length));
			index += VersionDate.length;
		}

		if (((flag & 0x40) >> 6) == 0x01) {
			// The PSAM length byte counts two status bytes plus the number: a length of 10
			// followed by 0x90 0x90 gives an 8-byte number starting three bytes after the length
			// byte. Other status values are logged differently but still parsed.
			if (!hasBytes(data, index, 3)
					|| !hasBytes(data, index + 3, (data[index] & 0xFF) - 2)) {
				return ret;
			}
			byte[] psamNum = new byte[(data[index] & 0xFF) - 2];
			if (data[index + 1] == (byte) 0x90
					&& data[index + 2] == (byte) 0x90) {
				logger.debug("psam卡卡号:ok");
			}
			index += 3;
			System.arraycopy(data, index, psamNum, 0, psamNum.length);
			ret.setPsamNum(psamNum);
			logger.debug("psam卡卡号: " + new String(psamNum, 0, psamNum.length));
			index += psamNum.length;
		}

		if (((flag & 0x80) >> 7) == 0x01) {
			logger.debug("有密钥");
			if (!hasBytes(data, index, 1)) {
				return ret;
			}
			// Bits 0 to 3 of this byte flag stored TMK, PIN, MAC and DES keys.
			if ((data[index] & 0x01) == 0x01) {
				ret.setTMK(true);
			}
			if ((data[index] & 0x02) == 0x02) {
				ret.setPINkey(true);
			}
			if ((data[index] & 0x04) == 0x04) {
				ret.setMACkey(true);
			}
			if ((data[index] & 0x08) == 0x08) {
				ret.setDESkey(true);
			}
		}

		return ret;
	}

	/**
	 * 解析同步时间返回
	 *
	 * @param data
	 * @return
	 */
	private CommandReturn parseSyncTime(byte[] data) {
		// Keeps only the result byte; initStore, saveListData and saveParameters parse their
		// replies with it too.
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = data[5];
		return ret;
	}

	/**
	 * 解析终端参数返回
	 *
	 * @param data
	 * @return
	 */
	private CommandReturn parseTerminalParameters(byte[] data) {
		// Copies the declared big-endian payload from byte 8; when it runs past the frame only the
		// result is kept. setShowMsg reuses it.
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = data[5];
		int length = ((data[6] & 0xFF) * 256) + (data[7] & 0xFF);
		if (!hasBytes(data, 8, length)) {
			return ret;
		}
		ret.terminalParameters = new byte[length];
		System.arraycopy(data, 8, ret.terminalParameters, 0,
				ret.terminalParameters.length);
		return ret;
	}

	/**
	 * 解析终端时间返回
	 *
	 * @param data
	 * @return
	 */
	private CommandReturn parseTerminalTime(byte[] data) {
		// Seven bytes from byte 8, only when the frame holds them.
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = data[5];
		if (!hasBytes(data, 8, 7)) {
			return ret;
		}
		ret.terminalTime = new byte[7];
		System.arraycopy(data, 8, ret.terminalTime, 0, ret.terminalTime.length);
		return ret;
	}

	/**
	 * 解析transPin返回
	 *
	 * @param data
	 * @return
	 */
	private CommandReturn parseTransPin(byte[] data) {
		// Only a result of 0 copies the declared payload, and only when it fits in the frame.
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = data[5];
		if (ret.Return_Result == 0) {
			int dataLen = ((data[6] & 0xFF) * 256) + (data[7] & 0xFF);
			if (!hasBytes(data, 8, dataLen)) {
				return ret;
			}
			ret.transPin = new byte[dataLen];
			System.arraycopy(data, 8, ret.transPin, 0, dataLen);
		}
		return ret;
	}

	/**
	 * On result 0 reads a length-prefixed card serial at byte 8, a 3-byte CVM, then a two-byte
	 * length and the EMV data. Serial length 2 puts the serial at 9 and 10, the CVM at 11 to 13,
	 * the length at 14 and 15, and data from 16. Parsing stops at any field that runs past the
	 * frame, keeping earlier fields.
	 */
	private CommandReturn parseUploadOfflineTradeRecord(CommandReturn ret,
			byte[] data) {
		ret.Return_Result = data[5];
		if (ret.Return_Result != 0) {
			return ret;
		}
		if (!hasBytes(data, 8, 1)) {
			return ret;
		}
		ret.CardSerialLen = (int) data[8] & 0xff;
		// Checks the serial, CVM and two length bytes together before reading any of them.
		if (!hasBytes(data, 9, ret.CardSerialLen + 3 + 2)) {
			return ret;
		}
		ret.CardSerial = new byte[ret.CardSerialLen];
		System.arraycopy(data, 9, ret.CardSerial, 0, ret.CardSerialLen);
		int index = 9 + ret.CardSerialLen;
		ret.CVM = new byte[3];
		System.arraycopy(data, index, ret.CVM, 0, 3);
		index += 3;
		int rsaKeyLen = ((int) data[index] & 0xff) * 256
				+ ((int) data[index + 1] & 0xff);
		if (!hasBytes(data, index + 2, rsaKeyLen)) {
			return ret;
		}
		ret.emvDataInfo = new byte[rsaKeyLen];
		System.arraycopy(data, index + 2, ret.emvDataInfo, 0, rsaKeyLen);
		return ret;
	}

	/**
	 * True when length bytes from offset fit in data. Comparing with data.length minus offset
	 * avoids the int overflow that offset plus length could reach. Zero bytes at the very end
	 * pass, e.g. offset 10 and length 0 on a 10-byte array.
	 */
	private static boolean hasBytes(byte[] data, int offset, int length) {
		return data != null && offset >= 0 && length >= 0
				&& offset <= data.length && length <= data.length - offset;
	}

	/**
	 * True when a length byte exists at index and that many bytes follow it; the byte is masked so
	 * lengths up to 255 count as positive.
	 */
	private static boolean hasLengthPrefixed(byte[] data, int index) {
		return hasBytes(data, index, 1)
				&& hasBytes(data, index + 1, data[index] & 0xFF);
	}


	public CommandReturn Get_RenewKey(int keyIndex, byte[] key1, byte[] key2,
			byte[] key3) {
		// Returns only the device's result; no reply within NORMAL_TIMEOUT gives Timeout_error.
		comm_sendcmd(ICommandConstant.RQUEST_RENEWKEY(keyIndex, key1, key2, key3));
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr =commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_RenewKey(byte[] key1, byte[] key2, byte[] key3) {
		// Uses key index 0.
		return Get_RenewKey(0, key1, key2, key3);
	}

	public CommandReturn Get_RenewVendorTerID(byte[] key1, byte[] key2) {
		comm_sendcmd(CMD.RQUEST_RENEWVT(key1, key2));
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	/**
	 * Wraps one key in a TMK list and defers to Get_TMK(ArrayList).
	 */
	public CommandReturn Get_TMK(int tmkindex, byte[] tmkData) {
		ArrayList list = new ArrayList();
		TMK tmk = new TMK(this);
		tmk.setIndex(tmkindex);
		tmk.setTmk(tmkData);
		list.add(tmk);
		return Get_TMK(list);
	}

	/**
	 * Concatenates, per key, a 0 digit followed by its index, Util.toHexString of its length and
	 * the key in hex, converts the string to bytes and sends it with the key count. An index from
	 * 0 to 9 makes one byte, e.g. index 1 gives 01. A null or empty list returns a default
	 * CommandReturn without sending.
	 */
	public CommandReturn Get_TMK(ArrayList tmks) {
		CommandReturn cr = new CommandReturn();
		if (tmks == null || tmks.size() <= 0)
			return cr;
		String data = "";
		for (int i = 0; i < tmks.size(); i++) {
			TMK tmk = (TMK) tmks.get(i);
			data += "0" + tmk.getIndex();
			data += Util.toHexString(tmk.getTmk().length);
			data += Util.BinToHex(tmk.getTmk(), 0, tmk.getTmk().length);
		}
		logger.debug("TMKS count :" + tmks.size());
		byte[] bytes = Util.HexToBin(data);
		comm_sendcmd(CMD.RQUEST_UPDATETMK(tmks.size(), bytes));
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_TMK(byte[] tmkData) {
		ArrayList list = new ArrayList();
		TMK tmk = new TMK(this);
		tmk.setIndex(0);
		tmk.setTmk(tmkData);
		list.add(tmk);
		return Get_TMK(list);
	}

	public CommandReturn Get_TMK2(byte[] PSAMRandom) {
		CommandReturn cr = new CommandReturn();
		comm_sendcmd(CMD.RQUEST_UPDATETMK2(PSAMRandom));
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
			if (cr.Return_Result == 0) {
				logger.debug("recvdata:"
					+ Util.BinToHex(recvbuff, 0, recvbuff.length));
				// Length from bytes 6 and 7, or -1 when the frame is shorter than 8 bytes, so
				// hasRange rejects it and the result becomes RESULT_DATALENERR.
				int key_len = recvbuff.length >= 8 ? ((recvbuff[6] << 8) + recvbuff[7]) : -1;
				if (hasRange(recvbuff, 8, key_len)) {
					byte[] TerminalRandom = new byte[key_len];
					System.arraycopy(recvbuff, 8, TerminalRandom, 0, key_len);
					cr.Return_PSAMRandom = TerminalRandom;
				} else {
					cr.Return_Result = RESULT_DATALENERR;
				}
			}
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_ThroughOrders(int Length, int timeout,
		byte[] content, int ackLength) {
		logger.debug("透传指令");
		CommandReturn cr = new CommandReturn();
		// Pass-through command sent with exchangeData, whose wait is ackLength times 1000 ms.
		// Results 0 and -2 (0xfe) are both parsed by Parse_ThroughOrders; an empty exchange is
		// reported through CRC_error, error code 2.
		byte[] recvbuff = exchangeData(CMD.RQUEST_ThroughOrders(Length,
			timeout, content, ackLength), ackLength * 1000);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
			if (cr.Return_Result == 0 || cr.Return_Result == -2) {
				cr = commandAnalyze.Parse_ThroughOrders(
						cr.Return_RecvData, cr);
			} else {
				logger.debug("返回错误");
			}

		} else {
			CRC_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_UpdataStandby(int updateMode, byte[] datas,
										   int dataLength) {
		// Returns only the device's result; no reply within NORMAL_TIMEOUT gives Timeout_error.
		comm_sendcmd(CMD.RQUEST_Standby(updateMode, datas, dataLength));
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public CommandReturn Get_VendorTerID() {
		comm_sendcmd(ICommandConstant.RQUEST_VT);
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
			// Parse_VT is called for its effect on cr; its return value is not assigned.
			if (cr.Return_RecvData != null && cr.Return_Result == 0)
				commandAnalyze.Parse_VT(cr.Return_RecvData, cr);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	/**
	 * Encodes the lines, then sends one package (1 of 1) or two (1 of 2, then 2 of 2). With two
	 * packages only the second reply is returned; the first one's result is not checked. Content
	 * EncodeData refuses returns RESULT_DATALENERR without sending.
	 */
	public CommandReturn Set_PtrData(int ptrAmout, String[] data,
			int timeoutSec) {
		CommandReturn cr = new CommandReturn();
		if (EncodeData(ptrAmout, data)) {
			if (prtdatasum == 0)
				cr = Set_PtrData(0x01, 0x01, prtamount, printdata1,
						timeoutSec);
			else if (prtdatasum == 1) {
				Set_PtrData(0x01, 0x02, prtamount, printdata1,
						timeoutSec);
				cr = Set_PtrData(0x02, 0x02, prtamount, printdata2,
						timeoutSec);
			}
		} else {
			cr.Return_Result = RESULT_DATALENERR;
		}
		return cr;
	}

	/**
	 * Sets userstop and discards unread data, then sends the caller's bytes as a whole frame, with
	 * the MAC step when check_key is set, and returns the parsed reply or a default result.
	 */
	public CommandReturn bigDataTest(byte[] data) {
		userstop = true;
		this.comm_reset();
		this.comm_sendcmd(data);
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null)
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
		return cr;
	}

	public CommandReturn calculateMac(int macMode, int datasLength,
			int macPointer, byte[] vector, byte[] data, byte[] block) {
		logger.debug("getMAC()");
		// Request built by GET_MAC_ForAndpay; a successful payload goes through Parse_GetMAC.
		comm_sendcmd(CMD.GET_MAC_ForAndpay(macMode, datasLength, macPointer,
				vector, data, block));
		CommandReturn cr = new CommandReturn();
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			logger.debug("返回结果：" + cr.Return_Result);
			if (cr.Return_RecvData != null && cr.Return_Result == 0)
				cr = commandAnalyze.Parse_GetMAC(cr);
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public void closeDevice() {
		logger.debug("Bluetooth CloseDevice");
		bluetoothService.close();
	}

	/**
	 * Asks the service to discard unread data with the argument -2000; any exception is ignored so
	 * the caller goes on with its send.
	 */
	public void comm_reset() {
		try {
			logger.error("撤销上次命令");
			bluetoothService.discardUnread(-2000L);
		} catch (Exception e) {
			// 撤销失败时忽略
		}
	}

	public void disconnectDevice(String mac) {
		// Closes the service connection, the same as closeDevice.
		bluetoothService.close();
	}

	/**
	 * Tries the terminal type query first and returns it when it succeeded with a KSN; otherwise
	 * exchanges I21_RRQUEST_GETKSN and parses the reply with parseKsn. That second step replaces
	 * the first result, even when the first failed.
	 */
	public CommandReturn getKsnI21() {
		byte[] recvbuff = null;
		CommandReturn cr = new CommandReturn();
		cr = getTerminalTypeReI21();
		if (cr.Return_Result == 0 && cr.ksn != null) {
			return cr;
		}
		recvbuff = exchangeData(ICommandConstant.I21_RRQUEST_GETKSN, NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("recvdata data " + Util.BinToHex(recvbuff, 0, recvbuff.length));
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			if (cr.Return_Result == 0) {
				parseKsn(recvbuff, cr);

			}
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	/**
	 * Skips the terminal-type attempt and parses the KSN reply with parseKsnForHanyin for one
	 * Customer value and parseKsn for all others.
	 */
	public CommandReturn getKsnI21(Customer customer) {
		byte[] recvbuff = null;
		CommandReturn cr = new CommandReturn();
		recvbuff = exchangeData(ICommandConstant.I21_RRQUEST_GETKSN, NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("recvdata data " + Util.BinToHex(recvbuff, 0, recvbuff.length));
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			if (cr.Return_Result == 0) {
				if (customer != null && customer == Customer.HAN_YIN) {
					parseKsnForHanyin(recvbuff, cr);
				} else {
					parseKsn(recvbuff, cr);
				}
			}
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	public String getLibVersion() {
		return "IT_SDK_2.5.0.00_20140326";
	}

	/**
	 * Appends datas to the INIT_STORE prefix, the same prefix initStore and saveListData use, and
	 * parses the reply with parseListData. Returns null when no reply arrives.
	 */
	public CommandReturn getListData(byte[] datas) {
		CommandReturn cr = null;
		logger.debug("getListData");
		byte[] buff = new byte[ICommandConstant.INIT_STORE.length + datas.length];
		System.arraycopy(ICommandConstant.INIT_STORE, 0, buff, 0,
				ICommandConstant.INIT_STORE.length);
		System.arraycopy(datas, 0, buff, ICommandConstant.INIT_STORE.length,
				datas.length);
		comm_sendcmd(buff);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("receiveData: "
				+ Util.BinToHex(recvbuff, 0, recvbuff.length));
			cr = parseListData(recvbuff);
		} else {
			logger.debug("获取数据异常");
		}
		return cr;
	}

	/**
	 * Same request and flow as Get_CardTrack.
	 */
	public CommandReturn getOrignalTrackData(int timeoutSec) {
		// 命令
		comm_sendcmd(CMD.RQUEST_CARD(timeoutSec));
		listener.onWaitingcard();
		CommandReturn cr = new CommandReturn();
		// 读取响应
		byte[] recvbuff = comm_read((timeoutSec + 3) * 1000);
		// 数据解析
		if (recvbuff != null) {
			cr = commandAnalyze.Parse_Preliminary(recvbuff);
			if (cr.Return_RecvData != null && cr.Return_Result == 0) {
				cr = commandAnalyze.Parse_Track(cr.Return_RecvData, cr);
			}
		} else {
			Timeout_error(cr);
		}
		return cr;
	}

	/**
	 * Collects a multi-packet reply into cr.ICDetail, reading each packet within 10 seconds. The
	 * payload length is the frame's length field minus 2, copied from byte 10, so the two bytes
	 * after the length field are skipped; length bytes 0x00 0x12 give 16 bytes at 10 to 25. A
	 * final result 0 fills cr's header fields; any other final result returns the packets gathered
	 * so far with cr's result left at its default.
	 */
	public CommandReturn getReadICDetail() {
		logger.debug("getReadICDetail");
		CommandReturn cr = new CommandReturn();
		cr.ICDetail = new ArrayList();
		comm_sendcmd(ICommandConstant.GET_ICDETAIL);
		// -128 表示还有后续数据包，0 表示最后一包
		while (true) {
			byte[] recvbuff = comm_read(10000L);
			if (recvbuff != null && recvbuff.length >= 8) {
				int dataLen = (((recvbuff[6] & 0xFF) << 8) + (recvbuff[7] & 0xFF)) - 2;
				if (recvbuff[5] == -128) {
					if (!hasRange(recvbuff, 10, dataLen)) {
						logger.debug("获取数据异常");
						return cr;
					}
					byte[] data = new byte[dataLen];
					System.arraycopy(recvbuff, 10, data, 0, data.length);
					cr.ICDetail.add(data);
				} else {
					if (recvbuff[5] == 0) {
						Parse_Preliminary(recvbuff, cr);
						if (hasRange(recvbuff, 10, dataLen)) {
							byte[] data = new byte[dataLen];
							System.arraycopy(recvbuff, 10, data, 0, data.length);
							cr.ICDetail.add(data);
						}
					}
					return cr;
				}
			} else {
				logger.debug("获取数据异常");
				return cr;
			}
		}
	}

	/**
	 * On result 0 copies the whole payload into Terminalcheck; otherwise logs and returns cr as
	 * filled so far.
	 */
	public CommandReturn getTerminalCheckSum() {
		logger.debug("getTerminalCheckSum");
		CommandReturn cr = new CommandReturn();
		comm_sendcmd(ICommandConstant.GET_CHECKSUM);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			Parse_Preliminary(recvbuff, cr);
			if (cr.Return_Result == 0) {
				logger.debug("receiveData: " + Util.BinToHex(cr.Return_RecvData, 0, cr.Return_RecvData.length));
				cr.Terminalcheck = new byte[cr.Return_RecvData.length];
				System.arraycopy(cr.Return_RecvData, 0, cr.Terminalcheck, 0, cr.Terminalcheck.length);
				return cr;
			}
		}
		logger.debug("获取数据异常");
		return cr;
	}

	/**
	 * Appends datas to GET_TERMINAL_PARAMETERS. A reply with command bytes 0x09 0x07 returns
	 * result 10, the RESULT_EXIT value, without parsing; no reply returns null.
	 */
	public CommandReturn getTerminalParameters(byte[] datas) {
		logger.debug("getTerminalParameters");
		CommandReturn cr = null;
		byte[] buff = new byte[
				ICommandConstant.GET_TERMINAL_PARAMETERS.length
						+ datas.length];
		System.arraycopy(ICommandConstant.GET_TERMINAL_PARAMETERS, 0, buff, 0,
				ICommandConstant.GET_TERMINAL_PARAMETERS.length);
		System.arraycopy(datas, 0, buff,
				ICommandConstant.GET_TERMINAL_PARAMETERS.length, datas.length);
		comm_sendcmd(buff);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("receiveData: "
				+ Util.BinToHex(recvbuff, 0, recvbuff.length));
			if (recvbuff[3] == 9 && recvbuff[4] == 7) {
				cr = new CommandReturn();
				cr.Return_Result = 10;
				return cr;
			}
			cr = parseTerminalParameters(recvbuff);
		} else {
			logger.debug("获取数据异常");
		}
		return cr;
	}

	/**
	 * Returns null when no reply arrives; the current thread's id and name are logged in both
	 * cases.
	 */
	public CommandReturn getTerminalTime() {
		logger.debug("getTerminalTime");
		CommandReturn cr = null;
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TIME);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("receiveData: "
				+ Util.BinToHex(recvbuff, 0, recvbuff.length));
			cr = parseTerminalTime(recvbuff);
		} else {
			logger.debug("获取数据异常");
		}
		Thread t = Thread.currentThread();
		logger.debug("getTerminalTime thread.getId(): " + t.getId());
		logger.debug("getTerminalTime thread.getName(): " + t.getName());
		return cr;
	}

	/**
	 * Returns the first byte of the four-byte block from parseTerminalType on result 0, or -1
	 * otherwise.
	 */
	public int getTerminalType() {
		logger.debug("获取终端类型");
		ReturnData rd = getTerminalTypeRe();
		byte ackResult = rd.getAckResult();
		logger.debug("ackResult: " + ackResult);
		if (ackResult == 0) {
			// 获取属于的设备类型
			byte[] data = rd.getData();
			byte type = data[0];
			logger.debug("成功：" + ackResult);
			return type;
		} else {
			logger.debug("应答结果:" + ackResult);
			return -1;
		}

	}

	/**
	 * Reduces getTerminalTypeReI21 to 0 for result 0 and -1 for anything else.
	 */
	public int getTerminalTypeI21() {
		logger.debug("获取终端类型");
		CommandReturn cr = getTerminalTypeReI21();
		byte ackResult = cr.Return_Result;
		logger.debug("ackResult: " + ackResult);
		if (ackResult == 0) {
			logger.debug("成功：" + ackResult);
			return 0;
		} else {
			logger.debug("应答结果:" + ackResult);
			return -1;
		}

	}

	/**
	 * Checks run in order: result -103 (0x99) returns -103, command bytes 0x09 0x07 return 10,
	 * result 0 parses the I21 layout. Any other reply, or none, returns a CommandReturn with
	 * default fields.
	 */
	public CommandReturn getTerminalTypeReI21() {
		logger.debug("getTerminalTypeRe");
		CommandReturn cr = new CommandReturn();
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("res[5] = " + recvbuff[5]);
			logger.debug("res[3] = " + recvbuff[3]);
			if (recvbuff[5] == -103) {
				cr.Return_Result = -103;
				return cr;
			}
			if (recvbuff[3] == 9 && recvbuff[4] == 7) {
				cr.Return_Result = 10;
				return cr;
			}
			if (recvbuff[5] == 0) {
				logger.debug("receiveData: "
						+ Util.BinToHex(recvbuff, 0, recvbuff.length));
				parseTerminalTypeI21(cr, recvbuff);
				return cr;
			}
		}
		logger.debug("获取数据异常");
		return cr;
	}

	/**
	 * Parses the reply with parseTerminalTypeNew. Without a terminal number it issues
	 * Get_ExtPsamNo and returns that result; otherwise it copies the fields into a new
	 * CommandReturn. Returns null when no reply arrives.
	 */
	public CommandReturn getTerminalTypeReNew() {
		logger.debug("getTerminalTypeRe");
		CommandReturn cr = null;
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("receiveData: "
					+ Util.BinToHex(recvbuff, 0, recvbuff.length));
			ReturnData rd = parseTerminalTypeNew(recvbuff);
			if(rd.getTerminalNum() == null){
				logger.debug("设备类型命令获取数据信息太少，改用ksn命令");
				cr = Get_ExtPsamNo();
			}else{
				cr = new CommandReturn();
				cr.Return_Result = rd.getAckResult();
				cr.deviceType = rd.getTerminalType();
				cr.btMac = rd.getMacAddress();
				cr.versionDate = rd.getVersionDate();
				cr.btVersion = rd.getBtVersion();
				cr.btName = rd.getBtName();
				cr.terminalNum = rd.getTerminalNum();
				cr.versionNum = rd.getVersionNum();
				cr.Return_PSAMNo = rd.getPsamNum();
				cr.TMK = rd.isTMK();
				cr.PINkey = rd.isPINkey();
				cr.MACkey = rd.isMACkey();
				cr.DESkey = rd.isDESkey();

				// Without a PSAM number, the terminal number is copied into both Return_PSAMNo and
				// ksn.
				if (cr.Return_PSAMNo == null) {
					cr.Return_PSAMNo = rd.getTerminalNum();
					cr.ksn = rd.getTerminalNum();
				}

				// cr is new here, so Return_TerSerialNo starts null and receives a copy of the
				// terminal number whenever one exists.
				if (cr.Return_TerSerialNo == null && rd.getTerminalNum() != null) {
					cr.Return_TerSerialNo = new byte[rd.getTerminalNum().length];
					System.arraycopy(rd.getTerminalNum(), 0,
							cr.Return_TerSerialNo, 0,
							rd.getTerminalNum().length);
				}

			}

			return cr;
		} else {
			logger.debug("获取数据异常");
			return null;
		}
	}


	/**
	 * Same as getTerminalTypeReI21 but addresses the request to the given device.
	 */
	public CommandReturn getTerminalTypeReI21(String mac) {
		logger.debug("getTerminalTypeRe");
		CommandReturn cr = new CommandReturn();
		comm_sendcmd(ICommandConstant.GET_TERMINAL_TYPE, mac);
		byte[] recvbuff = comm_read(NORMAL_TIMEOUT);
		if (recvbuff != null) {
			logger.debug("res[5] = " + recvbuff[5]);
			logger.debug("res[3] = " + recvbuff[3]);
			if (recvbuff[5] == -103) {
				cr.Return_Result = -103;
				return cr;
			}
			if (recvbuff[3] == 9 && recvbuff[4] == 7) {
				cr.Return_Result = 10;
				return cr;
			}
			if (recvbuff[5] == 0) {
				logger.debug("receiveData: "
						+ Util.BinToHex(recvbuff, 0, recvbuff.length));
				parseTerminalTypeI21(cr, recvbuff);
				return cr;
			}
		}
		logger.debug("获取数据异常");
		return cr;
	}

	public CommunicationListener getlistener() {
		return listener;
	}

	/**
	 * Same test as hasBytes without the null check; callers pass a frame they have already checked
	 * for null.
	 */
	private static boolean hasRange(byte[] buff, int offset, int len) {
		return len >= 0 && offset >= 0 && offset <= buff.length
				&& len <= buff.length - offset;
	}


	public boolean isConectStyle() {
		return conectStyle;
	}

	/**
	 * Sends INIT_STORE followed by the five bytes 0, 3, 0, 0, 0 and keeps only the result byte;
	 * returns null without a reply.
	 */
	public CommandReturn initStore() {
		logger.debug("initStore");
		CommandReturn sendreturn;
		byte[] send = new byte[ICommandConstant.INIT_STORE.length + 5];

		System.arraycopy(ICommandConstant.INIT_STORE, 0, send, 0,
				ICommandConstant.INIT_STORE.length);
		int i = ICommandConstant.INIT_STORE.length;
		send[i] = 0;
		i += 1;
		send[i] = 3;
		i += 1;

		send[i] = 0;
		i += 1;
		send[i] = 0;
		i += 1;
		send[i] = 0;
		i += 1;
		comm_sendcmd(send);
		byte[] recv = comm_read(NORMAL_TIMEOUT);
		if (recv != null) {
			logger.debug("receiveData: " + Util.BinToHex(recv, 0, recv.length));
			sendreturn = parseSyncTime(recv);
		} else {
			logger.debug("获取数据异常");
			sendreturn = null;
		}
		return sendreturn;
	}

	public boolean isConnected(){
		return bluetoothService.isConnected();
	}
	public CommandReturn longdataTest() {
		userstop = true;
		comm_reset();
		// Sends the fixed LONGDATA frame after setting userstop and discarding unread data, then
		// parses any reply.
		comm_sendcmd(ICommandConstant.LONGDATA);
		CommandReturn sendreturn = new CommandReturn();
		byte[] recvData = null;

		recvData = comm_read(NORMAL_TIMEOUT);
		if (recvData != null) {
			sendreturn = commandAnalyze.Parse_Preliminary(recvData);
		}

		return sendreturn;

	}

	public void setConectStyle(boolean conectStyle) {

		this.conectStyle = conectStyle;
		

	}
	
	/**
	 * Switches the adapter on with a 200 ms pause when it is off, cancels a running discovery,
	 * applies conectStyle and connects. Returns 0 and records currentMac on success, -1 otherwise.
	 */
	public int openDevice(String mac) {
		logger.debug("Bluetooth openDevice: "+mac);
		if (!mBtAdapter.isEnabled()){
			mBtAdapter.enable();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(mBtAdapter!=null&&mBtAdapter.isDiscovering()){
			mBtAdapter.cancelDiscovery();
		}
			
		bluetoothService.setConnectStyle(conectStyle);
		
		boolean ok = bluetoothService.connect(mac);
		if (!ok)
			return -1;
		currentMac=mac;
		return 0;
	}
	/**
	 * Returns the payload only for a reply that echoes command bytes 0x02 0x22 with result 0 and
	 * whose declared length fits; anything else, including no reply, returns null.
	 */
	public byte[] psamDec(int algorithm_index ,byte[] sKIndex,byte[] filedata) {
		logger.debug("psamDec()");
		byte recvkey[] = null;
		byte sendkey[] = CommandConstant.RRQUEST_PSAMDEC(algorithm_index,sKIndex,filedata);
		comm_sendcmd(sendkey);
		byte[] cmddata = comm_read(NORMAL_TIMEOUT);
		if (cmddata != null) {
			if (cmddata.length >= 8 && cmddata[3] == 2 && cmddata[4] == 34 && cmddata[5] == 0) {
				// 两字节长度，高位在前
				int status_len = (cmddata[6] & 0xFF) * 256 + (cmddata[7] & 0xFF);
				if (status_len <= cmddata.length - 8) {
					recvkey = new byte[status_len];
					System.arraycopy(cmddata, 8, recvkey, 0, recvkey.length);
				}
			}

		}
		return recvkey;
	}

	/**
	 * Same as psamDec but expects command bytes 0x02 0x04 in the reply.
	 */
	public byte[] psamEnc(int algorithm_index ,byte[] sKIndex,byte[] filedata) {
		logger.debug("psamEnc()");
		byte recvkey[] = null;
		byte sendkey[] = CommandConstant.RRQUEST_PSAMENC(algorithm_index,sKIndex,filedata);
		comm_sendcmd(sendkey);
		byte[] cmddata = comm_read(NORMAL_TIMEOUT);
		if (cmddata != null) {
			if (cmddata.length >= 8 && cmddata[3] == 2 && cmddata[4] == 4 && cmddata[5] == 0) {
				// 两字节长度，高位在前
				int status_len = (cmddata[6] & 0xFF) * 256 + (cmddata[7] & 0xFF);
				if (status_len <= cmddata.length - 8) {
					recvkey = new byte[status_len];
					System.arraycopy(cmddata, 8, recvkey, 0, recvkey.length);
				}
			}

		}
		return recvkey;
	}

	/**
	 * Reads the device version through Get_ExtPsamNo and takes the four characters after the first
	 * v as a number. Below 5.07 it sends publicKey as index 0 and publicKey3 as index 1 through
	 * updateTerminalParameters. Returns 0 when either update reports result 0, 1 for versions of
	 * 5.07 and up, and -1 otherwise. Example: v5.06 gives 5.06, so both keys are sent.
	 */
	public int publickeyRepair(){
		logger.debug("公钥修复");
		int ret = -1;
		boolean isSuccess = false;
		CommandReturn sendreturn=new CommandReturn();
		boolean isA8 =false;
		sendreturn = Get_ExtPsamNo();
		if(sendreturn != null){
			try {
				String verstr = Util.BytesToString(sendreturn.Return_TerVersion, 0, sendreturn.Return_TerVersion.length);
				logger.debug("verstr" + verstr);
				verstr = verstr.substring(verstr.indexOf("v") + 1, verstr.indexOf("v") + 5);
				logger.debug("verstr" + verstr);
				double ver = Double.valueOf(verstr);
				logger.debug("ver:" + ver);
				if(ver<5.07){
						isA8 = true;
				}else {
					isA8 =false;
					ret = 1;
				}
				if (isA8){
					byte[] key = publicKey;
					for(int i = 0; i < 2; ++i){
						if (i==1) {
							key = publicKey3;
						}
						sendreturn = updateTerminalParameters(0, i, key);
						if(sendreturn.Return_Result == 0){
							isSuccess = true;
						}
					}
				}

			} catch (Exception e) {
					// A missing version or an unparsable number lands here and leaves ret as set
					// so far.
					e.printStackTrace();
			}
			if(isSuccess == true){
				ret = 0;

			}
			
			
		}
		return ret;
	}

	/**
	 * Builds QUERY_IC_RECORD followed by bParams, 0x00, 0x02, isSlot and cbb, then reports
	 * progress through onQueryIcRecord codes 0 to 5.
	 */
	public CommandReturn queryIcRecord(byte isSlot, byte cbb, byte bParams) { // 操作IC记录 isSlot
		CommandReturn sendreturn = new CommandReturn();
		logger.debug("queryIcRecord");
		byte bcmd[] = new byte[5+ICommandConstant.QUERY_IC_RECORD.length];

		System.arraycopy(ICommandConstant.QUERY_IC_RECORD, 0, bcmd, 0,
				ICommandConstant.QUERY_IC_RECORD.length);
		int i = ICommandConstant.QUERY_IC_RECORD.length;
		bcmd[i]=bParams;
		i+=1;
		bcmd[i] = 0x00;
		i += 1;
		bcmd[i] = 0x02;
		i += 1;
		bcmd[i] = isSlot;
		i += 1;
		bcmd[i] = cbb;

		comm_sendcmd(bcmd);
		byte[] recvData = null;

		listener.onQueryIcRecord(0, "请挥卡或者插入IC卡");
		// Status 0 (record parsed), status 1 (timeout) and an empty read leave this loop. Other
		// statuses are reported to the listener and reading continues.
		while (true) {
			recvData = comm_read(NORMAL_TIMEOUT);
			if (recvData != null) {
				logger.debug("receiveData: " + Util.BinToHex(recvData, 0, recvData.length));
				// Result 0 parses the record into sendreturn and returns it; -124, -122 and -118
				// (0x84, 0x86 and 0x8a) report codes 1 to 3 and keep reading.
				if (recvData[5] == 0) {
					parseIcRecord(sendreturn, recvData);
					return sendreturn;
				}
				else {
					if(recvData[5] == -124)
					{
						listener.onQueryIcRecord(1, "已插入IC卡，请勿拔出");
					}
					else if(recvData[5] == -122)
					{
						listener.onQueryIcRecord(2, "IC卡操作失败，请重新挥卡或者刷卡");
					}
					else if(recvData[5] == -118)
					{
						listener.onQueryIcRecord(3, "NFC通道读取数据中，请勿拿走卡片");
					}
					else if (recvData[5] == 1) {
						listener.onTimeout();
						break;
					} else {
						logger.debug("获取数据异常");
						listener.onQueryIcRecord(4, "应答未知");
					}
				}
			} else {
				logger.debug("获取数据异常");
				listener.onQueryIcRecord(5, "未收到数据");
				break;
			}
		}
		return sendreturn;
	}



	/**
	 * Unregisters mReceiver once, nulling it so a second call skips that step, closes the service
	 * and clears the singleton so the next GetInstance builds a fresh controller.
	 */
	public void release() {
		logger.debug( "Bluetooth closeResource");
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			logger.debug("unregisterReceiver");
			mReceiver=null;
			
		}
		bluetoothService.close();
		m_Instance = null;
	}

	/**
	 * Sends INIT_STORE followed by data and keeps only the result byte; returns null without a
	 * reply.
	 */
	public CommandReturn saveListData(byte[] data) {
		CommandReturn sendreturn ;
		logger.debug("saveListData");
		byte[] send = new byte[ICommandConstant.INIT_STORE.length+data.length];

		System.arraycopy(ICommandConstant.INIT_STORE, 0, send, 0,
				ICommandConstant.INIT_STORE.length);
		System.arraycopy(data, 0, send, ICommandConstant.INIT_STORE.length, data.length);
		comm_sendcmd(send);
		byte[] recv = comm_read(NORMAL_TIMEOUT);
		if (recv != null) {
			logger.debug("receiveData: " + Util.BinToHex(recv, 0, recv.length));
			sendreturn = parseSyncTime(recv);

		} else {
			logger.debug("获取数据异常");
			sendreturn = null;
		}
		return sendreturn;
	}
	/**
	 * Sends SAVE_PARAMETER followed by data and keeps only the result byte; returns null without a
	 * reply.
	 */
	public CommandReturn saveParameters(byte[] data) {
		CommandReturn sendreturn ;
		logger.debug("saveParameters");
		byte[] send = new byte[ICommandConstant.SAVE_PARAMETER.length+data.length];

		System.arraycopy(ICommandConstant.SAVE_PARAMETER, 0, send, 0,
				ICommandConstant.SAVE_PARAMETER.length);
		System.arraycopy(data, 0, send, ICommandConstant.SAVE_PARAMETER.length, data.length);
		comm_sendcmd(send);
		byte[] recv = comm_read(NORMAL_TIMEOUT);
		if (recv != null) {
			logger.debug("receiveData: " + Util.BinToHex(recv, 0, recv.length));
			sendreturn = parseSyncTime(recv);

		} else {
			logger.debug("获取数据异常");
			sendreturn = null;
		}
		return sendreturn;
	}

	/**
	 * Stores the listener and resets the device list before discovery starts, so mReceiver reports
	 * into a clean list; results arrive through mReceiver.
	 */
	public void searchDevices(DeviceSearchListener l) {
		logger.debug("searchDevices");
		dsl=l;
		if(bltDevicesList==null)
			bltDevicesList = new ArrayList();
		else
			bltDevicesList.clear();
		if (mBtAdapter != null) {
			logger.debug("startDiscovery");
			mBtAdapter.startDiscovery();
		}
	}

	/**
	 * Waits NORMAL_TIMEOUT plus 10000 ms, 15 seconds in all. Command bytes 0x09 0x07 give result 1
	 * before any parsing; result 0 goes on to Parse_resuiltScriptIC.
	 */
	public CommandReturn secondIssuanceRe(String cardDt, byte[] script) {
		logger.debug("IC卡回写命令");
		CommandReturn _sendreturn=new CommandReturn();
		byte bcmd[] = CMD.getSecondIssuanceCommand(cardDt, script);
		comm_sendcmd(bcmd);
		byte[] recvData = comm_read(NORMAL_TIMEOUT + 10000);
		if (recvData != null) {
			if(recvData[3] == 9 && recvData[4] == 7){
				_sendreturn.Return_Result = 1;
				return _sendreturn;
			}
			logger.debug( "recvdata 解析返回数据: "
					+ Util.BinToHex(recvData, 0, recvData.length));
			_sendreturn = commandAnalyze.Parse_Preliminary(recvData);
			if (_sendreturn.Return_Result == 0) {
				logger.debug("解析返回数据");
				_sendreturn = commandAnalyze.Parse_resuiltScriptIC(recvData,
						_sendreturn);
			}
		} else
			Timeout_error(_sendreturn);

		return _sendreturn;
	}

	public void setlistener(CommunicationListener listener) {
		// Replaces the listener used by every callback in the controller and its
		// BluetoothListener.
		this.listener = null;
		this.listener=listener;
	}

	/**
	 * Sends SET_SHOW_MSG followed by msg and stores any reply payload through
	 * parseTerminalParameters; returns null without a reply.
	 */
	public CommandReturn setShowMsg(byte[] msg) {
		logger.debug("setShowMsg");
		CommandReturn sendreturn ;
		byte[] send = new byte[ICommandConstant.SET_SHOW_MSG.length+msg.length];

		System.arraycopy(ICommandConstant.SET_SHOW_MSG, 0, send, 0,
				ICommandConstant.SET_SHOW_MSG.length);
		System.arraycopy(msg, 0, send, ICommandConstant.SET_SHOW_MSG.length, msg.length);
		comm_sendcmd(send);
		byte[] recv = comm_read(NORMAL_TIMEOUT);
		if (recv != null) {
			logger.debug("receiveData: " + Util.BinToHex(recv, 0, recv.length));
			sendreturn = parseTerminalParameters(recv);
			
		} else {
			logger.debug("获取数据异常");
			sendreturn = null;
		}
		return sendreturn;
	}

	/**
	 * Chooses the request builder by the top bit of wLen[2], waits for the acknowledgement, then
	 * reads the result with a wait of Timesout plus three seconds. The first frame decides the
	 * outcome: the status checks below update SWAP_CARD_STATUS and the listener, and the method
	 * then returns that frame, so only an empty read reaches Timeout_error.
	 */
	public CommandReturn statEmvSwiper(int stats_flag, int Money, int currency,
			int DEfaultPwd, byte[] wLen, byte[] bSource, String inputMoneyStr,
			byte[] cardPwd, int Timesout, TransactionInfo info) {
		logger.debug("IC卡交易命令");
		CommandReturn sendreturn = new CommandReturn();
		String readCardMsg = YeepayUtil.getReadCardMsg(context);
		String inputCardMsg = YeepayUtil.getInputPinMsg(context);
		logger.debug("readCardMsg: "+readCardMsg);
		logger.debug("inputCardMsg: "+inputCardMsg);
		logger.debug("flag[2]: "+(wLen[2] & 0xFF));
		byte bcmd[];
		// wLen[2] of 0x80 shifts to 1 and picks the alternate builder, which also receives the
		// read-card and PIN prompt texts.
		boolean isYeepayICPush = (byte) ((wLen[2] & 0xFF) >> 7) == 1;
		if(isYeepayICPush){
			logger.debug("易宝IC卡交易");
			bcmd = CMD.getStatEmvSwiperCommandForYeepay((byte)stats_flag, Money,
					currency, DEfaultPwd, wLen, bSource,
					inputMoneyStr, cardPwd, info, Timesout, readCardMsg, inputCardMsg);
		}else{
			bcmd = CMD.getStatEmvSwiperCommand((byte)stats_flag, Money,
					currency, DEfaultPwd, wLen, bSource,
					inputMoneyStr, cardPwd, info, Timesout);
		}
		AckData ackData = waitACK(bcmd);

		byte[] recvData = null;
		if (ackData.AckOK == check_timeout) {// 没有收到应答信息
			sendreturn.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return sendreturn;
		} else if (ackData.AckOK == check_exit) {// 用户退出
			sendreturn.Return_Result = RESULT_EXIT;
			logger.error("用户退出");
			return sendreturn;
		} else {
			if (ackData.AckOK == check_false) {
				if (ackData.Ack_Recv != null) {
					sendreturn = commandAnalyze
							.Parse_Preliminary(ackData.Ack_Recv);
					logger.debug("应答信息错误，应答结果为"
							+ Util.toHex(sendreturn.Return_Result));
					return sendreturn;
				} else {
					sendreturn.Return_Result = RESULT_CRCERR;
					listener.onError(-1, "应答信息校验和错误");
					logger.error("应答信息校验和错误");
					return sendreturn;
				}
			}
			listener.onWaitingOper();
			SWAP_CARD_STATUS = 0;
			int ifTimeout = (Timesout + 3) * 1000;
			while (true) {// 用户刷卡的时间
				recvData = comm_read(ifTimeout);
				if (recvData != null) {
					sendreturn = commandAnalyze.Parse_Preliminary(recvData);
					if (sendreturn.Return_Result == -124) {
						listener.onICWaitingOper();
						SWAP_CARD_STATUS = 0;
					} else if (sendreturn.Return_Result == -122) {
						logger.debug("IC卡操作失败, 继续插卡");
						SWAP_CARD_STATUS = 0;
					} else if (sendreturn.Return_Result == -120) {
						logger.debug("提示用户输入密码");
						// SWAP_CARD_STATUS becomes 1 only here, when the device asks for a PIN;
						// the other waiting statuses set it back to 0.
						SWAP_CARD_STATUS = 1;
						listener.onWaitingPin();
					} else if (sendreturn.Return_Result == -118) {
						logger.debug("使用非接卡");
						SWAP_CARD_STATUS = 0;
						listener.onICWaitingOper();
					} else if (sendreturn.Return_Result == -117) {
						logger.debug("读非接卡失败");
						return sendreturn;
					} else if (sendreturn.Return_Result == -121) {
						logger.debug("IC卡操作失败");
						return sendreturn;
					} else if (sendreturn.Return_Result == 1) {
						logger.debug("用户刷卡超时");
						return sendreturn;
					} else if (sendreturn.Return_Result == 0) {
						sendreturn = commandAnalyze.parse_EmvSwiper(
								stats_flag, sendreturn.Return_RecvData,
								sendreturn);
						// With huifu clear the parsed result is returned as it is.
						if(!huifu){
							return sendreturn;
						}
						// Encrypted length of track 2 is in bytes and doubled into hex digits,
						// while the plain length is used as a hex-digit count. 20 bytes encrypted
						// and 37 plain give 40 digits, padded with a 0 digit and cut to 38 when
						// there is no track 3.
						int secTracklength = sendreturn.trackLengths[1];  //二磁道密文长度
						int secolength = sendreturn.orignalTrackLenghts[1];//二磁道明文长度
						String trackStr = Util.BinToHex(sendreturn.Return_PSAMTrack, 0, sendreturn.Return_PSAMTrack.length);
						String secondTrackStr = trackStr.substring(0,secTracklength<<1);
						logger.debug("2磁道密文长度:"+(int)secTracklength+"2磁道明文长度:"+secolength);
						logger.debug("2磁道密文" + secondTrackStr);
						logger.debug("2磁道明文" + secondTrackStr.substring(0,secolength));
						int thrTracklength = sendreturn.trackLengths[2]; //三磁道密文长度
						int throlength = sendreturn.orignalTrackLenghts[2]; //三磁道明文长度
						// When track 3 is present its hex starts right after track 2's encrypted
						// digits, and the two plain portions are joined without padding.
						if(thrTracklength>0){
							String thirdTrackStr = trackStr.substring(secTracklength<<1);
							logger.debug("3磁道密文长度:"+(int)thrTracklength+"3磁道明文长度:"+(int)throlength);
							logger.debug("3磁道密文" + thirdTrackStr);
							logger.debug("3磁道明文" + thirdTrackStr.substring(0,throlength));
							sendreturn.Return_PSAMTrack=Util.HexToBin(secondTrackStr.substring(0,secolength)+thirdTrackStr.substring(0,throlength));
							return sendreturn;
						}else{
							if(secolength % 2==1){
								logger.debug("2磁道为奇数补0");
								secondTrackStr +=0;
								secolength +=1;
							}
							sendreturn.Return_PSAMTrack=Util.HexToBin(secondTrackStr.substring(0,secolength));
							return sendreturn;
						}
					}
					return sendreturn;
				} else {
					Timeout_error(sendreturn);
					break;
				}
			}
			return sendreturn;
		}
	}


    static {
        // Runs after the field initializers above, in textual order, and sets the same values
        // again; (byte)0xff is -1 and (byte)0x0a is 10.
        check_false = 2;
        check_exit = 3;
        check_timeout = 4;
        RESULT_TIMEOUT = (byte) 0x01;
        BLECommandController.RESULT_CRCERR = (byte) 0xff;
        RESULT_EXIT = (byte)0x0a;
    }

    /**
     * Flag byte funcFlag[0] chooses the random: bit 0 clear means an 8-byte random from the device
     * and none sent, set means a 4-byte random with the caller's value sent. After the
     * acknowledgement it reads status frames within durationTime plus three seconds; waiting
     * statuses notify the listener and loop, and any other frame ends the call.
     */
    public CommandReturn statEmvSwiperI21(byte wakeUp, byte[] funcFlag, byte[] random, String pin, byte[] authData,
                                          int durationTime, TransactionInfo info) {
        this.logger.debug("IC卡交易命令");
        byte[] ICauth = null;
        CommandReturn commandReturn = new CommandReturn();
        this.userstop = false;
        String binaryStr = Util.byteToBinaryStr(funcFlag[0]);
        char[] charArray = binaryStr.toCharArray();
        boolean[] flags = new boolean[8];

        // flags[k] 对应 funcFlag[0] 的第 k 位(最低位为 flags[0])
        for(int i = 7; i >= 0; i--) {
            // 49 is the character 1.
            if (charArray[i] == 49) {
                flags[7 - i] = true;
            } else {
                flags[7 - i] = false;
            }
        }
        if(flags[0] == false) {
            this.randomlength = 8;
        }else {
            this.randomlength = 4;
            ICauth = random;
        }
        BLECommandController.AckData stRespond = waitACK(CMD.getStatEmvSwiperCommandI21(durationTime,
                wakeUp, funcFlag, ICauth, pin, authData, info));
        if(stRespond.AckOK == check_timeout) {
            commandReturn.Return_Result = RESULT_TIMEOUT;
            this.logger.error("没有收到应答信息");
            return commandReturn;
        }
        if(stRespond.AckOK == check_exit) {
            commandReturn.Return_Result = RESULT_EXIT;
            this.logger.error("用户退出");
            return commandReturn;
        }
        if(stRespond.AckOK == check_false) {
            if(stRespond.Ack_Recv == null) {
                commandReturn.Return_Result = RESULT_CRCERR;
                this.listener.onError(-1, "应答信息校验和错误");
                this.logger.error("应答信息校验和错误");
                return commandReturn;
            }
            commandReturn = this.commandAnalyze.Parse_Preliminary(stRespond.Ack_Recv);
            this.logger.debug("应答信息错误，应答结果为"+Util.toHex(commandReturn.Return_Result));
            return commandReturn;
        }
        // 通知界面显示,等待操作
        this.listener.onWaitingOper();
        do{
            byte[] cardbyte = comm_read((durationTime + 3) * 1000);

            if(cardbyte == null) {
                break;
            }
            commandReturn = this.commandAnalyze.Parse_Preliminary(cardbyte);

            // 0x84, 0x81, 0x86, 0x88, 0x8b, 0x8a and 0x89 are waiting or retry statuses that keep
            // the loop reading; 0x8c, 0x87 and 0x01 return at once.
            if(commandReturn.Return_Result == (byte) 0x84) { // IC卡等待
                this.listener.onICWaitingOper();
            }else if(commandReturn.Return_Result == (byte) 0x81) {
                this.logger.debug("磁条卡操作失败, 继续插卡");
                this.listener.onError(-2001, "磁条卡操作失败, 继续刷卡");
            }else if(commandReturn.Return_Result == (byte) 0x86) {
                this.logger.debug("IC卡操作失败, 继续插卡");
                this.listener.onError(-2001, "IC卡操作失败, 继续插卡");
            }else if(commandReturn.Return_Result == (byte) 0x88) {
                this.logger.debug("提示用户输入密码");
                this.listener.onWaitingPin();
            }else if (commandReturn.Return_Result == (byte)0x8b || commandReturn.Return_Result == (byte)0x8a) {
                this.logger.debug("使用非接卡");
                this.SWAP_CARD_STATUS = 0;
                this.listener.onQueryIcRecord(0x16, "非接卡已接触");
            }else if (commandReturn.Return_Result == (byte)0x89) {
                this.logger.debug("请移除卡片");
                this.listener.onRemoveCard(0, "请移除卡片");
            }else if (commandReturn.Return_Result == (byte)0x8c) {
                this.logger.debug("读非接卡失败");
                return commandReturn;
            }else if(commandReturn.Return_Result == (byte) 0x87) {
                this.logger.debug("IC卡操作失败");
                return commandReturn;
            }else if(commandReturn.Return_Result == (byte) 0x01) { // 刷卡超时
                this.logger.debug("用户刷卡超时");
                this.listener.onTimeout();
                return commandReturn;
            }else if((cardbyte[3] == (byte) 0x09) && (cardbyte[4] == (byte) 0x07)) {
                commandReturn.Return_Result = 1;
                return commandReturn;
            } else {
                // Result 0 maps the parsed ReturnData into the CommandReturn; any other result
                // returns the frame as parsed.
                if(commandReturn.Return_Result == 0) {
                    this.logger.debug("cardbyte data length: " + cardbyte.length);
                    // Neither a protocol type nor a customer is passed, so
                    // parseStatEmvSwiperSecondEx cuts randomlength bytes off the track when the
                    // random bit is clear.
                    ReturnData rd = this.parseStatEmvSwiperSecondEx(cardbyte, durationTime, null, null);
                    commandReturn.Return_Result = rd.getAckResult();
                    commandReturn.orignalTrack = rd.getData();
                    commandReturn.Return_PSAMNo = rd.getKsn();
                    commandReturn.encTrack = rd.getCardData();
                    commandReturn.Return_PSAMTrack = rd.getCardData();

                    commandReturn.trackLengths = rd.getCardTrackEncypedLength();
                    commandReturn.orignalTrackLengths = rd.getCardTrackLength();
                    // The length triples are only logged here; a missing or short triple logs a
                    // fixed message instead.
                    StringBuffer buf = new StringBuffer();
                    if (commandReturn.trackLengths!=null&&commandReturn.trackLengths.length==3){

                        buf.append("track1Length1:"+commandReturn.trackLengths[0]+'\n');
                        buf.append("track1Length2:"+commandReturn.trackLengths[1]+'\n');
                        buf.append("track1Length3:"+commandReturn.trackLengths[2]+'\n');
                    }else{
                        buf.append("comret.trackLengths is null");

                    }
                    if (commandReturn.orignalTrackLengths!=null&&commandReturn.orignalTrackLengths.length==3){

                        buf.append("orignalTrack1Length1:"+commandReturn.orignalTrackLengths[0]+'\n');
                        buf.append("orignalTrack1Length2:"+commandReturn.orignalTrackLengths[1]+'\n');
                        buf.append("orignalTrack1Length3:"+commandReturn.orignalTrackLengths[2]+'\n');
                    }else{
                        buf.append("comret.orignalTrackLengths is null");

                    }

                    this.logger.error("statEmvSwiperI21 buf.toString()"+buf.toString());

                    commandReturn.Return_PSAMRandom = rd.getRandomData();
                    commandReturn.Return_CardNo = rd.getCardNoData();
                    commandReturn.Return_ENCCardNo = rd.getCardNoData();
                    commandReturn.Return_PAN = rd.getPan();
                    commandReturn.cardexpiryDate = rd.getCardValidDate();
                    commandReturn.Return_PSAMMAC = rd.getMac();
                    commandReturn.CardType = rd.getCardType();
                    commandReturn.Return_PSAMRandom = rd.getRandomData();
                    commandReturn.CardSerial = rd.getCardSeriNo();
                    commandReturn.emvDataInfo = rd.getIc55Data();

                }
                return commandReturn;
            }
        }while(true);
        // An empty read after userstop was set only clears the flag; otherwise it is reported as a
        // timeout.
        if(this.userstop == true) {
            this.userstop = false;
        }else {
            Timeout_error(commandReturn);
        }
        return commandReturn;
    }

    public CommandReturn statEmvSwiperI21(byte wakeUp, byte[] funcFlag, byte[] random, String pin, byte[] authData,
                                          int durationTime, TransactionInfo info, Customer customer) {
        // Same flow as the previous overload, with the customer passed to both the request builder
        // and parseStatEmvSwiperSecondEx. It loops on fewer statuses: 0x8a and 0x89 are not
        // handled and end the call like any other frame.
        this.logger.debug("IC卡交易命令");
        byte[] ICauth = null;
        CommandReturn commandReturn = new CommandReturn();
        this.userstop = false;
        char[] charArray = Util.byteToBinaryStr(funcFlag[0]).toCharArray();
        boolean[] flags = new boolean[8];

        // flags[k] 对应 funcFlag[0] 的第 k 位(最低位为 flags[0])
        for(int i = 7; i >= 0; i--) {
            if(charArray[i] == 49) {
                flags[7 - i] = true;
            }else {
                flags[7 - i] = false;
            }
        }

        if(flags[0] == false) {
            this.logger.debug("随机数由爱刷产生，所以传null");
            this.randomlength = 8;
        }else {
            this.logger.debug("随机数由双方产生");
            this.randomlength = 4;
            ICauth = random;
        }

        BLECommandController.AckData stRespond =  waitACK(CMD.getStatEmvSwiperCommandI21(
                durationTime, wakeUp, funcFlag, ICauth, pin, authData, info, customer));
        if(stRespond.AckOK == check_timeout) {
            commandReturn.Return_Result = RESULT_TIMEOUT;
            this.logger.error("没有收到应答信息");
            return commandReturn;
        }
        if(stRespond.AckOK == check_exit) {
            commandReturn.Return_Result = RESULT_EXIT;
            this.logger.error("用户退出");
            return commandReturn;
        }
        if(stRespond.AckOK == check_false) {
            if(stRespond.Ack_Recv == null) {
                commandReturn.Return_Result = RESULT_CRCERR;
                this.listener.onError(-1, "应答信息校验和错误");
                this.logger.error("应答信息校验和错误");
                return commandReturn;
            }
            commandReturn = this.commandAnalyze.Parse_Preliminary(stRespond.Ack_Recv);
            this.logger.debug("应答信息错误，应答结果为"+Util.toHex(commandReturn.Return_Result));
            return commandReturn;
        }
        this.listener.onWaitingOper();
        while (true) {
            byte[] cardbyte = comm_read((durationTime + 3)*1000);
            if(cardbyte == null) {
                break;
            }
            commandReturn = this.commandAnalyze.Parse_Preliminary(cardbyte);

            if(commandReturn.Return_Result == (byte) 0x84) {
                this.listener.onICWaitingOper();
            }else if(commandReturn.Return_Result == (byte) 0x86) {
                this.logger.debug("IC卡操作失败, 继续插卡");
                this.listener.onError(-2001, "IC卡操作失败, 继续插卡");
            }else if(commandReturn.Return_Result == (byte) 0x81) {
                this.logger.debug("磁条卡操作失败, 继续插卡");
                this.listener.onError(-2001, "磁条卡操作失败, 继续刷卡");
            } else if(commandReturn.Return_Result == (byte) 0x8b) {
                this.logger.debug("使用非接卡");
                this.SWAP_CARD_STATUS = 0;
                this.listener.onICWaitingOper();
            }
            else if(commandReturn.Return_Result == (byte) 0x88) {
                this.logger.debug("提示用户输入密码");
                this.listener.onWaitingPin();
            }else if(commandReturn.Return_Result == (byte) 0x87) {
                this.logger.debug("IC卡操作失败");
                return commandReturn;
            }else if(commandReturn.Return_Result == (byte) 0x8c) {
                this.logger.debug("读非接卡失败");
                return commandReturn;
            }else if(commandReturn.Return_Result == (byte) 0x01) { // 刷卡超时
                this.logger.debug("用户刷卡超时");
                this.listener.onTimeout();
                return commandReturn;
            }else if((cardbyte[3] == (byte) 0x09) && (cardbyte[4] == (byte) 0x07)) {
                commandReturn.Return_Result = 1;
                return commandReturn;
            }else {
                if(commandReturn.Return_Result == 0) {
                    this.logger.debug("cardbyte data length: " + cardbyte.length);
                    // The customer lets parseStatEmvSwiperSecondEx take the random from its
                    // separate field for the two Customer values it tests.
                    ReturnData rd = this.parseStatEmvSwiperSecondEx(cardbyte, durationTime, null, customer);
                    commandReturn.Return_Result = rd.getAckResult();
                    commandReturn.orignalTrack = rd.getData();
                    commandReturn.Return_PSAMNo = rd.getKsn();
                    commandReturn.encTrack = rd.getCardData();
                    commandReturn.Return_PSAMTrack = rd.getCardData();

                    commandReturn.trackLengths = rd.getCardTrackEncypedLength();
                    commandReturn.orignalTrackLengths = rd.getCardTrackLength();
                    StringBuffer buf = new StringBuffer();
                    if (commandReturn.trackLengths!=null&&commandReturn.trackLengths.length==3){

                        buf.append("track1Length1:"+commandReturn.trackLengths[0]+'\n');
                        buf.append("track1Length2:"+commandReturn.trackLengths[1]+'\n');
                        buf.append("track1Length3:"+commandReturn.trackLengths[2]+'\n');
                    }else{
                        buf.append("comret.trackLengths is null");

                    }
                    if (commandReturn.orignalTrackLengths!=null&&commandReturn.orignalTrackLengths.length==3){

                        buf.append("orignalTrack1Length1:"+commandReturn.orignalTrackLengths[0]+'\n');
                        buf.append("orignalTrack1Length2:"+commandReturn.orignalTrackLengths[1]+'\n');
                        buf.append("orignalTrack1Length3:"+commandReturn.orignalTrackLengths[2]+'\n');
                    }else{
                        buf.append("comret.orignalTrackLengths is null");

                    }

                    this.logger.error("statEmvSwiperI21 Customer buf.toString()"+buf.toString());
                    commandReturn.Return_PSAMRandom = rd.getRandomData();
                    commandReturn.Return_CardNo = rd.getCardNoData();
                    commandReturn.Return_ENCCardNo = rd.getCardNoData();
                    commandReturn.orignalTrackLengths = rd.getCardTrackLength();
                    commandReturn.Return_PAN = rd.getPan();
                    commandReturn.cardexpiryDate = rd.getCardValidDate();
                    commandReturn.Return_PSAMMAC = rd.getMac();
                    commandReturn.CardType = rd.getCardType();
                    commandReturn.CardSerial = rd.getCardSeriNo();
                    commandReturn.emvDataInfo = rd.getIc55Data();
                }

                return commandReturn;
            }
        }
        if(this.userstop == true) {
            this.userstop = false;
        }else {
            Timeout_error(commandReturn);
        }
        return commandReturn;
    }



	/**************************************************************************
	 * *********************************************************************
	 * 功能描述：主要通讯接口函数，处理通讯指令收发并分析返回结果。 如在超时时间内没有收到设备回复指令则认为是超时错误
	 * 返回值：每次调用都必须包含一个CommandReturn (它包函了刷卡器的返回结果，
	 * 该结果可能是对接口所下达的命令响应或者是操作错误）
	 */
	public CommandReturn statEmvSwiperI21(byte transactiontype,
			byte[] EMVFLAGS, byte[] ICUseIndex, String terminalTime,
			byte[] atm_0x9F0206pl, int _overtime_in_second,
			TransactionInfo transactioninfo, ProtocolType mprotocoltype) {

		// Unlike the other overloads every outcome flows to the single return at the end:
		// acknowledgement failures set the result, the read loop continues only on waiting
		// statuses, and any other frame breaks out.
		logger.debug("IC卡交易命令");
		CommandReturn command_return = new CommandReturn();
		userstop = false;
		// ====================================
		char[] EMVFLAGS_BIT = Util.byteToBinaryStr(EMVFLAGS[0]).toCharArray();
		boolean[] AF = new boolean[8];
		for (int i = 7; i >= 0; i--) {
			if (EMVFLAGS_BIT[i] == '1') {
				AF[7 - i] = true;
			} else {
				AF[7 - i] = false;
			}
		}

		// 最低位决定随机数长度以及是否下发ICUseIndex
		if (!AF[0]) {
			randomlength = 8;
			// With bit 0 clear the index is dropped before the request is built, and the device's
			// random is 8 bytes.
			ICUseIndex = null;
		} else {
			randomlength = 4;
		}

		byte[] command = CMD.getStatEmvSwiperCommandI21(_overtime_in_second,
				transactiontype, EMVFLAGS, ICUseIndex, terminalTime,
				atm_0x9F0206pl, transactioninfo);

		AckData ack_data = waitACK(command);
		// //////判断回复
		if (ack_data.AckOK == check_timeout) {
			command_return.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");

		} else if (ack_data.AckOK == check_exit) {
			command_return.Return_Result = RESULT_EXIT;
			logger.error("用户退出");

		}

		else if (ack_data.AckOK == check_false) {
			if (ack_data.Ack_Recv == null) {
				command_return.Return_Result = RESULT_CRCERR;
				listener.onError(-1, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
				return command_return;
			}
			command_return = commandAnalyze.Parse_Preliminary(ack_data.Ack_Recv);
			logger.debug("应答信息错误，应答结果为"
					+ Util.toHex(command_return.Return_Result));

		} else {
			listener.onWaitingOper();
			// ////检查特殊应答
			byte[] temparray = null;
			while (true) {
				int timeout = (_overtime_in_second + 3) * 1000;
				temparray = comm_read(timeout);
				// ///判断超时
				if (temparray == null) {
					if (userstop)
						userstop = false;
					else
						Timeout_error(command_return);
					break;

					// ///检查特殊回应
				} else if ((command_return = commandAnalyze
						.Parse_Preliminary(temparray)).Return_Result == -124) {
					// Results here are signed: -124 (0x84), -122 (0x86), -127 (0x81), -117 (0x8b),
					// -119 (0x89) and -120 (0x88) keep reading; -116 (0x8c) returns, while -121
					// (0x87) and 1 break out.
					listener.onICWaitingOper();
					continue;
				} else if (command_return.Return_Result == -122) {
					logger.debug("IC卡操作失败, 继续插卡");
					listener.onError(-2001,
							"IC卡操作失败, 继续插卡");
					continue;
				} else if (command_return.Return_Result == -127) {
					logger.debug("磁条卡操作失败, 继续插卡");
					listener.onError(-2001,
							"磁条卡操作失败, 继续刷卡");
					continue;
				} else if (command_return.Return_Result == -117) {
					logger.debug("使用非接卡");
					SWAP_CARD_STATUS = 0;
					listener.onICWaitingOper();
					continue;
				} else if (command_return.Return_Result == -116) {
					logger.debug("读非接卡失败");
					return command_return;
				} else if (command_return.Return_Result == -119) {
					logger.debug("请移除卡片");
					listener.onRemoveCard(0, "请移除卡片");
					continue;
				} else if (command_return.Return_Result == -120) {
					logger.debug("提示用户输入密码");
					listener.onWaitingPin();
					continue;
				} else if (command_return.Return_Result == -121) {
					logger.debug("IC卡操作失败");
					break;
				} else if (command_return.Return_Result == 1) {
					logger.debug("用户刷卡超时");
					listener.onTimeout();
					break;
				} else if (temparray[3] == 9 && temparray[4] == 7) {
					// Command bytes 0x09 0x07 set result 1 and fall to the break below.
					command_return.Return_Result = 1;
				} else if (command_return.Return_Result == 0) {
					logger.debug("cardbyte data: " + Util.BinToHex(temparray, 0, temparray.length));
					// mprotocoltype decides the random split: a null or PROTOCOL_32 type cuts
					// randomlength bytes off the track.
					ReturnData returndata = parseStatEmvSwiperSecondEx(
							temparray, _overtime_in_second, mprotocoltype, null);
					command_return.Return_Result = returndata.getAckResult();
					command_return.orignalTrack = returndata.getData();
					command_return.Return_PSAMNo = returndata.getKsn();
					command_return.encTrack = returndata.getCardData();
					command_return.Return_PSAMTrack = returndata.getCardData();
					command_return.trackLengths = returndata.getCardTrackEncypedLength();

					command_return.orignalTrackLengths = returndata.getCardTrackLength();
					StringBuffer buf = new StringBuffer();
					if (null == command_return.trackLengths || command_return.trackLengths.length != 3) {
						buf.append("comret.trackLengths is null");
					} else {
						buf.append("track1Length1:" + (int)(command_return.trackLengths[0]));
						buf.append("\n");
						buf.append("track1Length2:" + (int)(command_return.trackLengths[1]));
						buf.append("\n");
						buf.append("track1Length3:" + (int)(command_return.trackLengths[2]));
						buf.append("\n");
					}
					if (null == command_return.orignalTrackLengths || command_return.orignalTrackLengths.length != 3) {
						buf.append("comret.orignalTrackLengths is null");
					} else {
						buf.append("orignalTrack1Length1:" + (int)(command_return.orignalTrackLengths[0]));
						buf.append("\n");
						buf.append("orignalTrack1Length2:" + (int)(command_return.orignalTrackLengths[1]));
						buf.append("\n");
						buf.append("orignalTrack1Length3:" + (int)(command_return.orignalTrackLengths[2]));
						buf.append("\n");
					}

					logger.error("statEmvSwiperI21 ProtocolType buf.toString()" + buf.toString());

					command_return.Return_PSAMRandom = returndata
							.getRandomData();
					command_return.Return_CardNo = returndata.getCardNoData();
					command_return.Return_ENCCardNo = returndata.getCardNoData();
					command_return.Return_PAN = returndata.getPan();
					command_return.cardexpiryDate = returndata
							.getCardValidDate();
					command_return.Return_PSAMMAC = returndata.getMac();
					command_return.CardType = returndata.getCardType();
					command_return.Return_PSAMRandom = returndata.getRandomData();
					command_return.CardSerial = returndata.getCardSeriNo();
					command_return.emvDataInfo = returndata.getIc55Data();
				}
				break;
			}
		}
		return command_return;
	}

	public CommandReturn statEmvSwiperI21ForHanxin(byte transactiontype,
			byte[] EMVFLAGS, byte[] ICUseIndex, String terminalTime,
			byte[] atm_0x9F0206pl, int _overtime_in_second, TransactionInfo transactioninfo) {

		// Same flow as the ProtocolType overload, built with a separate request builder and parsed
		// with a fixed Customer value, so the random comes from the device's separate random
		// field. Contactless and remove-card statuses are not looped on here and end the call.
		logger.debug("IC卡交易命令");
		logger.debug("statEmvSwiperI21ForHanxin");
		CommandReturn command_return = new CommandReturn();
		userstop = false;
		// ====================================
		char[] EMVFLAGS_BIT = Util.byteToBinaryStr(EMVFLAGS[0]).toCharArray();
		boolean[] AF = new boolean[8];
		for (int i = 7; i >= 0; i--) {
			if (EMVFLAGS_BIT[i] == '1') {
				AF[7 - i] = true;
			} else {
				AF[7 - i] = false;
			}
		}

		// 最低位决定随机数长度以及是否下发ICUseIndex
		if (!AF[0]) {
			randomlength = 8;
			ICUseIndex = null;
		} else {
			randomlength = 4;
		}

		byte[] command = CMD.getStatEmvSwiperCommandI21ForHanxin(
				_overtime_in_second, transactiontype, EMVFLAGS, ICUseIndex,
				terminalTime, atm_0x9F0206pl, transactioninfo);

		AckData ack_data = waitACK(command);
		// //////判断回复
		if (ack_data.AckOK == check_timeout) {
			command_return.Return_Result = RESULT_TIMEOUT;
			logger.error("没有收到应答信息");

		} else if (ack_data.AckOK == check_exit) {
			command_return.Return_Result = RESULT_EXIT;
			logger.error("用户退出");

		}

		else if (ack_data.AckOK == check_false) {
			if (ack_data.Ack_Recv == null) {
				command_return.Return_Result = RESULT_CRCERR;
				listener.onError(-1, "应答信息校验和错误");
				logger.error("应答信息校验和错误");
				return command_return;
			}
			command_return = commandAnalyze
					.Parse_Preliminary(ack_data.Ack_Recv);
			logger.debug("应答信息错误，应答结果为"
					+ Util.toHex(command_return.Return_Result));

		} else {
			listener.onWaitingOper();
			// ////检查特殊应答
			byte[] temparray = null;
			while (true) {
				int timeout = (_overtime_in_second + 3) * 1000;
				temparray = comm_read(timeout);
				// ///判断超时
				if (temparray == null) {
					if (userstop)
						userstop = false;
					else
						Timeout_error(command_return);
					break;

					// ///检查特殊回应
				} else if ((command_return = commandAnalyze
						.Parse_Preliminary(temparray)).Return_Result == -124) {
					listener.onICWaitingOper();
					continue;
				} else if (command_return.Return_Result == -122) {
					logger.debug("IC卡操作失败, 继续插卡");
					listener.onError(-2001, "IC卡操作失败, 继续插卡");
					continue;
				} else if (command_return.Return_Result == -127) {
					logger.debug("磁条卡操作失败, 继续插卡");
					listener.onError(-2001, "磁条卡操作失败, 继续刷卡");
					continue;
				} else if (command_return.Return_Result == -120) {
					logger.debug("提示用户输入密码");
					listener.onWaitingPin();
					continue;
				} else if (command_return.Return_Result == -121) {
					logger.debug("IC卡操作失败");
					break;
				} else if (command_return.Return_Result == 1) {
					logger.debug("用户刷卡超时");
					listener.onTimeout();
					break;
				} else if (command_return.Return_Result == 0) {
					logger.debug("cardbyte data: " + Util.BinToHex(temparray, 0, temparray.length));
					ReturnData returndata = parseStatEmvSwiperSecondEx(
							temparray, _overtime_in_second, null,
							Customer.HAN_XIN);
					command_return.Return_Result = returndata.getAckResult();
					command_return.orignalTrack = returndata.getData();
					command_return.Return_PSAMNo = returndata.getKsn();
					command_return.encTrack = returndata.getCardData();
					command_return.Return_PSAMTrack = returndata.getCardData();
					command_return.trackLengths = returndata
							.getCardTrackEncypedLength();
					command_return.trackLengths = returndata
							.getCardTrackEncypedLength();
					command_return.orignalTrackLengths = returndata
							.getCardTrackLength();
					command_return.Return_PSAMRandom = returndata
							.getRandomData();
					command_return.Return_CardNo = returndata.getCardNoData();
					command_return.Return_ENCCardNo = returndata.getCardNoData();
					command_return.Return_PAN = returndata.getPan();
					command_return.cardexpiryDate = returndata
							.getCardValidDate();
					command_return.Return_PSAMMAC = returndata.getMac();
					command_return.CardType = returndata.getCardType();
					command_return.Return_PSAMRandom = returndata.getRandomData();
					// 若设备单独返回了随机数则优先使用
					if (returndata.getRandom() != null) {
						command_return.Return_PSAMRandom = returndata.getRandom();
					}
					command_return.CardSerial = returndata.getCardSeriNo();
					command_return.emvDataInfo = returndata.getIc55Data();
				}
				break;
			}
		}

		return command_return;
	}


	/**************************************************************************
	 * *********************************************************************
	 * 功能描述：停止搜索蓝牙设备
	 */
	public void stopSearchDevices() {
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
	}

	/**************************************************************************
	 * *********************************************************************
	 * 功能描述：主要是处理同步时间的协议接口函数，如在超时时间内没有收到设备回复指令则返回null
	 * 参数说明：date:当前时间
	 */
	public CommandReturn syncTime(Date date) {
		// Formats the date as yyyyMMddHHmmss, 14 digits, converts them with Util.StringToBcd into
		// the seven bytes reserved after the SYNC_TIME prefix, and keeps only the result byte.
		// Returns null when no reply arrives.
		logger.debug("syncTime");
		byte[] timebyte = new byte[ICommandConstant.SYNC_TIME.length + 7];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestring = sdf.format(date);
		byte[] time = Util.StringToBcd(timestring);// Bcd的时间
		System.arraycopy(ICommandConstant.SYNC_TIME, 0, timebyte, 0, ICommandConstant.SYNC_TIME.length);
		System.arraycopy(time, 0, timebyte, ICommandConstant.SYNC_TIME.length,
				time.length);

		CommandReturn command_return = null;
		comm_sendcmd(timebyte);
		byte[] receiveData = comm_read(NORMAL_TIMEOUT);
		if (receiveData != null) {
			logger.debug("receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
			command_return = parseSyncTime(receiveData);
		} else {
			logger.debug("获取数据异常");
		}
		return command_return;
	}

	public CommandReturn transPin(byte[] sm4key, byte[] pinData) {
		// The body is a two-byte big-endian length, then the key length, key, PIN length and PIN;
		// the length counts the two single length bytes and both blocks. A 16-byte key and 8-byte
		// PIN give length 26, header 0x00 0x1A, and a 28-byte body.
		byte[] pinbuffer = new byte[3 + 1 + sm4key.length + pinData.length];
		pinbuffer[0] = (byte) ((1 + 1 + sm4key.length + pinData.length) / 256);
		pinbuffer[1] = (byte) ((1 + 1 + sm4key.length + pinData.length) % 256);
		pinbuffer[2] = (byte) (sm4key.length);
		System.arraycopy(sm4key, 0, pinbuffer, 3, sm4key.length);
		pinbuffer[3 + sm4key.length] = (byte) ((pinData.length));
		System.arraycopy(pinData, 0, pinbuffer, 3 + 1 + sm4key.length,
				pinData.length);
		logger.debug("transPin");
		byte[] timebyte = new byte[ICommandConstant.TRANS_PIN.length + pinbuffer.length];

		System.arraycopy(ICommandConstant.TRANS_PIN, 0, timebyte, 0, ICommandConstant.TRANS_PIN.length);
		System.arraycopy(pinbuffer, 0, timebyte, ICommandConstant.TRANS_PIN.length,
				pinbuffer.length);

		CommandReturn command_return = null;
		comm_sendcmd(timebyte);
		byte[] receiveData = comm_read(NORMAL_TIMEOUT);
		if (receiveData != null) {
			logger.debug("receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
			command_return = parseTransPin(receiveData);
		} else {
			logger.debug("获取数据异常");
		}
		// Returns null when no reply arrives, otherwise the result and any payload from
		// parseTransPin.
		return command_return;
	}

	public CommandReturn updateHomeScreen(String title, String text) {

		int overtime = NORMAL_TIMEOUT;

		// Sends the home screen title and text and returns the device's result, or Timeout_error
		// without a reply.
		byte[] command = ICommandConstant.updateHomeScreenCommand(title, text);

		comm_sendcmd(command);
		CommandReturn command_return = new CommandReturn();
		byte[] temparray = null;
		temparray = comm_read(overtime);
		if (temparray == null) {
			Timeout_error(command_return);
		} else {
			command_return = commandAnalyze.Parse_Preliminary(temparray);
			logger.debug("返回结果：" + command_return.Return_Result);
		}
		return command_return;

	}

	/**************************************************************************
	 * *********************************************************************
	 * 功能描述：主要是IC卡终端参数下载的协议接口函数，如在超时时间内没有收到设备回复指令则认为是超时错误
	 */
	public CommandReturn updateTerminalParameters(int interface_value,
			int unionPaySMKIndex, byte[] szOrderValidity) {
		// Single request and reply within NORMAL_TIMEOUT; publickeyRepair sends its two keys
		// through it.
		logger.debug("IC卡参数下载命令");
		CommandReturn command_return = new CommandReturn();
		byte[] command = CMD.getUpdateTerminalParametersCommand(
				interface_value, unionPaySMKIndex, szOrderValidity);
		comm_sendcmd(command);

		byte[] receiveData = comm_read(NORMAL_TIMEOUT);

		if (receiveData != null) {
			command_return = commandAnalyze.Parse_Preliminary(receiveData);
		} else {
			Timeout_error(command_return);
		}
		return command_return;
	}

	/**
	 * Sends UPLOAD_OFFLINE_TRADE_RECORD with the record index appended. Result 0 parses the record
	 * into command_return; other results go to onUploadOfflineTradeRecord codes 1 to 6 or
	 * onTimeout, and the returned object then keeps its defaults.
	 */
	public CommandReturn uploadOfflineTradeRecord(byte index) {
		logger.debug("uploadOfflineTradeRecord");
		CommandReturn command_return = new CommandReturn();
		byte[] uploadOfflineByte = new byte[ICommandConstant.UPLOAD_OFFLINE_TRADE_RECORD.length + 1];
		System.arraycopy(ICommandConstant.UPLOAD_OFFLINE_TRADE_RECORD, 0, uploadOfflineByte, 0,
				ICommandConstant.UPLOAD_OFFLINE_TRADE_RECORD.length);
		uploadOfflineByte[ICommandConstant.UPLOAD_OFFLINE_TRADE_RECORD.length] = index;

		comm_sendcmd(uploadOfflineByte);

		byte[] receiveData = comm_read(NORMAL_TIMEOUT);
		if (receiveData != null) {
			logger.debug("receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
			if (receiveData[5] == 0x00) {
				parseUploadOfflineTradeRecord(command_return, receiveData);
			} else if (receiveData[5] == -124) {
				listener.onUploadOfflineTradeRecord(1, "已插入IC卡，请勿拔出");
			} else if (receiveData[5] == -122) {
				listener.onUploadOfflineTradeRecord(2, "IC卡操作失败，请重新挥卡或者刷卡");
			} else if (receiveData[5] == -118) {
				listener.onUploadOfflineTradeRecord(3, "NFC通道读取数据中，请勿拿走卡片");
			} else if (receiveData[5] == (byte) 0x96) {
				listener.onUploadOfflineTradeRecord(6, "脱机交易记录为空");
			} else if (receiveData[5] == 1) {
				listener.onTimeout();
			} else {
				logger.debug("获取数据异常");
				listener.onUploadOfflineTradeRecord(4, "应答未知");
			}
		} else {
			logger.debug("获取数据异常");
			listener.onUploadOfflineTradeRecord(5, "未收到数据");
		}

		return command_return;
	}

	/**
	 * Acknowledgement outcome: the raw frame, if any, and one of the check states, starting as
	 * check_false so a missing verdict counts as rejection.
	 */
	class AckData {
		byte[] Ack_Recv;
		int AckOK;
		final BLECommandController controller;
		AckData(BLECommandController controller){
			this.controller = controller;
			 AckOK = BLECommandController.check_false;
		}
	}

	/**
	 * Adapts BluetoothService callbacks to the controller's CommunicationListener. Every error
	 * shows its message through onShowMessage, and only code -2 also goes to onError; received
	 * data and send timeouts are only logged.
	 */
	final class BluetoothListener implements BluetoothReceiveListener{

		final BLECommandController controller;
	
		BluetoothListener(BLECommandController controller){
			this.controller = controller;
		}
	
		@Override
		public final void onError(int errorCode, String errorMessage) {
			controller.listener.onShowMessage(errorMessage);
			controller.logger.debug(errorMessage);
			if (errorCode == -2) {
				controller.listener.onError(errorCode, errorMessage);
			}
		}

		@Override
		public final void onReceiveData(byte[] recvData) {
			controller.logger.debug("------itron Bluetooth onReceive :"+ Util.BinToHex(recvData, 0, recvData.length));
		}

		@Override
		public final void onTimeOut() {
			controller.logger.debug("Bluetooth send timeout");
		}

	}
}
