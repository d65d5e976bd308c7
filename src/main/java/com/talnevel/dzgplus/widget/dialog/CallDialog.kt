package com.talnevel.dzgplus.widget.dialog

import android.support.v4.app.FragmentActivity

/**
 * What DialogHelper.show asks: the host activity, the message, the button texts and what each
 * button does.
 */
class CallDialog {
    var activity: FragmentActivity? = null
    var content: CharSequence? = null
    var positiveText: String? = null
    var negativeText: String? = null
    var cancelable: Boolean = true
    var canceledOnTouchOutside: Boolean = true
    var onConfirm: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null
}
