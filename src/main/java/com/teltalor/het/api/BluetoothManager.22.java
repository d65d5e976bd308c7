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
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class BluetoothManager extends CommunicationManagerBase {

	// UUID that will be used to connect to the server
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private enum DownloadState {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	private enum UnpackState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	private enum ProgressState {
		NOTSTART, START, FINISHED
	}

	private static Context mContext;
	private SetupConnectionThread mSetupConnectionThread;
	private ExchangeThread mExchangeThread;
	// 是否创建成功
	private boolean mSetupConnectionSuccess = false;
	private ConditionVariable mSetupConnectionCondition = null;
	private boolean openFailedReturned = false;	
	private boolean bondedLastTime = false;
	private static int mOpenFailedBlockCounts = 0;

	// record sdk 4 connect method
	private short rfCommMethod = -1;
	// record sleep time after pair success
	private short sleepTime = -1;
	// whether need pair
	private short needPair = -1;

	// when pair success and connect failed, need set need pair to 0
	private short needPair_adjust = -1;

	private BluetoothCommParam mBluetoothCommParameter = null;
	// device is pair or connect by others
	private boolean isreconnectOpen = false;

	// device is re_open by open_With_Para
	private boolean isOpenWithPara = false;

	private boolean isBreakOpenProcess = false;

	// boolean pairing now?
	private boolean pairing = false;
	
	private boolean isCalibrating = false;

	// use this varable to make a judgment,it means user's mobilephone has not delay 3s issue
	private static boolean TestMode_notDelay = false;
	private static short TestMode_RfCommMethodNum = -1;

	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}

	/**
	 * Opens the RFCOMM link to the device. It first tries the socket it was given, with the
	 * recorded delay, then falls back to method 1, method 3 and method 2 in that order. Every exit
	 * except the openFailedReturned ones writes mSetupConnectionSuccess and then opens
	 * mSetupConnectionCondition, so the waiter always reads a settled result.
	 */
	private class SetupConnectionThread extends Thread {
		private BluetoothSocket socket;
		private final BluetoothDevice device;
		/**
		 * method1Flag, method3Flag and connectAttempts are set to 1 once the socket for method 1,
		 * 3 or 2 has been built, so later stages skip a method already tried.
		 */
		private int method1Flag;
		private int connectAttempts;
		private int method3Flag;

		@SuppressLint("NewApi")
		@Override
		public void run() {
			BluetoothLog.w("BluetoothCommManager", "BEGIN ConnectThread ");
			boolean success = false;

			// An abort requested before the thread ran ends the open at once, without touching the
			// socket.
			if (isBreakOpenProcess) {
				BluetoothLog.e("BluetoothCommManager", "user BreakOpenProcess--1");
				if (mSetupConnectionThread != null) {
					mSetupConnectionThread = null;
				}
				mSetupConnectionSuccess = false;
				mSetupConnectionCondition.open();
				return;
			}

			// With no initial socket, the thread goes straight to the fallback methods.
			if (socket != null) {
				if (sleepTime == 1000) {
					try {
						BluetoothLog
								.w("BluetoothCommManager",
										"BEGIN mmSocket.connect()--0--sleep 1s--par file indicate sleep 1s");
						// In no-delay mode connect() is called at once. Otherwise a device that
						// needs pairing waits 1s if it was bonded last time and 3s if not; all
						// others wait 1s.
						if (TestMode_notDelay) {
							BluetoothLog.w("BluetoothCommManager",
									"user set no delay,so no delay--1");
						} else if (needPair == 1) {
							// if need pair,check bondedLastTime
							if (bondedLastTime) {
								BluetoothLog
										.w("BluetoothCommManager",
												"par file indicate need pair,bonded Last Time,so sleep 1s");
								Thread.sleep(1000);
							} else {
								BluetoothLog
										.w("BluetoothCommManager",
												"par file indicate need pair,not bonded Last Time,so sleep 3s");
								Thread.sleep(3000);
							}
						} else {
							// not need pair,sleep 1s
							BluetoothLog
									.w("BluetoothCommManager",
											"par file indicate need not pair,so sleep 1s");
							Thread.sleep(1000);
						}
						BluetoothLog.w("BluetoothCommManager",
								"BEGIN mmSocket.connect()");
						socket.connect();
						// The first flag set wins, so method 1 is reported ahead of 2 and 3 when
						// several are set.
						if (method1Flag == 1) {
							TestMode_RfCommMethodNum = 1;
						} else if (connectAttempts == 1) {
							TestMode_RfCommMethodNum = 2;
						} else if (method3Flag == 1) {
							TestMode_RfCommMethodNum = 3;
						}
						// save record
						sleepTime = 1000;
						// when pair success and connect failed, need set need
						// pair to 0
						if (needPair_adjust == 0) {
							needPair = needPair_adjust;
						}
						// The record is written only after connect() succeeds, so a failed attempt
						// never overwrites the stored method, delay or pair setting.
						BluetoothCommParam param = new BluetoothCommParam(
								rfCommMethod, sleepTime, needPair);
						if (!saveBluetoothCommParameterToFileSystem(mContext,
								param)) {
							BluetoothLog.e("BluetoothCommManager",
									"saveBluetoothCommParameterToFileSystem() failed");
						}

						success = true;
					} catch (IOException ce) {
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--1--IOException--message="
										+ ce.getMessage());
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}
						// "Host is down" ends the whole open with failure; none of the remaining
						// methods are tried.
						if (ce.getMessage().contains("Host is down")) {
							mSetupConnectionThread = null;
							mSetupConnectionSuccess = false;
							mSetupConnectionCondition.open();
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--1--NullPointerException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}
					}

					// stop here if the open has already been reported as failed
					if (openFailedReturned) {
						BluetoothLog
								.e("BluetoothCommManager",
										"openFailedReturned,setup thread now return--1");
						// This path returns without opening the condition, because the open has
						// already been reported as failed; it only counts the blocked thread.
						mOpenFailedBlockCounts++;
						return;
					}

					// retry with the recorded connect method and a 3s delay
					if (!success) {
						// The retry of the recorded method is skipped entirely in no-delay mode.
						if (TestMode_notDelay) {
							BluetoothLog.w("BluetoothCommManager",
									"user set no delay,so no try delay 3s--1");
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// The retry is abandoned when the open is cancelled, a calibration is
							// running or the device is being reopened with parameters.
							if (isBreakOpenProcess || isCalibrating || isOpenWithPara) {
								BluetoothLog.e("BluetoothCommManager", "user BreakOpenProcess--2");
								BluetoothLog.e("BluetoothCommManager", "isBreakOpenProcess="
										+ isBreakOpenProcess + ",isCalibrating="
										+ isCalibrating + ",isOpenWithPara="
										+ isOpenWithPara + ",pairing=" + pairing);

								if (mSetupConnectionThread != null) {
									mSetupConnectionThread = null;
								}
								mSetupConnectionSuccess = false;
								mSetupConnectionCondition.open();
								return;
							}

							try {
								BluetoothSocket retrySocket;
								// The retry rebuilds the socket for the recorded method and waits
								// 3s. Any rfCommMethod other than 1, 2 or 3 uses the method 1
								// construction, and a success here records sleepTime as 3000.
								if (rfCommMethod == 1) {
									BluetoothLog.w("BluetoothCommManager",
											"sleep 1s failed,try sleep 3s--RfCommMethod=1");
									method1Flag = 1;
									retrySocket = ClsUtils
											.createInsecureRfcommSocketToServiceRecord(
													device.getClass(), device, SPP_UUID);
								} else if (rfCommMethod == 2) {
									BluetoothLog.w("BluetoothCommManager",
											"sleep 1s failed,try sleep 3s--RfCommMethod=2");
									connectAttempts = 1;
									retrySocket = ClsUtils.createInsecureRfcommSocket(
											device.getClass(), device, 6);
								} else if (rfCommMethod == 3) {
									BluetoothLog.w("BluetoothCommManager",
											"sleep 1s failed,try sleep 3s--RfCommMethod=3");
									method3Flag = 1;
									retrySocket = device
											.createRfcommSocketToServiceRecord(SPP_UUID);
								} else {
									BluetoothLog.w("BluetoothCommManager",
											"sleep 1s failed,try sleep 3s--RfCommMethod is default");
									method1Flag = 1;
									retrySocket = ClsUtils
											.createInsecureRfcommSocketToServiceRecord(
													device.getClass(), device, SPP_UUID);
								}
								socket = retrySocket;
								if (socket == null) {
									BluetoothLog.e("BluetoothCommManager",
											"mmSocket == null--1--");
								} else {
									Thread.sleep(3000);
									BluetoothLog
											.w("BluetoothCommManager",
													"BEGIN mmSocket.connect()--0--sleep 1s failed,try sleep 3s-- ");
									socket.connect();
									if (method1Flag == 1) {
										TestMode_RfCommMethodNum = 1;
									} else if (connectAttempts == 1) {
										TestMode_RfCommMethodNum = 2;
									} else if (method3Flag == 1) {
										TestMode_RfCommMethodNum = 3;
									}
									// save record
									sleepTime = 3000;
									if (needPair_adjust == 0) {
										needPair = needPair_adjust;
									}
									BluetoothCommParam param = new BluetoothCommParam(
											rfCommMethod, sleepTime, needPair);
									if (!saveBluetoothCommParameterToFileSystem(
											mContext, param)) {
										BluetoothLog
												.e("BluetoothCommManager",
														"saveBluetoothCommParameterToFileSystem() failed");
									}
									success = true;
								}
							} catch (IOException ce) {
								BluetoothLog.e("BluetoothCommManager",
										"connect failed--1--IOException--message="
												+ ce.getMessage());
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel3();
								}

								if (ce.getMessage().contains("Host is down")) {
									mSetupConnectionThread = null;
									mSetupConnectionSuccess = false;
									mSetupConnectionCondition.open();
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								BluetoothLog.e("BluetoothCommManager",
										"connect failed--1--InterruptedException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel3();
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
								BluetoothLog.e("BluetoothCommManager",
										"connect failed--2--NullPointerException");
								if (mSetupConnectionThread != null) {
									mSetupConnectionThread.cancel3();
								}
							}
						}
					}
				} else {
					try {
						// if no delay for test mode
						if (TestMode_notDelay) {
							BluetoothLog.w("BluetoothCommManager",
									"user set no delay,so no delay--2");
						} else {
							Thread.sleep(3000);
						}
						BluetoothLog
								.w("BluetoothCommManager",
										"BEGIN mmSocket.connect()--0--sleep 3s--par file indicate sleep 3s");
						socket.connect();
						if (method1Flag == 1) {
							TestMode_RfCommMethodNum = 1;
						} else if (connectAttempts == 1) {
							TestMode_RfCommMethodNum = 2;
						} else if (method3Flag == 1) {
							TestMode_RfCommMethodNum = 3;
						}
						// save record
						sleepTime = 3000;
						// when pair success and connect failed, need set need
						// pair to 0
						if (needPair_adjust == 0) {
							needPair = needPair_adjust;
						}
						BluetoothCommParam param = new BluetoothCommParam(
								rfCommMethod, sleepTime, needPair);
						if (!saveBluetoothCommParameterToFileSystem(mContext,
								param)) {
							BluetoothLog.e("BluetoothCommManager",
									"saveBluetoothCommParameterToFileSystem() failed");
						}
						success = true;
					} catch (IOException ce) {
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--1--IOException--message="
										+ ce.getMessage());
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}

						if (ce.getMessage().contains("Host is down")) {
							mSetupConnectionThread = null;
							mSetupConnectionSuccess = false;
							mSetupConnectionCondition.open();
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--1--InterruptedException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						BluetoothLog.e("BluetoothCommManager",
								"connect failed--3--NullPointerException");
						if (mSetupConnectionThread != null) {
							mSetupConnectionThread.cancel3();
						}
					}
				}
			} else {
				BluetoothLog.w("BluetoothCommManager", "mmSocket=null--0--");
			}

			// stop here if the open has already been reported as failed
			if (openFailedReturned) {
				BluetoothLog.e("BluetoothCommManager",
						"openFailedReturned,setup thread now return--2");
				mOpenFailedBlockCounts++;
				return;
			}

			BluetoothLog.w("BluetoothCommManager", "phone model=" + Build.MODEL);
			// Fallback method 1 needs API 10 or later, the level where insecure RFCOMM sockets
			// exist. All fallbacks are skipped when isreconnectOpen is set.
			if (!success && !isreconnectOpen
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {

				// connect by first method
				try {
					// After a 1s pause, the abort check below groups as (break || calibrating ||
					// openWithPara || (model "MX4" && no-delay)), since && binds tighter than ||.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 通过end task的方式不运行下边的try to connect，操作失败
				if (isBreakOpenProcess || isCalibrating || isOpenWithPara
						|| Build.MODEL.equals("MX4") && TestMode_notDelay) {
					BluetoothLog.e("BluetoothCommManager", "user BreakOpenProcess--4");
					BluetoothLog.e("BluetoothCommManager", "isBreakOpenProcess="
							+ isBreakOpenProcess + ",isCalibrating="
							+ isCalibrating + ",isOpenWithPara="
							+ isOpenWithPara + ",pairing=" + pairing);

					if (mSetupConnectionThread != null) {
						mSetupConnectionThread = null;
					}
					mSetupConnectionSuccess = false;
					mSetupConnectionCondition.open();
					return;
				}

				if (method1Flag == 0) {

					BluetoothLog.w("BluetoothCommManager",
							"try connect--RfCommMethod=1--sleep 3s ");
					// 反射得到BluetoothSocket对象
					try {
						// insecure mode
						socket = ClsUtils
								.createInsecureRfcommSocketToServiceRecord(
										device.getClass(), device, SPP_UUID);
						// The flag is set before connect(), so a failed connect still marks method
						// 1 as tried.
						method1Flag = 1;
						try {
							if (socket == null) {
								BluetoothLog.e("BluetoothCommManager",
										"mmSocket == null--2--");
							} else {
								// if no delay for test mode
								if (TestMode_notDelay) {
									BluetoothLog.w("BluetoothCommManager",
											"user set no delay,so no delay--3");
								} else {
									Thread.sleep(3000);
								}

								BluetoothLog
										.w("BluetoothCommManager",
												"BEGIN mmSocket.connect()---1 ");
								socket.connect();
								if (method1Flag == 1) {
									TestMode_RfCommMethodNum = 1;
								}

								// save record
								rfCommMethod = 1;
								// The saved delay follows the parameter file (3000 stays 3000,
								// anything else becomes 1000), not the 3s actually waited.
								// mBluetoothCommParameter must be non-null here.
								if (mBluetoothCommParameter.XCP_getSleepTime() == 3000) {
									BluetoothLog
											.w("BluetoothCommManager",
													"para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---1 ");
									sleepTime = 3000;
								} else {
									sleepTime = 1000;
								}
								// when pair success and connect failed, need set
								// need pair to 0
								if (needPair_adjust == 0) {
									needPair = needPair_adjust;
								}
								BluetoothCommParam param = new BluetoothCommParam(
										rfCommMethod, sleepTime, needPair);
								if (!saveBluetoothCommParameterToFileSystem(
										mContext, param)) {
									BluetoothLog
											.e("BluetoothCommManager",
													"saveBluetoothCommParameterToFileSystem() failed");
								}

								success = true;
							}
						} catch (IOException ce) {
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--2--IOException--message="
											+ ce.getMessage());
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}

							if (ce.getMessage().contains("Host is down")) {
								mSetupConnectionThread = null;
								mSetupConnectionSuccess = false;
								mSetupConnectionCondition.open();
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--2--InterruptedException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--4--NullPointerException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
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
				}
			}

			// stop here if the open has already been reported as failed
			if (openFailedReturned) {
				BluetoothLog.e("BluetoothCommManager",
						"openFailedReturned,setup thread now return--3");
				mOpenFailedBlockCounts++;
				return;
			}

			// connect by second method
			if (!success && !isreconnectOpen) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 通过end task的方式不运行下边的try to connect，操作失败
				if (isBreakOpenProcess || isCalibrating || isOpenWithPara
						|| Build.MODEL.equals("MX4") && TestMode_notDelay) {
					BluetoothLog
							.e("BluetoothCommManager", "isBreakOpenProcess="
									+ isBreakOpenProcess + ",isCalibrating="
									+ isCalibrating + ",isOpenWithPara="
									+ isOpenWithPara + ",pairing=" + pairing);
					BluetoothLog.e("BluetoothCommManager", "user BreakOpenProcess--5");

					if (mSetupConnectionThread != null) {
						mSetupConnectionThread = null;
					}
					mSetupConnectionSuccess = false;
					mSetupConnectionCondition.open();
					return;
				}

				// Method 3 uses the platform's secure socket for SPP_UUID, with no reflection.
				if (method3Flag == 0) {
					BluetoothLog.w("BluetoothCommManager",
							"try connect--RfCommMethod=3--sleep 3s ");
					try {
						BluetoothLog.w("BluetoothCommManager", "RfCommMethod=3 ");
						socket = device
								.createRfcommSocketToServiceRecord(SPP_UUID);
						method3Flag = 1;
						try {
							if (socket == null) {
								BluetoothLog.e("BluetoothCommManager",
										"mmSocket == null--3--");
							} else {
								// if no delay for test mode
								if (TestMode_notDelay) {
									BluetoothLog.w("BluetoothCommManager",
											"user set no delay,so no delay--4");
								} else {
									Thread.sleep(3000);
								}

								BluetoothLog
										.w("BluetoothCommManager",
												"BEGIN mmSocket.connect()---3 ");
								socket.connect();
								if (method3Flag == 1) {
									TestMode_RfCommMethodNum = 3;
								}

								// save record
								rfCommMethod = 3;
								if (mBluetoothCommParameter.XCP_getSleepTime() == 3000) {
									BluetoothLog
											.w("BluetoothCommManager",
													"para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
									sleepTime = 3000;
								} else {
									sleepTime = 1000;
								}
								// when pair success and connect failed, need set
								// need pair to 0
								if (needPair_adjust == 0) {
									needPair = needPair_adjust;
								}
								BluetoothCommParam param = new BluetoothCommParam(
										rfCommMethod, sleepTime, needPair);
								if (!saveBluetoothCommParameterToFileSystem(
										mContext, param)) {
									BluetoothLog
											.e("BluetoothCommManager",
													"saveBluetoothCommParameterToFileSystem() failed");
								}

								success = true;
							}
						} catch (IOException ce) {
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--4--IOException--message="
											+ ce.getMessage());
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}

							if (ce.getMessage().contains("Host is down")) {
								mSetupConnectionThread = null;
								mSetupConnectionSuccess = false;
								mSetupConnectionCondition.open();
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--1--InterruptedException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--6--NullPointerException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						BluetoothLog.e("BluetoothCommManager", "IllegalArgumentException-", e);
						e.printStackTrace();
					}
				}
			}

			// stop here if the open has already been reported as failed
			if (openFailedReturned) {
				BluetoothLog.e("BluetoothCommManager",
						"openFailedReturned,setup thread now return--4");
				mOpenFailedBlockCounts++;
				return;
			}

			// connect by third method
			if (!success && !isreconnectOpen) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 通过end task的方式不运行下边的try to connect，操作失败
				if (isBreakOpenProcess || isCalibrating || isOpenWithPara
						|| Build.MODEL.equals("MX4") && TestMode_notDelay) {
					BluetoothLog.e("BluetoothCommManager", "user BreakOpenProcess--6");
					BluetoothLog.e("BluetoothCommManager", "isBreakOpenProcess="
							+ isBreakOpenProcess + ",isCalibrating="
							+ isCalibrating + ",isOpenWithPara="
							+ isOpenWithPara + ",pairing=" + pairing);

					if (mSetupConnectionThread != null) {
						mSetupConnectionThread = null;
					}
					mSetupConnectionSuccess = false;
					mSetupConnectionCondition.open();
					return;
				}

				// Method 2 is tried last. connectAttempts serves as its tried flag, not as a
				// counter.
				if (connectAttempts == 0) {
					BluetoothLog.w("BluetoothCommManager",
							"try connect--RfCommMethod=2--sleep 3s ");

					// reflective bluetooth socket object
					try {
						BluetoothLog.w("BluetoothCommManager", "RfCommMethod=2 ");
						socket = ClsUtils.createInsecureRfcommSocket(
								device.getClass(), device, 6);
						connectAttempts = 1;
						try {
							if (socket == null) {
								BluetoothLog.e("BluetoothCommManager",
										"mmSocket == null--4--");
							} else {
								// if no delay for test mode
								if (TestMode_notDelay) {
									BluetoothLog.w("BluetoothCommManager",
											"user set no delay,so no delay--5");
								} else {
									Thread.sleep(3000);
								}

								BluetoothLog
										.w("BluetoothCommManager",
												"BEGIN mmSocket.connect()---2 ");
								socket.connect();
								if (connectAttempts == 1) {
									TestMode_RfCommMethodNum = 2;
								}

								// save record
								rfCommMethod = 2;
								if (mBluetoothCommParameter.XCP_getSleepTime() == 3000) {
									BluetoothLog
											.w("BluetoothCommManager",
													"para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
									sleepTime = 3000;
								} else {
									sleepTime = 1000;
								}
								// when pair success and connect failed, need set
								// need pair to 0
								if (needPair_adjust == 0) {
									needPair = needPair_adjust;
								}
								BluetoothCommParam param = new BluetoothCommParam(
										rfCommMethod, sleepTime, needPair);
								if (!saveBluetoothCommParameterToFileSystem(
										mContext, param)) {
									BluetoothLog
											.e("BluetoothCommManager",
													"saveBluetoothCommParameterToFileSystem() failed");
								}

								success = true;
							}
						} catch (IOException ce) {
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--3--IOException--message="
											+ ce.getMessage());
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}

							if (ce.getMessage().contains("Host is down")) {
								mSetupConnectionThread = null;
								mSetupConnectionSuccess = false;
								mSetupConnectionCondition.open();
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--3--InterruptedException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
							BluetoothLog.e("BluetoothCommManager",
									"connect failed--7--NullPointerException");
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel3();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}

			// Reached when every allowed method failed or was skipped, including when there was no
			// socket and isreconnectOpen was set.
			if (!success) {
				BluetoothLog.e("BluetoothCommManager", "connect failed");
				mSetupConnectionThread = null;
				mSetupConnectionSuccess = false;
				mSetupConnectionCondition.open();
				return;
			}
			BluetoothLog.w("BluetoothCommManager", "connect ok");
			// Start the thread to manage the connection and perform
			// transmissions
			if (mExchangeThread != null) {
				mExchangeThread.cancel2();
				mExchangeThread = null;
			}
			mExchangeThread = new ExchangeThread(socket);
			mExchangeThread.start();
			try {
				// Short pause between starting the exchange thread and sending the first frame
				// through it.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// On a fresh open the chosen settings are sent to the device. The payload is the
			// method byte, the sleep time high byte, the sleep time low byte, then the model name
			// bytes.
			if (!isreconnectOpen) {
				BluetoothLog.w("BluetoothCommManager", "send PARAMATER");
				CommData data = null;
				List<Byte> ds = new ArrayList<Byte>();
				// The cast keeps only the low 8 bits, so an rfCommMethod of -1 is sent as 0xFF.
				byte rfCommMethodTemp = (byte) rfCommMethod;
				// Big-endian split, for example 3000 = 0x0BB8 gives hi 0x0B (11) and lo 0xB8
				// (184), and 1000 = 0x03E8 gives 3 and 232.
				byte sleepTemeTempHi = (byte) ((sleepTime >> 8) & 0x00ff);
				byte sleepTemeTempLow = (byte) (sleepTime & 0x00ff);
				String phoneModel = Build.MODEL;

				BluetoothLog.w("BluetoothCommManager", "phoneModel =" + phoneModel
						+ ",rfCommMethod = " + (int) rfCommMethodTemp
						+ ",sleepTemeHi=" + (sleepTemeTempHi & 0x00ff)
						+ ",sleepTemeLow=" + (sleepTemeTempLow & 0x00ff));
				ds.add(rfCommMethodTemp);
				ds.add(sleepTemeTempHi);
				ds.add(sleepTemeTempLow);

				// The model is encoded with the platform default charset, and its byte count is
				// not sent, so it simply fills the rest of the payload.
				for (int i = 0; i < phoneModel.getBytes().length; i++) {
					ds.add(phoneModel.getBytes()[i]);
				}

				data = new CommData((byte) 80, ds);

				exchangeData(data);
			}
			// The result must be written before open() so the thread waiting on the condition sees
			// true.
			mSetupConnectionSuccess = true;
			mSetupConnectionCondition.open();
		}
	}

}
