package com.talnevel.dzgplus.utils.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * The picture steps before an OCR upload: decode the picked bytes, scale a large picture down,
 * re-encode it as JPEG.
 */
object BitmapUtils {

    @JvmStatic
    fun bytes2Bimap(bytes: ByteArray?): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes?.size ?: 0)

    @JvmStatic
    fun scale(bitmap: Bitmap, width: Double, height: Double): Bitmap? =
        Bitmap.createScaledBitmap(bitmap, width.toInt(), height.toInt(), true)

    @JvmStatic
    fun compress(bitmap: Bitmap): Bitmap? {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        val bytes = out.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
