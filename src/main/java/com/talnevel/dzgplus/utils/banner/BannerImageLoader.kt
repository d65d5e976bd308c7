package com.talnevel.dzgplus.utils.banner

import android.content.Context
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.youth.banner.loader.ImageLoader

/**
 * Fills a banner page: a drawable id is shown as is, anything else is loaded as an image URL.
 */
class BannerImageLoader : ImageLoader() {

    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        when (path) {
            is Int -> imageView.setImageResource(path)
            is String -> if (path.isNotEmpty()) Picasso.get().load(path).into(imageView)
        }
    }
}
