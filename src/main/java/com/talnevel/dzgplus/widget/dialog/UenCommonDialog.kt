/*
 * Copies the public fields onto the common dialog layout when the view is created, so they must be
 * set before then. A blank title is hidden, a non-empty spannable content replaces the plain one,
 * and the cancel button shows only when cancel is non-null. Each button dismisses first and then
 * runs its click.
 */
package com.talnevel.dzgplus.widget.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnevel.klehb.R

/**
 * The dialog uenDialog { } builds: a title, the content (the spannable one when it is set), a
 * confirm and an optional cancel button; each button closes the dialog and runs its click.
 */
class UenCommonDialog : DialogFragment() {
    var title: String = ""
    var confirm: String = ""
    /**
     * Null hides the cancel button; an empty string still shows it, with no label.
     */
    var cancel: String? = null
    var content: String = ""
    var spannableContent: SpannableString = SpannableString("")
    var confirmClick: () -> Unit = {}
    var cancelClick: () -> Unit = {}
    /**
     * Governs only taps outside the dialog; the back key follows the fragment's own cancelable
     * flag.
     */
    var cancelAllow: Boolean = false
    var isBold: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(cancelAllow)
        val titleView = view.findViewById<TextView>(R.id.tvDialogTitle)!!
        titleView.text = title
        titleView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        val contentView = view.findViewById<TextView>(R.id.tvDialogContent)!!
        // Content "A" with an empty spannableContent shows "A"; any non-empty spannable wins over
        // the plain text.
        contentView.text = if (spannableContent.isNotEmpty()) spannableContent else content
        if (isBold) contentView.setTypeface(contentView.typeface, Typeface.BOLD)
        val confirmView = view.findViewById<TextView>(R.id.tvDialogConfirm)!!
        confirmView.text = confirm
        confirmView.setOnClickListener {
            dismiss()
            confirmClick()
        }
        val cancelView = view.findViewById<TextView>(R.id.tvDialogCancel)!!
        cancelView.text = cancel
        // The click listener is attached even when the button is hidden, but it cannot be tapped
        // then.
        cancelView.visibility = if (cancel == null) View.GONE else View.VISIBLE
        cancelView.setOnClickListener {
            dismiss()
            cancelClick()
        }
    }
}
