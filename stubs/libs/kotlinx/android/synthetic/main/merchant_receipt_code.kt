// Stand-in for the kotlinx.android.synthetic properties of layout merchant_receipt_code (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.merchant_receipt_code

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnevel.klehb.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read calls findViewById, with no view cache as the plugin has.
 */
val Activity.tvTitleBarRight get() = SyntheticViews.find<TextView>(this, R.id.tvTitleBarRight)
val Activity.tvAccountNumber get() = SyntheticViews.find<TextView>(this, R.id.tvAccountNumber)
val Activity.tvPay get() = SyntheticViews.find<TextView>(this, R.id.tvPay)
val Activity.tvBackToSetMount get() = SyntheticViews.find<TextView>(this, R.id.tvBackToSetMount)
val Activity.ivQrCode get() = SyntheticViews.find<ImageView>(this, R.id.ivQrCode)
val Activity.ivXianshanBanner get() = SyntheticViews.find<ImageView>(this, R.id.ivXianshanBanner)
val Activity.rlToBill get() = SyntheticViews.find<RelativeLayout>(this, R.id.rlToBill)
