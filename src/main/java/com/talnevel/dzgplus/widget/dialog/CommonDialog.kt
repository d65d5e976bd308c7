/*
 * A DialogFragment over the common dialog layout whose setters store texts and flags and push them
 * onto the views through bind() once those exist. Setters may thus be called before or after show:
 * earlier values wait in fields until onViewCreated binds them, later ones rebind at once. Button
 * clicks go to the ConfirmListener, or simply dismiss when none is set.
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
 * A message dialog with a confirm and an optional cancel button; the listener decides what each
 * button does (without one, a button closes the dialog).
 */
class CommonDialog : DialogFragment() {

    /**
     * A listener takes a button over entirely: the dialog no longer closes itself, so each method
     * must dismiss when it should close.
     */
    interface ConfirmListener {
        fun confirm()
        fun cancel()
    }

    companion object {
        fun newInstance(): CommonDialog = CommonDialog()
    }

    private var title: String? = null
    private var message: CharSequence? = null
    private var confirmText: String? = null
    private var cancelText: String? = null
    private var showCancel = true
    private var cancelableOnTouchOutside = true
    private var listener: ConfirmListener? = null

    fun setTitleText(title: String?): CommonDialog = apply { this.title = title; bind() }

    fun setMessage(message: CharSequence?): CommonDialog = apply { this.message = message; bind() }

    fun setConfirmText(text: String?): CommonDialog = apply { confirmText = text; bind() }

    fun setCancelText(text: String?): CommonDialog = apply { cancelText = text; bind() }

    fun setShowCancel(show: Boolean): CommonDialog = apply { showCancel = show; bind() }

    fun setCancelableOnTouchOutside(cancelable: Boolean): CommonDialog = apply {
        cancelableOnTouchOutside = cancelable
        // Before show, dialog is still null and nothing happens here; onViewCreated applies the
        // stored flag then.
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    fun setListener(listener: ConfirmListener?): CommonDialog = apply { this.listener = listener }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(cancelableOnTouchOutside)
        view.findViewById<View>(R.id.tvDialogConfirm)!!.setOnClickListener {
            // confirm() returns Unit, not null, so dismiss runs only when there is no listener.
            listener?.confirm() ?: dismiss()
        }
        view.findViewById<View>(R.id.tvDialogCancel)!!.setOnClickListener {
            listener?.cancel() ?: dismiss()
        }
        // Binding here is what delivers values set before show to the freshly inflated views.
        bind()
    }

    private fun bind() {
        // view is null before onCreateView and after the view is destroyed; setter calls then only
        // store their values.
        val root = view ?: return
        val titleView = root.findViewById<TextView>(R.id.tvDialogTitle)!!
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        root.findViewById<TextView>(R.id.tvDialogContent)!!.text = message
        // A null text leaves the layout's own label rather than clearing it.
        confirmText?.let { root.findViewById<TextView>(R.id.tvDialogConfirm)!!.text = it }
        cancelText?.let { root.findViewById<TextView>(R.id.tvDialogCancel)!!.text = it }
        // The cancel button shows by default; setShowCancel(false) hides it.
        root.findViewById<View>(R.id.tvDialogCancel)!!.visibility = if (showCancel) View.VISIBLE else View.GONE
    }
}
