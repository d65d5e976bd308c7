package com.talnevel.dzgplus.utils.view

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.talnevel.dzgplus.global.DzgPlusApplication

/**
 * Small view helpers: show or hide a view (null is ignored), a toast, a phone number with its
 * middle masked.
 */
object ViewUtils {

    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun showToast(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(DzgPlusApplication.appContext, msg, Toast.LENGTH_SHORT).show()
    }

    /** Shows [text] in [view], or hides [view] and [group] when it is empty. */
    @JvmStatic
    fun setTextOrHide(view: TextView?, text: String?, group: View?) {
        if (text.isNullOrEmpty()) {
            hide(view)
            hide(group)
        } else {
            view?.text = text
            show(view)
            show(group)
        }
    }

    @JvmStatic
    fun setDrawable(view: TextView?, resId: Int) {
        view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0)
    }

    @JvmStatic
    fun setLeftDrawable(view: TextView?, resId: Int) {
        view?.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
    }

    /** "13812345678" -> "138****5678". */
    @JvmStatic
    fun maskPhone(phone: String?): String {
        if (phone == null || phone.length < 11) return phone ?: ""
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }

    /** Focuses [view] and opens the soft keyboard for it. */
    @JvmStatic
    fun showKeyboard(view: View) {
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun textOf(view: TextView?): String = view?.text?.toString()?.trim() ?: ""
}
