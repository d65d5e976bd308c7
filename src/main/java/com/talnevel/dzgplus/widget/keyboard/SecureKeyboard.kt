/*
 * Builds a number pad of Buttons in the given container when constructed, a title and then four
 * rows with done, 0 and delete on the last, and keeps it hidden until shown. Key presses edit the
 * Editable of currentEditText directly: digits append up to maxLength, delete drops the last
 * character, and done hides the pad when cancelable. Keys do nothing until a field is set through
 * showFor or setEditText.
 */
package com.talnevel.dzgplus.widget.keyboard

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * An in-app number pad drawn into the given container, so that the phone and password fields are
 * typed without the system keyboard. It writes into the field it is shown for.
 */
class SecureKeyboard(private val activity: Activity, private val container: LinearLayout) {

    var currentEditText: EditText? = null
        private set

    private val titleView = TextView(activity)
    private var cancelable = true
    /**
     * Stays -1 until showFor sets it; zero or below leaves the length open.
     */
    private var maxLength = -1

    init {
        container.orientation = LinearLayout.VERTICAL
        // Views already in the container are removed so the pad fills it alone.
        container.removeAllViews()
        container.addView(titleView)
        val rows = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf(DONE, "0", DELETE))
        for (keys in rows) {
            val row = LinearLayout(activity)
            for (key in keys) {
                val button = Button(activity)
                button.text = key
                button.setOnClickListener { press(key) }
                // Width 0 with weight 1 splits each row into three equal keys.
                row.addView(button, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
            container.addView(row)
        }
        container.visibility = View.GONE
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /** Whether the done key may close the pad. */
    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun isShowing(): Boolean = container.visibility == View.VISIBLE

    fun hide() {
        container.visibility = View.GONE
    }

    /**
     * Hides the system soft keyboard through the container's window token, then shows the pad; the
     * target field is left as it was.
     */
    fun showKeyboard(index: Int) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(container.windowToken, 0)
        container.visibility = View.VISIBLE
    }

    /** Shows the pad for [editText]; [maxLength] above zero caps what it takes. */
    fun showFor(editText: EditText, inputType: Int, maxLength: Int) {
        setEditText(editText)
        // This cap holds for every later key press until the next showFor.
        this.maxLength = maxLength
        container.visibility = View.VISIBLE
    }

    fun setEditText(editText: EditText) {
        currentEditText = editText
    }

    private fun press(key: String) {
        val edit = currentEditText ?: return
        val text = edit.text
        // With maxLength 4, a digit after "123" is appended, while after "1234" it is ignored.
        when (key) {
            // Delete on an empty field does nothing.
            DELETE -> if (text.isNotEmpty()) text.delete(text.length - 1, text.length)
            // With cancelable false the done key does nothing, though hide() still closes the pad.
            DONE -> if (cancelable) hide()
            else -> if (maxLength <= 0 || text.length < maxLength) text.append(key)
        }
    }

    companion object {
        private const val DELETE = "⌫"
        private const val DONE = "完成"
    }
}
