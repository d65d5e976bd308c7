/*
 * Shows the xinshan receipt title and text in the common dialog layout, keeping the layout's own
 * button labels. Cancel and confirm each run their set action, or otherwise dismiss the dialog.
 */
package com.talnevel.dzgplus.widget.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnevel.klehb.R

/**
 * Offers to open xinshan receipt; confirm and cancel run the caller's actions.
 */
class XinshanReceiptDialog : DialogFragment() {

    companion object {
        fun newInstance(): XinshanReceiptDialog = XinshanReceiptDialog()
    }

    /**
     * Plain fields: a recreated fragment starts without them, and its buttons then only dismiss.
     */
    private var onConfirm: (() -> Unit)? = null

    private var onCancel: (() -> Unit)? = null

    fun setOnConfirm(action: () -> Unit) {
        onConfirm = action
    }

    fun setOnCancel(action: () -> Unit) {
        onCancel = action
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvDialogTitle).setText(R.string.xinshan_receipt_title)
        view.findViewById<TextView>(R.id.tvDialogContent).setText(R.string.xinshan_receipt_content)
        // A set action replaces dismissal, so the caller's action must close the dialog when it
        // should go away.
        view.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener { onCancel?.invoke() ?: dismiss() }
        view.findViewById<TextView>(R.id.tvDialogConfirm).setOnClickListener { onConfirm?.invoke() ?: dismiss() }
    }
}
