/*
 * Receives either a CalculationMacEntity on success or an AlgorithUtil.EncryptionFailEnum on
 * failure.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.module.CalculationMacEntity;
import com.syrevan.mpos.utils.AlgorithUtil;

public interface OnCalculatMACListener {
    void onCalculatMACSuccess(CalculationMacEntity info);
    void onCalculatMACFail(AlgorithUtil.EncryptionFailEnum failEnum);
}
