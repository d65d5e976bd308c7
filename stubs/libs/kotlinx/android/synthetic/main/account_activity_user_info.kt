// Stand-in for the kotlinx.android.synthetic properties of layout account_activity_user_info (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.account_activity_user_info

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnevel.klehb.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read calls findViewById again, where the plugin's properties use a per-activity view cache.
 */
val Activity.tvTitleBarCenter get() = SyntheticViews.find<TextView>(this, R.id.tvTitleBarCenter)
val Activity.ivAvatar get() = SyntheticViews.find<ImageView>(this, R.id.ivAvatar)
val Activity.tvShopName get() = SyntheticViews.find<TextView>(this, R.id.tvShopName)
val Activity.tvShopPhone get() = SyntheticViews.find<TextView>(this, R.id.tvShopPhone)
val Activity.tvShopNo get() = SyntheticViews.find<TextView>(this, R.id.tvShopNo)
val Activity.tvShopRegion get() = SyntheticViews.find<TextView>(this, R.id.tvShopRegion)
val Activity.rlRegion get() = SyntheticViews.find<RelativeLayout>(this, R.id.rlRegion)
val Activity.rlAddress get() = SyntheticViews.find<RelativeLayout>(this, R.id.rlAddress)
val Activity.tvShopAddress get() = SyntheticViews.find<TextView>(this, R.id.tvShopAddress)
val Activity.llAuthInfo get() = SyntheticViews.find<LinearLayout>(this, R.id.llAuthInfo)
val Activity.tvShopAuthName get() = SyntheticViews.find<TextView>(this, R.id.tvShopAuthName)
val Activity.tvShopAuthIdCard get() = SyntheticViews.find<TextView>(this, R.id.tvShopAuthIdCard)
val Activity.rlMyVip get() = SyntheticViews.find<RelativeLayout>(this, R.id.rlMyVip)
val Activity.tvVIPTime get() = SyntheticViews.find<TextView>(this, R.id.tvVIPTime)
