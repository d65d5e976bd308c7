/*
 * Encryption call parameters: a WorkingKeyEntity.AlgModeEnum, an AlgorithUtil.DesModeEnum, a key
 * index and the data bytes, all set once by the constructor.
 */
package com.syrevan.mpos.module;

import com.syrevan.mpos.utils.AlgorithUtil;

public class EncryptionEntity {
    private WorkingKeyEntity.AlgModeEnum algTye;
    private AlgorithUtil.DesModeEnum desModeEnum;
    private int keyIndex;
    /**
     * Stored by reference, so later changes the caller makes to the array show through getData.
     */
    private byte[] data;

    public EncryptionEntity(WorkingKeyEntity.AlgModeEnum algTye, AlgorithUtil.DesModeEnum desModeEnum, int keyIndex, byte[] data) {
        this.algTye = algTye;
        this.desModeEnum = desModeEnum;
        this.keyIndex = keyIndex;
        this.data = data;
    }

    public WorkingKeyEntity.AlgModeEnum getAlgTye() {
        return algTye;
    }

    public AlgorithUtil.DesModeEnum getDesModeEnum() {
        return desModeEnum;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public byte[] getData() {
        return data;
    }
}
