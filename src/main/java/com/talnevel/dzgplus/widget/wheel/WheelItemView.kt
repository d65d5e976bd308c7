package com.talnevel.dzgplus.widget.wheel

import android.content.Context
import android.widget.FrameLayout
import android.widget.NumberPicker

/**
 * One column of a picker dialog: a WheelView over the items' labels (their toString), reporting
 * the selected index and whether it is still moving.
 */
class WheelItemView(context: Context) : FrameLayout(context) {

    private val wheelView = WheelView(context)
    private var scrolling = false
    private var listener: WheelView.ItemOnSelectedListener? = null

    init {
        wheelView.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        wheelView.wrapSelectorWheel = false
        wheelView.setOnScrollListener { _, state -> scrolling = state != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE }
        wheelView.setOnValueChangedListener { _, _, newValue -> listener?.onSelected(context, newValue) }
        addView(wheelView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setItems(items: List<*>) {
        val labels = items.map { it.toString() }.toTypedArray()
        wheelView.displayedValues = null
        wheelView.minValue = 0
        wheelView.maxValue = if (labels.isEmpty()) 0 else labels.size - 1
        wheelView.displayedValues = if (labels.isEmpty()) arrayOf("") else labels
    }

    /** Selects row [index]; the wheel jumps there whether or not [smoothScroll] asks to glide. */
    fun setSelectedIndex(index: Int, smoothScroll: Boolean = true) {
        wheelView.value = index.coerceIn(wheelView.minValue, wheelView.maxValue)
    }

    fun getSelectedIndex(): Int = wheelView.value

    fun setOnSelectedListener(listener: WheelView.ItemOnSelectedListener?) {
        this.listener = listener
    }

    fun isScrolling(): Boolean = scrolling

    /** Rows shown at once: the wheel is made tall enough for them. */
    fun setShowCount(showCount: Int) {
        wheelView.minimumHeight = showCount * resources.displayMetrics.density.times(40).toInt()
    }

    fun setItemVerticalSpace(space: Int) {
        wheelView.setPadding(0, space / 8, 0, space / 8)
    }

    fun setTotalOffsetX(offsetX: Int) {
        translationX = offsetX.toFloat()
    }
}
