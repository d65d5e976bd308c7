package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.tms_for_noack.L_hetDownload;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public class BluetoothManager_raw extends CommunicationManagerBase {
	private static Context mContext;
	/**
	 * Standard Serial Port Profile service UUID, used by rfCommMethod 1 and 3 to pick the remote
	 * RFCOMM service.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Static, so one flag is shared by every instance. It is true only while ExchangeThread is
	 * blocked in read, and cancel6 checks it to decide whether to wait for msocketLock.
	 */
	private static boolean readBlockFlag = false;
	private static Handler mCtrlHandler = null;
	private static boolean isTestMode = false;
	private static short TestMode_RfCommMethodNum = -1;
	private static short TestMode_needPair = -1;
	private static short TestMode_SleepTime = -1;
	private Lock mSendingLock = null;
	private Lock msocketLock = null;
	private CommunicationCallBack mCallback = null;
	private short rfCommMethod = -1;
	private short sleepTime = -1;
	private short needPair = -1;
	private Handler mCallbackHandler = null;
	private BluetoothCommParam mBluetoothCommParameter = null;
	private boolean userCloseDevice = false;
	private Timer mWaitDataTimeoutTimer = null;
	private int commMode = -1;
	private boolean isExchanging;
	private L_hetDownload het_download;
	private DownloadCallback dlCallback_temp;
	private boolean downloadFlag;
	private BluetoothAdapter mBluetoothAdapter;

	private enum ProcessStatus {
		NOTSTART,
		START,
		FINISHED
	}

	private class CallbackThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();

			// mCallbackHandler stays null until this thread has started, which is why senders
			// check it for null.
			mCallbackHandler = new Handler() {
				public void handleMessage(Message msg) {
					Log.d("BluetoothCommManager_raw", "CallbackThread handleMessage msg.what=:" + msg.what);

					if (msg.what == 1) {
						byte[] data = (byte[]) msg.obj;
						Log.d("BluetoothCommManager_raw", "Callback data len=" + data.length);
						if (mCallback != null) {
							mCallback.onReceive(data);
						}
					}
				}
			};

			Looper.loop();// 进入loop中的循环，查看消息队列
		}
	}
	
	private class CtrlThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();

			mCtrlHandler = new Handler() {
				public void handleMessage(Message msg) {
					BluetoothLog.e("BluetoothCommManager_raw", "CtrlThread handleMessage result:" + msg.arg1);
					// Message codes in arg1 are 0 for received data, 20 for disconnect, and 14 for
					// receive timeout. Anything else is treated as an error. Each numbered state
					// branch below releases this lock.
					mSendingLock.lock();
					BluetoothLog.e("BluetoothCommManager_raw", "CtrlThread  lock 1");

					if (msg.arg1 == 0) {// 接收数据
						byte[] recvCommData = (byte[]) msg.obj;
						if (recvCommData == null) {
							BluetoothLog.e("BluetoothCommManager_raw", "recvCommData==null");
						}
						
						BluetoothLog.e("BluetoothCommManager_raw", "Device state:" + getDeviceState());
						switch (getDeviceState()) {
						case 0:
							mSendingLock.unlock();
							break;
						case 1:
							mSendingLock.unlock();
							break;
						case 2:
							mSendingLock.unlock();
							break;
						case 3:
							mSendingLock.unlock();
							break;
						case 4:
							if (recvCommData == null) {
								BluetoothLog.w("BluetoothCommManager_raw","recvCommData==null in ctrl thread");
							}

							// 接收正确
							Log.d("BluetoothCommManager_raw", "SUCCESS STATE_RECVING");
							// The callback receives its own copy of the received bytes.
							byte[] commResp = new byte[recvCommData.length];
							for (int i = 0; i < recvCommData.length; i++) {
								commResp[i] = recvCommData[i];
							}
							resetSendVar();
							if (mWaitDataTimeoutTimer != null) {
								mWaitDataTimeoutTimer.cancel();
								mWaitDataTimeoutTimer = null;
							}
							if (mCallbackHandler != null) {
								// onReceive runs on CallbackThread's looper, not on this control
								// thread.
								mCallbackHandler.obtainMessage(1,recvCommData.length, -1, commResp).sendToTarget();
							}
							mSendingLock.unlock();
							break;
						case 5:
							mSendingLock.unlock();
							break;
						case 6:
							mSendingLock.unlock();
							break;
						default:
							break;
						}
					} else if (msg.arg1 == 20) {
						Log.e("BluetoothCommManager_raw", "ctrl thread--disconnect");
						mSendingLock.unlock();
						// A disconnect is reported as -11 to the download callback during a
						// download, and as onError(20) otherwise. Callbacks run on new threads so
						// user code never blocks this looper.
						if (downloadFlag) {
							BluetoothLog.e("BluetoothCommManager_raw", "ctrl thread--disconnect,is download");
							new Thread() {
								@Override
								public void run() {
									if (dlCallback_temp != null) {
										dlCallback_temp.onDownloadError(-11);
									}
								}
							}.start();
						} else {
							BluetoothLog.e("BluetoothCommManager_raw", "ctrl thread--disconnect,is not download");
							new Thread() {
								@Override
								public void run() {
									if (mCallback != null) {
										mCallback.onError(20,"Bluetooth channel disconnected");
									}
								}
							}.start();
						}
						// Called right after the callback threads start, so a callback may run
						// before or after resources are released.
						closeResource();
					} else {// 其他错误类型
						final ResultCode rc = new ResultCode(8,"Unknown Error, call closeResource and open device again.");
						// The default code 8 is replaced by arg1.
						rc.setCode(msg.arg1);
						rc.autoDespriction(msg.arg1);

						Log.w("BluetoothCommManager_raw", "DeviceState=" + getDeviceState());
						switch (getDeviceState()) {
						case 0:
							mSendingLock.unlock();
							break;
						case 1:
							mSendingLock.unlock();
							break;
						case 2:
							mSendingLock.unlock();
							break;
						case 3:
							if (msg.arg1 == 14) {// 接收超时
								Log.d("BluetoothCommManager_raw", "wait data timeout--state=STATE_SENDING");
								if (commMode == 0) {
									// Clearing isExchanging first means a timeout is reported at
									// most once per exchange, and only when commMode is 0.
									if (isExchanging) {
										isExchanging = false;
										new Thread() {
											@Override
											public void run() {
												if (mCallback != null) {
													mCallback.onTimeout();
												}
											}
										}.start();
									}
								}
							}
							mSendingLock.unlock();
							break;
						case 4:
							resetSendVar();
							if (mWaitDataTimeoutTimer != null) {
								mWaitDataTimeoutTimer.cancel();
								mWaitDataTimeoutTimer = null;
							}
							// The lock is released before the timeout or error callbacks are
							// started.
							mSendingLock.unlock();

							if (msg.arg1 == 14) {// 接收超时
								Log.d("BluetoothCommManager_raw", "wait data timeout--state=STATE_RECVING");
								Log.d("BluetoothCommManager_raw", "ctrlThead:timeout,commMode=" + commMode + ",isExchanging="+ isExchanging);
								if (commMode == 0) {
									if (isExchanging) {
										isExchanging = false;
										new Thread() {
											@Override
											public void run() {
												if (mCallback != null) {
													mCallback.onTimeout();
												}
											}
										}.start();
									}
								}
								break;
							}
							// Any other error while receiving ends the exchange and reports arg1
							// with its description.
							if (isExchanging) {
								isExchanging = false;
							}

							new Thread() {
								@Override
								public void run() {
									if (mCallback != null) {
										mCallback.onError(rc.getCode(),rc.getCodeDespriction());
									}
								}
							}.start();
							break;
						case 5:
							Log.e("BluetoothCommManager_raw", "cancel failed!");
							mSendingLock.unlock();
							break;
						case 6:
							Log.e("BluetoothCommManager_raw", "shutdown failed!");
							mSendingLock.unlock();
							break;
						default:
							break;
						}
					}
				}
			};

			Looper.loop();
		}
	}
	
	private class ExchangeThread extends Thread {
		private final InputStream inputStream;
		private final OutputStream outputStream;

		private BluetoothSocket socket;

		public ExchangeThread(BluetoothSocket socket) {
			BluetoothLog.w("BluetoothCommManager_raw", "create ExchangeThread");
			this.socket = socket;

			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// Get the BluetoothSocket input and output streams
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "temp sockets not created", e);
			}

			inputStream = tmpIn;
			outputStream = tmpOut;
		}

		@Override
		public void run() {
			// Each read returns at most 4096 bytes and produces one message, so a longer reply
			// arrives as several messages.
			byte[] buffer = new byte[4096];
			int bytes;

			try {
				// msocketLock is held while polling and reading, so cancel6 can wait for the loop
				// to finish an iteration before closing the socket.
				while(userCloseDevice == false) {
					msocketLock.lock();


					// A disabled adapter ends the thread. It is reported as a disconnect unless
					// the user already closed the device.
					if(mBluetoothAdapter.isEnabled() == false){
						BluetoothLog.w("BluetoothCommManager_raw", "BluetoothAdapter is disabled");
						if(msocketLock != null) {
							try {
								msocketLock.unlock();
							} catch (IllegalMonitorStateException e) {
								BluetoothLog.e("BluetoothCommManager_raw", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
							}
						}
						if (userCloseDevice == false) {
							if (mCtrlHandler != null) {
								Message msg = mCtrlHandler.obtainMessage();
								msg.arg1 = 20;// 连接中断消息
								msg.obj = null;
								msg.sendToTarget();
							}
						}
						return;
					}

					if(socket == null) {
						msocketLock.unlock();
						return;
					}

					// read is only entered when bytes are already waiting, so the lock is normally
					// held only briefly.
					if (inputStream.available() != 0) {
						BluetoothLog.w("BluetoothCommManager_raw", "begin read");
						readBlockFlag = true;
						BluetoothLog.w("BluetoothCommManager_raw", "begin read------22222");
						for(int i= 0;i<buffer.length;i++){
							buffer[i] = 0;
						}
						bytes = inputStream.read(buffer);// 此行代码阻塞线程

						readBlockFlag = false;
						if (bytes > 0) {
							byte[] tmpbuffer;
							tmpbuffer = new byte[bytes];
							System.arraycopy(buffer, 0, tmpbuffer, 0, bytes);

							BluetoothLog.e("BluetoothCommManager_raw", "read thread readLen=" + bytes);
							// During a download, received bytes go to the download unpack handler
							// as what=2 and bypass the control thread.
							if(downloadFlag){
								if(het_download != null && het_download.mUnpackDataHandler!= null){
									Message msg = het_download.mUnpackDataHandler.obtainMessage(2, bytes, -1,tmpbuffer);
									msg.sendToTarget();
								}
										
							}else{
								// Send the obtained bytes to the control thread
								mSendingLock.lock();
								if (mCtrlHandler != null) {
									// Under mSendingLock, state 2 becomes 4 (logged as
									// STATE_RECVING) before posting, so CtrlThread handles the
									// data in its case 4.
									if(getDeviceState() == 2){
										setDeviceState(4);
									}
									
									Message msg = mCtrlHandler.obtainMessage();
									msg.arg1 = 0;// 接收到数据
									msg.obj = tmpbuffer;
									msg.sendToTarget();
								}
								mSendingLock.unlock();
							}
						}
					}
					msocketLock.unlock();
				}
				BluetoothLog.w("BluetoothCommManager_raw", "user close device, so exit ExchangeThread");
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "IOException in ExchangeThread run()");

				// The exception may come from before or after the lock was taken, so an unlock
				// without ownership is caught and only logged.
				if(msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager_raw", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					}
				}

				// An IOException after the user closed the device is expected, because closing the
				// socket ends a blocked read. It is not reported as a disconnect.
				if (userCloseDevice == false) {
					if (mCtrlHandler != null) {
						Message msg = mCtrlHandler.obtainMessage();
						msg.arg1 = 20;// 连接中断消息
						msg.obj = null;
						msg.sendToTarget();
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "NullPointerException in ExchangeThread run()");

				if(msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager_raw", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				BluetoothLog.e("BluetoothCommManager_raw", "unknown Exception in ExchangeThread run()");

				if(msocketLock != null) {
					try {
						msocketLock.unlock();
					} catch (IllegalMonitorStateException e1) {
						BluetoothLog.e("BluetoothCommManager_raw", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					}
				}
			}
		} // end of run()

		public void write(byte[] buffer) {
			try {
				// A failed write is not rethrown; it is reported to the control thread as
				// disconnect code 20.
				outputStream.write(buffer);
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "Exception during write", e);

				if (mCtrlHandler != null) {
					Message msg = mCtrlHandler.obtainMessage();
					msg.arg1 = 20;// 连接中断消息
					msg.obj = null;
					msg.sendToTarget();
				}
			}
		}

		public void cancel6() {
			try {
				BluetoothLog.w("BluetoothCommManager_raw", "ExchangeThread--cancel()");
				// While a read is blocked, the socket is closed without the lock; the close makes
				// read throw. Otherwise it waits up to 1 second for the lock, closes the socket
				// even if the wait fails, and unlocks only when it got the lock.
				if (readBlockFlag) {
					BluetoothLog.w("BluetoothCommManager_raw", "ExchangeThread--cancel()--readBlockFlag=" + readBlockFlag);
					if (socket != null) {
						socket.close();
						socket = null;
					}
				} else {
					boolean i_flag = false;
					try {
						i_flag = msocketLock.tryLock(1,TimeUnit.SECONDS);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					BluetoothLog.w("BluetoothCommManager_raw", "ExchangeThread--cancel()--get socketObjectLock");
					if (socket != null) {
						socket.close();
						socket = null;
					}
					if(i_flag){
						msocketLock.unlock();
					}

				}
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "close() of connect socket failed", e);
			}
		}
	} // end of ExchangeThread

	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}

	/**
	 * 创建{@link BluetoothSocket} 的类
	 */
	private class SetupConnectionThread extends Thread {
		private final BluetoothDevice device;
		private BluetoothSocket socket;

		private int method1Attempted;
		private int connectState;
		private int connectResult;

		@SuppressLint("NewApi")
		public SetupConnectionThread(BluetoothDevice device) {
			this.device = device;
			this.method1Attempted = 0;
			this.connectState = 0;
			this.connectResult = 0;

			//加载存储在文件系统的配对参数
			BluetoothCommParam FSBluetoothCommParam = loadBluetoothCommParameterFromFileSystem(mContext);
			// Precedence is stored file-system parameters first, then the base table, then
			// test-mode values override both.
			if(FSBluetoothCommParam == null){// 保存在文件系统的参数为空
				BluetoothLog.w("BluetoothCommManager_raw", "load par from FileSystem failed, load it from base table");

				// 从基础匹配表中获取相应的参数
				rfCommMethod = mBluetoothCommParameter.XCP_getRfCommMethod();
				sleepTime = mBluetoothCommParameter.XCP_getSleepTime();
				needPair = mBluetoothCommParameter.XCP_getNeedPair();

				BluetoothLog.w("BluetoothCommManager_raw", "phone model=" + Build.MODEL+ ",RfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime+ ",needPair=" + needPair);
			} else {
				BluetoothLog.w("BluetoothCommManager_raw", "load par from FileSystem successful");

				rfCommMethod = FSBluetoothCommParam.XCP_getRfCommMethod();
				sleepTime = FSBluetoothCommParam.XCP_getSleepTime();
				needPair = FSBluetoothCommParam.XCP_getNeedPair();

				BluetoothLog.w("BluetoothCommManager_raw", "phone model=" + Build.MODEL+ ",RfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime + ",needPair=" + needPair);
			}

			if(isTestMode){
				BluetoothLog.w("BluetoothCommManager_raw", "isTestMode-user parameter:needPair=" + TestMode_needPair
						+ ",rfCommMethod=" +TestMode_RfCommMethodNum + ",sleepTime=" + TestMode_SleepTime);

				needPair = TestMode_needPair;
				rfCommMethod = TestMode_RfCommMethodNum;
				sleepTime = TestMode_SleepTime;

			} else {
				BluetoothLog.w("BluetoothCommManager_raw", "is not in TestMode");
			}
			
			// Test parameters apply to one connection setup only; the next SetupConnectionThread
			// goes back to stored or table values.
			isTestMode = false;// 只调试一次

			// The values now in use are copied back into the TestMode_ statics, so they can be
			// read back later.
			TestMode_needPair = needPair;
			TestMode_SleepTime = sleepTime;
			TestMode_RfCommMethodNum = rfCommMethod;

			BluetoothLog.w("BluetoothCommManager_raw", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
			// Runs after the copy above, so API levels below 10 always use method 3, while
			// TestMode_RfCommMethodNum keeps the value chosen before this override.
			if (Build.VERSION.SDK_INT < 10) {
				BluetoothLog.w("BluetoothCommManager_raw", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
				rfCommMethod = 3;
			}
		
			BluetoothSocket tmp = null;

			try {
				// Method 1 is an insecure socket by UUID, 2 is an insecure socket on fixed value
				// 6, and 3 is the platform secure call by UUID. Any other value falls back to 3.
				if (rfCommMethod == 1) {
					BluetoothLog.w("BluetoothCommManager_raw", "RfCommMethod=1,phone model=" + Build.MODEL);

					method1Attempted = 1;
					tmp = ClsUtils.createInsecureRfcommSocketToServiceRecord(
							device.getClass(), device, BluetoothManager_raw.SPP_UUID);
				} else if (rfCommMethod == 2) {
					BluetoothLog.w("BluetoothCommManager_raw", "RfCommMethod=2,phone model=" + Build.MODEL);

					connectState = 1;

					tmp = ClsUtils.createInsecureRfcommSocket(
							device.getClass(), device, 6);
				} else if (rfCommMethod == 3) {
					BluetoothLog.w("BluetoothCommManager_raw", "RfCommMethod=3,phone model=" + Build.MODEL);
					connectResult = 1;

					tmp = device.createRfcommSocketToServiceRecord(BluetoothManager_raw.SPP_UUID);
				} else {
					BluetoothLog.w("BluetoothCommManager_raw", "RfCommMethod is default,phone model="+ Build.MODEL);

					connectResult = 1;
					rfCommMethod = 3;

					tmp = device.createRfcommSocketToServiceRecord(BluetoothManager_raw.SPP_UUID);
				}
			} catch (IOException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "create() failed", e);
			} catch (IllegalArgumentException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "IllegalArgumentException-", e);
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "NoSuchMethodException-", e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "IllegalAccessException-", e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				BluetoothLog.e("BluetoothCommManager_raw", "InvocationTargetException-", e);
				e.printStackTrace();
			}
			// Stays null when any creation path throws.
			socket = tmp;
		}
	}
}
