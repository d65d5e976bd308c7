package com.talnevel.dzgplus.utils

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The device's network address, sent with payment orders.
 */
object NetworkUtils {

    /** The first IPv4 address of an interface that is up, not the loopback; "127.0.0.1" when none. */
    @JvmStatic
    fun getIpAddress(context: Context?): String {
        try {
            for (nif in NetworkInterface.getNetworkInterfaces()?.toList() ?: emptyList()) {
                if (!nif.isUp || nif.isLoopback) continue
                for (address in nif.inetAddresses.toList()) {
                    if (address is Inet4Address) return address.hostAddress ?: continue
                }
            }
        } catch (e: Exception) {
        }
        return "127.0.0.1"
    }
}
