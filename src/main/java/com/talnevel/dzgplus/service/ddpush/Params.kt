package com.talnevel.dzgplus.service.ddpush

/**
 * The push client's preference file and the keys Util.initPushConfig writes.
 */
object Params {
    const val DEFAULT_PRE_NAME = "ddpush_config"
    const val SERVER_IP = "SERVER_IP"
    const val SERVER_PORT = "SERVER_PORT"
    const val PUSH_PORT = "PUSH_PORT"
    const val USER_NAME = "USER_NAME"
    const val SENT_PKGS = "SENT_PKGS"
    const val RECEIVE_PKGS = "RECEIVE_PKGS"
}
