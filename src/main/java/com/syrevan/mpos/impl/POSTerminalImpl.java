/*
 * Drives a card terminal over a Bluetooth SPP link. open() enables the adapter, startScanner()
 * reports found devices through a broadcast receiver until a timer stops it, and startConnect()
 * opens the socket in a background task that a connect timer bounds. Once connected, a
 * long-running receive task reads hex strings from the client, rebuilds frames that arrive in
 * pieces, and routes each frame by its command code to the display, terminal, PIN pad, EMV or
 * card-reader module. The module objects are created lazily on the current client and dropped by
 * closeConn(), and only the modules that exist at that moment receive responses.
 */
package com.syrevan.mpos.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrevan.mpos.PosTerminal;
import com.syrevan.mpos.api.AutoCardReader;
import com.syrevan.mpos.api.Display;
import com.syrevan.mpos.api.EmvHandler;
import com.syrevan.mpos.api.PinPad;
import com.syrevan.mpos.api.Terminal;
import com.syrevan.mpos.impl.bluetooth.BluetoothSppClient;
import com.syrevan.mpos.impl.utils.ByteUtils;
import com.syrevan.mpos.listener.OnDeviceConnectListener;
import com.syrevan.mpos.listener.OnDeviceScannerListener;
import com.syrevan.mpos.utils.DeviceConnFailEnum;
import com.syrevan.mpos.utils.Event;
import com.syrevan.mpos.utils.Loger;
import com.syrevan.mpos.utils.ScanFailEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class POSTerminalImpl extends PosTerminal{
	private String TAG = "POSTerminalImpl";

	/**
	 * Both timeouts are in milliseconds; setConnTimeout() and startScanner() take seconds and
	 * multiply by 1000.
	 */
	private int connTimeout = 30*1000;
	private int scanTimeout = 30*1000;

	/**
	 * Set only by a successful createConn() and cleared by closeConn(); every module object is
	 * bound to this one client, and the receive loop ends once it is null.
	 */
	private BluetoothSppClient mBSC = null;
	private Context mContext;
	
	private Timer scanTimer;
	private Timer connTimer;

	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothDevice mBluetoothDevice = null;
	
	private DisplayImpl mDisplay;
	private TerminalImpl mTerminalImpl;
	private AutoCardReaderImpl newCardReaderImpl;
	private EmvImpl mEmvImpl;
	private PinpadImpl mPinpadImpl;
	
	private OnDeviceScannerListener mSannerListener;
	private OnDeviceConnectListener mConnectListener;
	
	/**
	 * A static cached pool, so the endless receive loop runs on its own thread instead of
	 * AsyncTask's serial executor, where it would hold back later execute() tasks such as the
	 * disConnect() worker.
	 */
	protected static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	
	/**
	 * The receive loop uses this as its run condition; setting it to false makes the loop end with
	 * THREAD_END on its next pass.
	 */
	private boolean isConnect = false;
	/**
	 * Tracks whether _foundReceiver is registered, so unregisterReceiver() runs only once per
	 * registration; unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean foundReceiverFlag = false;
	
	@Override
	public void open(Event.ConnectType mConnectType, Context context) {
		this.mContext = context;

		// The connect type argument is not read. The adapter is null on a device without
		// Bluetooth, and later calls then report NOT_INIT or BLUETOOTH_ERROR.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
			}
		}
	}
	
	@Override
	public void startScanner(int timeout, OnDeviceScannerListener mListener) {
		// With no listener there is nowhere to report, so the call returns without scanning.
		if (mListener == null) {
			return;
		}

		if (mContext == null || mBluetoothAdapter == null) {
			mListener.onScanFailed(ScanFailEnum.NOT_INIT);
			return;
		}

		if (mBluetoothAdapter == null) {
			mListener.onScanFailed(ScanFailEnum.BLUETOOTH_ERROR);
			return;
		}

		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mListener.onScanFailed(ScanFailEnum.ALREADY_STARTED);
			return;
		}

		mSannerListener = mListener;

		//Start SPP mode scanner
		if (_foundReceiver != null && foundReceiverFlag) {
			mContext.unregisterReceiver(_foundReceiver);
			foundReceiverFlag = false;
		}
		
	    // Any earlier registration is removed first so the receiver is never registered twice.
	    IntentFilter scanFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		mContext.registerReceiver(_foundReceiver, scanFilter);
		foundReceiverFlag = true;

		boolean scanFlag = false;
		if (mBluetoothAdapter != null) {
			scanFlag = mBluetoothAdapter.startDiscovery();
		}
		// When discovery is refused, stopScanner() still undoes the registration just made.
		if (!scanFlag) {
			mListener.onScanFailed(ScanFailEnum.INTERNAL_ERROR);
			stopScanner();
			return;
		}

		// A timeout of zero or less keeps the previous scanTimeout, which starts at 30 s. For
		// example, timeout 12 gives 12000 ms, and later calls with 0 reuse that value.
		if (timeout > 0) {
			scanTimeout = timeout * 1000;
		}

		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
 
		scanTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (mSannerListener != null) {
					mSannerListener.onScanFailed(ScanFailEnum.SCAN_TIMEOUT);
				}
				stopScanner();
			}
		};
		// The timer fires once on its own thread, reports SCAN_TIMEOUT and stops discovery, so a
		// scan ends on its own unless stopScanner() runs first.
		scanTimer.schedule(task, scanTimeout);
	}

	@Override
	public void stopScanner() {
		// Without a context nothing was registered, so there is nothing to undo.
		if(mContext == null) {
			return;
		}
		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		if (_foundReceiver != null && foundReceiverFlag) {
			mContext.unregisterReceiver(_foundReceiver);
			foundReceiverFlag = false;
		}
		
		if (scanTimer != null) {
			scanTimer.cancel();
		}
	}

	@Override
	public void startConnect(String sMac, OnDeviceConnectListener mListener) {
		Loger.d("*********** startConnect "+sMac);
		if (mContext == null) {
			if (mListener != null) {
				mListener.onDeviceDisConnected(DeviceConnFailEnum.NOT_INT);
			}
			return;
		}

		if (TextUtils.isEmpty(sMac)) {
			if (mListener != null) {
				mListener.onDeviceDisConnected(DeviceConnFailEnum.MAC_ERROR);
			}
			return;
		}

		if (mBluetoothAdapter == null) {
			if (mListener != null) {
				mListener.onDeviceDisConnected(DeviceConnFailEnum.BLUETOOTH_ERROR);
			}
			return;
		}

		// A running scan is ended first, which also removes the receiver and cancels the scan
		// timer.
		if(foundReceiverFlag) {
			stopScanner();
		}
		mConnectListener = mListener;
		
		// getRemoteDevice() throws IllegalArgumentException for a malformed address, and that is
		// reported as MAC_ERROR. The connect task opens the link from the address string, not from
		// this device object.
		try {
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(sMac);
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onDeviceDisConnected(DeviceConnFailEnum.MAC_ERROR);
			}
			return;
		}
		// The outcome reaches mConnectListener either from onPostExecute or from the connect
		// timeout timer.
		new MyConnectTask().execute(sMac);
	}

	@Override
	public void disConnect() {
		// Does nothing unless connected. During a connect attempt, the task itself closes a link
		// that opened after the timeout.
		if (isConnect) {
			new AsyncTask<Void,Void,Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The flag is cleared first, so the receive loop stops before the client
						// is closed and nulled.
						isConnect = false;
						closeConn();
						Loger.e("disConnect over");
					} catch (IllegalArgumentException e) {
					}
					return null;
				}
			}.execute();
		}
	}

	@Override
	public boolean getConnectionStatus() {
		return isConnect;
	}

	@Override
	public void close() {
		if (mBluetoothAdapter != null) {
			if(foundReceiverFlag) {
				stopScanner();
			}
			if (isConnect) {
				Loger.e("disConnect start");
				disConnect();
			}
		}
	}
	
	@Override
	public Display getDisplay() {
		// Returns null until a connection exists. After closeConn(), the next call builds a new
		// instance on the new client, and parserData() delivers responses only to a module that
		// has been created.
		if(mDisplay == null && mBSC != null) {
			mDisplay = new DisplayImpl(mBSC);
		}
		return mDisplay;
	}

	@Override
	public AutoCardReader getAutoCardReader() {
		if(newCardReaderImpl == null && mBSC != null) {
			newCardReaderImpl = new AutoCardReaderImpl(mBSC);
		}
		return newCardReaderImpl;
	}
	
	@Override
	public PinPad getPinPad() {
		if(mPinpadImpl == null && mBSC != null) {
			mPinpadImpl = new PinpadImpl(mBSC);
		}
		return mPinpadImpl;
	}

	@Override
	public EmvHandler getEmvHandler() {
		if(mEmvImpl == null && mBSC != null) {
			mEmvImpl = new EmvImpl(mBSC);
		}
		return mEmvImpl;
	}

	@Override
	public Terminal getTerminal() {
		if(mTerminalImpl == null && mBSC != null) {
			mTerminalImpl = new TerminalImpl(mBSC);
		}
		return mTerminalImpl;
	}

	@Override
	public void closeSdkLog(boolean flag) {
		Loger.setLogClose(flag);
	}
	
	@Override
	public void setConnTimeout(int timeout) {
		// Takes seconds, and zero or negative falls back to 30 s; for example, 45 becomes 45000 ms
		// for the next connect attempt.
		if(timeout <= 0) {
			timeout = 30;
		}
		connTimeout = timeout * 1000;
	}
	
	private boolean createConn(String sMac)throws Exception {
		Loger.d("*********** createConn "+sMac);
		// Refuses a second client while one exists, so connecting again without disconnecting ends
		// in SOCKET_ERROR instead of replacing the link.
		if (mBSC == null) {
			mBSC = new BluetoothSppClient(sMac);
			if (mBSC.createConn()) {
				return true;
			} else {
				// A failed attempt leaves mBSC null so that a later attempt can try again.
				mBSC = null;
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * The module references are dropped because each one holds the closed client; the getters
	 * rebuild them on the next connection.
	 */
	private void closeConn() {
		if (mBSC != null) {
			mBSC.closeConn();
			mBSC = null;
			if (mTerminalImpl != null) {
				mTerminalImpl = null;
			}
			
			if (mEmvImpl != null) {
				mEmvImpl = null;
			}
			if (mPinpadImpl != null) {
				mPinpadImpl = null;
			}
			if (mDisplay != null) {
				mDisplay = null;
			}
			if(newCardReaderImpl != null) {
				newCardReaderImpl = null;
			}
		}
	}

	/**
	 * Opens the link off the UI thread while a timer bounds the attempt. isConnTimeout is shared
	 * between the two, so only one of them reports the outcome.
	 */
	private class MyConnectTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if(connTimer != null) {
					connTimer.cancel();
					connTimer = null;
				}
				isConnTimeout = false;
				connTimer = new Timer();
				TimerTask connTask = new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer thread while createConn() may still be blocking.
						// CONNECT_TIMEOUT is reported from here, and onPostExecute then stays
						// silent.
						isConnTimeout = true;
						disConnect();
						if (mConnectListener != null) {
							mConnectListener.onDeviceDisConnected(DeviceConnFailEnum.CONNECT_TIMEOUT);
						}
					}
				};
				connTimer.schedule(connTask, connTimeout);
				boolean connFlag = createConn(params[0]);
				// Cancelled as soon as createConn() returns, so a late timer cannot report a
				// timeout for a finished attempt; a timer that already fired is caught by the flag
				// check below.
				connTimer.cancel();
				if(isConnTimeout) {
					// A link that opened after the deadline is closed again, because the caller
					// was already told that the attempt failed.
					if (connFlag) {
						closeConn();
					}
					disConnect();
					return false;
				}
				if (connFlag) {
					isConnect = true;
					// The reader starts before the time command is sent, so the reply can be
					// routed to the mTerminalImpl created just below.
					new receiveTask().executeOnExecutor(FULL_TASK_EXECUTOR);
					if (mTerminalImpl == null) {
						mTerminalImpl = new TerminalImpl(mBSC);
					}
					// Sends the phone's local time in yyyy-MM-dd HH:mm:ss form; a failure is only
					// logged and does not fail the connection.
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
					Date curDate =  new Date(System.currentTimeMillis());//获取当前时间       
					String terminalTime = formatter.format(curDate); 
					
					try {
						mTerminalImpl.setTerminalTime(terminalTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SystemClock.sleep(150);
					return true;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				if (connTimer != null) {
					connTimer.cancel();
				}
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A timed-out attempt was already reported by the timer thread.
			if(isConnTimeout) return;
			if (mConnectListener == null) return;
			if (result) {
				Loger.d("*********** onDeviceConnected ");
				mConnectListener.onDeviceConnected();
			} else {
				mConnectListener.onDeviceDisConnected(DeviceConnFailEnum.SOCKET_ERROR);
			}
		}
	}
	
	/**
	 * Polls the client in the background and hands each received hex string to the UI thread,
	 * where onProgressUpdate joins partial frames and parserData dispatches them. The result code
	 * tells onPostExecute whether the link dropped or the loop was only stopped.
	 */
	private class receiveTask extends AsyncTask<String, String, Integer> {

		private static final byte THREAD_END = 2;
		private static final byte CONNECT_LOST = 1;

		@Override
		protected Integer doInBackground(String... params) {
			if (mBSC == null) {
				return (int) THREAD_END;
			}
			String buf;
			// 先把socket中的缓冲区清空，只到把无数据可读。
			mBSC.Receive();
			while (isConnect) {
				try {
					if (mBSC == null || !mBSC.isConnect()) {
						return (int) CONNECT_LOST;
					}
					if (mBSC != null && mBSC.getReceiveBufLen() > 0) {
						// Waits 5 ms once bytes are pending, giving the rest of a burst time to
						// arrive so that fewer frames are split across reads.
						SystemClock.sleep(5);
						buf = mBSC.Receive();
						Loger.e("receive " + buf);
						publishProgress(new String[] { buf });
					}
				} catch (Exception e) {
					Loger.e("****** mBSC receive Error");
					return (int) THREAD_END;
				}
			}
			return (int) THREAD_END;
		}

		/**
		 * Reassembly state, touched only by onProgressUpdate and the 2-second timer: temp holds
		 * the bytes gathered so far, and dataLen holds the total frame size taken from the first
		 * chunk.
		 */
		private boolean isNeedRev = false;
		private Timer revTimer = null;
		private byte[] temp = null;
		private int dataLen = 0;
		
		public void onProgressUpdate(String... strData) {
			byte[] recDatas;
			if (strData[0] != null) {
				recDatas = ByteUtils.hexStr2Byte(strData[0]);
				if(isNeedRev) {
					Loger.e("isNeedRev "+strData[0]);
					byte[] res = new byte[recDatas.length+temp.length];
					System.arraycopy(temp, 0, res, 0,temp.length);
					System.arraycopy(recDatas, 0, res, temp.length,recDatas.length);
				
					// Parses once the joined bytes reach the expected frame length; otherwise it
					// keeps them and waits for the next chunk.
					if(dataLen <= recDatas.length+temp.length) {
						isNeedRev = false;
						parserData(res);
					}else {
						temp = res;
					}
				}else {
					Loger.e("not NeedRev "+strData[0]+" data.length "+recDatas.length);
					// A chunk of 9 bytes or fewer that does not continue a pending frame is
					// dropped.
					if(recDatas.length > 9) {
						// Bytes 1 and 2 are a big-endian length, and the frame spans that many
						// plus 5 bytes. For 0x00 0x0C, dataLen is 17, so a 10-byte first chunk is
						// kept and a later 7-byte chunk completes it.
						int len = (((recDatas[1] << 8)&0xFF00)+((recDatas[2]&0xFF)));
						dataLen = len+5;
						if(dataLen <= recDatas.length) {
							parserData(recDatas);
						}else {
							if (revTimer != null) {
								revTimer.cancel();
							}
							// If no continuation arrives within 2 s, the pending frame is
							// abandoned and the next chunk is read as the start of a new frame.
							Timer timer = new Timer();
							revTimer = timer;
							timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									if(isNeedRev) {
										isNeedRev = false;
									}
								}
							}, 2000);
							isNeedRev = true;
							temp = recDatas;
						}
					}
				}
				
			}
		}

		public void parserData(byte[] recDatas) {
			// Header layout: bytes 4-5 are the command code, byte 6 the status, bytes 7-8 the
			// payload length, and the payload starts at byte 9. For bytes 4..8 = 90 10 00 00 03,
			// the command is 0x9010, the status is 0, and three payload bytes go to the terminal
			// module.
			if (recDatas == null || recDatas.length < 5 + 4) {
				return;
			}
			int commandCode = (((recDatas[4 + 0] & 0xFF) << 8) + (recDatas[4 + 1] & 0xFF));
			int dataLen = (((recDatas[4 + 3] & 0xFF) << 8) + (recDatas[4 + 4] & 0xFF));
			int status = recDatas[4 + 2] & 0xFF;
			Loger.d(ByteUtils.byteArrayToHexString(recDatas));
			// A payload length larger than the bytes after the header drops the frame; a length of
			// 0 passes null as the value.
			if (dataLen > recDatas.length - (5 + 4)) {
				return;
			}
			byte[] value = null;
			if (dataLen > 0) {
				value = new byte[dataLen];
				System.arraycopy(recDatas, 5 + 4, value, 0, dataLen);
			}
			// 按命令码分发给对应模块
			switch (commandCode) {

				// Codes that are not listed, and codes whose module was never created, are
				// ignored. 0x903E goes to the EMV module, not the PIN pad.
				case 0x9001:
				case 0x9003:
				case 0x9004:
				case 0x9005:
				case 0x9006:
				case 0x9007:
					if (mDisplay != null) {
						mDisplay.handlerResult(commandCode, status, value);
					}
					break;

				case 0x9010:
				case 0x9011:
				case 0x9012:
				case 0x9013:
				case 0x9014:
				case 0x9015:
				case 0x9017:
				case 0x9020:
				case 0x9021:
					if (mTerminalImpl != null) {
						mTerminalImpl.handlerResult(commandCode, status, value);
					}
					break;

				case 0x9030:
				case 0x9031:
				case 0x9032:
				case 0x9033:
				case 0x9034:
				case 0x9035:
				case 0x9036:
				case 0x9037:
				case 0x9038:
				case 0x9039:
				case 0x903A:
				case 0x903B:
				case 0x903C:
				case 0x903D:
				case 0x903F:
				case 0x9040:
					if (mPinpadImpl != null) {
						mPinpadImpl.handlerResult(commandCode, status, value);
					}
					break;

				case 0x903E:
				case 0x9071:
				case 0x9072:
				case 0x9073:
				case 0x9074:
				case 0x9075:
				case 0x9076:
				case 0x9077:
				case 0x9078:
				case 0x9079:
					if (mEmvImpl != null) {
						mEmvImpl.handlerResult(commandCode, status, value);
					}
					break;

				case 0x9050:
				case 0x9051:
				case 0x9053:
				case 0x9054:
				case 0x9055:
				case 0x9056:
				case 0x9057:
				case 0x9058:
				case 0x9059:
				case 0x905A:
					if (newCardReaderImpl != null) {
						newCardReaderImpl.handlerResult(commandCode, status, value);
					}
					break;
					
				default:
					break;
			}
		}

		@Override
		public void onPostExecute(Integer result) {
			Loger.i("onPostExecute " + result);
			// THREAD_END, returned after disConnect() or a read error, is not reported to the
			// listener.
			switch (result) {
				case (int) CONNECT_LOST :
					// 连接断开
					// Clears the connection state before notifying, so the listener already
					// sees getConnectionStatus() return false.
					closeConn();
					isConnect = false;
					if (mConnectListener != null) {
						mConnectListener.onDeviceDisConnected(DeviceConnFailEnum.CONNECT_CLOSE);
					}
					break;
				default :
					break;
			}
		}
	}
	
	/** 接收蓝牙扫描结果 */
	private BroadcastReceiver _foundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // startScanner() registers only ACTION_FOUND, so the discovery-finished branch is not
            // reached through that registration. Each found device and its signal strength go
            // straight to the scanner listener.
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                mSannerListener.onScannerResult(device, rssi);
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

            }
        }

    };
    
    /**
     * Set by the connect timer and read by MyConnectTask after createConn() returns and again in
     * onPostExecute; it is reset at the start of each attempt.
     */
    private boolean isConnTimeout = false;

}
