package com.teltalor.het.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.teltalor.het.comm.api.CalibrateParamCallback;
import com.teltalor.het.comm.api.CommunicationCallBack;
import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.tms_for_noack.L_BluetoothLog;
import com.teltalor.het.tms_for_noack.L_hetDownload;
import java.util.TimerTask;

/**
 * Bluetooth manager that opens a device with a numbered parameter set, probes all sets to find one
 * that opens, and runs downloads over the open socket.
 */
public class BluetoothManager_raw extends CommunicationManagerBase {
	//状态判断变量
	private boolean mOpenState = false;
	private static short TestMode_RfCommMethodNum = -1;
	private static short TestMode_needPair = -1;
	private static short TestMode_SleepTime = -1;
	
	private CommunicationCallBack mCallback = null;
	private Handler mCallbackHandler = null;

	
	private android.bluetooth.BluetoothAdapter mBluetoothAdapter;

	private boolean isBreakOpenProcess = false;
	private enum SearchState {
		NOTSTART, START, FINISHED
	}
	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			BluetoothLog.e("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}

	@Override
	public boolean isConnected() {
		return mOpenState;
	}

	@Override
	public void breakOpenProcess() {
		BluetoothLog.w("BluetoothCommManager_raw","breakOpenProcess");
		isBreakOpenProcess = true;
	}
	
	private CalibrateParamCallback mCpCallback;
	private String mCpCallbackInfo;
	private double mCpCallbackProgress;
	private double mCpCallbackSum;
	private BluetoothCommParam mBluetoothCommParam;
	private  boolean isStopCalibrate = false;
	private  boolean isCalibrating = false;
	@Override
	public boolean calibrateCommParameter(final String identifiers, CalibrateParamCallback cpcb) {
		BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter begin!!");
		
		mCpCallback = cpcb;
		// Without a callback, a null identifier just returns false.
		if (identifiers == null) {
			if (cpcb != null) {
				BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--identifiers==null");

				mCpCallbackInfo = "identifiers==null";
				final String info = mCpCallbackInfo;
				new Thread() {
					@Override
					public void run() {
						mCpCallback.onInformation(info);
						mCpCallback.onComplete(-1, null);
					}

				}.start();

			}

			isCalibrating = false;
			return false;
		} else {
			if (isCalibrating) {
				if (cpcb != null) {
					BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--is Calibrating now, can't calibrate again!");
					mCpCallbackInfo = "is Calibrating now, can't calibrate again!";
					final String info = mCpCallbackInfo;
					new Thread() {
						@Override
						public void run() {
							mCpCallback.onInformation(info);
							mCpCallback.onComplete(-2, null);
						}

					}.start();

				}
				return false;
			}
			// Set before the loop so that a second call made during the probe gets -2.
			isCalibrating = true;
			isStopCalibrate = false;
		}
		
		// 进度条总量：所有参数编号之和
		double progress_MAX = 0;
		// The total is 0+1+...+12 = 78, matching the weights added per attempt below.
		for (int k = 0; k <= 12; k++) {
			progress_MAX += k;
		}
		
		double progress = 0;

		// 依次尝试每一组预设参数
		for (short para_num = 0; para_num <= 12; para_num++) {// 0=default
			// A stop request is only seen at the start of an attempt, so the attempt in progress
			// (with its 3 s wait) finishes first.
			if (isStopCalibrate) {
				BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--exit beacuse stopCalibrate()");

				if (cpcb != null) {
					mCpCallbackInfo = "stopCalibrate successful";
					final String info = mCpCallbackInfo;
					new Thread() {
						@Override
						public void run() {
							mCpCallback.onInformation(info);
							mCpCallback.onComplete(-4, null);
						}

					}.start();
				}
				isCalibrating = false;
				return false;
			}
			

			mBluetoothCommParam = new BluetoothCommParam((short) (0 + para_num));
			BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber());

			// After attempt k the progress is k(k+1)/2 out of 78. After set 3 that is 6/78, about
			// 7.7%, and set 0 reports 0%.
			progress += para_num;
			if (cpcb != null) {
				if (para_num == 0) {
					mCpCallbackInfo = "try use PARAMETER_NUMBER_DEFAULT to open";	
				} else {
					mCpCallbackInfo = "try use PARAMETER_NUMBER_" + mBluetoothCommParam.getBluetoothParamNumber() + " to open";
				}
				mCpCallbackProgress = progress;
				mCpCallbackSum = progress_MAX;
				final String info = mCpCallbackInfo;
				// Each report runs on its own new thread, so reports from successive attempts may
				// reach the callback out of order.
				new Thread() {
					@Override
					public void run() {
						mCpCallback.onInformation(info);
						mCpCallback.onProgress(100 * mCpCallbackProgress / mCpCallbackSum);
					}

				}.start();
			}

			// Each attempt starts from a closed connection.
			closeResource();

			// 先取消已有配对，再用当前参数重新连接
			BluetoothDevice testDevice = mBluetoothAdapter.getRemoteDevice(identifiers);
			// An existing bond is removed so that each set is tried from an unpaired state.
			if (testDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
				try {
					if (ClsUtils.removeBond(testDevice.getClass(), testDevice)) {
						BluetoothLog.w("BluetoothCommManager_raw","cancel pair Success");
					}else{
						BluetoothLog.w("BluetoothCommManager_raw","cancel pair failed");
					}
				} catch (Exception e) {
					e.printStackTrace();
					BluetoothLog.w("BluetoothCommManager_raw","cancel pair Exception");
				}
			}else{
				BluetoothLog.w("BluetoothCommManager_raw","not paired");
			}
			
			try {
				// Every attempt waits at least 3 s. A run where all 13 sets fail blocks the caller
				// for at least 39 s.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
			if (tryOpenDevice(identifiers,mBluetoothCommParam) == 0) {
				BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--PARAMETER_NUMBER_"
						+ mBluetoothCommParam.getBluetoothParamNumber() + " is ok");

				// Calibration only probes, so the device is closed again once a set works.
				closeResource();
				if (cpcb != null) {
					if (para_num == 0) {
						// For the default set, the reported parameters are built from the TestMode
						// fields, which start at -1.
						mBluetoothCommParam = new BluetoothCommParam(
								TestMode_RfCommMethodNum,
								TestMode_SleepTime, 
								TestMode_needPair);
						mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is ok";
					} else {
						mCpCallbackInfo = "PARAMETER_NUMBER_"
								+ mBluetoothCommParam.getBluetoothParamNumber()
								+ " is ok";
					}

					final String info = mCpCallbackInfo;
					new Thread() {
						@Override
						public void run() {
							mCpCallback.onInformation(info);
							mCpCallback.onProgress(100);
							com.teltalor.het.adapter.CommParameter mCommParameter = new com.teltalor.het.adapter.CommParameter(
									mBluetoothCommParam,
									com.teltalor.het.adapter.CommParameter.CommParamType.TYPE_BLUETOOTH);
							mCpCallback.onComplete(0,mCommParameter);
						}
					}.start();

				} else {
					BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--cpcb=null,return directly");
				}
				isCalibrating = false;
				return true;							
			} else {
				BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--PARAMETER_NUMBER_"
						+ mBluetoothCommParam.getBluetoothParamNumber() + " is failed");
				if (cpcb != null) {
					if (para_num == 0) {
						mCpCallbackInfo = "PARAMETER_NUMBER_DEFAULT is failed";
					} else {
						mCpCallbackInfo = "PARAMETER_NUMBER_"
								+ mBluetoothCommParam.getBluetoothParamNumber()
								+ " is failed";
					}

					final String info = mCpCallbackInfo;
					new Thread() {
						@Override
						public void run() {
							mCpCallback.onInformation(info);
						}
					}.start();

				}
			}
		}

		BluetoothLog.w("BluetoothCommManager_raw","calibrateCommParameter--sorry...all para is failed,");

		if (cpcb != null) {
			mCpCallbackInfo = "all PARAMETER_NUMBER failed";
			final String info = mCpCallbackInfo;
			new Thread() {
				@Override
				public void run() {
					mCpCallback.onInformation(info);
					mCpCallback.onComplete(-3, null);
				}

			}.start();

		}
		
		isCalibrating = false;
		return false;
	}

	private BluetoothSocket mBluetoothSocket;

	
	@Override
	public int openDevice(final String identifiers, com.teltalor.het.adapter.CommParameter param) {
		BluetoothLog.w("BluetoothCommManager_raw","openDevice(identifier, param) begin!");
		// param must be non-null because it is dereferenced directly.
		return tryOpenDevice(identifiers, param.getBluetoothCommParam());
	}
	

	@Override
	public int openDevice(String identifiers, CommunicationCallBack cb,
			CommunicationMode mode, int communicationMode,
			int deviceCommunicationChannel) {
		return 0;
	}

	@Override
	public int getCommunicationMode() {
		return 0;
	}

	@Override
	public DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return DeviceCommunicationChannel.BLUETOOTH_RAW;
	}
	
	
	@Override
	public int openDevice(String identifiers, com.teltalor.het.adapter.CommParameter param, CommunicationCallBack cb,
			CommunicationMode mode) {
		BluetoothLog.w("BluetoothCommManager_raw","openDevice(identifier,param, cb, mode) begin!");
		return tryOpenDevice(identifiers, param.getBluetoothCommParam(), cb, mode);
	}
	
	
	@Override
	public void cancelDownload() {
	}

	@Override
	public void newDownload(final String filePath,
			final DownloadCallback downloadCallback) {
	}

	
	@Override
	public void downLoad(String device_id, DownloadCallback downloadCallback, String uuid) {
		// The callback is stored before the checks, so the -6 and -7 errors go to this call's
		// callback.
		dlCallback_temp = downloadCallback;
		// Reports -6 when the device isn't open and -7 while another download is running. Both are
		// reported on a new thread and the method then returns.
		if (!mOpenState) {
			BluetoothLog.e("BluetoothCommManager_raw", "downLoad-1-: Device is not open");
			// 线程启动，实现
			new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(-6);
					}
				};
			}.start();
			return;
		}

		if (downloadFlag) {
			BluetoothLog.e("BluetoothCommManager_raw", "downLoad-2-: is downloading state,you cann't download again");
			// 线程启动，实现
			new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(-7);
					}
				};
			}.start();
			return;
		}
		downloadFlag = true;
		
		het_download=new L_hetDownload(mBluetoothSocket,device_id);
		// This call blocks until the transfer ends.
		int downLoad = het_download.downLoad(device_id, downloadCallback, uuid);

		if (downLoad != 0) {
			L_BluetoothLog.e("BluetoothCommManager_raw", "het_download.downLoad failed,ret=" + downLoad);
			// The switch only logs; the result code isn't returned from this method.
			switch (downLoad) {
			case -1:
				BluetoothLog.w("BluetoothCommManager_raw", "unsurpported file error");
				break;
			case -2:
				BluetoothLog.w("BluetoothCommManager_raw", "handshark error");
				break;
			case -3:

				BluetoothLog.w("BluetoothCommManager_raw", "file path error");
				break;
			case -4:

				BluetoothLog.w("BluetoothCommManager_raw", "Failed to operate the file");
				break;
			case -5:

				BluetoothLog.w("BluetoothCommManager_raw", "file transmit error");
				break;
			case -7:

				BluetoothLog.w("BluetoothCommManager_raw", "it is downloading currently, it can not download now.");
				break;
			default:

				BluetoothLog.w("BluetoothCommManager_raw", "unknown error");
				break;
			}
		} else {

			BluetoothLog.w("BluetoothCommManager_raw", "tmsSend successful");
		}

		setCloseNoWaitAclDisconnectBroadcast(true);
		// The connection is closed whatever the result, so the device must be reopened before the
		// next operation.
		closeResource();
		het_download.downloadEnd();
		// The flag is cleared only after cleanup, so a download started during cleanup still gets
		// -7.
		downloadFlag = false;
		het_download = null;
	}



	private DownloadCallback dlCallback_temp;
	private boolean downloadFlag;
	private L_hetDownload het_download;
	@Override
	public void downLoad(String device_id, DownloadCallback downloadCallback) {
		dlCallback_temp = downloadCallback;
		if (!mOpenState) {
			BluetoothLog.e("BluetoothCommManager_raw", "downLoad-1-: Device is not open");
			// 线程启动，实现
			new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(-6);
					}
				};
			}.start();
			return;
		}

		if (downloadFlag) {
			BluetoothLog.e("BluetoothCommManager_raw", "downLoad-2-: is downloading state,you cann't download again");
			// 线程启动，实现
			new Thread() {
				@Override
				public void run() {
					if (dlCallback_temp != null) {
						dlCallback_temp.onDownloadError(-7);
					}
				};
			}.start();
			return;
		}
		downloadFlag = true;
		
		het_download=new L_hetDownload(mBluetoothSocket,device_id);
		int downLoad = het_download.downLoad(device_id, downloadCallback);

		if (downLoad != 0) {
			L_BluetoothLog.e("BluetoothCommManager_raw", "het_download.downLoad failed,ret=" + downLoad);
			switch (downLoad) {
			case -1:
				BluetoothLog.w("BluetoothCommManager_raw", "unsurpported file error");
				break;
			case -2:
				BluetoothLog.w("BluetoothCommManager_raw", "handshark error");
				break;
			case -3:

				BluetoothLog.w("BluetoothCommManager_raw", "file path error");
				break;
			case -4:

				BluetoothLog.w("BluetoothCommManager_raw", "Failed to operate the file");
				break;
			case -5:

				BluetoothLog.w("BluetoothCommManager_raw", "file transmit error");
				break;
			case -7:

				BluetoothLog.w("BluetoothCommManager_raw", "it is downloading currently, it can not download now.");
				break;
			default:

				BluetoothLog.w("BluetoothCommManager_raw", "unknown error");
				break;
			}
		} else {

			BluetoothLog.w("BluetoothCommManager_raw", "tmsSend successful");
		}

		setCloseNoWaitAclDisconnectBroadcast(true);
		closeResource();
		het_download.downloadEnd();
		downloadFlag = false;
		het_download = null;
	}


	private class CallbackThread extends Thread {

		@Override
		public void run() {
			// The looper has to be prepared before the Handler is built on this thread, or
			// construction throws.
			Looper.prepare();
			mCallbackHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Log.d("BluetoothCommManager_raw","CallbackThread handleMessage msg.what=:" + msg.what);
					// Only messages with what 1 are handled, and they must carry a byte[] in obj.
					// Other messages are ignored.
					if (msg.what == 1) {
						byte[] data = (byte[]) msg.obj;
						Log.d("BluetoothCommManager_raw","Callback data len=" + data.length);
						if (mCallback != null)
							mCallback.onReceive(data);
					}
				}
			};
			// This call blocks this thread until the looper is quit.
			Looper.loop();
		}

	}

}
