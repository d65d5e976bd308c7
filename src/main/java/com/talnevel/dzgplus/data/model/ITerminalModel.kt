/*
 * Declares the terminal operations a model must provide. Each method returns nothing and hands its
 * outcome to a UenDataResponseListener typed to the expected response. All but getTerminalType
 * take their request as one prepared params string.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.ActivityInfoResponse
import com.talnevel.dzgplus.data.response.BindTerminalResponse
import com.talnevel.dzgplus.data.response.MyTerminalResponse
import com.talnevel.dzgplus.data.response.TerminalBindingActivityResponse
import com.talnevel.dzgplus.data.response.TerminalTypeInfo
import com.talnevel.dzgplus.data.response.TerminalTypeResponse

interface ITerminalModel {
    /**
     * Both this method and terminalUnBinding deliver a plain String on success instead of a
     * structured response object.
     */
    fun terminalChangeActivity(params: String, response: UenDataResponseListener<String>)
    fun myTerminal(params: String, response: UenDataResponseListener<MyTerminalResponse>)
    fun terminalPreChangeActivity(params: String, response: UenDataResponseListener<ActivityInfoResponse>)
    fun terminalUnBinding(params: String, response: UenDataResponseListener<String>)
    fun terminalPreBinding(params: String, response: UenDataResponseListener<TerminalBindingActivityResponse>)
    /**
     * This is the only member here whose input is a device number rather than a params string.
     */
    fun getTerminalType(deviceNo: String, listener: UenDataResponseListener<TerminalTypeResponse>)
    fun bindTerminal(params: String, listener: UenDataResponseListener<BindTerminalResponse>)
    fun getTerminalTypeList(params: String, listener: UenDataResponseListener<TerminalTypeInfo>)
}
