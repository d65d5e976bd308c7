// Stand-in for the kotlinx.android.synthetic properties of layout account_activity_login (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.account_activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.talnevel.klehb.R

val Activity.etPhone get() = findViewById<EditText>(R.id.etPhone)
val Activity.btnClearPhone get() = findViewById<ImageView>(R.id.btnClearPhone)
val Activity.etPwd get() = findViewById<EditText>(R.id.etPwd)
val Activity.btnClearPwd get() = findViewById<ImageView>(R.id.btnClearPwd)
val Activity.btnPwdVisible get() = findViewById<ImageView>(R.id.btnPwdVisible)
val Activity.btnLogin get() = findViewById<Button>(R.id.btnLogin)
val Activity.tvRegister get() = findViewById<TextView>(R.id.tvRegister)
val Activity.tvForgetPwd get() = findViewById<TextView>(R.id.tvForgetPwd)
val Activity.tvCodeLogin get() = findViewById<TextView>(R.id.tvCodeLogin)
val Activity.enviromentRg get() = findViewById<RadioGroup>(R.id.enviromentRg)
val Activity.devRp get() = findViewById<RadioButton>(R.id.devRp)
val Activity.preRp get() = findViewById<RadioButton>(R.id.preRp)
