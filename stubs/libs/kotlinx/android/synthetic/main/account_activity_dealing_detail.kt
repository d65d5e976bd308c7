// Stand-in for the kotlinx.android.synthetic properties of layout account_activity_dealing_detail (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.account_activity_dealing_detail

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnevel.klehb.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read calls findViewById again; the Kotlin plugin's synthetic properties keep found views in
 * a per-activity cache and look there first.
 */
val Activity.tvTitleBarCenter get() = SyntheticViews.find<TextView>(this, R.id.tvTitleBarCenter)
val Activity.tvTitleBarRight get() = SyntheticViews.find<TextView>(this, R.id.tvTitleBarRight)
val Activity.ivDealingStatus get() = SyntheticViews.find<ImageView>(this, R.id.ivDealingStatus)
val Activity.tvDealingOrderStatus get() = SyntheticViews.find<TextView>(this, R.id.tvDealingOrderStatus)
val Activity.tvDealingAmount get() = SyntheticViews.find<TextView>(this, R.id.tvDealingAmount)
val Activity.tvDealingRealAmount get() = SyntheticViews.find<TextView>(this, R.id.tvDealingRealAmount)
val Activity.tvDealingOrderType get() = SyntheticViews.find<TextView>(this, R.id.tvDealingOrderType)
val Activity.tvDealingOrderDate get() = SyntheticViews.find<TextView>(this, R.id.tvDealingOrderDate)
val Activity.tvDealingOrderCode get() = SyntheticViews.find<TextView>(this, R.id.tvDealingOrderCode)
val Activity.tvDaoStyle get() = SyntheticViews.find<TextView>(this, R.id.tvDaoStyle)
val Activity.rlFee get() = SyntheticViews.find<RelativeLayout>(this, R.id.rlFee)
val Activity.tvDealingOrderFee get() = SyntheticViews.find<TextView>(this, R.id.tvDealingOrderFee)
val Activity.tvDealingTakeCashFee get() = SyntheticViews.find<TextView>(this, R.id.tvDealingTakeCashFee)
val Activity.tvDeductedOrderFee get() = SyntheticViews.find<TextView>(this, R.id.tvDeductedOrderFee)
val Activity.imgDeduction get() = SyntheticViews.find<ImageView>(this, R.id.imgDeduction)
val Activity.rlDepositWallet get() = SyntheticViews.find<RelativeLayout>(this, R.id.rlDepositWallet)
val Activity.tvDepositWalletFee get() = SyntheticViews.find<TextView>(this, R.id.tvDepositWalletFee)
val Activity.rlDataServiceFee get() = SyntheticViews.find<RelativeLayout>(this, R.id.rlDataServiceFee)
val Activity.tvDataServiceFee get() = SyntheticViews.find<TextView>(this, R.id.tvDataServiceFee)
val Activity.rlDealingOrderBankName get() = SyntheticViews.find<RelativeLayout>(this, R.id.rlDealingOrderBankName)
val Activity.tvDealingOrderBankName get() = SyntheticViews.find<TextView>(this, R.id.tvDealingOrderBankName)
val Activity.rlDealingOrderBankNumber get() = SyntheticViews.find<RelativeLayout>(this, R.id.rlDealingOrderBankNumber)
val Activity.tvDealingOrderBankNumber get() = SyntheticViews.find<TextView>(this, R.id.tvDealingOrderBankNumber)
val Activity.tvCheckInsurance get() = SyntheticViews.find<TextView>(this, R.id.tvCheckInsurance)
