/*
 * Callback for a tab click, giving the clicked view and its position.
 */
package com.talnevel.dzgplus.widget.multiPicker.listener;

import android.view.View;

public interface TabOnClickListener {
    void onClick(View view, int position);
}
