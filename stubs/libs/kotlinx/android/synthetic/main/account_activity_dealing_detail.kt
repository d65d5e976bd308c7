// Stand-in for the kotlinx.android.synthetic properties of layout account_activity_dealing_detail (Kotlin Android Extensions): findViewById by id.
package kotlinx.android.synthetic.main.account_activity_dealing_detail

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnevel.klehb.R

val Activity.tvTitleBarCenter get() = findViewById<TextView>(R.id.tvTitleBarCenter)
val Activity.tvTitleBarRight get() = findViewById<TextView>(R.id.tvTitleBarRight)
val Activity.ivDealingStatus get() = findViewById<ImageView>(R.id.ivDealingStatus)
val Activity.tvDealingOrderStatus get() = findViewById<TextView>(R.id.tvDealingOrderStatus)
val Activity.tvDealingAmount get() = findViewById<TextView>(R.id.tvDealingAmount)
val Activity.tvDealingRealAmount get() = findViewById<TextView>(R.id.tvDealingRealAmount)
val Activity.tvDealingOrderType get() = findViewById<TextView>(R.id.tvDealingOrderType)
val Activity.tvDealingOrderDate get() = findViewById<TextView>(R.id.tvDealingOrderDate)
val Activity.tvDealingOrderCode get() = findViewById<TextView>(R.id.tvDealingOrderCode)
val Activity.tvDaoStyle get() = findViewById<TextView>(R.id.tvDaoStyle)
val Activity.rlFee get() = findViewById<RelativeLayout>(R.id.rlFee)
val Activity.tvDealingOrderFee get() = findViewById<TextView>(R.id.tvDealingOrderFee)
val Activity.tvDealingTakeCashFee get() = findViewById<TextView>(R.id.tvDealingTakeCashFee)
val Activity.tvDeductedOrderFee get() = findViewById<TextView>(R.id.tvDeductedOrderFee)
val Activity.imgDeduction get() = findViewById<ImageView>(R.id.imgDeduction)
val Activity.rlDepositWallet get() = findViewById<RelativeLayout>(R.id.rlDepositWallet)
val Activity.tvDepositWalletFee get() = findViewById<TextView>(R.id.tvDepositWalletFee)
val Activity.rlDataServiceFee get() = findViewById<RelativeLayout>(R.id.rlDataServiceFee)
val Activity.tvDataServiceFee get() = findViewById<TextView>(R.id.tvDataServiceFee)
val Activity.rlDealingOrderBankName get() = findViewById<RelativeLayout>(R.id.rlDealingOrderBankName)
val Activity.tvDealingOrderBankName get() = findViewById<TextView>(R.id.tvDealingOrderBankName)
val Activity.rlDealingOrderBankNumber get() = findViewById<RelativeLayout>(R.id.rlDealingOrderBankNumber)
val Activity.tvDealingOrderBankNumber get() = findViewById<TextView>(R.id.tvDealingOrderBankNumber)
val Activity.tvCheckInsurance get() = findViewById<TextView>(R.id.tvCheckInsurance)
