/*
 * Adds a clear icon to an AppCompatEditText. The drawable in the end slot at construction is kept;
 * a TextWatcher removes it while the text is empty and restores it once text is typed. Releasing a
 * tap on the icon's area empties the text, which makes the same watcher hide the icon again.
 */
package com.talnevel.dzgplus.widget.sortlistview

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * An EditText that empties itself when its end drawable (the clear icon, shown while it has text)
 * is tapped.
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Slot 2 is the right-hand drawable. If none was set, this is null, so the icon never appears
     * and taps never clear.
     */
    private val clearDrawable = compoundDrawables[2]

    init {
        showClear(false)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showClear(!s.isNullOrEmpty())
        })
    }

    private fun showClear(show: Boolean) {
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], if (show) clearDrawable else null, drawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clear = compoundDrawables[2]
        // The icon's area runs from the start of the right compound padding to the inner edge of
        // the right padding. With width 300, totalPaddingRight 60 and paddingRight 10, x must lie
        // between 240 and 290. The event still goes to super afterwards.
        if (clear != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - totalPaddingRight && event.x <= width - paddingRight) {
            setText("")
        }
        return super.onTouchEvent(event)
    }
}
