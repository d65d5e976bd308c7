package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.utils.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bluetooth link to the device, opened by MAC address. Sending, connection setup, frame unpacking
 * and the download handshake share the state below, so most fields are reset on every open or
 * download.
 */
@SuppressLint("DefaultLocale") public class BluetoothManager extends CommunicationManagerBase{
	private static final String TAG="BluetoothCommManager";
	private static Context mContext;
	private static boolean ConnectStateReceiverRegistered=false;
	private BluetoothAdapter mBtAdapter;
	private static boolean readBlockFlag=false;
	private static final byte STX=0x02;
	private static boolean closeDevice=false;
	private static BluetoothDevice btDeviceCmp=null;
	private SetupConnectionThread mSetupConnectionThread;
	private boolean bAbroadVersion=false;
	private Lock mSendingLock=null;
	private Lock msocketLock=null;
	private boolean mOpenState=false;
	private boolean mSendingState=false;
	private boolean mSetupConnectionSuccess=false;
	private ConditionVariable mSetupConnectionCondition=null;
	private HandlerThread broadcastThread=null;
	private Handler broadcastHandler=null;
	private HandlerThread broadcastThreadConnect=null;
	private Handler broadcastHandlerConnect=null;
	private boolean openFailedReturned=false;
	private boolean lrcError=false;
	private short needPair_adjust=-1;
	
	private CtrlThread mCtrlThread=null;
	private UnpackDataThread mUnpackDataThread=null;
	private ConditionVariable mSetupThreadCancelCondition=null;
	private boolean userCloseDevice=false;
	private boolean isreconnectOpen=false;
	private int bondState=0;
	private enum RunState{
		NOTSTART,
		START,
		FINISHED
	}
	/**
	 * downLoad sets START and END itself. RECEIVE, TIMEOUT and ERROR are read after the wait on
	 * mDownLoadCondition to pick the next step.
	 */
	private enum DownloadState{
		DOWNLOAD_START,
		DOWNLOAD_END,
		DOWNLOAD_SEND_OK,
		DOWNLOAD_RECEIVE,
		DOWNLOAD_TIMEOUT,
		DOWNLOAD_ERROR
	}
	// states of the frame unpacking state machine
	private enum UnpackState{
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
	private boolean isOpenWithPara=false;
	private UnpackState curUnpackState=UnpackState.STX;
	private ArrayList<Byte> rawDataList=new ArrayList<Byte>();
	private ArrayList<Byte> dataList=new ArrayList<Byte>();
	private CommFrame commFrame=null;
	private byte calcLRC=0;
	private Object unpackObjectLock_data=new Object();
	private boolean needWaitDataTimeout=true;
	private int mDeviceState_temp=-1;
	private boolean sOpenBluetoothSuccess=false;
	private ConditionVariable sOpenBluetoothCondition=null;
	private BluetoothAdapter mBluetoothAdapter=null;
	private List<Byte> dataArray;
	private ConditionVariable mDownLoadCondition;
	private byte[] downloadRcvData;
	private int downloadRcvLen;
	private boolean downloadFlag;
	private boolean downloadSendFramFlag;
	private DownloadCallback dlCallback;
	private DownloadCallback dlCallback_temp;
	private boolean bDownloadSuspend;
	private DownloadState mDownloadState;

	/**
	 * Reopens the connection to the device with the given address.
	 * @return 0 on success, -1 for an invalid address, -2 on failure, -3 when connecting timed out
	 */
		private synchronized int openDeviceForReconnect(String phystr){
			// Held for the whole open, so no data can be sent while the link is set up. Every
			// return path below must unlock it first.
			mSendingLock.lock();
			if (mOpenState) {
				mSendingLock.unlock();
				return 0;
			}
			BluetoothLog.w(TAG, "openDeviceForReconnect(String identifiers)");
			BluetoothLog.w(TAG, "mac="+phystr);
			// The unpacker is reset in one block under its lock, so no half-parsed frame from the
			// last link is carried into the new one.
			synchronized (unpackObjectLock_data) {
				curUnpackState=UnpackState.STX;
				rawDataList.clear();
				dataList.clear();
				commFrame=new CommFrame();
				calcLRC=0;
			}
			mDeviceState_temp=-1;
			isreconnectOpen=true;
			readBlockFlag=false;
			msocketLock=new ReentrantLock();
			closeDevice=false;//刷新closedevice 状态
			openFailedReturned=false;
			lrcError=false;
			bondState=0;
			needPair_adjust=-1;
			isOpenWithPara=false;
			
			// Checked first because getRemoteDevice throws IllegalArgumentException on a malformed
			// address.
			if (!BluetoothAdapter.checkBluetoothAddress(phystr)) {
				BluetoothLog.e(TAG, "bluetooth device is not legal,"+phystr);
				mSendingLock.unlock();
				return -1;
			} else{
				mBtAdapter = mBluetoothAdapter;
				btDeviceCmp = mBtAdapter.getRemoteDevice(phystr);
		
				if(!mBtAdapter.isEnabled()){
					BluetoothLog.e(TAG, "Bluetooth is not open,opening now!");
					HandlerThread Ht = new HandlerThread("BluetoothOPThread");
					Ht.start();
			        Handler threadHandler=new Handler(Ht.getLooper());
			        try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					try{
						// The state receiver must be registered before enable(), or the state
						// change could arrive before anyone is listening.
						mContext.registerReceiver(sBluezStateReceiver,
							      new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),null,threadHandler);
					}catch(IllegalStateException e){
						e.printStackTrace();
						BluetoothLog.e(TAG, "IllegalStateException--1-6-");
						Ht.quit();
						mSendingLock.unlock();
						return -2;
					}catch(Exception e){
						e.printStackTrace();
						BluetoothLog.e(TAG, "registerReceiver-unknow Exception catched--18--");
						Ht.quit();
						mSendingLock.unlock();
						return -2;
					}
					
					boolean enableOK=mBtAdapter.enable();
					if(!enableOK){
						BluetoothLog.e(TAG, "Bluetooth is opening failed !");
						try{
							mContext.unregisterReceiver(sBluezStateReceiver);
						}catch(java.lang.IllegalArgumentException e){
							BluetoothLog.w(TAG, "IllegalArgumentException");
						}catch(Exception e){
							BluetoothLog.w(TAG, "--unknown Exception catched--49--");
						}
						Ht.quit();
						mSendingLock.unlock();
						return -2;
						
					}
					// Waits at most 10 s for the adapter to report its new state. Success is
					// judged only by sOpenBluetoothSuccess, not by whether the wait timed out.
					sOpenBluetoothCondition.block(10000);
					// A ConditionVariable stays open once opened, so it is closed again here for
					// the next open to block.
					sOpenBluetoothCondition.close();
					try{
						mContext.unregisterReceiver(sBluezStateReceiver);
					}catch(IllegalArgumentException e){
						BluetoothLog.w(TAG, "IllegalArgumentException");
					}catch(Exception e){
						BluetoothLog.w(TAG, "--unknown Exception catched--50--");
					}
					Ht.quit();

					if(!sOpenBluetoothSuccess){
						mSendingLock.unlock();
						return -2;
					}
					
				}
				
				// Discovery is cancelled because a running scan slows down or breaks connection
				// setup.
				if(mBtAdapter.isDiscovering()){
					BluetoothLog.e(TAG, "is discovering, cancelDisCovery");
					mBtAdapter.cancelDiscovery();
				}
				
				broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
				broadcastThread.start();
		        broadcastHandler=new Handler(broadcastThread.getLooper());
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
				// Highest priority, so this receiver sees the pairing request before lower
				// priority receivers.
				intentFilter.setPriority(Integer.MAX_VALUE);
				
				try{
					mContext.registerReceiver(bluetoothPairingRequest, intentFilter,null,broadcastHandler);
				}catch(IllegalStateException e){
					e.printStackTrace();
					BluetoothLog.e(TAG, "IllegalStateException--2-6-");
					broadcastThread.quit();
					mSendingLock.unlock();
					return -2;
				}catch(Exception e){
					e.printStackTrace();
					BluetoothLog.e(TAG, "registerReceiver-unknow Exception catched--19--");
					broadcastThread.quit();
					mSendingLock.unlock();
					return -2;
				}
				userCloseDevice=false;//刷新closedevice 状态
			}
			
			BluetoothLog.w(TAG, "opendeviceForReconnect()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			// Any stale registration is removed first. An IllegalArgumentException here only means
			// none was registered.
			if(!ConnectStateReceiverRegistered){
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered=false;
				}catch(java.lang.IllegalArgumentException e){
					BluetoothLog.w(TAG, "Receiver not registered--10--");
				}catch(Exception e){
					BluetoothLog.w(TAG, "--unknown Exception catched--51--");
				}
				broadcastThreadConnect = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();
		        broadcastHandlerConnect=new Handler(broadcastThreadConnect.getLooper());
				IntentFilter intentFilterConnect = new IntentFilter();
				intentFilterConnect.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
				intentFilterConnect.setPriority(Integer.MAX_VALUE);
				
				try{
					mContext.registerReceiver(bluetoothConnectStateRequest, intentFilterConnect,null,broadcastHandlerConnect);
				}catch(IllegalStateException e){
					// If the disconnect receiver fails, the pairing receiver and both threads are
					// undone too, so a failed open leaves no receivers behind.
					e.printStackTrace();
					BluetoothLog.e(TAG, "IllegalStateException--3-6-");
					broadcastThread.quit();
					
					try{
						mContext.unregisterReceiver(bluetoothPairingRequest);
					}catch(IllegalArgumentException ee){
						BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
					}catch(Exception ee){
						BluetoothLog.w(TAG, "--unknown Exception catched--52--");
					}
					
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				}catch(Exception e){
					e.printStackTrace();
					BluetoothLog.e(TAG, "registerReceiver-unknow Exception catched--20--");
					broadcastThread.quit();
					
					try{
						mContext.unregisterReceiver(bluetoothPairingRequest);
					}catch(IllegalArgumentException ee){
						BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
					}catch(Exception ee){
						BluetoothLog.w(TAG, "--unknown Exception catched--52--");
					}
					
					broadcastThreadConnect.quit();
					mSendingLock.unlock();
					return -2;
				}
				ConnectStateReceiverRegistered=true;
			}
	//进行连接，单次连接超时60 秒
			mSetupConnectionSuccess=false;
			this.mSetupConnectionThread=new SetupConnectionThread(btDeviceCmp);
			this.mSetupConnectionThread.setDaemon(true);
			this.mSetupConnectionThread.start();
			// Device state 1 means connecting. It becomes 2 on success and 0 on failure.
			setDeviceState(1);
			long start=System.currentTimeMillis();
			// The setup thread gets at most 60 s. The condition is closed right after so the next
			// open blocks again.
			mSetupConnectionCondition.block(60*1000);
	        mSetupConnectionCondition.close();
	        long end=System.currentTimeMillis();
	        // The pairing receiver is only needed while the link is being set up, so it is removed
	        // whatever the outcome. The disconnect receiver stays only on success.
	        broadcastThread.quit();
	        try{
	        	mContext.unregisterReceiver(bluetoothPairingRequest);
	        }catch(IllegalArgumentException ee){
	        	BluetoothLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--16");
			}catch(Exception ee){
				BluetoothLog.w(TAG, "--unknown Exception catched--53--");
			}
			
	        
	        if(mSetupConnectionSuccess){//连接成功
				BluetoothLog.e(TAG, "creat CtrlThread");
				mCtrlThread=new CtrlThread();
				mCtrlThread.start();
				
				BluetoothLog.e(TAG, "creat UnpackDataThread");
				mUnpackDataThread=new UnpackDataThread();
				mUnpackDataThread.start();
				
				// The control and unpack threads get a short start before mOpenState allows data
				// to be sent.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				mOpenState=true;//connect success,the mOpenState is true,can send data
				mSendingState=false;// the status of send data is false,can send data now 
				this.mSetupConnectionThread=null;
				
				BluetoothLog.e(TAG, "connecting bluetooth success");
				setDeviceState(2);
				mSendingLock.unlock();
				return 0;
			}
			else{
				BluetoothLog.e(TAG, "mSetupConnectionSuccess="+mSetupConnectionSuccess);
				
				if(broadcastThreadConnect!=null){
					broadcastThreadConnect.quit();
					broadcastThreadConnect=null;
				}else
					BluetoothLog.w(TAG, "broadcastThreadConnect=null");
				
				
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered=false;
				}catch(java.lang.IllegalArgumentException e){
					BluetoothLog.w(TAG, "Receiver not registered--133--");
				}catch(Exception e){
					BluetoothLog.w(TAG, "--unknown Exception catched--54--");
				}
				
				openFailedReturned=true;
				setDeviceState(0);
				if(mSetupConnectionThread!=null){
					// cancel3 runs on a helper thread, so a cancel that hangs holds this method
					// for at most the 10 s wait below.
					new Thread(){
						@Override
						public void run() {
							mSetupConnectionThread.cancel3();
							mSetupThreadCancelCondition.open();
						}
					}.start();
					mSetupThreadCancelCondition.block(10000);
					mSetupThreadCancelCondition.close();
					
					try{
						mSetupConnectionThread.interrupt();
					}catch(Exception e){
						BluetoothLog.w(TAG, "Exception-1-thread_temp.interrupt Exception:"+e);
					}
					mSetupConnectionThread=null;
				}
				BluetoothLog.e(TAG, "connecting bluetooth failed");
				mSendingLock.unlock();
				// A wait close to the full 60 s counts as a timeout. The 1 s margin allows for
				// timer slack. Example: 60002 ms gives -3, while a refusal after 5000 ms gives -2.
				if((end-start)>59000){
					return -3;
				}
				else return -2;
			}
			
		}

	/**
	 * Errors are reported through the callback on a new thread, never by return value. -6 means
	 * the device is not open, -7 means a download is already running, -3 means the handshake
	 * failed.
	 */
	@Override	public void downLoad(final String filePath, final DownloadCallback dlCallback_temp) {
		BluetoothLog.w(TAG, Util.getMethodLine()+"downLoad(path, dlCB) begin");
		this.dlCallback_temp=dlCallback_temp;
		bDownloadSuspend=false;//刷新标志，特指suspend情况下的刷新
	
		// This branch reports through the field dlCallback_temp. Later failures report through
		// dlCallback, which is set only once a download is accepted.
		if(!mOpenState){
			BluetoothLog.e(TAG, Util.getMethodLine()+"Device is not open");
			dataArray.clear();
			downloadFlag=false;
			downloadSendFramFlag=false;
			downloadRcvLen=0;
			needWaitDataTimeout=true;
			mDownloadState=DownloadState.DOWNLOAD_END;
			new Thread(){
				@Override
				public void run() {
					if(BluetoothManager.this.dlCallback_temp!=null)
						BluetoothManager.this.dlCallback_temp.onDownloadError(-6);
				}
			}.start();
			return;
		}else if(downloadFlag){
			BluetoothLog.e(TAG, Util.getMethodLine()+"is downloading state,you cann't download again");
			new Thread(){
				@Override
				public void run() {
					if(BluetoothManager.this.dlCallback_temp!=null)
						BluetoothManager.this.dlCallback_temp.onDownloadError(-7);
				}
			}.start();
			return;
		}else{
		
		mDownLoadCondition=new ConditionVariable();
		dlCallback=dlCallback_temp;
		
		// Set before either protocol path runs, so a second call is refused with -7 from here on.
		downloadFlag=true;
		mDownloadState=DownloadState.DOWNLOAD_START;
		needWaitDataTimeout=false;
		downloadSendFramFlag=false;
		downloadRcvLen=0;
		// The reply buffer is zeroed so bytes from an earlier reply cannot be read as the answer
		// to this one.
		for(int i=0;i<downloadRcvData.length;i++)
			downloadRcvData[i]=0x00;
		
		BluetoothLog.w(TAG, Util.getMethodLine()+"filePath="+filePath);
		
		// Without bAbroadVersion no handshake is tried, and the old protocol is used straight
		// away.
		if(!bAbroadVersion){
			BluetoothLog.w(TAG, Util.getMethodLine()+"bAbroadVersion=false,old protocal");
			downLoad_old(filePath,dlCallback_temp);
			return;
		}
		
		dataArray.clear();
		// One-byte request. The device's answer decides between the abroad protocol and the old
		// one.
		dataArray.add((byte)0x80);//抛出请求
		
		downloadSendFramFlag=false;
		needWaitDataTimeout=true;
		downloadRcvLen=0;
		for(int i=0;i<downloadRcvData.length;i++)
			downloadRcvData[i]=0x00;
		
		int i;
		// Allows 2000 for the send. A negative result means the request never went out, so the
		// download ends with -3.
		i=downloadSendData(dataArray,2000);
	    if(i<0)
	    {
	    	BluetoothLog.w(TAG, Util.getMethodLine()+"downloadSendData failed");
	    	dataArray.clear();
			downloadFlag=false;
			downloadSendFramFlag=false;
			downloadRcvLen=0;
			needWaitDataTimeout=true;
			mDownloadState=DownloadState.DOWNLOAD_END;
			new Thread(){
				@Override
				public void run() {
					if(dlCallback!=null)
						dlCallback.onDownloadError(-3);
				}
			}.start();
	    	return;
	    	
	    }else {
	    	BluetoothLog.w(TAG, Util.getMethodLine()+"mDownLoadCondition block");
	    	// The receiving side sets mDownloadState and opens the condition. After 10 s without
	    	// that, the state is whatever was last set.
	    	mDownLoadCondition.block(10000);
	    	mDownLoadCondition.close();
	    	BluetoothLog.w(TAG, Util.getMethodLine()+"mDownLoadCondition close");
	    	BluetoothLog.w(TAG, Util.getMethodLine()+"mDownloadState="+mDownloadState);
	    	// no answer to the request: the device only speaks the old protocol
	    	switch (mDownloadState) {
			case DOWNLOAD_RECEIVE:break;
			case DOWNLOAD_TIMEOUT:
				BluetoothLog.e(TAG, Util.getMethodLine()+"old protocal");
				downLoad_old(filePath,dlCallback_temp);
				return;
			case DOWNLOAD_ERROR:
				BluetoothLog.e(TAG, Util.getMethodLine()+"DOWNLOAD_ERROR");
				dataArray.clear();
				downloadFlag=false;
				downloadSendFramFlag=false;
				downloadRcvLen=0;
				needWaitDataTimeout=true;
				mDownloadState=DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if(dlCallback!=null)
							dlCallback.onDownloadError(-3);
					}
				}.start();
				return;
				
			// Any state other than RECEIVE, TIMEOUT or ERROR here, START included, is treated as a
			// failed handshake.
			default:
				BluetoothLog.e(TAG, Util.getMethodLine()+"default--DOWNLOAD_ERROR");
				dataArray.clear();
				downloadFlag=false;
				downloadSendFramFlag=false;
				downloadRcvLen=0;
				needWaitDataTimeout=true;
				mDownloadState=DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if(dlCallback!=null)
							dlCallback.onDownloadError(-3);
					}
				}.start();
				return;
			}

	    	// The answer must hold at least two bytes before its first two bytes are checked.
	    	if(downloadRcvLen<2)
	    	{
	    		BluetoothLog.e(TAG, Util.getMethodLine()+"downloadRcvLen==0");
	    		dataArray.clear();
				downloadFlag=false;
				downloadSendFramFlag=false;
				downloadRcvLen=0;
				needWaitDataTimeout=true;
				mDownloadState=DownloadState.DOWNLOAD_END;
				new Thread(){
					@Override
					public void run() {
						if(dlCallback!=null)
							dlCallback.onDownloadError(-3);
					}
				}.start();
				return;
	    	}else{	    		
	    		byte tmprcv1=downloadRcvData[0];
	    		byte tmprcv2=downloadRcvData[1];
	    		// The answer is refused only when the first byte is not 0x80 and the second is not
	    		// 0x01. One matching byte is enough to go on.
	    		if((tmprcv1!=(byte)0x80)&&(tmprcv2!=0x01)){
	    			BluetoothLog.e(TAG, Util.getMethodLine()+"(tmprcv1!=0x80)&&(tmprcv2!=0x01)");
		    		dataArray.clear();
					downloadFlag=false;
					downloadSendFramFlag=false;
					downloadRcvLen=0;
					needWaitDataTimeout=true;
					mDownloadState=DownloadState.DOWNLOAD_END;
					new Thread(){
						@Override
						public void run() {
							if(dlCallback!=null)
								dlCallback.onDownloadError(-3);
						}
					}.start();
					return;
	    		}
		
	    	}	
	    }
//[abroad protocal] 
		downLoad_Abroad(filePath,dlCallback_temp);
		return;
		}
		
	}
}
