/*
 * Builds the privacy text from a format string with the agreement and policy titles inserted, and
 * makes each title clickable so a tap calls the matching listener method. The dialog is made
 * non-cancelable in onCreate, so only the agree and disagree buttons close it; each dismisses
 * first and then reports to the listener.
 */
package com.talnevel.dzgplus.widget.dialog.privacy

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnevel.klehb.R

/**
 * Asks the user to accept the register agreement and the privacy policy; both documents open from
 * links in the text. It cannot be dismissed except by agreeing or refusing.
 */
class PrivacyPolicyDialog : DialogFragment() {

    interface PrivacyPolicyListener {
        fun onRegisterAgreementClick()
        fun onPrivacyPolicyClick()
        fun confirm()
        fun cancel()
    }

    companion object {
        fun newInstance(): PrivacyPolicyDialog = PrivacyPolicyDialog()
    }

    private var listener: PrivacyPolicyListener? = null

    fun setListener(listener: PrivacyPolicyListener?): PrivacyPolicyDialog = apply { this.listener = listener }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Blocks back-key and outside-tap cancel, so the user has to agree or refuse.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_privacy_policy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = view.findViewById<TextView>(R.id.tvPrivacyContent)!!
        val agreement = getString(R.string.privacy_register_agreement)
        val policy = getString(R.string.privacy_policy)
        // If the format yielded "Read A and B", the agreement span would cover index 5 and the
        // policy span index 11.
        val text = getString(R.string.privacy_policy_content, agreement, policy)
        val spannable = SpannableString(text)
        link(spannable, text, agreement) { listener?.onRegisterAgreementClick() }
        link(spannable, text, policy) { listener?.onPrivacyPolicyClick() }
        content.text = spannable
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links do
        // not respond.
        content.movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<View>(R.id.tvPrivacyAgree)!!.setOnClickListener {
            dismiss()
            listener?.confirm()
        }
        view.findViewById<View>(R.id.tvPrivacyDisagree)!!.setOnClickListener {
            dismiss()
            listener?.cancel()
        }
    }

    private fun link(spannable: SpannableString, text: String, part: String, onClick: () -> Unit) {
        // Only the first occurrence of the title is linked; if the text lacks it, no link is
        // added.
        val start = text.indexOf(part)
        if (start < 0) return
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
