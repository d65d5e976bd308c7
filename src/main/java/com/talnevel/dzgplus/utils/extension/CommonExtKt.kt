/*
 * Extension helpers for resource lookup, delayed callbacks, dp-to-pixel sizing and loading images
 * into ImageViews with Picasso. The three bank-card loaders prefix a relative path with one of the
 * mutable base URL vars. They show errorRes when the path is null or empty, or when the load
 * fails.
 */
package com.talnevel.dzgplus.utils.extension

import android.content.Context
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.ImageView

import com.socks.library.KLog
import com.squareup.picasso.Picasso
import com.talnevel.dzgplus.R
import com.talnevel.dzgplus.ui.webview.H5UrlRouter

/**
 * 全局扩展
 */

var PICTURE_BASE_URL = "https://192.168.31.232/image/"

/**
 * Concatenated once when this file's top-level state is initialized; reassigning it changes only
 * the loads that follow.
 */
var PICTURE_AMS_BASE_URL = H5UrlRouter.URL+ "/ams/"

var PICTURE_AMS_BASE_NEW_URL = H5UrlRouter.BANK_ICON_URL+ "/"

fun Context.takeColor(colorId:Int) = ContextCompat.getColor(this,colorId)

fun Context.get(resId: Int): String = this.getString(resId)

fun Fragment.get(resId: Int): String = this.getString(resId)

fun delay(milliseconds: Long, action: () -> Unit) {
    // Handler() binds to the calling thread's Looper, so delay must be called from a thread that
    // has one, such as the main thread.
    Handler().postDelayed({ action() }, milliseconds)
}

/**
 * Multiplies by display density and truncates: 10 at density 2.75 gives 27.5, returned as 27.
 */
fun Int.toPx(context: Context): Int = (this * context.getResources().getDisplayMetrics().density).toInt()

fun ImageView.showImage(url: String?){
    //判断url是否合法
    if (url == null || url.isEmpty()){
        // Unlike the bank-card loaders, a null or empty url leaves the view's current image
        // untouched.
        return
    }
    Picasso.get().load(url)
        .into(this)
}

fun ImageView.showImage(drawableRes: Int) {
    Picasso.get().load(drawableRes).into(this)
}

fun ImageView.showImage(url: String, errorRes: Int) {
    Picasso.get().load(url).error(errorRes).into(this)
}

fun ImageView.showNewBankCardImg(tag: String?,url: String?,errorRes: Int = R.drawable.logo_default_bank) {
    // Logged before the null check, so a null url prints the base URL followed by "null".
    KLog.e(tag, "path = ${PICTURE_BASE_URL + url}")
    if (url == null || url.isEmpty()){
        Picasso.get().load(errorRes).into(this)
        return
    }
    Picasso.get().load(PICTURE_BASE_URL + url).error(errorRes).into(this)
}

fun ImageView.showNewBankCardImgAms(tag: String?,url: String?,errorRes: Int = R.drawable.logo_default_bank) {
    KLog.e(tag, "path = ${PICTURE_AMS_BASE_URL + url}")
    if (url == null || url.isEmpty()){
        Picasso.get().load(errorRes).into(this)
        return
    }
    Picasso.get().load(PICTURE_AMS_BASE_URL + url).error(errorRes).into(this)
}

fun ImageView.showNewBankCardPicAms(tag: String?,url: String?,errorRes: Int = R.drawable.logo_default_bank) {
    KLog.e(tag, "path = ${PICTURE_AMS_BASE_NEW_URL + url}")
    if (url == null || url.isEmpty()){
        Picasso.get().load(errorRes).into(this)
        return
    }
    Picasso.get().load(PICTURE_AMS_BASE_NEW_URL + url).error(errorRes).into(this)
}
