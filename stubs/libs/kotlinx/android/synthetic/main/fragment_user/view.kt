// Stand-in for the kotlinx.android.synthetic view properties of layout fragment_user (Kotlin Android Extensions): findViewById on a View.
package kotlinx.android.synthetic.main.fragment_user.view

import android.view.View
import android.widget.RelativeLayout
import com.talnevel.klehb.R

val View.rlCashBack get() = findViewById<RelativeLayout>(R.id.rlCashBack)
