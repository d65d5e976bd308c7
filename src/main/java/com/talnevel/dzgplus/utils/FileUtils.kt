package com.talnevel.dzgplus.utils

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * A picture as the bytes and the base64 text the upload requests carry.
 */
object FileUtils {

    @JvmStatic
    fun bitmapToBytes(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        return out.toByteArray()
    }

    @JvmStatic
    fun toBase64(bytes: ByteArray?): String? = bytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    /** A face-check frame file as the base64 text the face requests carry (FACEPHOTO); null when it is missing. */
    @JvmStatic
    fun getImagePath(path: String?): String? = path?.let { File(it) }?.takeIf { it.isFile }?.let { toBase64(it.readBytes()) }

    /** The liveness frame file, likewise (FACEVIDEO). */
    @JvmStatic
    fun getLivenessImagePath(path: String?): String? = getImagePath(path)
}
