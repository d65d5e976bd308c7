package com.talnevel.dzgplus.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import com.talnevel.utilslib.image.compress.RxCompress
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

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
    fun toBase64(bytes: ByteArray?): String? = bytes?.let { RxCompress.byteToBase64(it) }

    /** A face-check frame file as the base64 text the face requests carry (FACEPHOTO); null when it is missing. */
    @JvmStatic
    fun getImagePath(path: String?): String? = path?.let { File(it) }?.takeIf { it.isFile }?.let { toBase64(it.readBytes()) }

    /** The liveness frame file, likewise (FACEVIDEO). */
    @JvmStatic
    fun getLivenessImagePath(path: String?): String? = getImagePath(path)

    /** Saves the picture as a JPEG in the app's pictures folder; false when it can't be written. */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, fileName: String): Boolean = try {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        FileOutputStream(File(dir, fileName)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    } catch (e: Exception) {
        false
    }
}
