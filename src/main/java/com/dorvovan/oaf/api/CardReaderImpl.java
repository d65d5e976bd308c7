/*
 * Card reader that turns a search request into a command frame, posts it on the default EventBus
 * as RequestData, and receives card results back as CardInfoEntity events. startSearch stores the
 * listener, maps the reader-type and track-algorithm enums to one-byte codes, and builds either a
 * five-byte frame or a longer one carrying order id and random data. onEventMainThread routes each
 * result to the most recently stored listener as a success or a failure.
 */
package com.dorvovan.oaf.api;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.api.cardReader.CardInfoEntity;
import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.cardReader.CardReaderEntity;
import com.dorvovan.oaf.api.cardReader.CardReaderFailEnum;
import com.dorvovan.oaf.api.cardReader.OnCardReaderListener;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class CardReaderImpl implements CardReader {

    /**
     * @function 构造函数
     */
    public CardReaderImpl() {
        LogUtils.debug("SearchCardImpl().");
        // Registration is what lets onEventMainThread receive CardInfoEntity events; nothing in
        // this class unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Nothing is returned to the caller; card results only reach this class through
     * onEventMainThread.
     */
    private void postRequest(byte[] cmd, byte[] data) {
        RequestData requestData = new RequestData(cmd, data);
        EventBus.getDefault().post(requestData);

    }

    private OnCardReaderListener listener;

    @Override
    public void startSearch(CardReaderEntity cardReaderEntity, OnCardReaderListener listener) {
        // The listener is replaced before the null check, so even a call with a null entity
        // redirects later card events to this listener.
        this.listener = listener;
        byte[] cmd = PackageUtils.CMD_CARD_CHECK;
        if (cardReaderEntity == null) {
            return;
        }
        //获取刷卡类型
        int scanMode;
        // Reader types map to codes 1 to 8; any other value falls back to 3, the same code as
        // WAIT_MAG_IC_CARD.
        switch (cardReaderEntity.getCardReaderTypeEnum()) {

            case WAIT_MAG_CARD:
                scanMode = 1;
                break;
            case WAIT_IC_CARD:
                scanMode = 2;
                break;
            case WAIT_MAG_IC_CARD:
                scanMode = 3;
                break;
            case WAIT_RF_CARD:
                scanMode = 4;
                break;
            case WAIT_MAG_RF_CARD:
                scanMode = 5;
                break;
            case WAIT_IC_RF_CARD:
                scanMode = 6;
                break;
            case WAIT_MAG_IC_RF_CARD:
                scanMode = 7;
                break;
            case WAIT_FALLBACK_CARD:
                scanMode = 8;
                break;
            default:
                scanMode = 3;
                break;
        }
        //数据加密方式
        int trackAlgorithMode = 0xFF;
        // The value stays 0xFF when the enum is null, because the resulting NullPointerException
        // is swallowed, or when the enum has no case here. The default label in the middle does
        // not stop the later cases from matching.
        try {
            switch (cardReaderEntity.getTrackAlgorithmModeEnum()) {
                case STANDARD_UNIONPAY_ALGORITH:
                    trackAlgorithMode = 0x01;
                    break;
                case FULL_TRACK_ENCRYPTION:
                    trackAlgorithMode = 0x02;
                    break;
                default:
                    break;
                case DISPERSED_BY_MASTERKEY:
                    trackAlgorithMode = 0x05;
                    break;
                case DISPERSED_BY_RANDOM:
                    trackAlgorithMode = 0x06;
                    break;
                case ENCRYPT_BY_STANDARD_WKEY:
                    trackAlgorithMode = 7;
                    break;
            }
        } catch (NullPointerException e) {
        }

        // A non-zero raw mode on the entity overrides whatever the enum produced.
        if (cardReaderEntity.getTrackAlgorithmMode() != 0) {
            trackAlgorithMode = cardReaderEntity.getTrackAlgorithmMode();
        }
        // The longer frame is built only when both order id and random data are present; otherwise
        // the five-byte frame below is sent.
        if (cardReaderEntity.getOrderId() != null && cardReaderEntity.getRandomData() != null) {

            // Layout: scan mode, two timeout bytes, key index, algorithm, order id length, order
            // id, random length, random data. For a 10-byte order id and 8-byte random,
            // 1+2+1+1+1+10+1+8 = 25 bytes.
            int size = 1 + 2 + 1 + 1 + 1 + cardReaderEntity.getOrderId().length + 1 + cardReaderEntity.getRandomData().length;
            // Only the low 16 bits of the timeout survive the short cast before it is split into
            // two bytes.
            byte[] timeout = ByteUtils.short2ByteArrayHigh((short) cardReaderEntity.getTimeOut());
            byte[] data = new byte[size];
            data[0] = (byte) (scanMode);
            data[1] = timeout[0];
            data[2] = timeout[1];
            data[3] = (byte) (cardReaderEntity.getKeyIndex());
            data[4] = (byte) (trackAlgorithMode);
            // Only element [1] of the BCD length conversion is kept, giving a single length byte
            // ahead of each variable field.
            data[5] = ByteUtils.int2BCDByteArray(cardReaderEntity.getOrderId().length)[1];
            System.arraycopy(cardReaderEntity.getOrderId(), 0, data, 6, cardReaderEntity.getOrderId().length);
            data[6 + cardReaderEntity.getOrderId().length] = ByteUtils.int2BCDByteArray(cardReaderEntity.getRandomData().length)[1];
            System.arraycopy(cardReaderEntity.getRandomData(), 0, data, 7 + cardReaderEntity.getOrderId().length, cardReaderEntity.getRandomData().length);
            LogUtils.debug("buffer length {} ", data.length);
            postRequest(cmd, data);

        } else {
            byte[] timeout = ByteUtils.short2ByteArrayHigh((short) cardReaderEntity.getTimeOut());
            byte[] data = new byte[]{(byte) (scanMode), timeout[0], timeout[1], (byte) (cardReaderEntity.getKeyIndex()), (byte) (trackAlgorithMode),};
            postRequest(cmd, data);
        }

    }

    @Override
    public void stopSearch() {

        byte[] cmd = PackageUtils.CMD_CARD_CLOSE;
        byte[] buffer = new byte[]{0x07};
        postRequest(cmd, buffer);
    }


    public void onEventMainThread(CardInfoEntity cardInfo) {
        LogUtils.error("cardType:{}", cardInfo.getCardType());
        if (cardInfo == null) return;
        // Codes 0, 16, 17 and 49 become cancel, timeout, read-error and other-error failures;
        // every other card type is passed on as a successful read. Nothing is delivered if no
        // listener has been stored.
        switch (cardInfo.getCardType()) {
            case 0:
                if (listener != null) {
                    listener.onSearchFail(CardReaderFailEnum.CANCEL_READ_CARD);
                }
                break;
            case 16:
                if (listener != null) {
                    listener.onSearchFail(CardReaderFailEnum.READ_CARD_TIMEOUT);
                }
                break;
            case 17:
                if (listener != null) {
                    listener.onSearchFail(CardReaderFailEnum.READ_CARD_ERROR);
                }
                break;
            case 49:
                if (listener != null) {
                    listener.onSearchFail(CardReaderFailEnum.OTHER_ERROR);
                }
                break;
            default:
                if (listener != null) {
                    listener.onSearchResult(cardInfo);
                }
        }

    }

}
