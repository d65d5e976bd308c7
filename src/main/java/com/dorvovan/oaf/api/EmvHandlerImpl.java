/*
 * Starts the reader's EMV flow and its second authorization by posting encoded requests on
 * EventBus. The answers come back on EventBus as ICCardEntity and ICCardWriteResultEntity events
 * and are passed, on the main thread, to the listener given with the latest call of that kind. The
 * instance must be built before a request is sent, because the constructor is what subscribes it
 * to those answers.
 */
package com.dorvovan.oaf.api;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.api.emv.EmvAttributeEntity;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.emv.EmvOnlineEntity;
import com.dorvovan.oaf.api.emv.ICCardEntity;
import com.dorvovan.oaf.api.emv.ICCardWriteResultEntity;
import com.dorvovan.oaf.api.emv.OnCardWritebackListener;
import com.dorvovan.oaf.api.emv.OnEmvProcessListener;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class EmvHandlerImpl implements EmvHandler {

    /**
     * Each slot holds the listener of the most recent call of its kind. A second call made before
     * the answer arrives takes over the slot.
     */
    private OnEmvProcessListener emvProcessListener;
    private OnCardWritebackListener writebackListener;

    public EmvHandlerImpl() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sent as: amount (6 BCD bytes), transaction type (9C), flow, then one byte each: force online, PIN needed,
     * empty PIN allowed, contactless, which data to encrypt, PIN min and max length; TEK2 (16 bytes) and the serial
     * number's text.
     */
    @Override
    public void startEmvProcess(EmvAttributeEntity attribute, OnEmvProcessListener listener) {
        emvProcessListener = listener;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The amount string is read as hex digits, so "000000001000" becomes the 6 bytes 00 00 00
        // 00 10 00. With an odd-length string, the last digit is dropped.
        byte[] amount = ByteUtils.hexString2ByteArray(attribute.getAuthAccount());
        data.write(amount, 0, amount.length);
        // A missing transaction type is sent as 0.
        data.write(attribute.getTradeType() == null ? 0 : attribute.getTradeType().getCode());
        // The flow is sent as the enum's ordinal, so reordering its constants changes the byte on
        // the wire.
        data.write(attribute.getEmvProcess().ordinal());
        data.write(attribute.isForceOnLine() ? 1 : 0);
        data.write(attribute.isNeedInputPin() ? 1 : 0);
        data.write(attribute.isInputNullPinCode() ? 1 : 0);
        data.write(attribute.isRf() ? 1 : 0);
        // Each of these int values is cut to its low 8 bits.
        data.write(attribute.getEncryptIcData());
        data.write(attribute.getMinPinCodeLength());
        data.write(attribute.getMaxPinCodeLength());
        // A missing TEK2 becomes 16 zero bytes, which keeps the serial number at the same offset.
        byte[] tek2 = attribute.getTEK2_TEXT() == null ? new byte[16] : attribute.getTEK2_TEXT();
        data.write(tek2, 0, tek2.length);
        if (attribute.getSenNO() != null) {
            // getBytes uses the platform's default charset. When there is no serial number, the
            // payload simply ends after TEK2.
            byte[] senNo = attribute.getSenNO().getBytes();
            data.write(senNo, 0, senNo.length);
        }
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_PBOC_START_PBOC_OPTION, data.toByteArray()));
    }

    /** Sent as: the response code (8A), then the issuer data with its 4-digit length, both from hex. */
    @Override
    public void onICCardWriteback(EmvOnlineEntity online, OnCardWritebackListener listener) {
        writebackListener = listener;
        // The two hex strings are joined before conversion, so an odd-length first part shifts the
        // second: "3" + "00" gives "300", which becomes the single byte 0x30.
        byte[] data = ByteUtils.hexString2ByteArray(online.getAuthorizationResponse() + online.getAuthenticate());
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_PBOC_SECOND_AUTHORIZE, data));
    }

    /**
     * Results that arrive while no listener is set are dropped.
     */
    public void onEventMainThread(ICCardEntity entity) {
        if (emvProcessListener != null) {
            emvProcessListener.onEmvProcessResult(entity);
        }
    }

    public void onEventMainThread(ICCardWriteResultEntity entity) {
        if (writebackListener != null) {
            writebackListener.onEmvICCardWriteback(entity);
        }
    }
}
