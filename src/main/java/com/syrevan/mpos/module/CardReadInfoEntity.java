/*
 * Card-read parameters: a timeout, a key index and an AlgorithUtil.TrackAlgModeEnum, fixed at
 * construction and exposed through getters only.
 */
package com.syrevan.mpos.module;

import com.syrevan.mpos.utils.AlgorithUtil;

public class CardReadInfoEntity {
    private int timeout;
    private int  keyIndex;
    private AlgorithUtil.TrackAlgModeEnum alogMode;

    /**
     * No range or null checks are made; each value is stored exactly as passed.
     */
    public CardReadInfoEntity(int timeout, int keyIndex, AlgorithUtil.TrackAlgModeEnum alogMode) {
        this.timeout = timeout;
        this.keyIndex = keyIndex;
        this.alogMode = alogMode;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public AlgorithUtil.TrackAlgModeEnum getAlogMode() {
        return alogMode;
    }
}
