/*
 * Passes start, success and error callbacks of an HTTP Rx observer on to an optional
 * UenDataResponseListener. An error with code 1005 that wraps a ServerException is checked first:
 * for a logged-in user, the two codes in ServerErrorCode clear User.loginFlag and post an
 * HttpRequestErrorEvent on the default EventBus. The listener still receives that error
 * afterwards.
 */
package com.talnevel.dzgplus.net.retrofit

import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.global.HttpRequestErrorEvent
import com.talnevel.dzgplus.global.ServerErrorCode

import de.greenrobot.event.EventBus

import io.reactivex.disposables.Disposable

/**
 * With a null listener, every callback does nothing.
 */
class UenRxObserverListener<T>(tag: String, private val dataResponseListener: UenDataResponseListener<T>?
) : HttpRxObserver<T>(tag) {

    override fun onStart(d: Disposable) {
        dataResponseListener?.onStart(d)
    }

    override fun onError(e: ApiException) {
        // 1005: server-side error carrying a ServerException
        if (e.cause is ServerException && e.code == 1005) {
            handleServerException(e.cause as ServerException)
        }
        dataResponseListener?.onError(e)
    }

    override fun onSuccess(response: T) {
        dataResponseListener?.onSuccess(response)
    }

    private fun handleServerException(exception: ServerException) {
        when (exception.code) {
            // Clearing loginFlag first means only the first such error posts an event (400 here,
            // 401 for the other code).
            ServerErrorCode.LOGIN_IN_OTHER_PLACE -> if (User.loginFlag) {
                User.loginFlag = false
                EventBus.getDefault().post(HttpRequestErrorEvent(400, null))
            }
            ServerErrorCode.LONG_TIME_OPERATION -> if (User.loginFlag) {
                User.loginFlag = false
                EventBus.getDefault().post(HttpRequestErrorEvent(401, null))
            }
        }
    }

}
