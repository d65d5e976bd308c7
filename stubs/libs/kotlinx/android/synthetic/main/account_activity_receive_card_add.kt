// Stand-in for the kotlinx.android.synthetic properties of layout account_activity_receive_card_add (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.account_activity_receive_card_add

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talnevel.klehb.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read calls findViewById again, where the plugin's properties use a per-activity view cache.
 */
val Activity.tvTitleBarCenter get() = SyntheticViews.find<TextView>(this, R.id.tvTitleBarCenter)
val Activity.etCardAccountName get() = SyntheticViews.find<EditText>(this, R.id.etCardAccountName)
val Activity.etCardNumber get() = SyntheticViews.find<EditText>(this, R.id.etCardNumber)
val Activity.etCardPhone get() = SyntheticViews.find<EditText>(this, R.id.etCardPhone)
val Activity.ivCardScanOcr get() = SyntheticViews.find<ImageView>(this, R.id.ivCardScanOcr)
val Activity.bankCard get() = SyntheticViews.find<ImageView>(this, R.id.bankCard)
val Activity.tvCardBankName get() = SyntheticViews.find<TextView>(this, R.id.tvCardBankName)
val Activity.llCardOpenArea get() = SyntheticViews.find<LinearLayout>(this, R.id.llCardOpenArea)
val Activity.tvCardOpenArea get() = SyntheticViews.find<TextView>(this, R.id.tvCardOpenArea)
val Activity.llCardOpenBranch get() = SyntheticViews.find<LinearLayout>(this, R.id.llCardOpenBranch)
val Activity.tvCardOpenBranch get() = SyntheticViews.find<TextView>(this, R.id.tvCardOpenBranch)
val Activity.btnReceiveCardAdd get() = SyntheticViews.find<Button>(this, R.id.btnReceiveCardAdd)
