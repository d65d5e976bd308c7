package com.talnevel.dzgplus.global

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.talnevel.baselib.net.config.HttpConfig
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.dzgplus.data.listener.PosCommunicationListener
import com.talnevel.dzgplus.utils.AppExitHandler

/**
 * The app's Application: keeps itself where the code reaches it (instance, application, appContext),
 * reads the app version, and sets up the network layer before the first screen.
 */
class DzgPlusApplication : Application() {

    /** The card reader's callbacks, re-posted on the EventBus (the bind flow's screens read them). */
    val posCommunicationListener = PosCommunicationListener()

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(AppExitHandler)
        appVersion = try {
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
        // The gateway the app talks to; runs and tests point it elsewhere through HttpConfigHolder.setConfig
        // (debug mode: validHost with amsPort/rmsPort). AppUrls and H5UrlRouter read it when first used.
        HttpManager.init(
            this,
            HttpConfig().setBaseUrl(GATEWAY_URL).setHost(GATEWAY_HOST).setValidHost(GATEWAY_HOST)
                .setHeaderCallback(HeaderCallback())
        )
    }

    companion object {
        private const val GATEWAY_HOST = "gateway.example"
        private const val GATEWAY_URL = "https://$GATEWAY_HOST/"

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
