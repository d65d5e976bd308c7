package com.teltalor.het.api;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

/**
 * Bluetooth communication manager whose CtrlThread reacts to unpacked frames, unpack errors and
 * disconnects, driving the device state and the user callbacks.
 */
public class BluetoothManager_noAck extends CommunicationManagerBase {
	private static final byte STX = 0x02;

	private static Handler mCtrlHandler = null;
	private Lock mSendingLock = null;

	private ConditionVariable mShutDownCondition = null;
	private int mCancelCount = 0;
	private int mShutDownCount = 0;

	private long mAckTimeout = 1000L;
	private CommunicationCallBack mCallback = null;

	private boolean lrcError = false;
	private boolean lastStateIsConnected = false;

	private int mRcvDataFrameNumNow = 75536;
	private int mRcvDataFrameNumLast = 75536;

	private Timer mWaitDataTimeoutTimer = null;

	private int commMode = -1;
	private boolean isExchanging;

	private DownloadCallback dlCallback_temp;
	private boolean downloadFlag;

	private UnpackState curUnpackState;
	private Object unpackObjectLock_data;

	/**
	 * Parser states in the order fields appear in a frame. Frame number and length are two bytes
	 * each, high byte first.
	 */
	private enum UnpackState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	private byte calcLRC;
	private ArrayList<Byte> rawDataList;
	private ArrayList<Byte> dataList;

	private CommFrame commFrame;

	/**
	 * Runs on the Timer's thread, not the control thread, and only stops discovery.
	 */
	private class ScanTimeoutTask extends TimerTask {

		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_noAck", "ScanTimeoutTask--run()");
			stopDiscovery();
		}

	}

	/**
	 * Runs a Looper and publishes its Handler in the static mCtrlHandler. Every message is handled
	 * on this one thread, in arrival order.
	 */
	private class CtrlThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			mCtrlHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					BluetoothLog.e("BluetoothCommManager_noAck", "CtrlThread handleMessage result:" + msg.arg1);
					// Each message takes mSendingLock here. Each branch below must release it once
					// before leaving, and before starting any callback thread.
					mSendingLock.lock();
					BluetoothLog.e("BluetoothCommManager_noAck", "CtrlThread  lock 1");
					// arg1 0 means a frame was unpacked, 20 means the channel dropped, and any
					// other value is an error code such as 7 (frame format) or 14 (wait data
					// timeout).
					if (msg.arg1 == 0) {

						//unpack complete
						CommData recvCommData =(CommData) msg.obj;

						if(recvCommData==null){
							BluetoothLog.e("BluetoothCommManager_noAck", "recvCommData==null");
						}
						BluetoothLog.e("BluetoothCommManager_noAck", "Device state:" + getDeviceState());
						switch (getDeviceState()) {
						case 0: // none
							mSendingLock.unlock();
							break;
						case 1: // initialize
							mSendingLock.unlock();
							break;
						case 2: // connected
							mSendingLock.unlock();
							break;
						case 3: // sending
							mSendingLock.unlock();
							break;
						case 4: // receiving

							if(recvCommData==null){
								BluetoothLog.w("BluetoothCommManager_noAck","recvCommData==null in ctrl thread");
							}

							if(recvCommData.getData()==null){
								BluetoothLog.w("BluetoothCommManager_noAck","recvCommData.getData()==null in ctrl thread");
							}

							BluetoothLog.w("BluetoothCommManager_noAck", "SUCCESS STATE_RECVING");
							// Recorded for every received frame, but copied to
							// mRcvDataFrameNumLast only when a type 68 frame is accepted.
							mRcvDataFrameNumNow = recvCommData.getFrameNum();
							BluetoothLog.w("BluetoothCommManager_noAck", "SUCCESS STATE_RECVING,FrameNum= "
									+ mRcvDataFrameNumNow);

							// command, NAK and parameter frames are dropped
							if (recvCommData.getType() == 65
									|| recvCommData.getType() == 78
									|| recvCommData.getType() == 80) {
								BluetoothLog.w("BluetoothCommManager_noAck", "COMMAND/NAK/PARAMATER ABANDON");
								// Dropping a frame while lastStateIsConnected is set returns the
								// device to state 2 (connected).
								if (lastStateIsConnected) {
									BluetoothLog.w("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--1");
									lastStateIsConnected = false;

									setDeviceState(2);
								}
								mSendingLock.unlock();

							} else if (recvCommData.getType() == 68) {

								if (lastStateIsConnected) {
									BluetoothLog.w("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--2");
									lastStateIsConnected = false;
								}

								// The payload is copied into a final array so the callback thread
								// never reads recvCommData after the lock is released.
								final byte[] payload =
										new byte[recvCommData.getData().size()];
								for (int i = 0;i< recvCommData.getData().size(); i++) {
									payload[i] = recvCommData.getData().get(i);
								}
								mRcvDataFrameNumLast = mRcvDataFrameNumNow;
								resetSendVar();
								if (mWaitDataTimeoutTimer != null) {
									mWaitDataTimeoutTimer.cancel();
									mWaitDataTimeoutTimer = null;
								}

								// The exchange is finished: the timer is cancelled and send state
								// reset before unlocking, and callbacks run after.
								mSendingLock.unlock();

								BluetoothLog.w("BluetoothCommManager_noAck", "downloadFlag=" + downloadFlag + ",commMode=" + commMode);
								if (!downloadFlag) {
									if (commMode == 0) {

										BluetoothLog.w("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_MASTERSLAVE,isExchanging=" + isExchanging);
										// In master-slave mode only one reply per exchange is
										// delivered. Clearing isExchanging makes later data frames
										// silent.
										if (isExchanging) {
											isExchanging = false;
											new Thread() {
												@Override
												public void run() {
													if (mCallback != null) {
														mCallback.onReceive(payload);
													}
												}
											}.start();
										}
									} else if (commMode == 1) {

										BluetoothLog.w("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_DUPLEX");
										// In duplex mode every data frame is delivered, whatever
										// isExchanging holds.
										new Thread() {
											@Override
											public void run() {
												if (mCallback != null) {
													mCallback.onReceive(payload);
												}
											}
										}.start();

									}
								}

							} else if (recvCommData.getType() == 77) {

								if (lastStateIsConnected) {
									BluetoothLog.w("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--3");
									lastStateIsConnected = false;
								}

								final byte[] payload =
										new byte[recvCommData.getData().size()];
								for (int i = 0;i< recvCommData.getData().size(); i++) {
									payload[i] = recvCommData.getData().get(i);
								}

								// Type 77 reports progress without clearing isExchanging or the
								// timer, so the final type 68 frame of the same exchange is still
								// delivered.
								if (!downloadFlag) {
									mSendingLock.unlock();
									//for master slave  MODE
									if(commMode == 0){
										//callback when exchange kind data
										if(isExchanging) {
											new Thread() {
												@Override
												public void run() {
													if (mCallback != null) {

														mCallback.onProgress(payload);

													}
												}
											}.start();
										}
									}else if (commMode == 1) {
										new Thread() {
											@Override
											public void run() {
												if (mCallback != null) {

													mCallback.onProgress(payload);

												}
											}
										}.start();
									}
								}
							} else {
								if (lastStateIsConnected) {
									BluetoothLog.w("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--4");
									lastStateIsConnected = false;
								}
								if (mWaitDataTimeoutTimer != null) {
									mWaitDataTimeoutTimer.cancel();// 关闭定时器
									mWaitDataTimeoutTimer = null;
								}
								resetSendVar();
								mSendingLock.unlock();

								// An unexpected frame type ends the exchange with error 11. This
								// happens in either mode, and only when not downloading.
								if (!downloadFlag) {
									if (isExchanging) {
										isExchanging = false;
									}

									new Thread() {
										@Override
										public void run() {
											if (mCallback != null) {
												mCallback.onError(
														11,
														"Recving StateExchage state error,prompt send command again."
												);
											}
										}
									}.start();
								}
							}
							break;
						case 5: // cancel
							// Only a type 67 reply confirms the cancel. Anything else counts as a
							// failed attempt.
							if (recvCommData.getType() == 67) {
								BluetoothLog.e("BluetoothCommManager_noAck", "cancel success!");
								resetSendVar();
								mSendingLock.unlock();

								if (!downloadFlag) {
									new Thread() {
										@Override
										public void run() {
											if (mCallback != null) {
												mCallback.onError(12,
														"Cancel success.");
											}
										}
									}.start();
								}
								break;
							} else {
								BluetoothLog.e("BluetoothCommManager_noAck", "cancell failed!");
								// A data frame that arrives during cancel is still delivered in
								// duplex mode, then counted as a failed cancel.
								if (recvCommData.getType() == 68) {
									final byte[] payload =
											new byte[recvCommData.getData().size()];
									for (int i = 0;i< recvCommData.getData().size();i++) {
										payload[i] = recvCommData.getData().get(i);
									}
									mRcvDataFrameNumNow = recvCommData.getFrameNum();

									mRcvDataFrameNumLast = mRcvDataFrameNumNow;

									BluetoothLog.w("BluetoothCommManager_noAck", "downloadFlag=" + downloadFlag + ",commMode=" + commMode);
									if (!downloadFlag) {
										if (commMode == 0) {
											BluetoothLog.w("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_MASTERSLAVE");
										} else if (commMode == 1) {
											BluetoothLog.w("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_DUPLEX");

											new Thread() {
												@Override
												public void run() {
													if (mCallback != null) {
														mCallback.onReceive(payload);
													}
												}
											}.start();
										}
									}

								}

							}
							// Failed cancels are counted across messages. Counts 1 and 2 resend
							// the cancel frame, and count 3 gives up with error 13.
							mCancelCount++;
							if (mCancelCount > 2) {
								resetSendVar();
								mSendingLock.unlock();

								if (!downloadFlag) {
									new Thread() {
										@Override
										public void run() {
											if (mCallback != null) {
												mCallback.onError(13,
														"Cancel failed.");
											}
										}
									}.start();
								}
							} else {
								mAckTimeout = 1000L;
								// 发送取消控制帧
								CommData commData = new CommData(
										(byte) 67, null);
								exchangeData(commData);
								mSendingLock.unlock();
							}
							break;
						case 6: // shutdown
							// Any reply other than type 83 is a failed shutdown attempt.
							if (recvCommData.getType() == 83) {
								BluetoothLog.e("BluetoothCommManager_noAck", "shutdown success!");
								mSendingLock.unlock();
								mShutDownCondition.open();
							} else {
								BluetoothLog.e("BluetoothCommManager_noAck", "shutdown failed!");

								mShutDownCount++;
								// After the third failure the waiter is released anyway, so a
								// shutdown never blocks forever on an unresponsive device.
								if (mShutDownCount > 2) {
									mSendingLock.unlock();
									mShutDownCondition.open();
								} else {
									// retry shutdown
									mAckTimeout = 1000L;
									CommData commData = new CommData(
											(byte) 83,
											null);
									exchangeData(commData);
									mSendingLock.unlock();
								}

							}
							break;
						default:
							break;
						}
					} else if (msg.arg1 == 20) {
						// The lock is released before the callback thread starts and before
						// closeResource, so nothing below runs while holding it.
						BluetoothLog.e(
								"BluetoothCommManager_noAck",
								"ctrl thread--disconnect,deviceState="
										+ getDeviceState());
						mSendingLock.unlock();
						if (downloadFlag) {
							BluetoothLog.e("BluetoothCommManager_noAck", "ctrl thread--disconnect,is download");
							new Thread() {
								@Override
								public void run() {
									if (dlCallback_temp != null) {
										dlCallback_temp
												.onDownloadError(-11);
									}
								}
							}.start();
						} else {
							BluetoothLog.e("BluetoothCommManager_noAck", "ctrl thread--disconnect,is not download");
							new Thread() {
								@Override
								public void run() {
									if (mCallback != null) {
										mCallback.onError(20,
												"Bluetooth channel disconnected"
										);
									}
								}
							}.start();
						}

						// Runs on the control thread after the user has been notified on a
						// separate thread.
						closeResource();
					} else {

						// Code 8 is only a default. setCode and autoDespriction replace it with
						// the code from arg1.
						final ResultCode result = new ResultCode(
								8,
								"Unknown Error, call closeResource and open device again."
						);

						result.setCode(msg.arg1);
						result.autoDespriction(msg.arg1);

						// frame format error
						if (msg.arg1 == 7) {
							BluetoothLog.e("BluetoothCommManager_noAck", "ctrlThead--FRAMEFORMAT ERROR,code=" + msg.arg1);

							// mSendingLock is released before unpackObjectLock_data is taken, so
							// this thread never holds both locks at once.
							mSendingLock.unlock();

							synchronized (unpackObjectLock_data) {
								// reset unpack state
								curUnpackState = UnpackState.STX;
								rawDataList.clear();
								dataList.clear();

								BluetoothLog.e("BluetoothCommManager_noAck", "ctrlThead--FRAMEFORMAT ERROR,frameNum ="+commFrame.getFrameNumber());

								commFrame = new CommFrame();

								calcLRC = 0;
							}

							// Taken again so the state switch below follows the same rule: every
							// case releases it once.
							mSendingLock.lock();
						}

						BluetoothLog.w("BluetoothCommManager_noAck", "DeviceState=" + getDeviceState());

						switch (getDeviceState()) {
						case 0: // none
							mSendingLock.unlock();
							break;
						case 1: // initialize
							mSendingLock.unlock();
							break;
						case 2: // connected
							if (msg.arg1 == 7) {

								BluetoothLog.w("BluetoothCommManager_noAck", "STATE_CONNECTED--lrcError=" + lrcError);
								if (lrcError) {
									BluetoothLog.w("BluetoothCommManager_noAck", "STATE_CONNECTED--LRC ERROR,send NAK");
									lrcError = false;
								}
								mSendingLock.unlock();
							} else {
								mSendingLock.unlock();
							}
							break;
						case 3: // sending
							// wait data timeout
							if(msg.arg1 == 14){
								// A timeout while still sending is reported only for a
								// master-slave exchange in progress. In every other case it is
								// silently ignored.
								BluetoothLog.w("BluetoothCommManager_noAck", "wait data timeout--state=STATE_SENDING");

								if(!downloadFlag && commMode == 0 && isExchanging){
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
							mSendingLock.unlock();
							break;
						case 4: // receiving
							if (msg.arg1 == 7) {
								BluetoothLog.w("BluetoothCommManager_noAck", "STATE_RECVING--lrcError=" + lrcError);
								if (lrcError) {
									BluetoothLog.w("BluetoothCommManager_noAck", "STATE_RECVING--LRC ERROR,send NAK");
									lrcError = false;
								}
								mSendingLock.unlock();
							} else {
								// For any error other than 7, the pending exchange ends here. Code
								// 14 becomes onTimeout in master-slave mode only, and other codes
								// go to onError.
								resetSendVar();
								if (mWaitDataTimeoutTimer != null) {
									mWaitDataTimeoutTimer.cancel();
									mWaitDataTimeoutTimer = null;
								}

								mSendingLock.unlock();

								if(msg.arg1 == 14){
									BluetoothLog.w("BluetoothCommManager_noAck", "wait data timeout--state=STATE_RECVING");
									if (!downloadFlag) {
										BluetoothLog.w("BluetoothCommManager_noAck","ctrlThead:timeout,commMode="+commMode+",isExchanging="+isExchanging );
										if (commMode == 0) {
											if(isExchanging) {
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

								}
								else {
									if (!downloadFlag) {
										if (isExchanging) {
											isExchanging = false;
										}

										new Thread() {
											@Override
											public void run() {
												if (mCallback != null) {
													mCallback.onError(
															result.getCode(),
															result.getCodeDespriction()
													);
												}
											}
										}.start();
									}
								}

							}
							break;
						case 5: // cancel
							//record fail for cancel usage
							BluetoothLog.e("BluetoothCommManager_noAck", "cancel failed!");
							// This shares mCancelCount with the frame path above, so unpack errors
							// and wrong replies use up the same three attempts.
							mCancelCount++;
							if (mCancelCount > 2) {
								resetSendVar();
								if (mWaitDataTimeoutTimer != null) {
									mWaitDataTimeoutTimer.cancel();
									mWaitDataTimeoutTimer = null;
								}

								mSendingLock.unlock();

								if (!downloadFlag) {
									if (isExchanging) {
										isExchanging = false;
									}


									new Thread() {
										@Override
										public void run() {
											if (mCallback != null) {
												mCallback.onError(13,
														"Cancel failed.");
											}
										}
									}.start();
								}
							} else {
								//retry cancel
								mAckTimeout = 1000L;
								// 发送取消控制帧
								CommData commData = new CommData((byte) 67, null);
								exchangeData(commData);

								mSendingLock.unlock();
							}
							break;
						case 6: // shutdown
							BluetoothLog.e("BluetoothCommManager_noAck", "shutdown failed!");

							mShutDownCount++;
							if (mShutDownCount > 2) {
								if (mWaitDataTimeoutTimer != null) {
									mWaitDataTimeoutTimer.cancel();
									mWaitDataTimeoutTimer = null;
								}

								mSendingLock.unlock();

								// Opened after unlocking, so the thread waiting for shutdown does
								// not wake while this handler still holds the lock.
								mShutDownCondition.open();
								if (!downloadFlag && isExchanging) {
									isExchanging = false;
								}
							} else {
								// retry shutdown
								mAckTimeout = 1000L;
								CommData commData = new CommData((byte) 83, null);
								exchangeData(commData);
								mSendingLock.unlock();
							}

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

}
