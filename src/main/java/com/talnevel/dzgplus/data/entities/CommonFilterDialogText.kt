/*
 * Pairs an id with display text, a color string and optional SpannableString text.
 */
package com.talnevel.dzgplus.data.entities

import android.text.SpannableString

data class CommonFilterDialogText (
    val id: Int = 0,
    val text: String? = null,
    val textColor: String? = null,
    val spannableString: SpannableString? = null
)
