/*
 * Reports whether this app may post notifications. It calls AppOpsManager.checkOpNoThrow through
 * reflection with the OP_POST_NOTIFICATION op code, the app's uid and its package name. Any of the
 * caught reflection exceptions is printed and the answer is false.
 */
package com.talnevel.dzgplus.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import java.lang.reflect.InvocationTargetException

object NotificationUtil {

     /**
      * These hold the method and field names looked up by reflection. They can be read from
      * outside, but only this object can change them.
      */
     var CHECK_OP_NO_THROW = "checkOpNoThrow"
    private set
     var OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"
    private set




    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    fun isNotificationEnabled(context: Context): Boolean{
        val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid

        try {
            val appOpsClass = Class.forName(AppOpsManager::class.java.name) // android.app.AppOpsManager 类
            val checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String::class.java)
            val opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION)
            // OP_POST_NOTIFICATION is read as a static field, so get ignores the object passed to
            // it.
            val value = opPostNotificationValue.get(Int::class.java) as Int
            val result = checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int
            // Only MODE_ALLOWED counts as enabled. Any other mode, such as ignored or errored,
            // gives false.
            return if (result == AppOpsManager.MODE_ALLOWED) {
                true
            } else {
                false
            }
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

        // This line is reached only after one of the caught exceptions.
        return false
    }


}
