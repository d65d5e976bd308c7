// Stand-in for the kotlinx.android.synthetic properties of layout launch_activity (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.launch_activity

import android.app.Activity
import android.widget.ImageView
import com.talnevel.klehb.R

val Activity.ivLogo get() = findViewById<ImageView>(R.id.ivLogo)
