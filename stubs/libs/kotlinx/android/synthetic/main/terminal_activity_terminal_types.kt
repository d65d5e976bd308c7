// Stand-in for the kotlinx.android.synthetic properties of layout terminal_activity_terminal_types (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.terminal_activity_terminal_types

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnevel.klehb.R

val Activity.tvTitleBarCenter get() = findViewById<TextView>(R.id.tvTitleBarCenter)
val Activity.refreshLayout get() = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
val Activity.rcvTerminalTypes get() = findViewById<RecyclerView>(R.id.rcvTerminalTypes)
