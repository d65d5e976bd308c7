/*
 * Drives an audio-jack card reader through a singleton that owns the CommandControl link, a
 * per-model PhoneParameter profile and one shared broadcast Intent. Most public operations follow
 * one pattern: refuse when the line is in use, connect on demand, pass true to pausesCSwiper when
 * lastreading is "0", submit a frame with a timeout of NORMAL_TIMEOUT plus headlength, unpause,
 * then read fixed offsets of the reply. Swipe flows send a command, wait for its acknowledgement,
 * then loop on command.read until a result frame, a terminal status or userstop ends them. Results
 * go out through CSwiperStateChangedListener callbacks and through broadcasts whose "state" extra
 * names the event. The state field gates swipe starts, which begin only from STATE_IDLE;
 * resetCSwiper returns the controller to idle.
 */
package com.draromex.cswiper4;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.draromex.android.b.g;
import com.draromex.android.b.h;
import com.draromex.android.data.a;
import com.draromex.android.db.AISHUAVersion;
import com.draromex.android.db.DBManager;
import com.draromex.android.db.DBParameter;
import com.draromex.android.db.PhoneParameter;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import com.draromex.android.lib.SharedPreferencesUtils;
import com.draromex.android.lib.TypeConversion;
import com.draromex.protol.android.CommandAnalyze;
import com.draromex.protol.android.CommandReturn;
import com.draromex.protol.android.Customer;
import com.draromex.protol.android.DESede;
import com.draromex.protol.android.ICommandConstant;
import com.draromex.protol.android.ProtocolType;
import com.draromex.protol.android.ReturnData;
import com.draromex.protol.android.TransactionInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSwiper
{
	/**
	 * When non-null, Parse_Preliminary checks each reply's trailing 4-byte MAC with this key and
	 * Parse_ReturnCheck extracts those bytes. When it is null, both skip the check and every reply
	 * counts as verified. It is public and nothing in this class assigns it.
	 */
	public byte[] check_key = null;
	private static final byte ACK_RESULT = 0;
	/**
	 * Reply frame layout as the parsers read it: bytes 0–1 hold the length, 2 the version, 3–4 the
	 * command, 5 the result and 6–7 the data length, with data from offset 8.
	 */
	private static final int ACK_RESULT_INDEX = 5;//应答结果索引
	/**
	 * Gate for swipes: startDetector and the statEmvSwiper overloads start only from STATE_IDLE.
	 * The swipe loops move it to STATE_RECORDING and STATE_DECODING. resetCSwiper, myInterrupt and
	 * several listener forwarders return it to idle.
	 */
	CSwiperControllerState state;
	private Context context;
	/**
	 * Database handle; getphoneParameter, aishuaVerSendSpeed and getAdaptation each reassign it
	 * from DBManager.GetInstance before use.
	 */
	DBManager dboperator;
	SharedPreferencesUtils shutils;
	/**
	 * Stored profile row for this device model, read once in the constructor. It stays null when
	 * the table has no row for the model, and setAudioVolume and SearchDevice then keep their
	 * defaults. chackparamterver dereferences it without a check.
	 */
	private DBParameter dbParameter;
	/**
	 * Working profile handed to command.setf2fFrequency and command.connect. Most commands add its
	 * headlength to the submit timeout, and pass true to pausesCSwiper before submitting when its
	 * lastreading is "0".
	 */
	private PhoneParameter phoneParameter;
	Logger logger = Logger.getInstance(CSwiper.class);
	/**
	 * Non-null exactly while this object's receiver is registered. registerServiceReceiver and
	 * unregisterServiceReceiver keep that pairing, so the receiver is registered at most once.
	 */
	private ServiceReceiver serviceReceiver;
	private AudioManager audioManager;
	CSwiperStateChangedListener stateChangedListener;
	/**
	 * Private, so GetInstance is the only way in. The profile must be loaded before setAudioVolume
	 * runs, because the volume rate and flags come from dbParameter. The Intent is created here so
	 * that early putExtra and sendBroadcast calls have an object to work on.
	 */
	private CSwiper(Context context, CSwiperStateChangedListener stateChangedListener){
		state = CSwiperControllerState.STATE_IDLE;
		this.context = context;
		this.stateChangedListener = stateChangedListener;
		this.shutils = new SharedPreferencesUtils(this.context);
		dboperator = DBManager.GetInstance(this.context);
		intent = new Intent(STOP_RECORDING);
		registerServiceReceiver();
		// The lookup seeds the parameter table through dboperator.init() when it is empty, so the
		// first run on a device can add rows before the model query.
		dbParameter = getphoneParameter(CommandControl.getDeviceName());
		// Field-by-field copy into a fresh PhoneParameter. Later setter calls on phoneParameter
		// (updateParamtSP, SearchDevice, getAdaptation) change the working profile while
		// dbParameter keeps the values read from the database. SearchDevice and chackparamterver
		// read those stored values back.
		if (dbParameter != null)
		{
			logger.error("ok");
			phoneParameter = new PhoneParameter();
			phoneParameter.setHeadlength(dbParameter.getHeadlength());
			phoneParameter.setInSampleF(dbParameter.getInSampleF());
			phoneParameter.setIsSoundeffect(dbParameter.getIsSoundeffect());
			phoneParameter.setLastreading(dbParameter.getLastreading());
			phoneParameter.setModelnumber(dbParameter.getModelnumber());
			phoneParameter.setOSname(dbParameter.getOSname());
			phoneParameter.setOutSampleF(dbParameter.getOutSampleF());
			phoneParameter.setPausestype(dbParameter.getPausestype());
			phoneParameter.setSendspeed(dbParameter.getSendspeed());
			phoneParameter.setDecodeprm(dbParameter.getDecodeprm());
			phoneParameter.setPlaytime(dbParameter.getPlaytime());
			phoneParameter.setStreamVolumeflags(dbParameter.getStreamVolumeflags());
		}else{
			// Fallback profile: 8000 Hz in and out, speed "1", and headlength "500", so submit
			// timeouts become 3000 + 500 = 3500 ms. Its lastreading "0" turns on the pause calls.
			// Its streamVolumeflags "4" does not reach the volume call: setAudioVolume reads flags
			// from dbParameter, which is null on this branch, and so keeps 0.
			phoneParameter = new PhoneParameter();
			logger.error("null");
			phoneParameter.setHeadlength("500");
			phoneParameter.setInSampleF("8000");
			phoneParameter.setOutSampleF("8000");
			phoneParameter.setSendspeed("1");
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setLastreading("0");
			phoneParameter.setModelnumber("unknow");
			phoneParameter.setOSname("unknow");
			phoneParameter.setPausestype("1");
			phoneParameter.setDecodeprm("1");
			phoneParameter.setPlaytime("0");
			phoneParameter.setStreamVolumeflags("4");
		}
		// Saves the current ringer mode and music volume before changing them, which gives
		// deleteCSwiper's getAudioVolume values to restore.
		setAudioVolume();
	}

	/**
	 * Base submit timeout in milliseconds; most commands add headlength, so a profile with
	 * headlength "150" waits 3150 ms.
	 */
	private static final int NORMAL_TIMEOUT = 3000;
	private static CSwiper m_Instance = null;
	/**
	 * Codes put into the "errresult" extra by DecodeError and sent with DECODE_ERROR_INTENT.
	 */
	private static final int DECODE_SWIPE_FAIL = 1;
	private static final int DECODE_CRC_ERROR = 2;
	private static final int DECODE_COMM_ERROR = 3;
	private static final int DECODE_UNKNOWN_ERROR = 4;
	private static final int ENCRYPTION_FAILURE_ERROR = 5;

	//广播中"state"的取值
	private static final int START_INTENT = 2;
	/**
	 * These values travel in the "state" extra set by sendBroadcast. All broadcasts share the
	 * STOP_RECORDING action, so a receiver tells the events apart only by this number.
	 */
	private static final int RECORDING_INTENT = 3;
	private static final int DECODING_INTENT = 4;
	private static final int DECODE_INTENT = 5;
	private static final int INTERRUPTED_INTENT = 6;
	private static final int INTERRUPTED_TIMEOUT_INTENT = 7;
	private static final int SEARCH_TIMEOUT_INTENT = 7;
	private static final int ERROR_INTENT = 8;
	private static final int DECODE_ERROR_INTENT = 9;
	private static final int DEVICE_PLUGGED_INTENT = 10;
	private static final int EMV_DECODE_INTENT = 11;

	/**
	 * Action of every broadcast this class sends. registerServiceReceiver listens for the same
	 * action, so the registered receiver hears this object's own broadcasts. sendBroadcast limits
	 * delivery to this application's package.
	 */
	private static final String STOP_RECORDING = "com.draromex.cswiper4.STOP_RECORDING";
	/**
	 * One shared Intent reused for most broadcasts. Extras accumulate, so an "errcode" or
	 * "errresult" put for one broadcast stays attached to later ones. That lasts until the field
	 * is replaced with a new Intent in parseStatEmvSwiperSecondEx or startDetector.
	 */
	Intent intent;
	/**
	 * Audio-link controller shared by every operation here; the in-use check, connect, submit,
	 * read and write all go through it.
	 */
	private CommandControl command = CommandControl.getInstance();
	boolean devicestate = false;
	private static final String publicKeyStr = "309f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26";
	public static final String publicKeyStr3 = "309F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060";
	/**
	 * Byte form of publicKeyStr, built once when the class loads; publickeyRepair sends it through
	 * updateTerminalParameters with type 0 and index 0.
	 */
	private static byte[] publicKey = Util.hexStringToByteArray(publicKeyStr);
	/**
	 * Frame builder for the swipe, terminal-parameter, second-issuance and through-order commands.
	 */
	private CommandConstant CMD = new CommandConstant();
	/**
	 * Set just before a swipe command is sent. stopCSwiper and initFskCSwiper send the exit frame
	 * only while it is true. Timeout, DecodeError and the card-data paths of parseEncCardNo clear
	 * it.
	 */
	private boolean needexit = false;
	/**
	 * Set by the statEmvSwiper overloads from bit 0x10 of the first control byte, or forced true
	 * by huifu. When true, parseStatEmvSwiperSecondEx leaves the track hex whole instead of
	 * cutting the random number off its end.
	 */
	private boolean icRandom = false;
	/**
	 * Re-entry guard for stopCSwiper; it is true only while stopCSwiper's stop sequence runs.
	 */
	private boolean instop = false;
	/**
	 * The swipe loops in statEmvSwiperEx, onWaitingCard and getCardNo run while this is false.
	 * initFskCSwiper sets it so a loop ends after its current read. The public operations clear it
	 * at their start so a stale stop does not end the next one.
	 */
	private boolean userstop = false;

	/**
	 * Outcomes of sendcmdwithack: 1 acknowledged, 2 no or unrecognised reply, 3 exit or link
	 * failure, 4 submit timed out. Callers choose between retrying and aborting on these values.
	 */
	private static int check_false = 2;
	private static int check_success = 1;
	private static int check_exit = 3;
	private static int check_timeout = 4;

	/**
	 * Length in bytes of the random number at the end of the track data, set by statEmvSwiperEx to
	 * 8 or 4. parseStatEmvSwiperSecondEx removes randomlength*2 hex characters, for example 16
	 * characters when it is 8.
	 */
	private int randomlength = 0;
	/**
	 * Public switch; when true, each statEmvSwiper overload sets icRandom regardless of the
	 * control byte.
	 */
	public boolean huifu = false;

	/**
	 * Values for the "errcode" extra sent with ERROR_INTENT.
	 */
	private static int ERROR = 1;
	private static int ERROR_FAIL_TO_START = 2;
	private static int ERROR_FAIL_TO_GET_KSN = 3;

	/**
	 * Uses the sticky ACTION_HEADSET_PLUG broadcast: registerReceiver with a null receiver returns
	 * the last such Intent without registering anything. Returns true only when that Intent
	 * reports state 1 and microphone 1. A plugged headset without a microphone, an unplugged jack
	 * or no sticky broadcast at all gives false.
	 */
	public boolean isDevicePresent() { 
		logger.debug("isDevicePresent");
		boolean hadinsert = false;
			IntentFilter filter = new IntentFilter(); 
			filter.addAction(Intent.ACTION_HEADSET_PLUG); 
	        Intent phone = context.registerReceiver(null, filter); 
	        if (phone == null) {	
				hadinsert = false;
				return hadinsert;			
	        }
	        int state = phone.getExtras().getInt("state");
            int microphone = phone.getExtras().getInt("microphone");
            if (state==1)
            {
            	if (microphone==1)
                {
                	hadinsert = true;                	
                }
            }
            else
            {	
            	hadinsert = false;
            }
	        return hadinsert;
	} 

	/**
	 * Only the state field changes; the connection, needexit, userstop and the pause flag are left
	 * as they are.
	 */
	public void resetCSwiper()
	{
		logger.debug("resetCSwiper()");
		this.state = CSwiperControllerState.STATE_IDLE;	
	}

	/**
	 * Ends a swipe on timeout: clears needexit so a later stop sends no exit frame, unpauses and
	 * broadcasts state 7. Unlike myInterrupt it does not touch state, so the controller stays
	 * recording or decoding until something resets it.
	 */
	private void Timeout(){
		needexit = false;
		logger.debug("interrupt by TIMEOUT");
		pausesCSwiper(false);
		sendBroadcast(INTERRUPTED_TIMEOUT_INTENT);
	}

	/**
	 * Ends an operation as cancelled: unpauses, returns to STATE_IDLE, clears userstop so the next
	 * operation can loop, and broadcasts state 6.
	 */
	private void myInterrupt(){
		logger.debug("interrupt by user");
		pausesCSwiper(false);
		resetCSwiper();
		userstop = false;
		sendBroadcast(INTERRUPTED_INTENT);
	}

	/**
	 * Puts the code in "errresult" and broadcasts state 9. It neither unpauses nor resets state,
	 * so callers that need either call pausesCSwiper or resetCSwiper themselves.
	 */
	private void DecodeError(int result){
		needexit = false;
		intent.putExtra("errresult", result);
		sendBroadcast(DECODE_ERROR_INTENT);
	}

	private void EmvOperationWaitiing(){
		stateChangedListener.EmvOperationWaitiing();
	}

	/**
	 * Splits a reply into CommandReturn fields by the fixed frame layout. When check_key is set
	 * and the MAC check fails, the result is overwritten with 0xFE, except for replies whose
	 * command bytes are 0x02 0x00. Get_ThroughOrders still parses the data on 0xFE.
	 */
	private void Parse_Preliminary(byte[] data,CommandReturn cr){
		cr.Return_Version = Parse_ReturnVersion(data);
		cr.Return_Cmd = Parse_ReturnCmd(data);
		cr.Return_Result = Parse_ReturnResult(data);
		cr.Return_RecvData = Parse_ReturnData(data);
		cr.Return_CheckValue = Parse_ReturnCheck(data);
		String scmd = TypeConversion.byte2hex(cr.Return_Cmd);
		if(!Parse_VerifyResult(data,check_key) && !scmd.equals("0200")){
			logger.debug("校验不对返回 FE");
			cr.Return_Result =  (byte) 0xFE;
		}
	}

	private byte Parse_ReturnVersion(byte[] data){
		return data[2];    
	}

	/**
	 * The command code is the two bytes at offsets 3 and 4.
	 */
	private byte[] Parse_ReturnCmd(byte[] data){
		byte[] Cmddata = new byte[2];
		System.arraycopy(data, 3, Cmddata, 0, 2);
		return Cmddata;
	}
	
	private byte Parse_ReturnResult(byte[] data){
		return data[ACK_RESULT_INDEX];    
	}

	/**
	 * The data length is big-endian from unsigned bytes 6 and 7: 0x01 0x05 gives 261 bytes copied
	 * from offset 8. A zero length returns null rather than an empty array.
	 */
	private byte[] Parse_ReturnData(byte[] data){
		int resultdatalen =  ((Util.UnB(data[6]) << 8) |
				Util.UnB(data[7]));
		if(resultdatalen !=0){
		  byte[] RecvData = new byte[resultdatalen];
		  System.arraycopy(data, 8, RecvData, 0, resultdatalen);
		  return RecvData;
		}
		else
			return null;
	}
	
	/**
	 * The declared length L in bytes 0–1 excludes those two bytes, so the frame has L+2 bytes and
	 * copying 4 bytes from L-2 takes the last four. With L = 20 the frame is 22 bytes and indices
	 * 18 to 21 are taken. Returns null when check_key is null.
	 */
	private byte[] Parse_ReturnCheck(byte[] data){
		 if(check_key!=null)
		{
		 int resultdatalen =  ((Util.UnB(data[0]) << 8) |
					Util.UnB(data[1]));
		  int datalen = resultdatalen-2;
		  byte[] returncheckdata = new byte[4];
		  System.arraycopy(data, datalen, returncheckdata, 0, 4);
		  return returncheckdata;
		}
		else
			return null;
	}

	/**
	 * The first data byte goes to Return_Order and every later byte to Return_ThroughDate.
	 */
	private void Parse_ThroughOrders(byte[] data, CommandReturn cr){
		logger.debug("data"+Util.BinToHex(data,0,data.length));
		cr.Return_Order = data[0];
		cr.Return_ThroughDate = new byte[data.length-1];
		System.arraycopy(data, 1, cr.Return_ThroughDate, 0, data.length-1);	
	}

	/**
	 * The MAC is the last 4 bytes and covers everything from offset 2 up to it, that is length
	 * minus 6 bytes. A 22-byte frame passes bytes 2 to 17 (16 bytes) to DESede.Checkmac. A null
	 * key counts as verified, and any exception counts as a mismatch.
	 */
	private boolean Parse_VerifyResult(byte[] inbuffer,byte[] key){
		if (key==null)
		{
			return true;
		}
		try {

			byte[] resultdata = new byte[4];
			System.arraycopy(inbuffer, inbuffer.length-4, resultdata, 0, 4);
		
			byte[] sendbuf= new byte[inbuffer.length-6];
			System.arraycopy(inbuffer, 2, sendbuf, 0, inbuffer.length-6);
			return Arrays.equals(resultdata,DESede.Checkmac(sendbuf, key));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The key "modelnumber=" carries the comparison operator for the query builder. An empty table
	 * is seeded with dboperator.init() before the model query. When several rows match, the first
	 * one returned is used; no match returns null.
	 */
	private DBParameter getphoneParameter(String modelnumber){
		Map whereClause = new HashMap();
		whereClause.put("modelnumber=", modelnumber);
		logger.debug("手机型号:"+modelnumber);
		dboperator = DBManager.GetInstance(context);
		List allList = dboperator.queryDBParameterList(null);
		logger.debug("数据库总记录数"+allList.size());
		if (allList.size() == 0) {
			dboperator.init();
		}
		List list = dboperator.queryDBParameterList(whereClause);
		if (list != null && list.size() > 0) {
			return (DBParameter) list.get(0);
		}
		return null;
	}

	/**
	 * Returns 0 when the model is not in TB_AISHUAVERSION or its sendspeed is not an integer.
	 */
	private int aishuaVerSendSpeed(String modelnumber){
		dboperator = DBManager.GetInstance(context);
		Map whereClause = new HashMap();
		whereClause.put("modelnumber=", modelnumber);
		List list = dboperator.queryBeanList("TB_AISHUAVERSION", whereClause);
		int sendspeed = 0;
		if (list != null && list.size() > 0) {
			logger.debug("适配列表中存在手机型号");
			AISHUAVersion version = (AISHUAVersion) list.get(0);
			try {
				sendspeed = Integer.valueOf(version.getSendspeed());
			} catch (Exception e) {
			}
		} else {
			logger.debug("未在刷卡器版本列表中,刷卡器版本:" + modelnumber);
		}
		return sendspeed;
	}

	/**
	 * Applies the profile, then connects with 5000 and reconnect true; when lastreading is "0" it
	 * also passes true to command.in.a. An IOException is only printed.
	 */
	private void comm_connect(){
		try {
			logger.debug("phoneParameter is" + phoneParameter);
			command.setf2fFrequency(phoneParameter);
			command.connect(5000, true, phoneParameter);
			if (phoneParameter.getLastreading().equals("0")) {
				command.in.a(true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request/response pattern shared by most commands: refuse when the line is in use, connect,
	 * pause when lastreading is "0", submit and parse, then unpause. The g handler ends in
	 * myInterrupt, and the h handler unpauses and broadcasts SEARCH_TIMEOUT_INTENT. Every failure
	 * returns a fresh ReturnData, whose result getTerminalType then inspects.
	 */
	private ReturnData getTerminalTypeRe(){
		logger.debug("getTerminalTypeRe");
		ReturnData returnData = new ReturnData();
       if (command.GetUsedState())
       {
    	   onusedError();
		   return returnData;
       }
       else
       {
		    userstop = false;
			byte sCData[] = null;

			try {
				if (startConnect(true)) {
					// 3000 ms plus headlength, for example 3500 ms with "500"; a non-numeric
					// headlength keeps 3000.
					int timeout = 3000;
					try{
						timeout += Integer.valueOf(phoneParameter.getHeadlength());
					}catch (Exception e) {
					}
					if (phoneParameter.getLastreading().equals("0")) {
						pausesCSwiper(true);
					}
					sCData = command.submit(CommandConstant.GET_TERMINAL_TYPE, timeout);
					if(sCData != null){
						logger.debug("receiveData: " + Util.BinToHex(sCData, 0, sCData.length));
						returnData = parseTerminalType(sCData);
					}else{
						logger.debug("获取数据异常");
					}
					logger.debug("search device is " + sCData);
				}
				else
				{
					logger.debug("创建链接异常");
					myInterrupt();
					return returnData;
				}
			} 
			catch (g ie) 
			{
				logger.debug("用户取消操作异常");
				myInterrupt();
				return returnData;
			} 
			catch (h te) 
			{
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(SEARCH_TIMEOUT_INTENT);
				return returnData;
			}
			catch (Exception e) 
			{
				logger.debug("系统异常");  
				myInterrupt();
				return returnData;
			} 
			pausesCSwiper(false);
			return returnData;
      } 
	}
	
	/**
	 * Reads the 4 bytes at offsets 8–11 as control data: byte 0 is the terminal type, and byte 2
	 * is a bit mask. The mask selects optional fields that follow from offset 12 in the order
	 * 0x01, 0x02, 0x20, 0x80, 0x40. index counts the bytes consumed after offset 12: one per
	 * length byte plus the field length. Nothing beyond the ack result is read unless the result
	 * is 0 and the frame has at least 12 bytes.
	 */
	private ReturnData parseTerminalType(byte[] receiveData) {
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);

			int index = 0;

			byte termType = 0;
			byte[] cltData = new byte[4];
			byte[] terminalNum = null;
			byte[] pasmNo = null;
			byte[] versionNum = null;
			byte[] versionDate = null;


			byte ackResult = receiveData[5];  
			returnData.setAckResult(ackResult);
				if(receiveData[5] == 0){
					if(receiveData.length>=12){
						System.arraycopy(receiveData, 8, cltData, 0, 4);
						logger.error("cltdata:" + Util.BinToHex(cltData, 0, cltData.length));
						termType = cltData[0];
						returnData.setTerminalType(termType);
						logger.debug("TerminalType:" + termType);


						// Trace with mask 0x03: length 4 at offset 12 copies bytes 13–16 and index
						// becomes 5. The next length is read at 12+6-1 = 17, its 2 bytes come from
						// 18–19, and index becomes 8.
						if((cltData[2]&0x01)==0x01){
							index ++;
							byte len = (byte)receiveData[12];
							logger.debug("len "+len);
							if(len>0){
								terminalNum = new byte[len];
								System.arraycopy(receiveData, 12+index, terminalNum, 0, len);
								logger.debug("temno: " + Util.BinToHex(terminalNum, 0, len));
								returnData.setTerminalNum(terminalNum);
								index += len;
							}
						}
						if((cltData[2]&0x02)==0x02){
							index ++;
							byte len = (byte)receiveData[12+index-1];
							logger.debug("len "+len);
							if(len>0){
								versionNum = new byte[len];
								System.arraycopy(receiveData, 12+index, versionNum, 0, len);
								logger.debug("ver: "+ Util.BinToHex(versionNum, 0, len));
								returnData.setVersionNum(versionNum);
								index += len;
							}
						}
						if((cltData[2]&0x20)==0x20){
							index ++;
							byte len = (byte)receiveData[12+index-1];
							logger.debug("len "+len);
							if(len>0){
								versionDate = new byte[len];
								System.arraycopy(receiveData, 12+index, versionDate, 0, len);
								logger.debug("verdate: "+ Util.BinToHex(versionDate, 0, len));
								returnData.setVersionDate(versionDate);
								index += len;
							}
						}
						// This field consumes one byte and is not stored.
						if((cltData[2]&0x80)==0x80){
							index ++;
						}
						// The length byte counts two bytes that are skipped before the PSAM
						// number, so h is that length minus 2: 0x0A yields 8 bytes copied after
						// the skip. Values of 3 or less store nothing.
						if((cltData[2]&0x40)==0x40){
							index ++;
							int h = (int)receiveData[12+index-1];
							h = h-0x0002;
							logger.debug("len "+h);
							//PSAM号前跳过长度后的两个字节
							index += 2;
							if(h>3){
								pasmNo = new byte[h];
								System.arraycopy(receiveData, 12+index, pasmNo, 0, h);
								logger.debug("psam: "+ Util.BinToHex(pasmNo, 0, h));
								returnData.setPasmNo(pasmNo);
							}
						}
					}
				}
		return returnData;
	}

	/**
	 * Three-stage swipe: the first reply must be 0x80 before parseStatEmvSwiperFirst waits for the
	 * card, and decoding ends in onDecodeCompleted rather than a broadcast. It registers the
	 * receiver first so the broadcasts it may send are heard. Unlike statEmvSwiperEx it sends the
	 * command once, with NORMAL_TIMEOUT.
	 */
	private ReturnData statEmvSwiperRe(byte cardtype, byte[] arryaTerminalrandom, byte[] arryatradamount, String arryatradetime, byte[] sTDOL, int timeout, TransactionInfo details, Customer customer){
		logger.debug("statEmvSwiper");
		registerServiceReceiver();
		ReturnData returnData = new ReturnData();
       if (command.GetUsedState())
       {
    	   onusedError();
		   return 	returnData;
       }
       else
       {
		    userstop = false;
			try 
			{
				if (startConnect(true))
				{				
					byte[] receiveData = null;
					try
					{     
						phoneParameter.getHeadlength();
					}
					catch (Exception e) {		
					}
					if (phoneParameter.getLastreading().equals("0")) {
						pausesCSwiper(true);
					}
					logger.debug("statEmvSwiperRe send data start");
					receiveData = command.submit(CMD.getStatEmvSwiperCommand(timeout, cardtype, arryaTerminalrandom, arryatradamount, arryatradetime, sTDOL, details, customer), NORMAL_TIMEOUT);
					logger.debug("statEmvSwiperRe send data end");
					if(receiveData != null){
						logger.debug("receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
						logger.debug("parseStatEmvSwiperFirst start");
						returnData = parseStatEmvSwiperFirst(receiveData,timeout);
						logger.debug("parseStatEmvSwiperFirst end");
					}else{
						logger.debug("获取数据异常");
					}
					logger.debug("search device is " + receiveData);
				}
				else
				{
					logger.debug("创建链接异常");
					myInterrupt();
					return returnData;
				}
			} 
			catch (g ie) 
			{
				ie.printStackTrace();
				logger.debug("用户取消操作异常");
				myInterrupt();
				return returnData;
			} 
			catch (h te) 
			{
				te.printStackTrace();
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(SEARCH_TIMEOUT_INTENT);
				return returnData;
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				logger.debug("系统异常");  
				myInterrupt();
				return returnData;
			} 
			pausesCSwiper(false);
			return returnData;
      } 
	}

	/**
	 * Acknowledgement 0x80 means the command was accepted: the listener is told to wait for a
	 * card, and the next frame is read with timeout seconds turned into milliseconds, so 30 gives
	 * 30000 ms. Any other acknowledgement goes to onError with the byte as its code. An
	 * IOException is printed and the first-stage data is returned.
	 */
	private ReturnData parseStatEmvSwiperFirst(byte[] receiveData,int timeout){
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		
			byte ackResult = (byte)receiveData[ACK_RESULT_INDEX];
			
			returnData.setAckResult(ackResult);
			
			logger.debug("result: " + ackResult);
			int sResult = 0x80;
			logger.debug("sResult: " + sResult);
			
			logger.debug("parseStatEmvSwiperFirst receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
			logger.debug("parseStatEmvSwiperFirst ackResult: " + ackResult);
			logger.debug("(byte)(0x80): " + ((byte)(0x80)));
			if(ackResult == ((byte)(0x80))){
				logger.debug("命令收到，请刷卡或插入IC卡");
				onWaitingForCardSwipe();
				try {
					receiveData = command.read(timeout*1000);
					returnData=parseStatEmvSwiperSecond(receiveData, timeout);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				logger.debug("命令码错误");
				onError(ackResult, "命令吗错误");
			}
		return returnData;
	}

	/**
	 * A 0x00 result is handed to parseStatEmvSwiperThird. If that parse reports a non-zero result,
	 * onError fires and onDecodeCompleted is skipped. Otherwise the fields become strings and
	 * onDecodeCompleted resets state and notifies the listener.
	 */
	private ReturnData parseStatEmvSwiperSecond(byte[] receiveData,int timeout){
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
			byte ackResult = receiveData[ACK_RESULT_INDEX];
			returnData.setAckResult(ackResult);
			if(ackResult == (byte)(0x00)){
				returnData=parseStatEmvSwiperThird(receiveData);
				if(returnData.getAckResult()!=(byte)0){
					onError(ERROR, "ic卡操作失败,ackResult:"+returnData.getAckResult());
					return returnData;
				}
			}else if(ackResult == (byte)(0x00)){
				logger.debug("已刷卡，返回刷卡数据");
				byte[] ControlFlag={receiveData[8],receiveData[9],receiveData[10],receiveData[11]};
				returnData.setControlFlag(ControlFlag);
				returnData.setCardType(receiveData[12]);
				byte CardDatalength = receiveData[13];
				returnData.setCardDataLength(CardDatalength);
				byte[] CardData = new byte[CardDatalength];
				System.arraycopy(receiveData, 14, CardData, 0, CardData.length);
				returnData.setCardData(CardData);
				
				//转为binstr
				char[] binstr=Util.byteToBinaryStr(ControlFlag[0]).toCharArray();
				boolean[] allFlag =new boolean[8];
				//反序，例00000011，0位true,1位true;反序为11000000，0位false，7位true
				for(int i=7;i>=0;i--){
					if(binstr[i]=='1'){
						allFlag[7-i] = true;
					}else{
						allFlag[7-i] = false;
					}
				}
				int startIndex = 14+CardDatalength;
				if(allFlag[7]){//上送磁道密文长度
					logger.debug("终端上送磁道密文长度");
					byte[] cardTrackEncypedLength = new byte[3];
					System.arraycopy(receiveData, startIndex, cardTrackEncypedLength, 0, cardTrackEncypedLength.length);
					returnData.setCardTrackEncypedLength(cardTrackEncypedLength);
					//1字节磁道1,1字节磁道2,1字节磁道3
					startIndex += 3;
				}else{
					logger.debug("终端不上送磁道密文长度");
				}
				if(allFlag[3]){//上送磁道的原始长度
					logger.debug("终端上送磁道的原始长度");
					byte[] cardTrackLength = new byte[3];
					System.arraycopy(receiveData, startIndex, cardTrackLength, 0, cardTrackLength.length);
					returnData.setCardTrackLength(cardTrackLength);
					startIndex += 3;
				}
				byte[] cardValidDate =new byte[4];
				System.arraycopy(receiveData, startIndex, cardValidDate, 0, cardValidDate.length);
				returnData.setCardValidDate(cardValidDate);
				startIndex += 4;
				byte cardNoLength = receiveData[startIndex];
				returnData.setCardNoLength(cardNoLength);
				startIndex += 1;
				byte[] cardNoData = new byte[cardNoLength];
				System.arraycopy(receiveData, startIndex, cardNoData, 0, cardNoData.length);
				returnData.setCardNoData(cardNoData);
				startIndex += cardNoLength;
				if(!allFlag[5]){//上送PAN码
					logger.debug("上送pan码");
					byte[] pan = new byte[8];
					System.arraycopy(receiveData, startIndex, pan, 0, pan.length);
					returnData.setPan(pan);
					startIndex += pan.length;
				}else{
					logger.debug("不上送pan码");
				}
				byte ksnLength = receiveData[startIndex];
				returnData.setKsnLength(ksnLength);
				startIndex += 1;
				byte[] ksn = new byte[ksnLength];
				System.arraycopy(receiveData, startIndex, ksn, 0, ksn.length);
				returnData.setKsn(ksn);
				if(allFlag[1]){//上送磁道MAC
					byte[] mac = new byte[8];
					System.arraycopy(receiveData, startIndex + ksnLength, mac, 0, mac.length);
					returnData.setMac(mac);
				}
			}
			
			// Converts for the listener: KSN and card data as hex, card number and expiry as text.
			// The raw track lengths, when present, override the encrypted ones.
			byte[] ksn = returnData.getKsn();
			String ksnStr = ksn != null ? Util.BinToHex(ksn, 0, ksn.length) : "";
			byte[] CardData = returnData.getCardData();
			String cardTrackDataStr="";
			if(CardData!=null){
				cardTrackDataStr=Util.BinToHex(CardData, 0, CardData.length);
			}
  			byte track1Length=0;
  			byte track2Length=0;
  			byte track3Length=0;
  			byte[] cardTrackEncypedLength = returnData.getCardTrackEncypedLength();
			if(cardTrackEncypedLength!=null && cardTrackEncypedLength.length>=3){
				track1Length=cardTrackEncypedLength[0];
	  			track2Length=cardTrackEncypedLength[1];
	  			track3Length=cardTrackEncypedLength[2];
			}
			byte[] cardTrackLength = returnData.getCardTrackLength();
			if(cardTrackLength!=null && cardTrackLength.length>=3){
				track1Length=cardTrackLength[0];
	  			track2Length=cardTrackLength[1];
	  			track3Length=cardTrackLength[2];
			}
			byte[] randomData = returnData.getRandomData();
			if(randomData!=null){
				Util.BinToHex(randomData, 0, randomData.length);
			}
	  		String maskedPAN="";
	  		if(returnData.getCardNoData()!=null){
				maskedPAN = new String(returnData.getCardNoData());
			}
	  		String pan = "";
	  		if(returnData.getPan()!=null){
	  			byte[] panData = returnData.getPan();
	  			pan = Util.BinToHex(panData, 0, panData.length);
	  		}
	  		String expiryDate="";
	  		if(returnData.getCardValidDate()!=null){
	  			expiryDate = new String(returnData.getCardValidDate());
	  		}
	  		String mac="";
	  		if(returnData.getMac()!=null){
	  			mac = Util.BinToHex(returnData.getMac(), 0, returnData.getMac().length);
	  		}
	  		byte cardType = returnData.getCardType();
	  		byte[] cardSeriNo = returnData.getCardSeriNo();
	  		byte[] ic55Data = returnData.getIc55Data();
	  		logger.debug("磁道原始数据:"+cardTrackDataStr);
	  		// The last 8 hex characters (4 bytes) of the card data are the random number and the
	  		// rest is track data: 20 bytes of card data give 40 characters, split as 32 plus 8.
	  		String randomNumber=cardTrackDataStr.substring(cardTrackDataStr.length()-8);
	  		logger.debug("随机数:"+randomNumber);
	  		String encTracks=cardTrackDataStr.substring(0,cardTrackDataStr.length()-8);
	  		logger.debug("磁道实际数据:"+encTracks);

		    onDecodeCompleted(null, ksnStr, encTracks , track1Length, track2Length, track3Length, randomNumber, maskedPAN, pan, expiryDate, null, mac,cardType,cardSeriNo,ic55Data);      
		return returnData;
	}

	/**
	 * Same first step as parseStatEmvSwiperSecond, but the result goes out as an EMV_DECODE_INTENT
	 * broadcast on a new Intent. The listener's onDecodeCompleted is not called, so state is left
	 * as the caller set it.
	 */
	private ReturnData parseStatEmvSwiperSecondEx(byte[] receiveData,int timeout, ProtocolType type){
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		byte ackResult = receiveData[ACK_RESULT_INDEX];
		returnData.setAckResult(ackResult);
		if(ackResult == (byte)(0x00)){
			returnData=parseStatEmvSwiperThirdEx(receiveData);
			logger.debug("刷卡数据解析完成，正返回显示到界面");
			if(returnData.getAckResult()!=(byte)0){
				onError(ERROR, "ic卡操作失败,ackResult:"+returnData.getAckResult());
				return returnData;
			}
		}else if(ackResult == (byte)(0x00)){
			logger.debug("已刷卡，返回刷卡数据");
			byte[] ControlFlag={receiveData[8],receiveData[9],receiveData[10],receiveData[11]};
			returnData.setControlFlag(ControlFlag);
			returnData.setCardType(receiveData[12]);
			byte CardDatalength = receiveData[13];
			returnData.setCardDataLength(CardDatalength);
			byte[] CardData = new byte[CardDatalength];
			System.arraycopy(receiveData, 14, CardData, 0, CardData.length);
			returnData.setCardData(CardData);
			boolean[] allFlag =new boolean[8];
			char[] binstr=Util.byteToBinaryStr(ControlFlag[0]).toCharArray();
			//反序，例00000011，0位true,1位true;反序为11000000，0位false，7位true
			for(int i=7;i>=0;i--){
				if(binstr[i]=='1'){
					allFlag[7-i] = true;
				}else{
					allFlag[7-i] = false;
				}
			}
			int startIndex = 14+CardDatalength;
			if(allFlag[7]){//上送磁道密文长度
				logger.debug("终端上送磁道密文长度");
				byte[] cardTrackEncypedLength = new byte[3];
				System.arraycopy(receiveData, startIndex, cardTrackEncypedLength, 0, cardTrackEncypedLength.length);
				returnData.setCardTrackEncypedLength(cardTrackEncypedLength);
				startIndex += 3;
			}else{
				logger.debug("终端不上送磁道密文长度");
			}
			if((ControlFlag[3]&0x02)==0x02){
				logger.debug("Acme版本");
			}
			if(allFlag[3]){//上送磁道的原始长度
				logger.debug("终端上送磁道的原始长度");
				byte[] cardTrackLength = new byte[3];
				System.arraycopy(receiveData, startIndex, cardTrackLength, 0, cardTrackLength.length);
				returnData.setCardTrackLength(cardTrackLength);
				startIndex += 3;
			}else{
				logger.debug("终端不上送磁道的原始长度");
			}
			byte[] cardValidDate =new byte[4];
			System.arraycopy(receiveData, startIndex, cardValidDate, 0, cardValidDate.length);
			returnData.setCardValidDate(cardValidDate);
			startIndex += 4;
			byte cardNoLength = receiveData[startIndex];
			returnData.setCardNoLength(cardNoLength);
			startIndex += 1;
			byte[] cardNoData = new byte[cardNoLength];
			System.arraycopy(receiveData, startIndex, cardNoData, 0, cardNoData.length);
			returnData.setCardNoData(cardNoData);
			startIndex += cardNoLength;
			if(!allFlag[5]){//上送PAN码
				byte[] pan = new byte[8];
				System.arraycopy(receiveData, startIndex, pan, 0, pan.length);
				returnData.setPan(pan);
				startIndex += pan.length;
			}
			byte ksnLength = receiveData[startIndex];
			returnData.setKsnLength(ksnLength);
			startIndex += 1;
			byte[] ksn = new byte[ksnLength];
			System.arraycopy(receiveData, startIndex, ksn, 0, ksn.length);
			returnData.setKsn(ksn);
			if(allFlag[1]){//上送磁道MAC
				byte[] mac = new byte[8];
				System.arraycopy(receiveData, startIndex + ksnLength, mac, 0, mac.length);
				returnData.setMac(mac);
			}
		}

		byte[] ksn = returnData.getKsn();
		String ksnStr = "";
		if(ksn!=null){
			ksnStr=Util.BinToHex(ksn, 0, ksn.length);
		}
		byte[] CardData = returnData.getCardData();
		String encTracks = "";
		if(CardData!=null){
			encTracks=Util.BinToHex(CardData, 0, CardData.length);
		}
		byte track1Length=0;
		byte track2Length=0;
		byte track3Length=0;
		byte[] cardTrackEncypedLength = returnData.getCardTrackEncypedLength();
		if(cardTrackEncypedLength!=null && cardTrackEncypedLength.length>=3){
			track1Length=cardTrackEncypedLength[0];
			track2Length=cardTrackEncypedLength[1];
			track3Length=cardTrackEncypedLength[2];
		}
		byte[] cardTrackLength = returnData.getCardTrackLength();
		if(cardTrackLength!=null && cardTrackLength.length>=3){
			track1Length=cardTrackLength[0];
			track2Length=cardTrackLength[1];
			track3Length=cardTrackLength[2];
		}
		byte[] randomData = returnData.getRandomData();
		String randomNumber = randomData != null ? Util.BinToHex(randomData, 0, randomData.length) : "";
		String maskedPAN="";
		if(returnData.getCardNoData()!=null){
			maskedPAN = new String(returnData.getCardNoData());
		}
		String pan = "";
		if(returnData.getPan()!=null){
			byte[] panData = returnData.getPan();
			pan = Util.BinToHex(panData, 0, panData.length);
		}
		String expiryDate="";
		if(returnData.getCardValidDate()!=null){
			expiryDate = new String(returnData.getCardValidDate());
		}
		String mac="";
		if(returnData.getMac()!=null){
			mac = Util.BinToHex(returnData.getMac(), 0, returnData.getMac().length);
		}
		byte cardType = returnData.getCardType();
		byte[] cardSeriNo = returnData.getCardSeriNo();
		byte[] ic55Data = returnData.getIc55Data();
		// The random number is cut from the track hex only under three conditions: track data is
		// encrypted (icRandom false), control byte 3 lacks bit 0x02 and the protocol is
		// PROTOCOL_32. With bit 0x02 set, parseStatEmvSwiperThirdEx reads the random number as its
		// own field.
		if(!icRandom){
			if((returnData.getControlFlag()[3]&0x02)!=0x02){
				logger.debug("磁道原始数据:"+encTracks);
				//32协议的随机数附在磁道数据末尾
				if(type != null && type == ProtocolType.PROTOCOL_32){
					// randomlength counts bytes and each byte is two hex characters, hence the
					// shift: 4 bytes remove the last 8 characters.
					randomNumber = encTracks.substring(encTracks.length()-(randomlength<<1));
					encTracks = encTracks.substring(0, encTracks.length()-(randomlength<<1));
				}
			}
		}else{
			logger.debug("磁道明文");
		}
		logger.debug("ksn:"+ksnStr);
		logger.debug("磁道:"+encTracks);
		logger.debug("1磁道长度:"+track1Length);
		logger.debug("2磁道长度:"+track2Length);
		logger.debug("3磁道长度:"+track3Length);
		logger.debug("随机数:"+randomNumber);
		logger.debug("卡号:"+maskedPAN);
		if(pan != null){
			logger.debug("PAN:"+pan);
		}
		logger.debug("卡有效期:"+expiryDate);
		if(mac != null){
			logger.debug("MAC:"+mac);
		}
		logger.debug("卡类型:"+cardType);
		if(cardSeriNo != null){
			logger.debug("卡序列号:"+Util.BinToHex(cardSeriNo, 0, cardSeriNo.length));
		}
		if(ic55Data != null){
			logger.debug("IC卡55域数据:"+Util.BinToHex(ic55Data, 0, ic55Data.length));
		}
		// A new Intent drops extras left by earlier broadcasts. "cardType" and "expiryDate" are
		// each put twice and the later put wins, so cardType ends as the card's type rather than
		// -1.
		intent = new Intent(STOP_RECORDING);
		intent.putExtra("formatID", "");
		intent.putExtra("ksn", ksnStr);
		intent.putExtra("encTracks", encTracks);
		intent.putExtra("track1Length", (int)track1Length);
		intent.putExtra("track2Length", (int)track2Length);
		intent.putExtra("track3Length", (int)track3Length);
		intent.putExtra("randomNumber", randomNumber);
		intent.putExtra("maskedPAN", maskedPAN);
		intent.putExtra("expiryDate", expiryDate);
		intent.putExtra("cardType", -1);
		intent.putExtra("cardHolderName", "");
		if(mac != null){
			intent.putExtra("mac", mac);
		}else{
			intent.putExtra("mac", "");
		}
		if(pan != null){
			intent.putExtra("pan", pan);
		}
		intent.putExtra("expiryDate", expiryDate);
		intent.putExtra("cardType", (int)cardType);
		if(cardSeriNo != null){
			intent.putExtra("cardSeriNo", cardSeriNo);
		}
		if(ic55Data != null){
			intent.putExtra("ic55Data", ic55Data);
		}
		sendBroadcast(EMV_DECODE_INTENT);
		return returnData;
	}

	//多合一第三次指令返回密文与明文数据解析
	private ReturnData parseStatEmvSwiperThird(byte[] receiveData){
		// Parses a successful IC/magnetic result frame: control bytes at 8–11, card type at 12,
		// card-data length at 13. From offset 14 the fields follow in fixed order: card data,
		// optional encrypted track lengths (3), optional raw lengths (3), expiry (4), then the
		// card number with one length byte. Next come an optional PAN (8), the serial number with
		// one length byte, CVM (3), field 55 with an unsigned one-byte length, the KSN with one
		// length byte and an optional MAC (8). Result 0x86 and any other non-zero value both reach
		// onError.
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
			logger.debug("parseStatEmvSwiperThird receiveData: " + Util.BinToHex(receiveData, 0, receiveData.length));
			byte ackResult = receiveData[ACK_RESULT_INDEX];  
			returnData.setAckResult(ackResult);
			logger.debug("parseStatEmvSwiperThird ackResult: " + ackResult);
			if(ackResult == (byte)0x00){
				logger.debug("ic卡返回数据解析开始 ");
				byte[] ControlFlag={receiveData[8],receiveData[9],receiveData[10],receiveData[11]};
				returnData.setControlFlag(ControlFlag);
				byte cardType = receiveData[12];
				returnData.setCardType(cardType);
				byte CardDatalength = receiveData[13];
				returnData.setCardDataLength(CardDatalength);
				byte[] CardData = new byte[CardDatalength];
				System.arraycopy(receiveData, 14, CardData, 0, CardData.length);
				returnData.setCardData(CardData);
				
				//转为binstr
				char[] binstr=Util.byteToBinaryStr(ControlFlag[0]).toCharArray();
				// allFlag[n] ends up as bit n of the first control byte, as the example above
				// shows. Bit 7 (0x80) adds encrypted track lengths, bit 3 (0x08) raw lengths, bit
				// 1 (0x02) an 8-byte MAC after the KSN. When bit 5 (0x20) is clear an 8-byte PAN
				// follows the card number. For 0x82, allFlag[1] and allFlag[7] are true and the
				// PAN is present.
				boolean[] allFlag =new boolean[8];
				//反序，例00000011，0位true,1位true;反序为11000000，0位false，7位true
				for(int i=7;i>=0;i--){
					if(binstr[i]=='1'){
						allFlag[7-i] = true;
					}else{
						allFlag[7-i] = false;
					}
				}
				// Trace with 16 bytes of card data and control byte 0x80: the encrypted lengths
				// sit at 30–32, the expiry at 33–36 and the card-number length at 37.
				int startIndex = 14+CardDatalength;
				byte[] cardTrackEncypedLength = null;
				if(allFlag[7]){//上送磁道密文长度
					logger.debug("终端上送磁道密文长度");
					cardTrackEncypedLength = new byte[3];
					System.arraycopy(receiveData, startIndex, cardTrackEncypedLength, 0, cardTrackEncypedLength.length);
					//1字节磁道1,1字节磁道2,1字节磁道3
					startIndex += cardTrackEncypedLength.length;
					returnData.setCardTrackEncypedLength(cardTrackEncypedLength);
					logger.debug("cardTrackEncypedLength: " + Util.BinToHex(cardTrackEncypedLength, 0, cardTrackEncypedLength.length));
				}else{
					logger.debug("终端不上送磁道密文长度");
				}
				if(allFlag[3]){//上送磁道的原始长度
					logger.debug("终端上送磁道的原始长度");
					byte[] cardTrackLength = new byte[3];
					System.arraycopy(receiveData, startIndex, cardTrackLength, 0, cardTrackLength.length);
					startIndex += cardTrackLength.length;
					returnData.setCardTrackLength(cardTrackLength);
					logger.debug("cardTrackLength: " + Util.BinToHex(cardTrackLength, 0, cardTrackLength.length));
				}else{
					logger.debug("终端不上送磁道的原始长度");
				}
				logger.debug("cardValidDate start startIndex: " + startIndex);
				byte[] cardValidDate =new byte[4];
				System.arraycopy(receiveData, startIndex, cardValidDate, 0, cardValidDate.length);
				startIndex += cardValidDate.length;
				returnData.setCardValidDate(cardValidDate);
				logger.debug("cardValidDate end startIndex: " + startIndex);
				logger.debug("cardNoLength start startIndex: " + startIndex);
				byte cardNoLength = receiveData[startIndex];
				returnData.setCardNoLength(cardNoLength);
				logger.debug("cardNoLength: "+cardNoLength);
				startIndex += 1;
				logger.debug("cardNoLength end startIndex: " + startIndex);
				byte[] cardNoData = new byte[cardNoLength];
				System.arraycopy(receiveData, startIndex, cardNoData, 0, cardNoData.length);
				returnData.setCardNoData(cardNoData);
				logger.debug("cardNoData: " + new String(cardNoData));
				startIndex += cardNoLength;
				logger.debug("cardNoData end startIndex: " + startIndex);
				if(!allFlag[5]){//上送PAN码
					logger.debug("上送pan码");
					byte[] pan = new byte[8];
					System.arraycopy(receiveData, startIndex, pan, 0, pan.length);
					returnData.setPan(pan);
					startIndex += pan.length;
					
				}else{
					logger.debug("不上送pan码");
				}
				byte cardSeriNoLength = receiveData[startIndex];
				returnData.setCardSeriNoLength(cardSeriNoLength);
				startIndex += 1;
				byte[] cardSeriNo = new byte[cardSeriNoLength];
				System.arraycopy(receiveData, startIndex, cardSeriNo, 0, cardSeriNo.length);
				returnData.setCardSeriNo(cardSeriNo);
				startIndex += cardSeriNoLength;
				byte[] cvm = new byte[3];
				System.arraycopy(receiveData, startIndex, cvm, 0, cvm.length);
				returnData.setCvm(cvm);
				startIndex += 3;
				int ic55Length = 0;
				// The single length byte is signed in Java, so values over 127 arrive negative and
				// 256 is added: 0x9C reads as -100 and becomes 156.
				ic55Length = receiveData[startIndex];
				if(ic55Length<0){
					ic55Length= ic55Length+256;
				}
				logger.debug("ic55Length: " + ic55Length);
				returnData.setIc55DataLength(ic55Length);
				startIndex += 1;
				byte[] ic55Data = new byte[ic55Length];
				System.arraycopy(receiveData, startIndex, ic55Data, 0, ic55Data.length);
				returnData.setIc55Data(ic55Data);
				startIndex += ic55Length;
				byte ksnLength = receiveData[startIndex];
				returnData.setKsnLength(ksnLength);
				startIndex += 1;
				logger.debug("startIndex: " + startIndex);
				logger.debug("ksnLength: " + ksnLength);
				logger.debug("receiveData[startIndex]: " + (int)receiveData[startIndex]);
				byte[] ksn = new byte[ksnLength];
				System.arraycopy(receiveData, startIndex, ksn, 0, ksn.length);
				returnData.setKsn(ksn);
				
				if(allFlag[1]){//上送MAC
					logger.debug("上送mac");
					byte[] mac = new byte[8];
					
					// The MAC starts right after the KSN, so the index moves past the KSN bytes
					// before copying.
					startIndex += ksn.length;
					logger.info("startIndex: " + startIndex);
					logger.info("receiveData length: " + receiveData.length);
					System.arraycopy(receiveData, startIndex, mac, 0, mac.length);
					returnData.setMac(mac);
				}else{
					logger.debug("不上送mac");
				}
				logger.debug("ic卡返回数据解析正确");
			}else if(ackResult ==  (byte)0x86){
				logger.debug("ic卡操作失败,ackResult:"+ackResult);
				onError(ERROR, "ic卡操作失败,ackResult:"+ackResult);
			}else{
				logger.debug("ic卡操作失败,ackResult:"+ackResult);
				onError(ERROR, "ic卡操作失败,ackResult:"+ackResult);
			}
		return returnData;
	}
	
	//多合一第三次指令返回密文与明文数据解析
	private ReturnData parseStatEmvSwiperThirdEx(byte[] receiveData){
		// Same layout as parseStatEmvSwiperThird with two additions. When control byte 3 has bit
		// 0x02, a random number with one length byte follows the card data. Byte 12, also stored
		// as the card type, selects the flow.
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		
		byte ackResult = receiveData[ACK_RESULT_INDEX];  
		returnData.setAckResult(ackResult);
		byte flowType =(byte)receiveData[12];
		if(ackResult == (byte)0x00){
			
			// Flow 0x01 carries serial number, CVM and a two-byte field-55 length; any other value
			// goes straight from the PAN to the KSN.
			if (flowType == (byte)0x01) {
			byte[] ControlFlag={receiveData[8],receiveData[9],receiveData[10],receiveData[11]};
			returnData.setControlFlag(ControlFlag);
			byte cardType = receiveData[12];
			returnData.setCardType(cardType);
			byte CardDatalength = receiveData[13];
			returnData.setCardDataLength(CardDatalength);
			byte[] CardData = new byte[CardDatalength];
			System.arraycopy(receiveData, 14, CardData, 0, CardData.length);
			returnData.setCardData(CardData);
			int startIndex = 14+CardData.length;
			
			//转为binstr
			char[] binstr=Util.byteToBinaryStr(ControlFlag[0]).toCharArray();
			boolean[] allFlag =new boolean[8];
			//反序，例00000011，0位true,1位true;反序为11000000，0位false，7位true
			for(int i=7;i>=0;i--){
				if(binstr[i]=='1'){
					allFlag[7-i] = true;
				}else{
					allFlag[7-i] = false;
				}
			}
			// The random block sits directly after the card data, ahead of any track lengths, so
			// the index must advance past it before they are read.
			if((ControlFlag[3]&0x02)==0x02){
				logger.debug("Acme版本");
				byte randomLength = receiveData[startIndex];
				returnData.setRandomLength(receiveData[startIndex]);
				startIndex += 1;
				byte[] randomData = new byte[randomLength];
				System.arraycopy(receiveData, startIndex, randomData, 0, randomLength);
				returnData.setRandomData(randomData);
				logger.debug("Acme随机数:" + Util.BinToHex(randomData, 0, randomData.length));
				startIndex += randomLength;
			}
			byte[] cardTrackEncypedLength = null;
			if(allFlag[7]){//上送磁道密文长度
				cardTrackEncypedLength = new byte[3];
				System.arraycopy(receiveData, startIndex, cardTrackEncypedLength, 0, cardTrackEncypedLength.length);
				startIndex += cardTrackEncypedLength.length;
				returnData.setCardTrackEncypedLength(cardTrackEncypedLength);
			}
			if(allFlag[3]){//上送磁道的原始长度
				byte[] cardTrackLength = new byte[3];
				System.arraycopy(receiveData, startIndex, cardTrackLength, 0, cardTrackLength.length);
				startIndex += cardTrackLength.length;
				returnData.setCardTrackLength(cardTrackLength);
			}else{
				logger.debug("终端不上送磁道的原始长度");
			}
			byte[] cardValidDate =new byte[4];
			System.arraycopy(receiveData, startIndex, cardValidDate, 0, cardValidDate.length);
			startIndex += cardValidDate.length;
			returnData.setCardValidDate(cardValidDate);
			byte cardNoLength = receiveData[startIndex];
			returnData.setCardNoLength(cardNoLength);
			startIndex += 1;
			byte[] cardNoData = new byte[cardNoLength];
			System.arraycopy(receiveData, startIndex, cardNoData, 0, cardNoData.length);
			returnData.setCardNoData(cardNoData);
			startIndex += cardNoLength;
			if(!allFlag[5]){//上送PAN码
				byte[] pan = new byte[8];
				System.arraycopy(receiveData, startIndex, pan, 0, pan.length);
				returnData.setPan(pan);
				startIndex += pan.length;
			}
			byte cardSeriNoLength = receiveData[startIndex];
			returnData.setCardSeriNoLength(cardSeriNoLength);
			startIndex += 1;
			byte[] cardSeriNo = new byte[cardSeriNoLength];
			System.arraycopy(receiveData, startIndex, cardSeriNo, 0, cardSeriNo.length);
			returnData.setCardSeriNo(cardSeriNo);
			startIndex += cardSeriNoLength;
			byte[] cvm = new byte[3];
			System.arraycopy(receiveData, startIndex, cvm, 0, cvm.length);
			returnData.setCvm(cvm);
			startIndex += 3;
			//55域长度为两字节，高字节有符号，低字节按无符号处理
			int ic55Length = receiveData[startIndex]<<8;
			startIndex += 1;
			int ic55Low = receiveData[startIndex];
			ic55Length += (ic55Low < 0 ? ic55Low + 256 : ic55Low);
			returnData.setIc55DataLength(ic55Length);
			startIndex += 1;
			byte[] ic55Data = new byte[ic55Length];
			System.arraycopy(receiveData, startIndex, ic55Data, 0, ic55Data.length);
			returnData.setIc55Data(ic55Data);
			startIndex += ic55Length;
			byte ksnLength = receiveData[startIndex];
			returnData.setKsnLength(ksnLength);
			startIndex += 1;
			byte[] ksn = new byte[ksnLength];
			System.arraycopy(receiveData, startIndex, ksn, 0, ksn.length);
			returnData.setKsn(ksn);
			
			if(allFlag[1]){//上送MAC
				byte[] mac = new byte[8];
				// startIndex still points at the KSN's first byte here, so the KSN length is added
				// to reach the MAC.
				System.arraycopy(receiveData, startIndex + ksnLength, mac, 0, mac.length);
				returnData.setMac(mac);
			}
			}else{
				byte[] ControlFlag={receiveData[8],receiveData[9],receiveData[10],receiveData[11]};
				returnData.setControlFlag(ControlFlag);
				byte cardType = receiveData[12];
				returnData.setCardType(cardType);
				byte CardDatalength = receiveData[13];
				returnData.setCardDataLength(CardDatalength);
				byte[] CardData = new byte[CardDatalength];
				System.arraycopy(receiveData, 14, CardData, 0, CardData.length);
				returnData.setCardData(CardData);
				int startIndex = 14+CardData.length;
				
				//转为binstr
				char[] binstr=Util.byteToBinaryStr(ControlFlag[0]).toCharArray();
				boolean[] allFlag =new boolean[8];
				//反序，例00000011，0位true,1位true;反序为11000000，0位false，7位true
				for(int i=7;i>=0;i--){
					if(binstr[i]=='1'){
						allFlag[7-i] = true;
					}else{
						allFlag[7-i] = false;
					}
				}
				if((ControlFlag[3]&0x02)==0x02){
					logger.debug("Acme版本");
					byte randomLength = receiveData[startIndex];
					returnData.setRandomLength(receiveData[startIndex]);
					startIndex += 1;
					byte[] randomData = new byte[randomLength];
					System.arraycopy(receiveData, startIndex, randomData, 0, randomLength);
					returnData.setRandomData(randomData);
					logger.debug("Acme随机数:" + Util.BinToHex(randomData, 0, randomData.length));
					startIndex += randomLength;
				}
				byte[] cardTrackEncypedLength = null;
				if(allFlag[7]){//上送磁道密文长度
					cardTrackEncypedLength = new byte[3];
					System.arraycopy(receiveData, startIndex, cardTrackEncypedLength, 0, cardTrackEncypedLength.length);
					startIndex += cardTrackEncypedLength.length;
					returnData.setCardTrackEncypedLength(cardTrackEncypedLength);
				}
				if(allFlag[3]){//上送磁道的原始长度
					byte[] cardTrackLength = new byte[3];
					System.arraycopy(receiveData, startIndex, cardTrackLength, 0, cardTrackLength.length);
					startIndex += cardTrackLength.length;
					returnData.setCardTrackLength(cardTrackLength);
				}
				byte[] cardValidDate =new byte[4];
				System.arraycopy(receiveData, startIndex, cardValidDate, 0, cardValidDate.length);
				startIndex += cardValidDate.length;
				returnData.setCardValidDate(cardValidDate);
				byte cardNoLength = receiveData[startIndex];
				returnData.setCardNoLength(cardNoLength);
				startIndex += 1;
				byte[] cardNoData = new byte[cardNoLength];
				System.arraycopy(receiveData, startIndex, cardNoData, 0, cardNoData.length);
				returnData.setCardNoData(cardNoData);
				startIndex += cardNoLength;
				if(!allFlag[5]){//上送PAN码
					byte[] pan = new byte[8];
					System.arraycopy(receiveData, startIndex, pan, 0, pan.length);
					returnData.setPan(pan);
					startIndex += pan.length;
				}
				byte ksnLength = receiveData[startIndex];
				returnData.setKsnLength(ksnLength);
				startIndex += 1;
				byte[] ksn = new byte[ksnLength];
				System.arraycopy(receiveData, startIndex, ksn, 0, ksn.length);
				returnData.setKsn(ksn);
				
				if(allFlag[1]){//上送MAC
					byte[] mac = new byte[8];
					System.arraycopy(receiveData, startIndex + ksnLength, mac, 0, mac.length);
					returnData.setMac(mac);
				}
				
			}
			logger.debug("ic卡返回数据解析完成");
		}else if(ackResult == (byte)0x86){
			logger.debug("ic卡操作失败,ackResult:"+ackResult);
			onError(ERROR, "ic卡操作失败,ackResult:"+ackResult);
		}else{
			logger.debug("ic卡操作失败,ackResult:"+ackResult);
			onError(ERROR, "ic卡操作失败,ackResult:"+ackResult);
		}
		return returnData;
	}

	/**
	 * Drives the current swipe: connect, choose the random-number size, send the command with up
	 * to three tries, then read frames until card data, a terminal status or a stop. When bit 0 of
	 * the first control byte is set, the caller's random number is passed and 4 bytes are
	 * expected; when clear, none is passed and 8 are expected. needexit is set before the first
	 * send so a stop during the wait sends the exit frame. Several failure paths return null,
	 * which the statEmvSwiper overloads turn into an empty CommandReturn.
	 */
	private ReturnData statEmvSwiperEx(byte cardtype, byte[] controlFlag, byte[] terminalRandom, String arryatradetime, byte[] sTDOL, int timeout, TransactionInfo details, Customer customer, ProtocolType type){
		logger.debug("statEmvSwiper");
		registerServiceReceiver();
		ReturnData returnData = new ReturnData();
		if(!startConnect(true)){
			logger.debug("系统异常");
			myInterrupt();
			return null;
		}
		char[] binstr=Util.byteToBinaryStr(controlFlag[0]).toCharArray();
		boolean[] allFlag =new boolean[8];
		//反序，例00000011，0位true,1位true;反序为11000000，0位false，7位true
		for(int i=7;i>=0;i--){
			if(binstr[i]=='1'){
				allFlag[7-i] = true;
			}else{
				allFlag[7-i] = false;
			}
		}
		byte[] random;
		if(!allFlag[0]){
			randomlength = 8;
			random = null;
		}else{
			randomlength = 4;
			random = terminalRandom;
		}
		byte[] cmd = CMD.getStatEmvSwiperCommand(timeout, cardtype, controlFlag, random, arryatradetime, sTDOL, details, customer);
		needexit = true;
		int ret = sendcmdwithack(cmd);
		// Only a timed-out submit is retried, after 200 ms and then 400 ms, so at most three
		// frames go out. After the third timeout the device error is broadcast and state is left
		// unchanged. A check_false result is not retried.
		if(ret == check_timeout){
			logger.error("第二次发送刷卡命令");
			try {
				Thread.sleep(200L);
			} catch (Exception e) {
			}
			ret = sendcmdwithack(cmd);
			if(ret == check_timeout){
				logger.error("第三次发送刷卡命令");
				try {
					Thread.sleep(400L);
				} catch (Exception e) {
				}
				ret = sendcmdwithack(cmd);
				if(ret == check_timeout){
					this.needexit = false;
					intent.putExtra("errcode", ERROR);
					intent.putExtra("errormsg", "设备异常");
					pausesCSwiper(false);
					sendBroadcast(ERROR_INTENT);
					return returnData;
				}
			}
		}
		if(ret == check_exit){
			myInterrupt();
			return returnData;
		}
		// Sent once before the loop for every outcome except exit, including check_false, which
		// then ends with the ERROR_INTENT broadcast below.
		sendBroadcast(RECORDING_INTENT);
		if(ret == check_success){
			try {
				while(!userstop){
					state = CSwiperControllerState.STATE_RECORDING;
					// Each read waits timeout seconds as milliseconds and starts over after every
					// ignored status frame, so the total wait can exceed one timeout.
					byte[] cardbyte = command.read(timeout*1000);
					if(null!=cardbyte){
						// Status frames carry 0x02 0xA0 at offsets 3–4 and the status at 5.
						// Statuses 0x81 and 0x86 report a decode error, 0x84 tells the listener an
						// IC card is in, and other non-zero values except 0x01 and 0xFA are
						// ignored; all of these keep waiting. A frame with 0x09 0x09 at 3–4
						// reports a CRC error and also keeps waiting. Any other frame, including
						// status 0x00, is parsed as the card result.
						if(cardbyte[3]==2&&cardbyte[4]==(byte)0xA0&&cardbyte[5]==(byte)0x81){
							DecodeError(DECODE_SWIPE_FAIL);
						}else if(cardbyte[3]==2&&cardbyte[4]==(byte)0xA0&&cardbyte[5]==(byte)0x84){
							logger.debug("IC卡插入");
							EmvOperationWaitiing();
						}else if(cardbyte[3]==2&&cardbyte[4]==(byte)0xA0&&cardbyte[5]==(byte)0x86){
							logger.debug("读IC卡错误,请重新插卡");
							DecodeError(DECODE_SWIPE_FAIL);
						}else if(cardbyte[3]==2&&cardbyte[4]==(byte)0xA0&&cardbyte[5]==1){
							logger.debug("用户刷卡超时");
							Timeout();
							return returnData;
						}else if(cardbyte[3]==2&&cardbyte[4]==(byte)0xA0&&cardbyte[5]==(byte)0xFA){
							logger.debug("FA加密失败");
							pausesCSwiper(false);
							DecodeError(ENCRYPTION_FAILURE_ERROR);
							return returnData;
						}else if(cardbyte[3]==2&&cardbyte[4]==(byte)0xA0&&cardbyte[5]!=0){
							//其它状态，继续等待
						}else if(cardbyte[3]==9&&cardbyte[4]==9){
							pausesCSwiper(false);
							DecodeError(DECODE_CRC_ERROR);
						}else{
							logger.debug("get card no");
							state = CSwiperControllerState.STATE_DECODING;
							// The card result is parsed with the caller's protocol; state is
							// STATE_DECODING at this point and is not reset before returning.
							ReturnData cardData = parseStatEmvSwiperSecondEx(cardbyte, timeout, type);
							pausesCSwiper(false);
							return cardData;
						}
					}else{
						// A null read broadcasts state 9 twice: once with whatever "errresult" the
						// Intent still holds, and once through DecodeError with the CRC code.
						sendBroadcast(DECODE_ERROR_INTENT);
						DecodeError(DECODE_CRC_ERROR);
						pausesCSwiper(false);
						return null;
					}
				}
				myInterrupt();
				return returnData;
			} catch (g ie) {
				logger.debug("用户取消操作");
				myInterrupt();
				return null;
			} catch (h te) {
				logger.debug("刷卡超时错误");
				Timeout();
				return null;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return null;
			}
		}
		intent.putExtra("errcode", ERROR);
		intent.putExtra("errormsg", "设备异常");
		sendBroadcast(ERROR_INTENT);
		return returnData;
	}
	
	/**
	 * Pauses when lastreading is "0", submits with NORMAL_TIMEOUT and classifies the reply. The g
	 * handler and IOException map to check_exit, and the h handler to check_timeout. It leaves the
	 * pause flag set; callers unpause on their own exit paths.
	 */
	private int sendcmdwithack(byte[] cmd){
		int ret = check_false;
		try{
			if (phoneParameter.getLastreading().equals("0")) {
				pausesCSwiper(true);
			}
			 byte[] sReturndata = command.submit(cmd, NORMAL_TIMEOUT);
			 ret = isSueecePan(sReturndata,cmd);
		}
		catch (g ie) 
		{  
			logger.debug("用户取消操作异常");
			ret = check_exit;
		} 
		catch (h te) 
		{
			logger.debug("超时");
			ret =  check_timeout;
			
		} catch (IOException e) {
			logger.debug("系统异常");
			ret = check_exit;
		}
		return ret;
	}

	/**
	 * After the 2-byte length is dropped, sBack[1..2] are reply bytes 3–4 (command) and sBack[3]
	 * is byte 5 (result). Returns true only for command 0x03 0x01 with result 0x80; a null reply
	 * is false.
	 */
	private boolean isSueece(byte[] d)
	{   
		if(d==null)          
			return false;  

		short  blen = TypeConversion.bytesToShortEx(d,0);
		byte[] sBack = new byte[blen];
		System.arraycopy(d, 2, sBack, 0, sBack.length);

		if(sBack[1]==(byte)0x03&&sBack[2]==(byte)0x01&&sBack[3]==(byte)0x80)
			return true;
		else
			return false;        
	}

	/**
	 * Success when the reply's command bytes (frame offsets 3–4) equal cmd[1] and cmd[2] and the
	 * result is 0x80. A reply with command 0x09 0x07 and result 0x00 maps to check_exit; null or
	 * anything else is check_false.
	 */
	private int isSueecePan(byte[] d,byte[] cmd)
	{   
		if(d==null)          
			return check_false;  

		short  blen = TypeConversion.bytesToShortEx(d,0);
		byte[] sBack = new byte[blen];
		System.arraycopy(d, 2, sBack, 0, sBack.length);

		if(sBack[1]==cmd[1]&&sBack[2]==cmd[2]&&sBack[3]==(byte)0x80)
			return check_success;
		else if(sBack[1]==(byte)0x09&&sBack[2]==(byte)0x07&&sBack[3]==(byte)0x00)
			return check_exit;
		else
			return check_false;        
	}

	/**
	 * Magnetic-swipe entry: refuses when the line is in use or state is not idle, moves to
	 * STATE_WAITING_FOR_DEVICE and broadcasts START_INTENT, then blocks in onWaitingCard. A
	 * returned card goes out on a new Intent as state 10, with the MAC as hex or "". It does not
	 * reset state itself. onWaitingCard paths that end in Timeout or DecodeError leave state
	 * non-idle, so later starts are refused until resetCSwiper or stopCSwiper runs.
	 */
	private 	boolean startDetector(int mode, byte[] arryaTerminalrandom, byte[] arryatradamount, int timeout)
	{
		logger.debug("启动刷卡");
		if(command.GetUsedState())
		{     
			onusedError();
			return false;
		}
		if (state != CSwiperControllerState.STATE_IDLE) {
			return false;
		}
 
		state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
		sendBroadcast(START_INTENT);
		userstop = false;
		CardBean cardbean = onWaitingCard(mode,  arryaTerminalrandom, arryatradamount, timeout);
		if(cardbean!=null)
		{
			intent = new Intent(STOP_RECORDING);
			intent.putExtra("formatID", cardbean.formatID);
			intent.putExtra("ksn", cardbean.ksn);
			intent.putExtra("encTracks", cardbean.encTracks);
			intent.putExtra("track1Length", cardbean.track1Length);
			intent.putExtra("track2Length", cardbean.track2Length);
			intent.putExtra("track3Length", cardbean.track3Length);
			intent.putExtra("randomNumber", cardbean.randomNumber);
			intent.putExtra("maskedPAN", cardbean.maskedPAN);
			intent.putExtra("expiryDate", cardbean.expiryDate);
			intent.putExtra("cardType", -1);
			intent.putExtra("cardHolderName", cardbean.cardHolderName);
			if (cardbean.Card_MAC != null) {
				logger.debug("MAC:" + Util.BinToHex(cardbean.Card_MAC, 0, cardbean.Card_MAC.length));
				intent.putExtra("mac", Util.BinToHex(cardbean.Card_MAC, 0, cardbean.Card_MAC.length));
			}else{
				intent.putExtra("mac", "");
			}
			sendBroadcast(DEVICE_PLUGGED_INTENT);
			return true;
		}
		else
		{
			return false;
		}	
	}

	/**
	 * Connects only when the link is down, applying the profile first. An open link returns true
	 * without reapplying it, so profile changes made through setters wait for the next
	 * setf2fFrequency or reconnect. An IOException ends in myInterrupt and false.
	 */
	private boolean startConnect(boolean reConnect){
		if (null != command) {
			if (!command.isConnect()) {
				try {
					command.setf2fFrequency(phoneParameter);
					command.connect(5000,reConnect,phoneParameter);
					return true;
				} catch (IOException e) {
					logger.debug("通讯连接，系统异常");  
					e.printStackTrace();
					myInterrupt();
					return false;
				}	
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false; 
		}

	}

	/**
	 * Closes an open link and returns to idle without sending the exit frame; an IOException on
	 * close is ignored.
	 */
	private void SstopCSwiper()
	{
		logger.debug("ss关闭连接 "+needexit);
			try {    			
				    if (command.isConnect()) {
						command.closeConnect();
					}
			} catch (IOException e) {
			}
			resetCSwiper();

	}
	
	private void onICResponse(int result,byte[] ScriptData,byte[] data){
		this.stateChangedListener.onICResponse(result, ScriptData, data);
	}

	final void onWaitingForCardSwipe()
	{
		 this.stateChangedListener.onWaitingForCardSwipe();
	}
	
	final void onError(int errorCode,String errorMsg)
	{
		this.stateChangedListener.onError(errorCode, errorMsg);
	}

	/**
	 * onTimeout, onInterrupted, onDecodeCompleted and onNoDeviceDetected reset state before
	 * calling the listener, so the listener finds the controller idle and may start again from its
	 * callback.
	 */
	final void onTimeout()
	{
		resetCSwiper();
		 this.stateChangedListener.onTimeout();
	}

	final void onCardSwipeDetected()
	{
		this.stateChangedListener.onCardSwipeDetected();
	}

	final void onInterrupted()
	{	
		resetCSwiper();
		this.stateChangedListener.onInterrupted();
	}

	/**
	 * Sets STATE_DECODING before telling the listener.
	 */
	final void onDecodingStart()
	{
		 state = CSwiperControllerState.STATE_DECODING;
		this.stateChangedListener.onDecodingStart();
	}

	final void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length, int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate, String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data)
	{
		resetCSwiper();
		this.stateChangedListener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length, track3Length, randomNumber, maskedPAN, pan, expiryDate, cardHolderName, mac, cardType, cardSeriNo, ic55Data);
	}

	private void onNoDeviceDetected(){
		resetCSwiper();
		this.stateChangedListener.onNoDeviceDetected();
	}

	final void onWaitingForDevice()
	{
		this.stateChangedListener.onWaitingForDevice();
	}

	final void onDecodeError(DecodeResult error)
	{
		this.stateChangedListener.onDecodeError(error);
	}
	
	/**
	 * Expects a reply with command 0x02 0x00 and result 0x00. The payload length L at offsets 4–5
	 * covers a KSN of L-7 bytes from offset 6 and a 7-byte version right after it. L = 17 gives
	 * KSN bytes 6–15 and version bytes 16–22. Any other reply broadcasts ERROR_INTENT with code 3,
	 * and a null reply reports a CRC decode error. A CardBean is returned in every case, empty
	 * when parsing did not happen, so callers test its fields.
	 */
	private CardBean parseKsn(byte[] receiveData)
	{   
		CardBean cardBean = new CardBean();
		if (null != receiveData) {                        
			byte[] ksndata = new byte[TypeConversion.bytesToShortEx(receiveData,0)];
			System.arraycopy(receiveData, 2, ksndata, 0, ksndata.length);
			
			if (ksndata[1] == 0x02 && ksndata[2] == 0x00 && ksndata[3] == 0x00) {
				short lenth =  TypeConversion.bytesToShortEx(ksndata, 4);
				int kmdlen = lenth-7;
				byte[] KMD = new byte[kmdlen];
				System.arraycopy(ksndata, 6, KMD, 0, KMD.length);
				cardBean.setCardterNo(KMD);
				try {
					cardBean.setKsn(TypeConversion.asciiToString(KMD,0,KMD.length));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				byte[] version = new byte[7];
				
				System.arraycopy(ksndata, 6+lenth-7, version, 0, 7);
				cardBean.SetterVersion(version);
			}else{
				intent.putExtra("errcode", ERROR_FAIL_TO_GET_KSN);
				intent.putExtra("errormsg", "读取KSN命令错误");
				sendBroadcast(ERROR_INTENT);
			}
		} else {
			DecodeError(DECODE_CRC_ERROR);
		}
		return cardBean;
	}

	/**
	 * Parses card data after the 2-byte length. Bytes 1–3 must be 0x02 0x03 0x00; 0x02 0x03 0x01
	 * means timeout and any other value a communication error, both returning null. Offsets 6–8
	 * hold the three track lengths, 9 the random length, 10 the KSN length and 11 the masked-PAN
	 * length. With type bit 0x08, three replacement lengths at 12–14 move the data start from 12
	 * to 15.
	 */
	private CardBean parseCardData(int type,byte[] receiveData){
		short Re_Len = TypeConversion.bytesToShortEx(receiveData,0);
		CardBean cardBean = new CardBean();
		byte[] carddata = new byte[Re_Len];
        System.arraycopy(receiveData, 2, carddata, 0, carddata.length);
        if(carddata[1]==(byte)0x02&carddata[2]==(byte)0x03&carddata[3]==(byte)0x00){
          short carddatalen = TypeConversion.bytesToShortEx(carddata,4);
	    // Both a payload length over 6 and a frame length over 10 are required; otherwise the
	    // frame is reported as an unknown decode error and null is returned.
	    if(carddatalen >6 && Re_Len>10){
			cardBean.setTrack1Length(carddata[6]);
			cardBean.setTrack2Length(carddata[7]);
			cardBean.setTrack3Length(carddata[8]);
			int reslen = carddata[6] + carddata[7] + carddata[8];
			byte carddlen = carddata[9];
			byte maclen = carddata[10];
			byte cardmaclen = carddata[11];
			//0x08：上送变化后的磁道长度；0x02：上送卡MAC
			boolean senChange = (type & 0x08) != 0;
			boolean cardMac = (type & 0x02) != 0;
			int order;
			if(senChange) {
				cardBean.setTrack1Length(carddata[12]);
				cardBean.setTrack2Length(carddata[13]);
				cardBean.setTrack3Length(carddata[14]);
				order = 15;
			}else{
				order = 12;
			}
			// Minimum payload length: tracks, random, KSN and masked PAN plus 6 header bytes and 4
			// expiry bytes, with 3 more when lengths are replaced and 8 more for a MAC. Tracks
			// 24+40+0, random 4, KSN 10, PAN 16 and type 0 give 64+6+4+10+16+4 = 104. A shorter
			// payload, or fewer than 6 bytes between payload length and frame length, fills in
			// only the track lengths.
			int checklen = reslen + 6 + carddlen + maclen + cardmaclen;
			if(senChange) {
				checklen +=3;
			}
			if(cardMac) {
				checklen +=12;
			}else{
				checklen +=4;
			}
			if (carddatalen>=checklen && Re_Len-carddatalen>=6){
				if(reslen!=0){
					byte[] cardreserdata = new byte[reslen];
					System.arraycopy(carddata,order,cardreserdata,0,reslen);
					cardBean.setEncTrack(cardreserdata);
					cardBean.setEncTracks(TypeConversion.byte2hex(carddata,order,reslen));
				}
				if(carddlen!=0){
					byte[] carddrandomdata = new byte[carddlen];
					System.arraycopy(carddata,order+reslen,carddrandomdata,0,carddlen);
					cardBean.setRandom(carddrandomdata);
				}
				if(maclen!=0){          
					byte[] cardterNodata = new byte[maclen];
					System.arraycopy(carddata,order+reslen+carddlen,cardterNodata,0,cardterNodata.length);
					cardBean.setCardterNo(cardterNodata);
					cardBean.setKsn(Util.BinToHex(cardterNodata,0,cardterNodata.length));
				}
				// The MAC follows the 4 expiry bytes. In the example above with order 12, the
				// tracks take 12–75, random 76–79, KSN 80–89, masked PAN 90–105 and expiry
				// 106–109, so a MAC would start at 110.
				if(cardMac) {
					byte[] cardmac = new byte[8];
					System.arraycopy(carddata,order+reslen+carddlen+maclen+cardmaclen+4,cardmac,0,cardmac.length);
					cardBean.setCardMAC(cardmac);
				}
				int randomIndex = order + reslen;
				int panIndex = randomIndex + carddlen + maclen;
				try {
					cardBean.setMaskedPAN(TypeConversion.asciiToString(carddata,panIndex,cardmaclen));
					cardBean.setExpiryDate(TypeConversion.asciiToString(carddata,panIndex+cardmaclen,4));
					cardBean.setRandomNumber(TypeConversion.byte2hex(carddata,randomIndex,carddlen));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return cardBean;
		}
	    DecodeError(DECODE_UNKNOWN_ERROR);
	    return null;
     }else if(carddata[1]==(byte)0x02&carddata[2]==(byte)0x03&carddata[3]==(byte)0x01){
     	Timeout();
     	return null;
     }else{
     	DecodeError(DECODE_COMM_ERROR);
     	return null;
     }
	}

	/**
	 * A first frame 0x02 0x03 0x83 announces that the card data comes in a second frame, read with
	 * a fixed 20000 ms. A frame 0x02 0x03 0x00 already carries the card data, and status 0x01 ends
	 * through Timeout. Any other frame reports a communication error and still returns an empty
	 * CardBean, which startDetector handles as a card.
	 */
	private CardBean parseEncCardNo(int type,byte[] receiveData)
	{
		if (null == receiveData) {
			return null;
		}
		CardBean cardBean = new CardBean();
			byte[] applicationEncCardNo = new byte[TypeConversion.bytesToShortEx(receiveData,0)];
			System.arraycopy(receiveData, 2, applicationEncCardNo, 0, applicationEncCardNo.length);

			if(applicationEncCardNo[1]==(byte)0x02&applicationEncCardNo[2]==(byte)0x03&applicationEncCardNo[3]==(byte)0x83){
				try {
				      byte[] carddata = command.read(20000);
				      if(carddata!=null){
				    	needexit = false;
					    return parseCardData(type,carddata);
					  }else{
					    DecodeError(DECODE_CRC_ERROR);
					    return null;
					}
				}catch (g ie) 
				{  
					logger.debug("用户取消操作");
					myInterrupt();
					return null;
				} 
				catch (h te) 
				{
					logger.debug("刷卡超时错误");
					Timeout();
					return null;
				} catch (IOException e) {
					myInterrupt();
					logger.debug("系统异常");
					return null;
				}		
            }else if(applicationEncCardNo[1]==(byte)0x02&applicationEncCardNo[2]==(byte)0x03&applicationEncCardNo[3]==(byte)0x01){
                logger.debug("刷卡器放回刷卡超时");
                Timeout();
                return null;
            }else if(applicationEncCardNo[1]==(byte)0x02&applicationEncCardNo[2]==(byte)0x03&applicationEncCardNo[3]==(byte)0x00){   
                    needexit = false;
                    return parseCardData(type,receiveData);
            }else {
			    DecodeError(DECODE_COMM_ERROR);
		    }
		return cardBean;
	}

	/**
	 * Magnetic-swipe engine behind startDetector. The request is retried once, and only when it
	 * got no reply or an unrecognised one; a timeout broadcasts the device error instead. While
	 * waiting, status frames carry 0x02 0x03 at offsets 3–4. Status 0x81 reports a decode error
	 * and keeps waiting, 0x01 ends through Timeout, and other non-zero values are ignored. Any
	 * other frame broadcasts DECODING_INTENT and DECODE_INTENT and is parsed; when userstop ends
	 * the loop, the swipe is reported as interrupted.
	 */
	private CardBean onWaitingCard(int mode, byte[] arryaTerminalrandom, byte[] arryatradamount, int timeout)	{
		 int ret = check_false;
		 
		 if(!startConnect(true)){
		 	logger.debug("系统异常");
		 	myInterrupt();
		 	return null;
		 }
		 byte[] cardj = CMD.RRQUEST_CARDDATA(mode, arryaTerminalrandom, arryatradamount, timeout);
		
		needexit = true;
		ret = sendcmdwithack(cardj);
		if(ret==check_false)
			ret = sendcmdwithack(cardj);
		if(ret == check_timeout)
		{
			this.needexit = false;
			intent.putExtra("errcode", ERROR);
			intent.putExtra("errormsg", "设备异常");
			pausesCSwiper(false);
			sendBroadcast(ERROR_INTENT);
			return null;
		}
		if(ret == check_exit)
			{myInterrupt();return null;}
		if(ret == check_success){
		try {
			while(!userstop){
				state = CSwiperControllerState.STATE_RECORDING;
				// RECORDING_INTENT goes out again on every pass, once for each frame read.
				sendBroadcast(RECORDING_INTENT);
				byte[] cardbyte = command.read(timeout*1000);
				if(null!=cardbyte){
					if(cardbyte[3]==2&&cardbyte[4]==3&&cardbyte[5]==(byte)0x81)
					{ 
						DecodeError(DECODE_SWIPE_FAIL);
					
					}else if(cardbyte[3]==2&&cardbyte[4]==3&&cardbyte[5]==1)
					{
						logger.debug("用户刷卡超时");
						Timeout();
						return null;
					}
					else if(cardbyte[3]==2&&cardbyte[4]==3&&cardbyte[5]!=0)
						//刷卡错误，继续等待
				{   
					
				}else{
					   sendBroadcast(DECODING_INTENT);
					   logger.debug("get card no");
					   state = CSwiperControllerState.STATE_DECODING;
					   sendBroadcast(DECODE_INTENT);
					    CardBean card = parseEncCardNo(mode,cardbyte);
					    pausesCSwiper(false);
				    return card;
				}
					    
				}else{ 
					DecodeError(DECODE_CRC_ERROR);    
					pausesCSwiper(false);
					return null;
				}
			}
			myInterrupt();
			return null;

		} catch (g ie) 
		{  
			logger.debug("用户取消操作");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("刷卡超时错误");
			Timeout();
			return null;
		} catch (IOException e) {
			logger.debug("系统异常");
			myInterrupt();
			return null;
		}
		}
		intent.putExtra("errcode", ERROR);
		intent.putExtra("errormsg", "设备异常");
		sendBroadcast(ERROR_INTENT);
		return null;
	}

	/**
	 * Adds the "state" extra to the shared Intent and restricts delivery to this application's
	 * package.
	 */
	private void sendBroadcast(int state){
		intent.putExtra("state", state);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Passes the flag to command.in, and does nothing when command or its input side is null.
	 */
	final void pausesCSwiper(boolean puase){
		logger.debug("设置录音数据暂停:"+puase);
		if(command!=null && command.in!=null)
		    command.in.a(puase);
	}


	/**
	 * Swaps in a new profile object and applies it to the link at once; it refuses through onError
	 * only when no profile exists yet.
	 */
	private void updateParamt(PhoneParameter param){
		if(phoneParameter!=null){
			phoneParameter=param; 
			command.setf2fFrequency(phoneParameter);
		}else{
			onError(ERROR,"目前没有可设置参数");
		}
	}

	private void updateParamtSP(String sp){
		if(phoneParameter!=null){
			phoneParameter.setSendspeed(sp);
			command.setf2fFrequency(phoneParameter);
		}else{
			onError(ERROR,"目前没有可设置参数");
		}
	}
	
	private void updateParamtHeadLength(String hl){
		if(phoneParameter!=null){
			phoneParameter.setHeadlength(hl);
			command.setf2fFrequency(phoneParameter);
		}else{
			onError(ERROR,"目前没有可设置参数");
		}
	}
	
	/**
	 * Only updates the profile; it takes effect at the next setf2fFrequency call, which
	 * startConnect makes when it connects.
	 */
	private void updateParamtSample(String samp){
		if(phoneParameter!=null){
			phoneParameter.setInSampleF(samp);
		}else{
			onError(ERROR,"目前没有可设置参数");
		}
	}
	
	/**
	 * Applies to every version except "vHH1.04". When dbParameter's current and old sample rates
	 * differ, the link is closed and the current rates and speed are copied, so the next
	 * startConnect reconnects with them; otherwise only the speed is copied and applied. Versions
	 * "vHH1.05" and "vHH1.06" then drop a stored speed of "4" to "3". Requires dbParameter to be
	 * non-null.
	 */
	private void chackparamterver(String aishuaver){
		if (!aishuaver.equals("vHH1.04"))
		{
			if (!(dbParameter.oldInSampleF.equals(dbParameter.inSampleF)&&dbParameter.oldOutSampleF.equals(dbParameter.outSampleF))) {
				try {
					command.closeConnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logger.debug("高版本重设参数");
				phoneParameter.setInSampleF(dbParameter.getInSampleF());
				phoneParameter.setOutSampleF(dbParameter.getOutSampleF());
				phoneParameter.setSendspeed(dbParameter.getSendspeed());
			}else{
				
				logger.debug("高版本重设通讯速率");
				phoneParameter.setSendspeed(dbParameter.getSendspeed());
				command.setf2fFrequency(phoneParameter);
			}
			if (aishuaver.equals("vHH1.05")||aishuaver.equals("vHH1.06"))
			{
				if (dbParameter.getSendspeed().equals("4"))
				{
					logger.debug("vHH1.05 or vHH1.06 使用3k");
					phoneParameter.setSendspeed("3");
					command.setf2fFrequency(phoneParameter);
				}				
			}
		}		
	}

	/**
	 * Version last stored under Config/AISHUAVER; SearchDevice compares the device's version with
	 * it to decide whether to switch rates.
	 */
	private String getShUtVer()
	{
		String saishuaver = "";

		saishuaver = shutils.getConfigString("Config","AISHUAVER");

		logger.debug("手机记录刷卡器版本:"+saishuaver);

		return saishuaver;
	}
	
	/**
	 * Finds a working send speed for this phone. The start speed comes from the input sample rate:
	 * 44100 or 32000 give 4, 24000 gives 3, 16000 gives 2, and 8000 or anything else 1. After
	 * connecting, speeds are tried downward with a 4000 ms KSN request until a reply arrives. With
	 * 44100, timeouts at 4 and 3 and a reply at 2 make 2 the result. When the link did not open
	 * the loop is skipped, and a g exception ends the search.
	 */
	private CardBean getAdaptation(PhoneParameter phpa){		
		CardBean card = new CardBean();
		logger.debug("进行手机适配性检查");
		int sendfre = 1;
		if (phpa.getInSampleF().equals("44100") || phpa.getInSampleF().equals("32000")) {
			sendfre = 4;
		}
		if (phpa.getInSampleF().equals("24000")) {
			sendfre = 3;
		}        
		if (phpa.getInSampleF().equals("16000")) {
			sendfre = 2;
		}
		if (phpa.getInSampleF().equals("8000")) {
			sendfre = 1;
		}
		phpa.setSendspeed(""+sendfre);
		try {
			command.setf2fFrequency(phpa);
			command.connect(8000,true,phpa);
			pausesCSwiper(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int Headlen = 0;
		if (!command.isConnect()) {
			sendfre = 0; 
		}
 
		//从高到低依次尝试通讯速率，直到读到KSN
		while(sendfre > 0  && 	Headlen == 0 ){
			logger.debug("CURRENT FREQ IS "+sendfre);
			try{
				phpa.setSendspeed(""+sendfre);
				command.setf2fFrequency(phpa);
				byte[] sreceiveData = command.submit(CommandConstant.RRQUEST_GETKSN, 4000);
				if(sreceiveData != null){
					card = parseKsn(sreceiveData);
					Headlen = sendfre;
					continue;
				}
			}
			catch (g le) 
			{
				logger.debug("用户取消操作异常");
				sendfre = 0;
				continue;
			}
			catch (h te) 
			{
				if(Headlen != 0)
				  continue;
			}    
			catch (IOException e) {
				if(Headlen != 0)
				  continue;
			} 
			sendfre --;
		}

		// On success the model's row is replaced: the old row is deleted and a new one inserted
		// from the found values, with old speed "1", volume "85" and flags "0". The headlength is
		// command.out.a() divided by the found speed; a value of 1000 at speed 2 would store
		// "500".
		if(Headlen != 0)
		{
			dboperator = DBManager.GetInstance(context);
	       Map whereClause = new HashMap(); 
	       whereClause.put("modelnumber=", CommandControl.getDeviceName());                                       
		   dboperator.del("TB_PHONE_PARAMETER", whereClause);
			logger.debug("这款手机的适配频率为: "+Headlen+"K 手机品牌:"+CommandControl.getDeviceName()+" 手机系统 :"+CommandControl.getDeviceOS()+
					" 采用频率:"+command.inf2fCodeParams.d()+" 前导码长度:"+command.out.a()/Headlen);

			phoneParameter.setHeadlength(""+command.out.a()/Headlen);
			phoneParameter.setModelnumber(CommandControl.getDeviceName());
			phoneParameter.setOSname(CommandControl.getDeviceOS());
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setInSampleF(""+command.inf2fCodeParams.d());
			phoneParameter.setOutSampleF(""+command.outf2fCodeParams.d());
			phoneParameter.setSendspeed(""+Headlen);
			phoneParameter.setPausestype("0");
			phoneParameter.setLastreading("0");
			phoneParameter.setDecodeprm("0");
 
			DBParameter Dbparam = new DBParameter();
			Dbparam.setHeadlength(phoneParameter.getHeadlength());
			Dbparam.setInSampleF(phoneParameter.getInSampleF());
			Dbparam.setIsSoundeffect("0");
			Dbparam.setLastreading("0");
			Dbparam.setModelnumber(phoneParameter.getModelnumber());
			Dbparam.setOldInSampleF(phoneParameter.getInSampleF());
			Dbparam.setOldOutSampleF(phoneParameter.getOutSampleF());
			Dbparam.setOldSendspeed("1");
			Dbparam.setOSname(phoneParameter.getOSname());
			Dbparam.setOutSampleF(phoneParameter.getOutSampleF());
			Dbparam.setPausestype("0");
			Dbparam.setStreamVolume("85");
			Dbparam.setDecodeprm("1");
			Dbparam.setPlaytime("0");
			Dbparam.setStreamVolumeflags("0");
			Dbparam.setSendspeed(phoneParameter.getSendspeed());
			dboperator.insert("TB_PHONE_PARAMETER", Dbparam); 
			
			// For version "vHH1.04", the working speed drops back to the stored old speed "1"
			// after the row is saved.
			if(Util.BytesToString(card.GetterVersion()).equals("vHH1.04"))
			{
				phoneParameter.setSendspeed(Dbparam.getOldSendspeed());
				command.setf2fFrequency(phoneParameter);
			}
		}
		else
		{
			logger.debug("自动搜索适配频率失败");
		}
		return card;
	}

	/**
	 * Saves ringer mode and music volume, forces the normal ringer mode, and sets music volume to
	 * rate percent of the maximum with integer division. A maximum of 15 at rate 85 gives
	 * 15*85/100 = 12. Rate defaults to 85 and flags to 0 when there is no stored row or the stored
	 * strings are not integers.
	 */
	private void setAudioVolume()
	{
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		SharedPreferencesUtils shutils = new SharedPreferencesUtils(context);
		shutils.setConfigString("Config","AudioMode",""+audioManager.getRingerMode());
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		shutils.setConfigString("Config","AudioVolume",""+value);
		int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int rate = 85;
		int flags = 0;
		if (dbParameter!=null) {
			try {
				rate = Integer.valueOf(dbParameter.getStreamVolume());
			} catch (Exception e) {
				rate = 85;
			}
		}
		if (dbParameter!=null) {
			try {
				flags = Integer.valueOf(dbParameter.getStreamVolumeflags());
			} catch (Exception e) {
			}
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (streamMaxVolume*rate/100), flags);
		logger.debug("AudioManager.STREAM_MUSIC:"+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+"flags: "+flags);
	}

	/**
	 * Restores what setAudioVolume saved. Integer.valueOf throws when those preferences were never
	 * written; the constructor's setAudioVolume call writes them first in the usual flow.
	 */
	private void getAudioVolume()
	{
		SharedPreferencesUtils shutils = new SharedPreferencesUtils(context);
		int mode = Integer.valueOf(shutils.getConfigString("Config","AudioMode"));
		audioManager.setRingerMode(mode);
		int value = Integer.valueOf(shutils.getConfigString("Config","AudioVolume"));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
	}

	/**
	 * Stops a running swipe only when the link is open and state is not idle. userstop makes the
	 * loop end after its current read, and command.in.c() is called. The exit frame goes out only
	 * while needexit is set, after which needexit is cleared. Exceptions are swallowed.
	 */
	private void initFskCSwiper(){
		try {    			
			if(command.isConnect()){
				logger.debug("开始关闭inputstream");
				if(state!= CSwiperControllerState.STATE_IDLE )
	            {
					userstop = true;
					command.in.c();
					if(needexit)
					{
						Cancellastcmd();
						needexit = false;
					}
				}
				logger.debug("发送取消指令完成");
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Writes the exit frame without waiting for a reply; it does nothing when the link is down.
	 */
	public  void Cancellastcmd()
	{
		if (!command.isConnect())
		{
			return;
		}
		command.write(CommandConstant.RRQUEST_EXIT);
	}
	

	/**
	 * Reads a plain card number. A timeout of 0 becomes 20 seconds, and each read waits
	 * timeout*1000 ms. Frames carry 0x03 0x00 at offsets 3–4: status 0x81 keeps waiting, 0x01 ends
	 * through Timeout, and other non-zero values report an unknown decode error and keep waiting.
	 * Status 0x00 carries the number, with its length at offset 7 and text from offset 8; frames
	 * with other codes are skipped silently. An acknowledgement timeout, an exit or a user stop
	 * returns ""; other failures return null.
	 */
	public String getCardNo(int timeout)
	{
		if(command.GetUsedState())
		{     
			onusedError();
			return null;
		}

		userstop = false;

		if(!startConnect(true))
		{
			logger.debug("创建链接异常");
			myInterrupt();
			return null;
		}

		if (timeout == 0) {
			timeout = 20;
		}

		byte[] Re ;
		int ret = check_false;
		if (phoneParameter.getLastreading().equals("0")) {
			pausesCSwiper(true);
		}
		ret = sendcmdwithack(CommandConstant.RRQUEST_CARDNO(timeout));
		if(ret==check_false)
			ret = sendcmdwithack(CommandConstant.RRQUEST_CARDNO(timeout));
		if(ret == check_timeout)
		{
			this.needexit = false;
			intent.putExtra("errcode", ERROR);
			intent.putExtra("errormsg", "设备异常");
			pausesCSwiper(false);
			sendBroadcast(ERROR_INTENT);
			return "";
		}
		if(ret == check_exit)
			{myInterrupt();return "";}
		if(ret == check_success)
		{
		try {
			while(!userstop){
				state = CSwiperControllerState.STATE_RECORDING;
				sendBroadcast(RECORDING_INTENT);
				Re = command.read(timeout*1000);
				if(null != Re){
					if(Re[3] == (byte)0x03 && Re[4] == (byte)0x00 && Re[5] == (byte)0x81)
					{
						logger.debug("刷卡失败,请继续刷卡");
					}else if(Re[3] == (byte)0x03 && Re[4] == (byte)0x00 && Re[5] == (byte)0x01){
						logger.debug("用户刷卡超时");
						Timeout();
						return null; 
					}
					else if(Re[3] == (byte)0x03 && Re[4] == (byte)0x00 && Re[5] != 0){
						DecodeError(DECODE_UNKNOWN_ERROR);
					}
					else if(Re[3] == (byte)0x03 && Re[4] == (byte)0x00 && Re[5] == (byte)0x00){
						// The number bytes are decoded with the platform's default charset.
						byte[] sCardNo = new byte[Re[7]];
						System.arraycopy(Re, 8, sCardNo, 0, sCardNo.length);
						pausesCSwiper(false);
						return new String(sCardNo);
					}
				}else{
					DecodeError(DECODE_CRC_ERROR);
					pausesCSwiper(false);
					return null;
				}
			}
			myInterrupt();
			return "";
		} catch (g ie) 
		{  
			logger.debug("用户取消操作");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("刷卡超时错误");
			Timeout();
			return null;
		} catch (IOException e) {
			logger.debug("系统异常");
			myInterrupt();
			return null;
		}
		}
		intent.putExtra("errcode", ERROR);
		intent.putExtra("errormsg", "设备异常");
		sendBroadcast(ERROR_INTENT);
		logger.debug("search device is " + null);
		pausesCSwiper(false);
		return null;
	}
 
	/**
	 * Listens for this class's own STOP_RECORDING broadcasts and for headset plug changes.
	 */
	public void registerServiceReceiver(){
		if(serviceReceiver ==null){
			logger.debug("serviceReceiver create");
			serviceReceiver = new ServiceReceiver(this);
			IntentFilter serviceFilter = new IntentFilter();
			serviceFilter.addAction(STOP_RECORDING);
			serviceFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(serviceReceiver, serviceFilter);
			logger.debug("register ServiceReceiver");
		}else{
			// Already registered: a second registration would deliver every broadcast twice.
			logger.debug("serviceReceivera");
		}
	}

	/**
	 * Unregisters and clears the field, so a later registerServiceReceiver registers again.
	 */
	public void unregisterServiceReceiver(){
		if(serviceReceiver !=null){
			context.unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
			logger.debug("unregister ServiceReceiver");
		}else{
			logger.debug("serviceReceiver 为空");
		}
	}

	/**
	 * Runs the speed search with the working profile, first creating a 44100 Hz profile (start
	 * speed 4) when none exists, then stops the swiper. Returns the terminal number as hex, or ""
	 * when that field is null.
	 */
	protected String getAdap(){
		logger.debug("适配性检查");
		
		if (command.GetUsedState())
		{
			onusedError();
			return null;
		}

		userstop = false;
		
		logger.error("PHONE PARAMETER IS "+phoneParameter);
		if (phoneParameter==null) {
			phoneParameter = new PhoneParameter();
			phoneParameter.setInSampleF("44100");
			phoneParameter.setOutSampleF("44100");
			phoneParameter.setHeadlength("150");
			phoneParameter.setIsSoundeffect("0");
			phoneParameter.setPausestype("0");
			phoneParameter.setLastreading("0");
			phoneParameter.setDecodeprm("1");
			phoneParameter.setStreamVolumeflags("0");
		}
		CardBean cardbeantemp = getAdaptation(phoneParameter);
		stopCSwiper();
		if(cardbeantemp!=null && cardbeantemp.Card_terserilNo!=null)
			return Util.BinToHex(cardbeantemp.Card_terserilNo, 0, cardbeantemp.Card_terserilNo.length);
		else
			return "";
	}

	/**
	 * 获取刷卡器状态
	 */
	public  CSwiperControllerState getCSwiperState(){
		return this.state;
	}
	//创建链接
	public int open()
	{
		// Opens the link ahead of time and sets the pause flag when lastreading is "0". Returns -1
		// when the line is in use or the connection fails, and 0 otherwise.
		if (command.GetUsedState())
		{
			onusedError();
			return -1;
		}

		userstop = false;

		try {
         if(!startConnect(true)){
	 	logger.debug("创建链接异常");
	 	myInterrupt();
	 	return -1;
        }
		} catch (Exception e) {
			return -1;
		}
		if (phoneParameter.getLastreading().equals("0")) {
			pausesCSwiper(true);
		}
		return 0; 
	}

	/**
	 * 获取KSN
	 */
	public String getKSN()
	{
		// Returns the hex terminal number found by SearchDevice, or "" when the search failed.
		logger.debug("获取KSN");
		CardBean cardbeantemp = SearchDevice();
		if(cardbeantemp!=null && cardbeantemp.Card_terserilNo!=null)
		{
			logger.debug(Util.BinToHex(cardbeantemp.Card_terserilNo, 0, cardbeantemp.Card_terserilNo.length)+
					"版本:"+Util.BytesToString(cardbeantemp.GetterVersion()));
			return Util.BinToHex(cardbeantemp.Card_terserilNo, 0, cardbeantemp.Card_terserilNo.length);
		}
		else
			return "";
	}
	/**
	 * 获取KSN及刷卡器版本
	 */
	public String getKsnForCom()
	{
		// Same search as getKSN; returns the hex number, a version label, the version text and a
		// newline.
		logger.debug("获取KSN");
		CardBean cardbeantemp = SearchDevice();
		if(cardbeantemp!=null && cardbeantemp.Card_terserilNo!=null)
		{
			logger.debug(Util.BinToHex(cardbeantemp.Card_terserilNo, 0, cardbeantemp.Card_terserilNo.length)+
					"版本:"+Util.BytesToString(cardbeantemp.GetterVersion()));
			return Util.BinToHex(cardbeantemp.Card_terserilNo, 0, cardbeantemp.Card_terserilNo.length)+
					"版本:"+Util.BytesToString(cardbeantemp.GetterVersion())+ "\n";
		}
		else
			return "";
	}
	/**
	 * 更新刷卡器公钥获取版本
	 * @return 当前刷卡器版本
	 */
	public String getKsnForPublicKey()
	{
		// Returns only the version text; publickeyRepair parses its last two characters.
		logger.debug("获取KSN");
		CardBean cardbeantemp = SearchDevice();
		if(cardbeantemp!=null && cardbeantemp.Card_terserilNo!=null)
		{
			logger.debug(Util.BinToHex(cardbeantemp.Card_terserilNo, 0, cardbeantemp.Card_terserilNo.length)+
					"版本:"+Util.BytesToString(cardbeantemp.GetterVersion()));
			return Util.BytesToString(cardbeantemp.GetterVersion());
		}
		else
			return "";
	}
	
	
	/**
	 * 获取AISHUA终端型号
	 * @return aishua
	 */
	public CommandReturn getTerminalType(){
		// Copies the terminal type, number, version, PSAM number and version date only on result
		// 0x00. Otherwise the listener gets onError with the result byte as code, and the
		// CommandReturn carries only the result.
		logger.debug("isDevicePresent");
		CommandReturn cr = new CommandReturn();
    	ReturnData returnData = getTerminalTypeRe();
    	byte ackResult = returnData.getAckResult();
    	cr.Return_Result = ackResult;
    	logger.debug("ackResult: " + ackResult);
    	if(ackResult == (byte)0x00){
    		cr.deviceType = returnData.getTerminalType();
    		cr.ksn = returnData.getTerminalNum();
    		cr.versionNum = returnData.getVersionNum();
    		cr.Return_PSAMNo = returnData.getPasmNo();
    		cr.versionDate = returnData.getVersionDate();
    		return cr;
    	}else{
    		logger.debug("应答结果:" + ackResult);
    		onError(ackResult, "命令码不支持");
    		return cr;
    	}
	}

	/**
	 * Throws NumberFormatException when sendspeed is not an integer; returns 0 when there is no
	 * profile.
	 */
	public int getsample(){
		if(phoneParameter!=null){
			return Integer.valueOf(phoneParameter.sendspeed);
		}
		return 0;
	}
	
	/**
	 * 开始刷卡
	 */
	public void startCSwiper(){
		// Default swipe: mode 4, no random number or amount, 30 seconds. Unlike the other overload
		// it does not call registerServiceReceiver; the constructor's registration holds unless
		// unregisterServiceReceiver ran since.
		logger.debug("startCSwiper");
		if(this.state == CSwiperControllerState.STATE_IDLE)
		{
			startDetector(4,null,null,30);
		}else{
			logger.debug("this.state"+this.state);
		}   
	}

	/**
	 * Registers the receiver again if it was removed, then starts when idle; otherwise it only
	 * logs the busy state.
	 */
	public void startCSwiper(int mode, byte[] arryaTerminalrandom, byte[] arryatradamount, int timeout){
		if(this.state == CSwiperControllerState.STATE_IDLE)
		{
			registerServiceReceiver();
			startDetector(mode, arryaTerminalrandom, arryatradamount, timeout);
		}else{
			logger.debug("this.state"+this.state);
		}
	}

	/**
	 * Starts an IC/magnetic swipe only from idle, moving to STATE_WAITING_FOR_DEVICE first. Bit
	 * 0x10 of the first control byte, or huifu, sets icRandom. This overload always uses
	 * PROTOCOL_32, so the random number is cut from the track hex. A null result from
	 * statEmvSwiperEx gives an empty CommandReturn, and a busy controller gives null.
	 */
	public CommandReturn statEmvSwiper(byte cardtype, byte[] controlFlag, byte[] terminalRandom, String arryatradetime, byte[] sTDOL, int timeout, TransactionInfo details){
		logger.debug("IC磁条刷卡交易命令");
		CommandReturn cr;
		if(this.state == CSwiperControllerState.STATE_IDLE){
			state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
			if((byte)(controlFlag[0]&0x10)==0x10){
				logger.debug("----磁道数据不加密");
				icRandom = true;
			}else{
				logger.debug("----磁道数据加密");
				icRandom = false;
			}
			if(huifu){
				icRandom = true;
			}
			ReturnData returnData = statEmvSwiperEx(cardtype, controlFlag, terminalRandom, arryatradetime, sTDOL, timeout, details, null, ProtocolType.PROTOCOL_32);
			cr = new CommandReturn();
			if(returnData == null){
				return cr;
			}
			cr.Return_Result = returnData.getAckResult();
			// Return_PSAMNo receives the KSN, and encTrack and Return_PSAMTrack both receive the
			// same card-data array.
			cr.orignalTrack = returnData.getData();
			cr.Return_PSAMNo = returnData.getKsn();
			cr.encTrack = returnData.getCardData();
			cr.Return_PSAMTrack = returnData.getCardData();
			cr.trackLengths = returnData.getCardTrackEncypedLength();
			cr.orignalTrackLengths = returnData.getCardTrackLength();
			cr.Return_PSAMRandom = returnData.getRandomData();
			cr.Return_CardNo = returnData.getCardNoData();
			cr.Return_ENCCardNo = returnData.getCardNoData();
			cr.Return_PAN = returnData.getPan();
			cr.cardexpiryDate = returnData.getCardValidDate();
			cr.Return_PSAMMAC = returnData.getMac();
			cr.CardType = returnData.getCardType();
			cr.Return_PSAMRandom = returnData.getRandomData();
			cr.CardSerial = returnData.getCardSeriNo();
			cr.emvDataInfo = returnData.getIc55Data();
		}else{
			logger.error("this.state"+this.state);
			cr = null;
		}
		return cr;
	}

	/**
	 * Passes the customer and a null protocol, so parseStatEmvSwiperSecondEx leaves the random
	 * number in the track hex; unlike the other overloads it leaves orignalTrackLengths unset.
	 */
	public CommandReturn statEmvSwiper(byte cardtype, byte[] controlFlag, byte[] terminalRandom, String arryatradetime, byte[] sTDOL, int timeout, TransactionInfo details, Customer customer){
		logger.debug("IC磁条刷卡交易命令");
		CommandReturn cr;
		if(this.state == CSwiperControllerState.STATE_IDLE){
			state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
			if((byte)(controlFlag[0]&0x10)==0x10){
				logger.debug("----磁道数据不加密");
				icRandom = true;
			}else{
				logger.debug("----磁道数据加密");
				icRandom = false;
			}
			if(huifu){
				icRandom = true;
			}
			ReturnData returnData = statEmvSwiperEx(cardtype, controlFlag, terminalRandom, arryatradetime, sTDOL, timeout, details, customer, null);
			cr = new CommandReturn();
			if(returnData == null){
				return cr;
			}
			cr.Return_Result = returnData.getAckResult();
			cr.orignalTrack = returnData.getData();
			cr.Return_PSAMNo = returnData.getKsn();
			cr.encTrack = returnData.getCardData();
			cr.Return_PSAMTrack = returnData.getCardData();
			cr.trackLengths = returnData.getCardTrackEncypedLength();
			cr.Return_PSAMRandom = returnData.getRandomData();
			cr.Return_CardNo = returnData.getCardNoData();
			cr.Return_ENCCardNo = returnData.getCardNoData();
			cr.Return_PAN = returnData.getPan();
			cr.cardexpiryDate = returnData.getCardValidDate();
			cr.Return_PSAMMAC = returnData.getMac();
			cr.CardType = returnData.getCardType();
			cr.Return_PSAMRandom = returnData.getRandomData();
			cr.CardSerial = returnData.getCardSeriNo();
			cr.emvDataInfo = returnData.getIc55Data();
		}else{
			logger.error("this.state"+this.state);
			cr = null;
		}
		return cr;
	}

	/**
	 * The caller chooses the protocol; only PROTOCOL_32 has the random number cut from the track
	 * hex.
	 */
	public CommandReturn statEmvSwiper(byte cardtype, byte[] controlFlag, byte[] terminalRandom, String arryatradetime, byte[] sTDOL, int timeout, TransactionInfo details, ProtocolType type){
		logger.debug("IC磁条刷卡交易命令");
		CommandReturn cr;
		if(this.state == CSwiperControllerState.STATE_IDLE){
			state = CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
			if((byte)(controlFlag[0]&0x10)==0x10){
				logger.debug("----磁道数据不加密");
				icRandom = true;
			}else{
				logger.debug("----磁道数据加密");
				icRandom = false;
			}
			if(huifu){
				icRandom = true;
			}
			ReturnData returnData = statEmvSwiperEx(cardtype, controlFlag, terminalRandom, arryatradetime, sTDOL, timeout, details, null, type);
			cr = new CommandReturn();
			if(returnData == null){
				return cr;
			}
			cr.Return_Result = returnData.getAckResult();
			cr.orignalTrack = returnData.getData();
			cr.Return_PSAMNo = returnData.getKsn();
			cr.encTrack = returnData.getCardData();
			cr.Return_PSAMTrack = returnData.getCardData();
			cr.trackLengths = returnData.getCardTrackEncypedLength();
			cr.orignalTrackLengths = returnData.getCardTrackLength();
			cr.Return_PSAMRandom = returnData.getRandomData();
			cr.Return_CardNo = returnData.getCardNoData();
			cr.Return_ENCCardNo = returnData.getCardNoData();
			cr.Return_PAN = returnData.getPan();
			cr.cardexpiryDate = returnData.getCardValidDate();
			cr.Return_PSAMMAC = returnData.getMac();
			cr.CardType = returnData.getCardType();
			cr.Return_PSAMRandom = returnData.getRandomData();
			cr.CardSerial = returnData.getCardSeriNo();
			cr.emvDataInfo = returnData.getIc55Data();
		}else{
			logger.error("this.state"+this.state);
			cr = null;
		}
		return cr;
	}

	/**
	 * 停止刷卡
	 */
	public void stopCSwiper(){
		// When no stop is in progress and a swipe is waiting on the device, it sets the pause flag
		// (lastreading "0") and runs initFskCSwiper, which ends the read loop and sends the exit
		// frame. It then unpauses and returns to idle, leaving the link open.
		logger.error("stopCSwiper(), needexit=" + needexit + "  current state is " + this.state);
		if(!instop)
		{
			instop = true;
			if(state != CSwiperControllerState.STATE_IDLE && needexit)
			{
				if(phoneParameter.getLastreading().equals("0"))
				{
					pausesCSwiper(true);
				}
				initFskCSwiper();
			}
			logger.error("停止线程中....");
			pausesCSwiper(false);
			resetCSwiper();
			instop = false;
		}
		while(instop){}
		resetCSwiper();
		logger.error("停止完成.....");
	}

	/**
	 * 删除刷卡器对象
	 */
	public void deleteCSwiper()
	{
		// Closes the link, unregisters the receiver, restores the saved audio settings and drops
		// the singleton. The next GetInstance then builds a new object that re-reads the profile
		// and registers again.
		logger.debug("deleteCSwiper");
		SstopCSwiper();
		resetCSwiper();
		unregisterServiceReceiver();
		getAudioVolume();
		m_Instance = null;
	}

	/**
	 * The first call's context and listener are kept; later calls' arguments are ignored until
	 * deleteCSwiper clears the instance.
	 */
	public static CSwiper GetInstance(Context context, CSwiperStateChangedListener stateChangedListener)
	{
		if(m_Instance==null){
			m_Instance=new CSwiper(context,stateChangedListener);
		}
		return m_Instance;  
	}
	
	/**
	 * Requests the KSN with NORMAL_TIMEOUT plus headlength (2000 ms if headlength is not numeric)
	 * and parses it. When the device reports a version different from the stored one, the new
	 * version is stored and the link closed, so the next connection uses the chosen rates. The
	 * current rates are chosen when a.a(version) is true or the version number is at least 3.0,
	 * and the old rates otherwise. The rates change only when a profile row exists.
	 */
	private CardBean SearchDevice(){
		if(command.GetUsedState())
		{     
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				sCData = command.submit(CommandConstant.RRQUEST_GETKSN, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		CardBean carBeans = parseKsn(sCData);
		if(carBeans!=null && carBeans.GetterVersion()!=null ){
			String aishuaver = Util.BytesToString(carBeans.GetterVersion());
			double dver = 0;
			try {
				// Characters 3–6 hold the numeric part: "vHH1.05" yields "1.05", that is 1.05. A
				// parse failure leaves 0, which selects the old rates unless a.a(version) is true.
				dver = Double.valueOf(aishuaver.substring(3, 7));
			} catch (Exception e) {
			}
			logger.debug("Version:" + aishuaver);
			if(!aishuaver.equals(getShUtVer())){
				logger.debug("版本不一致,更新参数和通信速率");
				shutils.setConfigString("Config","AISHUAVER",aishuaver);
				try {
					command.closeConnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(dbParameter!=null){

					if (a.a(aishuaver)||dver >= 3.0) {
						logger.debug("高版本重设参数");
						phoneParameter.setInSampleF(dbParameter.getInSampleF());
						phoneParameter.setOutSampleF(dbParameter.getOutSampleF());
						phoneParameter.setSendspeed(dbParameter.getSendspeed());
					}else{
						logger.debug("低版本重设通讯速率");
						phoneParameter.setInSampleF(dbParameter.getOldInSampleF());
						phoneParameter.setOutSampleF(dbParameter.getOldOutSampleF());
						phoneParameter.setSendspeed(dbParameter.getOldSendspeed());
					}
				}
			}
		}
		return carBeans;
	}

	
	
	/**
	 * Sends INIT_STORE followed by the caller's bytes and parses a key/value reply; saveListData
	 * uses the same prefix but reads only the result byte. Null means the line was in use, the
	 * link failed, an exception occurred or no reply came.
	 */
	public CommandReturn getListData(byte[] data)
	{
		CommandReturn cr = null;
		
		if (command.GetUsedState()) {
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				byte[] send_data = new byte[ICommandConstant.INIT_STORE.length + data.length];
				System.arraycopy(ICommandConstant.INIT_STORE, 0, send_data, 0, ICommandConstant.INIT_STORE.length);
				System.arraycopy(data, 0, send_data, ICommandConstant.INIT_STORE.length, data.length);
				sCData = command.submit(send_data, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		
		if(sCData != null){
			cr = parseListData(sCData);
		}
		return cr;
	}
	
	public CommandReturn saveListData(byte[] data)
	{
		CommandReturn cr = null;
		
		if (command.GetUsedState()) {
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				byte[] send_data = new byte[ICommandConstant.INIT_STORE.length + data.length];
				System.arraycopy(ICommandConstant.INIT_STORE, 0, send_data, 0, ICommandConstant.INIT_STORE.length);
				System.arraycopy(data, 0, send_data, ICommandConstant.INIT_STORE.length, data.length);
				sCData = command.submit(send_data, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		
		if(sCData != null){
			cr = parseTmk(sCData);
		}
		return cr;
	}
	
	/**
	 * On result 0x00 the data length at 6–7 covers an 8-byte key from offset 8 and the value from
	 * offset 16, so a length of 20 leaves a 12-byte value. Other results set only Return_Result.
	 */
	private CommandReturn parseListData(byte[] data){
		CommandReturn cr = new CommandReturn();
		byte result = data[ACK_RESULT_INDEX];
		cr.Return_Result = result;
		if (result == 0x00) {
			 int length = ((data[6]&0xff)<<8)+(data[7]&0xff);
			 cr.yeepayKey = new byte[8];
			 System.arraycopy(data, 8, cr.yeepayKey, 0, cr.yeepayKey.length);
			 cr.yeepayValue = new byte[length-cr.yeepayKey.length];
			 System.arraycopy(data, 16, cr.yeepayValue, 0, cr.yeepayValue.length);
		}
		return cr;
	}
	
	
	
	/**
	 * Raw exchange without the in-use check or pause handling. Returns the reply with its 2-byte
	 * length prefix removed: for a declared length of 10, the 10 bytes after it. The h handler
	 * also calls Timeout.
	 */
	public byte[] sendData(byte[] data, long timeout){
		byte[] nextData = null;
		if(startConnect(true)){
			try{
				logger.debug("audio send ");
				nextData = command.submit(data, (int)timeout);
				if(nextData != null){
					logger.debug("read data "+Util.BinToHex(nextData, 0, nextData.length));
				}else{
					logger.debug("录音线程执行完毕");
					return null;
				}
				short  blen = TypeConversion.bytesToShortEx(nextData,0);
				byte[] sCData = new byte[blen];
				System.arraycopy(nextData, 2, sCData, 0, sCData.length);
				return sCData;
			}catch (g ie) {
				logger.debug("用户取消操作异常");
				return null;
			}catch (h te) {
				logger.debug("超时");
				te.printStackTrace();
				Timeout();
				return null;
			}catch (IOException e) {
				logger.debug("系统异常");
				e.printStackTrace();
				return null;
			}
		}
		else{
			logger.debug("系统异常");
			myInterrupt();
			return null;
		}
	}
	
	/**
	 * Raw read without the in-use check. After data arrives it passes false to command.in only
	 * when lastreading is "0"; every exception path passes false unconditionally.
	 */
	public byte[] read(long timeout){
		byte[] nextData = null;
		if(startConnect(true)){
			try{
				logger.debug("audio send ");
				nextData = command.read((int)timeout);
				if(nextData != null){
					logger.debug("read data "+Util.BinToHex(nextData, 0, nextData.length));
					if(phoneParameter.getLastreading().equals("0")){
						logger.debug("非5800");
						command.in.a(false);
					}
				}else{
					logger.debug("录音线程执行完毕");
					return null;
				}
				return nextData;
			}catch (g ie) {
				logger.debug("用户取消操作异常");
				command.in.a(false);
				return null;
			}catch (h te) {
				logger.debug("超时");
				te.printStackTrace();
				command.in.a(false);
				Timeout();
				return null;
			}catch (IOException e) {
				logger.debug("系统异常");
				command.in.a(false);
				e.printStackTrace();
				return null;
			}
		}else{
			logger.debug("系统异常");
			myInterrupt();
			return null;
		}
	}
	
	/**
	 * Fire-and-forget write; no reply is read.
	 */
	public void write(byte[] date){
		if(startConnect(true)){
			logger.debug("audio send ");
			command.write(date);
		}else{
			logger.debug("系统异常");
			myInterrupt();
			return;
		}
	}
	
	/**
	 * Uses a longer base of 10000 ms plus headlength and returns the whole reply as hex, or "" on
	 * any failure.
	 */
	public String getICTest(){
		byte sCData[] = null;
		String returnData = "";
       if (command.GetUsedState())
       {
    	   onusedError();
		   return returnData;
       }
       else
       {
		    userstop = false;

			try {
				if (startConnect(true)) {
					int timeout = 10000;
					try{
						timeout += Integer.valueOf(phoneParameter.getHeadlength());
					}catch (Exception e) {
					}
					if (phoneParameter.getLastreading().equals("0")) {
						pausesCSwiper(true);
					}
					sCData = command.submit(CommandConstant.GET_ICTEXT, timeout);
					if(sCData != null){
						logger.debug("receiveData: " + Util.BinToHex(sCData, 0, sCData.length));
						returnData = Util.BinToHex(sCData, 0, sCData.length);
					}else{
						logger.debug("获取数据异常");
					}
					logger.debug("search device is " + sCData);
				}
				else
				{
					logger.debug("创建链接异常");
					myInterrupt();
					return returnData;
				}
			} 
			catch (g ie) 
			{
				logger.debug("用户取消操作异常");
				myInterrupt();
				return returnData;
			} 
			catch (h te) 
			{
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				sendBroadcast(SEARCH_TIMEOUT_INTENT);
				return returnData;
			}
			catch (IOException e) 
			{
				logger.debug("系统异常");  
				myInterrupt();
				return returnData;
			} 
			pausesCSwiper(false);
			return returnData;
      } 
	}
	
	/**
	 * 初始化公钥
	 */
	public int publickeyRepair()
	{
	 	// Reads the last two characters of the version as a number. Below 15 the stored public key
	 	// is sent, returning 0 on success and -1 on failure; 15 or more returns 1 without sending.
	 	// "vHH1.12" gives 12 and sends. An empty or non-numeric version returns -1.
	 	logger.debug("初始化公钥");
	 	String temps = "";
	 	int iret = -1;
	 	temps = getKsnForPublicKey();
	 	boolean bret = false;
	 	try {
		 	if (temps.equals(""))
		 	{
		 		return -1;
		 	}
		 	
			String sver = temps.substring(temps.length()-2);
			int ver = Integer.valueOf(sver);
			logger.debug("ver: " + ver);
			if(ver < 15){
				bret = updateTerminalParameters(0, 0, publicKey);
			}
			else
			{
				iret = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bret = false;
		}
	 	if(bret){
	 		iret = 0;
	 	}
		return iret;
	}
	
	public boolean loadMasterKey(byte[] mackey){
		if (command.GetUsedState())
		{
			onusedError();
			return false;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				// Frame: UPDATE_TMK, a 2-byte length of key+3, bytes 0x01 0x00, one key-length
				// byte, then the key. A 16-byte key gives length 19 (0x00 0x13) and
				// UPDATE_TMK.length + 21 bytes in total.
				byte[] sCData1 = new byte[CommandConstant.UPDATE_TMK.length+mackey.length+5];
				System.arraycopy(CommandConstant.UPDATE_TMK, 0, sCData1, 0, CommandConstant.UPDATE_TMK.length);
				sCData1[CommandConstant.UPDATE_TMK.length] = (byte)(((mackey.length + 3))/256);
				sCData1[CommandConstant.UPDATE_TMK.length + 1] = (byte)(((mackey.length + 3))%256);
				sCData1[CommandConstant.UPDATE_TMK.length + 2] = 0x01;	
				sCData1[CommandConstant.UPDATE_TMK.length + 3] = 0x00;
				sCData1[CommandConstant.UPDATE_TMK.length + 4] = (byte)mackey.length;
				System.arraycopy(mackey, 0, sCData1, CommandConstant.UPDATE_TMK.length + 5, mackey.length);
				logger.debug("data： "+sCData1.length+" bytes");
				sCData = command.submit(sCData1, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return false;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return false;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return false;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return false;
		}
		pausesCSwiper(false);
		boolean ret = false;
		if(sCData == null){
			return false;
		}
		CommandReturn cr = parseTmk(sCData);
		if(cr.Return_Result ==(byte)0x00){
			logger.debug("更新主密钥成功");
			ret = true;
		}else{
			logger.debug("更新主密钥失败");
		}
		return ret;
	}
	
	/**
	 * Takes only the result byte at offset 5.
	 */
	private CommandReturn parseTmk(byte[] bufferData){
		CommandReturn cr = new CommandReturn();
		cr.Return_Result = bufferData[ACK_RESULT_INDEX];
		return cr;
	}
	
	/**
	 * Same request pattern as loadMasterKey, with a frame from ICommandConstant.RQUEST_RENEWKEY;
	 * returns true only on result 0x00.
	 */
	public boolean loadWorkingKey(byte[] byMainKeyIndex, byte[] byCheckMode, byte[] byKeyData){
		if (command.GetUsedState())
		{
			onusedError();
			return false;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				sCData = command.submit(ICommandConstant.RQUEST_RENEWKEY(0, byMainKeyIndex, byCheckMode, byKeyData), timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return false;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return false;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return false;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return false;
		}
		pausesCSwiper(false);
		boolean ret = false;
		if(sCData == null){
			return false;
		}
		CommandReturn cr = parseTmk(sCData);
		if(cr.Return_Result ==(byte)0x00){
			logger.debug("更新工作密钥成功");
			ret = true;
		}else{
			logger.debug("更新工作密钥失败");
		}
		return ret;
	}
	
	/**
	 * Sends SAVE_PARAMETER followed by the raw parameters; returns true only on result 0x00.
	 */
	public boolean saveParameters(byte[] parameters){
		if (command.GetUsedState())
		{
			onusedError();
			return false;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				byte[] send_data = new byte[ICommandConstant.SAVE_PARAMETER.length+parameters.length];
				System.arraycopy(ICommandConstant.SAVE_PARAMETER, 0, send_data, 0, ICommandConstant.SAVE_PARAMETER.length);
				System.arraycopy(parameters, 0, send_data, ICommandConstant.SAVE_PARAMETER.length, parameters.length);
				sCData = command.submit(send_data, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return false;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return false;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return false;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return false;
		}
		pausesCSwiper(false);
		boolean ret = false;
		if(sCData == null){
			return false;
		}
		CommandReturn cr = parseTmk(sCData);
		if(cr.Return_Result ==(byte)0x00){
			logger.debug("保存参数成功");
			ret = true;
		}else{
			logger.debug("保存参数失败");
		}
		return ret;
	}
	
	/**
	 * True on result 0x00; otherwise onError with the result byte. A failed exchange returns a
	 * fresh ReturnData, whose result decides the outcome the same way.
	 */
	public boolean updateTerminalParameters(int type, int index, byte[] dataInfo){
		logger.debug("IC卡参数下载命令");
		ReturnData returnData = updateTerminalParametersRe(type, index,dataInfo);
		byte ackResult =  returnData.getAckResult();
		logger.debug("ackResult: " + ackResult);
		if(ackResult == (byte)0x00){
			returnData.getData();
			logger.debug("成功：" + ackResult);
			return true;
		}else{
			logger.debug("失败：" + ackResult);
			onError(ackResult, "命令码不支持");
			return false;
		}
	}
	
	/**
	 * Uses NORMAL_TIMEOUT alone, without adding headlength.
	 */
	private ReturnData updateTerminalParametersRe(int type, int index, byte[] dataInfo){
		logger.debug("updateTerminalParameters");
		ReturnData returnData = new ReturnData();
		if (command.GetUsedState())
		{
			onusedError();
			return returnData;
		}
  
		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {	
				try
				{     
					phoneParameter.getHeadlength();
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				sCData = command.submit(CMD.getUpdateTerminalParametersCommand(type, index, dataInfo), NORMAL_TIMEOUT);
				if(sCData != null){
					logger.debug("receiveData: " + Util.BinToHex(sCData, 0, sCData.length));
					returnData = parseTerminalParameters(sCData);
				}
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return returnData;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return returnData;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return returnData;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return returnData;
		}
		pausesCSwiper(false);
		return returnData;
	}
	
	/**
	 * Keeps the first data byte at offset 8; a reply too short for it leaves that byte 0.
	 */
	private ReturnData parseTerminalParameters(byte[] receiveData){
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		
			byte ackResult = receiveData[ACK_RESULT_INDEX];  
			byte[] data = new byte[1];
			returnData.setAckResult(ackResult);
				try{
					System.arraycopy(receiveData, 8, data, 0, data.length);
				}catch (Exception e) {
					e.printStackTrace();
				}
				returnData.setData(data);
		return returnData;
	}

	/**
	 * Connects before the in-use check and returns null only when that first connection fails;
	 * secondIssuance turns null into an empty CommandReturn.
	 */
	private ReturnData secondIssuanceRe(String responseCode, byte[] issuerData){
		logger.debug("secondIssuance");
		ReturnData returnData = new ReturnData();
		if(!startConnect(true)){
			logger.debug("系统异常");
			myInterrupt();
			return null;
		}
		if (command.GetUsedState())
		{
			onusedError();
			return returnData;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				try
				{     
					phoneParameter.getHeadlength();
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				sCData = command.submit(CMD.getSecondIssuanceCommand(responseCode, issuerData), NORMAL_TIMEOUT);
				if(sCData != null){
					returnData = parseSecondIssuance(sCData);
				}else{
					logger.debug("获取数据异常");
				}
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return returnData;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return returnData;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return returnData;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return returnData;
		}
		pausesCSwiper(false);
		return returnData;
	}

	/**
	 * With a non-zero data length, the back result sits at 8 and a script-result length L at 9. A
	 * positive L copies the script result from 10 and prepends L to form the script data. The
	 * remaining data runs from 10+L up to but excluding the last byte, so L = 5 gives script bytes
	 * 10–14 and data from 15 to the next-to-last byte. Without a script, data runs from 10 through
	 * the last byte. Both paths call onICResponse; a zero data length goes to onError.
	 */
	private ReturnData parseSecondIssuance(byte[] receiveData){
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		returnData.setAckResult(receiveData[ACK_RESULT_INDEX]);
		if(((receiveData[6]&0xff)<<8)+(receiveData[7]&0xff) > 0){
			logger.debug("有回写结果");
			returnData.setBackResult(receiveData[8]);
			if(receiveData[9] > 0){
				logger.debug("有脚本结果");
				int scriptLength = receiveData[9];
				if(scriptLength < 0){
					scriptLength += 256;
					scriptLength = (byte)scriptLength;
				}
				returnData.setScriptResultLength((byte)scriptLength);
				if(scriptLength != 0){
					byte[] scriptResult = new byte[scriptLength];
					System.arraycopy(receiveData, 10, scriptResult, 0, scriptResult.length);
					//脚本数据为长度字节加脚本结果
					byte[] scriptData = new byte[scriptResult.length + 1];
					System.arraycopy(new byte[]{(byte)scriptLength}, 0, scriptData, 0, 1);
					System.arraycopy(scriptResult, 0, scriptData, 1, scriptResult.length);
					returnData.setScriptResult(scriptResult);
					returnData.setScriptData(scriptData);
					int startIndex = scriptLength + 10;
					if(receiveData.length > startIndex){
						byte[] data = new byte[receiveData.length - startIndex - 1];
						System.arraycopy(receiveData, startIndex, data, 0, data.length);
						returnData.setData(data);
					}
				}
				onICResponse(returnData.getBackResult(), returnData.getScriptResult(), returnData.getData());
				return returnData;
			}
			logger.debug("没有脚本执行");
			if(receiveData.length > 9){
				byte[] data = new byte[receiveData.length - 9 - 1];
				System.arraycopy(receiveData, 10, data, 0, data.length);
				returnData.setData(data);
			}
			onICResponse(returnData.getBackResult(), returnData.getScriptResult(), returnData.getData());
			return returnData;
		}
		onError(ERROR, "回写数据失败");
		return returnData;
	}

	/**
	 * On result 0x00 the reply is parsed again with CommandAnalyze, adding script results when its
	 * preliminary result is also 0x00; otherwise onError is called with an empty message.
	 */
	public CommandReturn secondIssuance(String responseCode, byte[] issuerData){
		logger.debug("IC卡回写命令");
		CommandReturn cr = new CommandReturn();
		ReturnData returnData = secondIssuanceRe(responseCode, issuerData);
		if(returnData == null){
			return cr;
		}
		byte ackResult = returnData.getAckResult();
		logger.debug("ackResult: " + Util.ByteLowtoHex(ackResult));
		if(ackResult == (byte)0x00){
			byte[] receiveData = returnData.getReceiveData();
			CommandAnalyze commandinfo = new CommandAnalyze(null);
			logger.debug("成功：" + Util.BinToHex(receiveData, 0, receiveData.length));
			cr = commandinfo.Parse_Preliminary(receiveData);
			if(cr.Return_Result == 0x00){
				logger.debug("解析返回数据");
				cr = commandinfo.Parse_resuiltScriptIC(receiveData, cr);
			}
			logger.debug("成功：" + Util.toHex(ackResult));
		}else{
			logger.debug("失败：" + Util.toHex(ackResult));
			onError(ackResult, "");
		}
		return cr;
	}
	
	public CommandReturn initStore(){
		CommandReturn cr = null;
		
		if (command.GetUsedState()) {
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				// INIT_STORE with a fixed five-byte body 0x00 0x03 0x00 0x00 0x00; the reply's
				// result byte is returned.
				byte[] send_data = new byte[ICommandConstant.INIT_STORE.length+2+1+2];
				System.arraycopy(ICommandConstant.INIT_STORE, 0, send_data, 0, ICommandConstant.INIT_STORE.length);
				send_data[ICommandConstant.INIT_STORE.length + 0] = 0x00;
				send_data[ICommandConstant.INIT_STORE.length + 1] = 0x03;
				send_data[ICommandConstant.INIT_STORE.length + 2] = 0x00;
				send_data[ICommandConstant.INIT_STORE.length + 3] = 0x00;
				send_data[ICommandConstant.INIT_STORE.length + 4] = 0x00;
				sCData = command.submit(send_data, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return cr;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return cr;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return cr;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return cr;
		}
		pausesCSwiper(false);
		
		if(sCData != null){
			cr = parseTmk(sCData);
		}
		return cr;
	}
	
	public CommandReturn syncTime(Date date){
		if (command.GetUsedState()) {
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true))
			{	
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				// The date is formatted as 14 digits, yyyyMMddHHmmss, and packed by
				// Util.StringToBcd at two digits per byte into the 7 bytes reserved after
				// SYNC_TIME.
				byte[] send_data = new byte[ICommandConstant.SYNC_TIME.length+7];
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String time = sdf.format(date);
				byte[] timeByte = Util.StringToBcd(time);
				System.arraycopy(ICommandConstant.SYNC_TIME, 0, send_data, 0, ICommandConstant.SYNC_TIME.length);
				System.arraycopy(timeByte, 0, send_data, ICommandConstant.SYNC_TIME.length, timeByte.length);
				sCData = command.submit(send_data, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		return sCData != null ? parseTmk(sCData) : null;
	}

	public CommandReturn getTerminalTime(){
		CommandReturn cr = null;
		if (command.GetUsedState()) {
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				sCData = command.submit(ICommandConstant.GET_TERMINAL_TIME, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		if(sCData != null){
			cr = parseTerminalTime(sCData);
		}
		return cr;
	}

	/**
	 * Copies 7 bytes from offset 8 whatever the result byte says.
	 */
	private CommandReturn parseTerminalTime(byte[] receiveData){
		CommandReturn cr = new CommandReturn();
		cr.Return_Result = receiveData[ACK_RESULT_INDEX];
		cr.terminalTime = new byte[7];
		System.arraycopy(receiveData, 8, cr.terminalTime, 0, 7);
		return cr;
	}
	
	/**
	 * Sends GET_TERMINAL_PARAMETERS followed by the requested names.
	 */
	public CommandReturn getTerminalParameters(byte[] names){
		if (command.GetUsedState()) {
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				byte[] send_data = new byte[ICommandConstant.GET_TERMINAL_PARAMETERS.length + names.length];
				System.arraycopy(ICommandConstant.GET_TERMINAL_PARAMETERS, 0, send_data, 0, ICommandConstant.GET_TERMINAL_PARAMETERS.length);
				System.arraycopy(names, 0, send_data, ICommandConstant.GET_TERMINAL_PARAMETERS.length, names.length);
				sCData = command.submit(send_data, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		return sCData != null ? parseTerminalParametersForYeepay(sCData) : null;
	}
	
	/**
	 * Copies the number of bytes given by the data length at 6–7, from offset 8, without checking
	 * the result byte.
	 */
	private CommandReturn parseTerminalParametersForYeepay(byte[] receiveData){
		CommandReturn cr = new CommandReturn();
		byte result = receiveData[ACK_RESULT_INDEX];
		cr.Return_Result = result;
			 int length = ((receiveData[6]&0xff)<<8)+(receiveData[7]&0xff);
			 cr.terminalParameters = new byte[length];
			 System.arraycopy(receiveData, 8, cr.terminalParameters, 0, cr.terminalParameters.length);
		return cr;
	}

	public CommandReturn transPin(byte[] account, byte[] pin){
		int length;
		if(account != null){
			length = account.length;
		}else{
			length = 0;
		}
		if (command.GetUsedState()) {
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				//两字节总长度 + 1字节长度 + 数据 + 1字节长度 + PIN数据
				int pinLenIndex = length + 3;
				// Trace with a 6-byte account and an 8-byte PIN: the PIN length sits at 9 and the
				// body is 18 bytes. Its first two bytes hold 16 (0x00 0x10), the account occupies
				// 3–8 and the PIN 10–17. A null account gives length 0 and puts the PIN length at
				// offset 3.
				byte[] body = new byte[pinLenIndex + 1 + pin.length];
				body[0] = (byte)((body.length - 2) / 256);
				body[1] = (byte)((body.length - 2) % 256);
				body[2] = (byte)length;
				if(length > 0){
					System.arraycopy(account, 0, body, 3, length);
				}
				body[pinLenIndex] = (byte)pin.length;
				System.arraycopy(pin, 0, body, length + 4, pin.length);
				byte[] send_data = new byte[ICommandConstant.TRANS_PIN.length + body.length];
				System.arraycopy(ICommandConstant.TRANS_PIN, 0, send_data, 0, ICommandConstant.TRANS_PIN.length);
				System.arraycopy(body, 0, send_data, ICommandConstant.TRANS_PIN.length, body.length);
				sCData = command.submit(send_data, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		return sCData != null ? parseTransPin(sCData) : null;
	}

	/**
	 * On result 0x00, the data length at 6–7 gives the number of bytes copied from offset 8.
	 */
	private CommandReturn parseTransPin(byte[] receiveData){
		CommandReturn cr = new CommandReturn();
		cr.Return_Result = receiveData[ACK_RESULT_INDEX];
		if(cr.Return_Result == 0x00){
			int length = ((receiveData[6]&0xff)<<8)+(receiveData[7]&0xff);
			cr.transPin = new byte[length];
			System.arraycopy(receiveData, 8, cr.transPin, 0, length);
		}
		return cr;
	}
	
	/**
	 * Sends the frame from CommandConstant.RRQUEST_PSAMDEC and returns data only from a reply with
	 * command 0x02 0x22 and result 0x00; any other reply gives null. The timeout defaults to 3000
	 * ms when headlength is not numeric.
	 */
	public byte[] psamDESENC(int algorithmID, byte[] key, byte[] data){
		
		if (command.GetUsedState()) {
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;
		byte[] rd = null;

		try {
			if (startConnect(true)) {
				int timeout = 3000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				sCData = command.submit(CommandConstant.RRQUEST_PSAMDEC(algorithmID, key, data), timeout);
				if (sCData == null) {
					pausesCSwiper(false);
					return null;
				}
				logger.debug("res: " + Util.BinToHex(sCData, 0, sCData.length));
				if (sCData[3] == (byte)0x02 && sCData[4] == (byte)0x22 && sCData[5] == (byte)0x00){
					int len = ((sCData[6]&0xff)<<8) + (sCData[7]&0xff);
					rd = new byte[len];
					System.arraycopy(sCData, 8, rd, 0, rd.length);
				}
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		return rd;
	}
	
	/**
	 * Sends the frame from CommandConstant.RRQUEST_PSAMENC and returns data only from a reply with
	 * command 0x02 0x04 and result 0x00; any other reply gives null.
	 */
	public byte[] psamDESDEC(int algorithmID, byte[] key, byte[] data){
		if (command.GetUsedState()) {
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;
		byte[] rd = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				sCData = command.submit(CommandConstant.RRQUEST_PSAMENC(algorithmID, key, data), timeout);
				if (sCData == null) {
					pausesCSwiper(false);
					return null;
				}
				logger.debug("res: " + Util.BinToHex(sCData, 0, sCData.length));
				if (sCData[3] == (byte)0x02 && sCData[4] == (byte)0x04 && sCData[5] == (byte)0x00){
					int len = ((sCData[6]&0xff)<<8) + (sCData[7]&0xff);
					rd = new byte[len];
					System.arraycopy(sCData, 8, rd, 0, rd.length);
				}
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		return rd;
	}
	
	public void pinFormat(byte[] pin, byte[] pan){
		byte[] send_data = new byte[pin.length + 3 + 1 + pan.length];
		send_data[0] = (byte)((pin.length + 1 + 1 + pan.length) / 255);
		send_data[1] = (byte)((pin.length + 1 + 1 + pan.length) % 255);
		send_data[2] = (byte)pin.length;
		System.arraycopy(pin, 0, send_data, 3, pin.length);
		send_data[3 + pin.length] = (byte)pan.length;
		System.arraycopy(pan, 0, send_data, 3 + pin.length + 1, pan.length);
	}
	
	/**
	 * CommandAnalyze parses the reply. The preliminary result is returned as is when there is no
	 * data or the result is non-zero; otherwise the MAC is parsed out.
	 */
	public CommandReturn calculateMac(int MKIndex, int WKIndex,  byte[] dataLen, byte[] dataInfo)
	{
		CommandReturn cr = null;
		if (command.GetUsedState())
		{     
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 2000;
				try
				{     
					timeout = NORMAL_TIMEOUT + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				sCData = command.submit(ICommandConstant.RQUEST_GETMAC(MKIndex, WKIndex, dataLen, dataInfo), timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		if(sCData!=null){
			CommandAnalyze commandinfo = new CommandAnalyze(null);
			cr = commandinfo.Parse_Preliminary(sCData);
			logger.debug("返回结果："+cr.Return_Result);
			if(cr.Return_RecvData == null || cr.Return_Result != 0x00){
				return cr;
			}
			cr = commandinfo.Parse_GetMAC(cr);
			logger.debug("计算mac成功");
		}else{
			logger.debug("计算mac失败");
		}
		return cr;
	} 
	
	/**
	 * Uses this class's Parse_Preliminary, so check_key governs verification. Data is parsed on
	 * result 0x00 and also on 0xFE, the value set when the MAC check fails.
	 */
	public CommandReturn Get_ThroughOrders(int start,int timeout, byte[] cmds, int myTimeout)
	{
		CommandReturn cr = new CommandReturn();
		if (command.GetUsedState())
		{     
			onusedError();
			return cr;
		}

		userstop = false;
		byte sCData[] = null;
		
		try {
			int normaltimeout = 2000;
			if (startConnect(true)) {
				try{
					normaltimeout = NORMAL_TIMEOUT+Integer.valueOf(phoneParameter.getHeadlength());
				}catch(Exception ne){
				}
				
				if (phoneParameter.getLastreading().equals("0")) { 
					pausesCSwiper(true);
				}
				sCData = command.submit(CMD.RQUEST_ThroughOrders(start, timeout, cmds, myTimeout), normaltimeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return cr;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return cr;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return cr;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return cr;
		}
		pausesCSwiper(false);

		if (null != sCData) {
			Parse_Preliminary(sCData, cr);
			logger.debug("返回结果："+cr.Return_Result);
			if(cr.Return_Result == 0x00||cr.Return_Result == (byte) 0xFE){
				Parse_ThroughOrders(cr.Return_RecvData,cr);
			}else{
				logger.debug("返回错误");
			}
		}
		else
		{
			logger.debug("计算mac失败");
		}
		
		return cr;
	} 
	
	/**
	 * Delegates with macType 0.
	 */
	public CommandReturn Get_MAC(int mode, int lengthFlag, byte[] dataLen, byte[] dataInfo, byte[] macKeyIndex)
	{
		return Get_MAC(0, mode, lengthFlag, dataLen, dataInfo, macKeyIndex);
	} 
	
	/**
	 * Waits 10000 ms plus headlength. The MAC is parsed only on result 0x00 with data; 0xFA and
	 * other results return the preliminary parse unchanged. Null means the line was in use, the
	 * link failed, an exception occurred or no reply came.
	 */
	public CommandReturn Get_MAC(int macType, int mode, int lengthFlag, byte[] dataLen, byte[] dataInfo, byte[] macKeyIndex)
	{
		CommandReturn cr = null;
		if (command.GetUsedState())
		{     
			onusedError();
			return null;
		}

		userstop = false;
		byte sCData[] = null;

		try {
			if (startConnect(true)) {
				int timeout = 10000;
				try
				{     
					timeout = timeout + Integer.valueOf(phoneParameter.getHeadlength());
				}
				catch (Exception e) {				}
				if (phoneParameter.getLastreading().equals("0")) {
					pausesCSwiper(true);
				}
				ICommandConstant icc= new ICommandConstant();
				byte[] cmd = icc.GET_MAC_ForAndpay(macType, mode, lengthFlag, dataLen, dataInfo, macKeyIndex);
				sCData = command.submit(cmd, timeout);
				logger.debug("search device is " + sCData);
			}
			else
			{
				logger.debug("创建链接异常");
				myInterrupt();
				return null;
			}
		} 
		catch (g ie) 
		{
			logger.debug("用户取消操作异常");
			myInterrupt();
			return null;
		} 
		catch (h te) 
		{
			logger.debug("超时操作异常");
			pausesCSwiper(false);
			sendBroadcast(SEARCH_TIMEOUT_INTENT);
			 return null;
		}  
		catch (IOException e) 
		{
			logger.debug("系统异常");  
			myInterrupt();
			  return null;
		}
		pausesCSwiper(false);
		if(sCData!=null){
			CommandAnalyze commandinfo = new CommandAnalyze(null);
			cr = commandinfo.Parse_Preliminary(sCData);
			logger.debug("返回结果："+cr.Return_Result);
			if(cr.Return_RecvData != null && cr.Return_Result == 0x00){
				cr = commandinfo.Parse_GetMAC(cr); 
				logger.debug("计算mac成功");
			}else if(cr.Return_RecvData != null && cr.Return_Result == (byte) 0xFA)
			{
				logger.debug("计算mac失败,FA加密失败");
			}
		}else{
			logger.debug("计算mac失败");
		}
		return cr;
	} 
	
	/**
	 * Reports the busy line as ERROR_INTENT with errcode 1 on the shared Intent.
	 */
	private void onusedError(){
		intent.putExtra("errcode", ERROR);
		intent.putExtra("errormsg", "通信线路使用中");
		sendBroadcast(ERROR_INTENT);
	}

	/**
	 * Unlike pausesCSwiper it does not check command.in for null.
	 */
	public void pausesAudio(boolean pause){
		command.in.a(pause);
	}

}
