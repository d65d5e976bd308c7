package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

@SuppressLint("DefaultLocale") 
public class BluetoothManager extends CommunicationManagerBase {
	
    private static Context mContext;
    
    private BluetoothAdapter mBluetoothAdapter = null;
	
	// true while a blocking read on the socket is in progress
    private static boolean readBlockFlag = false;

    private static Handler mCtrlHandler = null;
    
	
	// internal test mode flag; when set, the TestMode_* parameters override the loaded ones
    private static boolean isTestMode = false;
    
    private static short TestMode_RfCommMethodNum = -1;
    private static short TestMode_needPair = -1;
    private static short TestMode_SleepTime = -1;
    
    
	// bluetooth socket object lock
	private Lock msocketLock = null;
		
	/**
	 * -1 until SetupConnectionThread loads the parameters.
	 */
	private short rfCommMethod = -1;//1 createInsecureRfcommSocketToServiceRecord method; 2 createInsecureRfcommSocket method; 3 createRfcommSocketToServiceRecord method
	
	private short sleepTime = -1;
	
	private short needPair = -1;
	
	private Handler mUnpackDataHandler = null;
	
	private BluetoothCommParam mBluetoothCommParameter = null;
	
	private boolean userCloseDevice = false;
	
	/**
	 * The standard Serial Port Profile service UUID, used by methods 1 and 3.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private enum ProgressState { NOTSTART, START, FINISHED };
	
	private enum DownloadState { DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR };
	
	/**
	 * States follow the frame layout: STX, type, 16-bit frame number, 16-bit length (high byte
	 * first), data, LRC, ETX.
	 */
	private enum UnpackState { STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO,
	    FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX };
	
	///////////////////////////////////
	////////// ExchangeThread //////////////
	//////////////////////////////////
	private class ExchangeThread extends Thread 
	{
		
		private BluetoothSocket socket;
		private final InputStream inputStream;
		
		private final OutputStream outputStream;
		
		public ExchangeThread(BluetoothSocket sock) 
		{	
			
			BluetoothLog.w("BluetoothCommManager", "create ExchangeThread");
			socket = sock;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
	    
			// Get the BluetoothSocket input and output streams
			try 
			{
				// If either getter fails, that stream stays null and run() ends through its
				// NullPointerException handler.
				tmpIn = sock.getInputStream();
				tmpOut = sock.getOutputStream();
			} catch (IOException e) 
			{
				BluetoothLog.e("BluetoothCommManager", "temp sockets not created", e);
			} catch (NullPointerException e) {
				BluetoothLog.e("BluetoothCommManager", "ExchangeThread--socket=null,return now", e);
			}
				
			inputStream = tmpIn;
			outputStream = tmpOut;
		}
		
		@Override
		public void run() 
		{
			int readLen = 0;
			byte[] buffer = new byte[4 * 1024];
			
			try 
			{			
				while (true) 
				{
					// Checked once per poll, so a user close stops the loop within about 10 ms
					// plus any read in progress.
					if(userCloseDevice){
						BluetoothLog.w("BluetoothCommManager", "user close device, so exit ExchangeThread");
						break;
					}
					
					// The lock is held across the adapter check, the available() test and the
					// read, so cancel() cannot close the socket in the middle of them.
					msocketLock.lock();
					
					// bluetooth was disabled: stop communication and report the lost link
					if(!mBluetoothAdapter.isEnabled()){
					   BluetoothLog.w("BluetoothCommManager", "BluetoothAdapter is disabled");
					   if (msocketLock != null) {
							try {
								msocketLock.unlock();
							} catch (java.lang.IllegalMonitorStateException e) {
								BluetoothLog.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
							} 
						}
					   // Code 20 goes to the control handler on every lost-link path here and in
					   // write(). It is skipped when the user closed the device, because that
					   // close is expected.
					   if(!userCloseDevice && mCtrlHandler != null){
							Message message = mCtrlHandler.obtainMessage();
							message.arg1 = 20;
							message.obj = null;
							message.sendToTarget();
						}
					   break;
					}
					
					if(socket==null){
						msocketLock.unlock();
						break;
					}
					else{
					
						// Reads only when bytes are already waiting, so read() normally returns at
						// once instead of blocking while the lock is held.
						if(inputStream.available() != 0){
							BluetoothLog.w("BluetoothCommManager", "begin read");
							// Static and unsynchronized; cancel() checks it to decide whether to
							// wait for the lock or close the socket at once.
							readBlockFlag = true;
							BluetoothLog.w("BluetoothCommManager", "begin read------22222");
							
							for (int i=0; i < buffer.length; i++){
								buffer[i] = 0;
							}
							
							readLen = inputStream.read(buffer);
							readBlockFlag = false;
							
							if (readLen > 0){
								// Copied into a new array because the 4 KB buffer is reused on the
								// next pass; for example, 37 bytes read give a 37-byte array with
								// arg1 = 37.
								byte realBuff[] = new byte[readLen];
								System.arraycopy(buffer, 0, realBuff, 0, readLen);
								BluetoothLog.e("BluetoothCommManager", "read thread readLen=" +  readLen);
								
								if(mUnpackDataHandler != null)
									mUnpackDataHandler.obtainMessage(2, readLen, -1, realBuff).sendToTarget();
							}
						}
						
						// Released before sleeping so cancel() and other lock users can get in
						// between polls.
						msocketLock.unlock();
						
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
						
				}
			} 
			catch (IOException e) 
			{
				BluetoothLog.e("BluetoothCommManager", "IOException in ExchangeThread run()");
				
				// The exception may be thrown before lock() or after unlock(), so this unlock may
				// find the lock not held; that case is caught and logged.
				if (msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (java.lang.IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					} 
				}
					
				if(!userCloseDevice && mCtrlHandler != null){
					Message message = mCtrlHandler.obtainMessage();
					message.arg1 = 20;
					message.obj = null;
					message.sendToTarget();
				}				
			}
			catch (NullPointerException e) 
			{
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "NullPointerException in ExchangeThread run()");
				
				if (msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (java.lang.IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					} 
				}
			}
		    catch(Exception e){
		    	e.printStackTrace();
		    	BluetoothLog.e("BluetoothCommManager", "unknown Exception in ExchangeThread run()");
		    	
		    	if (msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (java.lang.IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					} 
				}
		    }		
		}
		
		public void write(byte[] buffer) 
		{
			try 
			{
				outputStream.write(buffer);
			} catch (IOException e) 
			{
				BluetoothLog.e("BluetoothCommManager", "Exception during write", e);
				if (mCtrlHandler != null) {
					Message message = mCtrlHandler.obtainMessage();
				   	  message.arg1 = 20; 
				   	  message.obj = null;
				   	  message.sendToTarget();
				}
			}
		
		}
		
		public void cancel() {
			try {
				BluetoothLog.w("BluetoothCommManager", "ExchangeThread--cancel()");
				
				// A read in progress holds the lock, so waiting for it would stall; closing the
				// socket is what ends the blocked read.
				if(readBlockFlag == true){// latency read, close socket directly
					BluetoothLog.w("BluetoothCommManager", "ExchangeThread--cancel()--readBlockFlag=" + readBlockFlag);
					
					if(socket != null){
						socket.close();
						socket = null;
					}
				}
				else{
					boolean bLock = false;
					try {
						// Waits up to 1 second; the socket is closed even if the lock was not
						// taken, and it is unlocked only if it was.
						bLock = msocketLock.tryLock(1L, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BluetoothLog.w("BluetoothCommManager", "ExchangeThread--cancel()--get socketObjectLock");
					
					if(socket != null){
						socket.close();
						socket = null;
					}
				
					if(bLock){
						msocketLock.unlock();
					}
				}
				
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager", "close() of connect socket failed", e);
			}
		}
	}// end ExchangeThread class
	
	private class SetupConnectionThread extends Thread 
	{
		private final BluetoothDevice device;
		private BluetoothSocket socket;

		// bluetooth connection parameter
		private int method1Flag = 0;
		private int connectAttempts = 0;
		private int method3Flag = 0;

		@SuppressLint("NewApi")
		public SetupConnectionThread(BluetoothDevice dev) 
		{
			BluetoothSocket tmpSocket = null;
			device = dev;

			method1Flag = 0;
			connectAttempts = 0;
			method3Flag = 0;
			// Priority: saved file parameters, then mBluetoothCommParameter, which must be
			// non-null when the file load returns null, then test-mode values over both.
			BluetoothCommParam par = loadBluetoothCommParameterFromFileSystem(mContext);

			if (par == null) {
				BluetoothLog.w("BluetoothCommManager","load par from FileSystem failed, load it from base table");
				
				// default
				rfCommMethod = mBluetoothCommParameter.XCP_getRfCommMethod();
				sleepTime = mBluetoothCommParameter.XCP_getSleepTime();
				needPair = mBluetoothCommParameter.XCP_getNeedPair();
				
				String phonemodel = Build.MODEL;
				
				BluetoothLog.w("BluetoothCommManager","phone model=" + phonemodel + ",RfCommMethod="+rfCommMethod+",sleepTime="+sleepTime+",needPair="+needPair);
			} 
			else {
				BluetoothLog.w("BluetoothCommManager", "load par from FileSystem successful");
				
				rfCommMethod = par.XCP_getRfCommMethod();
				sleepTime = par.XCP_getSleepTime();
				needPair = par.XCP_getNeedPair();
				
				BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL + ",RfCommMethod=" + rfCommMethod+",sleepTime="+sleepTime+",needPair="+needPair);
			}
			///////////////
			if(isTestMode){
				BluetoothLog.w("BluetoothCommManager","isTestMode-user parameter:needPair="+TestMode_needPair+",rfCommMethod="+TestMode_RfCommMethodNum+",sleepTime="+TestMode_SleepTime);
				needPair = TestMode_needPair;
				rfCommMethod = TestMode_RfCommMethodNum;
				sleepTime = TestMode_SleepTime;
			}
			else{
				BluetoothLog.w("BluetoothCommManager", "is not in TestMode");
			}
			
			// The test-mode override applies to one connection setup only.
			isTestMode = false;//immediately set testmode=false
					
			// TestMode_* now mirror the effective values, so they show what the last setup used.
			TestMode_needPair = needPair;
			TestMode_SleepTime = sleepTime;
			TestMode_RfCommMethodNum = rfCommMethod;
			
			//////////////

			BluetoothLog.w("BluetoothCommManager", "Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
			
			// Applied after the TestMode_* copy, so TestMode_RfCommMethodNum keeps the value from
			// before this override.
			if(Build.VERSION.SDK_INT < 10){//if system version lower that 2.3.3,should use createRfcommSocketToServiceRecord method
				BluetoothLog.w("BluetoothCommManager", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
				rfCommMethod = 3;
			}
			// ///////
			try {
			
				// /
				if (rfCommMethod == 1) {
					BluetoothLog.w("BluetoothCommManager",("RfCommMethod=" + rfCommMethod + "," + "phone model=" + Build.MODEL));
					method1Flag = 1;
					tmpSocket = ClsUtils.createInsecureRfcommSocketToServiceRecord(dev.getClass(), dev,SPP_UUID);
					

				}

				// //
				else if (rfCommMethod == 2) {
					BluetoothLog.w("BluetoothCommManager",
							("RfCommMethod=" + rfCommMethod + "," + "phone model=" + Build.MODEL));
					connectAttempts = 1;
					tmpSocket = ClsUtils.createInsecureRfcommSocket(dev.getClass(), dev, 6);
					
				} 
				// ///////////////
				else if (rfCommMethod == 3) {
					BluetoothLog.w("BluetoothCommManager",("RfCommMethod=" + rfCommMethod + "," + "phone model=" + Build.MODEL));
					method3Flag = 1;
					tmpSocket = dev.createRfcommSocketToServiceRecord(SPP_UUID);
					
				} 
				// //////////
				else {
					// Any value other than 1, 2 or 3, including the unset -1, falls back to method
					// 3 and is stored as 3.
					BluetoothLog.w("BluetoothCommManager", "RfCommMethod is default,phone model=" + Build.MODEL);
					method3Flag = 1;
					rfCommMethod = 3;
					tmpSocket = dev.createRfcommSocketToServiceRecord(SPP_UUID);
					
				}

				// ////////
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager", "create() failed", e);
			} catch (IllegalArgumentException e) {
				BluetoothLog.e("BluetoothCommManager", "IllegalArgumentException-", e);
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				BluetoothLog.e("BluetoothCommManager", "NoSuchMethodException-", e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				BluetoothLog.e("BluetoothCommManager", "IllegalAccessException-", e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				BluetoothLog.e("BluetoothCommManager", "InvocationTargetException-", e);
				e.printStackTrace();
			}
			socket = tmpSocket;
		}

	}
	
	private class ScanTimeoutTask extends TimerTask{
		@Override
		public void run(){
			// Runs on the timer thread, not the main thread.
			BluetoothLog.e("BluetoothCommManager", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}
	
	public interface PasskeyCallBack{
		public void onPasskey(int passkey);
	}

}
