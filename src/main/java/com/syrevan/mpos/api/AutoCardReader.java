package com.syrevan.mpos.api;

import com.syrevan.mpos.listener.OnAutoCardReadListener;
import com.syrevan.mpos.listener.OnSendAPDUListener;
import com.syrevan.mpos.module.CardReadInfoEntity;

/**
 * auto card reader
 */
public interface AutoCardReader {

    /**
     * card reader prepare
     *
     * @param readListener {@link OnAutoCardReadListener}
     */
    void open(OnAutoCardReadListener readListener);

    /**
     * apdu transmit
     *
     * @param apdu     apdu data
     * @param listener {@link OnSendAPDUListener}
     */
    void apduTransmit(byte[] apdu, OnSendAPDUListener listener) throws IllegalArgumentException;

    /**
     * search card
     *
     * @param readInfo
     * @throws Exception
     */
    void startSearch(CardReadInfoEntity readInfo) throws Exception;

    /**
     * Ends a search begun by startSearch. In AutoCardReaderImpl it sends nothing; the stop takes
     * effect at the next poll and is reported as a search failure.
     */
    void stopSearch();

    /**
     * 关闭刷卡器
     */
    void close();

    /**
     * 恢复状态机为初始状态
     */
    void reSetState();

}
