/*
 * Drives a card terminal connected through the headset jack. Each public command method connects,
 * writes a request frame (run through DESede.calmac when a check key is set), blocks on a timed
 * read, and turns the reply into a CommandReturn. Parse_Preliminary splits every reply into header
 * fields, and a command-specific parser then fills the named result fields. Some commands first
 * wait for an acknowledgement frame through waitACK, which resends once, before waiting for the
 * final reply. Audio settings come from the database row for the device model or from built-in
 * defaults, and ServiceReceiver writes DeviceDetectState, which isDevicePresent polls.
 */
package com.draromex.protol.android;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.draromex.android.b.g;
import com.draromex.android.db.DBManager;
import com.draromex.android.db.DBParameter;
import com.draromex.android.db.PhoneParameter;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import com.draromex.android.lib.SharedPreferencesUtils;
import com.draromex.android.lib.TypeConversion;
import com.draromex.cswiper4.CommandControl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandController {

   /**
    * Zero until ServiceReceiver reports a plug event, after which it holds DEVICE_NODEVICE or
    * WAITCONDETECT. isDevicePresent waits while it is zero, and ReleaseDevice sets it back to
    * zero.
    */
   int DeviceDetectState = 0;
   static int DEVICE_NODEVICE = 1;
   static int WAITCONDETECT = 4;
   private ICommandConstant CMD=new ICommandConstant();
   /**
    * Null by default and set by Init. When it is non-null, comm_sendcmd passes every request
    * through DESede.calmac with this key, replies are verified against it, and their 4-byte check
    * value is extracted.
    */
   public  byte[] check_key=null;
   private  AudioManager audioManager;
   private  DBParameter dbParameter;
   private  PhoneParameter phoneParameter;
   private Context context;       
   private ServiceReceiver serviceReceiver;
   CommandStateChangedListener listener;
   
   CommandControl command=CommandControl.getInstance();
   /**
    * Static results of EncodeData that the public Set_PtrData reads right after calling it:
    * prtdatasum is 0 for one print packet and 1 for two, and prtamount is the caller's amount,
    * passed on as dataCount.
    */
   private  static int prtdatasum;
   private static int prtamount;
   
   /**
    * Each packet holds a count byte followed by the encoded strings placed back to back.
    */
   private static byte[] printdata1;
   private static byte[] printdata2;
     

  
   /**
    * Encodes every string with SetFlagData and splits them by running byte total. Strings go to
    * printdata1 while the total stays under 400 and to printdata2 while it stays under 800; a
    * total of 800 or more returns false. Example: encoded lengths 150, 200 and 100 give totals
    * 150, 350 and 450. printdata1 is then 351 bytes (count 2, then the first two strings) and
    * printdata2 is 101 bytes (count 1, then the third).
    */
   private static boolean EncodeData(int amount,
			String[] strings) {

		prtamount = amount;
		int temp = 0;
		int strgsum = 0;
		int strgnum = 0;
		int lastStrgsum = 0;int lastStrgnum = 0;

		byte[] FlagData[] = new byte[strings.length][];
		for (int i = 0; i < strings.length; i++) {
			FlagData[i] = new byte[strings[i].length()];
			FlagData[i] = SetFlagData(strings[i]);
			
		}

		// 前400字节内的字符串放入第一包，其余放入第二包
		for (int i = 0; i < strings.length; i++) {
			temp = temp + FlagData[i].length;
			// temp/400 selects the packet. Case 0 records the total and index of the last string
			// that still fits in the first packet, and case 1 measures the bytes and strings
			// beyond that point.
			prtdatasum = temp / 400;
			switch (prtdatasum) {
			case 0:
				 lastStrgsum = temp;
				 lastStrgnum = i;
				break;
			case 1:
				strgsum = temp - lastStrgsum;
				strgnum = i - lastStrgnum;
				break;
			default:
				
				return false;
			}
		}
		 int n1=0,n2=0;
		// Runs once per packet. n1 and n2 are write cursors that step past the leading count byte.
		for (int i = 0; i <= prtdatasum; i++) {
			if (i == 0) {
				printdata1 = new byte[lastStrgsum + 1];
				// The count is lastStrgnum + 1 because lastStrgnum is an index, whereas strgnum is
				// already a count.
				printdata1[n1++] = (byte) (lastStrgnum + 1);
				for (int k = 0; k <= lastStrgnum; k++) {
					System.arraycopy(FlagData[k], 0, printdata1, n1,
							FlagData[k].length);
					n1 += FlagData[k].length;
				}
			} else {
				printdata2 = new byte[strgsum + 1];
				printdata2[n2++] = (byte) strgnum;
				for (int k = lastStrgnum + 1; k <= lastStrgnum + strgnum; k++) {
					System.arraycopy(FlagData[k], 0, printdata2, n2,
							FlagData[k].length);
					n2 += FlagData[k].length;
				}
			}

		}
		// Rejects the split when the second packet's payload plus its count byte is over 400. For
		// example, 350 bytes in the first packet and a total of 799 leave 449 bytes for the
		// second.
		if ((strgsum + 1) > 400) {
			return false;
		}

		return true;
	}

	// 前两个字符合并为一个标志字节，第二字节为其后数据长度
	public static byte[] SetFlagData(String str) {
		// Converts the string to GB2312 and keeps the byte length unchanged. Example: "12AB" gives
		// 0x31 0x32 0x41 0x42. 0x31<<4 truncates to 0x10, OR 0x02 gives 0x12, then comes length
		// byte 2, then 0x41 0x42. The string must encode to at least two bytes.
		byte[] strBytes;
		try {
			strBytes = str.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			strBytes = null;
		}
		byte[] FlagData = new byte[strBytes.length];
		FlagData[0] = (byte) (strBytes[0] << 4 | strBytes[1] & 0xf);
		FlagData[1] = (byte) (strBytes.length - 2);
		System.arraycopy(strBytes, 2, FlagData, 2, strBytes.length - 2);
		return FlagData;
	}
	
	/**
	 * Most command methods assign a fresh CommandReturn here before reading, so this field holds
	 * the result of the latest such command. Set_FSKParameter, Set_CloseTimeReset and
	 * Set_InfoRenew return it as it is.
	 */
	public CommandReturn comret;
	/**
	 * Last raw frame read; com_recv overwrites it on every read.
	 */
	private	    byte[] recv=null;
	
	private	    boolean WaitDecodeFlag=false;

	   Logger logger=Logger.getInstance(CommandController.class);
		/**
		 * Outcome codes stored in AckData.AckOK: 1 means the ack's result byte was 0x80, 2 means a
		 * missing or other ack (waitACK resends once), 3 means a user exit, and 4 means no ack
		 * arrived within the timeout.
		 */
		static int check_false=2;
		private static int check_success=1;
		private static int check_exit=3;
		private static int check_timeout=4;
		
		/**
		 * Milliseconds allowed for acks and for quick commands that take no caller timeout.
		 */
		private static int NORMAL_TIMEOUT=5000;
		
		/**
		 * Values written to Return_Result by this class. The device's own result byte also lands
		 * in that field, and -2 marks a reply whose MAC check failed.
		 */
		private static byte RESULT_SUCCESS=0;
		private static byte RESULT_TIMEOUT=1;
 	    private static byte RESULT_CRCERR=-1;
 	    private static byte RESULT_EXIT=10;
		private static byte RESULT_DATALENERR=-9;
        private String CurVersion="sdk ver 3.11";	 	    
 	    
 	    /**
 	     * Registers the headset receiver first, then loads the database row for
 	     * CommandControl.getDeviceName() into a PhoneParameter. Any exception during the lookup
 	     * leaves dbParameter null, and the hard-coded defaults below are used instead. It ends by
 	     * changing the ringer mode and music volume.
 	     */
 	    public CommandController(Context context,CommandStateChangedListener listener){
 	    	this.context=context;
 	    	this.listener=listener;
 	    	logger.debug("SDK ver: "+CurVersion);
 	    		registerServiceReceiver();
			try {
				dboperator = DBManager.GetInstance(context);
				dbParameter = getphoneParameter(CommandControl.getDeviceName());
			} catch (Exception e1) {
			}
			if (dbParameter != null) {
				logger.debug("OK");
				phoneParameter = new PhoneParameter();
				phoneParameter.setHeadlength(dbParameter.getHeadlength());
				phoneParameter.setOutSampleF(dbParameter.getOldOutSampleF());
				logger.debug("dbParameter.getOldOutSampleF()"
						+ dbParameter.getOldOutSampleF());
				// The input rate is also taken from the stored old output rate, so both directions
				// use the same value.
				phoneParameter.setInSampleF(dbParameter.getOldOutSampleF());
				phoneParameter.setIsSoundeffect(dbParameter.getIsSoundeffect());
				phoneParameter.setSendspeed("1");
				phoneParameter.setLastreading(dbParameter.getLastreading());
				phoneParameter.setPausestype(dbParameter.getPausestype());
				phoneParameter.setDecodeprm(dbParameter.getDecodeprm());
				phoneParameter.setPlaytime(dbParameter.getPlaytime());
				phoneParameter.setStreamVolumeflags(dbParameter.getStreamVolumeflags());

			}

			if (phoneParameter == null) {
				logger.debug("NULL");
				phoneParameter = new PhoneParameter();
				phoneParameter.setHeadlength("500");
				phoneParameter.setInSampleF("8000");
				phoneParameter.setOutSampleF("8000");
				phoneParameter.setIsSoundeffect("0");
				phoneParameter.setSendspeed("1");
				phoneParameter.setLastreading("0");
				phoneParameter.setPausestype("1");
				phoneParameter.setDecodeprm("1");
				phoneParameter.setPlaytime("100");
				phoneParameter.setStreamVolumeflags("4");
				
			}
 	       
	        setAudioVolume();
   }
 	   
 	 /**
 	  * Saves the current ringer mode and music volume as strings under "Config" in shared
 	  * preferences, forces the ringer to normal, and sets the music stream to a percentage of its
 	  * maximum. Example: a maximum of 15 and a stored 85 give 15*85/100 = 12 after integer
 	  * division.
 	  */
 	 private void setAudioVolume(){
 		audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		logger.error("getRingerMode"+audioManager.getRingerMode());
 		SharedPreferencesUtils spUtils=new SharedPreferencesUtils(context);
		String AudioMode=""+audioManager.getRingerMode();
		spUtils.setConfigString("Config", "AudioMode", AudioMode);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		   logger.error("getStreamVolume"+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)); 	 		
 		String AudioVolume=""+ audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
 		spUtils.setConfigString("Config", "AudioVolume", AudioVolume);
 		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int streamvolum=85;
		int muteflag=0;
		// If dbParameter is null or its value does not parse, the exception is swallowed and 85
		// percent is kept.
		if (phoneParameter!=null){
			 try{
			streamvolum=Integer.valueOf(dbParameter.getStreamVolume());
			 }catch(Exception e){}
		 }
			if (dbParameter!=null){
				 try{
				// Passed as the flags argument of setStreamVolume; 0 when it is unavailable.
				muteflag=Integer.valueOf(dbParameter.getStreamVolumeflags());
				logger.debug("getStreamVolumeflags:"+muteflag);
				 }catch(Exception e){}
			 }
		
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max*streamvolum/100, muteflag);
 	 }
 	DBManager dboperator;
 	
	/**
	 * Marks a user exit. Unlike the timeout and checksum helpers it fires no listener callback.
	 * All three helpers do nothing when given null.
	 */
	private void Exit_error(CommandReturn comret){
		if (comret!=null){
			comret.Return_Result=RESULT_EXIT;
			logger.debug("返回结果"+Util.toHex(comret.Return_Result));
			logger.error("用户退出");
		}
	}
	
	private void Timeout_error(CommandReturn comret){
		if (comret!=null){
			comret.Return_Result=RESULT_TIMEOUT;
			listener.OnTimeout();
			logger.debug("返回结果"+Util.toHex(comret.Return_Result));
			logger.error("命令处理超时");
		}
	}
	/**
	 * Command methods call this when com_recv returns null, so a null read is reported as a
	 * checksum error and OnCheckCRCErr fires.
	 */
	private void CRC_error(CommandReturn comret){
		if (comret!=null){
			comret.Return_Result=RESULT_CRCERR;
			 listener.OnCheckCRCErr();
			logger.debug("返回结果"+Util.toHex(comret.Return_Result));
			logger.error("校验和错误");
		}
	}
	
	/**
	 * Sends one print packet with no ack stage and parses only the reply header. When
	 * getLastreading() is "0", command.in.a(false) is called after the read; both catch paths call
	 * it as well.
	 */
	private CommandReturn Set_PtrData(int packetnum,int toptalnum,int dataCount,byte[] data,int Timeout){
		
			comm_connect();
			comm_sendcmd(CMD.RQUEST_PRTDATA(packetnum, toptalnum, dataCount, data));
			comret=new CommandReturn();
			// Seconds plus a 3-second margin. For example, a Timeout of 30 reads for up to 33000
			// ms.
			int ms=(Timeout+3)*1000;
			
			try{
				recv = com_recv(ms);
				
				if(phoneParameter.getLastreading().equals("0")){
					logger.debug("非5800");
				
					command.in.a(false);
				}
				
				if (recv != null) {
					Parse_Preliminary(recv, comret);	
				}else{
					CRC_error(comret);
				}
			}catch(g e){
				command.in.a(false);
				Exit_error(comret);
			} catch(IOException e){
				command.in.a(false);
				Timeout_error(comret);
			}
			
			return comret;
	}
	
	/**
	 * Resets the volume, sends the request and fires OnWaitingcard before blocking. On success
	 * Parse_DES splits the data into track ciphertext and a trailing 8-byte PAN.
	 */
	public CommandReturn Get_EncTrack(int GetTrackChannel,int Display,byte[] timeout,int timeouts) {
			setAudioVolume();
			comm_connect();
			comm_sendcmd(CMD.RQUEST_GETDES(GetTrackChannel,Display,timeout,timeouts));
			listener.OnWaitingcard();
			
			comret=new CommandReturn();
			int ms=(timeouts+3)*1000;
			
			try{
				recv = com_recv(ms);
				
	        	if(recv !=null){
	        		Parse_Preliminary(recv, comret);
	        		// Data is parsed only when the reply carries data and its result is
	        		// RESULT_SUCCESS. Otherwise comret keeps just the header fields.
	        		if (comret.Return_RecvData!=null)
	        		if (comret.Return_Result==RESULT_SUCCESS){
	        		Parse_DES(comret.Return_RecvData,comret);
	        		}
	        	}else{
	        		CRC_error(comret);
	        	}
			}catch(g e){
				Exit_error(comret);
			} catch(IOException e){
				Timeout_error(comret);
			}
			return comret;
	}
	/**
	 * On success Parse_Track splits the reply into track 2 or track 3 data plus an 8-byte PAN
	 * taken from the end.
	 */
	public CommandReturn Get_CardTrack(int Timeout) {
		
			comm_connect();
			comm_sendcmd(CMD.RQUEST_CARD(Timeout));
			listener.OnWaitingcard();
			
			comret=new CommandReturn();
			int ms=(Timeout+3)*1000;
			
			try{
				recv = com_recv(ms);
				
				if(phoneParameter.getLastreading().equals("0")){
					logger.debug("非5800");
					command.in.a(false);						
				}
				if(recv !=null){
					Parse_Preliminary(recv, comret);
					if (comret.Return_RecvData!=null)
						if (comret.Return_Result==RESULT_SUCCESS){
						Parse_Track(comret.Return_RecvData,comret);}
				}else{
					CRC_error(comret);
				}
			}catch(g e){
				command.in.a(false);
				Exit_error(comret);
			} catch(IOException e){
				command.in.a(false);
				Timeout_error(comret);
			}
			
		return comret;
	}
	
	/**
	 * On success the whole reply data becomes Return_CardNo through Parse_Cardno.
	 */
	public CommandReturn Get_CardNo(int Timeout) {
		

			comm_connect();
			comm_sendcmd(CMD.RQUEST_GETCARDNO(Timeout));
			listener.OnWaitingcard();
			
			comret=new CommandReturn();
			int ms=(Timeout+3)*1000;
			
			try{
				recv = com_recv(ms);
				if(phoneParameter.getLastreading().equals("0")){
					logger.debug("非5800");

					command.in.a(false);
				}
				if(recv !=null){
					Parse_Preliminary(recv, comret);
					if (comret.Return_RecvData!=null&&comret.Return_Result==RESULT_SUCCESS){
						Parse_Cardno(comret);}
				}else{
					CRC_error(comret);
				}
				
	
				}catch(g e){
					command.in.a(false);
					Exit_error(comret);
				} catch(IOException e){
					command.in.a(false);
					 Timeout_error(comret);
				}
			
			return comret;
	}
	
	/**
	 * Reads one ack frame within NORMAL_TIMEOUT and classifies it by the result byte at offset 5:
	 * 0x80 is success, while anything else or a null read is check_false. The raw frame is kept in
	 * Ack_Recv so callers can report the device's own result.
	 */
	private AckData isAcceptSuccess(){
		AckData ack=new AckData(this);
		
		try {
			recv = com_recv(NORMAL_TIMEOUT);
			ack.Ack_Recv=recv;
			if (recv==null){
				logger.error("recv ack null");
				ack.AckOK=check_false;
				return ack;
			}
			
			if(Parse_ReturnResult(recv)==(byte)0x80){
			ack.AckOK=check_success;
			logger.error("recv ack ok");
			return ack;
			}else{
		    logger.error("recv ack false");
		    ack.AckOK=check_false;
			return ack;}

		}catch(g e){
				ack.AckOK=check_exit;
				
				return ack;
		}catch (IOException e) {
				
				ack.AckOK=check_timeout;
				return ack;
		}

	}
	
	/**
	 * Sends cmd and waits for its ack. Only a check_false outcome causes a second send, so there
	 * are at most two attempts, and the second outcome is the one returned.
	 */
	private AckData waitACK(byte[] cmd){
		AckData ack=new AckData(this);
		comm_sendcmd(cmd);
		ack=isAcceptSuccess();
			if(ack.AckOK==check_false){
				logger.error("send again");
				comm_sendcmd(cmd);
				ack=isAcceptSuccess();
			}

		return ack;
	}
	
	/**
	 * Two-stage exchange: an ack within NORMAL_TIMEOUT (with one resend), then the final reply
	 * within timeouts seconds plus 3. A negative ack returns its own parsed header, and a null ack
	 * is reported as a checksum error.
	 */
	public CommandReturn Cmd_Transfer_WithACK(byte[] cmd,int timeouts){
		
		comm_connect();
		comret=new CommandReturn();
		AckData ack=new AckData(this);
		ack=waitACK(cmd);
		if(ack.AckOK==check_timeout){
		
			listener.OnNoAck();
			comret.Return_Result=RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return comret;
		}
		else if(ack.AckOK==check_exit){
			comret.Return_Result=RESULT_EXIT;
			logger.error("用户退出");
			return comret;
		}
		else if(ack.AckOK!=check_false){
			listener.OnWaitingOper();
		}
		else{
			if(ack.Ack_Recv!=null){
				Parse_Preliminary(ack.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"+Util.toHex(comret.Return_Result));
				return comret;
			}
			else{
				comret.Return_Result=RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;}
		}
		

        int ms=(timeouts+3)*1000;
		
		try{
			recv = com_recv(ms);
			if (recv==null){
				CRC_error(comret);
			}else
			if(recv !=null){
				Parse_Preliminary(recv, comret);
				}
			}catch(g e) {
			
				Exit_error(comret);
			} catch(IOException e){
				 Timeout_error(comret);
			}
		
		return comret;
	}
	
	/**
	 * Sends cmd exactly once with no ack stage and parses only the reply header.
	 */
	public CommandReturn Cmd_Transfer_WithoutACK(byte[] cmd,int timeouts){
	
        comm_connect();

        comm_sendcmd(cmd);
		comret=new CommandReturn();
		int ms=(timeouts+3)*1000;
		
		try{
			recv = com_recv(ms);
			if(recv !=null){
				Parse_Preliminary(recv, comret);
				logger.debug("返回结果："+comret.Return_Result);
				}else {
					CRC_error(comret);
				}
		
			}catch(g e) {
			
				Exit_error(comret);
			} catch(IOException e){
		
				Timeout_error(comret);
			}
		
		return comret;
	}
	
	/**
	 * Wraps cmd in a display request and follows the same ack-then-reply flow as
	 * Cmd_Transfer_WithACK, but fires no waiting callback after the ack.
	 */
	public CommandReturn Cmd_Display(byte[] cmd,int timeouts){
		
		comm_connect();

		
		comret=new CommandReturn();
		AckData ack=new AckData(this);
		ack=waitACK(CMD.RQUEST_DISPLAY(cmd,timeouts));
		if(ack.AckOK==check_timeout){
			listener.OnNoAck();
			comret.Return_Result=RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			return comret;
		}
		else if(ack.AckOK==check_exit){
			comret.Return_Result=RESULT_EXIT;
			logger.error("USER EXIT");
			return comret;
		}
		else if(ack.AckOK!=check_false){
			logger.debug("收到了应答");
			
		}
		else{
			if(ack.Ack_Recv!=null){
				Parse_Preliminary(ack.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"+Util.toHex(comret.Return_Result));
				return comret;}
			else{
				comret.Return_Result=RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				return comret;}
		}
		

        int ms=(timeouts+3)*1000;
		
		try{
			recv = com_recv(ms);
			if (recv!=null){
				Parse_Preliminary(recv, comret);
				logger.debug("回显结果"+Util.toHex(comret.Return_Result));
				}else{
					CRC_error(comret);
				}
			}catch(g e) {
			
				Exit_error(comret);
			} catch(IOException e){
				Timeout_error(comret);
			}
		return comret;
	}
	
	/**
	 * After a good ack it fires OnWaitingOper. On success the amount reply is stored in
	 * Return_Cash by Parse_Cash.
	 */
	public CommandReturn Get_Cash(int timeouts){
	
		 	comm_connect();
		  
			comret=new CommandReturn();
			AckData ack=new AckData(this);
			ack=waitACK(CMD.RQUEST_GETCASH(timeouts));
			if(ack.AckOK==check_timeout){
				listener.OnNoAck();
				comret.Return_Result=RESULT_TIMEOUT;
				logger.error("没有收到应答信息");
				return comret;
			}
			else if(ack.AckOK==check_exit){
				comret.Return_Result=RESULT_EXIT;
				logger.error("USER EXIT");
				return comret;
			}
			else if(ack.AckOK!=check_false){
				logger.error("收到了应答");
				
			}
			else{
				if(ack.Ack_Recv!=null){
					Parse_Preliminary(ack.Ack_Recv, comret);
					logger.debug("应答信息错误，应答结果为"+Util.toHex(comret.Return_Result));
					return comret;}
				else{
					comret.Return_Result=RESULT_CRCERR;
					listener.OnCheckCRCErr();
					logger.error("应答信息校验和错误");
					return comret;}
			}
			listener.OnWaitingOper();

	        int ms=(timeouts+3)*1000;
			
			try{
				recv = com_recv(ms);
				if(recv !=null){
					Parse_Preliminary(recv, comret);
					if (comret.Return_RecvData!=null)
						if (comret.Return_Result==RESULT_SUCCESS){
						Parse_Cash(comret);}
					}else{
						CRC_error(comret);
					}
				}catch(g e) {
				
					Exit_error(comret);
				} catch(IOException e){
				
					Timeout_error(comret);
				}
	
			return comret;
	}
	
	/**
	 * Uses NORMAL_TIMEOUT. Parse_PSAMExtNo runs whenever data is present, whatever the result
	 * byte.
	 */
	public CommandReturn Get_ExtPsamNo(){
		
		
			comm_connect();
				comm_sendcmd(ICommandConstant.RQUEST_GEEXTTKSN);
				comret=new CommandReturn();
				
				try{
					recv = com_recv(NORMAL_TIMEOUT);
					
					if (recv!=null){
					logger.debug("recvdata data："+ Util.BinToHex(recv, 0, recv.length));
					Parse_Preliminary(recv, comret);
					logger.debug("返回结果："+comret.Return_Result);
				
					
					if (comret.Return_RecvData!=null)
					Parse_PSAMExtNo(comret);
					}else{
						CRC_error(comret);
					}
				}catch(g e) {
				
					Exit_error(comret);
				} catch(IOException e){
			
					 Timeout_error(comret);
				}
				return comret;
	}
	
	/**
	 * Asks the terminal to resend its last reply. Parse_ReTrans picks the field parser from the
	 * command bytes echoed in that reply, and CardInuput is passed through for the operator
	 * layouts. Parsing does not check the result byte.
	 */
	public CommandReturn Get_CommReTrans(int CardInuput){
		
			comm_connect();
			comm_sendcmd(ICommandConstant.RQUEST_RETRANS);
			comret=new CommandReturn();
			try{
				recv = com_recv(NORMAL_TIMEOUT);
				if(phoneParameter.getLastreading().equals("0")){
					logger.debug("非5800");
					command.in.a(false);
				}
				
				if (recv!=null){
				Parse_Preliminary(recv, comret);
				if (comret.Return_RecvData!=null)
				Parse_ReTrans(CardInuput,comret);}
				else
				{
					CRC_error(comret);
				}
			}catch(g e){
				command.in.a(false);
				Exit_error(comret);
			} catch(IOException e){
				command.in.a(false);
				Timeout_error(comret);
			}
			
		return comret;
	}
	
	/**
	 * No ack stage. OnWaitingOper fires right after sending, and a successful reply is split by
	 * Parse_ConOper according to CardInuput.
	 */
	public CommandReturn Get_ConOperator(int CardInuput,byte[] checkcardnomin,byte[] checkcardnomax,byte[] timeout,int timeouts){
		
			comm_connect();
			comm_sendcmd(CMD.RQUEST_ConOper(CardInuput,checkcardnomin,checkcardnomax,timeout,timeouts));
			listener.OnWaitingOper();
			
			comret=new CommandReturn();
			int ms=(timeouts+3)*1000;
			
			try{
				recv = com_recv(ms);
				if(recv !=null){
					Parse_Preliminary(recv, comret);
			
					if (comret.Return_RecvData!=null)
					if(comret.Return_Result==RESULT_SUCCESS){
					Parse_ConOper(CardInuput,comret.Return_RecvData,comret);}
				}else{
					CRC_error(comret);
				}
			}catch(g e) {
				Exit_error(comret);
			} catch(IOException e){
				Timeout_error(comret);
			}
		
			return comret;
	}
	
	/**
	 * Ack-first form of Get_ConOperator, with the same reply layout. Every early return and every
	 * failed read calls command.in.a(false); a reply that is parsed does not.
	 */
	public CommandReturn Get_ExtConOperator(int CardInuput,byte[] checkcardnomin,byte[] checkcardnomax,byte[] timeout,int timeouts){
			
		
		
		comm_connect();
			
		byte[] cmd = CMD.RQUEST_ExtConOper(CardInuput,checkcardnomin,checkcardnomax,timeout,timeouts);
		AckData ack=new AckData(this);
		comret=new CommandReturn();
		ack=waitACK(cmd);
		if(ack.AckOK==check_timeout){
			listener.OnNoAck();
			comret.Return_Result=RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			command.in.a(false);
			return comret;
		}
		else if(ack.AckOK==check_exit){
			comret.Return_Result=RESULT_EXIT;
			logger.error("用户退出");
			command.in.a(false);
			return comret;
		}
		else if(ack.AckOK!=check_false){
			logger.error("收到了应答");
			
		}
		else{
			if(ack.Ack_Recv!=null){
				Parse_Preliminary(ack.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"+Util.toHex(comret.Return_Result));
				command.in.a(false);
				return comret;}
			else{
				comret.Return_Result=RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				command.in.a(false);
				return comret;}
		}
		
		listener.OnWaitingOper();
			
			
			
			
			int ms=(timeouts+3)*1000;
			
			try{
				recv = com_recv(ms);
				if(recv !=null){
					Parse_Preliminary(recv, comret);
			
					if (comret.Return_RecvData!=null)
					if(comret.Return_Result==RESULT_SUCCESS){
					Parse_ConOper(CardInuput,comret.Return_RecvData,comret);}
				}else{
					CRC_error(comret);
					command.in.a(false);
				}
			}catch(g e) {
				Exit_error(comret);
				command.in.a(false);
			} catch(IOException e){
				Timeout_error(comret);
				command.in.a(false);
			}
		
			return comret;
	}
	
	/**
	 * Resets the volume first, waits NORMAL_TIMEOUT, and on success stores the reply data in
	 * Return_PSAMMAC.
	 */
	public CommandReturn Get_MAC(int BankVer, int key_index,byte[] str,byte[] outputlen) {
		logger.debug("getMAC()");
		setAudioVolume();
		comm_connect();

		comm_sendcmd(ICommandConstant.RQUEST_GETMAC(BankVer,key_index,str,outputlen));
		
		comret=new CommandReturn();

		try {
			recv = com_recv(NORMAL_TIMEOUT);
			if(phoneParameter.getLastreading().equals("0")){
				logger.debug("非5800");
				command.in.a(false);
			}
			
			if (recv!=null){
			Parse_Preliminary(recv, comret);
			logger.debug("返回结果："+comret.Return_Result);
			if (comret.Return_RecvData!=null&&comret.Return_Result==RESULT_SUCCESS)
			Parse_GetMAC(comret);}
			else{
				CRC_error(comret);
			}

		}catch(g e){
			command.in.a(false);
			Exit_error(comret);
		} catch(IOException e){
			command.in.a(false);
			Timeout_error(comret);
		}
		
		return comret;
	}
	

	/**
	 * On success the reply data becomes Return_DataEnc; no ack stage and no volume reset.
	 */
	public CommandReturn Get_DataEnc(int BankVer,  int key_index,  byte[] str,  byte[] outlen) {
		
		
		comm_connect();

		comm_sendcmd(CMD.RQUEST_GETDATAENC(BankVer,key_index,str,outlen));
		comret=new CommandReturn();
		try{
			recv = com_recv(NORMAL_TIMEOUT);
			if (recv!=null){
			Parse_Preliminary(recv, comret);
			logger.debug("返回结果："+comret.Return_Result);
			if (comret.Return_RecvData!=null&&comret.Return_Result==RESULT_SUCCESS)
			Parse_GetDataEnc(comret);}
			else{
				CRC_error(comret);
			}
		}catch(g e){
		
			Exit_error(comret);
		} catch(IOException e){
		
			Timeout_error(comret);
		}
		
		return comret;
	}
	
	// 获取 PINBlock
	public CommandReturn Get_PIN(int BankVer, int key_index,byte[] checkcardnomin,byte[] checkcardnomax,byte[] timeout,int timeouts) {
		
		
		
		
		// Fires OnWaitingPin before blocking for timeouts seconds plus 3. On success the whole
		// reply data becomes Return_PSAMPIN.
		comm_connect();
		comm_sendcmd(CMD.RQUEST_GETPIN(BankVer,key_index,checkcardnomin,checkcardnomax,timeout,timeouts));
		listener.OnWaitingPin();
		
		comret=new CommandReturn();
		
		int ms=(timeouts+3)*1000;
		try{
			recv = com_recv(ms);
			if (recv!=null){
			Parse_Preliminary(recv, comret);
			logger.debug("返回结果："+comret.Return_Result);
			if (comret.Return_RecvData!=null&&comret.Return_Result==RESULT_SUCCESS)
			Parse_PIN(comret.Return_RecvData,comret);}
			else{
				CRC_error(comret);
			}
		}catch(g e){
		
			Exit_error(comret);
		} catch(IOException e){
		
			Timeout_error(comret);
		}
		
	
	 return comret;
	}
	
	/**
	 * On success the reply data becomes Return_PSAMRandom.
	 */
	public CommandReturn Get_PsamRandom(int index){
		
		comm_connect();
		comm_sendcmd(CMD.RQUEST_GETRANDOM(index));
		comret=new CommandReturn();
		try{
			recv = com_recv(NORMAL_TIMEOUT);
			if (recv!=null){
			Parse_Preliminary(recv, comret);
			logger.debug("返回结果："+comret.Return_Result);
			if (comret.Return_RecvData!=null&&comret.Return_Result==RESULT_SUCCESS)
			Parse_Random(comret.Return_RecvData,comret);}
			else{
				CRC_error(comret);
			}
		}catch(g e){
		
			Exit_error(comret);
		} catch(IOException e){
		
			Timeout_error(comret);
		}
		
		return comret;
	}
	
	/**
	 * Only the reply header is parsed; no data field is filled.
	 */
	public CommandReturn Get_RenewKey(int key_index,byte[] check_all,byte[] des_all,byte[] submac_all){
	
		comm_connect();
		
		comm_sendcmd(ICommandConstant.RQUEST_RENEWKEY(key_index,check_all,des_all,submac_all));
		comret=new CommandReturn();
		try{
			recv = com_recv(NORMAL_TIMEOUT);
			if (recv!=null){
			Parse_Preliminary(recv, comret);
			logger.debug("返回结果："+comret.Return_Result);
			}else{
				CRC_error(comret);
			}
		}catch(g e){
		
			Exit_error(comret);
			
		} catch(IOException e){

			Timeout_error(comret);
		}
		
		return comret;
	}
	
	/**
	 * Same request with key index 0.
	 */
	public CommandReturn Get_RenewKey(byte[] check_all,byte[] des_all,byte[] submac_all){
		return Get_RenewKey(0,check_all,des_all,submac_all);
	}
	
	/**
	 * Ack-first exchange. After a good ack it fires OnWaitingOper, and on success it stores the
	 * reply data in Return_Userinput.
	 */
	public CommandReturn Get_UserInput(int CardInuput1,int CardInuput2,int CardInuput3,int CardInuput4,byte[] checkcardnomin,byte[] checkcardnomax,int timeouts){
	
			comm_connect();
			
			comret=new CommandReturn();
			AckData ack=new AckData(this);
			ack=waitACK(CMD.RQUEST_USERINPUT(CardInuput1,CardInuput2,CardInuput3,CardInuput4,checkcardnomin,checkcardnomax,timeouts));
			if(ack.AckOK==check_timeout){
			listener.OnNoAck();
				comret.Return_Result=RESULT_TIMEOUT;
				logger.error("没有收到应答信息");
				return comret;
			}
			else if(ack.AckOK==check_exit){
				comret.Return_Result=RESULT_EXIT;
				logger.error("用户退出");
				return comret;
			}
			else if(ack.AckOK!=check_false){
				logger.error("收到了应答");
				
			}
			else{
				if(ack.Ack_Recv!=null){
					Parse_Preliminary(ack.Ack_Recv, comret);
					logger.debug("应答信息错误，应答结果为"+Util.toHex(comret.Return_Result));
					return comret;}
				else{
					comret.Return_Result=RESULT_CRCERR;
					listener.OnCheckCRCErr();
					logger.error("应答信息校验和错误");
					return comret;}
			}
			listener.OnWaitingOper();
			
	        int ms=(timeouts+3)*1000;
			
			try{
				recv = com_recv(ms);
				if (recv!=null){
					Parse_Preliminary(recv, comret);
					if (comret.Return_RecvData!=null)
						if(comret.Return_Result==RESULT_SUCCESS)
						Parse_UserInput(comret);
						
				}else{
					CRC_error(comret);
				}
				}catch(g e){
					Exit_error(comret);
				} catch(IOException e){
					Timeout_error(comret);
				}
				return comret;
	}
	
	//获取PSAM卡号及终端序列号
	public CommandReturn Get_PsamNo(){
		
		// Resets the volume first. Parse_PSAMNo runs whenever data is present: 8 bytes of PSAM
		// number, then 10 bytes of serial number when at least 18 bytes arrive.
		logger.debug("Get_PsamNo");
		setAudioVolume();
		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_GETKSN);
		comret=new CommandReturn();
		try{
			recv = com_recv(NORMAL_TIMEOUT);

			if(phoneParameter.getLastreading().equals("0")){
				command.in.a(false);
			}
			
			if (recv!=null){
			Parse_Preliminary(recv, comret);
			logger.debug("返回结果："+comret.Return_Result);
			if (comret.Return_RecvData!=null)
			Parse_PSAMNo(comret);}else{
				CRC_error(comret);
			}
		}catch(g e){
			command.in.a(false);
			Exit_error(comret);
		} catch(IOException e){
			command.in.a(false);
			Timeout_error(comret);
		}
		
		return comret;
	}
	/**
	 * Only the reply header is parsed.
	 */
	public CommandReturn Get_UpdataStandby(int index,byte[] data,int flag){
	
			
			comm_connect();
			comm_sendcmd(CMD.RQUEST_Standby(index, data, flag));
			comret=new CommandReturn();
			try{
				recv = com_recv(NORMAL_TIMEOUT);
				if (recv!=null){
				Parse_Preliminary(recv, comret);
				logger.debug("返回结果："+comret.Return_Result);
				}else{
					CRC_error(comret);
				}
			}catch(g e){
				Exit_error(comret);
			} catch(IOException e){
				Timeout_error(comret);
			}
			
			return comret;
		}
	
	//透传指令
	public CommandReturn Get_ThroughOrders(int timeout_exitFlag, int time, byte[] str, int timeouts) {
		// Sends a pass-through request and waits for the reply; the reply data goes to
		// Parse_ThroughOrders.
		logger.debug("透传指令");
		comm_connect();
		
		comm_sendcmd(CMD.RQUEST_ThroughOrders(timeout_exitFlag, time, str, timeouts));
		comret=new CommandReturn();
		
		// No 3-second margin here, unlike the other timed commands: timeouts of 10 reads for 10000
		// ms.
		int ms=timeouts*1000;
		
		try {
			
			recv = com_recv(ms);
			if (recv!=null){
				Parse_Preliminary(recv, comret);
				logger.debug("返回结果："+comret.Return_Result);
				// A reply that failed MAC verification (-2) is still parsed, as a successful one
				// is.
				if(comret.Return_Result==RESULT_SUCCESS || comret.Return_Result==-2){
					Parse_ThroughOrders(comret.Return_RecvData, comret);
				}
				else{
					logger.debug("返回错误");
				}
			
			}else{
				CRC_error(comret);
			}
			
		} catch(g e){
			Exit_error(comret);
		} catch(IOException e1){
			e1.printStackTrace();
			Timeout_error(comret);
		}
		
		return comret;
	}
	
	/**
	 * Sends new vendor and terminal ID bytes; only the reply header is parsed.
	 */
	public CommandReturn Get_RenewVendorTerID(byte[] Vendor,byte[] TermID){
	
		comm_connect();
	
		comm_sendcmd(CMD.RQUEST_RENEWVT(Vendor,TermID));
		comret=new CommandReturn();
		try{
			recv = com_recv(NORMAL_TIMEOUT);
			if (recv!=null){
			Parse_Preliminary(recv, comret);
			logger.debug("返回结果："+comret.Return_Result);
			}else{
				CRC_error(comret);
			}
		}catch(g e){
		
			Exit_error(comret);
		} catch(IOException e){
			
			Timeout_error(comret);
		}
		return comret;
	}
	/**
	 * On success Parse_VT reads two length-prefixed fields into Return_Vendor and Return_TerID.
	 */
	public CommandReturn Get_VendorTerID(){
	
	
		comm_connect();
	
		comm_sendcmd(ICommandConstant.RQUEST_VT);
		comret=new CommandReturn();
		try{
			recv = com_recv(NORMAL_TIMEOUT);
			if (recv!=null){
			Parse_Preliminary(recv, comret);
			logger.debug("返回结果："+comret.Return_Result);
			if (comret.Return_RecvData!=null)
			if (comret.Return_Result==RESULT_SUCCESS)
			Parse_VT(comret.Return_RecvData,comret);}
			else{
				CRC_error(comret);
			}
		}catch(g e){
		
			Exit_error(comret);
		} catch(IOException e){
		
			Timeout_error(comret);
		}
		
		return comret;
	}
	
	/**
	 * Only check_timeout, check_exit and check_false leave early, so a successful ack falls
	 * through. command.in.a(false) is also called once after the reply whatever the outcome.
	 */
	public CommandReturn Get_ExtCtrlConOperator(int CardInuput,int contactless1,int contactless2,int contactless3,byte noupantidown, byte[] checkcardnomin,byte[] checkcardnomax,byte[] timeout,int timeouts){
		
			comm_connect();

		byte cmd[]=CMD.RQUEST_ExtCtrlConOper(CardInuput,contactless1,contactless2,contactless3,noupantidown,checkcardnomin,checkcardnomax,timeout,timeouts);
		AckData ack=new AckData(this);
		comret=new CommandReturn();
		ack=waitACK(cmd);
		if(ack.AckOK==check_timeout){
			listener.OnNoAck();
			comret.Return_Result=RESULT_TIMEOUT;
			logger.error("没有收到应答信息");
			command.in.a(false);
			return comret;
		}
		else if(ack.AckOK==check_exit){
			comret.Return_Result=RESULT_EXIT;
			logger.error("用户退出");
			command.in.a(false);
			return comret;
		}
		else if(ack.AckOK==check_false){
			if(ack.Ack_Recv!=null){
				Parse_Preliminary(ack.Ack_Recv, comret);
				logger.debug("应答信息错误，应答结果为"+Util.toHex(comret.Return_Result));
				command.in.a(false);
				return comret;}
			else{
				comret.Return_Result=RESULT_CRCERR;
				listener.OnCheckCRCErr();
				logger.error("应答信息校验和错误");
				command.in.a(false);
				return comret;}
		}
		listener.OnWaitingOper();
		
			
			
			int ms=(timeouts+3)*1000;
			
			try{
				
				recv = com_recv(ms);
				if(recv !=null){
					Parse_Preliminary(recv, comret);
					
					if (comret.Return_RecvData!=null)
					if(comret.Return_Result==RESULT_SUCCESS){
					parse_ExtCtrlOper(CardInuput,comret.Return_RecvData,comret);}
				}else{
					CRC_error(comret);
				}
		
			}catch(g e) {
			
				Exit_error(comret);
			} catch(IOException e){
				Timeout_error(comret);
			}
			command.in.a(false);
			return comret;
	}
	
	/**
	 * Calls comm_reset before connecting and sends the exit request. isDevicePresent uses this as
	 * its probe, and any result of 0 counts as a working terminal.
	 */
	public CommandReturn Get_CommExit(){
		comm_reset();
		comm_connect();
		comm_sendcmd(ICommandConstant.RQUEST_EXIT);
			comret=new CommandReturn();
			try{
				recv = com_recv(NORMAL_TIMEOUT);
				if (recv!=null){
				Parse_Preliminary(recv, comret);
				}else{
					CRC_error(comret);
				}
				command.in.a(false);
			}catch(g e) {
			
				Exit_error(comret);
				command.in.a(false);
			} catch(IOException e){
			
				 Timeout_error(comret);
				logger.error("time out ");
				command.in.a(false);
			}
			

		return comret;
	}
	
	 /**
	  * EncodeData fills the static packet buffers, and prtdatasum then picks one send numbered
	  * (1,1), or two sends numbered (1,2) and (2,2). When encoding rejects the strings, it returns
	  * a fresh result with RESULT_DATALENERR.
	  */
	 public CommandReturn Set_PtrData(int packets,String[] str,  int timeouts){
			
		 CommandReturn com=new CommandReturn();
		 boolean dataFlag=EncodeData(packets, str);
		 if(dataFlag){
		 switch (prtdatasum){
			 case 0:
				 com=Set_PtrData(1, 1, prtamount, printdata1, timeouts);
			 
				 break;
			 case 1:
				 // The second packet is sent only after the first returns RESULT_SUCCESS;
				 // otherwise the first packet's result is returned.
				 com=Set_PtrData(1, 2, prtamount, printdata1, timeouts);
				 if(com.Return_Result==RESULT_SUCCESS)
				 com=Set_PtrData(2, 2, prtamount, printdata2, timeouts);
				 break;
			 }}
		 else {
			 logger.error("数据超长");
			 com.Return_Result=RESULT_DATALENERR;
			 return com;
		 }
			return com;
	 }

	
	public CommandReturn Get_PtrState(){
	
	
			comm_connect();

			comm_sendcmd(ICommandConstant.RQUEST_PRTSTATE);
			comret=new CommandReturn();
			try{
				recv = com_recv(NORMAL_TIMEOUT);
				if(phoneParameter.getLastreading().equals("0")){
					logger.debug("非5800");
					command.in.a(false);
				}
				
				if (recv!=null){
				Parse_Preliminary(recv, comret);}
				else
				{
					CRC_error(comret);
				}
			}catch(g e){
				command.in.a(false);
				Exit_error(comret);
			} catch(IOException e){
				command.in.a(false);
				Timeout_error(comret);
			}
			
		return comret;
	}
	
	/**
	 * No field parser runs. On success the data and check value are only logged, and both stay
	 * available in comret.
	 */
	public CommandReturn Get_CommBattery(){
	
			comm_connect();

			comm_sendcmd(ICommandConstant.RQUEST_BATLEVEL);
			comret=new CommandReturn();
			try{
				recv = com_recv(NORMAL_TIMEOUT);
				if(phoneParameter.getLastreading().equals("0")){
					logger.debug("非5800");
					command.in.a(false);
				}
				
				if (recv!=null){
				Parse_Preliminary(recv, comret);
				if(comret.Return_Result==RESULT_SUCCESS&&comret.Return_RecvData!=null&&comret.Return_CheckValue!=null){
					logger.debug("get data="+Util.BinToHex(comret.Return_RecvData, 0, comret.Return_RecvData.length)+"   get checkvalue="+Util.BinToHex(comret.Return_CheckValue, 0, comret.Return_CheckValue.length));
				}
				}
				else 
				{
					CRC_error(comret);
				}
				}catch(g e){
					command.in.a(false);
					Exit_error(comret);
				} catch(IOException e){
					command.in.a(false);
					Timeout_error(comret);
				}
				
				return comret;
			}
	/**
	 * Resets the volume first; only the reply header is parsed, so the verdict is in
	 * Return_Result.
	 */
	public CommandReturn Get_CheckMAC(int BankVer,  int key_index,  byte[] str,  byte[] outlen) {
		logger.debug("CheckMAC()");
		setAudioVolume();
		comm_connect();

			comm_sendcmd(CMD.RQUEST_CHECKMAC(BankVer, key_index, str, outlen));
			comret=new CommandReturn();
			
			try {
				recv = com_recv(NORMAL_TIMEOUT);
				if(phoneParameter.getLastreading().equals("0")){
					logger.debug("非5800");
					command.in.a(false);
				}
				if (recv!=null){
				Parse_Preliminary(recv, comret);
				logger.debug("返回的结果："+comret.Return_Result);}
				else
				{
					CRC_error(comret);
				}
			}catch(g e){
				command.in.a(false);
				Exit_error(comret);
			} catch(IOException e){
				command.in.a(false);
				Timeout_error(comret);
			}
			
			return comret;
		}
	
	public String Current_Ver(){
		return CurVersion;
	}
	
	/**
	 * Stores the key used by comm_sendcmd, Parse_VerifyResult and Parse_ReturnCheck; passing null
	 * turns MAC handling off.
	 */
	public void Init(byte[] check_key) {
			this.check_key=check_key;
	    }
	
	/**
	 * Closes the connection (an IOException is only printed), unregisters the headset receiver and
	 * clears DeviceDetectState. registerServiceReceiver must be called again before plug events
	 * are seen.
	 */
	public void ReleaseDevice(){
		try {
			logger.error("RELEASE DEVICE");
			command.closeConnect();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		unregisterServiceReceiver();		
		DeviceDetectState=0;
	}
	
	/**
	 * Returns true only when a headset with a microphone has been reported and a Get_CommExit
	 * probe returns result 0. OnDevicePresent or OnDeviceUnPresent fires to match the return
	 * value.
	 */
	public boolean isDevicePresent(){
		boolean result = false;
		logger.error("into device detect , device state="+DeviceDetectState);
		int i=0;
		// Up to 41 polls of 50 ms each (about 2 s) for ServiceReceiver to report a plug event.
		while(DeviceDetectState==0&&i<=40){
			i++;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (DeviceDetectState==DEVICE_NODEVICE){
			logger.error("未检测到终端插入");
		} else if(DeviceDetectState==WAITCONDETECT) {
					//检测连接是否可用
					logger.debug("begin to test command");
					//尝试连接一下
					CommandReturn result1=   Get_CommExit();
					// One retry when the first probe times out.
					if (result1.Return_Result==RESULT_TIMEOUT)
					    result1=   Get_CommExit();
					if (result1.Return_Result==0)
						{logger.error("终端正常");
						//发送成功 检测正常
						result=true;
						}
					else logger.error("终端不可用");   
				}			
		
		if(result)
		listener.OnDevicePresent();
		else
		 listener.OnDeviceUnPresent();
		return result;
	}
	
	
	/**
	 * Uses its own CommandReturn, so the comret field is left unchanged.
	 */
	public CommandReturn updateHomeScreen(String arg0,String arg1){
		
			comm_connect();
			comm_sendcmd(ICommandConstant.updateHomeScreenCommand(arg0,arg1));
			
			CommandReturn homeret=new CommandReturn();
			
			int ms=NORMAL_TIMEOUT;
			try {
				recv = com_recv(ms);
				
				// A null read is reported as a timeout here, not as a checksum error.
				if(recv!=null){
					Parse_Preliminary(recv, homeret);
					logger.debug("返回结果："+homeret.Return_Result);
				}
				else Timeout_error(homeret);
			} catch (g e) {
				Exit_error(homeret);
			} catch (IOException e) {
				e.printStackTrace();
				Timeout_error(homeret);
			}	
			return homeret;
		}
	
	

	/**
	 * Splits the frame header: byte 2 is the version, bytes 3-4 the command, byte 5 the result,
	 * then come the data and check value. The frame needs at least 6 bytes. The verification step
	 * runs last, so its -2 replaces the device's result byte.
	 */
	private   void Parse_Preliminary(   byte[] recv,    CommandReturn comret){
		comret.Return_Version=Parse_ReturnVersion(recv);
		comret.Return_Cmd=Parse_ReturnCmd(recv);
		comret.Return_Result=Parse_ReturnResult(recv);
		comret.Return_RecvData=Parse_ReturnData(recv);
		comret.Return_CheckValue=Parse_ReturnCheck(recv);
		String cmdstr=TypeConversion.byte2hex(comret.Return_Cmd);
		
		// Replies whose command bytes print as "0200" keep their result even when verification
		// fails.
		if(!Parse_VerifyResult(recv,check_key)&&!(cmdstr.equals("0200"))){
			//校验不对返回 FE
			logger.debug("校验不对返回 FE");
			comret.Return_Result=-2;
	}
		
	}
	
	/**
	 * With no key every frame passes. Otherwise the MAC is computed over all bytes except the
	 * first two and the last four, then compared with the last four. Example: for a 20-byte frame,
	 * bytes 2-15 are MACed and checked against bytes 16-19. If the MAC call throws, OnKeyError
	 * fires and the frame fails.
	 */
	private   boolean Parse_VerifyResult(   byte[] recv,  byte[] check_key){
		if (check_key==null)
			return true;
		if (recv.length<6)
			return false;

		 byte[] rececv = new byte[4];
		 byte[] cmpcmd = null;
		System.arraycopy(recv, recv.length-4, rececv, 0, 4);
		cmpcmd= new byte[recv.length-6];
		System.arraycopy(recv, 2, cmpcmd, 0, recv.length-6);
		try {
		byte[] recvCMD= DESede.Checkmac(cmpcmd, check_key);
		return Arrays.equals(rececv, recvCMD);
		}catch (Exception e1) {
			listener.OnKeyError();
			e1.printStackTrace();
			return false;	
		}
   
	}
	
	private  byte   Parse_ReturnVersion(  byte[] cmdData){
		return cmdData[2];
	}
	
	private   byte[] Parse_ReturnCmd(  byte[] recv){
		
		 byte[] byte_returncmd = new byte[2];
		System.arraycopy(recv, 3, byte_returncmd, 0, 2);
		return byte_returncmd;
	}
	
	private   byte   Parse_ReturnResult(   byte[] recv){
		 byte byte_retrunresult;
		byte_retrunresult=recv[5];
		return byte_retrunresult;
	}
	
	/**
	 * Bytes 6-7 give the data length, big-endian. Example: 0x00 0x0A copies 10 bytes from offset 8
	 * and needs a frame of at least 18 bytes. A zero length, an oversize length, or a frame under
	 * 8 bytes yields null.
	 */
	private   byte[] Parse_ReturnData(  byte[] recv){
		
		 byte[] byte_returndata = null;
		if(recv.length<8)
			return null;
		int data_len=    Util.UnB(recv[6])<<8;
		data_len+=    Util.UnB(recv[7]);
		
		if(data_len!=0x00&&data_len<=recv.length-8){
		byte_returndata = new byte[data_len];
		
		System.arraycopy(recv, 8, byte_returndata, 0, data_len);
		
		}
		return byte_returndata;
	}
	
	/**
	 * Uses the big-endian length in bytes 0-1 to locate the 4 check bytes. Example: a length of 18
	 * in a 20-byte frame copies bytes 16-19. Returns null without a key, or when the length is
	 * under 2 or reaches past the frame.
	 */
	private   byte[] Parse_ReturnCheck(   byte[] recv){
		
		if(check_key!=null){
		byte[] byte_returncheckvalue = new byte[4];
		int len_return =      Util.UnB(recv[0])<<8;
		len_return+=    Util.UnB(recv[1]);
		if(len_return<2||len_return+2>recv.length)
			return null;
	
		System.arraycopy(recv, len_return-2, byte_returncheckvalue, 0, 4);
		return byte_returncheckvalue;}
		else
			return null;
		
	}
	
	/**
	 * Dispatches on the command bytes echoed in the reply. Unknown commands and replies without
	 * data leave the result fields unset.
	 */
	private   void Parse_ReTrans(int CardInuput,   CommandReturn comret){
		byte[] cmd=comret.Return_Cmd;
		if (comret.Return_RecvData==null)
			return;
		
		if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_PSAMNO)){
			Parse_PSAMNo(comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_PSAMRANDOM)){
			Parse_Random(comret.Return_RecvData,comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_PIN)){
			Parse_PIN(comret.Return_RecvData,comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_MAC)){
			Parse_GetMAC(comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_DES)){
			Parse_DES(comret.Return_RecvData,comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_CONOPER)){
			Parse_ConOper(CardInuput,comret.Return_RecvData,comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_EXTPSAMNO)){
			Parse_PSAMExtNo(comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_EXTCONOPER)){
			// The extended operator command shares the plain operator layout here, not
			// parse_ExtCtrlOper.
			Parse_ConOper(CardInuput,comret.Return_RecvData,comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_GETVT)){
			Parse_VT(comret.Return_RecvData,comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_EXTCTRLCONOPER)){
			parse_ExtCtrlOper(CardInuput,comret.Return_RecvData,comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_CARDNO)){
			Parse_Cardno(comret);
		}
		else if (Arrays.equals(cmd, ICommandConstant.Trans_cmd.CMD_CARD)){
			Parse_Track(comret.Return_RecvData,comret);
		}
	}
	
	/**
	 * Fewer than 8 bytes clears both fields; 8 to 17 bytes set only the PSAM number.
	 */
	private   void Parse_PSAMNo(   CommandReturn comret){
		if (comret.Return_RecvData!=null&&comret.Return_RecvData.length>=8){
                byte[] byte_psam = new byte[8];
                
                System.arraycopy(comret.Return_RecvData, 0, byte_psam, 0, 8);
        	    comret.Return_PSAMNo=byte_psam;
        	    
        	    logger.debug("返回卡号："+Util.BinToHex(comret.Return_PSAMNo, 0, comret.Return_PSAMNo.length));
                
                if(comret.Return_RecvData.length<18){
        	    comret.Return_TerSerialNo=null;
        	    return;
        	  }
        	  byte[] byte_tid = new byte[10];
                  System.arraycopy(comret.Return_RecvData, 8, byte_tid, 0, 10);
                  comret.Return_TerSerialNo=byte_tid;
                  logger.debug("返回终端号："+Util.BinToHex(comret.Return_TerSerialNo, 0, comret.Return_TerSerialNo.length));
		}
                else{
                	comret.Return_PSAMNo=null;
                	comret.Return_TerSerialNo=null;
                }
                
	}
	
	/**
	 * Example: 25 bytes with byte 18 equal to 6 give the version from bytes 19-24. With over 18
	 * bytes but a zero or overlong version length, Return_TerVersion is not assigned.
	 */
	private   void Parse_PSAMExtNo(   CommandReturn comret){
		if (comret.Return_RecvData==null)
			return;
		
		if (comret.Return_RecvData.length<8){
			comret.Return_PSAMNo=null;
			comret.Return_TerSerialNo=null;
			comret.Return_TerVersion=null;
			return;
		}
		comret.Return_PSAMNo = new byte[8];
		System.arraycopy(comret.Return_RecvData, 0, comret.Return_PSAMNo, 0, 8);
		logger.debug("PSAM卡号="+Util.BinToHex(comret.Return_PSAMNo, 0, 8));
		
		if (comret.Return_RecvData.length<18){
			comret.Return_TerSerialNo=null;
			comret.Return_TerVersion=null;
			return;
		}
		comret.Return_TerSerialNo = new byte[10];
		System.arraycopy(comret.Return_RecvData, 8, comret.Return_TerSerialNo, 0, 10);
		logger.debug("   终端ID="+Util.BinToHex(comret.Return_TerSerialNo, 0, 10));
		
		if (comret.Return_RecvData.length>18){
			//第19字节为版本信息长度
			int VerLen=Util.UnB(comret.Return_RecvData[18]);
			if (VerLen!=0x00&&19+VerLen<=comret.Return_RecvData.length){
				comret.Return_TerVersion = new byte[VerLen];
				System.arraycopy(comret.Return_RecvData, 19, comret.Return_TerVersion, 0, VerLen);
				logger.debug("    版本信息="+Util.BytesToString(comret.Return_TerVersion, 0, comret.Return_TerVersion.length));
			}
			return;
		}
		comret.Return_TerVersion=null;
	}
	
	/**
	 * Stores the data array itself, not a copy.
	 */
	private   void Parse_PIN(   byte[] data,   CommandReturn comret){
		
		if (data==null)
			return;

		comret.Return_PSAMPIN=data;
		logger.debug("返回的PIN:" +     Util.BinToHex(comret.Return_PSAMPIN, 0, comret.Return_PSAMPIN.length));
	}
	/**
	 * Example with CardInuput 1 and 60 bytes: byte 0 says 20, so the track ciphertext is bytes
	 * 1-20. The PIN takes 60-21-26 = 13 bytes (21-33), then come the PSAM number (34-41), the
	 * serial number (42-51) and the MAC (52-59). A field that would overrun stops parsing and
	 * leaves later fields null.
	 */
	private   void Parse_ConOper(int CardInuput,  byte[] data,  CommandReturn comret){
		
		int Temp,len,DataLen;
		
		if (data==null)
			return;
		
		len = data.length;
		Temp = 0;
		
		if(CardInuput==2||CardInuput==3){
			DataLen=     Util.UnB(data[Temp]);
			// A declared card number longer than the data ends parsing before any field is set.
			if(DataLen+0x01>len){return;}
			if(DataLen!=0x00){
				comret.Return_CardNo = new byte[DataLen];
				System.arraycopy(data, 0x01, comret.Return_CardNo, 0, DataLen);
				logger.debug("输入卡号："+     Util.BinToHex(comret.Return_CardNo, 0, DataLen));
			}
			Temp=DataLen+0x01;
		}
		
		if(Temp>=len){return;}
		DataLen=    Util.UnB(data[Temp]);
		Temp+=0x01;
		if(Temp+DataLen>len){return;}
		
		if(DataLen!=0x00){
			comret.Return_PSAMTrack = new byte[DataLen];
			System.arraycopy(data, Temp, comret.Return_PSAMTrack, 0, DataLen);
			logger.debug("磁道密文："+     Util.BinToHex(comret.Return_PSAMTrack, 0, DataLen));
		}
		Temp+=DataLen;
		
		if(CardInuput!=0x00){
			//密码占末尾26字节(PSAM卡号8+终端序列号10+MAC8)之前的剩余数据
			DataLen = len-Temp-0x1a;
			if(Temp+DataLen>len){return;}

			if(DataLen>0){
				comret.Return_PSAMPIN = new byte[DataLen];
				System.arraycopy(data, Temp, comret.Return_PSAMPIN, 0, DataLen);
				logger.debug("密码："+     Util.BinToHex(comret.Return_PSAMPIN, 0, DataLen));
				Temp+=DataLen;
			}
		}
		
		if(Temp+0x08>len){return;}
		comret.Return_PSAMNo = new byte[8];
		System.arraycopy(data, Temp, comret.Return_PSAMNo, 0, 8);
		logger.debug("PSAM卡号："+     Util.BinToHex(comret.Return_PSAMNo, 0, 8));
		Temp+=0x08;
		
		if(Temp+0x0a>len){return;}
		comret.Return_TerSerialNo = new byte[10];
		System.arraycopy(data, Temp, comret.Return_TerSerialNo, 0, 10);
		logger.debug("终端序列号："+     Util.BinToHex(comret.Return_TerSerialNo, 0, 10));
		Temp+=0x0a;
		
		if(Temp+0x08>len){return;}
		comret.Return_PSAMMAC = new byte[8];
		System.arraycopy(data, Temp, comret.Return_PSAMMAC, 0, 8);
		logger.debug("MAC："+     Util.BinToHex(comret.Return_PSAMMAC, 0, 8));
		
	}
	
	/**
	 * Stores the data array itself, not a copy. Parse_Cardno, Parse_UserInput, Parse_GetMAC and
	 * Parse_GetDataEnc do the same for their fields.
	 */
	private   void Parse_Cash(   CommandReturn comret){
		if (comret.Return_RecvData!=null){
			comret.Return_Cash = comret.Return_RecvData;
			logger.debug("用户输入金额"+     Util.BinToHex(comret.Return_Cash, 0, comret.Return_Cash.length));}
	}
	
	
	private   void Parse_Cardno(   CommandReturn comret){
		if (comret.Return_RecvData!=null){
			comret.Return_CardNo = comret.Return_RecvData;
			logger.debug("card no="+     Util.BinToHex(comret.Return_CardNo, 0, comret.Return_CardNo.length));
			}
	}
	
	private   void Parse_UserInput(   CommandReturn comret){
		if (comret.Return_RecvData!=null){
			comret.Return_Userinput=comret.Return_RecvData;
			logger.debug("用户输入"+     Util.BinToHex(comret.Return_Userinput, 0, comret.Return_Userinput.length));}
	}

	private   void Parse_Random(  byte[] data,   CommandReturn comret){
		
		if (data==null)
			return;

		comret.Return_PSAMRandom=data;
		logger.debug("返回随机数："+
				     Util.BinToHex(comret.Return_PSAMRandom, 0, comret.Return_PSAMRandom.length));
	}
	
	/**
	 * Example: data 0x05 0xAA 0xBB gives Return_Order 5 and two through-data bytes; empty or null
	 * data sets nothing.
	 */
	private   void Parse_ThroughOrders(   byte[] data,   CommandReturn comret){
		if (data==null||data.length==0)
			return;
		logger.debug("data"+Util.BinToHex(data, 0, data.length));
		comret.Return_Order = data[0];
		comret.Return_ThroughDate = new byte[data.length - 1];
		System.arraycopy(data, 1, comret.Return_ThroughDate, 0, data.length - 1);
	}

	/**
	 * The last 8 bytes are the PAN. Before them, the first run up to a 0xff byte is one track; a
	 * following 0xff run is skipped, and the next run is the other track. Example: 19 track bytes,
	 * 0xff 0xff, 40 bytes and then the PAN (69 bytes) give Track2 of 19 bytes and Track3 of 40
	 * bytes.
	 */
	private   void Parse_Track(   byte[] data,   CommandReturn comret){
		
		if(data !=null)
		{
			 byte[] Track = null;
			 byte[] Track3 = null;
			int Temp,Len,LenOat=0;
			
			if(data.length<8){return;}
			comret.Return_PAN = new byte[8];
			System.arraycopy(data, data.length-8, comret.Return_PAN, 0, 8);
			logger.debug("PAN："+     Util.BinToHex(comret.Return_PAN, 0, comret.Return_PAN.length));
			
			Temp = 0;
			Len = data.length-8;
			while((Temp < Len)&&(data[Temp] != (byte)0xff))
				Temp += 1;
			Track = new byte[Temp];
			System.arraycopy(data, 0, Track, 0, Temp);	
			while((Temp < Len)&&(data[Temp] == (byte)0xff))
				Temp += 1;
			
			LenOat = Temp;
			while((LenOat < Len)&&(data[LenOat] != (byte)0xff))
				LenOat += 1;
			
			LenOat = LenOat-Temp;
			if (LenOat!=0){
				Track3 = new byte[LenOat];
				System.arraycopy(data, Temp, Track3, 0, LenOat);
			}
			
			// A first run of 21 bytes or more is taken as track 3, a shorter one as track 2. A
			// non-empty second run then overwrites Return_Track3.
			if( Track.length>=21)
			{
				comret.Return_Track3 = Track;
				logger.debug("三磁道数据："+     Util.BinToHex(comret.Return_Track3, 0, comret.Return_Track3.length));
			}
			else{
				comret.Return_Track2 = Track;
				logger.debug("二磁道数据："+     Util.BinToHex(comret.Return_Track2, 0, comret.Return_Track2.length));
			}
			if (LenOat!=0){
				comret.Return_Track3=Track3;
				logger.debug("三磁道数据："+     Util.BinToHex(comret.Return_Track3, 0, comret.Return_Track3.length));
			}
		}
	}
	
	/**
	 * Same split as Parse_Track, but it scans the whole array because no PAN trails it.
	 * parse_ExtCtrlOper uses it for its track field.
	 */
	private   void Parse_TrackNoPan(  byte[] data,   CommandReturn comret){
		
		if(data !=null)
		{
			 byte[] Track = null;
			 byte[] Track3 = null;
			int Temp,Len,LenOat=0;
			
			Temp = 0;
			Len = data.length;
			while((Temp < Len)&&(data[Temp] != (byte)0xff))
				Temp += 1;
			Track = new byte[Temp];
			System.arraycopy(data, 0, Track, 0, Temp);	
			while((Temp < Len)&&(data[Temp] == (byte)0xff))
				Temp += 1;
			
			LenOat = Temp;
			while((LenOat < Len)&&(data[LenOat] != (byte)0xff))
				LenOat += 1;
			
			LenOat = LenOat-Temp;
			if (LenOat!=0){
				Track3 = new byte[LenOat];
				System.arraycopy(data, Temp, Track3, 0, LenOat);
			}
			
			if( Track.length>=21)
			{
				comret.Return_Track3 = Track;
				logger.debug("三磁道数据："+     Util.BinToHex(comret.Return_Track3, 0, comret.Return_Track3.length));
			}
			else{
				comret.Return_Track2 = Track;
				logger.debug("二磁道数据："+     Util.BinToHex(comret.Return_Track2, 0, comret.Return_Track2.length));
			}
			if (LenOat!=0){
				comret.Return_Track3=Track3;
				logger.debug("三磁道数据："+     Util.BinToHex(comret.Return_Track3, 0, comret.Return_Track3.length));
			}
		}
	}
	
	private   void Parse_GetMAC(   CommandReturn comret){
		if (comret.Return_RecvData!=null){
			comret.Return_PSAMMAC = comret.Return_RecvData;
			logger.debug("返回的MAC:"+     Util.BinToHex(comret.Return_PSAMMAC, 0, comret.Return_PSAMMAC.length));}
	}
	
	private   void Parse_GetDataEnc(   CommandReturn comret){
		if (comret.Return_RecvData!=null){
			comret.Return_DataEnc = comret.Return_RecvData;
			logger.debug("返回的DataEnc:"+     Util.BinToHex(comret.Return_DataEnc, 0, comret.Return_DataEnc.length));
			}
	}
	
	/**
	 * Example: 24 bytes give 16 bytes of track ciphertext and an 8-byte PAN. Data under 8 bytes
	 * sets nothing.
	 */
	private   void Parse_DES(   byte[] data,   CommandReturn comret){
		if(data == null || data.length<8)
			return;
		
		comret.Return_PSAMTrack = new byte[data.length-8];
		System.arraycopy(data, 0, comret.Return_PSAMTrack, 0, data.length-8);
		logger.debug("磁道密文="+     Util.BinToHex(comret.Return_PSAMTrack, 0, comret.Return_PSAMTrack.length));
		
		comret.Return_PAN = new byte[8];
		System.arraycopy(data, data.length-8, comret.Return_PAN, 0, 8);
		logger.debug("PAN="+     Util.BinToHex(comret.Return_PAN, 0, comret.Return_PAN.length));
	}
	
	/**
	 * Every field here is length-prefixed and bounds-checked. The first field that does not fit
	 * ends parsing and leaves the later fields null.
	 */
	private   void parse_ExtCtrlOper(int CardInuput,  byte[] data,  CommandReturn comret){
		
		int Temp,len,DataLen;
		int ControlMark;
		
		if (data==null)
			return;
		
		len = data.length;
		Temp = 0;
		// Bit 0x08 adds an encrypted card number field. Bit 0x20 sends the track field through
		// Parse_TrackNoPan instead of storing it as Return_PSAMTrack.
		ControlMark = data[Temp];
		Temp++;
		
		if(CardInuput==2||CardInuput==3){
			if(Temp>=len){return;}
			DataLen=     Util.UnB(data[Temp]);
			Temp+=0x01;
			if(Temp+DataLen>len){return;}
			if(DataLen!=0x00){
				comret.Return_CardNo = new byte[DataLen];
				System.arraycopy(data, Temp, comret.Return_CardNo, 0, DataLen);
				logger.debug("输入卡号："+     Util.BinToHex(comret.Return_CardNo, 0, DataLen));
			}
			Temp+=DataLen;
		}
		
		if((ControlMark&0x08)==0x08){
			if(Temp>=len){return;}
			DataLen=     Util.UnB(data[Temp]);
			Temp+=0x01;
			if(Temp+DataLen>len){return;}
			if(DataLen!=0x00){
				comret.Return_ENCCardNo = new byte[DataLen];
				System.arraycopy(data, Temp, comret.Return_ENCCardNo, 0, DataLen);
				logger.debug("卡号密文："+     Util.BinToHex(comret.Return_ENCCardNo, 0, DataLen));
			}
			Temp+=DataLen;
		}
		
		if((ControlMark&0x20)==0x20){
			if(Temp>=len){return;}
			DataLen=     Util.UnB(data[Temp]);
			Temp+=0x01;
			if(Temp+DataLen>len){return;}
			if(DataLen!=0x00){
				 byte[] Track = new byte[DataLen];
				System.arraycopy(data, Temp, Track, 0, DataLen);
				Parse_TrackNoPan(Track,comret);
			}
			Temp+=DataLen;
		}
		else{
			if(Temp>=len){return;}
			DataLen=     Util.UnB(data[Temp]);
			Temp+=0x01;
			if(Temp+DataLen>len){return;}
			if(DataLen!=0x00){
				comret.Return_PSAMTrack = new byte[DataLen];
				System.arraycopy(data, Temp, comret.Return_PSAMTrack, 0, DataLen);
				logger.debug("磁道密文："+     Util.BinToHex(comret.Return_PSAMTrack, 0, DataLen));
			}
			Temp+=DataLen;
		}
		
		if(CardInuput!=0x00){
			if(Temp>=len){return;}
			DataLen=     Util.UnB(data[Temp]);
			Temp+=0x01;
			if(Temp+DataLen>len){return;}
			if(DataLen!=0x00){
				comret.Return_PSAMPIN = new byte[DataLen];
				System.arraycopy(data, Temp, comret.Return_PSAMPIN, 0, DataLen);
				logger.debug("密码："+     Util.BinToHex(comret.Return_PSAMPIN, 0, DataLen));
			}
			Temp+=DataLen;
		}
		
		// The PSAM number and serial number carry their own lengths here, unlike the fixed 8 and
		// 10 bytes in Parse_ConOper.
		if(Temp>=len){return;}
		DataLen=     Util.UnB(data[Temp]);
		Temp+=0x01;
		if(Temp+DataLen>len){return;}
		if(DataLen!=0x00){
			comret.Return_PSAMNo = new byte[DataLen];
			System.arraycopy(data, Temp, comret.Return_PSAMNo, 0, DataLen);
			logger.debug("PSAM卡号："+     Util.BinToHex(comret.Return_PSAMNo, 0, DataLen));
		}
		Temp+=DataLen;
		
		if(Temp>=len){return;}
		DataLen=     Util.UnB(data[Temp]);
		Temp+=0x01;
		if(Temp+DataLen>len){return;}
		if(DataLen!=0x00){
			comret.Return_TerSerialNo = new byte[DataLen];
			System.arraycopy(data, Temp, comret.Return_TerSerialNo, 0, DataLen);
			logger.debug("终端序列号："+     Util.BinToHex(comret.Return_TerSerialNo, 0, DataLen));
		}
		Temp+=DataLen;
		
		//MAC 必须正好位于数据末尾
		if(Temp>=len){return;}
		DataLen=     Util.UnB(data[Temp]);
		Temp+=0x01;
		if(Temp+DataLen!=len){return;}
		if(DataLen!=0x00){
			comret.Return_PSAMMAC = new byte[DataLen];
			System.arraycopy(data, Temp, comret.Return_PSAMMAC, 0, DataLen);
			logger.debug("MAC："+     Util.BinToHex(comret.Return_PSAMMAC, 0, DataLen));
		}
	}

	/**
	 * Example: 0x03 V V V 0x04 T T T T gives a 3-byte vendor and a 4-byte terminal ID. Null data
	 * clears both fields; a truncated field stops parsing.
	 */
	private   void Parse_VT(  byte[] data,   CommandReturn comret){
		
		int Temp,DataLen;
		
		if (data==null){
			comret.Return_Vendor=null;
			comret.Return_TerID=null;
			return;
		}
		
		if(data.length==0){return;}
		DataLen=     Util.UnB(data[0]);
		Temp = 0x01;
		if(Temp+DataLen>data.length){return;}
		if(DataLen!=0x00){
			comret.Return_Vendor = new byte[DataLen];
			System.arraycopy(data, Temp, comret.Return_Vendor, 0, DataLen);
			logger.debug("return vendor="+     Util.BinToHex(comret.Return_Vendor, 0, comret.Return_Vendor.length));
		}		
		Temp+=DataLen;
		
		if(Temp>=data.length){return;}
		DataLen=     Util.UnB(data[Temp]);
		Temp+=0x01;
		if(Temp+DataLen>data.length){return;}
		if(DataLen!=0x00){
			comret.Return_TerID = new byte[DataLen];
			System.arraycopy(data, Temp, comret.Return_TerID, 0, DataLen);
			logger.debug("ter id="+     Util.BinToHex(comret.Return_TerID, 0, comret.Return_TerID.length));
		}
	}
 	
	/**
	 * Queries all rows first, and an empty table triggers dboperator.init() before the model
	 * lookup. The filter uses the key "modelnumber=" with the device name. It returns the first
	 * match, or null when none matches.
	 */
	private DBParameter getphoneParameter(String phoneType) {
			
			Map mMap=new HashMap();
			mMap.put("modelnumber=", phoneType);
			logger.debug("手机型号:"+phoneType);
			DBParameter Parameter = null;
			dboperator = DBManager.GetInstance(context);
	    	List<DBParameter> parameterlist = dboperator.queryDBParameterList(null);
	    	logger.debug("数据库总记录数" + parameterlist.size());
	    	if(parameterlist.size() == 0){ 
				dboperator.init();
			}
	    	parameterlist = dboperator.queryDBParameterList(mMap);
	    	if ((parameterlist != null) && (parameterlist.size() > 0)) {
				Parameter = parameterlist.get(0);
			} 
	    	
			return Parameter;
		}

/**
 * An IOException is reported through OnConnectErr and swallowed, so the caller still goes on to
 * send and read.
 */
private void comm_connect() {
		try {
		    logger.debug("phoneParameter is"+phoneParameter);
				command.setfskFrequency(phoneParameter);
			command.connect(8000, false, phoneParameter);

			if(phoneParameter.getLastreading().equals("0")){
				command.in.a(true);
			}
			
		} catch (IOException e) {
			listener.OnConnectErr();
			e.printStackTrace();
			
		}
	}
	
    /**
     * With a check key, the bytes written are the output of DESede.calmac. If that call throws,
     * OnKeyError fires and nothing is written for this command.
     */
    private void comm_sendcmd(   byte[] cmd){
    	if(phoneParameter.getLastreading().equals("0")){
			command.in.a(true);
		}
    	if (check_key!=null)
		try {
			command.write(DESede.calmac(cmd, check_key));
		}catch (Exception e) {
			listener.OnKeyError();
			logger.error("input key error");
		}
		else
		command.write(cmd);
		}
	
	
/**
 * Calls command.in.c() and ignores any exception; Get_CommExit runs it before connecting.
 */
public void comm_reset(){
	try{
		logger.error("撤销上次命令");
		command.in.c();
	}catch (Exception e) {
	}
}
/**
 * Blocks up to timeoutMS for one frame and also stores it in recv. g and IOException propagate,
 * and the command methods turn them into RESULT_EXIT and RESULT_TIMEOUT.
 */
private byte[] com_recv(int timeoutMS) throws g,IOException{

	if(phoneParameter.getLastreading().equals("0")){
		command.in.a(true);
	}
	recv = command.read(timeoutMS);
	if(phoneParameter.getLastreading().equals("0")){
		command.in.a(false);
	}
	return recv;
}	
	public CommandStateChangedListener getlistener(){
		return listener;
	}
	
	 /**
	  * Does nothing while a receiver is registered. The constructor calls it, and ReleaseDevice
	  * undoes it through unregisterServiceReceiver.
	  */
	 public void registerServiceReceiver(){
	    	if (serviceReceiver==null){
	    		serviceReceiver=new ServiceReceiver(this);
	    		IntentFilter intentFilter=new IntentFilter();
	    		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
	    		context.registerReceiver(serviceReceiver, intentFilter);
	    		logger.debug("register ServiceReceiver");
	    	}
	    }
	public void unregisterServiceReceiver(){
    	if (serviceReceiver!=null){
    		context.unregisterReceiver(serviceReceiver);
    		serviceReceiver=null;
    		logger.debug("unregister ServiceReceiver");
    	}
		
	}
	public CommandReturn Set_FSKParameter(boolean isOutSound , boolean isInSound) {

		return comret;
		
	}

	public CommandReturn Set_CloseTimeReset(int minute) {

		return comret;
	}

	public CommandReturn Set_InfoRenew(int onoff, byte[] data) {

		return comret;
	}
	
}
