package com.talnevel.dzgplus.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Phone calls to the service hotline.
 */
object PhoneDialer {

    /** Opens the dialer with the number filled in. */
    @JvmStatic
    fun dial(activity: Activity, phone: String) {
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /** Calls the number, asking for the call permission first (answer under requestCode). */
    @JvmStatic
    fun dialWithPermission(activity: Activity, phone: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), requestCode)
        }
    }
}
