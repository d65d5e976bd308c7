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
import com.draromex.android.bluetooth.DeviceSearchListener;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import com.draromex.android.lib.TypeConversion;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BLECommandController {

    private static final int IT_SUCCESS = 0;
    private static final int IT_FAIL = -1;
    public static final String VER = "IT_SDK_2.5.0.00_20140326";
    public static final int BLUETOOTH = 0;
    public static final int AUDIO = 1;
    public static int SWAP_CARD_STATUS = -1;
    /**
     * 私有实例
     */
    private static BLECommandController m_Instance = null;
    Logger logger = Logger.getInstance(BLECommandController.class);
    CommandAnalyze commandAnalyze;
    CommunicationListener listener;
    DeviceSearchListener dsl;
    private static byte[] printdata1;
    private static byte[] printdata2;
    private static int prtdatasum = 0;
    private static int prtamount = 0;
    List bltDevicesList;
    String currentMac;
    
    private static int NORMAL_TIMEOUT = 5000;      //正常操作超时
    static int check_false=2;                      //校验错误
    private static int check_success=1;            //校验成功
    private static int check_exit=3;               //用户退出
    private static int check_timeout=4;            //超时
    private static final int ACK_RESULT_INDEX = 5;
    private static byte RESULT_TIMEOUT=1;         //超时
    private static byte RESULT_CRCERR=-1;          //数据校验和错误
    private static byte RESULT_EXIT=10;            //用户退出
    private static byte RESULT_DATALENERR=-9;       //数据长度错误

    private static final String publicKeyStr = "319f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26";
    private static byte[] publicKey = Util.hexStringToByteArray(publicKeyStr);
    public static final String publicKeyStr3 = "319F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060";
    private static final byte[] publicKey3 = Util.hexStringToByteArray(publicKeyStr3);
    protected byte[] check_key = Util.HexToBin(ConstantMacKey.getMacKey(Customer.HAI_KE_RONG_TONG.ordinal()));
    private ICommandConstant CMD = new ICommandConstant();
    public boolean huifu = false;
    private int randomlength = 0;
    private boolean icRandom = false;

    private boolean conectStyle = false;

    private Context context;
    private BluetoothAdapter mBtAdapter;
    private BluetoothService bluetoothService;
    private boolean userstop;


    /**
     * Enables the adapter if it is off and waits 300 ms before going on. The receiver is
     * registered on the context that is passed in.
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
        BluetoothListener bluetoothListener = new BluetoothListener();
        bluetoothService = BluetoothService.getInstance(this.context, bluetoothListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.context.registerReceiver(mReceiver, filter);

        commandAnalyze = new CommandAnalyze(null);
    }



    private void CRC_error(CommandReturn Return_Data){
        if(Return_Data!=null) {
            Return_Data.Return_Result = CommandAnalyze.RESULT_CRCERR;//数据校验和错误
            listener.onError(2, "数据校验和错误");
            logger.debug("返回结果"+Util.toHex(Return_Data.Return_Result));
            logger.error("校验和错误");
        }
    }

    /**
     * Splits the encoded print lines into at most two packets, printdata1 and printdata2, by their
     * running total of bytes. A line goes to the first packet while the running total stays below
     * 900. Once the total reaches 900 it goes to the second packet. The method returns false as
     * soon as the total reaches 1800. Example: lines of 500, 300 and 400 bytes give printdata1 of
     * 801 bytes with first byte 2, and printdata2 of 401 bytes with first byte 1.
     */
    private static boolean EncodeData(int iprtnum, String[] prtstr) {
        prtamount=iprtnum;
        byte[][] strBytes = new byte[prtstr.length][];

        for(int i=0;i<prtstr.length;i++){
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
        for(int i=0;i<prtstr.length;i++){
            sum1 += strBytes[i].length;
            // Because the total only grows, prtdatasum is left at the index of the last packet
            // used, 0 or 1, and the loop below relies on that.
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

        for (int i = 0; i <= prtdatasum; i++) {
            if(i==0){
                printdata1 = new byte[doffset+1];
                // The first byte of each packet holds the number of lines it carries.
                printdata1[0] = (byte) (dotnum1+1);
                for(int j=0;j<=dotnum1;j++){
                    System.arraycopy(strBytes[j],0,printdata1,offset1,strBytes[j].length);
                    offset1 += strBytes[j].length;
                }
            }else{
                printdata2 = new byte[sum2+1];
                printdata2[0] = (byte) dotnum2;
                for(int j=dotnum1+1;j<=dotnum2+dotnum1;j++){
                    System.arraycopy(strBytes[j],0,printdata2,offset2,strBytes[j].length);
                    offset2 += strBytes[j].length;
                }
            }
        }

        // A second packet counts as too long only when its 1 count byte plus its data is more than
        // 900 bytes.
        return (sum2+1)>900?false:true;

    }

    private  void Exit_error(CommandReturn Return_Data){
        if(Return_Data!=null) {
            Return_Data.Return_Result = CommandAnalyze.RESULT_EXIT;//用户退出
            listener.onTimeout();
            logger.debug("返回结果"+Util.toHex(Return_Data.Return_Result));
            logger.error("用户退出");
        }
    }

    /**
     * Only the first call creates the instance. Later calls return it and ignore their context and
     * listener arguments.
     */
    public static synchronized BLECommandController GetInstance(Context context,CommunicationListener listener) {
        if (m_Instance == null) {
            m_Instance = new BLECommandController(context,listener);
        }
        return m_Instance;
    }


    /**
     * Reads up to index 7, so recvdata must hold at least 8 bytes. Offsets count the 2-byte length
     * header that comm_read adds.
     */
    private void Parse_Preliminary(byte[] recvdata,CommandReturn Return_Data) {

        Return_Data.Return_Version = Parse_ReturnVersion(recvdata);  //返回的版本
        Return_Data.Return_Cmd = Parse_ReturnCmd(recvdata);  //重复的命令
        Return_Data.Return_Result = Parse_ReturnResult(recvdata);  //返回结果
        Return_Data.Return_RecvData = Parse_ReturnData(recvdata);  //返回结果数据
        Return_Data.Return_CheckValue = Parse_ReturnCheck(recvdata);//校验和
        TypeConversion.byte2hex(Return_Data.Return_Cmd);

    }

    private byte[] Parse_ReturnCheck(byte[] recvdata) {
        byte[] Return_CheckValue=null;


        // A non-null check_key means every reply ends with a 4-byte MAC.
        if(check_key!=null){//有加密的情况下
            Return_CheckValue=new byte[4];
            // datalen is the reply length without the 2-byte header. The MAC is the last 4 bytes.
            // Example: datalen 20 gives a 22-byte buffer with the MAC at 18..21.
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
        int datelen = 2;
        byte[] Return_Cmd = new byte[datelen];
        System.arraycopy(recvdata, 3, Return_Cmd, 0, datelen);
        return Return_Cmd;
    }


    private byte[] Parse_ReturnData(byte[] recvdata){
        byte[] Return_RecvData=null;

        // Data length is read unsigned from bytes 6..7, and the data starts at byte 8. Returns
        // null when the length is zero or runs past the buffer.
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
     * Encodes the string as GB2312 and keeps the same length. The input must give at least 2
     * bytes. The first output byte packs the low nibbles of the first two bytes. For example "12"
     * gives 0x31 and 0x32, packed as 0x12. The second output byte holds the remaining length,
     * which wraps above 255.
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

    private CommandReturn Set_PtrData(int groupno, int packageno, int cursorid, byte[] data, int timeout) {

        CommandReturn Return_Data = new CommandReturn();
        comm_sendcmd(CMD.RQUEST_PRTDATA(groupno, packageno, cursorid, data));

        // timeout is in seconds, and 3 s of margin is added. Example: 30 waits 33000 ms.
        int delay = timeout + 3;
        byte[] recvdata = comm_read(delay*1000);
        if (recvdata != null) {
            Return_Data = commandAnalyze.Parse_Preliminary(recvdata);
        } else {
            Timeout_error(Return_Data);
        }

        return Return_Data;
    }

    private void Timeout_error(CommandReturn Return_Data){
        if(Return_Data!=null) {
            Return_Data.Return_Result = CommandAnalyze.RESULT_TIMEOUT;//超时
            listener.onTimeout();
            logger.debug("返回结果"+Util.toHex(Return_Data.Return_Result));
            logger.error("命令处理超时");
        }
    }

    private boolean check_exit(byte[] recvdata){

        // Matches only command bytes 09 07 with result byte 0x0a.
        if(recvdata[3]==0x09&&recvdata[4]==0x07&&recvdata[5]==0x0a){
            return true;
        }
        return false;
    }

    private byte Parse_ReturnResult(byte[] recvdata) {
        return recvdata[5];
    }

    private byte Parse_ReturnVersion(byte[] recvdata) {

        return recvdata[2];
    }


    /**
     * With no MAC key every reply is accepted. The MAC input runs from after the length header up
     * to the last 4 bytes. Example: a 22-byte buffer covers bytes 2..17. Any exception reports
     * error -1 and counts as a failed check.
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
     * With check_key set, the written frame is the output of calmac1. If calmac1 throws, nothing
     * is sent and the caller is not told.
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
     * timeout is in milliseconds.
     */
    private synchronized byte[] comm_read(long timeout) {
        logger.debug("Bluetooth comm_sendcmd");
        byte[] temp;

        temp = bluetoothService.read((int) timeout);

        if (temp != null) {
            // 前两个字节写入数据长度
            byte[] resdata = new byte[temp.length+2];
            // Prepends the reply length as two big-endian bytes so the parsers can use fixed
            // offsets. Example: 300 bytes gives 01 2C.
            resdata[0] = (byte) (temp.length / 256);
            resdata[1] = (byte) (temp.length % 256);
            System.arraycopy(temp, 0, resdata, 2, temp.length);
            logger.debug("Bluetooth comm_sendcmd temp: "+Util.BinToHex(temp));
            return resdata;
        }

        return null;
    }

    private synchronized byte[] exchangeData(byte[] sendData,long timeout){
        try {
            // Every exchange is delayed by 100 ms before it is sent.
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
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                logger.debug("mReceiver ACTION_DISCOVERY_FINISHED");
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                logger.debug("mReceiver ACTION_FOUND: " + btDevice.getAddress() + "   " + btDevice.getName());
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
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
                // openComplete is called only when the adapter reaches STATE_ON and a search
                // listener is set.
                if(state == BluetoothAdapter.STATE_ON){
                    if(dsl != null){
                        dsl.openComplete();
                    }
                }

            }
        }
    };

    /**
     * The ack succeeds only when the result byte is 0x80. A missing reply gives check_false, the
     * same as a wrong ack.
     */
    private AckData isAcceptSuccess() {
        AckData ackdata = new AckData();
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

    private int getSDKVersionNumber() {
        int sdkVersion = 0;
        try {
            // Returns 0 when the SDK string does not parse.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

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
     * Layout after the header: byte 8 is the last-package flag, where 0 means last. Byte 9 is the
     * record type. Byte 10 is the count, byte 11 the size of each record, and the records start at
     * 12. Any type other than 1, 2 or 3 leaves icRecordAttribute unchanged.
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
        // index is already 12 here. Example: 3 records of 16 bytes need at least 60 bytes. A
        // negative count skips the loop.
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
     * The data holds a 20-byte csn, then a ksn of length-27 bytes, then a 7-byte version, since 27
     * is 20 plus 7. Example: length 37 puts the ksn at 28..37 and the version at 38..44. The
     * result byte is kept even when it is not zero.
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

    private CommandReturn parseListData(byte[] returnData) {
        CommandReturn gad = new CommandReturn();
        gad.Return_Result = returnData[5];
        if(gad.Return_Result !=0){
            return gad;
        }
        // The length is read unsigned. The data holds an 8-byte key at 8 and a value of length-8
        // bytes at 16. Example: length 20 gives a 12-byte value.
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
     * The data holds a ksn of length-7 bytes, then a 7-byte version. Example: length 17 puts the
     * ksn at 8..17 and the version at 18..24.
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

}
