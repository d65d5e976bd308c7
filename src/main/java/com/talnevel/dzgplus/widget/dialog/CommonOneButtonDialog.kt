/*
 * Shows the face-check retry tip in the common dialog layout with the title hidden, a retry button
 * and a close button. Each button calls its own listener when set and otherwise just dismisses.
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
 * The face check did not pass: one button to try again, and a close button.
 */
class CommonOneButtonDialog : DialogFragment() {

    companion object {
        fun newInstance(): CommonOneButtonDialog = CommonOneButtonDialog()
    }

    private var onConfirm: (() -> Unit)? = null
    private var onClose: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tvDialogTitle)!!.visibility = View.GONE
        view.findViewById<TextView>(R.id.tvDialogContent)!!.setText(R.string.face_auth_retry_tip)
        val confirm = view.findViewById<TextView>(R.id.tvDialogConfirm)!!
        confirm.setText(R.string.face_auth_retry)
        // A set listener replaces dismissal: the dialog stays open unless the listener closes it.
        confirm.setOnClickListener { onConfirm?.invoke() ?: dismiss() }
        // The cancel view serves as the close button; its label comes from the layout, since it is
        // not set here.
        view.findViewById<View>(R.id.tvDialogCancel)!!.setOnClickListener { onClose?.invoke() ?: dismiss() }
    }
}
