package com.talnevel.dzgplus.data.callback

import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import io.reactivex.disposables.Disposable

/**
 * Result callbacks of the data.api requests: onSubscribe hands over the Disposable, then
 * onSuccess or onError. It is a UenDataResponseListener too, so both model generations take it.
 */
interface ResponseCallback<T> : UenDataResponseListener<T> {
    fun onSubscribe(d: Disposable)

    override fun onStart(d: Disposable) = onSubscribe(d)
}
