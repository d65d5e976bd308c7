// Stand-in for the kotlinx.android.synthetic properties of layout account_activity_receive_card_add (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.account_activity_receive_card_add

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talnevel.klehb.R

val Activity.tvTitleBarCenter get() = findViewById<TextView>(R.id.tvTitleBarCenter)
val Activity.etCardAccountName get() = findViewById<EditText>(R.id.etCardAccountName)
val Activity.etCardNumber get() = findViewById<EditText>(R.id.etCardNumber)
val Activity.etCardPhone get() = findViewById<EditText>(R.id.etCardPhone)
val Activity.ivCardScanOcr get() = findViewById<ImageView>(R.id.ivCardScanOcr)
val Activity.bankCard get() = findViewById<ImageView>(R.id.bankCard)
val Activity.tvCardBankName get() = findViewById<TextView>(R.id.tvCardBankName)
val Activity.llCardOpenArea get() = findViewById<LinearLayout>(R.id.llCardOpenArea)
val Activity.tvCardOpenArea get() = findViewById<TextView>(R.id.tvCardOpenArea)
val Activity.llCardOpenBranch get() = findViewById<LinearLayout>(R.id.llCardOpenBranch)
val Activity.tvCardOpenBranch get() = findViewById<TextView>(R.id.tvCardOpenBranch)
val Activity.btnReceiveCardAdd get() = findViewById<Button>(R.id.btnReceiveCardAdd)
