/*
 * Turns a PosType into a newly built adapter implementing IPosCommonController, so callers choose
 * a device driver by terminal model alone. Several models share one adapter class through
 * fall-through case labels; for example, MP60 and MP63 both get MfPosAdapter. Nothing is cached,
 * and each call constructs a new adapter.
 */
package com.talnevel.poslib.common;

import com.talnevel.poslib.data.PosType;
import com.talnevel.poslib.impl.BBPosAdapter;
import com.talnevel.poslib.impl.DaTrendAdapter;
import com.talnevel.poslib.impl.DynamiCodePosAdapter;
import com.talnevel.poslib.impl.I21BPosAdapter;
import com.talnevel.poslib.impl.ItronAudioPosAdapter;
import com.talnevel.poslib.impl.JhlPosAdapter;
import com.talnevel.poslib.impl.SyreVanAdapter;
import com.talnevel.poslib.impl.MfPosAdapter;
import com.talnevel.poslib.impl.NewLandAdapter;
import com.talnevel.poslib.impl.Ty711PosAdapter;
import com.talnevel.poslib.impl.UPosAdapter;
import com.talnevel.poslib.impl.WellPayAdapter;
import com.talnevel.poslib.impl.XgdPosAdapter;
import com.talnevel.poslib.impl.XinChenPosAdapter;

public class PosAdapterFactory {

    /**
     * A null posType makes the switch throw NullPointerException. Every current PosType value has
     * a case, so null is returned only for a value that no case names.
     */
    public static IPosCommonController createPosAdapter(PosType posType) {

        IPosCommonController mPosController = null;
        switch (posType) {
            case MP60:
            case MP63:
                mPosController = new MfPosAdapter();
                break;
            case I21B:
                mPosController = new I21BPosAdapter();
                break;
            case M60:
            case A80:
            case HM600:
                mPosController = new JhlPosAdapter();
                break;
            case BBPOS_M188:
            case BBPOS_M368:
            case BBPOS_M380:
                mPosController = new BBPosAdapter();
                break;
            // UPOS is the only type mapped to UPosAdapter; ME30 and ME32 go to NewLandAdapter
            // instead.
            case UPOS:
                mPosController = new UPosAdapter();
                break;
            case ITRONAUDIO:
                mPosController = new ItronAudioPosAdapter();
                break;
            case P27:
            case P84:
                mPosController = new DynamiCodePosAdapter();
                break;
            case BC003:
            case F80:
                mPosController = new XinChenPosAdapter();
                break;
            case HM30:
                mPosController = new WellPayAdapter();
                break;
            // Five models share Ty711PosAdapter.
            case MP46:
            case TY711:
            case SR50F:
            case QR10:
            case MP36:
                mPosController = new Ty711PosAdapter();
                break;
            case ME30:
            case ME32:
                mPosController = new NewLandAdapter();
                break;
            case M2:
            case M5:
                mPosController = new DaTrendAdapter();
                break;
            case K205:
                mPosController = new XgdPosAdapter();
                break;
            // M60_A gets the same JhlPosAdapter as M60, A80 and HM600, through its own case rather
            // than their fall-through group.
            case M60_A:
                mPosController = new JhlPosAdapter();
                break;
            case KS01:
                mPosController = new SyreVanAdapter();
                break;
        }

        return mPosController;
    }
}
