// Stand-in for the kotlinx.android.synthetic view properties of layout fragment_user (Kotlin Android Extensions): findViewById on a View.
package kotlinx.android.synthetic.main.fragment_user.view

import android.view.View
import android.widget.RelativeLayout
import com.talnevel.klehb.R
import kotlinx.android.synthetic.SyntheticViews

val View.rlCashBack get() = SyntheticViews.find<RelativeLayout>(this, R.id.rlCashBack)
