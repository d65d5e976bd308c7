package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import com.teltalor.het.utils.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase{

	private static String libManagerVersion = "1.5.28.0608";
	
	private static Context mContext;
	private static BluetoothManager mBtCommManager=null;
	
	private int mDeviceState;
	
	private SearchCompleteHandler btSearchHandler = new SearchCompleteHandler(Looper.getMainLooper());
	private boolean isSearchComplete = false;
	
	private Timer mScanTimeoutTimer = null;
	private Set<BluetoothDevice> bondedDevices = null;

	/**
	 * Progress state of a device search.
	 */
	private enum ProgressState{
		NOTSTART,START,FINISHED;
	}
	
	private  DeviceSearchListener sDeviceSearchListener = null;
	private	 Map<String,String> sBtDevMap=null;
	
	private boolean sOpenBluetoothSuccess=false;
	private ConditionVariable sOpenBluetoothCondition=null;
	
	private Context sSearchDeviceContext=null;
	
    private  ProgressState sSearchState = ProgressState.NOTSTART;//初始化开始时尚未搜索
	private BluetoothAdapter mBluetoothAdapter=null;
	private static boolean ConnectStateReceiverRegistered=false;
	
	/**
	 * Runs on the Timer's thread. Because stopDiscovery is synchronized, it waits for any
	 * startDiscovery call still in progress.
	 */
	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager","ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}
	
	private void setContext(Context ctx){
		BluetoothManager.mContext = ctx;
	}
	private  Context getContext (){
		return mContext;
	}
	
	public static String getLibVersion(){
		return libManagerVersion;
	}
	
	/**
	 * Synchronized so that two first callers cannot create two instances. A later call with a
	 * different context replaces the shared static context for every user of the instance.
	 */
	public synchronized static BluetoothManager getInstance(Context ctx){
		BluetoothLog.w("BluetoothCommManager","getInstance(Context ctx) begin!"+"Context="+ctx);
		Log.w("BluetoothCommManager","BluetoothManager version="+libManagerVersion);
		if(mBtCommManager==null){
			BluetoothLog.w("BluetoothCommManager","mBtCommManager == null, creat a new mBtCommManager!");
			mBtCommManager=new BluetoothManager(ctx);
		}
		else if(ctx!=mBtCommManager.getContext()){
			BluetoothLog.w("BluetoothCommManager","context is not equal last, refresh it!");
			BluetoothLog.w("BluetoothCommManager","getInstance()--ConnectStateReceiverRegistered="+ConnectStateReceiverRegistered);
			if(ConnectStateReceiverRegistered && bluetoothConnectStateRequest !=null){
				BluetoothLog.w("BluetoothCommManager", "unregister bluetoothConnectStateRequest Receiver");
				try{
					mContext.unregisterReceiver(bluetoothConnectStateRequest);
					ConnectStateReceiverRegistered=false;
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--1--");
				}catch(Exception e){	
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--1--");
				}
			}
			mBtCommManager.setContext(ctx);
		}
		return mBtCommManager;
	}
	
	/**
	 * Returns null until getInstance(Context) has created the instance.
	 */
	public static BluetoothManager getInstance(){
		BluetoothLog.w("BluetoothCommManager","getInstance() begin!");
		Log.w("BluetoothCommManager","BluetoothManager version="+libManagerVersion);
		if(BluetoothManager.mBtCommManager==null){
			return null;
		}
		return BluetoothManager.mBtCommManager;
	}
	
	private static short TestMode_RfCommMethodNum=-1;// default -1
	private static short TestMode_needPair=-1;// default -1  (0:not need pair,1:need pair)
	private static short TestMode_SleepTime=-1;// default -1
	private static boolean isTestMode = false;	
	private static boolean TestMode_notDelay=false;	

	public static short getRfCommMethodNum(){
		return TestMode_RfCommMethodNum;
	}
	public static short getNeedPair(){
		return TestMode_needPair;
	}
	public static short getSleepTime(){
		return TestMode_SleepTime;
	}
	
	private static int mOpenFailedBlockCounts=0;
	public static void initOpenFailedBlockCounts(int failedBlockCount){
		mOpenFailedBlockCounts=failedBlockCount;
	}
	public static int getOpenFailedBlockCounts(){
		return mOpenFailedBlockCounts;
	}
	
	public static boolean getTestMode(){
		return isTestMode;
	}

	/**
	 * Codes 1-12 choose a fixed combination. Codes 1-4 use method 3, 5-8 use method 1 and 9-12 use
	 * method 2. In each group the first two codes leave needPair at 0 and the last two set it to
	 * 1, and odd codes sleep 3000 ms while even codes sleep 1000 ms. For example, code 7 gives
	 * needPair=1, method 1 and 3000 ms. Codes 0, 13 and anything else switch test mode off, and 13
	 * also sets TestMode_notDelay.
	 */
	public static void setTestBluetoothParameter(boolean testMode,short btParameter){
		BluetoothLog.w("BluetoothCommManager","setTestBluetoothParameter:testMode="+testMode+",para="+btParameter);
		isTestMode=testMode;
		// When test mode is off, or switched off by the code, the three TestMode values keep
		// whatever they held before.
		if (isTestMode) {
			switch (btParameter) {
			case 0:
				isTestMode = false;
				break;
			case 1:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 3;
				TestMode_SleepTime = 3000;
				break;
			case 2:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 3;
				TestMode_SleepTime = 1000;
				break;
			case 3:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 3;
				TestMode_SleepTime = 3000;
				break;
			case 4:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 3;
				TestMode_SleepTime = 1000;
				break;
			case 5:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 1;
				TestMode_SleepTime = 3000;
				break;
			case 6:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 1;
				TestMode_SleepTime = 1000;
				break;
			case 7:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 1;
				TestMode_SleepTime = 3000;
				break;
			case 8:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 1;
				TestMode_SleepTime = 1000;
				break;
			case 9:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 2;
				TestMode_SleepTime = 3000;
				break;
			case 10:
				TestMode_needPair = 0;
				TestMode_RfCommMethodNum = 2;
				TestMode_SleepTime = 1000;
				break;
			case 11:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 2;
				TestMode_SleepTime = 3000;
				break;
			case 12:
				TestMode_needPair = 1;
				TestMode_RfCommMethodNum = 2;
				TestMode_SleepTime = 1000;
				break;
			case 13:
				isTestMode = false;
				TestMode_notDelay=true;
				BluetoothLog.w("BluetoothCommManager","setTestBluetoothParameter--user set no delay");
				break;
			default:
				isTestMode = false;
				break;
			}	
			BluetoothLog.w("BluetoothCommManager","user set btParameter:needPair="+TestMode_needPair+",RfCommMethodNum="+TestMode_RfCommMethodNum+",SleepTime="+TestMode_SleepTime);
		}	
	}

        
        private static boolean bNoWaitAclDisconnectBroadcast=false;
		public static void setCloseNoWaitAclDisconnectBroadcast(boolean enable){
			BluetoothLog.w("BluetoothCommManager","setCloseNoWaitAclDisconnectBroadcast--enable="+enable);
			bNoWaitAclDisconnectBroadcast=enable;
		}

	public static PasskeyCallBack passkeyCb=null;
	public interface PasskeyCallBack{
		void onPasskey(int passkey);
	}
	/**
	 * Only one callback is held, and each call replaces the previous one, including with null.
	 */
	public static void setPasskeyCallback(PasskeyCallBack cb){
		BluetoothLog.w("BluetoothCommManager","setPasskeyCallback--CallBack="+cb);
		passkeyCb=cb;
	}

	private int getDeviceState() {
		return mDeviceState;
	}

	private void setDeviceState(int deviceState) {
		this.mDeviceState = deviceState;
	}

	
	/** only for Bluetooth Device who have bond before
	 * @return ArrayList[DeviceInfo] of paired devices,null or size==0 not have paired devices 
	 */
	@Override
	public synchronized ArrayList<DeviceInfo> getBondedDevices(){
		BluetoothLog.w("BluetoothCommManager","getBondedDevices() begin!");
		if(mContext==null){
			BluetoothLog.w("BluetoothCommManager","ctx==null");
			return null;
		}
		if(!mBluetoothAdapter.isEnabled()){
			BluetoothLog.e("BluetoothCommManager","Bluetooth is not open,opening now!");
			Handler sBluezStateHandler=null;
			// The state receiver runs on its own HandlerThread because the calling thread is about
			// to block on sOpenBluetoothCondition. Every exit path below quits this thread.
			HandlerThread sBluezStateThread = new HandlerThread("getBondedDevices-BluetoothOPThread");
			sBluezStateThread.start();
			sBluezStateHandler=new Handler(sBluezStateThread.getLooper());
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				mContext.registerReceiver(sBluezStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, sBluezStateHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager", "getBondedDevices-IllegalStateException--4-1-");
				sBluezStateThread.quit();
				return null;
			}catch (Exception e) {
				BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--1--");
				sBluezStateThread.quit();
				return null;
			}

			// The state receiver is registered before enable() is called, so a state change that
			// arrives quickly cannot be missed. The outcome is read from sOpenBluetoothSuccess
			// afterwards, not from block(), which returns after at most 10 seconds either way.
			if(mBluetoothAdapter.enable()){
				// wait up to 10 seconds for the adapter to turn on
				sOpenBluetoothCondition.block(10000);
				// close() re-arms the condition so that the next enable attempt blocks again
				// instead of passing straight through.
				sOpenBluetoothCondition.close();
				sBluezStateThread.quit();
			}
			else{
				BluetoothLog.e("BluetoothCommManager","Bluetooth is opening failed !");
				try{
					mContext.unregisterReceiver(sBluezStateReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--3--");
				}
				sBluezStateThread.quit();
				return null;
			}

			try{
				mContext.unregisterReceiver(sBluezStateReceiver);
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--4--");
			}
			if(!sOpenBluetoothSuccess)//打开蓝牙失败 直接返回null
				return null;
		}
		ArrayList<DeviceInfo> BondedDevices = new ArrayList<DeviceInfo>();
		Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
		if(bondedDevices==null){
			BluetoothLog.w("BluetoothCommManager","system method getBondedDevices() return is null");
			return null;
		}
		for (BluetoothDevice bondedDevice : bondedDevices) {
			BluetoothLog.w("BluetoothCommManager", "bondedDevice:name=" + bondedDevice.getName()
					+ ",address=" + bondedDevice.getAddress());
			
			DeviceInfo dev =new DeviceInfo();
			dev.setName(bondedDevice.getName());
			dev.setIdentifier(bondedDevice.getAddress());
			dev.setBtPairedStatus(true);
			dev.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
			
			BondedDevices.add(dev);
		}
		return BondedDevices;
	}
	
	/**
	 * Returns 0 when discovery has started, -4 for a null listener or context, -1 with no adapter,
	 * -2 when Bluetooth could not be turned on, and -3 when a receiver could not be registered or
	 * the adapter refused to start discovery.
	 */
	public  synchronized int startDiscovery(final DeviceSearchListener dsl,long timeout,Context ctx) {
		Log.d("BluetoothCommManager",String.valueOf(Util.getMethodLine())+"begin");
		if(ctx==null||dsl==null){
			Log.e("BluetoothCommManager","startDiscovery--ctx==null||dsl==null");
			return -4;
		}		
		// A search still in progress is torn down against its own context before
		// sSearchDeviceContext is overwritten. Otherwise its receiver could no longer be
		// unregistered.
		if(sSearchState!=ProgressState.NOTSTART){//发现一次搜索仍在继续 先停止
			sSearchState=ProgressState.NOTSTART;
			if(sSearchDeviceContext==null){
				BluetoothLog.e("BluetoothCommManager","startDiscovery()-1-sSearchDeviceContext==null");
			}
			else{
				try{
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--2--");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--2--");
				}
			}
		}
		// Context, listener and device map are replaced before the adapter check, so even a -1
		// return discards the previous search's listener.
		sSearchDeviceContext=ctx;
		sDeviceSearchListener=dsl;
		sBtDevMap=new HashMap<String, String>();
		isSearchComplete=false;
		Handler sBluezStateHandler=null;
		if(mBluetoothAdapter==null)
			return -1;
		if(!mBluetoothAdapter.isEnabled()){
			BluetoothLog.e("BluetoothCommManager","Bluetooth is not open,opening now!");			
			HandlerThread sBluezStateThread = new HandlerThread("BluetoothOPThread");
			sBluezStateThread.start();
			sBluezStateHandler=new Handler(sBluezStateThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				
					sSearchDeviceContext.registerReceiver(sBluezStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, sBluezStateHandler);
				}catch (IllegalStateException e) {
					e.printStackTrace();
					BluetoothLog.e("BluetoothCommManager", "startDiscovery-IllegalStateException--4-1-");
					sBluezStateThread.quit();
					return -3;
				}catch (Exception e) {
					BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--1--");
					sBluezStateThread.quit();
					return -3;
				}
			
			if(mBluetoothAdapter.enable()){
				// wait up to 10 seconds for the adapter to turn on
				sOpenBluetoothCondition.block(10000);
				sOpenBluetoothCondition.close();
				sBluezStateThread.quit();
			}
			else{
				BluetoothLog.e("BluetoothCommManager","Bluetooth is opening failed !");
				try{
					sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--3--");
				}
				sBluezStateThread.quit();
				return -2;
			}
			try{
					sSearchDeviceContext.unregisterReceiver(sBluezStateReceiver);
			}catch(IllegalArgumentException e){
				BluetoothLog.w("BluetoothCommManager", "IllegalArgumentException");
			}catch(Exception e){
				BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--4--");
			}
			if(!sOpenBluetoothSuccess)//打开蓝牙失败 直接返回-2
				return -2;
		}
		
		bondedDevices=mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice bondedDevice : bondedDevices) {
			BluetoothLog.w("BluetoothCommManager", "bondedDevice:name=" + bondedDevice.getName()
					+ ",address=" + bondedDevice.getAddress());
		}
		
		// A discovery already running is cancelled so that the new one starts a fresh scan.
		if(mBluetoothAdapter.isDiscovering()){
			BluetoothLog.e("BluetoothCommManager", "startDiscovery()--is discovering, cancelDisCovery");
			mBluetoothAdapter.cancelDiscovery();// Cancel discover operations
		}
		
		// Unregistering first keeps sReceiver from being registered twice. The exception thrown
		// when it was not registered is expected and ignored.
		try{
			sSearchDeviceContext.unregisterReceiver(sReceiver);
		}catch(IllegalArgumentException e){
			BluetoothLog.w("BluetoothCommManager", "Receiver not registered--3--");
		}catch(Exception e){
			BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--5--");
		}
		try {
			// The same receiver is registered with three filters, and one unregisterReceiver call
			// removes all of them.
			sSearchDeviceContext.registerReceiver(sReceiver,  new IntentFilter("android.bluetooth.device.action.FOUND"));
			sSearchDeviceContext.registerReceiver(sReceiver,  new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_STARTED"));
			sSearchDeviceContext.registerReceiver(sReceiver,  new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
		}catch (IllegalStateException e) {
			e.printStackTrace();
			BluetoothLog.e("BluetoothCommManager", "startDiscovery-IllegalStateException--4-2-");
			return -3;
		}catch (Exception e) {
			BluetoothLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--2--");
			return -3;
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		
		BluetoothLog.w("BluetoothCommManager","Scanning timeout="+timeout);
		// The scan always lasts at least 2000 ms. For example, a timeout of 500 becomes 2000.
		if(timeout<2000)
			timeout=2000;
		
		// Any earlier timer is cancelled so that only one ScanTimeoutTask is pending at a time.
		if(mScanTimeoutTimer!=null){
			BluetoothLog.w("BluetoothCommManager","cancel mScanTimeoutTimer--1");
			mScanTimeoutTimer.cancel();
			mScanTimeoutTimer=null;
		}
		mScanTimeoutTimer=new Timer();
		mScanTimeoutTimer.schedule(new ScanTimeoutTask(),timeout);
		
		// start discovery
		boolean result = mBluetoothAdapter.startDiscovery();
		if (!result) {
			BluetoothLog.e("BluetoothCommManager", "mBluetoothAdapter.startDiscovery() failed");
			if(sSearchDeviceContext==null){
				BluetoothLog.e("BluetoothCommManager","startDiscovery()-2-sSearchDeviceContext==null");
			}
			else{
				try{
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--4--");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--6--");
				}
			}
			return -3;
		}
		return 0;
	}

	/**
	 * Stop the discovery (if present)
	 */
	public synchronized void stopDiscovery() {
		BluetoothLog.w("BluetoothCommManager", "stopDiscovery()--begin--");
		BluetoothLog.w("BluetoothCommManager", "sSearchState="+sSearchState);
		// Does nothing when no search is recorded. A second call after the state has been reset
		// therefore sends no further message.
		if(sSearchState!=ProgressState.NOTSTART){
			if(mBluetoothAdapter!=null&&mBluetoothAdapter.isDiscovering()){
				BluetoothLog.e("BluetoothCommManager", "stopDiscovery()--is discovering, cancelDisCovery");
				mBluetoothAdapter.cancelDiscovery();// Cancel discover operations
			}
			sSearchState=ProgressState.NOTSTART;
			if(sSearchDeviceContext==null){
				BluetoothLog.e("BluetoothCommManager","stopDiscovery()--sSearchDeviceContext==null");
			}
			else{
				try{
					sSearchDeviceContext.unregisterReceiver(sReceiver);
				}catch(IllegalArgumentException e){
					BluetoothLog.w("BluetoothCommManager", "Receiver not registered--5--");
				}catch(Exception e){
					BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--7--");
				}
			}
			// The message goes to a handler on the main looper, so it is handled there and not on
			// the Timer or caller thread.
			btSearchHandler.obtainMessage(1).sendToTarget();
		}
	}
	
}
