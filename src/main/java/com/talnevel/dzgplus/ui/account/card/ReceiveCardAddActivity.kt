/*
 * Collects a merchant's receiving bank card and submits it for binding or changing. The user types
 * a card number and looks up its bank, picks province, city and county, picks a branch in another
 * screen, and supplies a card photo that is uploaded for recognition. The presenter answers
 * through the callback overrides here. For a bind (type 0), submit first checks the shop's
 * location, using a cached fix or requesting a new one, and only then validates and sends the
 * card. Success runs a chain: card info, then settlement update or change, then `onQuerySuccess`.
 * Field state set by earlier steps, such as `selectedBank`, `branchCode` and `bankCardUrl`, must
 * be in place before submit passes validation.
 */
package com.talnevel.dzgplus.ui.account.card

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.location.LocationManager
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.widget.Toast

import com.talnevel.baselib.common.event.CodeEvent
import com.talnevel.camera.AuthCameraActivity
import com.talnevel.camera.CameraResult
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.api.RegionRepository
import com.talnevel.dzgplus.data.response.BankInfoResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.store.UserConfig
import com.talnevel.dzgplus.ui.account.ChooseBankBranchActivity
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.main.home.HomeFragment
import com.talnevel.dzgplus.ui.webview.WillingNucleusActivity
import com.talnevel.dzgplus.utils.FileUtils
import com.talnevel.dzgplus.utils.MoneyFormatter
import com.talnevel.dzgplus.utils.RegexValidator
import com.talnevel.dzgplus.utils.common.ToastUtils
import com.talnevel.dzgplus.utils.image.BitmapUtils
import com.talnevel.dzgplus.utils.pic.PhotoUtil
import com.talnevel.dzgplus.widget.text.SimpleTextWatcher
import com.talnevel.location.LocationClient
import com.talnevel.location.LocationHelper
import com.talnevel.location.LocationInfo
import com.talnevel.location.LocationListener
import com.talnevel.utilslib.widget.selAddress.model.AddressProvider
import com.talnevel.utilslib.widget.selAddress.model.AreaItem
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.account_activity_receive_card_add.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Acts as the presenter's view, the location helper's listener and the permission callback target,
 * so most results arrive as overrides below rather than as return values.
 */
class ReceiveCardAddActivity : UenBaseActivity(), LocationListener, CardContract.View2, EasyPermissions.PermissionCallbacks {
    override fun initData() {
    }

    private var openType = 0// 开户类型(0:绑定入账卡；1:变更入账卡)
    private var accountName: String? = null
    private var bankName: String? = null
    private var openArea: String? = null
    private var cardNumber: String? = null
    private var phone: String? = null
    private var branchName: String? = null
    /**
     * Server-side path of the uploaded card photo. It stays empty until `showOcrResult` gets a
     * `savePath`, and `submitBind` refuses to proceed while it is empty.
     */
    private var bankCardUrl = ""

    private var presenter: BankCardPresenter? = null
    private var selectedBank: BankInfoResponse.BankInfoItem? = null
    private var province: AreaItem? = null
    private var city: AreaItem? = null
    private var county: AreaItem? = null
    /**
     * Branch name actually sent to the server. `branchName` holds the same value but is only used
     * for enabling the button and is cleared along with the bank.
     */
    private var branchNameValue: String? = null
    private var branchCode: String? = null
    private var addressProvider: AddressProvider? = null
    /**
     * Set by `showAccountExists` after the first location check answers, so later submit presses
     * skip location and go straight to `submitBind`.
     */
    private var locationFailed = false
    /**
     * True only while a submit press is waiting for a fresh location fix. `onLocationSuccess`
     * passes it on as `showResult`, so a fix that arrives unprompted is checked without
     * submitting.
     */
    private var waitingForLocation = false
    /**
     * Becomes true on the first submit press. From then on a missing GPS provider blocks
     * `getLocationInfo`, and a failed fix falls back to `submitBind`.
     */
    private var locationRequired = false

    override fun getLayoutId(): Int = com.talnevel.klehb.R.layout.account_activity_receive_card_add

    override fun init() {
        // A missing intent or extra defaults to binding (0).
        openType = intent?.getIntExtra("openType", 0) ?: 0

        MoneyFormatter.formatBankCardInput(etCardNumber)
        // 设置title
        tvTitleBarCenter?.text = when (openType) {
            0 -> "绑定入账卡"
            1 -> "变更入账卡"
            else -> ""
        }
        // 设置开户名称
        etCardAccountName?.setText(ShopInfoStore.authUserName)
        // Copied into the field as well, because the account-name view is disabled and its text
        // watcher-free, so nothing else would fill `accountName`.
        accountName = ShopInfoStore.authUserName
        etCardAccountName?.isEnabled = false
        // 设置银行卡号输入
        etCardNumber?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Spaces are stripped because the formatter groups digits with spaces, e.g. "6222
                // 0200 1234" is stored as "622202001234".
                cardNumber = editable.toString().replace(" ", "")
                updateSubmitButton()
                // Any edit invalidates the looked-up bank and chosen branch, including the
                // `setText` done by OCR, so the bank must be queried again after every card-number
                // change.
                clearBankSelection()
            }
        })
        // 搜索银行卡信息
        tvCardBankName?.setOnClickListener { queryBankCard() }
        // 设置手机号码
        etCardPhone?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                phone = editable.toString()
                updateSubmitButton()
            }
        })
        // 选择开户地点
        llCardOpenArea?.setOnClickListener { showAddressPicker() }

        // 选择所属支行
        llCardOpenBranch?.setOnClickListener { openBranchChooser() }

        btnReceiveCardAdd?.setOnClickListener {
            // Set before either path so the location callbacks know a submit is in progress.
            locationRequired = true
            if (openType == 0) {
                submitOrLocate()
            } else {
                submitBind()
            }
        }
        // ocr
        ivCardScanOcr?.setOnClickListener { ocrBankCard() }

        bankCard?.setOnClickListener { showImageSourceDialog() }

        // Registered once here; `onLocationSuccess`/`onLocationFailed` then fire for every fix the
        // shared helper produces while this screen lives.
        LocationHelper.getInstance().registerListener(this)

        presenter = BankCardPresenter(this, this)
    }

    private fun updateSubmitButton() {
        // The button is only ever enabled here, never disabled again, even if a field is cleared
        // later. `submitBind` re-validates for that reason.
        if (MoneyFormatter.isAnyEmpty(accountName, cardNumber, bankName, phone, openArea, branchName)) return
        btnReceiveCardAdd?.isEnabled = true
    }

    private fun clearBankSelection() {
        // Only bank and branch state is reset; `bankName` and the chosen area keep their values.
        selectedBank = null
        branchName = null
        tvCardBankName?.text = ""
        tvCardOpenBranch?.text = ""
        branchCode = null
        branchNameValue = null
    }

    /**
     * With EasyPermissions, granting request 1001 re-invokes this method, which then finds all
     * five permissions held and opens the face check.
     */
    @AfterPermissionGranted(1001)
    private fun jumpToBodyCheck() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startActivity<WillingNucleusActivity>()
        } else {
            EasyPermissions.requestPermissions(this, getString(com.talnevel.klehb.R.string.rationale_camera_storage),
                    1001, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun showImageSourceDialog() {
        // A request under 123 that is granted re-runs `ocrBankCard` (its annotation uses 123), so
        // granting from here goes straight to the camera rather than back to this dialog.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, getString(com.talnevel.klehb.R.string.rationale_camera),
                    123, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        alert("选择图片来源") {
            positiveButton("拍照") { _ ->
                val intent = Intent(this@ReceiveCardAddActivity, AuthCameraActivity::class.java)
                intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照")
                intent.putExtra("right_msg", "拍摄银行卡照片，尝试对齐边缘")

                // Result arrives in `onActivityResult` under 101, where the captured image is read
                // from `CameraResult`.
                startActivityForResult(intent, 101)
            }
            negativeButton("相册") {
                // Gallery picks return under 103 and are decoded off the main thread by
                // `decodeAndRecognize`.
                PhotoUtil.pickPhotoWithSystemIntent(this@ReceiveCardAddActivity, 103)
            }
        }.show()
    }

    override fun onPermissionsGranted(i: Int, list: List<String?>) {}

    /**
     * Request code 223 means location; any other code is treated as camera. The settings dialog
     * reports back under 124 for camera and 224 for location.
     */
    override fun onPermissionsDenied(i: Int, list: List<String?>) {
        val tips = getString(if (i != 223) com.talnevel.klehb.R.string.rationale_camera else com.talnevel.klehb.R.string.rationale_location)
        val msg = getString(if (i != 223) com.talnevel.klehb.R.string.denied_camera_ocr else com.talnevel.klehb.R.string.denied_location_1)
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            AppSettingsDialog.Builder(this).setRationale(tips).setTitle("温馨提示").setNegativeButton("取消")
                    .setPositiveButton("前往设置").setRequestCode(if (i != 223) 124 else 224).build().show()
        } else {
            showToast(msg)
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showBankInfo(t: BankInfoResponse) {
        // A null or empty list counts as an unsupported card.
        if ((t.list?.size ?: 0) <= 0) {
            showToast("暂不支持此卡")
            return
        }
        selectedBank = t.list?.get(0)
        // Only the first match is used, and only `cardType` "0" is accepted. Any other type clears
        // `selectedBank`, which later blocks both the branch chooser and submit.
        if (((selectedBank?.cardType ?: "").equals("0"))) {
            bankName = selectedBank?.bankName
            tvCardBankName?.text = bankName
        } else {
            selectedBank = null
            showToast("入账卡仅支持绑定借记卡")
        }
    }

    /**
     * Second step of the submit chain, called after `submitCardInfo` succeeds. It sends the full
     * card record with the bank, branch and joined area names. Each forced unwrap relies on
     * `submitBind` having checked those fields first.
     */
    override fun onCardInfoSubmitted() {
        when (openType) {
            0 -> {
                // 绑定入账
                val params = ParamServiceProvider.instance.getParamService().updateSettlementAccount("199012",
                        ShopInfoStore.shopId!!,
                        accountName!!, cardNumber!!,
                        selectedBank?.cardType!!, selectedBank?.bankName!!, branchCode!!,
                        "${province?.name}${city?.name}${county?.name}",
                        branchNameValue!!,
                        selectedBank?.parentBankCode!!, bankCardUrl, phone.toString())
                // Bind goes through `queryCardTips`, change through `queryCardTipsDetail`; both
                // are expected to end in `onQuerySuccess`.
                presenter?.queryCardTips(params)
            }
            1 -> {
                // 变更入账
                val params = ParamServiceProvider.instance.getParamService().changeBankAccount("199012",
                        ShopInfoStore.shopId!!,
                        accountName!!, cardNumber!!,
                        selectedBank?.cardType!!, selectedBank?.bankName!!, branchCode!!,
                        "${province?.name}${city?.name}${county?.name}",
                        branchNameValue!!,
                        selectedBank?.parentBankCode!!, "1", "", phone!!, bankCardUrl)
                presenter?.queryCardTipsDetail(params)
            }
        }
    }

    override fun showAccountExists(showResult: Boolean) {
        // Set on any answer, so a check that runs without submitting still makes the next press
        // skip location.
        locationFailed = true
        if (showResult) {
            submitBind()
        }
    }

    override fun showOcrResult(src: Bitmap, t: UploadOcrImageResponse) {
        // The saved path is what makes `submitBind` accept the form; a response without it leaves
        // any earlier path in place.
        t.savePath?.let { bankCardUrl = it }
        t.bankCardNo?.let {
            // This triggers the card-number watcher, which clears any bank and branch chosen
            // before the photo.
            etCardNumber?.setText(it)
        }
        val matrix = Matrix()
        // The camera screen shoots in landscape, so the preview is turned 270 degrees. With
        // `filter` true the rotated copy is smoothed.
        matrix.setRotate(270f)
        val bitmap = Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
        bankCard.setImageBitmap(bitmap)
    }

    override fun onQuerySuccess() {
        // Event code 301 is broadcast before finishing so other screens can react to the new card.
        EventBus.getDefault().post(CodeEvent(301))
        // Both handled types mark the card as changed, clear the pending-bind flag and return
        // RESULT_OK before finishing.
        if (openType == 1 || openType == 0) {
            UserConfig.setCardChanged(true)
            UserConfig.setCardBindPending(false)
            setResult(Activity.RESULT_OK)
            finish()
        }
        if (openType == 0){
            // For a bind, the shop's deposit state is then fetched. Both callbacks finish the
            // screen; the second one receives a result and copies its fields into `AccountInfo`.
            val param = ParamServiceProvider.instance.getParamService().queryDeviceBind(ShopInfoStore.shopId.toString(), AccountInfo.merchantNo)
            presenter?.loadShopDepositState(param, {
                this.finish()
            }, {result ->
                AccountInfo.depositAmount = result.depositAmount
                AccountInfo.faceAuthFlag = result.faceAuthFlag
                AccountInfo.depositStatus = result.depositStatus
                AccountInfo.depositMark = result.depositMark
                AccountInfo.kuangshi = result.kuangshi
                AccountInfo.videoSwitch = result.videoSwitch
                // The face check opens only when all four flags match, e.g. video on, deposit
                // marked, deposit status "0" and no face auth yet.
                if (AccountInfo.videoSwitch == "1" &&
                        AccountInfo.depositMark == "1" &&
                        AccountInfo.depositStatus == "0" &&
                        AccountInfo.faceAuthFlag == "0") {
                    jumpToBodyCheck()
                }
                this.finish()
            })
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Paired with the registerListener in init: the helper is a singleton and would keep this
        // finished screen receiving location results.
        LocationHelper.getInstance().unregisterListener(this)
        super.onDestroy()
    }

    @AfterPermissionGranted(223)
    fun getLocationInfo() {
        // Before any submit press, a disabled GPS does not block the request; afterwards it stops
        // here with a toast.
        if (locationRequired && !isGpsEnabled()) {
            showToast("请先打开定位服务")
            return
        }
        // If permission is missing, the request uses 223 and the annotation re-runs this method
        // once it is granted.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(this, getString(com.talnevel.klehb.R.string.rationale_location),
                    223, Manifest.permission.ACCESS_FINE_LOCATION)
            return
        }
        LocationHelper.getInstance().startLocation()

    }

    override fun onLocationSuccess(source: LocationClient, info: LocationInfo) {
        // The fix is stored in the shared `HomeFragment` slot so `submitOrLocate` can reuse it on
        // later presses without locating again.
        HomeFragment.Companion.setLocationInfo(info)
        HomeFragment.Companion.getLocationInfo()?.let {
            submitLocation(it, waitingForLocation)
        }
        waitingForLocation = false
    }

    override fun onLocationFailed(source: LocationClient, code: Int, msg: String) {
        waitingForLocation = false
        // With GPS off the submit is dropped; with GPS on, a failed fix still lets a submit
        // continue without location.
        if (!isGpsEnabled()) {
            showToast("请先打开定位服务")
            return
        }
        if (locationRequired) {
            submitBind()
        }
    }

    private fun submitLocation(info: LocationInfo, showResult: Boolean) {
        // Without a shop id no check is sent, and the screen then waits for the user to press
        // again.
        ShopInfoStore.shopId?.let {
            val params = ParamServiceProvider.instance.getParamService().checkLocation("2019121101",
                    it, "${info.latitude}",
                    "${info.longitude}")
            // The presenter answers in `showAccountExists`, which submits only when `showResult`
            // is true.
            presenter?.checkAccountExists(params, showResult, locationRequired)
        }
    }

    /**
     * 判断Gps是否可用
     */
    @SuppressLint("ServiceCast")
    private fun isGpsEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val accessibleProviders = locationManager.allProviders
        // Only the GPS provider counts; network-based location being on does not make this true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    @AfterPermissionGranted(123)
    private fun ocrBankCard() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, getString(com.talnevel.klehb.R.string.rationale_camera),
                    123, Manifest.permission.CAMERA)
            return
        }
        val intent = Intent(this@ReceiveCardAddActivity, AuthCameraActivity::class.java)
        intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照")
        intent.putExtra("right_msg", "拍摄银行卡照片，尝试对齐边缘")

        startActivityForResult(intent, 101)
    }

    private fun queryBankCard() {
        // The number is checked locally first so invalid input never reaches the bank lookup.
        if (!RegexValidator.isBankCard(cardNumber)) {
            Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show()
            return
        }
        presenter?.loadBankInfo(ParamServiceProvider.instance.getParamService().queryBankCard("199035", cardNumber!!))
    }

    private fun showAddressPicker() {
        val fragment = SelectAddressPop()
        // The region provider is created on first use and reused for later pickers.
        addressProvider ?: let {
            addressProvider = RegionRepository(this)
        }
        fragment.setAddressProvider(addressProvider)
        // The previous choice is preselected only when all three levels are set; otherwise the
        // picker starts empty.
        if (province != null && city != null && county != null) {
            fragment.setSelectedArea(province, city, county)
        } else {
            fragment.setSelectedArea(null, null, null)
        }
        fragment.show(supportFragmentManager, "address")
        fragment.setOnAddressSelectedListener(object : SelectAddressPop.OnAddressSelectedListener {
            override fun onAddressSelected(selectedProvince: AreaItem?, selectedCity: AreaItem?, selectedCounty: AreaItem?, selectedTown: AreaItem?) {
                province = selectedProvince
                city = selectedCity
                county = selectedCounty
                // Names are joined with no separator, and a null name becomes the text "null"
                // inside the string.
                openArea = "${province?.name}${city?.name}${county?.name}"
                val area = "${province?.name}${city?.name}${county?.name ?: null}"
                tvCardOpenArea?.text = area
            }
        })
    }

    private fun openBranchChooser() {
        // The branch list is scoped by the parent bank code and area, so both must exist before it
        // can open.
        if (selectedBank == null || TextUtils.isEmpty(selectedBank?.bankName) || TextUtils.isEmpty(selectedBank?.parentBankCode)) {
            Toast.makeText(this, "总行不能为空", Toast.LENGTH_SHORT).show()
        } else if (province == null || city == null || county == null) {
            Toast.makeText(this, "请选择开户地点", Toast.LENGTH_SHORT).show()
        } else {
            // The chosen branch comes back under request 100 and is handled in `onActivityResult`.
            startActivityForResult<ChooseBankBranchActivity>(100,
                    "province_name" to province?.name,
                    "county_name" to county?.name,
                    "city_name" to city?.name,
                    "parent_bank_code" to selectedBank?.parentBankCode)
        }
    }

    private fun submitOrLocate() {
        // The first press locates, the cached fix is reused if present, and after one check has
        // answered, later presses skip location.
        if (locationFailed) {
            submitBind()
        } else if (HomeFragment.Companion.getLocationInfo() != null) {
            // `true` makes the check's answer proceed to `submitBind`.
            submitLocation(HomeFragment.Companion.getLocationInfo()!!, true)
        } else {
            waitingForLocation = true
            getLocationInfo()
        }
    }

    private fun submitBind() {
        // Checks run in screen order and stop at the first missing item, so only one toast shows
        // per press.
        val isNull = MoneyFormatter.isAnyEmpty(accountName, cardNumber, phone)
        if (isNull) {
            Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show()
        } else if (selectedBank == null || TextUtils.isEmpty(selectedBank?.bankName) || TextUtils.isEmpty(selectedBank?.parentBankCode)) {
            Toast.makeText(this, "总行不能为空", Toast.LENGTH_SHORT).show()
        } else if (province == null || city == null || county == null) {
            Toast.makeText(this, "开户地点不能为空", Toast.LENGTH_SHORT).show()
        } else if (MoneyFormatter.isAnyEmpty(branchCode, branchNameValue)) {
            Toast.makeText(this, "银行网点不能为空", Toast.LENGTH_SHORT).show()
        } else if (bankCardUrl.isEmpty()) {
            Toast.makeText(this, "请先上传银行卡照片", Toast.LENGTH_SHORT).show()
        } else {
            // First step of the submit chain; the last argument is "1" for a bind and "0" for a
            // change, and success leads to `onCardInfoSubmitted`.
            val params = ParamServiceProvider.instance.getParamService().changeBankCard(UserConfig.getCardCheckCode()!!,
                    ShopInfoStore.shopId!!,
                    accountName!!, cardNumber!!, "1", phone!!,
                    if (openType == 0) "1" else "0")
            presenter?.submitCardInfo(params)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is needed for EasyPermissions to call the granted/denied callbacks and the
        // annotated methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled camera, gallery or branch screens change nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            101 -> {
                // The camera screen hands its image back through the static `CameraResult` rather
                // than the intent; an empty value skips the upload.
                val msg = CameraResult.base64
                if (!TextUtils.isEmpty(msg)) {
                    val params = ParamServiceProvider.instance.getParamService().uploadFile("BANKCARD_AUTH", msg, ShopInfoStore.shopId.toString())
                    presenter?.uploadOcrImage(params, CameraResult.bitmap)
                }
            }
            100 -> {
                branchNameValue = data?.extras!!.getString("branchname")
                branchCode = data?.extras!!.getString("branchcode")
                tvCardOpenBranch?.setText(branchNameValue)
                // `branchName` mirrors the chosen value so `updateSubmitButton` sees the branch as
                // filled.
                branchName = branchNameValue
            }
            103 -> {
                if (data == null || data.data == null) {
                    showToast("获取图片失败")
                    return
                } else {
                    val uri = data.data ?: return
                    decodeAndRecognize(uri)
                }
            }
        }
    }

    override fun showToast(msg: String?) {
        // Null messages are silently ignored.
        msg ?: return
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun showError(code: Int, level: Int, msg: String) {
    }

    private fun recognizeBankCard(bitmap: Bitmap, imageData: String) {
        // Same upload as the camera path, so both sources end in `showOcrResult`.
        val params = ParamServiceProvider.instance.getParamService().uploadFile("BANKCARD_AUTH", imageData, ShopInfoStore.shopId.toString())
        presenter?.uploadOcrImage(params, bitmap)
    }

    private fun decodeAndRecognize(uri: Uri) {
        showLoadingDialog()
        // Reading, scaling and encoding run in the background; only the toast and upload are
        // posted back to the UI thread.
        doAsync {
            try {
            // A stream or decode that yields nothing throws here and is caught below, showing the
            // same failure toast.
            var src = BitmapUtils.bytes2Bimap(contentResolver?.openInputStream(uri)?.use { inputStreamToBytes(it) })!!
            val srcHeight = src.height
            val srcWidth = src.width
            // Only images whose longer side exceeds 2000 pixels are scaled, to 800 by ratio×800;
            // e.g. height 4000 and width 3000 give a ratio of 1.333 and a target of 800 by about
            // 1066.7.
            if (maxOf(srcHeight, srcWidth) > 2000) {
                val ratio = srcHeight.toFloat() / srcWidth
                src = BitmapUtils.scale(src, 800.0, ratio * 800.0)!!
            }
            val bitmap = BitmapUtils.compress(src)
            // A failed compress gives a null bitmap, which reaches the UI thread as empty data and
            // shows the failure toast.
            val imageData = FileUtils.toBase64(bitmap?.let { FileUtils.bitmapToBytes(it) })
            uiThread {
                dismissLoadingDialog()
                if (imageData.isNullOrEmpty()) {
                    ToastUtils.showShort("识别失败，请重新选取照片")
                } else {
                    recognizeBankCard(bitmap!!, imageData)
                }
            }
            } catch (e: Exception) {
                uiThread {
                    dismissLoadingDialog()
                    ToastUtils.showShort("识别失败，请重新选取照片")
                }
            }
        }
    }

    /**
     * Reads the stream in 1024-byte chunks until `read` returns -1 and returns all bytes
     * collected; the caller closes the stream.
     */
    fun inputStreamToBytes(inputStream: InputStream): ByteArray {
        val byteBuffer = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len: Int
        while (inputStream.read(buffer).also { len = it } != -1) {
            byteBuffer.write(buffer, 0, len)
        }
        return byteBuffer.toByteArray()
    }

}
