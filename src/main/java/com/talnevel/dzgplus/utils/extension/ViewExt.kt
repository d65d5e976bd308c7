/*
 * Kotlin extension helpers for Android views: set one compound drawable, switch visibility,
 * inflate a layout against a parent, read trimmed text and show a short toast. The functions are
 * independent and keep no state.
 */
package com.talnevel.dzgplus.utils.extension

import android.support.annotation.DrawableRes
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.talnevel.dzgplus.global.DzgPlusApplication

/**
 * All four drawable slots are set at once, so any top, right or bottom drawable is cleared.
 */
fun TextView.leftIcon(@DrawableRes drawableId: Int) {
    this.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(context, drawableId),
            null, null, null)
}

fun TextView.rightIcon(@DrawableRes drawableId: Int) {
    this.setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            ContextCompat.getDrawable(context, drawableId), null)
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.hide() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * attachToRoot is false, so the parent only supplies layout params and the caller must add the
 * view itself.
 */
fun ViewGroup.inflate(@LayoutRes layoutResId: Int): View =
        LayoutInflater.from(context).inflate(layoutResId, this, false)

fun EditText.takeText() = this.text.trim().toString()

/**
 * Removes every space left after trimming, e.g. " 138 0013 " becomes "1380013".
 */
fun EditText.takeTextWithoutSpace() = this.text.trim().toString().replace(" ", "")

fun TextView.takeText() = this.text.trim().toString()

fun showAppToast(msg: String) {
    val context = DzgPlusApplication.application
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
