// Stand-in for the kotlinx.android.synthetic properties of layout account_activity_login (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.account_activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.talnevel.klehb.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read calls findViewById again, where the plugin's properties use a per-activity view cache.
 */
val Activity.etPhone get() = SyntheticViews.find<EditText>(this, R.id.etPhone)
val Activity.btnClearPhone get() = SyntheticViews.find<ImageView>(this, R.id.btnClearPhone)
val Activity.etPwd get() = SyntheticViews.find<EditText>(this, R.id.etPwd)
val Activity.btnClearPwd get() = SyntheticViews.find<ImageView>(this, R.id.btnClearPwd)
val Activity.btnPwdVisible get() = SyntheticViews.find<ImageView>(this, R.id.btnPwdVisible)
val Activity.btnLogin get() = SyntheticViews.find<Button>(this, R.id.btnLogin)
val Activity.tvRegister get() = SyntheticViews.find<TextView>(this, R.id.tvRegister)
val Activity.tvForgetPwd get() = SyntheticViews.find<TextView>(this, R.id.tvForgetPwd)
val Activity.tvCodeLogin get() = SyntheticViews.find<TextView>(this, R.id.tvCodeLogin)
val Activity.enviromentRg get() = SyntheticViews.find<RadioGroup>(this, R.id.enviromentRg)
val Activity.devRp get() = SyntheticViews.find<RadioButton>(this, R.id.devRp)
val Activity.preRp get() = SyntheticViews.find<RadioButton>(this, R.id.preRp)
val Activity.input_keyboard get() = SyntheticViews.find<LinearLayout>(this, R.id.input_keyboard)
