package com.talnevel.dzgplus.net.retrofit

import com.talnevel.baselib.net.retrofit.uenrequest.UenRequest
import com.talnevel.baselib.net.retrofit.HttpManager

/**
 * Lazily created parameter service.
 */
object ParamManager {
    /**
     * Built once on first access, so HttpManager.init must have run by then.
     */
    val INSTANCE: UenParamService by lazy {
        UenRequest(HttpManager.getContext()).create(UenParamService::class.java)
    }
}
