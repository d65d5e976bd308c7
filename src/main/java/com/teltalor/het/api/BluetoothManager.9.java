package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bluetooth implementation of the communication manager: bonds with a device, sets up the
 * connection on a worker thread, and runs control and unpack threads once the link is open.
 */
@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {
	    private final static byte STX = 2;
	    
	    public final static int MODE_MASTERSLAVE = 0;
	    public final static int MODE_DUPLEX = 1;
	    
	    private enum ProgressState {NOTSTART,START,FINISHED}
	    
	    private int commMode = -1;
	    
	    private Lock mSendingLock = null;
	    private Lock msocketLock = null;
	    private boolean mOpenState = false;
	    private boolean mSendingState = false;
	    
	    private SetupConnectionThread mSetupConnectionThread  ;
	    private boolean mSetupConnectionSuccess = false;
	    private ConditionVariable mSetupConnectionCondition = null;
	    private ConditionVariable mSetupBondCondition = null;
	    private CommunicationCallBack mCallback = null;
	    private static Context mContext;
	    
	    private BluetoothAdapter mBtAdapter ;
	    
	    private HandlerThread broadcastThread = null;
	    private Handler broadcastHandler = null;
	    private static boolean ConnectStateReceiverRegistered = false;
	    private HandlerThread broadcastThreadConnect = null;
	    private Handler broadcastHandlerConnect = null;
	    
	    private static boolean readBlockFlag = false;
	    private static BluetoothDevice btDeviceCmp = null;
	    private static boolean TestMode_notDelay = false;
	    
	    private boolean openFailedReturned = false;
	    private boolean bondedLastTime = false;
	    private boolean lrcError = false;
	    private boolean isSearchComplete = false;
	    private boolean lastStateIsConnected = false;
	    private static boolean closeDevice = false;
	    
	    /**
	     * Default -1 takes the bonding path on open; 0 makes open connect without bonding.
	     */
	    private short needPair = (short)-1;
	    /**
	     * Reset to -1 on every open; set to 0 when the connection goes ahead without a completed
	     * bond.
	     */
	    private short needPair_adjust = (short)-1;
	    
	    private CtrlThread mCtrlThread = null;
	    private UnpackDataThread mUnpackDataThread = null;
	    private ConditionVariable mSetupThreadCancelCondition = null;
	    
	    private int repeatCount = 0;
	    private String pinCode = "0000";
	    private boolean needSetpin = false;
	    private String identifiers = null;
	    private boolean reconnected = false;
	    private int reconnectSendRepeatCount = 0;
	    
	    private boolean userCloseDevice = false; /*当reconnect过程中，用户调用了closeDevice*/
	    
	    private boolean isreconnectOpen = false;
	    
	    private BluetoothDevice btDevice = null;
	    private int creabBondCount = 0;
	    private int bondState = 0;
	    private boolean isOpenWithPara = false;
	    
	    private Timer mScanTimeoutTimer = null;
	    

	    /**
	     * Frame parser state, advanced one byte at a time in this order: STX, type, frame number
	     * high then low byte, length high then low byte, data, LRC, ETX.
	     */
	    private UnpackState curUnpackState = UnpackState.STX;
	    private enum UnpackState{
	    	STX,FRAMETYPE,FRAMENUMBER_HI,FRAMENUMBER_LO,FRAMELENGTH_HI,FRAMELENGTH_LO,FRAMEDATA,FRAMELRC,FRAMEETX
	    }
	    
	    private ArrayList<Byte> rawDataList = new ArrayList<Byte>();
	    private ArrayList<Byte> dataList = new ArrayList<Byte>();
	    private CommFrame commFrame = null;
	    private byte calcLRC = 0;
	    private Object unpackObjectLock_data = new Object();
	    
	    private boolean isBreakOpenProcess = false;
  	    
	    private boolean pairing = false;


		/**
		 * Opens a Bluetooth link to the device at the given address, optionally pairing first with
		 * pinCode, and blocks until the link is set up or a timeout expires. Returns 0 when open
		 * (or already open), -1 for an invalid address, -2 for any setup failure, and -3 for an
		 * unsupported mode or when the 60 s connection wait ran out. mSendingLock is held for the
		 * whole call, so every return path must unlock it first.
		 */
		@Override
    	public synchronized int openDeviceWithSetpin(String identifiers ,String pinCode,CommunicationCallBack mCallback,CommunicationMode mode) {
    		mSendingLock.lock();
    		// An already open link is kept as is; none of the state below is reset.
    		if(mOpenState) {
    			mSendingLock.unlock();
    			return 0;
    		}
    		
    		BluetoothLog.w("BluetoothCommManager", "openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
    		BluetoothLog.w("BluetoothCommManager", "mac="+identifiers);
    		if(mode == CommunicationMode.MODE_DUPLEX){
    			commMode =  MODE_DUPLEX;
    			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");
    		}
    		else if(mode == CommunicationMode.MODE_MASTERSLAVE){
    			commMode =  MODE_MASTERSLAVE;
    			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
    		}
    		else{
    			BluetoothLog.w("BluetoothCommManager", "opening device--CommunicationMode error");
    			mSendingLock.unlock();
    			return -3;
    		}
    		isSearchComplete = true;
    		
    		stopSearchDevices();  
    		
    		needSetpin = true;
    		this.pinCode = pinCode;
    		
    		this.identifiers = identifiers;
    		this.mCallback = mCallback;
    		reconnected = false;
    		repeatCount = 0;
    		reconnectSendRepeatCount = 0;
    		mDeviceState_temp = -1;
    		
    		isreconnectOpen = false;
    		
    		// A fresh condition for each open, so a signal left over from an earlier bond attempt
    		// cannot end this wait early.
    		mSetupBondCondition = new ConditionVariable();
    		creabBondCount = 0;

    		isBreakOpenProcess = false;
    		readBlockFlag = false;
    		
    		pairing = false;
    		
    		// A new socket lock for each open, so nothing still holding the previous one affects
    		// this session.
    		msocketLock = new ReentrantLock();
    		
    		closeDevice = false;
    		
    		openFailedReturned = false;
    		lrcError = false;
    		lastStateIsConnected = false;
    		
    		bondState = 0;
    		
    		needPair_adjust = -1;
    		
    		isOpenWithPara = false;
    		
    		if(mScanTimeoutTimer != null){
    			BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--5");
    			mScanTimeoutTimer.cancel();
    			mScanTimeoutTimer = null;
    		}
 
    		// The unpacker state is reset under the same lock the unpack thread uses, so it never
    		// sees a half reset frame from the previous session.
    		synchronized (unpackObjectLock_data) {
				curUnpackState = UnpackState.STX;
				
				rawDataList.clear();
				dataList.clear();
				commFrame = new CommFrame();
				calcLRC = 0;
			}
    		
    		// The address is validated only after the per-open state is reset, so a rejected call
    		// still leaves that state cleared.
    		if(!BluetoothAdapter.checkBluetoothAddress(identifiers)){
    			BluetoothLog.e("BluetoothCommManager", "bluetooth device is not legal,"+identifiers);
    			mSendingLock.unlock();
    			return -1;
    		}

    		mBtAdapter = mBluetoothAdapter;
    		BluetoothDevice device = mBtAdapter.getRemoteDevice(identifiers);
    		
    		btDevice = device;
    		btDeviceCmp = device;
    		
    		if(!mBtAdapter.isEnabled()) {
    			
    			BluetoothLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");

    			// The state-change receiver is registered on its own handler thread before
    			// enable() is called, so the ON broadcast cannot be missed.
    			HandlerThread openBtThread = new HandlerThread("BluetoothOPThread");
    			openBtThread.start();
    			Handler openBtThreadHandler = new Handler(openBtThread.getLooper());
    			
    			
    			try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
    			
    			try{
    				mContext.registerReceiver(sBluezStateReceiver,
    						new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),null,openBtThreadHandler);
    			}catch(IllegalStateException e){
    				e.printStackTrace();
    				BluetoothLog.e("BluetoothCommManager", "IllegalStateException--1-4-");
    				
    				openBtThread.quit();
    				mSendingLock.unlock();
    				return -2;
    			}catch(Exception e1){
    				e1.printStackTrace();
    				
    				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--11--");
    				
    				openBtThread.quit();
    				mSendingLock.unlock();
    				return -2;
    			}
    			if(!mBtAdapter.enable()) {
    				BluetoothLog.e("BluetoothCommManager", "Bluetooth is opening failed !");
    				
					try{
						mContext.unregisterReceiver(sBluezStateReceiver);
					}catch (IllegalArgumentException e) {
						BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
					}
					catch(Exception e1){
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--33--");
					}
    				
    				openBtThread.quit();
    				mSendingLock.unlock();
    				return -2;
    			}
    			
    			// Waits at most 10 s for the adapter to come on; close() re-arms the condition so
    			// the next wait blocks again.
    			sOpenBluetoothCondition.block(10000);
    			sOpenBluetoothCondition.close();
    			
					try{
						mContext.unregisterReceiver(sBluezStateReceiver);
					}catch (IllegalArgumentException e) {
						BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
					}
					catch(Exception e1){
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--34--");
					}
    			
    			openBtThread.quit();
    			// The adapter state flag is read only after the receiver has been removed, whether
    			// the wait ended early or timed out.
    			if(!sOpenBluetoothSuccess) {
    				mSendingLock.unlock();
    				return -2;
    			}
    		}
    		
    		// An ongoing discovery is cancelled because it slows down RFCOMM connections on
    		// Android.
    		if(mBtAdapter.isDiscovering()) {
    			BluetoothLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
    			mBtAdapter.cancelDiscovery();
    		}
    		
    		
    		
    		broadcastThread = new HandlerThread("acmealexbluetoothmangerbroadcastthread");
    		broadcastThread.start();
    		broadcastHandler = new Handler(broadcastThread.getLooper());
    		
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// Maximum priority lets this receiver handle the ordered pairing-request broadcast
			// before lower-priority receivers.
			filter.setPriority(Integer.MAX_VALUE);
			
			try{
				mContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
			}catch(IllegalStateException e){
				e.printStackTrace();
				
				BluetoothLog.e("BluetoothCommManager", "IllegalStateException--2-4-");
				
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}catch(Exception e1){
				e1.printStackTrace();
				
				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--12--");
				
				broadcastThread.quit();
				mSendingLock.unlock();
				return -2;
			}
			
			userCloseDevice = false;
			
			BluetoothLog.w("BluetoothCommManager", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			// The connect-state receiver is tracked by a static flag shared across instances.
			// Unregistering first clears a stale registration; IllegalArgumentException just means
			// none existed.
			if(ConnectStateReceiverRegistered == false){
				
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered = false;
				}catch (IllegalArgumentException e) {
					  BluetoothLog.w("BluetoothCommManager", "Receiver not registered--9--");
				}
				catch(Exception e1){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--35--");
				}
					
				broadcastThreadConnect = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();
				broadcastHandlerConnect = new Handler(broadcastThreadConnect.getLooper());
				
				IntentFilter filter_temp = new IntentFilter();
				filter_temp.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				filter_temp.setPriority(Integer.MAX_VALUE);
					
				try{
					mContext.registerReceiver(bluetoothConnectStateRequest, filter_temp, null, broadcastHandlerConnect);
				}catch(IllegalStateException e){
					e.printStackTrace();
					
					BluetoothLog.e("BluetoothCommManager", "IllegalStateException--3-4-");
					
					// The pairing receiver registered just above is undone too, so a failed open
					// leaves no receivers or handler threads behind.
					broadcastThread.quit();
						
					try{
						mContext.unregisterReceiver(bluetoothPairingRequest);
					}catch (IllegalArgumentException e1) {
						BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
					}
					catch(Exception e1){
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--36--");
					}
						
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				}catch(Exception e1){
					e1.printStackTrace();
					
					BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--14--");
					
					broadcastThread.quit();
						
					try{
						mContext.unregisterReceiver(bluetoothPairingRequest);
					}catch (IllegalArgumentException e) {
						BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
					}
					catch(Exception e2){
						BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--36--");
					}
						
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				}
					
				ConnectStateReceiverRegistered = true;
			}
    		
    		mSetupConnectionSuccess = false;
    		mSetupConnectionThread = new SetupConnectionThread(device);
    		
    		BluetoothLog.w("BluetoothCommManager", "opendevice()--cancelDiscovery");
			mBtAdapter.cancelDiscovery();  			
    		
    		
    		BluetoothLog.w("BluetoothCommManager", "phone model="+Build.MODEL); 
    		
    		// needPair of 0 skips bonding entirely and connects at once; the default -1 takes the
    		// bonding path.
    		if(needPair == 0x00){ 
    			BluetoothLog.w("BluetoothCommManager", "par file indicate this phone can not pair here.");
    			
    			mSetupConnectionThread.setDaemon(true);
    			mSetupConnectionThread.start();
    			
    			setDeviceState(1);
    			
    		}
    		else if(device.getBondState() == BluetoothDevice.BOND_NONE){
        				
        				bondedLastTime = false;
        				
        		    	try {
        					// A createBond call that reports failure does not abort the open; the
        					// connection is attempted without a bond.
        					if( !ClsUtils.createBond(device.getClass(), device) ){
        						BluetoothLog.e("BluetoothCommManager", "ClsUtils.createBond fail.");
        						mSetupConnectionThread.setDaemon(true);
	    						mSetupConnectionThread.start();
	    						
	    						setDeviceState(1);
        					}
        					else{
        						BluetoothLog.w("BluetoothCommManager", "opendevice()--wait pair");
        						// Waits up to 40 s for the bond-state receiver; block is true only
        						// if the condition was opened before the timeout.
        						boolean block = mSetupBondCondition.block(40000);
        						mSetupBondCondition.close();
        						
        						mSetupBondCondition = null;
        						
        						if(device.getBondState() == BluetoothDevice.BOND_BONDED){
        							mSetupConnectionThread.setDaemon(true);
            						mSetupConnectionThread.start();
            						
            						setDeviceState(1);
        						}
        						else{
        						
	        						BluetoothLog.d("BluetoothCommManager", "pairing="+ pairing+",block ret="+block+",creabBondCount="+creabBondCount);
	        						// A finished wait or an active pairing without a bond means
	        						// pairing failed or the PIN was wrong. This aborts, unless
	        						// createBond has been attempted 6 or more times and no pairing
	        						// is active. In that case, and also when the wait simply timed
	        						// out, the connection goes ahead with needPair_adjust set to
	        						// 0.
	        						if( pairing == true || block == true){
	    	    						if( pairing == true || creabBondCount < 6 ){
	    									
	    									//finish Thread
	    									broadcastThread.quit();
	    	    							
	    	    							try{
	    	    								mContext.unregisterReceiver(bluetoothPairingRequest);
	    	    							}catch (IllegalArgumentException e) {
	    	    								BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
	    	    							}
	    	    							catch(Exception e1){
	    	    								BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--37--");
	    	    							}
	    	    							
	    	        						if( broadcastThreadConnect != null){
	    								    	broadcastThreadConnect.quit();
	    								    	broadcastThreadConnect= null;
	    	        						}else
	    								    	BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
	    	    							
	    	    							try{
	    	    								mContext.unregisterReceiver(bluetoothConnectStateRequest);
	    	    								ConnectStateReceiverRegistered = false;
	    	    							}catch (IllegalArgumentException e) {
	    	    								  BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
	    	    							}
	    	    							catch(Exception e1){
	    	    								BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--38--");
	    	    							}
	    									
	    									setDeviceState(0);

	    						        	// The setup thread may not have been started yet.
	    						        	// cancel3 runs before interrupt so its connection work
	    						        	// is stopped before the thread is woken.
	    						        	if(mSetupConnectionThread != null){
	    						        		mSetupConnectionThread.cancel3();

	    						        		{
	    						        			SetupConnectionThread thread_temp = mSetupConnectionThread;
	    						        			String tag = "BluetoothCommManager";
	    						        			try{
	    						        				thread_temp.interrupt();
	    						        			}
	    						        			catch(Exception e1){
	    						        				BluetoothLog.w(tag, "Exception-1-"+ "thread_temp.interrupt Exception:"+e1);
	    						        			}
	    						        		}

	    						        		mSetupConnectionThread = null;
	    						        	}
	    						        	
	    						        	try {
	    										Thread.sleep(100);
	    									} catch (InterruptedException e) {
	    										e.printStackTrace();
	    									}
	    							    	
	    						        	BluetoothLog.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
	    						    		mSendingLock.unlock();
	    	    							return -2;
	    								}
	    								else{
	    									needPair_adjust = 0;
	    									mSetupConnectionThread.setDaemon(true);
		            						mSetupConnectionThread.start();

		            						setDeviceState(1);
	    								}
	        						}
	        						else{
	        							needPair_adjust = 0;
	        							
	        							mSetupConnectionThread.setDaemon(true);
			            				mSetupConnectionThread.start();
	    	        					
			            				setDeviceState(1);
	        						}
        						}
        					}
        				
    	    		} catch (Exception e) {
    					e.printStackTrace();
    					BluetoothLog.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
    					
    					if(mSetupConnectionThread != null)	{
    						mSetupConnectionThread.setDaemon(true);
    						mSetupConnectionThread.start();
    						
    						setDeviceState(1);
    					}
    					else{
    						BluetoothLog.e("BluetoothCommManager", "mSetupConnectionThread=null--4--");
    						
							//finish Thread
							broadcastThread.quit();
							
							try{
								mContext.unregisterReceiver(bluetoothPairingRequest);
							}catch (IllegalArgumentException e1) {
								BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
							}
							catch(Exception e2){
								BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--37--");
							}
							
							if( broadcastThreadConnect != null){
						    	broadcastThreadConnect.quit();
						    	broadcastThreadConnect= null;
							}else
						    	BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
							
							try{
								mContext.unregisterReceiver(bluetoothConnectStateRequest);
								ConnectStateReceiverRegistered = false;
							}catch (IllegalArgumentException e1) {
								  BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
							}
							catch(Exception e2){
								BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--38--");
							}
							
							setDeviceState(0);
							
				        	if(mSetupConnectionThread != null){
				        		mSetupConnectionThread.cancel3();

				        		{
				        			SetupConnectionThread thread_temp = mSetupConnectionThread;
				        			String tag = "BluetoothCommManager";
				        			try{
				        				thread_temp.interrupt();
				        			}
				        			catch(Exception e1){
				        				BluetoothLog.w(tag, "Exception-1-"+ "thread_temp.interrupt Exception:"+e1);
				        			}
				        		}

				        		mSetupConnectionThread = null;
				        	}
				        	
				        	try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
							BluetoothLog.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
	    					mSendingLock.unlock();
							return -2;
    					}	
    				}   		
    		}
    		else{
    			

    			bondedLastTime = true;
    			
    			BluetoothLog.w("BluetoothCommManager", "bonded last time, connect directly");
    			
    			mSetupConnectionThread.setDaemon(true);
    			mSetupConnectionThread.start();
    			
    			setDeviceState(1);
    		}
    		
    		long currentTime = System.currentTimeMillis();
    		
    		// Waits up to 60 s for the setup thread to report; timeSpan is kept to tell a timeout
    		// from an early failure.
    		mSetupConnectionCondition.block(60000);
    		long timeSpan = System.currentTimeMillis() - currentTime;
    		mSetupConnectionCondition.close();
    		TestMode_notDelay = false;
    		//finish Thread
    		broadcastThread.quit();
    		
    		try{
    			mContext.unregisterReceiver(bluetoothPairingRequest);
    		}catch (IllegalArgumentException e) {
				BluetoothLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
			}
			catch(Exception e1){
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--39--");
			}
    		
    		if(mSetupConnectionSuccess) {
    			// A connection that succeeded after the user broke off the open is closed again
    			// and reported as a failure.
    			if(isBreakOpenProcess == true){
    				BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
    				
    				closeResourceInner();
    				
    				mSendingLock.unlock();
    				return -2;
    				
    			}
    			BluetoothLog.e("BluetoothCommManager", "creat CtrlThread");
    			// Both worker threads are started and given 100 ms before mOpenState turns true,
    			// so callers that see the link as open have threads ready to serve it.
    			mCtrlThread = new CtrlThread();
    			mCtrlThread.start();
    			BluetoothLog.e("BluetoothCommManager", "creat UnpackDataThread");
    			mUnpackDataThread = new UnpackDataThread();
    			mUnpackDataThread.start();
    			try {
					Thread.sleep((long)100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			mOpenState = true;
    			mSendingState = false;
    			
    			setDeviceState(2);
    			
    			mSetupConnectionThread = null;
    			
    			BluetoothLog.e("BluetoothCommManager", "connecting bluetooth success");
    			mSendingLock.unlock();
    			return 0;	
    		}
    		else{
    			
    			BluetoothLog.e("BluetoothCommManager", "mSetupConnectionSuccess="+mSetupConnectionSuccess);
    			
    			if( broadcastThreadConnect != null){
			    	broadcastThreadConnect.quit();
			    	broadcastThreadConnect= null;
    			}else
			    	BluetoothLog.w("BluetoothCommManager", "broadcastThreadConnect=null");
    			
    			try{
    				mContext.unregisterReceiver(bluetoothConnectStateRequest);
    				ConnectStateReceiverRegistered = false;
    			}catch (IllegalArgumentException e) {
    				  BluetoothLog.w("BluetoothCommManager", "Receiver not registered--133--");
    			}
    			catch(Exception e1){
    				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--40--");
    			}
    			openFailedReturned = true;
    			
    			setDeviceState(0);
    			
    			if(mSetupConnectionThread != null){

    				// cancel the setup thread on a helper thread and wait up to 10 s for it
    				new Thread(){
						@Override
						public void run() {
							mSetupConnectionThread.cancel3();
							
							mSetupThreadCancelCondition.open();
						}
    				}.start();
    				
    				mSetupThreadCancelCondition.block(10000);
    				mSetupThreadCancelCondition.close();
    				
    				
		    		{

		    			SetupConnectionThread thread_temp = mSetupConnectionThread;
		    			String tag = "BluetoothCommManager";
		    			try{
		    				thread_temp.interrupt();
		    			}
		    			catch(Exception e){
		    				BluetoothLog.w(tag, "Exception-1-"+ "thread_temp.interrupt Exception:"+e);
		    			}

		    		}

    				
    				mSetupConnectionThread = null;    				
    			}
    			
    			
    			
    			try {
					Thread.sleep((long)100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

    			BluetoothLog.e("BluetoothCommManager", "connecting bluetooth failed");
    			mSendingLock.unlock();
    			
    			// The 60 s wait above, measured with 1 s of slack, marks the attempt as a timeout
    			// (-3); anything shorter is a plain failure (-2).
    			if(timeSpan > 59000){
    				return -3;
    			}
    			else{
    				return -2;
    			}
    		}
       }
		
	
	    /**
	     * Reset to -1 on every open.
	     */
	    private int mDeviceState_temp = -1;
	    private BluetoothAdapter mBluetoothAdapter = null;
	    
	    /**
	     * Read after the adapter-enable wait in openDeviceWithSetpin; open fails with -2 when it
	     * is false.
	     */
	    private boolean sOpenBluetoothSuccess = false;
	    private ConditionVariable sOpenBluetoothCondition = null;
}
