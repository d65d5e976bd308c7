/*
 * Serializable ip setting with integers ams and rms; useHttps defaults to true.
 */
package com.talnevel.dzgplus.data.entities

import java.io.Serializable

data class DebugIpConfig(
    val ip: String,
    val ams: Int,
    val rms: Int,
    val useHttps:Boolean=true
):Serializable
