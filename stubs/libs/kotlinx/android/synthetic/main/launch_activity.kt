// Stand-in for the kotlinx.android.synthetic properties of layout launch_activity (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.launch_activity

import android.app.Activity
import android.widget.ImageView
import com.talnevel.klehb.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.ivLogo get() = SyntheticViews.find<ImageView>(this, R.id.ivLogo)
