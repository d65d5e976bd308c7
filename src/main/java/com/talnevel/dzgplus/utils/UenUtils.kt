/*
 * Releases the POS SDK on exit, destroying it and resetting its status only when it reports being
 * initialised.
 */
package com.talnevel.dzgplus.utils

import com.talnevel.poslib.UenPosManager

/**
 * 收款app业务相关工具类
 * @Description: 收款app内部的业务相关工具类
 */
object UenUtils {

    fun cleanAppConfigWhenExit() {
        if (UenPosManager.getInstance().isPosInited) {
            UenPosManager.getInstance().destorySDK()
            UenPosManager.getInstance().resetPosStatus()
        }
    }
}
