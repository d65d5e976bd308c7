/*
 * Drives a Bluetooth-connected PIN pad by turning each request into a command frame and routing
 * the device's replies back to the caller. Each request method checks its arguments, stores the
 * caller's listener in a field, packs a byte payload and sends it through CommandUtils.getCmd and
 * BluetoothSppClient.sendHex, so no result is returned directly. The answer later enters
 * handlerResult under the same command number, which maps the result code to a callback on the
 * stored listener. Working-key batches and PIN entry add a thread, a timer and lock state that
 * they share with handlerResult.
 */
package com.syrevan.mpos.impl;

import com.syrevan.mpos.api.PinPad;
import com.syrevan.mpos.impl.bluetooth.BluetoothSppClient;
import com.syrevan.mpos.impl.utils.ByteUtils;
import com.syrevan.mpos.impl.utils.CommandUtils;
import com.syrevan.mpos.listener.BaseOperateListener;
import com.syrevan.mpos.listener.OnCalculatMACListener;
import com.syrevan.mpos.listener.OnEncryptionListener;
import com.syrevan.mpos.listener.OnGetDeviceKSNListener;
import com.syrevan.mpos.listener.OnGetRandomListener;
import com.syrevan.mpos.listener.OnInputPinListener;
import com.syrevan.mpos.listener.OnOperateListener;
import com.syrevan.mpos.listener.OnPinPadListener;
import com.syrevan.mpos.module.CalculationMacEntity;
import com.syrevan.mpos.module.EncryptionEntity;
import com.syrevan.mpos.module.InputPinEntEntity;
import com.syrevan.mpos.module.WorkingKeyEntity;
import com.syrevan.mpos.utils.AlgorithUtil;
import com.syrevan.mpos.utils.Event;
import com.syrevan.mpos.utils.Loger;
import com.syrevan.mpos.utils.UpdateKeyResultEnum;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Replies reach the listeners only when an outside caller passes the device's command number,
 * result code and data to handlerResult. The request methods never read replies themselves.
 */
public class PinpadImpl implements PinPad {

    /**
     * Shared by setPinBlockFormat and injectTTK, so replies 36917 and 36927 both go to whichever
     * of those two methods stored a listener last.
     */
    OnOperateListener mOperListener;

    /**
     * Set by both updateMasterKey overloads and read by the handling of replies 36912 and 36913.
     */
    OnPinPadListener mMasterListener;

    /**
     * Also the monitor that the key-sending thread waits on. handlerResult locks and notifies
     * whatever object this field holds when the reply arrives, so the thread wakes only if the
     * field still holds the object it waits on.
     */
    OnPinPadListener mWorkListener;

    OnGetRandomListener mRandomListener;

    OnGetDeviceKSNListener mKsnListener;

    OnCalculatMACListener mCalculatMACListener;

    OnEncryptionListener mEncryptionListener;

    /**
     * Receives either the device's PIN reply or the local timer's INPUT_TIMEOUT, never both for
     * one request.
     */
    OnInputPinListener mPinListener;

    /**
     * Shared by bjdfTDK, whose reply 36928 carries data, and setDeviceTwentyOneKey, whose reply
     * 36915 carries none.
     */
    BaseOperateListener baseOperateListener;

    BluetoothSppClient mBSC;

    /**
     * Holds the local PIN-entry timeout. handlerResult cancels it when the device replies first.
     */
    Timer pinTimer;
    private String TAG = "PinpadImpl";
    /**
     * Position in the current batch of the working key that was sent most recently. The sending
     * thread writes it and handlerResult reads it to tell whether a reply answers the last key.
     */
    int index = 0;
    /**
     * Number of keys in the current batch. It is never zero while a batch runs, because empty
     * lists are rejected before it is set.
     */
    int workKeyCount = 0;
    /**
     * Result code of the latest working-key reply. The thread sets it to -1 before each send, so
     * -1 means no reply has arrived yet.
     */
    int workKeyResCode = 0;
    /**
     * True from the moment a PIN request is sent until the device reply or the timer clears it.
     * Both of those clear it under the PinpadImpl monitor.
     */
    private boolean isBusy = false;
    /**
     * Set by the timer when it reports a timeout, so that a device reply arriving later is dropped
     * instead of giving a second result.
     */
    private boolean pinTimedOut = false;


    /**
     * The client may be null. Methods that check for null then report an error to their listener
     * instead of sending.
     */
    public PinpadImpl(BluetoothSppClient bsc) {
        this.mBSC = bsc;
    }


    /**
     * The payload is the key index as one byte followed by the key data. For example, keyIndex 3
     * with 16 data bytes gives 17 bytes starting 0x03. The result arrives later as reply 36912.
     */
    @Override
    public void updateMasterKey(int keyIndex, byte[] data, OnPinPadListener listener) {
        try {
            mMasterListener = listener;

            if (data == null) {
                listener.onUpdateMasterKey(UpdateKeyResultEnum.PARAMETER_ERROR);
                return;
            }
            byte[] res = new byte[data.length + 1];
            res[0] = (byte) keyIndex;
            System.arraycopy(data, 0, res, 1, data.length);

            if (mBSC == null) {

                if (listener != null)
                    listener.onUpdateMasterKey(UpdateKeyResultEnum.OTHER_ERROR);

            } else {
                mBSC.sendHex(CommandUtils.getCmd(36912, res));
            }
        } catch (Exception e) {

            if (listener != null)
                listener.onUpdateMasterKey(UpdateKeyResultEnum.OTHER_ERROR);
        }
    }

    /**
     * The payload is keyIndex, DesCryptkeyIndex, the key data, then the check value. For example,
     * indexes 1 and 2 with 16 data bytes and a 4-byte check value give 22 bytes starting 0x01
     * 0x02. Reply 36913 maps codes 17 and 18 to KEY_NOT_EXIST.
     */
    @Override
    public void updateMasterKey(int keyIndex, int DesCryptkeyIndex, byte[] data, byte[] checkValue,
                                OnPinPadListener listener) {
        try {
            mMasterListener = listener;


            if (data == null || checkValue == null) {
                listener.onUpdateMasterKey(UpdateKeyResultEnum.PARAMETER_ERROR);
                return;
            }
            byte[] res = new byte[data.length + checkValue.length + 2];
            res[0] = (byte) keyIndex;
            res[1] = (byte) DesCryptkeyIndex;
            System.arraycopy(data, 0, res, 2, data.length);
            // Exactly four check-value bytes are copied. A checkValue shorter than four throws
            // here, and the catch reports OTHER_ERROR.
            System.arraycopy(checkValue, 0, res, data.length + 2, 4);
            if (mBSC == null) {

                if (listener != null)
                    listener.onUpdateMasterKey(UpdateKeyResultEnum.OTHER_ERROR);

            } else {
                mBSC.sendHex(CommandUtils.getCmd(36913, res));
            }
        } catch (Exception e) {

            if (listener != null)
                listener.onUpdateMasterKey(UpdateKeyResultEnum.OTHER_ERROR);
        }

    }


    /**
     * Returns at once, and a background thread sends the keys one at a time, each after the device
     * has answered the previous one with reply 36914. The listener hears PARAMETER_ERROR for an
     * empty list or an entry missing data or check value. It hears SUCCESS only after the last key
     * succeeds, and otherwise the first failure.
     */
    @Override
    public void updateWorkingKey(int keyIndex, final List<WorkingKeyEntity.WorkingKey> keyList,
                                 OnPinPadListener listener) {

        if (keyList == null || keyList.size() == 0) {

            if (listener != null) {

                listener.onUpdateWorkingKey(UpdateKeyResultEnum.PARAMETER_ERROR);

            }
            return;
        }
        // Batch state is reset before the thread starts, because handlerResult compares index with
        // workKeyCount to decide when the batch is complete.
        index = 0;
        workKeyCount = keyList.size();
        workKeyResCode = 0;
        mWorkListener = listener;
        try {

            new Thread() {
                @Override
                public void run() {

                    for (int i = 0; i < keyList.size(); i++) {
                        // Published before the send so that handlerResult can tell which key a
                        // reply answers.
                        index = i;
                        WorkingKeyEntity.WorkingKey workingKey = keyList.get(i);
                        WorkingKeyEntity.WorkKeyTypeEnum typeEnum = workingKey.getType();
                        byte[] checkValue = workingKey.getCheckValue();
                        byte[] data = workingKey.getData();
                        // A bad entry stops the batch. Any keys before it have already been sent.
                        if (data == null || checkValue == null) {

                            mWorkListener.onUpdateWorkingKey(UpdateKeyResultEnum.PARAMETER_ERROR);
                            return;
                        }
                        byte[] res = new byte[data.length + checkValue.length + 2];

                        // Type byte: PINKEY is 0x00, MACKEY 0x01, TDKKEY 0x02 and any other type
                        // 0x09. For example, a MACKEY at index 1 with 16 data bytes and 4 check
                        // bytes gives a 22-byte payload beginning 0x01 0x01.
                        switch (typeEnum) {
                            case PINKEY:
                                res[0] = 0x00;
                                break;

                            case MACKEY:
                                res[0] = 0x01;
                                break;

                            case TDKKEY:
                                res[0] = 0x02;
                                break;

                            default:
                                res[0] = 0x09;
                                break;
                        }

                        res[1] = (byte) workingKey.getmKeyIndex();
                        System.arraycopy(data, 0, res, 2, data.length);
                        System.arraycopy(checkValue, 0, res, data.length + 2, 4);
                        if (mBSC == null) {
                            if (mWorkListener != null)
                                mWorkListener.onUpdateWorkingKey(UpdateKeyResultEnum.OTHER_ERROR);

                        } else {

                            // The lock is the listener object itself, so handlerResult must
                            // synchronize on that same instance for notify to reach this wait.
                            // Each key is sent only after the reply to the previous one has
                            // arrived. The key is sent under the lock, so the reply's notify
                            // cannot come before this wait begins. With no reply within 3
                            // seconds the batch stops and reports OTHER_ERROR.
                            // 等待 handlerResult 收到应答后唤醒，再发送下一个密钥
                            synchronized (mWorkListener) {
                                workKeyResCode = -1;
                                mBSC.sendHex(CommandUtils.getCmd(36914, res));
                                try {
                                    mWorkListener.wait(3000);

                                } catch (InterruptedException e) {
                                    // An interrupted wait falls through to the checks below, so
                                    // with no reply yet it is reported as OTHER_ERROR.
                                    e.printStackTrace();
                                }
                                if (workKeyResCode == -1) {
                                    mWorkListener.onUpdateWorkingKey(UpdateKeyResultEnum.OTHER_ERROR);
                                    return;
                                }
                                // handlerResult has already reported this non-zero reply to the
                                // listener, so the thread only stops.
                                if (workKeyResCode != 0) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }.start();

        } catch (Exception e) {
            // This handler covers only creating and starting the thread. Exceptions thrown inside
            // run do not reach it.
            if (listener != null) {
                if (keyList == null) {
                    listener.onUpdateWorkingKey(UpdateKeyResultEnum.PARAMETER_ERROR);
                } else {
                    listener.onUpdateWorkingKey(UpdateKeyResultEnum.OTHER_ERROR);
                }

            }

            Loger.d("******* updateWorkingKey Error !" + e.toString());
        }
    }


    /**
     * 用指定索引的工作密钥加密或解密数据
     *
     * @param encryptionEntity
     * @param encryptionListener
     */
    @Override
    public void desByWKey(EncryptionEntity encryptionEntity, OnEncryptionListener encryptionListener) {


        try {

            if (encryptionEntity == null) {

                if (encryptionListener != null) {

                    encryptionListener.onDataEncryDescryFail(AlgorithUtil.EncryptionFailEnum.OTHER_ERROR);
                }
                return;
            }
            this.mEncryptionListener = encryptionListener;

            byte[] data = encryptionEntity.getData();

            if (data == null) {
                encryptionListener.onDataEncryDescryFail(AlgorithUtil.EncryptionFailEnum.PARAMETER_ERROR);
                return;
            }
            byte[] res = new byte[data.length + 2];

            res[0] = (byte) encryptionEntity.getKeyIndex();

            if (encryptionEntity.getDesModeEnum() == AlgorithUtil.DesModeEnum.ENCRYPT) {
                res[1] = 0;
            } else {
                res[1] = 1;
            }

            System.arraycopy(data, 0, res, 2, data.length);

            if (mBSC == null) {

                if (encryptionListener != null)
                    encryptionListener.onDataEncryDescryFail(AlgorithUtil.EncryptionFailEnum.OTHER_ERROR);

            } else {

                mBSC.sendHex(CommandUtils.getCmd(36920, res));
            }
        } catch (Exception e) {

            if (encryptionListener != null)
                encryptionListener.onDataEncryDescryFail(AlgorithUtil.EncryptionFailEnum.OTHER_ERROR);
        }

    }

    /**
     * 计算外来数据的MAC,根据选择的不同算法来计算MAC
     *
     * @param macType            MAC算法的类型
     * @param calculatMACListener
     */
    @Override
    public void calculateMAC(int keyIndex, AlgorithUtil.MacTypeEnum macType, byte[] data, OnCalculatMACListener calculatMACListener) {
        this.mCalculatMACListener = calculatMACListener;
        if (data != null && (data.length % 8 == 0)) {
            byte[] res = new byte[data.length + 2];
            res[0] = (byte) keyIndex;
            res[1] = (byte) macType.getAlgType();
            System.arraycopy(data, 0, res, 2, data.length);
            if (mBSC == null) {

                if (calculatMACListener != null)
                    calculatMACListener.onCalculatMACFail(AlgorithUtil.EncryptionFailEnum.OTHER_ERROR);

            } else {

                Loger.i("calculateMAC  res[" + res.length + "]:" + ByteUtils.bcd_2_Str(res));

                mBSC.sendHex(CommandUtils.getCmd(36919, res));
            }

        } else {
            // The listener is called here without a null check, so it is required whenever the
            // data is invalid.
            calculatMACListener.onCalculatMACFail(AlgorithUtil.EncryptionFailEnum.PARAMETER_ERROR);
        }
    }


    /**
     * 在设备上输入PIN，卡号以F补足后取前20字节发送
     */
    @Override
    public void inputPin(final int keyIndex, int timeout, String cardNum, final OnInputPinListener pinListener) {


        if (pinListener == null || cardNum == null || cardNum.equals("")) {
            if (pinListener != null)
                pinListener.OnInputPinFail(Event.InputPinFailEnum.OTHER_ERROR);
            return;
        }
        // Only one PIN entry may be pending at a time. A second call reports INPUT_TIMEOUTING and
        // sends nothing.
        if (isBusy) {
            pinListener.OnInputPinFail(Event.InputPinFailEnum.INPUT_TIMEOUTING);
            return;
        }
        // A negative timeout becomes 60 seconds. The value goes to the device as one byte and also
        // sets the timer, so 30 gives a 30000 ms timer.
        if (timeout < 0) {
            timeout = 60;
        }
        this.mPinListener = pinListener;
        pinTimedOut = false;
        byte[] res = new byte[22];
        res[0] = (byte) keyIndex;
        res[21] = (byte) timeout;
        String tempStr = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        
        // Pads the card number with 'F' to 40 characters, then copies the first 20 bytes. For
        // example, "1234567890123456" becomes its 16 digits followed by "FFFF". A card number
        // longer than 40 characters makes substring throw.
        tempStr = cardNum + tempStr.substring(cardNum.length());
        byte[] bCardNum = tempStr.getBytes();
        System.arraycopy(bCardNum, 0, res, 1, 20);

        mBSC.sendHex(CommandUtils.getCmd(36925, res));

        // isBusy is set only after the send, and the timer starts counting from here.
        isBusy = true;
        pinTimer = new Timer();

        pinTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked under the same monitor that handlerResult uses, so a reply that has
                // already cleared isBusy prevents a second, timeout report.
                synchronized (PinpadImpl.this) {
                    if (!isBusy) {
                        return;
                    }
                    isBusy = false;
                    pinTimedOut = true;
                }
                // Called after the lock is released, so the listener does not run while holding
                // the PinpadImpl monitor.
                pinListener.OnInputPinFail(Event.InputPinFailEnum.INPUT_TIMEOUT);
            }
        }, timeout * 1000);
    }

    /**
     * 获取设备TwentyOne信息，ksn参数未使用
     */
    @Override
    public void getDeviceTwentyOneInfo(String ksn, OnGetDeviceKSNListener listener) {
        if (mBSC == null) {

            if (listener != null)
                listener.onReceiveError();

        } else {
            this.mKsnListener = listener;

            // The payload is empty. On reply 36922 with code 0, the reply bytes go unchanged to
            // onReceiveTwentyOneInfo.
            mBSC.sendHex(CommandUtils.getCmd(36922, new byte[0]));
        }
    }

    /**
     * 设置PIN Block的格式，结果通过监听器返回
     *
     */
    @Override
    public void setPinBlockFormat(int mode, OnOperateListener listener) {

        // mode is cast to a single byte, so only its low eight bits are sent. The result comes
        // back as reply 36917.
        if (listener == null) {
            throw new IllegalArgumentException("paramers should not null");
        } else {
            this.mOperListener = listener;

            mBSC.sendHex(CommandUtils.getCmd(36917, new byte[]{(byte) mode}));
        }
    }

    /**
     * 获取随机数
     *
     */
    @Override
    public void getRandom(int length, OnGetRandomListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("paramers should not null");
        } else {
            // length is sent as two big-endian bytes, so 256 becomes 0x01 0x00 and 8 becomes 0x00
            // 0x08. Reply 36921 is converted with ByteUtils.bcd_2_Str before it reaches
            // onReceiveRandom.
            if (length < 1 || length > 256) {
                throw new IllegalArgumentException("paramers range error");
            } else {
                if (mBSC == null) {

                    if (listener != null)
                        listener.onReceiveError();

                } else {
                    this.mRandomListener = listener;

                    byte[] temp = new byte[]{(byte) (length >> 8), (byte) length};

                    mBSC.sendHex(CommandUtils.getCmd(36921, temp));

                }
            }
        }
    }

    /**
     * 注入 TTK
     */
    @Override
    public void injectTTK(int index, byte[] data, OnOperateListener listener) throws Exception {
        // Every argument check throws before the listener is stored, so a rejected call leaves the
        // previous mOperListener in place. For example, index 4 with a 16-byte key sends 17 bytes
        // starting 0x04.
        if (data == null) {
            throw new IllegalArgumentException("paramers should not null");
        } else if (index > 9 || index < 0) {
            throw new IllegalArgumentException("paramers range error");
        } else if (data.length != 16 && data.length != 24) {
            throw new IllegalArgumentException("length range error");
        } else {
            this.mOperListener = listener;
            try {
                byte[] res = new byte[data.length + 1];
                res[0] = (byte) index;
                System.arraycopy(data, 0, res, 1, data.length);
                if (mBSC == null) {
                    if (listener != null)
                        listener.OnOperateFail();

                } else {
                    mBSC.sendHex(CommandUtils.getCmd(36927, res));
                }
            } catch (Exception e) {
                if (listener != null)
                    listener.OnOperateFail();
            }
        }
    }

    /**
     * 设备发出提示音
     *
     */
    @Override
    public void beep() {

        // There is no listener and no reply handling, and nothing happens when mBSC is null.
        if (mBSC != null)
            mBSC.sendHex(CommandUtils.getCmd(36918, new byte[0]));
    }

    /**
     * 对指定索引执行BJDF TDK操作，成功时返回结果数据
     *
     */
    @Override
    public void bjdfTDK(int index, BaseOperateListener listener) throws Exception {


        // The payload is only the index byte, 0 to 9. On reply 36928 with code 0, the returned
        // data is converted with ByteUtils.bcd_2_Str and passed to OnOperateSuccess.
        if (index > 9 || index < 0) {
            throw new IllegalArgumentException("paramers range error");
        } else {
            this.baseOperateListener = listener;
            try {
                byte[] res = new byte[]{(byte) index};
                if (mBSC == null) {
                    if (listener != null)
                        listener.OnOperateFail();

                } else {
                    mBSC.sendHex(CommandUtils.getCmd(36928, res));
                }
            } catch (Exception e) {
                if (listener != null)
                    listener.OnOperateFail();
            }
        }
    }

    /**
     * 注入设备TwentyOne密钥
     *
     */
    @Override
    public void setDeviceTwentyOneKey(byte[] data, BaseOperateListener listener) {


        // The 16 bytes are sent unchanged with no index byte. Null data throws
        // NullPointerException at this length check. The result comes back as reply 36915.
        if (data.length != 16) {
            throw new IllegalArgumentException("data length error");
        }
        this.baseOperateListener = listener;
        try {

            if (mBSC == null) {

                if (listener != null) {
                    listener.OnOperateFail();
                }

            } else {
                mBSC.sendHex(CommandUtils.getCmd(36915, data));
            }
        } catch (Exception e) {
            if (listener != null)
                listener.OnOperateFail();
        }

    }


    /**
     * cmd selects the request that a reply answers, resCode is the device's result and value holds
     * the reply data. Code 0 means success in every case. Each case calls the listener that the
     * matching request stored, so this should be called only for commands whose request has run.
     */
    public void handlerResult(int cmd, int resCode, byte[] value) {

        switch (cmd) {
            case 36912:

                switch (resCode) {
                    case 0:
                        mMasterListener.onUpdateMasterKey(UpdateKeyResultEnum.SUCCESS);
                        break;
                    default:
                        mMasterListener.onUpdateMasterKey(UpdateKeyResultEnum.OTHER_ERROR);
                        break;
                }
                break;

            case 36913:

                switch (resCode) {
                    case 0:
                        mMasterListener.onUpdateMasterKey(UpdateKeyResultEnum.SUCCESS);
                        break;

                    // Codes 17 and 18 both map to a missing key, here and in the working-key,
                    // encryption, MAC and PIN replies.
                    case 17:
                    case 18:
                        mMasterListener.onUpdateMasterKey(UpdateKeyResultEnum.KEY_NOT_EXIST);
                        break;

                    default:
                        mMasterListener.onUpdateMasterKey(UpdateKeyResultEnum.OTHER_ERROR);
                        break;
                }
                break;

            case 36914:
                // This wakes the sending thread for every reply code. The loop moves on to the
                // next key only after a successful reply, and stops after an error.
                int doneIndex;
                synchronized (mWorkListener) {
                    // Reading index inside the lock ties the reply to the key it answers. The
                    // sender cannot wake and advance index until this block releases the monitor.
                    doneIndex = index;
                    workKeyResCode = resCode;
                    mWorkListener.notify();
                }

                switch (resCode) {
                    case 0:

                        // For example, with three keys, successful replies for indexes 0 and 1
                        // stay silent, and only the reply for index 2 reports SUCCESS.
                        if (doneIndex == workKeyCount - 1) {
                            // 仅在最后一个密钥成功后报告成功
                            mWorkListener.onUpdateWorkingKey(UpdateKeyResultEnum.SUCCESS);
                        }

                        break;

                    // Failures are reported here. The woken thread sees the non-zero code and
                    // sends no more keys.
                    case 17:
                    case 18:
                        mWorkListener.onUpdateWorkingKey(UpdateKeyResultEnum.KEY_NOT_EXIST);
                        break;

                    case 19:
                        mWorkListener.onUpdateWorkingKey(UpdateKeyResultEnum.PAIL_ERROR);
                        break;
                    default:
                        mWorkListener.onUpdateWorkingKey(UpdateKeyResultEnum.OTHER_ERROR);
                        break;
                }

                break;
            case 36920:

                switch (resCode) {
                    case 0:
                        mEncryptionListener.onDesByWKey(value);
                        break;


                    case 17:
                    case 18:
                        mEncryptionListener.onDataEncryDescryFail(AlgorithUtil.EncryptionFailEnum.KEY_NOT_EXIST);
                        break;

                    default:
                        mEncryptionListener.onDataEncryDescryFail(AlgorithUtil.EncryptionFailEnum.OTHER_ERROR);
                        break;
                }

                break;

            case 36919:
                switch (resCode) {
                    case 0:
                        // The entity keeps the reply's length and bytes. value must be non-null on
                        // success.
                        CalculationMacEntity calculatMAC = new CalculationMacEntity(value.length, value);
                        mCalculatMACListener.onCalculatMACSuccess(calculatMAC);
                        break;

                    case 17:
                    case 18:
                        mCalculatMACListener.onCalculatMACFail(AlgorithUtil.EncryptionFailEnum.KEY_NOT_EXIST);
                        break;

                    default:
                        mCalculatMACListener.onCalculatMACFail(AlgorithUtil.EncryptionFailEnum.OTHER_ERROR);
                        break;
                }
                break;

            case 36925:

                // Cancelled first so that the timer cannot fire after this reply has been handled.
                if(pinTimer != null){
                    pinTimer.cancel();
                }
                synchronized (this) {
                    if (pinTimedOut) {
                        // The timer has already reported INPUT_TIMEOUT, so this late reply is
                        // dropped. The break leaves the outer switch.
                        break;
                    }
                    isBusy = false;
                }
                switch (resCode) {
                    case 0:
                    // Codes 0, 16 and 42 all deliver the PIN data. Code 43 maps to CANCEL_INPUT
                    // and 44 to INPUT_TIMEOUT.
                    case 16:
                    case 42:
                        mPinListener.OnInputPinSuccess(new InputPinEntEntity(2, value));
                        break;

                    case 17:
                    case 18:
                        mPinListener.OnInputPinFail(Event.InputPinFailEnum.PINKEY_NOT_EXIST);
                        break;

                    case 43:
                        mPinListener.OnInputPinFail(Event.InputPinFailEnum.CANCEL_INPUT);
                        break;

                    case 44:
                        mPinListener.OnInputPinFail(Event.InputPinFailEnum.INPUT_TIMEOUT);
                        break;

                    default:
                        mPinListener.OnInputPinFail(Event.InputPinFailEnum.OTHER_ERROR);
                        break;
                }

                break;

            case 36922:
                switch (resCode) {
                    case 0:
                        mKsnListener.onReceiveTwentyOneInfo(value);
                        break;
                    default:
                        mKsnListener.onReceiveError();
                        break;
                }
                break;

            case 36917:
                switch (resCode) {
                    case 0:
                        mOperListener.OnOperateSuccess();
                        break;
                    default:
                        mOperListener.OnOperateFail();
                        break;
                }
                break;

            case 36921:
                switch (resCode) {
                    case 0:
                        mRandomListener.onReceiveRandom(ByteUtils.bcd_2_Str(value));
                        break;
                    default:
                        mRandomListener.onReceiveError();
                        break;
                }
                break;

            case 36927:
                switch (resCode) {
                    case 0:
                        mOperListener.OnOperateSuccess();
                        break;
                    default:
                        mOperListener.OnOperateFail();
                        break;
                }
                break;

            case 36928:
                switch (resCode) {
                    case 0:
                        baseOperateListener.OnOperateSuccess(ByteUtils.bcd_2_Str(value));
                        break;
                    default:
                        baseOperateListener.OnOperateFail();
                        break;
                }
                break;
            case 36915:
                switch (resCode) {
                    case 0:
                        baseOperateListener.OnOperateSuccess();
                        break;
                    default:
                        baseOperateListener.OnOperateFail();
                        break;
                }
                break;

            // Unknown command numbers are ignored.
            default:
                break;
        }

    }

}
