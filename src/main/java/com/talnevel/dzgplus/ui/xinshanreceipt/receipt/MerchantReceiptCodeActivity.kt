/*
 * Shows a payment QR code for an amount passed in the intent and waits for the trade to settle.
 * initData shows the formatted amount and asks the presenter to create a pay order; the reply's QR
 * URL is drawn at 160dp with a logo on top, and its trade number starts polling. Polling ticks on
 * an RxJava interval, and the status in each reply either opens the result screen with success or
 * failure or counts a pending reply. pollDisposable is shared by startPolling, stopPolling and
 * onDestroy so the timer stops when the screen closes.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt.receipt

import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Toast
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.MerchantQrCodeResponse
import com.talnevel.dzgplus.global.DzgPlusApplication
import com.talnevel.dzgplus.global.H5Launcher
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.webview.AppUrls
import com.talnevel.dzgplus.ui.xinshanreceipt.MerchantInfoModifyActivity
import com.talnevel.dzgplus.ui.xinshanreceipt.bill.MerchantBillActivity
import com.talnevel.dzgplus.utils.AmountUtil
import com.talnevel.dzgplus.utils.NetworkUtils
import com.talnevel.dzgplus.utils.QrCodeUtils
import com.talnevel.dzgplus.utils.view.ViewUtils
import com.talnevel.klehb.R
import com.talnevel.utilslib.util.DensityUtils
import kotlinx.android.synthetic.main.merchant_receipt_code.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class MerchantReceiptCodeActivity : UenBaseActivity(),View.OnClickListener ,MerchantSetAmountContract.View2{

    var receiptAmount: String? = null
        private set

    private var pollDisposable: Disposable? = null

    override fun getLayoutId() = R.layout.merchant_receipt_code

    override fun initData() {
        val intent = intent
        if (intent != null) {
            // Stays null if the intent lacks this extra, and requestQrCode then throws on
            // receiptAmount!!.
            receiptAmount = intent.getStringExtra("receiptcodemount")
        }
        val amount = AmountUtil.formatAmountWithComma(receiptAmount)
        tvAccountNumber.text = "￥"+amount
        requestQrCode()

    }

    // Queries the trade status every 5 seconds until it succeeds, fails or stays pending 10 times
    private fun startPolling(tradeNo:String){
        // interval first fires after 5 seconds, not at once; ticks run off the main thread and
        // results are handled on it, so views can be changed in the callback.
        pollDisposable = Observable.interval(5, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { _ ->
                   val request = ParamServiceProvider.instance.getParamService().queryTradeStatus(tradeNo)
                    presenter.requestMerchantQrCodeAgain(request) { callBackyse ->
                        if(callBackyse.tradeStatus == "00"){
                            stopPolling()
                            startActivity<MerchantReceiptResultActivity>("receipt_result" to "receipt_result_success","receipt_result_amount" to receiptAmount)
                            finish()
                        }else if(callBackyse.tradeStatus == "04"){
                            count++
                            ViewUtils.show(tvPay)
                            ViewUtils.hide(tvBackToSetMount)
                            // Exact match at 10: after ten pending replies, about 50 seconds,
                            // polling stops and tvPay tells the user to check the result
                            // elsewhere.
                            if(count ==10){
                                tvPay.text = "请前往交易查询功能查询结果"
                                stopPolling()
                            }
                        }else if(callBackyse.tradeStatus == "99"){
                            stopPolling()
                            startActivity<MerchantReceiptResultActivity>("receipt_result" to "receipt_result_fail","receipt_result_amount" to receiptAmount)
                            finish()
                        }
                    }

                }
    }

    private fun requestQrCode(){
        val ip = NetworkUtils.getIpAddress(DzgPlusApplication.appContext)
        // Needs a cached shop number and a non-null amount; either being null throws here.
        val request = ParamServiceProvider.instance.getParamService().createPayOrder(ShopInfoStore.appKey ,ShopInfoStore.shopNo!!,"EPAY",
                receiptAmount!!,ip)
        presenter.requestMerchantQrCode(request) {
            showQrCode(it)
        }
    }

    private fun showQrCode(callBackyse: MerchantQrCodeResponse) {
        val context = DzgPlusApplication.appContext
        val dimension = DensityUtils.dp2px(context, 160f)
        val bitmapLogo = QrCodeUtils.createQrCode(callBackyse.qrCodeUrl, dimension, dimension)
        // The cast needs this resource to be a bitmap drawable, not a vector or shape.
        val logo = ContextCompat.getDrawable(context!!, R.drawable.ic_xinshan_logo) as BitmapDrawable
        val logoBitmp = logo.bitmap
        val qdCodeWithLogo =QrCodeUtils.addLogo(bitmapLogo,logoBitmp)
        ivQrCode.setImageBitmap(qdCodeWithLogo)
        // Polling starts only once the QR code is shown and only if the reply carries a trade
        // number.
        callBackyse.tradeNo?.let { startPolling(it) }
    }

    override fun init() {
        tvTitleBarRight.text = "商户信息变更"
        tvTitleBarRight.setOnClickListener(this)
        rlToBill.setOnClickListener(this)
        tvBackToSetMount.setOnClickListener(this)
        ivXianshanBanner.setOnClickListener(this)
    }
    override fun onClick(view: View?) {
        // Branches compare the clicked view with the synthetic layout views.
        when(view){
            tvTitleBarRight ->{
                startActivity<MerchantInfoModifyActivity>()
            }
            rlToBill ->{
                startActivity<MerchantBillActivity>()
            }
            tvBackToSetMount ->{
                finish()
            }
            ivXianshanBanner ->{
                H5Launcher.INSTANCE.openWebPage(this, "新闪付", AppUrls.INSTANCE.downloadAlipayUrl)
            }

        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }
    override fun closeLoading() {
        dismissLoadingDialog()
     }

    override fun showToast(message: String?) {
        message?.let {
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Created lazily on first use, which is requestQrCode from initData; the activity is both its
     * view and context.
     */
    val presenter: MerchantSetAmountContract.Presenter by lazy { MerchantSetAmountPresenter(this,this) }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the interval so no status queries or screen changes happen after the activity is
        // gone.
        stopPolling()

    }

    private fun stopPolling() {
        // Safe to call more than once: a disposed or missing subscription is left alone.
        if(pollDisposable != null && !pollDisposable!!.isDisposed)
            pollDisposable?.dispose()
    }

    /**
     * Number of pending replies seen; it is compared with 10 in startPolling.
     */
    private var count: Int = 0

    companion object
}
