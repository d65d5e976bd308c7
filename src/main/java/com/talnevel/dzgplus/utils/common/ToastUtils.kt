/*
 * Shows a short toast through the application context, so callers need no context of their own.
 */
package com.talnevel.dzgplus.utils.common

import android.widget.Toast
import com.talnevel.dzgplus.global.DzgPlusApplication

object ToastUtils {

    @JvmStatic
    fun showShort(msg: String?) {
        Toast.makeText(DzgPlusApplication.appContext, msg, Toast.LENGTH_SHORT).show()
    }
}
