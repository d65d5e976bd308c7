/*
 * Shows the face-check agreement tip in the common dialog layout with the title and cancel button
 * hidden, leaving one confirm button.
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
 * Tells the user to accept the face-check agreement first; its one button closes it.
 */
class AuthDialog : DialogFragment() {

    companion object {
        fun newInstance(): AuthDialog = AuthDialog()
    }

    /**
     * A plain field, so it is not restored when the fragment is recreated.
     */
    private var onClose: (() -> Unit)? = null

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tvDialogTitle)!!.visibility = View.GONE
        view.findViewById<TextView>(R.id.tvDialogContent)!!.setText(R.string.face_auth_agreement_tip)
        view.findViewById<View>(R.id.tvDialogCancel)!!.visibility = View.GONE
        // invoke() returns Unit, never null, so with a listener set only the listener runs and the
        // dialog stays open unless it dismisses; without one the button just dismisses.
        view.findViewById<View>(R.id.tvDialogConfirm)!!.setOnClickListener { onClose?.invoke() ?: dismiss() }
    }
}
