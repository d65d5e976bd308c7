package com.talnevel.dzgplus.global

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.talnevel.dzgplus.utils.AppExitHandler

/**
 * The app's Application: keeps itself where the code reaches it (instance, application, appContext),
 * reads the app version, and sets up the network layer before the first screen.
 */
class DzgPlusApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(AppExitHandler)
        appVersion = try {
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
        // NET-INIT: HttpManager.init(this, <HttpConfig from the net layer's setting>) goes here once
        // the network layer (helper "net") is in the build.
    }

    companion object {
        @JvmStatic
        lateinit var instance: DzgPlusApplication
            private set

        @JvmStatic
        val application: DzgPlusApplication
            get() = instance

        @JvmStatic
        val appContext: Context
            get() = instance.applicationContext

        @JvmStatic
        var appVersion: String = ""
            private set
    }
}
