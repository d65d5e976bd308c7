package com.newland.depend;

import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;

/** Stand-in for the Newland ME3x SDK (not served): the steps of a card read that the EMV kernel and the manager report. */
public interface TransferListener {
    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestOnline(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onFallback(EmvTransInfo info) throws Exception;

    void onError(EmvTransController controller, Exception e);

    void onEmvFinished(boolean isSuccess, EmvTransInfo info) throws Exception;

    void onSwipMagneticCard(SwipResult swipResult);

    void onQpbocFinished(EmvTransInfo info);

    void onOpenCardreaderCanceled();
}
