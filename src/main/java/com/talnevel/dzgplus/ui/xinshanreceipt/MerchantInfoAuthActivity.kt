/*
 * Runs a three-step merchant registration form: step 1 collects the shop's name, short name,
 * business area, street address and industry category; step 2 collects ID card photos and the
 * fields read from them; step 3 collects the bank card, bank, branch and phone, then submits. The
 * shared `step` counter decides which panel is shown, what the Next button does and which fields
 * `updateSubmitButton` checks. The text watcher, pickers and contract callbacks all call that
 * check again. `imageType` must be set before a photo is taken or picked, because both the upload
 * request and `onImageUploaded` branch on it. A successful submission stores the returned merchant
 * code and opens the audit screen.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.support.v7.widget.AppCompatCheckBox
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.talnevel.camera.AuthCameraActivity
import com.talnevel.camera.CameraResult
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.api.MccDataLoader
import com.talnevel.dzgplus.data.api.RegionRepository
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.FileUploadResponse
import com.talnevel.dzgplus.data.response.MainBankInfoResponse
import com.talnevel.dzgplus.ui.account.ChooseBankBranchActivity
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.webview.AppUrls
import com.talnevel.dzgplus.ui.webview.CommonH5Activity
import com.talnevel.dzgplus.utils.FieldFormatter
import com.talnevel.dzgplus.utils.FileUtils
import com.talnevel.dzgplus.utils.RegexValidator
import com.talnevel.dzgplus.utils.image.BitmapUtils
import com.talnevel.dzgplus.utils.pic.PhotoUtil
import com.talnevel.dzgplus.utils.view.ViewUtils
import com.talnevel.dzgplus.widget.multiPicker.model.PickerItem
import com.talnevel.dzgplus.widget.multiPicker.view.MultiPicker
import com.talnevel.dzgplus.widget.wheel.dialog.DateTimeWheelDialog
import com.talnevel.klehb.R
import com.talnevel.utilslib.util.UDateUtils
import com.talnevel.utilslib.widget.selAddress.model.AreaItem
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop

import extensions.visible

import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread

import pub.devrel.easypermissions.EasyPermissions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Acts as the view side of the XinShan receipt contract. Presenter calls (bank lookup, image
 * upload, submit) report back through `onBankInfoLoaded`, `onImageUploaded`, `showLoading` and
 * `hideLoading`.
 */
open class MerchantInfoAuthActivity : UenBaseActivity(), View.OnClickListener, XinShanReceiptContract.View2 {

    /**
     * Current form step, kept within 1..3. The Next button raises it, and both back paths lower
     * it. The value 1 means the next back press closes the screen.
     */
    protected var step = 1

    /**
     * Upload type for the next photo: "IDPIC_AUTH" is the ID front, "IDPIC_AUTH2" is the ID back,
     * and null is the bank card. `onImageUploaded` reads it to decide which preview and fields to
     * fill.
     */
    private var imageType: String? = "IDPIC_AUTH"


    protected val presenter: XinShanReceiptContract.Presenter by lazy { XinShanReceiptPresenter(this, this) }

    protected val mccMerchantModel: MccDataLoader by lazy { MccDataLoader(this) }

    /**
     * Today's date as yyyyMMdd. Here it is only overwritten when the date dialog reports callback
     * type 2, which clears it.
     */
    protected var startDate: String = SimpleDateFormat("yyyyMMdd").format(Date())

    /**
     * Business area chosen with area type 1. Step 1 requires all three before it advances.
     */
    private var manageProvince: AreaItem? = null
    private var manageCity: AreaItem? = null
    private var manageCounty: AreaItem? = null

    /**
     * Starts equal to today's `startDate`. It is only replaced by a type 2 date-dialog callback,
     * which stores the selected date as yyyyMMdd.
     */
    protected var endDate: String = startDate

    /**
     * Display name of the chosen industry, built as "first,second" from the two picker levels. It
     * is sent as `mccName` on submit.
     */
    private var mccFullName:String? = null

    /**
     * Names of the bank-account area. They are passed to the branch chooser and must all be
     * non-empty before that chooser opens.
     */
    private var provinceName:String? = null
    private var cityName:String? = null
    private var countyName:String? = null
    /**
     * Result of the bank card lookup. The branch chooser refuses to open while this is null.
     */
    private var bankInfo:MainBankInfoResponse? = null

    /**
     * Bank-account area chosen with area type 2. The address picker is also pre-filled from these
     * three, whichever area type it is opened for.
     */
    protected var province: AreaItem? = null
    protected var city: AreaItem? = null
    private var county: AreaItem? = null

    /**
     * Parent bank number from the lookup. It is sent to the branch chooser as `parent_bank_code`
     * and to the merchant submission as `bankNoId`.
     */
    protected var bankNo: String? = ""

    private var mccCode: String? = null
    /**
     * Branch code returned by the branch chooser under the "branchcode" extra.
     */
    protected var branchNo: String? = ""

    /**
     * File URL of the uploaded bank card photo. It keeps its last value when an upload response
     * has no URL.
     */
    protected var bankCardUrl = ""

    /**
     * URLs of the uploaded ID front and back. Step 2 keeps the Next button disabled while either
     * is empty.
     */
    private var certFrontUrl: String = ""

    private var certBackUrl: String = ""

    /**
     * ID validity start and end. They come from recognition, from the date dialog as yyyy-MM-dd,
     * or, for the long-term choice, from the fixed end value "2099-12-31".
     */
    private var certStartTime: String = ""

    private var certEndTime: String = ""

    /**
     * Bank-card reload icon, looked up once. `onClick` matches it by reference, and
     * `onImageUploaded` shows it after a bank card upload.
     */
    private var bankCardReloadView:ImageView? = null

    /**
     * Both formats are created inside the date dialog callback, so they stay null until a date has
     * been confirmed once.
     */
    private var displayDateFormat: SimpleDateFormat? = null
    private var dateFormat: SimpleDateFormat? = null

    override fun bindViews() {
        // `bindClickListeners` registers this cached view, so it must be set before `init` wires
        // the listeners.
        bankCardReloadView = findViewById(R.id.reloadBankCard)
    }

    override fun init() {
        // Shows the panel for the current step and applies its button state before any listener
        // can fire.
        this.findViewById<TextView>(R.id.tvTitleBarCenter).text = "商户信息认证"
        updateStepView(step)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        // Clicks go to `onClick`, text edits go to the shared watcher, and the agreement checkbox
        // re-checks the button. Every path ends in `updateSubmitButton` or an action for the
        // current step.
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        findViewById<ImageView>(R.id.idCardFront).setOnClickListener(this)
        findViewById<ImageView>(R.id.bankCard)?.setOnClickListener(this)
        bankCardReloadView?.setOnClickListener(this)
        findViewById<ImageView>(R.id.reloadCardFront).setOnClickListener(this)
        findViewById<ImageView>(R.id.idCardBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.reloadCardBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvShopArea).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBusinessType).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCardBankName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBranchName).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAgreement).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBankBranchArea).setOnClickListener(this)
        findViewById<TextView>(R.id.tvIdCardRecogniseDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvIdCardRecogniseDateEnd).setOnClickListener(this)
        findViewById<EditText>(R.id.etMerchantName).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etMerchantShortName).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etAddress).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etCardNumber).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etEmail).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etIdCardRecogniseArea).addTextChangedListener(textWatcher)
        // Agreeing is one of the step 3 conditions, so toggling it re-checks the Next button.
        findViewById<AppCompatCheckBox>(R.id.cbAgreement).setOnCheckedChangeListener { _, _ ->
            updateSubmitButton(step)
        }
    }

    override fun back(view: View?) {
        // The title-bar back button steps back one panel, for example from 3 to 2. It only closes
        // the screen from step 1, so entered data survives moving between steps.
        if (step <= 1) {
            finish()
        } else {
            step -= 1
            updateStepView(step)
        }
    }

    //物理返回键
    override fun onBackPressed() {
        // Same rule as `back`: the system back key also moves to the previous step and only
        // finishes from step 1.
        if (step <= 1) {
            finish()
        } else {
            step -= 1
            updateStepView(step)
        }
    }

    /**
     * Shared by the merchant name, short name, address, card number, phone, email and ID address
     * fields. After any edit it recomputes whether Next is enabled for the current step.
     */
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            updateSubmitButton(step)
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }
    }

    /**
     * Finds the tapped view by comparing it against fresh `findViewById` results; the first
     * matching branch wins. Views with no branch fall through to `Unit`.
     */
    override fun onClick(view: View) = when (view) {
        findViewById<Button>(R.id.btnNext) -> submitStep()
        // Each photo branch sets `imageType` before opening the source dialog, so the later upload
        // and `onImageUploaded` both target the right image.
        findViewById<ImageView>(R.id.idCardFront), findViewById<ImageView>(R.id.reloadCardFront) -> {
            imageType = "IDPIC_AUTH"
            showImageSourceDialog()
        }
        findViewById<ImageView>(R.id.idCardBack), findViewById<ImageView>(R.id.reloadCardBack) -> {
            imageType = "IDPIC_AUTH2"
            showImageSourceDialog()
        }
        // A null `imageType` is what routes the bank card upload into the final `else` branch of
        // `onImageUploaded`.
        findViewById<ImageView>(R.id.bankCard), bankCardReloadView  -> {
            imageType = null
            showImageSourceDialog()
        }
        findViewById<TextView>(R.id.tvShopArea) -> {
            showAddressPicker(1)
        }
        findViewById<TextView>(R.id.tvBusinessType) -> {
            //获取mcc信息
            showMccPicker()
        }
        findViewById<TextView>(R.id.tvCardBankName) -> {
            // Tapping the bank name does not open a list. It validates the typed card number and
            // looks the bank up from it.
            checkBankCardNumber()
        }
        findViewById<TextView>(R.id.tvAgreement) -> { //打开保障服务协议
            startActivity<CommonH5Activity>("url" to AppUrls.INSTANCE.registerUrl, "title" to "保障服务协议")
        }
        findViewById<TextView>(R.id.tvBankBranchArea) -> { //选择开户地区
            showAddressPicker(2)
        }
        findViewById<TextView>(R.id.tvBranchName) -> { //选择支行
            // The chooser needs both the looked-up bank and all three area names. For example,
            // with a bank found but no county chosen, it shows the area prompt instead. The result
            // returns under request code 100.
            if (null == bankInfo) {
                showToast("请选择银行")
            } else if (!cityName.isNullOrEmpty() && !provinceName.isNullOrEmpty() && !countyName.isNullOrEmpty()) {
                startActivityForResult<ChooseBankBranchActivity>(100,
                    "province_name" to provinceName , "county_name" to countyName, "city_name" to cityName, "parent_bank_code" to bankNo
                )
            } else {
                showToast("请选择开户地区")
            }
        }
        // The start date always uses the date dialog. The end date first asks whether the card is
        // valid long-term.
        findViewById<TextView>(R.id.tvIdCardRecogniseDate) -> //证件有效期
            openDatePicker(false)
        findViewById<TextView>(R.id.tvIdCardRecogniseDateEnd) -> //证件有效期
            showLongTermDialog()
        else -> Unit
    }

    /**
     *
     *  提交各分步信息
     */
    protected open fun submitStep() {
        // Only step 1 is checked here with messages. Steps 2 and 3 rely on `updateSubmitButton`
        // having enabled the button, so a new required field must be added there. Step 1's button
        // state also requires the email, which this list does not check.
        when (step) {
            1 -> {

                // Checks run in on-screen order, and only the first failure is reported before
                // returning.
                if (findViewById<EditText>(R.id.etMerchantName).text.isNullOrEmpty()) {
                    Toast.makeText(this, "请输入商户名称", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.etMerchantShortName).text.isNullOrEmpty()) {
                    Toast.makeText(this, "请输入商户简称", Toast.LENGTH_SHORT).show()
                    return
                }
                //区域选择
                if (manageProvince == null || manageCity ==null || manageCounty == null || findViewById<TextView>(R.id.tvShopArea).text.isEmpty() ){
                    Toast.makeText(this, "请选择经营地区", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.etAddress).text.isNullOrEmpty()) {
                    Toast.makeText(this, "请填写经营详细地址", Toast.LENGTH_SHORT).show()
                    return
                }
                // Both the visible text and the stored code are required, so a label with no code
                // chosen through the picker still fails.
                if (findViewById<TextView>(R.id.tvBusinessType).text.isEmpty() || mccCode.isNullOrBlank()) {
                    Toast.makeText(this, "请选择行业类型", Toast.LENGTH_SHORT).show()
                    return
                }
                step += 1
                updateStepView(step)
            }
            // Step 2 advances without checks. The ID photos and recognised fields are enforced
            // only by the button state.
            2 -> {
                step += 1
                updateStepView(step)
            }
            3 -> {
                // Step 3 does not advance further. It sends the whole form, and the screen only
                // closes on success.
                submitMerchantInfo()
            }
        }
    }

    /**
     * 核对银行卡卡号
     */
    private fun checkBankCardNumber() {
        // The trimmed card number must pass the bank-card pattern before any network request. On
        // success the lookup result arrives in `onBankInfoLoaded`.
        val cardNo = findViewById<EditText>(R.id.etCardNumber).text.toString().trim()
        if (!RegexValidator.isBankCard(cardNo)) {
            Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show()
            return
        }
        presenter.queryBankInfo(ParamServiceProvider.instance.getParamService().queryCardInfo(cardNo))
    }

    /**
     * 提交商户信息
     */
    private fun submitMerchantInfo() {
        // Gathers every step's values into one request. Several fields reuse one input: phone for
        // the header, bank and user mobile; recognised name for the ID name, account name and
        // contact; email for both email fields; merchant name for the shop and sign names.
        val paramService = ParamServiceProvider.instance.getParamService()
        val appKey = ShopInfoStore.appKey
        // Throws if no shop number is stored. The `!!` on area and industry below throw the same
        // way if those were never chosen.
        val shopNo = ShopInfoStore.shopNo!!
        val headerMobile = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etPhone).text.toString())
        val headerIdCardName = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etIdCardRecogniseName).text.toString())
        val headerIdCardNo = FieldFormatter.formatFiled(findViewById<TextView>(R.id.tvIdCardRecogniseNumber).text.toString())
        val idCardFrontImgUrl = certFrontUrl
        val idCardBackImgUrl = certBackUrl
        val headerIdCardAddress = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etIdCardRecogniseArea).text.toString())
        val legalIdCardStart =  certStartTime
        val legalIdCardExpire = certEndTime
        // Area codes are left-padded with zeros to six characters, for example "4401" becomes
        // "004401". A code that is already six or more characters long is unchanged.
        val bankProvi = province!!.code.padStart(6,'0')
        val bankCity = city!!.code.padStart(6,'0')
        val bankArea = county!!.code.padStart(6,'0')
        val bankCardNo = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etCardNumber).text.toString())
        val bankMobile = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etPhone).text.toString())
        val bankAccountName = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etIdCardRecogniseName).text.toString())
        val bankNoName = FieldFormatter.formatFiled(findViewById<TextView>(R.id.tvCardBankName).text.toString())
        val bankBranchName = FieldFormatter.formatFiled(findViewById<TextView>(R.id.tvBranchName).text.toString())
        val bankBranchNo = branchNo
        val bankNoId = bankNo
        val bankCardImgUrl = bankCardUrl
        val shopAddress = findViewById<EditText>(R.id.etAddress).text.toString().trim()
        val shopName = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etMerchantName).text.toString())
        val shopShortName = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etMerchantShortName).text.toString())
        // Step 1 refuses to advance with a blank `mccCode`, and `mccFullName` is set in the same
        // picker callback, so both are present by step 3.
        val mcc = mccCode!!
        val contractEmail = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etEmail).text.toString())
        val bankProviName = province!!.name
        val bankCityName =  city!!.name
        val mccName = mccFullName!!
        // The business-area values come from area type 1 and are kept apart from the bank-account
        // area used for `bankProvi` above.
        val contractProvi = manageProvince!!.code.padStart(6,'0')
        val contractProviName = manageProvince!!.name
        val contractCity = manageCity!!.code.padStart(6,'0')
        val contractCityName = manageCity!!.name
        val contractArea = manageCounty!!.code.padStart(6,'0')
        val contractAreaName = manageCounty!!.name
        val signName = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etMerchantName).text.toString())
        val contacts = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etIdCardRecogniseName).text.toString())
        val contactsEmail = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etEmail).text.toString())
        val userMobile = FieldFormatter.formatFiled(findViewById<EditText>(R.id.etPhone).text.toString())
        val userNature = "11"
        val userAddress = findViewById<EditText>(R.id.etAddress).text.toString().trim()
        // Arguments are positional, so their order must match `addMerchant`'s parameters. The ID
        // front URL is passed twice, once as `idCardFrontImgUrl` and again as the last argument.
        val param = paramService.addMerchant(appKey,
                shopNo,
                "T",
                headerMobile,
                headerIdCardName,
                headerIdCardNo,
                idCardFrontImgUrl,
                idCardBackImgUrl,
                headerIdCardAddress,
                legalIdCardStart,
                legalIdCardExpire,
                bankProvi,
                bankCity,
                bankArea,
                bankCardNo,
                bankMobile,
                "BU",
                bankAccountName,
                bankNoName,
                bankBranchName,
                bankBranchNo,
                bankNoId,
                bankCardImgUrl,
                shopAddress,
                shopName,
                shopShortName,
                mcc,
                contractEmail,
                bankProviName,
                bankCityName,
                mccName,
                contractProvi,
                contractProviName,
                contractCity,
                contractCityName,
                contractArea,
                contractAreaName,
                signName,
                contacts,
                contactsEmail,
                userMobile,
                userNature,
                userAddress,
                certFrontUrl)
        // Stores the returned merchant code for later screens, then replaces this screen with the
        // audit page in the "REGING" state.
        presenter.submitReceipt(param) { t ->
            //这里要将商店编码存起来
            ShopInfoStore.xinshanshopNo = t.merchantCode
            startActivity<MerchantInfoAuditActivity>("shopStatus" to "REGING")
            finish()
        }
    }

    /**
     * Exactly one step container is visible for `mStep` 1..3, and the agreement row appears only
     * on step 3. The header image and button label follow the step, with "提交" on the last one.
     */
    protected open fun updateStepView(mStep: Int) {
        findViewById<View>(R.id.llBaseMerchantInfoStep1).visible(mStep == 1)
        findViewById<View>(R.id.llBaseMerchantInfoStep2).visible(mStep == 2)
        findViewById<View>(R.id.llBaseMerchantInfoStep3).visible(mStep == 3)
        findViewById<LinearLayout>(R.id.ll_agreement).visible(mStep == 3)
        // Re-checking here makes the button reflect the new step's fields straight away, including
        // after moving back.
        updateSubmitButton(mStep)
        when (mStep) {
            1 -> {
                findViewById<ImageView>(R.id.ivBaseInfoTop).setImageResource(R.drawable.merchant_info_step1)
                findViewById<Button>(R.id.btnNext).text = "下一步"
            }
            2 -> {
                findViewById<ImageView>(R.id.ivBaseInfoTop).setImageResource(R.drawable.merchant_info_step2)
                findViewById<Button>(R.id.btnNext).text = "下一步"
            }
            3 -> {
                findViewById<ImageView>(R.id.ivBaseInfoTop).setImageResource(R.drawable.merchant_info_step3)
                findViewById<Button>(R.id.btnNext).text = "提交"
            }
        }
    }

    /**
     * Opens the camera or the gallery for whichever image `imageType` names. Results come back in
     * `onActivityResult` as request 101 or 103.
     */
    private fun showImageSourceDialog() {
        // All three permissions must already be granted. Otherwise it only requests them with code
        // 123 and does not reopen this dialog itself.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            alert("选择图片来源") {
                positiveButton("拍照") {
                    val intent = Intent(this@MerchantInfoAuthActivity, AuthCameraActivity::class.java)
                    intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照")
                    intent.putExtra("right_msg", "拍摄身份证照片，尝试对齐边缘")
                    // The camera screen returns the image through `CameraResult` rather than
                    // through the intent, which request 101 reads.
                    startActivityForResult(intent, 101)
                }
                negativeButton("相册") {
                    PhotoUtil.pickPhotoWithSystemIntent(this@MerchantInfoAuthActivity, 103)
                }
            }.show()
        }else{
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    123, Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Handles three request codes: 101 is the camera, 103 is the gallery, and 100 is the branch
     * chooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any non-OK result, for every request code including the branch chooser, shows the
        // photo-failure message and stops.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "拍照上传失败，请重新上传", Toast.LENGTH_SHORT).show()
            return
        }
        when (requestCode) {
            101 -> {
                // An empty Base64 string from the camera uploads nothing and shows no message.
                val imgBase64 = CameraResult.base64
                if (!TextUtils.isEmpty(imgBase64)) {
                    // The file name is the current time as yyyyMMddHHmmss plus ".JPG", so it has
                    // 14 digits before the extension. `shopId` must be stored, or `!!` throws.
                    val body = ParamServiceProvider.instance.getParamService().uploadBase64File(
                        ShopInfoStore.appKey, imageType, "${UDateUtils.formatServerTime(System.currentTimeMillis(), "yyyyMMddHHmmss")}.JPG", imgBase64, ShopInfoStore.shopId!!)
                    presenter.uploadImage(body, CameraResult.bitmap)
                }
            }
            103 -> {
                val data1 = data?.data
                if (null != data1) {
                    handleSelectedImage(data1)
                } else {
                    showToast("获取图片失败")
                }

            }
            // Uses `!!` on the extras, so an OK result without extras throws. The visible branch
            // name and the stored branch code are updated together.
            100 -> {
                findViewById<TextView>(R.id.tvBranchName).text = data?.extras!!.getString("branchname")
                branchNo = data?.extras!!.getString("branchcode")

            }
        }
    }

    /**
     * Fills the part of the form that matches `imageType` at the time the upload finishes. If
     * another photo type was chosen in between, the result lands under the newer type.
     */
    override fun onImageUploaded(bitmap: Bitmap, t: FileUploadResponse) {
        when (imageType) {
            "IDPIC_AUTH" -> {
                findViewById<ImageView>(R.id.reloadCardFront).visible(true)
                findViewById<ImageView>(R.id.idCardFront).let {
                    // Each preview is rotated by 270 degrees, which swaps width and height. For
                    // example, a 1600 by 1000 bitmap becomes 1000 by 1600; the uploaded image
                    // itself is not changed.
                    val w = bitmap.width
                    val h = bitmap.height
                    val matrix = Matrix()
                    matrix.setRotate(270f)
                    val bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
                    it.setImageBitmap(bitmap1)
                }
                findViewById<TextView>(R.id.tvIdCardRecogniseNumber).text = t.idNumber
                findViewById<EditText>(R.id.etIdCardRecogniseName).setText(t.name)
                // A response without a URL keeps any earlier front URL. Step 2's button stays
                // disabled until one is set.
                t.fileUrl?.let {
                    certFrontUrl = it
                }
                findViewById<LinearLayout>(R.id.llRecogniseIdCardName).visible(true)

            }
            "IDPIC_AUTH2" -> {
                findViewById<ImageView>(R.id.reloadCardBack).visible(true)
                findViewById<ImageView>(R.id.idCardBack).let {
                    val w = bitmap.width
                    val h = bitmap.height
                    val matrix = Matrix()
                    matrix.setRotate(270f)
                    val bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
                    it.setImageBitmap(bitmap1)
                }
                findViewById<TextView>(R.id.tvIdCardRecogniseDate).text = t.certStartTime
                findViewById<TextView>(R.id.tvIdCardRecogniseDateEnd).text = t.certEndTime
                t.fileUrl?.let {
                    certBackUrl = it
                }
                // Missing recognised dates are stored as empty strings, which keeps step 2's date
                // checks failing until a date is picked.
                certStartTime = t.certStartTime ?: ""
                certEndTime = t.certEndTime ?: ""
                findViewById<LinearLayout>(R.id.llRecogniseIdCardBack).visible(true)
            }
            else -> {
                // The bank card path fills no text fields. It only keeps the URL, shows the
                // preview and reveals the reload icon.
                t.fileUrl?.let {
                    bankCardUrl = it
                }
                findViewById<ImageView>(R.id.bankCard)?.let {
                    val w = bitmap.width
                    val h = bitmap.height
                    val matrix = Matrix()
                    matrix.setRotate(270f)
                    val bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
                    it.setImageBitmap(bitmap1)
                }
                bankCardReloadView?.visible(true)
            }
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Stores the lookup so the branch chooser can open, and keeps the parent bank number sent with
     * the chooser and the submission.
     */
    override fun onBankInfoLoaded(data: MainBankInfoResponse) {
        bankInfo = data
        findViewById<TextView>(R.id.tvCardBankName).text = data.bankName
        bankNo = data.parentBankNo
    }

    /**
     * 处理选中的图片
     */
    private fun handleSelectedImage(uri: Uri) {
        // Decoding, scaling, compressing and Base64 encoding run off the main thread. Only the
        // upload call is made back on the UI thread.
        showLoadingDialog()
        // Any exception in the background block, such as a null stream or an undecodable image
        // hitting `!!`, closes the loading dialog and shows the failure message.
        doAsync({
            runOnUiThread {
                dismissLoadingDialog()
                ViewUtils.showToast("识别失败，请重新选取照片")
            }
        }) {
            val stream = contentResolver?.openInputStream(uri)

            var bitmap = BitmapUtils.bytes2Bimap(stream?.use { it.readBytes() })!!
            val _height = bitmap.height
            val _width = bitmap.width
            // 尺寸过大时按宽 800 等比缩小
            if (Math.max(_height, _width) > 2000) {
                // For example, a 3000 wide by 4000 tall image exceeds 2000, so the scale is
                // 4000/3000 ≈ 1.33 and the target size is 800 by about 1067. Images of 2000 or
                // less on both sides skip this step.
                val scale = (_height.toFloat() / _width).toDouble()
                bitmap = BitmapUtils.scale(bitmap, 800.0, scale * 800.0)!!
            }

            // The compressed bitmap is both the upload source and what `onImageUploaded` later
            // receives for the preview.
            val scaledBitmap = BitmapUtils.compress(bitmap)
            val bitmapBase64 = FileUtils.toBase64(scaledBitmap?.let { FileUtils.bitmapToBytes(it) })

            uiThread {
                dismissLoadingDialog()
                // An empty encoding stops here with a message and no upload.
                if (bitmapBase64.isNullOrEmpty()) {
                    ViewUtils.showToast("识别失败，请重新选取照片")
                    return@uiThread
                }
                val body = ParamServiceProvider.instance.getParamService().uploadBase64File(
                        ShopInfoStore.appKey, imageType, "${UDateUtils.formatServerTime(System.currentTimeMillis(), "yyyyMMddHHmmss")}.JPG", bitmapBase64, ShopInfoStore.shopId!!)
                presenter.uploadImage(body, scaledBitmap!!)
            }
        }
    }

    /**
     * 选择地区：1 经营地区，2 开户地区
     */
    private fun showAddressPicker(areaType:Int) {
        // Both area types open the same popup. It is pre-filled from the bank-account area when
        // all three parts are set and opens empty otherwise.
        val selectAddressPop = SelectAddressPop()
        selectAddressPop.run {
            setRegionSource(RegionRepository(this@MerchantInfoAuthActivity))
            if (province == null || city == null || county == null) {
                setAddress(null, null, null)
            } else {
                setAddress(province!!, city!!, county!!)
            }
            show(supportFragmentManager, "address")
            this.setOnAddressSelectedListener(object : SelectAddressPop.OnAddressSelectedListener {
                override fun onAddressSelected(provinceP: AreaItem?, cityP: AreaItem?, countyP: AreaItem?, fourthP: AreaItem?) {

                    // Type 1 writes the business area and re-checks the button. Type 2 writes the
                    // bank-account area and the names used by the branch chooser.
                    when(areaType){
                        1->{
                            manageProvince = provinceP
                            manageCity = cityP
                            manageCounty = countyP
                            // The label joins the three names with no separator, for example
                            // province "A", city "B" and county "C" show "ABC".
                            findViewById<TextView>(R.id.tvShopArea).text = "${manageProvince?.name}${manageCity?.name}${manageCounty?.name}"
                            updateSubmitButton(step)
                        }
                        2->{
                            province = provinceP
                            city = cityP
                            county = countyP
                            // Type 2 requires all three levels, because a null level throws on
                            // `!!`.
                            provinceName = provinceP!!.name
                            cityName = cityP!!.name
                            countyName = countyP!!.name
                            findViewById<TextView>(R.id.tvBankBranchArea).text = "$provinceName$cityName$countyName"
                        }
                    }
                }
            })

        }

    }

    /**
     * 展示行业分类选择对话框
     */
    private fun showMccPicker() {
        // Only two levels are shown. Both must be picked, and the second level supplies the stored
        // code.
        MultiPicker<PickerItem>().run {
            setShowThirdLevel(false)
            setDataSource(mccMerchantModel)
            show(supportFragmentManager, "Mcc")
            setOnPickListener(object : MultiPicker.OnPickListener<PickerItem> {
                override fun onPick(first: PickerItem?, second: PickerItem?, third: PickerItem?, fourth: PickerItem?) {
                    // For example, first "A" and second "B" give "A,B", which is both shown and
                    // sent as `mccName`.
                    mccFullName = "${first!!.name},${second!!.name}"
                    findViewById<TextView>(R.id.tvBusinessType).text = mccFullName
                    mccCode = second.mcc
                    updateSubmitButton(step)
                }
            })
        }
    }

    /**
     * Shows a wheel date dialog limited to 100 years before and after today, starting at today.
     * `isEndDate` picks which of the two validity fields receives the chosen date.
     */
    private fun openDatePicker(isEndDate: Boolean) {
        val defaultDate = getDefaultDate(0)
        val defaultDate1 = getDefaultDate(1)
        val datePicker = DateTimeWheelDialog(this)
        datePicker.show()
        datePicker.setCancelButton("取消", null)
        //日期选择
        datePicker.setOKButton("确定", object : DateTimeWheelDialog.OnOkOrCancelClickListener {
            override fun callBack(v: View, selectedDate: Date, type: Int): Boolean {
            // Callback type 2 also clears `startDate` and stores the selection as yyyyMMdd in
            // `endDate`. Every type shows and stores the date as yyyy-MM-dd.
            when (type) {
                2 -> {
                    dateFormat = SimpleDateFormat("yyyyMMdd")
                    displayDateFormat = SimpleDateFormat("yyyy-MM-dd")
                    startDate = ""
                    endDate = dateFormat?.format(selectedDate)!!
                }
                else -> {
                    dateFormat = SimpleDateFormat("yyyyMMdd")
                    displayDateFormat = SimpleDateFormat("yyyy-MM-dd")
                }
            }
            // Writes both the label and the value sent on submit, then closes the dialog.
            if (!isEndDate){
                findViewById<TextView>(R.id.tvIdCardRecogniseDate).text = displayDateFormat?.format(selectedDate)
                certStartTime = "${displayDateFormat?.format(selectedDate)}"
                datePicker.dismiss()
            }else{
                findViewById<TextView>(R.id.tvIdCardRecogniseDateEnd).text = displayDateFormat?.format(selectedDate)
                certEndTime = "${displayDateFormat?.format(selectedDate)}"
                datePicker.dismiss()
            }
            return false
            }
        })
        // The range and initial selection are applied after the OK listener is attached.
        datePicker.setDateArea(defaultDate, defaultDate1, true)
        datePicker.updateSelectedDate(getDefaultDate(2))
        datePicker.show()
    }

    /**
     * 身份证有效期是否为长期弹窗
     */
    protected fun showLongTermDialog() {
        // "是" marks the card as long-term, showing "长期" and storing the fixed end date. "否" opens
        // the date dialog for the end date instead.
        alert {
            message = "身份证有效期是否为长期？"
            positiveButton("是") { p ->
                p.dismiss()
                findViewById<TextView>(R.id.tvIdCardRecogniseDateEnd).text = "长期"
                certEndTime = "2099-12-31"
            }
            negativeButton("否") { n ->
                n.dismiss()
                openDatePicker(true)
            }
        }.show()
    }

    /**
     * 获取设置日历的默认时间
     * 0：最小时间  1：最大时间 2：当前时间
     */
    protected fun getDefaultDate(type: Int): Date {
        // Type 0 returns now minus 100 years and type 1 now plus 100 years. Type 2, or any other
        // value, returns the current moment, since adding 0 months changes nothing.
        var calendar = Calendar.getInstance()
        val nowDate = Date()
        when (type) {
            0 -> {
                calendar.time = nowDate
                calendar.add(Calendar.YEAR, -100)
            }
            1 -> {
                calendar = Calendar.getInstance()
                calendar.time = nowDate
                calendar.add(Calendar.YEAR, 100)
            }
            2 -> {
                calendar = Calendar.getInstance()
                calendar.time = nowDate
                calendar.add(Calendar.MONTH, 0)
            }
        }
        return calendar.time
    }

    /**
     * Computes whether Next is enabled for `mStep`. Step 1 needs all of its fields including
     * email, step 2 needs the recognised fields plus both ID URLs, and step 3 needs card, bank,
     * branch, phone and the agreement. Any other step disables it.
     */
    protected open fun updateSubmitButton(mStep: Int) {
        val isEnable = when (mStep) {
            1 -> {
                findViewById<EditText>(R.id.etMerchantName).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.etMerchantShortName).text.isNotEmpty() &&
                        findViewById<TextView>(R.id.tvShopArea).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.etAddress).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.etEmail).text.isNotEmpty() &&
                        findViewById<TextView>(R.id.tvBusinessType).text.isNotEmpty()
            }
            2 -> {
                findViewById<EditText>(R.id.etIdCardRecogniseName).text.isNotEmpty() &&
                        findViewById<TextView>(R.id.tvIdCardRecogniseNumber).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.etIdCardRecogniseArea).text.isNotEmpty() &&
                        findViewById<TextView>(R.id.tvIdCardRecogniseDate).text.isNotEmpty() &&
                        findViewById<TextView>(R.id.tvIdCardRecogniseDateEnd).text.isNotEmpty() &&
                        certBackUrl.isNotEmpty() &&
                        certFrontUrl.isNotEmpty()
            }
            3 -> {
                findViewById<EditText>(R.id.etCardNumber).text.isNotEmpty() &&
                        findViewById<TextView>(R.id.tvCardBankName).text.isNotEmpty() &&
                        findViewById<TextView>(R.id.tvBranchName).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.etPhone).text.isNotEmpty() &&
                        findViewById<AppCompatCheckBox>(R.id.cbAgreement).isChecked
            }
            else -> {
                false
            }

        }

        // The button's enabled state is the only gate for steps 2 and 3, since `submitStep` does
        // not re-check them.
        findViewById<Button>(R.id.btnNext).isEnabled = isEnable
    }

    override fun showToast(string: String?) {
        // A null message is ignored and shows no toast.
        string?.let {
            Toast.makeText(this, string, Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.merchant_info_auth
    }
}
