package com.dorvovan.oaf.api.pinpad;

public interface OnGetDeviceKSNListener {

    void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity);
}
