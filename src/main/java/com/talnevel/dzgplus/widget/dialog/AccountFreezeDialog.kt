/*
 * Fills the common dialog layout with the account-freeze title, text and confirm label. Confirm
 * dismisses the dialog and then calls the listener's onConfirm if one is set; cancel only
 * dismisses.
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
 * Tells the user the account is frozen; confirming goes on to whatever the listener offers (the
 * customer service).
 */
class AccountFreezeDialog : DialogFragment() {

    interface AccountFreezeListener {
        fun onConfirm()
    }

    /**
     * A plain field, so a fragment recreated by the system starts without it, and confirm then
     * only closes the dialog.
     */
    private var listener: AccountFreezeListener? = null

    fun setListener(listener: AccountFreezeListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvDialogTitle)!!.setText(R.string.freeze_title)
        view.findViewById<TextView>(R.id.tvDialogContent)!!.setText(R.string.freeze_content)
        val confirm = view.findViewById<TextView>(R.id.tvDialogConfirm)!!
        confirm.setText(R.string.freeze_confirm)
        confirm.setOnClickListener {
            // Dismissal is started before the listener runs, so the listener is free to open the
            // next screen.
            dismiss()
            listener?.onConfirm()
        }
        view.findViewById<View>(R.id.tvDialogCancel)!!.setOnClickListener { dismiss() }
    }
}
