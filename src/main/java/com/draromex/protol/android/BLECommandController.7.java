package com.draromex.protol.android;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;

/**
 * Runs the card transaction command: sends the request, checks the acknowledgement, then reads
 * status frames until a final result or an empty read.
 */
public class BLECommandController {
    private static byte RESULT_CRCERR;
    private static byte RESULT_EXIT;
    private static byte RESULT_TIMEOUT;
    private static int check_exit;
    static int check_false;
    private static int check_timeout;
    CommandAnalyze commandAnalyze;
    private boolean userstop;
    public static int SWAP_CARD_STATUS = -1;
    Logger logger = Logger.getInstance(BLECommandController.class);
    CommunicationListener listener;
    private ICommandConstant CMD = new ICommandConstant();
    private int randomlength = 0;

    static {
        // The check_* codes are compared with AckData.AckOK, and the RESULT_* bytes are written
        // into CommandReturn.Return_Result.
        check_false = 2;
        check_exit = 3;
        check_timeout = 4;
        RESULT_TIMEOUT = (byte) 0x01;
        BLECommandController.RESULT_CRCERR = (byte) 0xff;
        RESULT_EXIT = (byte)0x0a;
    }

    /**
     * funcFlag must hold at least one byte, since only funcFlag[0] is read. The random bytes are
     * sent only when bit 0 of funcFlag[0] is set.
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
            // 49 is the character '1'. For example, funcFlag[0] = 0x01 gives "00000001", so only
            // flags[0] becomes true.
            if (charArray[i] == 49) {
                flags[7 - i] = true;
            } else {
                flags[7 - i] = false;
            }
        }
        // With bit 0 clear, ICauth stays null and randomlength is 8. With bit 0 set, the caller's
        // random is passed and randomlength is 4.
        if(flags[0] == false) {
            this.randomlength = 8;
        }else {
            this.randomlength = 4;
            ICauth = random;
        }
        BLECommandController.AckData stRespond = waitACK(CMD.getStatEmvSwiperCommandI21(durationTime,
                wakeUp, funcFlag, ICauth, pin, authData, info));
        // The acknowledgement is checked in this order: timeout, user exit, then a device error.
        // Only a clean acknowledgement reaches the read loop.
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
            // A check_false result with no received bytes is reported as a checksum error.
            // Otherwise the device's own error code is parsed and returned.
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
            // The read timeout is durationTime plus 3 seconds, in milliseconds. For example,
            // durationTime 60 gives 63000 ms.
            byte[] cardbyte = comm_read((durationTime + 3) * 1000);

            // A null read ends the loop. commandReturn then still holds the status of the last
            // frame parsed, or is empty if no frame arrived.
            if(cardbyte == null) {
                break;
            }
            commandReturn = this.commandAnalyze.Parse_Preliminary(cardbyte);

            // Results 0x84, 0x81, 0x86, 0x88, 0x8a/0x8b and 0x89 only notify the listener and keep
            // reading. Results 0x8c, 0x87 and 0x01 end the call.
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
            }else if((cardbyte[3] == (byte) 0x09) && (cardbyte[3] == (byte) 0x07)) {
                commandReturn.Return_Result = 1;
                return commandReturn;
            } else {
                // Only result 0 is expanded into full card data. Any other unlisted result is
                // returned exactly as parsed.
                if(commandReturn.Return_Result == 0) {
                    this.logger.debug("cardbyte data length: " + cardbyte.length);
                    ReturnData rd = this.parseStatEmvSwiperSecondEx(cardbyte, durationTime, null, null);
                    commandReturn.Return_Result = rd.getAckResult();
                    commandReturn.orignalTrack = rd.getData();
                    commandReturn.Return_PSAMNo = rd.getKsn();
                    commandReturn.encTrack = rd.getCardData();
                    commandReturn.Return_PSAMTrack = rd.getCardData();

                    commandReturn.trackLengths = rd.getCardTrackEncypedLength();
                    commandReturn.orignalTrackLengths = rd.getCardTrackLength();
                    StringBuffer buf = new StringBuffer();
                    // The length check guards the fixed indexes 0 to 2 below.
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
        // If userstop was set while waiting, the flag is cleared and no timeout is recorded.
        // Otherwise the empty read is reported through Timeout_error.
        if(this.userstop == true) {
            this.userstop = false;
        }else {
            Timeout_error(commandReturn);
        }
        return commandReturn;
    }

    /**
     * This overload follows the same flow and passes customer to both command building and
     * parsing. It handles only 0x8b as contactless, signalling onICWaitingOper. It has no 0x89
     * branch, so that result falls through and is returned unchanged.
     */
    public CommandReturn statEmvSwiperI21(byte wakeUp, byte[] funcFlag, byte[] random, String pin, byte[] authData,
                                          int durationTime, TransactionInfo info, Customer customer) {
        this.logger.debug("IC卡交易命令");
        byte[] ICauth = null;
        CommandReturn commandReturn = new CommandReturn();
        this.userstop = false;
        // flags[k] follows bit k of funcFlag[0], the same as in the overload above.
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

        // The customer value is included when the command is built.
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
        // A null Ack_Recv means the acknowledgement failed its checksum. Otherwise the device's
        // error status is returned.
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
            // The timeout here is also durationTime plus 3 seconds in milliseconds.
            byte[] cardbyte = comm_read((durationTime + 3)*1000);
            if(cardbyte == null) {
                break;
            }
            commandReturn = this.commandAnalyze.Parse_Preliminary(cardbyte);

            // Results 0x84, 0x86, 0x81, 0x8b and 0x88 are progress states. Results 0x87, 0x8c and
            // 0x01 are final.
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
            }else if((cardbyte[3] == (byte) 0x09) && (cardbyte[3] == (byte) 0x07)) {
                commandReturn.Return_Result = 1;
                return commandReturn;
            }else {
                // The full card fields are filled only when the preliminary result is 0.
                if(commandReturn.Return_Result == 0) {
                    this.logger.debug("cardbyte data length: " + cardbyte.length);
                    ReturnData rd = this.parseStatEmvSwiperSecondEx(cardbyte, durationTime, null, customer);
                    commandReturn.Return_Result = rd.getAckResult();
                    commandReturn.orignalTrack = rd.getData();
                    commandReturn.Return_PSAMNo = rd.getKsn();
                    commandReturn.encTrack = rd.getCardData();
                    commandReturn.Return_PSAMTrack = rd.getCardData();

                    commandReturn.trackLengths = rd.getCardTrackEncypedLength();
                    commandReturn.orignalTrackLengths = rd.getCardTrackLength();
                    StringBuffer buf = new StringBuffer();
                    // Indexes 0 to 2 are read only when exactly three lengths are present.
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
        // A stop requested by the user is not reported as a timeout, and the flag is reset.
        if(this.userstop == true) {
            this.userstop = false;
        }else {
            Timeout_error(commandReturn);
        }
        return commandReturn;
    }

}
