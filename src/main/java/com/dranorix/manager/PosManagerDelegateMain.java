package com.dranorix.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.newland.depend.PosManagerDelegate;
import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.DeviceInfoEntity;
import com.newland.mtype.ModuleType;

/**
 * Hands each XDLPosManager result to the app's PosManagerDelegate on the main thread, whatever thread the
 * reader answered on.
 */
public class PosManagerDelegateMain {

    private final Handler mHandler;

    private final PosManagerDelegate mDelegate;

    public PosManagerDelegateMain(Context context, PosManagerDelegate delegate) {
        mHandler = new Handler(Looper.getMainLooper());
        mDelegate = delegate;
    }

    public void onReceiveErrorCode(final int code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onReceiveErrorCode(code, msg);
            }
        });
    }

    public void onDeviceConnected() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onDeviceConnected();
            }
        });
    }

    public void onDeviceDisConnected() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onDeviceDisConnected();
            }
        });
    }

    public void onGetDeviceInfo(final DeviceInfoEntity deviceInfoEntity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onGetDeviceInfo(deviceInfoEntity);
            }
        });
    }

    public void onGetTransportSessionKey(final String key) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onGetTransportSessionKey(key);
            }
        });
    }

    public void onUpdateMasterKeySuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onUpdateMasterKeySuccess();
            }
        });
    }

    public void onUpdateWorkingKeySuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onUpdateWorkingKeySuccess();
            }
        });
    }

    public void onAddAidSuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onAddAidSuccess();
            }
        });
    }

    public void onDetachedIC(final ModuleType moduleType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onDetachedIC(moduleType);
            }
        });
    }

    public void onGetCardNumber(final String cardNumber) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onGetCardNumber(cardNumber);
            }
        });
    }

    public void onGetDeviceBattery(final boolean isEnough) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onGetDeviceBattery(isEnough);
            }
        });
    }

    public void onGetReadInputInfo(final String info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onGetReadInputInfo(info);
            }
        });
    }

    public void onGetICCardWriteback(final boolean result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onGetICCardWriteback(result);
            }
        });
    }

    public void onGetCalcMacResult(final String mac) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onGetCalcMacResult(mac);
            }
        });
    }

    public void onUpdateFirmwareProcess(final float process) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onUpdateFirmwareProcess(process);
            }
        });
    }

    public void onUpdateFirmwareSuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onUpdateFirmwareSuccess();
            }
        });
    }

    public void onGenerateQRCodeSuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onGenerateQRCodeSuccess();
            }
        });
    }

    public void onSetTransactionInfoSuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onSetTransactionInfoSuccess();
            }
        });
    }

    public void onGetTransactionInfoSuccess(final String info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onGetTransactionInfoSuccess(info);
            }
        });
    }

    public void onDisplayTextOnScreenSuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onDisplayTextOnScreenSuccess();
            }
        });
    }

    public void onScannerResult(final BluetoothDevice device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onScannerResult(device);
            }
        });
    }

    public void onGetReadCardInfo(final CardInfoEntity cardInfoEntity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onGetReadCardInfo(cardInfoEntity);
            }
        });
    }
}
