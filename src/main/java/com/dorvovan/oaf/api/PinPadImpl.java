/*
 * Turns PIN pad calls into encoded requests posted on EventBus. Each call stores its listener
 * first, then posts its payload. The reader's answers come back as typed EventBus events, and the
 * matching handler passes each one, on the main thread, to the listener stored by the latest call
 * of that kind. The constructor subscribes the instance to those answers, so it must exist before
 * any request is sent.
 */
package com.dorvovan.oaf.api;

import com.dorvovan.oaf.api.pinpad.CaclMacFailEnum;
import com.dorvovan.oaf.api.pinpad.CalculationMacEntity;
import com.dorvovan.oaf.api.pinpad.DeviceTwentyOneEntity;
import com.dorvovan.oaf.api.pinpad.InputPinEntity;
import com.dorvovan.oaf.api.pinpad.InputPinFailEnum;
import com.dorvovan.oaf.api.pinpad.MacTypeEnum;
import com.dorvovan.oaf.api.pinpad.OnCalculatMACListener;
import com.dorvovan.oaf.api.pinpad.OnGetDeviceKSNListener;
import com.dorvovan.oaf.api.pinpad.OnInputPinListener;
import com.dorvovan.oaf.api.pinpad.OnLoadKeyResultEnum;
import com.dorvovan.oaf.api.pinpad.OnPinPadListener;
import com.dorvovan.oaf.api.pinpad.PinPad;
import com.dorvovan.oaf.api.pinpad.PinPadEntity;
import com.dorvovan.oaf.api.pinpad.WorkingKeyEntity;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.List;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class PinPadImpl implements PinPad {

    /**
     * A later call of the same kind replaces the stored listener, so an answer goes to whichever
     * listener is newest when it arrives.
     */
    private OnPinPadListener pinPadListener;
    private OnCalculatMACListener macListener;
    private OnGetDeviceKSNListener ksnListener;
    private OnInputPinListener inputPinListener;

    public PinPadImpl() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sent as: key index, key count, then for each key its type (1 PIN, 2 MAC, 3 track), algorithm (1 DES, 2 TDES),
     * key length, key, check value length, check value.
     */
    @Override
    public void loadWorkingKey(int keyIndex, List<WorkingKeyEntity> keys, OnPinPadListener listener) {
        pinPadListener = listener;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Like every write(int) here, only the low 8 bits of the key index are sent.
        data.write(keyIndex);
        data.write(keys.size());
        for (WorkingKeyEntity key : keys) {
            // The type and algorithm are sent as ordinal + 1, so the first constant of each enum
            // goes out as 1. Reordering either enum changes the bytes.
            data.write(key.getWorkKeyType().ordinal() + 1);
            data.write(key.getDesAlgorithmMode().ordinal() + 1);
            // Each length takes a single byte, so keys and check values only fit if they are at
            // most 255 bytes long.
            data.write(key.getKey().length);
            data.write(key.getKey(), 0, key.getKey().length);
            data.write(key.getCheckValue().length);
            data.write(key.getCheckValue(), 0, key.getCheckValue().length);
        }
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_DEVICE_UPDATE_WORKING_KEY, data.toByteArray()));
    }

    /** Sent as: key index, MAC type, data length (2 bytes), data. */
    @Override
    public void calculateMAC(int keyIndex, MacTypeEnum macType, byte[] data, OnCalculatMACListener listener) {
        macListener = listener;
        // The payload is four header bytes followed by the data. With 300 bytes of data, for
        // example, the length bytes are 0x01 0x2C.
        byte[] value = new byte[4 + data.length];
        value[0] = (byte) keyIndex;
        // Unlike the key types, the MAC type is sent as its plain ordinal, without adding 1.
        value[1] = (byte) macType.ordinal();
        value[2] = (byte) (data.length >> 8);
        value[3] = (byte) data.length;
        System.arraycopy(data, 0, value, 4, data.length);
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_DEVICE_CALCULATION_MAC, value));
    }

    /** Sent as the factor's text. */
    @Override
    public void getDeviceTwentyOneInfo(String factor, OnGetDeviceKSNListener listener) {
        ksnListener = listener;
        // A null factor sends an empty payload. Otherwise the text is encoded in the platform's
        // default charset.
        byte[] value = factor == null ? new byte[0] : factor.getBytes();
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_GET_TWENTYONE_INFO, value));
    }

    /** Sent as: key index, timeout, prompt line, PIN key type, then the card number's text. */
    @Override
    public void inputPin(PinPadEntity pinPadEntity, int keyIndex, String cardNumber, OnInputPinListener listener) {
        inputPinListener = listener;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(keyIndex);
        data.write(pinPadEntity.getTimeOut());
        data.write(pinPadEntity.getLine());
        data.write(pinPadEntity.getTpkType());
        // A null card number throws NullPointerException here, before anything has been posted.
        byte[] pan = cardNumber.getBytes();
        data.write(pan, 0, pan.length);
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_PERIPHERAL_INPUT_PIN, data.toByteArray()));
    }

    /**
     * Answers that arrive while no listener is stored are dropped.
     */
    public void onEventMainThread(OnLoadKeyResultEnum result) {
        if (pinPadListener != null) {
            pinPadListener.onLoadWorkingKey(result);
        }
    }

    public void onEventMainThread(CalculationMacEntity entity) {
        if (macListener != null) {
            macListener.onCalculatMACSuccess(entity);
        }
    }

    /**
     * Success and failure of a MAC are both delivered to the same macListener.
     */
    public void onEventMainThread(CaclMacFailEnum fail) {
        if (macListener != null) {
            macListener.onCalculationMacFail(fail);
        }
    }

    public void onEventMainThread(DeviceTwentyOneEntity entity) {
        if (ksnListener != null) {
            ksnListener.onReceiveTwentyOneInfo(entity);
        }
    }

    public void onEventMainThread(InputPinEntity entity) {
        if (inputPinListener != null) {
            inputPinListener.onInputPinSuccess(entity);
        }
    }

    /**
     * Success and failure of PIN entry both go to the same inputPinListener.
     */
    public void onEventMainThread(InputPinFailEnum fail) {
        if (inputPinListener != null) {
            inputPinListener.onInputPinFail(fail);
        }
    }
}
