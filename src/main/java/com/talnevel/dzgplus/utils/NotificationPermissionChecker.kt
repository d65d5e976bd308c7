/*
 * Reports whether the app may post notifications by asking AppOpsManager, through reflection, for
 * the notification op's mode for this app's uid and package. The method and the op constant are
 * looked up by name, and any of the caught reflection exceptions is printed and turned into false.
 */
package com.talnevel.dzgplus.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import java.lang.reflect.InvocationTargetException

object NotificationPermissionChecker {
    private val CHECK_OP_NO_THROW = "checkOpNoThrow"
    private val OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    fun isNotificationEnabled(context: Context): Boolean {
        val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid
        try {
            val appOpsClass = Class.forName(AppOpsManager::class.java.name)
            // Looks up checkOpNoThrow(int, int, String) by name; the op code passed to it is read
            // from the OP_POST_NOTIFICATION field as an Int.
            val checkOpNoThrowMethod = appOpsClass.getMethod(
                    CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String::class.java)
            val opPostNotificationValue = appOpsClass.getDeclaredField(
                    OP_POST_NOTIFICATION)
            val value = opPostNotificationValue.get(Int::class.java) as Int
            // Only MODE_ALLOWED counts as enabled; every other mode returns false.
            return checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // Reached only after one of the caught exceptions, so a failed lookup is reported as
        // disabled.
        return false

    }

}
