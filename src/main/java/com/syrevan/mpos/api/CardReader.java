package com.syrevan.mpos.api;

import com.syrevan.mpos.listener.OnCardReadListener;
import com.syrevan.mpos.listener.OnGetIcCardStateListener;
import com.syrevan.mpos.listener.OnPowerOnListener;
import com.syrevan.mpos.listener.OnSendAPDUListener;
import com.syrevan.mpos.module.CardReadInfoEntity;
import com.syrevan.mpos.utils.Event;

/**
 * card reader
 */
public interface CardReader {

    /**
     * card reader prepare
     *
     * @param cardReadType {@link Event.CardReadTypeEnum}
     * @param readListener {@link OnCardReadListener}
     */
    void open(Event.CardReadTypeEnum cardReadType, OnCardReadListener readListener);

    /**
     * 关闭刷卡器
     */
    void close();

    /**
     * power on operation
     *
     * @param onPowerOnListener {@link OnPowerOnListener}
     */
    void powerOn(OnPowerOnListener onPowerOnListener);

    /**
     * apdu transmit
     *
     * @param apdu     apdu data
     * @param listener {@link OnSendAPDUListener}
     */
    void apduTransmit(byte[] apdu, OnSendAPDUListener listener) throws IllegalArgumentException;

    /**
     * power off operation
     */
    void powerOff();

    /**
     * search card
     *
     * @param readInfo
     * @throws Exception
     */
    void startSearch(CardReadInfoEntity readInfo) throws Exception;

    /**
     * Ends a search begun by startSearch, as distinct from close, which shuts the reader itself.
     */
    void stopSearch();

    /**
     * get ic card state
     *
     * @param stateListener
     */
    void getIcCardState(OnGetIcCardStateListener stateListener);


    /**
     * 恢复状态机为初始状态
     */
    void reSetState();

}
