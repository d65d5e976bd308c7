package com.talnevel.dzgplus.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * QR codes of a text (zxing core), and a logo put in their middle.
 */
object QrCodeUtils {

    /** The text's QR code, width x height pixels, black on white. */
    @JvmStatic
    fun createQrCode(content: String?, width: Int, height: Int): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content ?: "", BarcodeFormat.QR_CODE, width, height, hints)
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** The code with the logo scaled to a fifth of its width in the middle. */
    @JvmStatic
    fun addLogo(qrCode: Bitmap, logo: Bitmap): Bitmap {
        val out = qrCode.copy(Bitmap.Config.ARGB_8888, true)
        val size = qrCode.width / 5
        val scaled = Bitmap.createScaledBitmap(logo, size, size, true)
        Canvas(out).drawBitmap(scaled, ((qrCode.width - size) / 2).toFloat(), ((qrCode.height - size) / 2).toFloat(), null)
        return out
    }
}
