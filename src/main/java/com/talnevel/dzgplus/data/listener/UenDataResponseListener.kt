/*
 * Callback contract for one typed network request: a start hook given its Disposable, a typed
 * success result, and an ApiException on failure.
 */
package com.talnevel.dzgplus.data.listener

import com.talnevel.baselib.net.exception.ApiException

import io.reactivex.disposables.Disposable

interface UenDataResponseListener<T> {
    fun onStart(d: Disposable)
    fun onSuccess(t: T)
    fun onError(throwable: ApiException)
}
