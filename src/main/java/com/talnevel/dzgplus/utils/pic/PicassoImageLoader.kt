/*
 * Banner image loader that passes each item to showImage: an Int goes through as it is and an
 * AdInfo uses its imgUrl. Other path types, or a null ImageView, load nothing.
 */
package com.talnevel.dzgplus.utils.pic

import android.content.Context
import android.widget.ImageView

import com.talnevel.dzgplus.data.response.BannerAdsResponse
import com.talnevel.dzgplus.utils.extension.showImage
import com.youth.banner.loader.ImageLoader

class PicassoImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        when (path) {
            is Int -> {
                imageView?.let {
                    it.showImage(path)
                }
            }
            is BannerAdsResponse.AdInfo -> {
                imageView?.let {
                    it.showImage(path.imgUrl)
                }
            }
        }
    }
}
