/*
 * A bottom, full-width dialog listing ServiceItem rows, one inflated TextView per item, under an
 * optional title. setTitle and setItems may be called before or after show: the values are stored,
 * and bind() builds the views only once onCreate has set the layout and marked created. A row tap
 * dismisses the dialog and reports the item with its index.
 */
package com.talnevel.dzgplus.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.talnevel.dzgplus.data.bean.ServiceItem
import com.talnevel.klehb.R

/**
 * A bottom list of options (service hotline, filters); a tap reports the row and closes the dialog.
 */
class HotlineDialog(context: Context) : Dialog(context) {

    interface OnOptionSelectedListener {
        fun onOptionSelected(item: ServiceItem, position: Int)
    }

    private var items: List<ServiceItem> = emptyList()
    private var listener: OnOptionSelectedListener? = null
    private var titleVisible = false
    private var title: String? = null
    /**
     * Guards bind(): before onCreate the layout's views do not exist, so setters called earlier
     * only store their values.
     */
    private var created = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_hotline)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        created = true
        bind()
    }

    fun setTitle(visible: Boolean, title: String?) {
        titleVisible = visible
        this.title = title
        bind()
    }

    fun setItems(items: List<ServiceItem>) {
        this.items = items
        bind()
    }

    fun setOnOptionSelectedListener(listener: OnOptionSelectedListener?) {
        this.listener = listener
    }

    private fun bind() {
        if (!created) return
        val titleView = findViewById<TextView>(R.id.tvHotlineTitle)!!
        titleView.visibility = if (titleVisible) View.VISIBLE else View.GONE
        titleView.text = title
        val container = findViewById<LinearLayout>(R.id.llHotlineItems)!!
        // Rows are rebuilt on every bind, so a second setItems replaces the list rather than
        // adding to it.
        container.removeAllViews()
        val inflater = LayoutInflater.from(context)
        items.forEachIndexed { position, item ->
            val row = inflater.inflate(R.layout.item_hotline, container, false) as TextView
            // The spannable text is shown when present, otherwise the plain text.
            row.text = item.spannableText ?: item.text
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            item.textColor?.let { row.setTextColor(Color.parseColor(it)) }
            row.setOnClickListener {
                dismiss()
                // position is the row's index in the list that was current when the row was built.
                listener?.onOptionSelected(item, position)
            }
            container.addView(row)
        }
    }
}
