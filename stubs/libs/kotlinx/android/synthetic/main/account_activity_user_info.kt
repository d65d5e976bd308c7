// Stand-in for the kotlinx.android.synthetic properties of layout account_activity_user_info (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.account_activity_user_info

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnevel.klehb.R

val Activity.tvTitleBarCenter get() = findViewById<TextView>(R.id.tvTitleBarCenter)
val Activity.ivAvatar get() = findViewById<ImageView>(R.id.ivAvatar)
val Activity.tvShopName get() = findViewById<TextView>(R.id.tvShopName)
val Activity.tvShopPhone get() = findViewById<TextView>(R.id.tvShopPhone)
val Activity.tvShopNo get() = findViewById<TextView>(R.id.tvShopNo)
val Activity.tvShopRegion get() = findViewById<TextView>(R.id.tvShopRegion)
val Activity.rlRegion get() = findViewById<RelativeLayout>(R.id.rlRegion)
val Activity.rlAddress get() = findViewById<RelativeLayout>(R.id.rlAddress)
val Activity.tvShopAddress get() = findViewById<TextView>(R.id.tvShopAddress)
val Activity.llAuthInfo get() = findViewById<LinearLayout>(R.id.llAuthInfo)
val Activity.tvShopAuthName get() = findViewById<TextView>(R.id.tvShopAuthName)
val Activity.tvShopAuthIdCard get() = findViewById<TextView>(R.id.tvShopAuthIdCard)
val Activity.rlMyVip get() = findViewById<RelativeLayout>(R.id.rlMyVip)
val Activity.tvVIPTime get() = findViewById<TextView>(R.id.tvVIPTime)
