/*
 * Adapts the base HTTP observer to an optional ResponseCallback by passing start, success and
 * error straight on to it. Before an error is passed on, an error with code 1005 whose cause is a
 * ServerException is checked for server codes "100" and "101". Each of these can post one
 * HttpErrorEvent on the default EventBus, guarded by a flag shared through AppConfig.
 */
package com.talnevel.dzgplus.api.merchant

import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver
import com.talnevel.dzgplus.data.cache.AppConfig
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.global.HttpErrorEvent
import de.greenrobot.event.EventBus
import io.reactivex.disposables.Disposable

/**
 * 描述: 自定义 ResultObserver，用于捕获 Cause
 */
class ResultObserver<T>(tag: String, private val callback: ResponseCallback<T>?) : HttpRxObserver<T>(tag) {

    override fun onStart(d: Disposable) {
        callback?.onStart(d)
    }

    override fun onError(e: ApiException) {
        if (e.cause is ServerException && e.code == 1005) {
            handleServerError(e.cause as ServerException)
        }
        // The callback gets the error even after an event was posted for it; with a null callback
        // nothing is passed on, but the event can still be posted.
        callback?.run {
            onError(e)
        }
    }

    override fun onSuccess(o: T) {
        callback?.run {
            onSuccess(o)
        }
    }

    /**
     * "100" posts 400 and "101" posts 401; any other code does nothing. The flag is cleared before
     * posting, so further errors of either code post nothing until AppConfig's flag is enabled
     * again.
     */
    private fun handleServerError(exception: ServerException) {
        if (exception.code == "100") {
            if (AppConfig.isErrorNotifyEnabled()) {
                AppConfig.setErrorNotifyEnabled(false)
                EventBus.getDefault().post(HttpErrorEvent(400, null))
            }
        } else if (exception.code == "101") {
            if (AppConfig.isErrorNotifyEnabled()) {
                AppConfig.setErrorNotifyEnabled(false)
                EventBus.getDefault().post(HttpErrorEvent(401, null))
            }
        }
    }
}
