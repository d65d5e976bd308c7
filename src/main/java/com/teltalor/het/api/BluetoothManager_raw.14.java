package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothManager_raw extends CommunicationManagerBase {
	/**
	 * Standard Serial Port Profile UUID; every service-record based socket in this file connects
	 * to it.
	 */
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothSocket mBluetoothSocket;
	private ExchangeThread mExchangeThread;
	private SetupConnectionThread mSetupConnectionThread;
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;

	private boolean isreconnectOpen;
	private static Context mContext;
	private boolean isOpenWithPara;
	private boolean pairing;
	private boolean openFailedReturned = false;
	private boolean bondedLastTime = false;
	
	private short rfCommMethod = -1;
	private short sleepTime = -1;
	private short needPair = -1;
	private short needPair_adjust = -1;
	private BluetoothCommParam mBluetoothCommParameter = null;

	private boolean isCalibrating;
	private boolean isBreakOpenProcess;
	/**
	 * Static, so the method number that last connected is shared by all instances and outlives any
	 * one open attempt.
	 */
	private static short TestMode_RfCommMethodNum=-1;
	private static boolean TestMode_notDelay=false;
	/**
	 * Counts setup threads that saw openFailedReturned and quit without signalling
	 * mSetupConnectionCondition.
	 */
	private static int mOpenFailedBlockCounts=0;

	private static enum SearchState {
		NOTSTART, START, FINISHED
	}


	/**
	 * Fires from a timer so that a discovery that is still running is stopped once the scan time
	 * is up.
	 */
	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}

	/**
	 * Gives mCallbackHandler its own looper, so received data reaches mCallback on this thread and
	 * not on the exchange thread. mCallbackHandler stays null until run() has reached this point.
	 */
	private class CallbackThread extends Thread {
		public void run() {
			// Must come before the Handler is built: the no-argument Handler binds to the looper
			// of the current thread.
			Looper.prepare();
			mCallbackHandler = new Handler() {
				public void handleMessage(Message msg) {
					Log.d("BluetoothCommManager_raw", "CallbackThread handleMessage msg.what=:"+msg.what);
					// Only what == 1 carries a byte[]; any other message is logged and dropped.
					if (msg.what == 1) {
						byte[] dataBuff = (byte[]) msg.obj;
						Log.d("BluetoothCommManager_raw", "Callback data len=" + dataBuff.length);
						if (mCallback != null)
							mCallback.onReceive(dataBuff);
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * This thread runs while setup connection with a remote
	 * device.It runs straight through; the connection either
	 * succeeds or fails.
	 */
	private class SetupConnectionThread extends Thread {
		private final BluetoothDevice device;
		private BluetoothSocket socket;
		/**
		 * Each flag becomes 1 once a socket of that kind has been created (method 1, 2 and 3 in
		 * turn). They start at 0 in every new thread, and later stages use them to skip a method
		 * already tried.
		 */
		private int method1Attempted;
		private int connectState;
		private int connectResult;
		
		public SetupConnectionThread(BluetoothDevice device, BluetoothSocket socket) {
			this.device = device;
			this.socket = socket;
		}

		/**
		 * Tries stages in a fixed order: the given socket, a retry with the socket kind from
		 * rfCommMethod, then method 1, method 3 and method 2 for any not yet tried. Each stage
		 * runs only while success is false. Every exit opens mSetupConnectionCondition, except the
		 * openFailedReturned exits. Worked number: sleepTime 1000, needPair not 1, default
		 * rfCommMethod and every connect failing gives 1 + 1 + 3 + 1 + 1 + 3 + 1 + 3 = 14 s of
		 * sleeps, plus connect time.
		 */
		@SuppressLint("NewApi")
		public void run() {
			boolean success = false;
			BluetoothLog.w("BluetoothCommManager_raw","BEGIN ConnectThread ");
			
			//check if lib user break setup connection, so we can stop setup connection immediately 
			if(isBreakOpenProcess)
			{
    			BluetoothLog.e("BluetoothCommManager_raw","user BreakOpenProcess--1");
    			if(mSetupConnectionThread!=null){
    				mSetupConnectionThread=null;
    			}
    			mSetupConnectionSuccess=false;
    			// Releases the waiter with mSetupConnectionSuccess false; without this the open
    			// call would block until its own timeout.
    			mSetupConnectionCondition.open();
    			//connection setup kill myself
    			return ;
			}
			
			//according args to setup connection
			if (socket != null){

				// 1000 means the saved parameters say a 1 s delay was enough. Only this branch
				// retries with a new socket before the fallback stages.
				if(sleepTime==1000){
					try {
						BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()--0"+"--sleep 1s--par file indicate sleep 1s");


						if(TestMode_notDelay)
			    		{
			    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no delay--1");
			    		}else{
			    			// A device that needs pairing and was not bonded last time gets 3 s
			    			// before connect; every other case gets 1 s.
			    			if(needPair==1){
			    				if(bondedLastTime){
			    					BluetoothLog.w("BluetoothCommManager_raw","par file indicate need pair,bonded Last Time,so sleep 1s" );
				    				Thread.sleep(1000);	
				    				}
			    				else{ 
			    					BluetoothLog.w("BluetoothCommManager_raw","par file indicate need pair,not bonded Last Time,so sleep 3s" );
			    					Thread.sleep(3000);	
			    				}
			    			}
			    			else{
			    				BluetoothLog.w("BluetoothCommManager_raw","par file indicate need not pair,so sleep 1s" );
			    				Thread.sleep(1000);	
			    				}
			    		}
						
						BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()");
						socket.connect();
						// On this first attempt none of the three flags is set yet, so
						// TestMode_RfCommMethodNum keeps its previous value.
						if(method1Attempted==1)
						{
							//record setup connection method
							TestMode_RfCommMethodNum = 1;
						}else if(connectState==1){
							//record setup connection method
							TestMode_RfCommMethodNum = 2;
						}else if(connectResult==1){
							//record setup connection method
							TestMode_RfCommMethodNum = 3;
						}

						// Saves the short delay because it worked, so the next open takes this
						// branch again.
						sleepTime=1000;

						// needPair is overwritten only when needPair_adjust is 0; any other value
						// leaves the stored needPair as it was.
						if(needPair_adjust==0)
			    		{
			    			needPair=needPair_adjust;
			    		}
						
						BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
						boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
						if(!isAllSaved){
							BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
						}
						success = true;	
					} catch (IOException e1) {
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--IOException--message="+e1.getMessage());
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel();
						}
						// "Host is down" ends the whole setup at once, and no fallback stage is
						// tried.
						if (e1.getMessage().contains("Host is down")){
							mSetupConnectionThread=null;
							mSetupConnectionSuccess=false;
							mSetupConnectionCondition.open();

							//connection setup kill myself
							return ;
						}
					}catch (InterruptedException e1) {
						e1.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel();
						}
					}catch (NullPointerException e1) {
						e1.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--NullPointerException");
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel();
						}
					} 
					
					//check if caller return,so we can exit this thread soon
		    		if(openFailedReturned) {
		    			BluetoothLog.e("BluetoothCommManager_raw","openFailedReturned,setup thread now return--1");
		    			mOpenFailedBlockCounts++;
		    			return;
		    		}
					
					if(!success){
						if(TestMode_notDelay)
			    		{
			    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no try delay 3s--1");
			    		}else{
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
							//check if lib user break, so we can stop setup connection immediately 
				    		if(isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing)
				    		{
				    			BluetoothLog.e("BluetoothCommManager_raw","user BreakOpenProcess--2");
								BluetoothLog.e("BluetoothCommManager_raw","isBreakOpenProcess="+isBreakOpenProcess+",isCalibrating="+isCalibrating+",isOpenWithPara="+isOpenWithPara+",pairing="+pairing);
				    			if(mSetupConnectionThread!=null){
				    				mSetupConnectionThread=null;
				    			}
				    			mSetupConnectionSuccess=false;
				    			mSetupConnectionCondition.open();
				    			//connection setup kill myself
				    			return ;
				    		}
				    		
			    			try {
								// rfCommMethod 1 and any value other than 2 or 3 (including the
								// initial -1) both use method 1 and set method1Attempted, so the
								// method 1 fallback stage is then skipped.
								if (rfCommMethod == 1){
									BluetoothLog.w("BluetoothCommManager_raw","sleep 1s failed,try sleep 3s"+"--RfCommMethod=1");
									method1Attempted = 1;
									socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(),device, SPP_UUID);										
								}								
								else if (rfCommMethod == 2){
									BluetoothLog.w("BluetoothCommManager_raw","sleep 1s failed,try sleep 3s"+"--RfCommMethod=2");
									connectState = 1;
									socket =(BluetoothSocket) ClsUtils.createInsecureRfcommSocket(device.getClass(),device,6);
								}else if (rfCommMethod == 3){
									BluetoothLog.w("BluetoothCommManager_raw","sleep 1s failed,try sleep 3s"+"--RfCommMethod=3");
									connectResult = 1;
									socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
								}else{
									BluetoothLog.w("BluetoothCommManager_raw","sleep 1s failed,try sleep 3s"+"--RfCommMethod is default");
									method1Attempted = 1;
									socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(),device, SPP_UUID);
								}
								if (socket == null){
									BluetoothLog.e("BluetoothCommManager_raw","mmSocket == null--1--");
								}else{
									// The retry always waits 3 s, even though the first attempt
									// used 1 s.
									Thread.sleep(3000);
									BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()--0"+"--sleep 1s failed,try sleep 3s-- ");
									socket.connect();	
									if(method1Attempted==1)
									{
										//record setup connection method
										TestMode_RfCommMethodNum = 1;
									}else if(connectState==1){
										//record setup connection method
										TestMode_RfCommMethodNum = 2;
									}else if(connectResult==1){
										//record setup connection method
										TestMode_RfCommMethodNum = 3;
									}
									
							    	// Saves 3000 because only the longer delay connected, so the
							    	// next open goes through the 3 s branch.
							    	sleepTime=3000;
							    	
									//saving args to files
							    	if(needPair_adjust==0)
						    		{
						    			needPair=needPair_adjust;
						    		}
						    		
									BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
									boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
									if(!isAllSaved){
										BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
									}
									success = true;
								}
							}catch (IOException e1) {
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--IOException--message="+e1.getMessage());
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel();
								}
				
								if (e1.getMessage().contains("Host is down")){
									mSetupConnectionThread=null;
									mSetupConnectionSuccess=false;
									mSetupConnectionCondition.open();
	
									//connection setup kill myself
									return ;
								}
							}catch (InterruptedException e1) {
								e1.printStackTrace();
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--InterruptedException");
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel();
								}
							}catch (IllegalArgumentException e1) {
								e1.printStackTrace();
							} catch (NoSuchMethodException e1) {
								e1.printStackTrace();
							} catch (IllegalAccessException e1) {
								e1.printStackTrace();
							} catch (InvocationTargetException e1) {
								e1.printStackTrace();
							}catch (NullPointerException e1) {
								e1.printStackTrace();
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--2--NullPointerException");
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel();
								}
							} 
			    		}

					}
					
				}else{
					// Any sleepTime other than 1000, including the initial -1, waits 3 s and has
					// no retry within this stage. Failures go straight to the fallback stages.
					try {
						
						if(TestMode_notDelay)
			    		{
			    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no delay--2");
			    		}else{
			    			Thread.sleep(3000);
			    		}
						BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()--0"+"--sleep 3s--par file indicate sleep 3s");
						socket.connect();
						if(method1Attempted==1)
						{
							//record setup connection method
							TestMode_RfCommMethodNum = 1;
						}else if(connectState==1){
							//record setup connection method
							TestMode_RfCommMethodNum = 2;
						}else if(connectResult==1){
							//record setup connection method
							TestMode_RfCommMethodNum = 3;
						}
						
					
						sleepTime=3000;
					
						//saving args to files
				    	if(needPair_adjust==0)
			    		{
			    			needPair=needPair_adjust;
			    		}
			    		
						BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
						boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
						if(!isAllSaved){
							BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
						}
						success = true;
					} catch (IOException e1) {
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--IOException--message="+e1.getMessage());
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel();
						}
						
						if (e1.getMessage().contains("Host is down")){
							mSetupConnectionThread=null;
							mSetupConnectionSuccess=false;
							mSetupConnectionCondition.open();
		
							//connection setup kill myself
							return ;
						}
					}catch (InterruptedException e1) {
						e1.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel();
						}
					} catch (NullPointerException e1) {
						e1.printStackTrace();
						BluetoothLog.e("BluetoothCommManager_raw","connect failed--3--NullPointerException");
						if (mSetupConnectionThread != null){
							mSetupConnectionThread.cancel();
						}
					} 
				}
			}else{
				BluetoothLog.w("BluetoothCommManager_raw","mmSocket=null--0--");
			}
			
			
			//check if caller return,so we can exit this thread soon
    		if(openFailedReturned) {
    			BluetoothLog.e("BluetoothCommManager_raw","openFailedReturned,setup thread now return--2");
    			mOpenFailedBlockCounts++;
    			return;
    		}
    		
    		BluetoothLog.w("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
    		
    		// With isreconnectOpen true no fallback stage runs, so only the given socket is tried.
    		if (!success && isreconnectOpen == false){
    			// Only the method 1 fallback stage is limited to API level 10 and above. The
    			// method 3 and method 2 stages run on any level.
    			if(Build.VERSION.SDK_INT >= 10){
					try 
	    			{
	    				Thread.sleep(1000);
	    			}
	    			catch (InterruptedException e1) {
	    				e1.printStackTrace();
	    			}
					
					//check if lib user break, so we can stop setup connection immediately 
		    		if(isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(Build.MODEL.equals("MX4")&&TestMode_notDelay))
		    		{
		    			BluetoothLog.e("BluetoothCommManager_raw","user BreakOpenProcess--4");
		    			BluetoothLog.e("BluetoothCommManager_raw","isBreakOpenProcess="+isBreakOpenProcess+",isCalibrating="+isCalibrating+",isOpenWithPara="+isOpenWithPara+",pairing="+pairing);
		    			if(mSetupConnectionThread!=null){
		    				mSetupConnectionThread=null;
		    			}
		    			mSetupConnectionSuccess=false;
		    			mSetupConnectionCondition.open();
		    			//connection setup kill myself
		    			return ;
		    		}
					
					// Skipped when the earlier retry already used method 1.
					if (method1Attempted == 0){
						BluetoothLog.w("BluetoothCommManager_raw","try connect--RfCommMethod=1--sleep 3s ");
						try {
							socket = ClsUtils.createInsecureRfcommSocketToServiceRecord(device.getClass(),
									device, SPP_UUID);
							method1Attempted = 1;
							try {
								if (socket == null){
									BluetoothLog.e("BluetoothCommManager_raw","mmSocket == null--2--");
								}else{
									if(TestMode_notDelay)
						    		{
						    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no delay--3");
						    		}else{
						    			Thread.sleep(3000);
						    		}
									
									BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()---1 ");
									socket.connect();
									if(method1Attempted==1)
									{
										//record setup connection method
										TestMode_RfCommMethodNum = 1;
									}
			
									rfCommMethod = 1;
									// Keeps 3000 if the stored parameters already held it;
									// otherwise saves 1000, even though 3 s was slept here.
									if(mBluetoothCommParameter.XCP_getSleepTime()==3000){
										BluetoothLog.w("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---1 ");
										sleepTime = 3000;
									}else{
										sleepTime = 1000;
									}
									
									//saving args to files
							    	if(needPair_adjust==0)
						    		{
						    			needPair=needPair_adjust;
						    		}
						    		
									BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
									boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
									if(!isAllSaved){
										BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
									}
									success = true;
								}
							}catch (IOException e1) {
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--2--IOException--message="+e1.getMessage());
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel();
								}
								
								if (e1.getMessage().contains("Host is down")){
									mSetupConnectionThread=null;
									mSetupConnectionSuccess=false;
									mSetupConnectionCondition.open();
				
									//connection setup kill myself
									return ;
								}
							}catch (InterruptedException e1) {
								e1.printStackTrace();
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--2--InterruptedException");
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel();
								}
							}catch (NullPointerException e1) {
								e1.printStackTrace();
								BluetoothLog.e("BluetoothCommManager_raw","connect failed--4--NullPointerException");
								if (mSetupConnectionThread != null){
									mSetupConnectionThread.cancel();
								}
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (IllegalArgumentException e1) {
							BluetoothLog.e("BluetoothCommManager_raw", "IllegalArgumentException-", e1);
							e1.printStackTrace();
						} catch (NoSuchMethodException e1) {
							BluetoothLog.e("BluetoothCommManager_raw", "NoSuchMethodException-", e1);
							e1.printStackTrace();
						} catch (IllegalAccessException e1) {
							BluetoothLog.e("BluetoothCommManager_raw", "IllegalAccessException-", e1);
							e1.printStackTrace();
						} catch (InvocationTargetException e1) {
							BluetoothLog.e("BluetoothCommManager_raw", "InvocationTargetException-", e1);
							e1.printStackTrace();
						}
					}
				}
    		}
    		
    		//check if caller return,so we can exit this thread soon
    		if(openFailedReturned) {
    			BluetoothLog.e("BluetoothCommManager_raw","openFailedReturned,setup thread now return--3");
    			mOpenFailedBlockCounts++;
    			return;
    		}
    		
    		if (!success && isreconnectOpen == false){
    			try 
    			{
    				Thread.sleep(1000);
    			}
    			catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    			
    			//check if lib user break, so we can stop setup connection immediately 
	    		if(isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(Build.MODEL.equals("MX4")&&TestMode_notDelay))
	    		{
					BluetoothLog.e("BluetoothCommManager_raw", "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara="
							+ isOpenWithPara+",pairing="+pairing);
	    			BluetoothLog.e("BluetoothCommManager_raw","user BreakOpenProcess--5");
	    			if(mSetupConnectionThread!=null){
	    				mSetupConnectionThread=null;
	    			}
	    			mSetupConnectionSuccess=false;
	    			mSetupConnectionCondition.open();
	    			//connection setup kill myself
	    			return ;
	    		}
    			
    			// Method 3 is the secure service-record socket from the platform API. It is
    			// skipped if the earlier retry already used it.
    			if (connectResult == 0){
    				BluetoothLog.w("BluetoothCommManager_raw","try connect--RfCommMethod=3--sleep 3s ");
					try {
						BluetoothLog.w("BluetoothCommManager_raw","RfCommMethod=3 ");
						socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
						connectResult = 1;
						try {
							if (socket == null){
								BluetoothLog.e("BluetoothCommManager_raw","mmSocket == null--3--");
							}else{
								if(TestMode_notDelay)
					    		{
					    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no delay--4");
					    		}else{
					    			Thread.sleep(3000);
					    		}
								BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()---3 ");
								socket.connect();
								if(connectResult==1)
								{
									//record setup connection method
									TestMode_RfCommMethodNum = 3;
								}
								rfCommMethod = 3;
								// Same rule as for method 1: only a stored 3000 is kept, and
								// anything else is saved as 1000.
								if(mBluetoothCommParameter.XCP_getSleepTime()==3000){
									BluetoothLog.w("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
									sleepTime = 3000;
								}else{
									sleepTime = 1000;
								}
								
								//saving args to files
						    	if(needPair_adjust==0)
					    		{
					    			needPair=needPair_adjust;
					    		}
					    		
								BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
								boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
								if(!isAllSaved){
									BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
								}
								success = true;
							}
						}catch (IOException e1) {
							BluetoothLog.e("BluetoothCommManager_raw","connect failed--4--IOException--message="+e1.getMessage());
							if (mSetupConnectionThread != null){
								mSetupConnectionThread.cancel();
							}

							if (e1.getMessage().contains("Host is down")){
								mSetupConnectionThread=null;
								mSetupConnectionSuccess=false;
								mSetupConnectionCondition.open();
								
								//connection setup kill myself
								return ;
							}
						}catch (InterruptedException e1) {
							e1.printStackTrace();
							BluetoothLog.e("BluetoothCommManager_raw","connect failed--1--InterruptedException");
							if (mSetupConnectionThread != null){
								mSetupConnectionThread.cancel();
							}
						}
						catch (NullPointerException e1) {
							e1.printStackTrace();
							BluetoothLog.e("BluetoothCommManager_raw","connect failed--6--NullPointerException");
							if (mSetupConnectionThread != null){
								mSetupConnectionThread.cancel();
							}
						}
					}
					catch (IOException e1) {
						e1.printStackTrace();
					}
					catch (IllegalArgumentException e1) {
						BluetoothLog.e("BluetoothCommManager_raw", "IllegalArgumentException-", e1);
						e1.printStackTrace();
					}
    			}
    		}
    		
    		//check if caller return,so we can exit this thread soon
    		if(openFailedReturned) {
    			BluetoothLog.e("BluetoothCommManager_raw","openFailedReturned,setup thread now return--4");
    			mOpenFailedBlockCounts++;
    			return;
    		}
    		
    		// Last stage; method 2 is skipped if the earlier retry already used it.
    		if (!success && isreconnectOpen == false){
				try 
    			{
    				Thread.sleep(1000);
    			}
    			catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
				
				//check if lib user break, so we can stop setup connection immediately 
	    		if(isBreakOpenProcess||isCalibrating||isOpenWithPara||pairing||(Build.MODEL.equals("MX4")&&TestMode_notDelay))
	    		{
	    			BluetoothLog.e("BluetoothCommManager_raw","user BreakOpenProcess--6");
					BluetoothLog.e("BluetoothCommManager_raw", "isBreakOpenProcess=" + isBreakOpenProcess + ",isCalibrating=" + isCalibrating + ",isOpenWithPara="
							+ isOpenWithPara+",pairing="+pairing);
	    			if(mSetupConnectionThread!=null){
	    				mSetupConnectionThread=null;
	    			}
	    			mSetupConnectionSuccess=false;
	    			mSetupConnectionCondition.open();
	    			//connection setup kill myself
	    			return ;
	    		}
    			if (connectState == 0){
    				BluetoothLog.w("BluetoothCommManager_raw","try connect--RfCommMethod=2--sleep 3s ");
    				try {
    					BluetoothLog.w("BluetoothCommManager_raw","RfCommMethod=2 ");
    					socket =(BluetoothSocket) ClsUtils.createInsecureRfcommSocket(device.getClass(),device,6);
    					connectState = 1;
    					try {
	    					if (socket == null){
	    						BluetoothLog.e("BluetoothCommManager_raw","mmSocket == null--4--");
	    					}else{
	    						if(TestMode_notDelay)
	    			    		{
	    			    			BluetoothLog.w("BluetoothCommManager_raw","user set no delay,so no delay--5");
	    			    		}else{
	    			    			Thread.sleep(3000);
	    			    		}
	    						BluetoothLog.w("BluetoothCommManager_raw","BEGIN mmSocket.connect()---2 ");
	    						socket.connect();
	    						if(connectState==1)
	    						{
	    							//record setup connection method
	    							TestMode_RfCommMethodNum = 2;
	    						}
	    						// After a method 2 connect, parameters are saved only when
	    						// needPair_adjust is 0. success is set either way.
	    						if(needPair_adjust==0)
	    						{
	    							needPair=needPair_adjust;
	    							rfCommMethod = 1;
	    							
	    							if(mBluetoothCommParameter.XCP_getSleepTime()==3000){
	    								BluetoothLog.w("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---3 ");
	    								sleepTime = 3000;
	    							}else{
	    								sleepTime = 1000;
	    							}
	    							
	    							//saving args to files
	    							BluetoothCommParam paralChange = new BluetoothCommParam(rfCommMethod,sleepTime,needPair);
	    							boolean isAllSaved = saveBluetoothCommParameterToFileSystem(mContext,paralChange);
	    							if(!isAllSaved){
	    								BluetoothLog.e("BluetoothCommManager_raw","saveBluetoothCommParameterToFileSystem() failed");
	    							}
	    						}
	    						success = true;
	    					}
    					}catch (IOException e1) {
    						BluetoothLog.e("BluetoothCommManager_raw","connect failed--3--IOException--message="+e1.getMessage());
    						if (mSetupConnectionThread != null){
    							mSetupConnectionThread.cancel();
    						}
    						
    						if (e1.getMessage().contains("Host is down")){
    							mSetupConnectionThread=null;
    							mSetupConnectionSuccess=false;
    							mSetupConnectionCondition.open();
    	
    							//connection setup kill myself
    							return ;
    						}
    					}catch (InterruptedException e1) {
    						e1.printStackTrace();
    						BluetoothLog.e("BluetoothCommManager_raw","connect failed--3--InterruptedException");
    						if (mSetupConnectionThread != null){
    							mSetupConnectionThread.cancel();
    						}
						}
	    				catch (NullPointerException e1) {
							e1.printStackTrace();
							BluetoothLog.e("BluetoothCommManager_raw","connect failed--7--NullPointerException");
							if (mSetupConnectionThread != null){
								mSetupConnectionThread.cancel();
							}
						} 
    				}
    				catch (IOException e1) {
    					e1.printStackTrace();
    				}
    				catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (NoSuchMethodException e1) {
						e1.printStackTrace();
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (InvocationTargetException e1) {
						e1.printStackTrace();
					}
    			}
    		}
    		
    		// Reached when every stage failed or was skipped; the waiter is released with failure.
    		if(success==false)
    		{
    			BluetoothLog.e("BluetoothCommManager_raw","connect failed");	
				mSetupConnectionThread=null;
				mSetupConnectionSuccess=false;
				mSetupConnectionCondition.open();
				return;
    		}
    		else
    		{
    			BluetoothLog.w("BluetoothCommManager_raw","connect ok");
    			
    			//setup connect is done, then we can start exchange thread
    			mBluetoothSocket = socket;
    			mSetupConnectionThread=null;
    	        // Any earlier exchange thread is cancelled first, so only one thread uses a socket
    	        // after this point.
    	        if (mExchangeThread != null){
    	        	mExchangeThread.cancel(); 
    	        	mExchangeThread = null;
    	        }
    	        mExchangeThread = new ExchangeThread(socket);
    	        mExchangeThread.start();
    	        
    	        try {
					// The exchange thread is started before mSetupConnectionSuccess is set and the
					// waiter is released. This pause gives it a moment to begin running before the
					// caller goes on.
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				mSetupConnectionSuccess=true;
				mSetupConnectionCondition.open();
			}

		}

	}

}
