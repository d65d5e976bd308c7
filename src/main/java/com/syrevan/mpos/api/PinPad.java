package com.syrevan.mpos.api;

import com.syrevan.mpos.listener.BaseOperateListener;
import com.syrevan.mpos.listener.OnCalculatMACListener;
import com.syrevan.mpos.listener.OnEncryptionListener;
import com.syrevan.mpos.listener.OnGetDeviceKSNListener;
import com.syrevan.mpos.listener.OnGetRandomListener;
import com.syrevan.mpos.listener.OnInputPinListener;
import com.syrevan.mpos.listener.OnOperateListener;
import com.syrevan.mpos.listener.OnPinPadListener;
import com.syrevan.mpos.module.EncryptionEntity;
import com.syrevan.mpos.module.WorkingKeyEntity;
import com.syrevan.mpos.utils.AlgorithUtil;

import java.util.List;

/**
 * pin pad: keys, MAC, PIN and data encryption on the device
 */
public interface PinPad {

    void updateMasterKey(int keyIndex, byte[] data, OnPinPadListener listener);

    void updateMasterKey(int keyIndex, int DesCryptkeyIndex, byte[] data, byte[] checkValue, OnPinPadListener listener);

    void updateWorkingKey(int keyIndex, List<WorkingKeyEntity.WorkingKey> keyList, OnPinPadListener listener);

    void desByWKey(EncryptionEntity encryptionEntity, OnEncryptionListener encryptionListener);

    void calculateMAC(int keyIndex, AlgorithUtil.MacTypeEnum macType, byte[] data, OnCalculatMACListener calculatMACListener);

    void inputPin(int keyIndex, int timeout, String cardNum, OnInputPinListener pinListener);

    void getDeviceTwentyOneInfo(String ksn, OnGetDeviceKSNListener listener);

    void setPinBlockFormat(int mode, OnOperateListener listener);

    void getRandom(int length, OnGetRandomListener listener);

    void injectTTK(int index, byte[] data, OnOperateListener listener) throws Exception;

    void beep();

    void bjdfTDK(int index, BaseOperateListener listener) throws Exception;

    void setDeviceTwentyOneKey(byte[] data, BaseOperateListener listener);
}
