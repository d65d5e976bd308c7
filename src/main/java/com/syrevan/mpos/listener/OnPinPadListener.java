/*
 * Reports master key and working key updates separately, each as an UpdateKeyResultEnum.
 */
package com.syrevan.mpos.listener;

import com.syrevan.mpos.utils.UpdateKeyResultEnum;

public interface OnPinPadListener {
    void onUpdateMasterKey(UpdateKeyResultEnum result);
    void onUpdateWorkingKey(UpdateKeyResultEnum result);
}
