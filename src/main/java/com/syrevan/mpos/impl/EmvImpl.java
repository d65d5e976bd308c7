package com.syrevan.mpos.impl;

import com.syrevan.mpos.api.EmvHandler;
import com.syrevan.mpos.impl.bluetooth.BluetoothSppClient;
import com.syrevan.mpos.impl.utils.ByteUtils;
import com.syrevan.mpos.impl.utils.CommandUtils;
import com.syrevan.mpos.listener.OnCardWritebackListener;
import com.syrevan.mpos.listener.OnEmvProcessListener;
import com.syrevan.mpos.listener.OnLoadEmvAttributeListener;
import com.syrevan.mpos.listener.OnOperateListener;
import com.syrevan.mpos.module.EmvAttributeEntity;
import com.syrevan.mpos.module.EmvCardInfoEntity;
import com.syrevan.mpos.module.EmvOnlineEntity;
import com.syrevan.mpos.module.ICCardWriteResultEntity;
import com.syrevan.mpos.utils.Event;
import com.syrevan.mpos.utils.Loger;

import java.io.ByteArrayOutputStream;

/**
 * EMV module over the SPP client: the terminal runs the EMV flow on the card found by the auto
 * card reader and answers with BER-TLV data. Replies come back through handlerResult under the
 * request's command code (status 0 = success).
 */
public class EmvImpl implements EmvHandler {

    private static final int SET_TLV = 0x9071;
    private static final int GET_TLV = 0x9072;
    private static final int EMV_PROCESS = 0x9073;
    private static final int LOAD_PUBLIC_KEY = 0x9074;
    private static final int LOAD_AID = 0x9075;
    private static final int WRITE_BACK = 0x9076;

    BluetoothSppClient mBSC;
    OnLoadEmvAttributeListener mTlvListener;
    OnEmvProcessListener mProcessListener;
    OnOperateListener mOperListener;
    OnCardWritebackListener mWritebackListener;

    public EmvImpl(BluetoothSppClient bsc) {
        mBSC = bsc;
    }

    private void send(int cmd, byte[] data) {
        if (mBSC != null) {
            mBSC.sendHex(CommandUtils.getCmd(cmd, data));
        }
    }

    @Override
    public void setTlv(byte[] tlvData, OnLoadEmvAttributeListener listener) throws Exception {
        if (tlvData == null) {
            throw new IllegalArgumentException("paramers should not null");
        }
        mTlvListener = listener;
        send(SET_TLV, tlvData);
    }

    @Override
    public void getTlv(OnLoadEmvAttributeListener listener) {
        mTlvListener = listener;
        send(GET_TLV, new byte[0]);
    }

    /**
     * Payload: key index, card type, trans type, flow, force online (0/1), PIN wanted (0/1), the
     * amount in fen as 6 BCD bytes, then senNO as text.
     */
    @Override
    public void startEmvProcess(EmvAttributeEntity emvAttribute, OnEmvProcessListener processListener) throws Exception {
        if (emvAttribute == null || emvAttribute.getCardTypeEnum() == null) {
            throw new IllegalArgumentException("paramers should not null");
        }
        String amount = emvAttribute.getAmount() == null ? "" : emvAttribute.getAmount();
        if (!amount.matches("\\d{0,12}")) {
            throw new IllegalArgumentException("amount error");
        }
        mProcessListener = processListener;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(emvAttribute.getKeyIndex());
        out.write(emvAttribute.getCardTypeEnum().getType());
        out.write(emvAttribute.getTransType().getType());
        out.write(emvAttribute.getTransFlow().getFlow());
        out.write(emvAttribute.isForceOnline() ? 1 : 0);
        out.write(emvAttribute.isHasPassword() ? 1 : 0);
        out.write(ByteUtils.hexStr2Byte("000000000000".substring(amount.length()) + amount));
        if (emvAttribute.getSenNO() != null) {
            out.write(emvAttribute.getSenNO().getBytes());
        }
        send(EMV_PROCESS, out.toByteArray());
    }

    @Override
    public void loadPublicKey(Event.OperateCodeEnum operateCode, byte[] pdata, OnOperateListener onOperateListener) throws Exception {
        mOperListener = onOperateListener;
        send(LOAD_PUBLIC_KEY, withCode(operateCode, pdata));
    }

    @Override
    public void loadAID(Event.OperateCodeEnum operateCode, byte[] pdata, OnOperateListener onOperateListener) throws Exception {
        mOperListener = onOperateListener;
        send(LOAD_AID, withCode(operateCode, pdata));
    }

    /**
     * Payload: TLV 8A (authorisation response code, hex), 91 (issuer authentication data) and
     * the issuer scripts as they came (already TLV).
     */
    @Override
    public void onICCardWriteback(EmvOnlineEntity emvOnlineEntity, OnCardWritebackListener itacbackListener) throws Exception {
        if (emvOnlineEntity == null) {
            throw new IllegalArgumentException("paramers should not null");
        }
        mWritebackListener = itacbackListener;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTlv(out, 0x8A, ByteUtils.hexStr2Byte(emvOnlineEntity.getAuthRespose()));
        if (emvOnlineEntity.getAuthenData() != null) {
            writeTlv(out, 0x91, ByteUtils.hexStr2Byte(emvOnlineEntity.getAuthenData()));
        }
        if (emvOnlineEntity.getResultScript() != null) {
            out.write(ByteUtils.hexStr2Byte(emvOnlineEntity.getResultScript()));
        }
        send(WRITE_BACK, out.toByteArray());
    }

    private byte[] withCode(Event.OperateCodeEnum operateCode, byte[] pdata) {
        byte[] data = pdata == null ? new byte[0] : pdata;
        byte[] res = new byte[data.length + 1];
        res[0] = (byte) (operateCode == Event.OperateCodeEnum.CLEAR_ALL ? 0 : 1);
        System.arraycopy(data, 0, res, 1, data.length);
        return res;
    }

    private static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    public void handlerResult(int cmd, int resCode, byte[] value) {
        Loger.d("EmvImpl handlerResult " + Integer.toHexString(cmd) + " " + resCode);
        switch (cmd) {
            case SET_TLV:
                if (mTlvListener != null) {
                    mTlvListener.OnSetTLV(resCode == 0 ? Event.SetTLVResEnum.SUCCESS : Event.SetTLVResEnum.OTHER_ERROR);
                }
                break;
            case GET_TLV:
                if (mTlvListener != null) {
                    mTlvListener.OnGetTLV(value, resCode == 0 ? Event.SetTLVResEnum.SUCCESS : Event.SetTLVResEnum.OTHER_ERROR);
                }
                break;
            case EMV_PROCESS:
                if (mProcessListener == null) {
                    break;
                }
                if (resCode == 0 && value != null) {
                    EmvCardInfoEntity info = getCardInfo(value);
                    if (info != null) {
                        mProcessListener.OnEmvProcessSuccess(info);
                    } else {
                        mProcessListener.OnEmvProcessFail(Event.EmvResEnum.SUSPEND);
                    }
                } else if (resCode == 1) {
                    mProcessListener.OnEmvProcessFail(Event.EmvResEnum.DECLINE);
                } else if (resCode == 2) {
                    mProcessListener.OnEmvProcessFail(Event.EmvResEnum.CANCEL);
                } else {
                    mProcessListener.OnEmvProcessFail(Event.EmvResEnum.SUSPEND);
                }
                break;
            case LOAD_PUBLIC_KEY:
            case LOAD_AID:
                if (mOperListener != null) {
                    if (resCode == 0) {
                        mOperListener.OnOperateSuccess();
                    } else {
                        mOperListener.OnOperateFail();
                    }
                }
                break;
            case WRITE_BACK:
                if (mWritebackListener != null) {
                    mWritebackListener.OnEMVICCardWriteback(new ICCardWriteResultEntity(resCode == 0, value));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The reply is BER-TLV. 5A card number, 57 track 2 (as the terminal encrypted it), 5F34 card
     * sequence number, 5F24 expiry (YYMMDD), 99 PIN block; every other element belongs to field
     * 55 and is passed on as it came. Returns null when the card number is missing or the TLV is
     * broken.
     */
    private EmvCardInfoEntity getCardInfo(byte[] value) {
        String cardNum = null, track2 = null, serials = null, pinBlock = null, expiry = null;
        ByteArrayOutputStream field55 = new ByteArrayOutputStream();
        int i = 0;
        try {
            while (i < value.length) {
                int start = i;
                int tag = value[i++] & 0xFF;
                if ((tag & 0x1F) == 0x1F) {
                    tag = (tag << 8) | (value[i++] & 0xFF);
                }
                int len = value[i++] & 0xFF;
                if (len == 0x81) {
                    len = value[i++] & 0xFF;
                } else if (len == 0x82) {
                    len = ((value[i++] & 0xFF) << 8) | (value[i++] & 0xFF);
                }
                if (i + len > value.length) {
                    return null;
                }
                byte[] v = new byte[len];
                System.arraycopy(value, i, v, 0, len);
                i += len;
                switch (tag) {
                    case 0x5A:
                        cardNum = stripPad(ByteUtils.bcd_2_Str(v));
                        break;
                    case 0x57:
                        track2 = stripPad(ByteUtils.bcd_2_Str(v));
                        break;
                    case 0x5F34:
                        serials = String.format("%03d", Integer.parseInt(ByteUtils.bcd_2_Str(v)));
                        break;
                    case 0x5F24:
                        expiry = ByteUtils.bcd_2_Str(v).substring(0, 4);
                        break;
                    case 0x99:
                        pinBlock = ByteUtils.byteArrayToHexString(v);
                        break;
                    default:
                        field55.write(value, start, i - start);
                        break;
                }
            }
        } catch (RuntimeException e) {
            Loger.e("EmvImpl getCardInfo " + e);
            return null;
        }
        if (cardNum == null) {
            return null;
        }
        String f55 = field55.size() == 0 ? null : ByteUtils.byteArrayToHexString(field55.toByteArray());
        return new EmvCardInfoEntity(cardNum, track2, null, serials, pinBlock, expiry, f55, null);
    }

    /** Drops the trailing F nibbles that pad BCD to whole bytes. */
    private static String stripPad(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == 'F') {
            end--;
        }
        return s.substring(0, end);
    }
}
