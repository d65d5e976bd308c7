/*
 * Picasso transformation that scales a bitmap to the ImageView's current width and keeps its
 * aspect ratio. Non-ad images narrower than the view are returned unchanged, while ad images are
 * scaled up too. key() includes the width and ad flag so that cached results match.
 */
package com.talnevel.dzgplus.widget

import android.graphics.Bitmap
import android.widget.ImageView

import com.socks.library.KLog
import com.squareup.picasso.Transformation

class PicassoZoomTransform(val img: ImageView, val isAd: Boolean) : Transformation {
    companion object {
        const val TAG = "PicassoZoomTransform"
    }
    override fun transform(source: Bitmap): Bitmap {

        val targetWidth = img.width

        KLog.d(TAG, "source.getHeight()=" + source.height + ",source.getWidth()=" + source.width + ",targetWidth=" + targetWidth)

        // Guards the height/width division below against zero.
        if (source.width == 0) {
            return source
        }

        // 非广告图片小于目标宽度时，返回原图
        if (source.width < targetWidth) {
            if (!isAd) {
                return source
            }
        }

        run {
            // 按目标宽度等比例缩放图片
            val aspectRatio = source.height.toDouble() / source.width.toDouble()
            val targetHeight = (targetWidth * aspectRatio).toInt()

            // A view that is not laid out yet has width 0, so the source is returned unscaled. For
            // example, a 1000x500 source at width 400 becomes 400x200.
            if (targetHeight != 0 && targetWidth != 0) {
                val result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false)
                if (result != source) {
                    source.recycle()
                }
                return result
            } else {
                return source
            }
        }
    }

    override fun key(): String {
        return "transformation desiredWidth=" + img.width + ",isAd=" + isAd
    }
}
