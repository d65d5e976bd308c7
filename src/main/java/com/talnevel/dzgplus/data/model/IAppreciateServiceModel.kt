/*
 * Declares two ticket requests that report a LotteryTicketResponse through a listener.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.LotteryTicketResponse

interface IAppreciateServiceModel {
    fun getTicketId(params: String, listener: UenDataResponseListener<LotteryTicketResponse>)

    /**
     * Unlike getTicketId, this method takes no params string.
     */
    fun getTicketOpenStatus(listener: UenDataResponseListener<LotteryTicketResponse>)
}
