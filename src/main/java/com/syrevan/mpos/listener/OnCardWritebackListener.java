/*
 * Single callback that delivers an ICCardWriteResultEntity holding a success flag and the
 * write-back bytes.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.module.ICCardWriteResultEntity;

public interface OnCardWritebackListener {
    void OnEMVICCardWriteback(ICCardWriteResultEntity info);
}
