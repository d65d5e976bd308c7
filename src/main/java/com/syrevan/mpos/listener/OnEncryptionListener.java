/*
 * Delivers result bytes through onDesByWKey, or an AlgorithUtil.EncryptionFailEnum on failure.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.utils.AlgorithUtil;

public interface OnEncryptionListener {
    void onDesByWKey(byte[] desRes);
    void onDataEncryDescryFail(AlgorithUtil.EncryptionFailEnum failEnum);
}
