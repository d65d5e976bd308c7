// Stand-in for the kotlinx.android.synthetic properties of layout account_activity_get_code (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.account_activity_get_code

import android.app.Activity
import android.widget.TextView
import com.talnevel.klehb.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.tv_phone_info get() = SyntheticViews.find<TextView>(this, R.id.tv_phone_info)
val Activity.tv_count_time_info get() = SyntheticViews.find<TextView>(this, R.id.tv_count_time_info)
val Activity.verificationCodeViewEx get() = SyntheticViews.find<com.talnevel.dzgplus.widget.WfmVerificationCodeViewEx>(this, R.id.verificationCodeViewEx)
