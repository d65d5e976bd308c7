package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.ConditionVariable;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Sets up an SPP link to a Bluetooth device on a background thread. The opener waits on
 * mSetupConnectionCondition and reads mSetupConnectionSuccess once the condition opens.
 */
public class BluetoothManager_noAck extends CommunicationManagerBase
{
	private static final String		TAG									= "BluetoothCommManager_noAck";
	private static Context			mContext;
	/**
	 * Standard Serial Port Profile service UUID, used by the service-record socket creators.
	 */
	private static final UUID		SPP_UUID							= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothSocket			mBluetoothSocket;
	private ExchangeThread			mExchangeThread;
	private SetupConnectionThread	mSetupConnectionThread;
	private boolean					mSetupConnectionSuccess				= false;
	private ConditionVariable		mSetupConnectionCondition			= null;
	private boolean					openFailedReturned					= false;
	private boolean					isOpenWithPara,isBreakOpenProcess,isCalibrating;
	private BluetoothCommParam		mBluetoothCommParameter				= null;
	private boolean 				pairing;
	private boolean 				bondedLastTime = false;
	/**
	 * Values 1, 2 and 3 select the socket creator for the first retry. Any other value, including
	 * the initial -1, falls back to method 1.
	 */
	private short					rfCommMethod						= -1;
	private short					sleepTime							= -1;
	private short					needPair							= -1;
	/**
	 * This overrides needPair only when it is 0; any other value leaves needPair as loaded.
	 */
	private short					needPair_adjust						= -1;
	
	private boolean 				isreconnectOpen;
	
	/**
	 * Static, so the method that last connected is shared by every instance: 1, 2 or 3, or -1 if
	 * nothing has connected yet.
	 */
	private static short TestMode_RfCommMethodNum = -1;
	private static boolean TestMode_notDelay = false;
	/**
	 * Counts setup threads that ended after the opener had already given up. Those exits never
	 * open the condition.
	 */
	private static int mOpenFailedBlockCounts = 0;

	private enum StartState
	{
		NOTSTART,
		START,
		FINISHED
	}

	private enum FrameParseState
	{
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

	/**
	 * Fires once from a Timer and ends discovery, so a scan cannot run without limit.
	 */
	private class ScanTimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			BluetoothLog.e(TAG, "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}

	/**
	 * Tries the socket it was given, then other RFCOMM socket creators in turn, until one connects
	 * or an abort condition holds. Every exit except the openFailedReturned ones sets
	 * mSetupConnectionSuccess before opening the condition.
	 */
	private class SetupConnectionThread extends Thread
	{
		private final BluetoothDevice	device;
		private BluetoothSocket			socket;
		
		/**
		 * Each flag is set to 1 once its creator has been tried, so no creator is tried twice. On
		 * success they also decide which number goes into TestMode_RfCommMethodNum.
		 */
		private int  method1Used,method2Used,connectAttempts;
		
		public SetupConnectionThread(BluetoothDevice device)
		{
			this.device = device;
			this.method1Used=0;
			this.method2Used=0;
			this.connectAttempts=0;
		}

		@Override
		@SuppressLint("NewApi")
		public void run()
		{
			boolean succ = false;

			BluetoothLog.w(TAG, "BEGIN ConnectThread ");
			
			// An abort requested before the thread started still releases the waiting opener, with
			// failure as the result.
			if (isBreakOpenProcess) {
				BluetoothLog.e(TAG, "user BreakOpenProcess--1");
				if (mSetupConnectionThread != null) {
					mSetupConnectionThread = null;
				}
				mSetupConnectionSuccess=false;
				// need notify
				mSetupConnectionCondition.open();
				return;
			}
			

			// With no socket given, the first attempt is skipped and only the fallbacks below run.
			if (socket != null) {
				// sleepTime comes from the saved parameters. 1000 means a short wait worked
				// before; any other value uses the 3 s path.
				if (sleepTime==1000) {
					
					try {
						BluetoothLog.w(TAG, "BEGIN mmSocket.connect()--0--sleep 1s--par file indicate sleep 1s");
						if (TestMode_notDelay) {
							BluetoothLog.w(TAG, "user set no delay,so no delay--1");
						}else {
							// Example: needPair 1 and not bonded last time gives a 3000 ms wait;
							// every other case here gives 1000 ms.
							if (needPair==1) {
								if (bondedLastTime) {
									BluetoothLog.w(TAG, "par file indicate need pair,bonded Last Time,so sleep 1s");
									Thread.sleep(1000);
								}else {
									BluetoothLog.w(TAG, "par file indicate need pair,not bonded Last Time,so sleep 3s");
									Thread.sleep(3000);
								}
							}else {
								BluetoothLog.w(TAG, "par file indicate need not pair,so sleep 1s");
								Thread.sleep(1000);
							}
						}
						
						// This is a blocking call and will only return on a
						// successful connection or an exception
						BluetoothLog.w(TAG, "BEGIN mmSocket.connect()");
						socket.connect();
						succ = true;
						// Records which creator produced the connected socket. With no flag set,
						// the given socket connected and the value is left unchanged.
						if (method1Used==1) {
							TestMode_RfCommMethodNum=1;
						}else if (method2Used==1) {
							TestMode_RfCommMethodNum=2;
						}else if (connectAttempts==1) {
							TestMode_RfCommMethodNum=3;
						}
						
						// Saving 1000 keeps the short wait for the next open.
						sleepTime=1000;
						// Only a 0 from needPair_adjust is carried into the saved parameters.
						if (needPair_adjust==0) {
							needPair=needPair_adjust;
						}

						BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
						if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
							BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
						}
					}catch (IOException e) 
					{
						succ = false;
						BluetoothLog.e(TAG, "connect failed--1--IOException--message=" + e.getMessage());
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						} 
						// An unreachable host ends the whole setup at once. None of the fallbacks
						// below are tried.
						if (e.getMessage().contains("Host is down")) 
						{
							mSetupConnectionThread = null;
							mSetupConnectionSuccess=false;
							// need notify
							mSetupConnectionCondition.open();
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						succ = false;
						BluetoothLog.e(TAG, "connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						}
					}catch (NullPointerException e) {
						e.printStackTrace();
						succ = false;
						BluetoothLog.e(TAG, "connect failed--1--NullPointerException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						}
					}
					// The opener has already reported failure, so nobody waits on the condition
					// and it is not opened.
					if(openFailedReturned)
					{
						BluetoothLog.e(TAG, "openFailedReturned,setup thread now return--1");
						mOpenFailedBlockCounts++;
						return;
					}else {
						if (succ == false) 
						{
							// No-delay test mode skips this whole retry, not just its waits.
							if (TestMode_notDelay) {
								BluetoothLog.w(TAG, "user set no delay,so no try delay 3s--1");
							}else {
								try
								{
									// Pause, then re-check the abort flags before building a new
									// socket.
									Thread.sleep(1000);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								// open failed need wait 3s then retry
								
								if (isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing) 
								{
									BluetoothLog.e(TAG, "user BreakOpenProcess--2");
									BluetoothLog.e(TAG, "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara=" + isOpenWithPara + ",pairing=" + pairing);
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread=null;
									}
									mSetupConnectionSuccess=false;
									// need notify
									mSetupConnectionCondition.open();
									return;
								}

								try
								{
									// Rebuild the socket with the saved creator, because the
									// failed socket is not reused.
									if (rfCommMethod==1) {
										BluetoothLog.w(TAG, "sleep 1s failed,try sleep 3s--RfCommMethod=1");
										method1Used=1;
										socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, SPP_UUID);
										
									}else if (rfCommMethod==2) {
										BluetoothLog.w(TAG, "sleep 1s failed,try sleep 3s--RfCommMethod=2");
										method2Used=1;
										socket = ClsUtils.createInsecureRfcommSocket(device.getClass(), device, 6);
									}else if (rfCommMethod==3) {
										BluetoothLog.w(TAG, "sleep 1s failed,try sleep 3s--RfCommMethod=3");
										connectAttempts=1;
										socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
									}else {
										BluetoothLog.w(TAG,"sleep 1s failed,try sleep 3s--RfCommMethod is default");
										method1Used=1;
										socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, SPP_UUID);
										
									}
									
									if (socket == null) {
										succ = false;
										BluetoothLog.e(TAG, "mmSocket == null--1--");
									} else {
										// This retry always waits 3 s before connecting.
										Thread.sleep(3000);
										BluetoothLog.w(TAG, "BEGIN mmSocket.connect()--0--sleep 1s failed,try sleep 3s-- ");
										// This is a blocking call and will
										// only return on a
										// successful connection or an
										// exception
										socket.connect();
										succ = true;
										if (method1Used==1) {
											TestMode_RfCommMethodNum=1;
										}else if (method2Used==1) {
											TestMode_RfCommMethodNum=2;
										}else if (connectAttempts==1) {
											TestMode_RfCommMethodNum=3;
										}
										
										// A connect after the longer wait saves 3000, so the next
										// open starts on the 3 s path.
										sleepTime=3000;
										if (needPair_adjust==0) {
											needPair=needPair_adjust;
										}

										BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
										if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
											BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
										}
									}
								} catch (IOException e) {
									succ = false;
									BluetoothLog.e(TAG, "connect failed--1--IOException--message=" + e.getMessage());
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel5();
									}
									if (e.getMessage().contains("Host is down")) {
										mSetupConnectionThread = null;
										mSetupConnectionSuccess=false;
										// need notify
										mSetupConnectionCondition.open();
										return;
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
									succ = false;
									BluetoothLog.e(TAG, "connect failed--1--InterruptedException");
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel5();
									}
								}
								catch (IllegalArgumentException e)
								{
									succ = false;
									e.printStackTrace();
								}
								catch (NoSuchMethodException e)
								{
									succ = false;
									e.printStackTrace();
								}
								catch (IllegalAccessException e)
								{
									succ = false;
									e.printStackTrace();
								}
								catch (InvocationTargetException e)
								{
									succ = false;
									e.printStackTrace();
								}
								catch (NullPointerException e) {
									e.printStackTrace();
									succ = false;
									BluetoothLog.e(TAG, "connect failed--2--NullPointerException");
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel5();
									}
								}
							}
							
						}
					}
					
					
				}else {
					// The saved wait was not 1000, so connect after 3 s unless no-delay test mode
					// is on.
					try {
						
						if (TestMode_notDelay) {
							BluetoothLog.w(TAG, "user set no delay,so no delay--2");
						}else {
							Thread.sleep(3000);
						}
						BluetoothLog.w(TAG, "BEGIN mmSocket.connect()--0--sleep 3s--par file indicate sleep 3s");
						// This is a blocking call and will only return on a
						// successful connection or an exception
						socket.connect();
						succ = true;
						
						if (method1Used==1) {
							TestMode_RfCommMethodNum=1;
						}else if (method2Used==1) {
							TestMode_RfCommMethodNum=2;
						}else if (connectAttempts==1) {
							TestMode_RfCommMethodNum=3;
						}
						
						sleepTime=3000;
						
						if (needPair_adjust==0) {
							needPair=needPair_adjust;
						}

						BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
						if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
							BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
						}
					}catch (IOException e) 
					{
						succ = false;
						BluetoothLog.e(TAG, "connect failed--1--IOException--message=" + e.getMessage());
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						}
						if (e.getMessage().contains("Host is down")) 
						{
							mSetupConnectionThread = null;
							mSetupConnectionSuccess=false;
							// need notify
							mSetupConnectionCondition.open();
							return;
							
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						succ = false;
						BluetoothLog.e(TAG, "connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						}
					}catch (NullPointerException e) {
						e.printStackTrace();
						succ = false;
						BluetoothLog.e(TAG, "connect failed--3--NullPointerException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel5();
						}
					}
				}
			}else {
				succ = false;
				BluetoothLog.w(TAG, "mmSocket=null--0--");
			}
			// Checked after each stage because the opener may give up while a connect() is
			// blocking.
			if(openFailedReturned)
			{
				BluetoothLog.e(TAG, "openFailedReturned,setup thread now return--2");
				mOpenFailedBlockCounts++;
				return;
			}

			BluetoothLog.w(TAG, "phone model=" + android.os.Build.MODEL);
			if (succ == false) 
			{
				// open failed need wait 3s then retry
				if (!isreconnectOpen) 
				{
					// The method-1 fallback runs only on API 10 or later, and only when
					// isreconnectOpen is false. A reconnect open gets only the first attempt.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) 
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						// The abort also applies on the MX4 model when no-delay test mode is on.
						if (isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(android.os.Build.MODEL.equals("MX4")&&TestMode_notDelay)) 
						{
							BluetoothLog.e(TAG, "user BreakOpenProcess--4");
							BluetoothLog.e(TAG, "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara=" + isOpenWithPara + ",pairing=" + pairing);
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread=null;
							}
							mSetupConnectionSuccess=false;
							// need notify
							mSetupConnectionCondition.open();
							return;
						}
						
						// Skipped if the first retry already used method 1.
						if (method1Used==0) {
							BluetoothLog.w(TAG, "try connect--RfCommMethod=1--sleep 3s ");
							try
							{
								socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, SPP_UUID);
								method1Used=1;
								if (socket == null) {
									succ = false;
									BluetoothLog.e(TAG, "mmSocket == null--2--");
								} else {
									try {
										if (TestMode_notDelay) {
											BluetoothLog.w(TAG, "user set no delay,so no delay--3");
										}else {
											Thread.sleep(3000);
										}
										BluetoothLog.w(TAG, "BEGIN mmSocket.connect()---1 ");
										// This is a blocking call and will
										// only return on a
										// successful connection or an
										// exception
										socket.connect();
										succ = true;

										if (method1Used==1) {
											TestMode_RfCommMethodNum=1;
										}
										rfCommMethod=1;
										
										// Keep 3000 only if the parameter file asked for it;
										// otherwise save 1000. A null mBluetoothCommParameter
										// lands in the NullPointerException catch below, so the
										// attempt counts as failed after connect() returned.
										if (mBluetoothCommParameter.XCP_getSleepTime()==3000) 
										{
											BluetoothLog.w(TAG, "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---1 ");
											sleepTime=3000;
										}else {
											sleepTime=1000;
										}
										
										if (needPair_adjust==0) {
											needPair=needPair_adjust;
										}

										BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
										if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
											BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
										}
									} catch (IOException e) {
										succ = false;
										BluetoothLog.e(TAG, "connect failed--2--IOException--message=" + e.getMessage());
										if (mSetupConnectionThread != null) {
											mSetupConnectionThread.cancel5();
										}
										if (e.getMessage().contains("Host is down")) {
											mSetupConnectionThread = null;
											mSetupConnectionSuccess=false;
											// need notify
											mSetupConnectionCondition.open();
											return;
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
										succ = false;
										BluetoothLog.e(TAG, "connect failed--2--InterruptedException");
										if (mSetupConnectionThread != null) {
											mSetupConnectionThread.cancel5();
										}
									}catch (NullPointerException e) {
										e.printStackTrace();
										succ = false;
										BluetoothLog.e(TAG, "connect failed--4--NullPointerException");
										if (mSetupConnectionThread != null) {
											mSetupConnectionThread.cancel5();
										}
									}
								}
							}
							catch (IOException e) {
								succ = false;
								e.printStackTrace();
							}catch (IllegalArgumentException e)
							{
								succ = false;
								BluetoothLog.e(TAG, "IllegalArgumentException-", e);
								e.printStackTrace();
							}
							catch (NoSuchMethodException e)
							{
								succ = false;
								BluetoothLog.e(TAG, "NoSuchMethodException-", e);
								e.printStackTrace();
							}
							catch (IllegalAccessException e)
							{
								succ = false;
								BluetoothLog.e(TAG, "IllegalAccessException-", e);
								e.printStackTrace();
							}
							catch (InvocationTargetException e)
							{
								succ = false;
								BluetoothLog.e(TAG, "InvocationTargetException-", e);
								e.printStackTrace();
							}
								
						}
						
					}
				}
				
			}
			
			
			if(openFailedReturned)
			{
				BluetoothLog.e(TAG, "openFailedReturned,setup thread now return--3");
				mOpenFailedBlockCounts++;
				return;
			}
			// Method-3 fallback: the service-record socket from the platform API. It runs only on
			// failure, and not for a reconnect open.
			if (succ == false && !isreconnectOpen) {
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					// open failed need wait 3s then retry
					if (isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(android.os.Build.MODEL.equals("MX4")&&TestMode_notDelay)) 
					{
						BluetoothLog.e(TAG, "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara=" + isOpenWithPara + ",pairing=" + pairing);
						BluetoothLog.e(TAG, "user BreakOpenProcess--5");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread=null;
						}
						mSetupConnectionSuccess=false;
						// need notify
						mSetupConnectionCondition.open();
						return;
					}

				// Skipped if the first retry already used method 3.
				if (connectAttempts==0) {
					BluetoothLog.w(TAG, "try connect--RfCommMethod=3--sleep 3s ");
					try
					{
						BluetoothLog.w(TAG, "RfCommMethod=3 ");
						socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
						connectAttempts=1;

						if (socket == null) {
							succ = false;
							BluetoothLog.e(TAG, "mmSocket == null--3--");
						} else {
							try {
								if (TestMode_notDelay) {
									BluetoothLog.w(TAG, "user set no delay,so no delay--4");
								}else {
									Thread.sleep(3000);
								}
								BluetoothLog.w(TAG, "BEGIN mmSocket.connect()---3 ");
								// This is a blocking call and will
								// only return on a
								// successful connection or an
								// exception
								socket.connect();
								succ = true;
								if (connectAttempts==1) {
									TestMode_RfCommMethodNum=3;
								}
								rfCommMethod=3;
								
								if (mBluetoothCommParameter.XCP_getSleepTime()==3000) 
								{
									BluetoothLog.w(TAG, "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
									sleepTime=3000;
								}else 
								{
									sleepTime=1000;
								}
								
								if (needPair_adjust==0) {
									needPair=needPair_adjust;
								}

								BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
								if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
									BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
								}
							} catch (IOException e) {
								succ = false;
								BluetoothLog.e(TAG, "connect failed--4--IOException--message=" + e.getMessage());
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
								if (e.getMessage().contains("Host is down")) {
									mSetupConnectionThread = null;
									mSetupConnectionSuccess=false;
									// need notify
									mSetupConnectionCondition.open();
									return;
									
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								succ = false;
								BluetoothLog.e(TAG, "connect failed--1--InterruptedException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
							}catch (NullPointerException e) {
								e.printStackTrace();
								succ = false;
								BluetoothLog.e(TAG, "connect failed--6--NullPointerException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
							}
						}
					}
					catch (IOException e)
					{
						succ = false;
						e.printStackTrace();
					} 
					catch (IllegalArgumentException e)
					{
						succ = false;
						BluetoothLog.e(TAG, "IllegalArgumentException-", e);
						e.printStackTrace();
					}
						
				}
			}
				
			if(openFailedReturned)
			{
				BluetoothLog.e(TAG, "openFailedReturned,setup thread now return--4");
				mOpenFailedBlockCounts++;
				return;
			}
			// Method-2 fallback, the last stage: an insecure socket on a fixed channel, built
			// through ClsUtils.
			if (succ == false && !isreconnectOpen) {
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				// open failed need wait 3s then retry
				if (isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(android.os.Build.MODEL.equals("MX4")&&TestMode_notDelay)) 
				{
					BluetoothLog.e(TAG, "user BreakOpenProcess--6");
					BluetoothLog.e(TAG, "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara=" + isOpenWithPara + ",pairing=" + pairing);
					if (mSetupConnectionThread != null) {
						mSetupConnectionThread=null;
					}
					mSetupConnectionSuccess=false;
					// need notify
					mSetupConnectionCondition.open();
					return;
				}
				
				// Skipped if the first retry already used method 2.
				if (method2Used==0) {
					BluetoothLog.w(TAG, "try connect--RfCommMethod=2--sleep 3s ");
					try
					{
						BluetoothLog.w(TAG, "RfCommMethod=2 ");
						socket = ClsUtils.createInsecureRfcommSocket(device.getClass(), device, 6);
						method2Used=1;

						if (socket == null) {
							succ = false;
							BluetoothLog.e(TAG, "mmSocket == null--4--");
						} else {
							try {
								if (TestMode_notDelay) {
									BluetoothLog.w(TAG, "user set no delay,so no delay--5");
								}else {
									Thread.sleep(3000);
								}
								BluetoothLog.w(TAG, "BEGIN mmSocket.connect()---2 ");
								// This is a blocking call and will
								// only return on a
								// successful connection or an
								// exception
								socket.connect();
								succ = true;
								
								if (method2Used==1) {
									TestMode_RfCommMethodNum=2;
								}
								
								if (needPair_adjust==0) {
									needPair=needPair_adjust;
									rfCommMethod=1;

									if (mBluetoothCommParameter.XCP_getSleepTime()==3000) 
									{
										BluetoothLog.w(TAG, "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---3 ");
										sleepTime=3000;
									}else {
										sleepTime=1000;
									}
									
									BluetoothCommParam btCommPara = new BluetoothCommParam(rfCommMethod, sleepTime, needPair);
									if (!saveBluetoothCommParameterToFileSystem(mContext, btCommPara)) {
										BluetoothLog.e(TAG, "saveBluetoothCommParameterToFileSystem() failed");
									}
								}
							} catch (IOException e) {
								succ = false;
								BluetoothLog.e(TAG, "connect failed--3--IOException--message=" + e.getMessage());
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
								if (e.getMessage().contains("Host is down")) {
									mSetupConnectionThread = null;
									mSetupConnectionSuccess=false;
									// need notify
									mSetupConnectionCondition.open();
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								succ = false;
								BluetoothLog.e(TAG, "connect failed--3--InterruptedException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
							}catch (NullPointerException e) {
								e.printStackTrace();
								succ = false;
								BluetoothLog.e(TAG, "connect failed--7--NullPointerException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel5();
								}
							}
						}
					}
					catch (IOException e) {
						succ = false;
						e.printStackTrace();
					}
					catch (IllegalArgumentException e)
					{
						succ = false;
						e.printStackTrace();
					}
					catch (NoSuchMethodException e)
					{
						succ = false;
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						succ = false;
						e.printStackTrace();
					}
					catch (InvocationTargetException e)
					{
						succ = false;
						e.printStackTrace();
					}
						
				}				
			}
			
			// All stages failed. Clear the thread reference and release the opener with failure as
			// the result.
			if (succ == false) {
				BluetoothLog.e(TAG, "connect failed");
				mSetupConnectionThread = null;
				mSetupConnectionSuccess=false;
				// need notify
				mSetupConnectionCondition.open();
				return;
			} else {
				BluetoothLog.w(TAG, "connect ok");
				// Publish the socket before the exchange thread starts, so the manager holds the
				// socket that thread uses.
				mBluetoothSocket = socket;
				mSetupConnectionThread = null;

				// Only one exchange thread may own a link, so any previous one is cancelled before
				// its replacement starts.
				if (mExchangeThread != null) {
					mExchangeThread.cancel4();
					mExchangeThread = null;
				}
				mExchangeThread = new ExchangeThread(socket);
				mExchangeThread.start();
			}
			
			// The opener is released only after the exchange thread has been started and 100 ms
			// have passed.
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// The flag is set before open() so the released opener reads true.
			mSetupConnectionSuccess=true;
			// need notify
			mSetupConnectionCondition.open();

		}
		
	}

}
