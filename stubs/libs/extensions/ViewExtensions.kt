// Stand-in for the view-extension helper package `extensions` (View.visible(Boolean), Java name ViewExtensions.setVisible).
@file:JvmName("ViewExtensions")

package extensions

import android.view.View

@JvmName("setVisible")
fun View.visible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
