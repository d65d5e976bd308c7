// Stand-in for the kotlinx.android.synthetic properties of layout merchant_receipt_code (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.merchant_receipt_code

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnevel.klehb.R

val Activity.tvTitleBarRight get() = findViewById<TextView>(R.id.tvTitleBarRight)
val Activity.tvAccountNumber get() = findViewById<TextView>(R.id.tvAccountNumber)
val Activity.tvPay get() = findViewById<TextView>(R.id.tvPay)
val Activity.tvBackToSetMount get() = findViewById<TextView>(R.id.tvBackToSetMount)
val Activity.ivQrCode get() = findViewById<ImageView>(R.id.ivQrCode)
val Activity.ivXianshanBanner get() = findViewById<ImageView>(R.id.ivXianshanBanner)
val Activity.rlToBill get() = findViewById<RelativeLayout>(R.id.rlToBill)
