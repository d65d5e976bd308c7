package com.talnevel.dzgplus.widget.wheel

import android.content.Context
import android.widget.NumberPicker

/**
 * A vertical wheel of labels that snaps to one selected row.
 */
class WheelView(context: Context) : NumberPicker(context) {

    interface ItemOnSelectedListener {
        fun onSelected(context: Context, selectedIndex: Int)
    }
}
