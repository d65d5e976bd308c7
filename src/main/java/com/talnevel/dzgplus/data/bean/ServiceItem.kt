package com.talnevel.dzgplus.data.bean

/**
 * One row of a HotlineDialog: plain or styled text, an optional colour ("#RRGGBB") and an id the
 * listener can tell rows apart by.
 */
data class ServiceItem(
    val id: Int = 0,
    val text: String? = null,
    val spannableText: CharSequence? = null,
    val textColor: String? = null
)
