/*
 * Collects the two shop photos a scan-pay report needs, then submits the report. init asks the
 * presenter for the images already stored, and showImageList marks those as done. Tapping a slot
 * starts the camera; onActivityResult takes the picture from CameraResult, and upload sends it and
 * records the saved path in uploaded. commit refuses while any slot type is missing from uploaded,
 * and otherwise sends the report and ends with RESULT_OK. currentType is the only link between a
 * tap and the camera result, so it must be set before startActivityForResult.
 */
package com.talnevel.dzgplus.ui.scan.scanBusinessImage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.camera.AuthCameraActivity
import com.talnevel.camera.CameraResult
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.BusinessInformationModel
import com.talnevel.dzgplus.data.model.ScanPayModel
import com.talnevel.dzgplus.data.response.BusinesssFillingUploadPicResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.ScanUploadImageListResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable

/**
 * 营业执照图片: opened by the bank-card step of the scan-pay application with the applicant's
 * name (extra "informationApplyName"). Shows the report's images already on the server, takes
 * each missing one with the camera and uploads it (wlscanpay/uploadMerchantImage), then sends the
 * saved report (wlscanpay/reportMerchant).
 */
class ScanBusinessImageActivity : UenBaseActivity(), ScanBusinessImageContract.View, View.OnClickListener {

    /** Image type -> its slot and label. */
    private val slots by lazy {
        // linkedMapOf keeps insertion order, so commit checks and names the door photo first. The
        // map is lazy because the views exist only after the layout is set.
        linkedMapOf("DOORPIC" to (findViewById<ImageView>(R.id.ivScanDoorPic) to "门头照"),
                "OFFICEAREAPIC" to (findViewById<ImageView>(R.id.ivScanOfficeAreaPic) to "经营场所照"))
    }

    /** Image type -> the path the server saved it under. */
    private val uploaded = HashMap<String, String>()

    /**
     * Set on each slot tap and read when the camera returns, since request code 101 alone does not
     * say which slot asked.
     */
    private var currentType = "DOORPIC"

    private var applyName: String? = null

    private val presenter: ScanBusinessImageContract.Presenter by lazy { ScanBusinessImagePresenter(this, this) }

    private val model by lazy { BusinessInformationModel(this) }

    override fun getLayoutId() = R.layout.activity_scan_business_image

    override fun loadExtras() {
        applyName = intent?.getStringExtra("informationApplyName")
    }

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "上传商户照片"
        findViewById<TextView>(R.id.tvScanApplyName).text = applyName
        // Only the ImageView of each pair gets the listener, and onClick finds its type by
        // comparing view identity.
        for ((image, _) in slots.values) image.setOnClickListener(this)
        findViewById<Button>(R.id.btnScanImageCommit).setOnClickListener(this)
        // The reply arrives through showImageList.
        presenter.getWlMerchantImageList(ParamServiceProvider.instance.getParamService().queryUploadImageList(ShopInfoStore.shopId.toString()))
    }

    override fun onClick(v: View?) {
        // The commit button is handled first and returns, so it never reaches the slot loop.
        if (v?.id == R.id.btnScanImageCommit) {
            commit()
            return
        }
        // Each slot is compared with the tapped view and at most one matches. For example, tapping
        // the office-area image sets currentType to "OFFICEAREAPIC" and asks the camera to show
        // 拍摄经营场所照.
        for ((type, slot) in slots) {
            if (slot.first == v) {
                currentType = type
                val intent = Intent(this, AuthCameraActivity::class.java)
                intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照")
                intent.putExtra("right_msg", "拍摄" + slot.second)
                // 101 is the only request code onActivityResult acts on.
                startActivityForResult(intent, 101)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code get only the base-class handling above.
        if (requestCode != 101) return
        // The picture is read from CameraResult, not from the result Intent.
        val base64 = CameraResult.base64
        // A cancelled camera and an empty Base64 string both end with a toast and no upload.
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(base64)) {
            showToast("获取图片失败")
            return
        }
        upload(currentType, base64, CameraResult.bitmap)
    }

    private fun upload(type: String, base64: String, bitmap: Bitmap?) {
        val params = ParamManager.INSTANCE.uploadScanBusinessImage(type, ShopInfoStore.shopId.toString(), base64)
        model.uploadMerchantImage(params, object : UenDataResponseListener<BusinesssFillingUploadPicResponse?> {
            override fun onStart(d: Disposable) {
                showLoading()
            }

            override fun onSuccess(t: BusinesssFillingUploadPicResponse?) {
                closeLoading()
                // Even without a savePath the type is recorded, as an empty string. That is enough
                // for commit, which only tests containsKey.
                uploaded[type] = t?.savePath ?: ""
                // The slot shows the captured bitmap only after the server accepted it; a failed
                // upload leaves the slot as it was.
                slots[type]?.first?.setImageBitmap(bitmap)
            }

            override fun onError(throwable: ApiException) {
                closeLoading()
                showToast(throwable.msg)
            }
        })
    }

    private fun commit() {
        for ((type, slot) in slots) {
            // Stops at the first missing type, so with neither photo only 请上传门头照 is shown.
            if (!uploaded.containsKey(type)) {
                showToast("请上传" + slot.second)
                return
            }
        }
        // The report request is built from the shop id alone; no path from uploaded is sent with
        // it.
        val params = ParamServiceProvider.instance.getParamService().queryShopById(ShopInfoStore.shopId.toString())
        ScanPayModel(this).reportMerchant(params, object : UenDataResponseListener<CommonBaseResponse> {
            override fun onStart(d: Disposable) {
                showLoading()
            }

            override fun onSuccess(t: CommonBaseResponse) {
                closeLoading()
                showToast("提交成功")
                // Tells the opening screen that the report went through.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(throwable: ApiException) {
                closeLoading()
                showToast(throwable.msg)
            }
        })
    }

    /** The images the server already holds fill their slots and count as uploaded. */
    override fun showImageList(response: ScanUploadImageListResponse?) {
        // A null response or a null list changes nothing.
        response?.list?.forEach { item ->
            if (slots.containsKey(item.type) && !TextUtils.isEmpty(item.path)) {
                // Only the two slot types with a non-empty path count; items of any other type are
                // ignored.
                uploaded[item.type] = item.path
                // The slot shows a fixed uploaded icon rather than the stored picture, since only
                // its path is at hand here.
                slots[item.type]?.first?.setImageResource(R.drawable.ic_scan_image_uploaded)
            }
        }
    }

    override fun getImageListFail() {
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun closeLoading() {
        dismissLoadingDialog()
    }

    override fun showToast(msg: String?) {
        // A null message shows nothing.
        msg?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }
}
