package com.talnevel.dzgplus.service.ddpush

/**
 * 异步消息处理接口
 */
interface Imessage {
    /**
     * onReceiveMessage 接收推送消息回调
     * @param content
     */
    fun onReceiveMessage(content: String)
}
