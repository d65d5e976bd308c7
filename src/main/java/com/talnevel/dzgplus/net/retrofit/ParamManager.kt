package com.talnevel.dzgplus.net.retrofit

import com.talnevel.baselib.net.retrofit.uenrequest.UenRequest
import com.talnevel.dzgplus.global.DzgPlusApplication

/**
 * Lazily created parameter service.
 */
object ParamManager {
    /**
     * Built once on first access, so DzgPlusApplication.application must already be set by then.
     */
    val INSTANCE: UenParamService by lazy {
        UenRequest(DzgPlusApplication.application).create(UenParamService::class.java)
    }
}
