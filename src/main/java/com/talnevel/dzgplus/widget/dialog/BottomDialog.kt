package com.talnevel.dzgplus.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A dialog at the bottom of the screen showing the given layout; setupView wires its views.
 */
class BottomDialog(context: Context, layoutRes: Int) : Dialog(context) {

    private val contentView: View = LayoutInflater.from(context).inflate(layoutRes, null)

    init {
        setContentView(contentView)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setupView(setup: (BottomDialog, View) -> Unit): BottomDialog {
        setup(this, contentView)
        return this
    }
}
