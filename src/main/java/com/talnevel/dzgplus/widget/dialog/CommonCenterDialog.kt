package com.talnevel.dzgplus.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

/**
 * A dialog in the middle of the screen showing the given layout; bindView wires its views.
 */
class CommonCenterDialog(context: Context, layoutRes: Int, themeRes: Int = 0) : Dialog(context, themeRes) {

    private val contentView: View = LayoutInflater.from(context).inflate(layoutRes, null)

    init {
        setContentView(contentView)
        window?.setGravity(Gravity.CENTER)
    }

    fun bindView(bind: (CommonCenterDialog, View) -> Unit): CommonCenterDialog {
        bind(this, contentView)
        return this
    }
}
