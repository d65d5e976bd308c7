package com.talnevel.dzgplus.utils.extension

import android.app.Activity
import android.support.v4.content.ContextCompat

/**
 *
 *<p> desc： activity拓展
 *<p>
 */

fun Activity.takeColor(colorId:Int) = ContextCompat.getColor(this,colorId)
