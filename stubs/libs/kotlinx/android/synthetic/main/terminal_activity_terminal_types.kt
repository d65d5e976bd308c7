// Stand-in for the kotlinx.android.synthetic properties of layout terminal_activity_terminal_types (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.terminal_activity_terminal_types

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnevel.klehb.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.tvTitleBarCenter get() = SyntheticViews.find<TextView>(this, R.id.tvTitleBarCenter)
val Activity.refreshLayout get() = SyntheticViews.find<SmartRefreshLayout>(this, R.id.refreshLayout)
val Activity.rcvTerminalTypes get() = SyntheticViews.find<RecyclerView>(this, R.id.rcvTerminalTypes)
