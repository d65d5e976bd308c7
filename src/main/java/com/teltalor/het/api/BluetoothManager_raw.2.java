package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.teltalor.het.comm.api.CalibrateParamCallback;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import com.teltalor.het.tms_for_noack.L_hetDownload;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 蓝牙raw通信管理类
 */

public class BluetoothManager_raw extends CommunicationManagerBase {

	private static String libManagerVersion = "btRaw_1.1.4.0804"; 
	private static boolean isTestMode = false;
	
	private static Context mContext = null; //bluetoothCommManager类需要的上下文对象
	
	private static final String TAG = "BluetoothCommManager_raw"; //log tag
	
	private Lock mSendingLock = null;
	private boolean mOpenState = false;
	private boolean mSendingState = false;
	
	private  ConditionVariable mSetupConnectionCondition = null; //连接建立的条件变量；
	private  ConditionVariable mSetupBondCondition = null; //配对完成的条件变量；
	private boolean isSearchComplete = false;

	private  ConditionVariable mSetupThreadCancelCondition = null; //通知建立连接的线程取消；
	private  BluetoothCommParam mBluetoothCommParameter = null;
	private  ConditionVariable mSendFrameBlockConditione = null;
	
	private String pinCode = "0000";//Common pair password
	private boolean needSetpin = false;//true:the Specified device need setpin
	private boolean defaultNeedSetpin = false;//true:the pin is the last four characters of the device name
	private final int MODE_MASTERSLAVE = 0;
	private final int MODE_DUPLEX = 1;

	private boolean isExchanging = false;
	private boolean isreconnectOpen = false;
	
	private static BluetoothDevice btDeviceCmp = null; //cmp device.
	private BluetoothDevice btDevice = null;
	
	private int creabBondCount = 0;
	
	private boolean isOpenWithPara = false;
	
	private Timer mScanTimeoutTimer = null; //使用扫描超时定时器
	private Set<BluetoothDevice> bondedDevices = null;
	private  ArrayList<Byte> rawDataList=new ArrayList<Byte>();
	/** the data list from machine */
	private  ArrayList<Byte> dataList=new ArrayList<Byte>();
	private Object unpackObjectLock_data=new Object();
	
	private Object reconnectObjectLock=new Object();
	private boolean needWaitDataTimeout = true;
	private boolean isBreakOpenProcess = false;
	private boolean pairing = false;
	
	private L_hetDownload het_download = null;
	private DownloadCallback dlCallback_temp = null;
	
	private boolean downloadFlag=false;

	private DeviceSearchListener sDeviceSearchListener = null;
	private Map<String, String> sBtDevMap = null;
	private boolean sOpenBluetoothSuccess = false;
	private ConditionVariable sOpenBluetoothCondition = null;
	private Context sSearchDeviceContext = null;

	private SearchState sSearchState = SearchState.NOTSTART;
	
	/** 蓝牙默认的适配器 */
	private BluetoothAdapter mBluetoothAdapter = null;
	private AdapterHandler btaHandler = new AdapterHandler(Looper.getMainLooper());
	private Object btaObjectLock = new Object();
	
	private SearchCompleteHandler btSearchHandler = new SearchCompleteHandler(Looper.getMainLooper());
	private Object btSearchObjectLock = new Object();
	
	private enum SearchState {
		NOTSTART,
		START,
		FINISHED;
	}
	private final BroadcastReceiver sReceiver = new BroadcastReceiver(){
		
		@SuppressLint("NewApi")
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if ((sSearchState == SearchState.START) 
            		&& BluetoothDevice.ACTION_FOUND.equals(action)) {
        		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        		BluetoothLog.w(TAG,"find Device:"+device.getName()+",address:"+device.getAddress());
        		
        		if(Build.VERSION.SDK_INT>=18) {
        			BluetoothLog.w(TAG," api level>=18,level=:"+Build.VERSION.SDK_INT);
        			int btype = device.getType();
        			BluetoothLog.w(TAG," device type:"+btype);
        			if(btype==BluetoothDevice.DEVICE_TYPE_CLASSIC || btype==BluetoothDevice.DEVICE_TYPE_DUAL || btype==BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
            			if(!sBtDevMap.containsKey(device.getName())) {
            				if(sDeviceSearchListener != null) {
                				DeviceInfo deviceInfo = new DeviceInfo();
                    			deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                    			deviceInfo.setName(device.getName());
                    			deviceInfo.setIdentifier(device.getAddress());
                    			if(bondedDevices != null) {
                    				if(bondedDevices.contains(device)) {
                    					deviceInfo.setBtPairedStatus(true);
                    					BluetoothLog.d(TAG,"this device paired");
                    				} else {
                    					deviceInfo.setBtPairedStatus(false);
                    					BluetoothLog.d(TAG,"this device not paired");
                    				}
                    			} else {
                    				BluetoothLog.d(TAG,"bondedDevices=null");
                    			}
                    			sDeviceSearchListener.discoverOneDevice(deviceInfo);
                				sBtDevMap.put(device.getName(), device.getAddress());
                			}
                		} else {
                			BluetoothLog.e(TAG,"Repeat find Device:"+device.getName());
                		}
        			} else {
        				BluetoothLog.w(TAG,"isTestMode="+isTestMode);
        				if(isTestMode) { //BLE devices are only listed in test mode, with "-LE-4.0" appended to the name
	            			String tempNameBLE = "";
	            			tempNameBLE +=device.getName()+"-LE-4.0";
	            			BluetoothLog.w(TAG,"find Device:"+tempNameBLE+",address:"+device.getAddress());
	                		if(!sBtDevMap.containsKey(tempNameBLE)) {
	                			if(sDeviceSearchListener != null) {
	                				DeviceInfo deviceInfo = new DeviceInfo();
	                    			deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
	                    			deviceInfo.setName(tempNameBLE);
	                    			deviceInfo.setIdentifier(device.getAddress());
	                    			if(bondedDevices != null) {
	                    				if(bondedDevices.contains(device)) {
	                    					deviceInfo.setBtPairedStatus(true);
	                    					BluetoothLog.d(TAG,"this device paired");
	                    				} else {
	                    					deviceInfo.setBtPairedStatus(false);
	                    					BluetoothLog.d(TAG,"this device not paired");
	                    				}
	                    			} else {
	                    				BluetoothLog.d(TAG,"bondedDevices=null");
	                    			}
	                    			sDeviceSearchListener.discoverOneDevice(deviceInfo);
	                    			sBtDevMap.put(tempNameBLE, device.getAddress());
	                			}
	                		} else {
	                			BluetoothLog.e(TAG,"Repeat find Device:"+tempNameBLE);
	                		}	
        				}
            		}
        		} else {
        			BluetoothLog.w(TAG," api level<18,level=:"+Build.VERSION.SDK_INT);
            		if(!sBtDevMap.containsKey(device.getName())) {
            			if(sDeviceSearchListener != null) {
            				DeviceInfo deviceInfo = new DeviceInfo();
                			deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                			deviceInfo.setName(device.getName());
                			deviceInfo.setIdentifier(device.getAddress());
                			if(bondedDevices != null) {
                				if(bondedDevices.contains(device)) {
                					deviceInfo.setBtPairedStatus(true);
                					BluetoothLog.d(TAG,"this device paired");
                				} else {
                					deviceInfo.setBtPairedStatus(false);
                					BluetoothLog.d(TAG,"this device not paired");
                				}
                			} else {
                				BluetoothLog.d(TAG,"bondedDevices=null");
                			}
                			sDeviceSearchListener.discoverOneDevice(deviceInfo);
            				sBtDevMap.put(device.getName(), device.getAddress());
            			}
            		} else {
            			BluetoothLog.e(TAG,"Repeat find Device:"+device.getName());
            		}
        		}
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            	BluetoothLog.e(TAG,"start search!");
            	sSearchState = SearchState.START;
            } else if ((sSearchState == SearchState.START) && BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	BluetoothLog.e(TAG,"BluetoothAdapter.ACTION_DISCOVERY_FINISHED!");
            	sSearchState = SearchState.NOTSTART;
    			if(sDeviceSearchListener != null) {
    				if(!isSearchComplete) {
    					BluetoothLog.e(TAG,"complete search!");
    					sDeviceSearchListener.discoverComplete();
    					isSearchComplete = true;
    				}
    			}
    			if(sSearchDeviceContext == null) {
    				BluetoothLog.e(TAG, "BroadcastReceiver sReceiver()--sSearchDeviceContext==null");
    			} else {
	    			try {
	    				sSearchDeviceContext.unregisterReceiver(sReceiver);
	    			} catch (IllegalArgumentException e) {
	    				BluetoothLog.w(TAG, "Receiver not registered--6--");
	    			} catch (Exception e) {
	    				BluetoothLog.w(TAG, "--unknown Exception catched--8--");
	    			}
    			}
            }
		}
    	
	};
	
	private final BroadcastReceiver sBluezStateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
			if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				//bluez service state
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);//默认值为BluetoothAdapter.ERROR 
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					BluetoothLog.e(TAG,"STATE_OFF");
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					BluetoothLog.e(TAG,"STATE_TURNING_ON");
					break;
				case BluetoothAdapter.STATE_ON:
					BluetoothLog.e(TAG,"STATE_ON");
					sOpenBluetoothSuccess = true;
					sOpenBluetoothCondition.open();
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					BluetoothLog.e(TAG,"STATE_TURNING_OFF");
					break;
				}
            }
        }
	};
	
	private BroadcastReceiver bluetoothPairingRequest = new BroadcastReceiver() {  
        @Override
        public void onReceive(Context context, Intent intent) {  
        	BluetoothLog.e(TAG, "receive PairingRequest Broadcast:"+intent.getAction());
        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);  

        	if(device == null) {
        		BluetoothLog.w(TAG,"device is null");
        		return;
        	}
        	BluetoothLog.e(TAG, "BluetoothDevice="+device);
        	BluetoothLog.e(TAG, "btDeviceCmp="+String.valueOf(btDeviceCmp));
        	if(!btDeviceCmp.equals(device)) {
        		BluetoothLog.e(TAG, "BluetoothDevice is not equal last,exit");
        		return;
        	}
        	BluetoothLog.w(TAG, "BluetoothDevice equal last,coutinue...");
        	
            if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {  
            	BluetoothLog.w(TAG,"PairingRequest");
            	pairing = true;
                int type = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT",Integer.MIN_VALUE);  
                BluetoothLog.w(TAG,"Pair type="+type);
                
                try {
                	String pin="";
                	if(needSetpin) {
                    	pin = pinCode;//Common pair password
                    	BluetoothLog.w(TAG,"needSetpin=true--user ready setpin");
                    	if(type == 0) {  
                            if(!ClsUtils.setPin(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setPin fail");
                            }
                        }else if (type == 1) {
                            if(!ClsUtils.setPasskey(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setPasskey fail");
                            }
                        }else if (type == 2)
                        {
                            if(!ClsUtils.setPairingConfirmation(device.getClass(), device, true)) {
                            	BluetoothLog.e(TAG,"setPairingConfirmation fail");
                            }
                        }else if (type == 3)
                        {
                            if(!ClsUtils.setPairingConfirmation(device.getClass(), device, true)) {
                            	BluetoothLog.e(TAG,"setPairingConfirmation fail");
                            }
                        }
                        else if (type == 4)
                        {
                        	//nothing
                        }
                        else if (type == 5)
                        {
                            if(!ClsUtils.setRemoteOutOfBandData(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setRemoteOutOfBandData fail");
                            }
                        }else {
                        	BluetoothLog.e(TAG,"Incorrect pairing type received");
                        }    
                	} else if(defaultNeedSetpin) {
                		pin = device.getName().substring(device.getName().length()-4);//设备蓝牙名称后4位作为配对码
                		BluetoothLog.w(TAG,"defaultNeedSetpin=true--ready setpin");
                		if(type == 0) {  
                            if(!ClsUtils.setPin(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setPin fail");
                            }
                        }else if (type == 1) {
                            if(!ClsUtils.setPasskey(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setPasskey fail");
                            }
                        }else if (type == 2)
                        {
                            if(!ClsUtils.setPairingConfirmation(device.getClass(), device, true)) {
                            	BluetoothLog.e(TAG,"setPairingConfirmation fail");
                            }
                        }else if (type == 3)
                        {
                            if(!ClsUtils.setPairingConfirmation(device.getClass(), device, true)) {
                            	BluetoothLog.e(TAG,"setPairingConfirmation fail");
                            }
                        }
                        else if (type == 4)
                        {
                        	//nothing
                        }
                        else if (type == 5)
                        {
                            if(!ClsUtils.setRemoteOutOfBandData(device.getClass(), device, pin)) {
                            	BluetoothLog.e(TAG,"setRemoteOutOfBandData fail");
                            }
                        }else {
                        	BluetoothLog.e(TAG,"Incorrect pairing type received");
                        }
                	} else {
                		BluetoothLog.w(TAG,"defaultNeedSetpin=false--not setpin");
                	}
                } catch (Exception e) {
                	BluetoothLog.w(TAG, "PAIRING failed");
                    e.printStackTrace();
                } 
            }else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                	BluetoothLog.w(TAG,"ACTION_BOND_STATE_CHANGED--device.getBondState()="+device.getBondState());
                	switch (device.getBondState()) {
            		case BluetoothDevice.BOND_NONE:
            			BluetoothLog.w(TAG,"BOND_NONE--no bonded");
            			if(isBreakOpenProcess) {
            				BluetoothLog.w(TAG,"BOND_NONE--no bonded--isBreakOpenProcess="+isBreakOpenProcess);
		                	if(mSetupBondCondition != null) {
		                		mSetupBondCondition.open();
		                		BluetoothLog.w(TAG,"BOND_NONE--mSetupBondCondition.open");
		                	}
            			} else {
            				BluetoothLog.w(TAG,"BOND_NONE--no bonded--isBreakOpenProcess="+isBreakOpenProcess);
                			try {
                				Thread.sleep(1000);
                			} catch (InterruptedException e2) {
                				e2.printStackTrace();
                			}
                			BluetoothLog.w(TAG,"BOND_NONE--no bonded--pairing="+pairing);
                			if(!pairing) {
                				BluetoothLog.w(TAG,"BOND_NONE--no bonded--creatBondCount="+creabBondCount);
                        		if(creabBondCount<6) {
                        			try {
                        				BluetoothLog.w(TAG,"BOND_NONE--no bonded--createBond again...");
                        				creabBondCount++;
                        				if(!ClsUtils.createBond(btDevice.getClass(), btDevice)) {
                        					BluetoothLog.e(TAG, "ClsUtils.createBond fail in bluetoothPairingRequest BroadcastReceiver()");
                        				}
                        			} catch (Exception e) {
                        				e.printStackTrace();
                        				BluetoothLog.e(TAG,"BOND_NONE--no bonded--ClsUtils.createBond Exception e");
                        			} 			
                        		} else {
                                	if(mSetupBondCondition != null) {
                                		mSetupBondCondition.open();
                                		BluetoothLog.w(TAG,"BOND_NONE--mSetupBondCondition.open");
                                	}
                        		}
                			} else {
                				BluetoothLog.w(TAG,"BOND_NONE--no bonded--pairing, no createBond again");
                				if(mSetupBondCondition != null) {
	                        		mSetupBondCondition.open();
	                        		BluetoothLog.w(TAG,"BOND_NONE--mSetupBondCondition.open");
	                        	}
                			}
            			}
            			break;
            		case BluetoothDevice.BOND_BONDING:
            			BluetoothLog.w(TAG,"BOND_BONDING--is bonding......");
            			break;
            		case BluetoothDevice.BOND_BONDED:
            			BluetoothLog.w(TAG,"BOND_BONDED--finish bonding");
                    	if(mSetupBondCondition != null) {
                    		mSetupBondCondition.open();
                    		BluetoothLog.w(TAG,"BOND_BONDED--mSetupBondCondition.open");
                    	}
            			break;
            		default:
            			break;
            		}
        	}
        }  
    };  
	
	private CalibrateParamCallback mCpCallback = null;
	private String mCpCallbackInfo = null;
	private double mCpCallbackProgress = 0.0;
	private double mCpCallbackSum = 0.0;
	private BluetoothCommParam mBluetoothCommParam = null;
	private boolean isCalibrating = false;
	private boolean isStopCalibrate = false;
	
	/**
	 * 扫描超时TimerTask
	 * 
	 */
	private class ScanTimeoutTask extends TimerTask {

		@Override
		public void run() {
			BluetoothLog.e(TAG, "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}
	
	private class AdapterHandler extends Handler {
		
		public AdapterHandler (Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			synchronized (btaObjectLock) {
				if(msg.what == 1) {
					/** 蓝牙默认的适配器 */
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					btaObjectLock.notify();
				}
			}
		}
	}
	
	private class SearchCompleteHandler extends Handler {
		
		@SuppressLint("HandlerLeak")
		public SearchCompleteHandler (Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			synchronized (btSearchObjectLock) {
				if(msg.what == 1) {
					if(sDeviceSearchListener != null) {
						BluetoothLog.w(TAG, "complete search because stopDiscovery or timeout");
							if(!isSearchComplete) {
							sDeviceSearchListener.discoverComplete();
							isSearchComplete = true;
						}
					}
				}
			}
		}
	}
	
	
	
	/**
	 * 根据提供的上下文创建通信管理器
	 * @param context 上下文
	 */
	private BluetoothManager_raw(Context context) {

		Log.w(TAG, "BluetoothManager_raw version="+libManagerVersion);
		mContext = context;
		mSendingLock = new ReentrantLock(); 
		sOpenBluetoothCondition = new ConditionVariable();
		mSetupConnectionCondition = new ConditionVariable();
		mSetupThreadCancelCondition = new ConditionVariable();
		
		sOpenBluetoothSuccess = false;
		mOpenState = false;
		mSendingState = false;
		rawDataList.clear();
		dataList.clear();
		
		mBluetoothCommParameter = (BluetoothCommParam)new CommParamLoader<BluetoothCommParam>("bluetooth").LoadFromResource("com/teltalor/het/api/BluetoothCommParams.xml");
		BluetoothLog.w(TAG,"phone model="+Build.MODEL+",rfCommMethod="+mBluetoothCommParameter.XCP_getRfCommMethod()+",SleepTime="+mBluetoothCommParameter.XCP_getSleepTime()
				+",needPair="+mBluetoothCommParameter.XCP_getNeedPair());
		
		mSendFrameBlockConditione = new ConditionVariable();
		
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		else {
			// the adapter has to be obtained on the main thread; wait for the handler to fetch it
			synchronized (btaObjectLock) {
				btaHandler.obtainMessage(1).sendToTarget();
				try {
					btaObjectLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
