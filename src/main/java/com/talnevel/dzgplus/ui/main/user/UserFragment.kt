/*
 * Shows the merchant's account page: it reads cached shop and account values to fill in the name,
 * masked phone and VIP tag, and asks the server whether to show the wallet, combined wallet,
 * insurance and live-check entries. Creation inflates the layout, looks up the views, binds one
 * shared click listener and registers for sticky EventBus messages. The lazy load step then
 * refreshes the cached info and sends the withdraw-param, deposit-state and shop-info requests,
 * whose callbacks toggle entry visibility. Clicks are routed in onClick by view identity, and most
 * navigations are wrapped in an Action handed to FlowLauncher's runAllChecks. The deposit response
 * is cached in AccountInfo and checked again when the live-check row is tapped, which then goes
 * through an EasyPermissions request before opening the check screen.
 */
package com.talnevel.dzgplus.ui.main.user

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import viewext.ViewVisibility
import com.squareup.picasso.Picasso
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.base.LazyFragment
import com.talnevel.baselib.event.model.MessageEvent
import com.talnevel.dzgplus.AppConstants
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.api.BillRequests
import com.talnevel.dzgplus.data.api.HomeApi
import com.talnevel.dzgplus.data.api.HomeRepository
import com.talnevel.dzgplus.data.api.ShopModel
import com.talnevel.dzgplus.data.api.ShopServiceImpl
import com.talnevel.dzgplus.data.bean.ServiceItem
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.cache.AppConfig
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.cache.SwitchStore
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse
import com.talnevel.dzgplus.data.response.ShopInfoResponse
import com.talnevel.dzgplus.data.response.WithdrawParamResponse
import com.talnevel.dzgplus.global.DzgPlusApplication
import com.talnevel.dzgplus.global.H5Launcher
import com.talnevel.dzgplus.service.FlowLauncher
import com.talnevel.dzgplus.service.chain.Action
import com.talnevel.dzgplus.ui.account.card.ReceiveCardActivity
import com.talnevel.dzgplus.ui.account.customerService.CustomerServiceActivity
import com.talnevel.dzgplus.ui.account.userInfo.UserInfoActivity
import com.talnevel.dzgplus.ui.account.wallet.CombinedWalletActivity
import com.talnevel.dzgplus.ui.account.wallet.WalletActivity
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.dataRecharge.DataRechargeActivity
import com.talnevel.dzgplus.ui.integral.IntegralActivity
import com.talnevel.dzgplus.ui.main.home.HomeFragment
import com.talnevel.dzgplus.ui.security.InsuranceV2Activity
import com.talnevel.dzgplus.ui.settings.SettingsActivity
import com.talnevel.dzgplus.ui.terminal.ChooseBindTypeActivity
import com.talnevel.dzgplus.ui.terminal.MyTerminalInfoActivity
import com.talnevel.dzgplus.ui.webview.AppUrls
import com.talnevel.dzgplus.ui.webview.CommonH5Activity
import com.talnevel.dzgplus.ui.webview.WillingNucleusActivity
import com.talnevel.dzgplus.utils.PhoneDialer
import com.talnevel.dzgplus.utils.view.FluxServiceFlags
import com.talnevel.dzgplus.utils.view.ImageLoader
import com.talnevel.dzgplus.utils.view.ViewUtils
import com.talnevel.dzgplus.utils.widget.CircleTransform
import com.talnevel.dzgplus.widget.dialog.DialogHelper
import com.talnevel.dzgplus.widget.dialog.HotlineDialog
import com.talnevel.klehb.R
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.fragment_user.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as its own click listener for every entry row, and as the EasyPermissions callback for the
 * camera and storage request made before the live check.
 */
class UserFragment : LazyFragment(), View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Its visibility comes from the shopCashbackFlag returned by loadCashBackStatus, not from the
     * cached store.
     */
    private var walletLayout: RelativeLayout? = null
    private var terminalLayout: RelativeLayout? = null    //终端设备
    private var userInfoLayout: RelativeLayout? = null    //个人信息
    private var accountCardLayout: RelativeLayout? = null    //接收卡
    private var membersLayout: RelativeLayout? = null    //vip会员
    private var rateLayout: RelativeLayout? = null    //我的费率
    private var limitLayout: RelativeLayout? = null    //我的额度
    private var settingsLayout: RelativeLayout? = null    //设置
    private var serviceLayout: RelativeLayout? = null   //客户服务
    private var dataServiceLayout: RelativeLayout? = null//卡流量
    /**
     * Hidden at creation and hidden again when a MessageEvent with code 402 arrives; nothing here
     * shows it.
     */
    private var depositStatusText: TextView? = null
    private var integralLayout: RelativeLayout? = null
    private var shopNameText: TextView? = null
    private var shopPhoneText: TextView? = null

    private var insuranceLayout: RelativeLayout? = null

    private var vipTagImage: ImageView? = null//vip标识
    private var avatarImage: ImageView? = null//头像图片

    private var bodyCheckLayout: RelativeLayout? = null//活体检测
    private var cashBackLayout: RelativeLayout? = null//刷够返奖励

    //合并钱包
    private var combinedWalletLayout: RelativeLayout? = null

    /**
     * Built on the first showServiceDialog call and reused, so the item list and listener are set
     * only once.
     */
    private var serviceDialog: HotlineDialog? = null

    companion object {
        private const val REQUEST_PERMISSION_CODE = 1001
    }

    override fun onLazyCreate(savedState: Bundle?) {
        super.onLazyCreate(savedState)
        setContentView(layoutInflater.inflate(R.layout.fragment_user, null))
        // Must run before bindClickListeners and the visibility calls below, because those read
        // the fields set here; if the fields are still null, the ?. calls silently do nothing.
        initView()
        //注册eventbus
        EventBus.getDefault().registerSticky(this)
        // 绑定点击事件
        bindClickListeners()
        // 根据开关隐藏卡流量入口
        if (FluxServiceFlags.shouldHideFluxServiceFragment(this)) {
            // The flag check gets the fragment itself; when it passes, the data-recharge row is
            // hidden for the whole life of this view.
            dataServiceLayout?.let { ViewUtils.hide(it) }
        }
        // 隐藏积分入口
        integralLayout?.let { ViewUtils.hide(it) }
        // Deposit status text starts hidden; the only later change here is the 402 event, which
        // hides it again.
        depositStatusText?.let { ViewUtils.hide(it) }
        // 按当前配置刷新保险入口显示
        loadInsuranceSwitch()

        // This is only an initial state: loadDepositStatus, run from onLazyLoad, shows or hides
        // the same row again from the server's answer.
        if (AppConstants.instance.canUseDeposit()) {
            bodyCheckLayout?.let { ViewUtils.show(it) }
        } else {
            bodyCheckLayout?.let { ViewUtils.hide(it) }
        }

    }

    /**
     * The ids are bound to fields once; every later method reaches the views only through these
     * fields, except the cash-back check below, which uses the synthetic accessor for the same id.
     */
    private fun initView() {
        dataServiceLayout = contentView.findViewById(R.id.rlDataService)
        integralLayout = contentView.findViewById(R.id.rlintegral)
        walletLayout = contentView.findViewById(R.id.rlUserWallet)
        userInfoLayout = contentView.findViewById(R.id.rlUserInfo)
        terminalLayout = contentView.findViewById(R.id.rlUserTerminal)
        accountCardLayout = contentView.findViewById(R.id.rlUserAccountCard)
        membersLayout = contentView.findViewById(R.id.rlUserMembers)
        rateLayout = contentView.findViewById(R.id.rlUserRate)
        limitLayout = contentView.findViewById(R.id.rlUserLimit)
        settingsLayout = contentView.findViewById(R.id.rlUserSettings)
        serviceLayout = contentView.findViewById(R.id.rlUserService)
        insuranceLayout = contentView.findViewById(R.id.rlUserInsurance)
        depositStatusText = contentView.findViewById(R.id.tvDepositStatus)
        shopNameText = contentView.findViewById(R.id.tvShopName)
        shopPhoneText = contentView.findViewById(R.id.tvShopPhone)
        vipTagImage = contentView.findViewById(R.id.iv_vip_tag)
        avatarImage = contentView.findViewById(R.id.ivAvatar)
        bodyCheckLayout = contentView.findViewById(R.id.rlBaidu)
        cashBackLayout = contentView.findViewById(R.id.rlCashBack)
        combinedWalletLayout = contentView.findViewById(R.id.rlUserWalletHeBing)//合并钱包

        // The cash-back row is shown only when both cached values equal "1"; for example switch
        // "1" and award "0" hides it, and switch "0" hides it whatever the award is.
        if (SwitchStore.getTargetSwitch() == "1") {
            if (AppConfig.getAwardStatus() == "1") {
                contentView.rlCashBack?.let { ViewUtils.show(it) }
            } else {
                contentView.rlCashBack?.let { ViewUtils.hide(it) }
            }
        } else {
            contentView.rlCashBack?.let { ViewUtils.hide(it) }
        }

        //合并
        if (ShopInfoStore.mergeAmount == "1") {
            combinedWalletLayout?.let { ViewUtils.show(it) }
        } else {
            combinedWalletLayout?.let { ViewUtils.hide(it) }
        }
    }

    /**
     * Each row gets the same listener, and onClick tells them apart by reference, so a new row
     * needs both a line here and a branch there.
     */
    private fun bindClickListeners() {
        walletLayout?.setOnClickListener(this)
        terminalLayout?.setOnClickListener(this)
        userInfoLayout?.setOnClickListener(this)
        accountCardLayout?.setOnClickListener(this)
        membersLayout?.setOnClickListener(this)
        rateLayout?.setOnClickListener(this)
        limitLayout?.setOnClickListener(this)
        settingsLayout?.setOnClickListener(this)
        serviceLayout?.setOnClickListener(this)
        dataServiceLayout?.setOnClickListener(this)
        insuranceLayout?.setOnClickListener(this)
        integralLayout?.setOnClickListener(this)
        vipTagImage?.setOnClickListener(this)
        bodyCheckLayout?.setOnClickListener(this)
        cashBackLayout?.setOnClickListener(this)
        combinedWalletLayout?.setOnClickListener(this)
    }

    /**
     * Fires three independent requests with no ordering between their callbacks; each callback
     * touches a different row, so the order does not matter.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        refreshUserInfo()
        loadDepositStatus()
        loadMergeAmount()

    }

    /**
     * 根据 vipStatus 和 vipType 更新 VIP 标识图标
     * - 如果 showEquityFlag == "0"，隐藏标识
     * - vipStatus == "0" 或 "2": vipType == "svip" -> ic_svip_tag_pass, vipType == "vip" -> ic_vip_tag_pass
     * - vipStatus == "1": vipType == "svip" -> ic_svip_tag, vipType == "vip" -> ic_vip_tag
     */
    private fun updateVipTag() {
        // 检查是否显示等级标识
        if (ShopInfoStore.showEquityFlag == "0") {
            // With the flag "0" the tag is hidden and the status checks below are skipped.
            vipTagImage?.let { ViewVisibility.setVisible(it, false) }
            return
        }

        // Any vipStatus other than "0", "1" or "2", and any vipType other than "svip" or "vip",
        // leaves whatever image the tag already had while still making it visible.
        vipTagImage?.let { ViewVisibility.setVisible(it, true) }

        val vipStatus = ShopInfoStore.vipStatus
        val vipType = ShopInfoStore.vipType

        when (vipStatus) {
            "0" -> {
                // 显示 pass 图标
                if (vipType == "svip") {
                    vipTagImage?.setImageResource(R.drawable.ic_svip_tag_pass)
                }
                if (vipType == "vip") {
                    vipTagImage?.setImageResource(R.drawable.ic_vip_tag_pass)
                }
            }
            "1" -> {
                // 使用普通图标
                if (vipType == "svip") {
                    vipTagImage?.setImageResource(R.drawable.ic_svip_tag)
                }
                if (vipType == "vip") {
                    vipTagImage?.setImageResource(R.drawable.ic_vip_tag)
                }
            }
            "2" -> {
                // 显示 pass 图标
                if (vipType == "svip") {
                    vipTagImage?.setImageResource(R.drawable.ic_svip_tag_pass)
                }
                if (vipType == "vip") {
                    vipTagImage?.setImageResource(R.drawable.ic_vip_tag_pass)
                }
            }
        }
    }

    /**
     * 刷新用户信息显示，使用缓存的店铺信息
     */
    private fun refreshUserInfo() {
        // 头像使用默认图片
        Picasso.get()
            .load(R.drawable.ic_default_avatar)
            .transform(CircleTransform())
            .into(avatarImage)

        // 优先使用店铺名称作为显示名
        val shopName = ShopInfoStore.shopName
        // Falls back to the cached phone number when no shop name is cached, so the name line may
        // show the unmasked number.
        if (shopName != null) {
            shopNameText?.text = shopName
        } else {
            shopNameText?.text = AppConfig.getPhoneNumber()
        }

        // 手机号脱敏显示
        shopPhoneText?.text = AppConfig.getPhoneNumber()?.let {
            // Keeps the first 3 and last 4 characters: "12345678901" (11 chars) becomes
            // "123****8901"; with exactly 7 characters the range is empty and "1234567" becomes
            // "123****4567".
            if (it.length >= 7) {
                it.replaceRange(3, it.length - 4, "****")
            } else {
                it
            }
        }

        // 按 shopCashbackFlag 控制钱包入口
        loadCashBackStatus()

        // 更新 VIP 标识
        updateVipTag()
    }

    /**
     * 查询 shopCashbackFlag 并控制钱包入口显隐
     * 只有当 shopCashbackFlag == "1" 时才显示钱包入口
     */
    private fun loadCashBackStatus() {
        // Without a cached shopId no request is made, and the wallet row keeps its layout
        // visibility.
        val shopId = ShopInfoStore.shopId ?: return
        val param = ParamServiceProvider.instance
            .getParamService()
            .buildWithdrawParam(shopId)

        // The response sets walletLayout directly through visibility rather than ViewUtils; an
        // error hides the row.
        dayBookModel.getWithdrawParam(param, object : ResponseCallback<WithdrawParamResponse> {
            override fun onSuccess(response: WithdrawParamResponse) {
                // 只有当 shopCashbackFlag == "1" 时才显示入口
                if (response.shopCashbackFlag == "1") {
                    walletLayout?.visibility = View.VISIBLE
                } else {
                    walletLayout?.visibility = View.GONE
                }
            }

            override fun onError(throwable: ApiException) {
                // 接口失败时隐藏入口
                walletLayout?.visibility = View.GONE
            }

            override fun onSubscribe(disposable: io.reactivex.disposables.Disposable) {
            }
        })
    }

    /**
     * 查询保证金状态，控制活体检测入口显隐并缓存结果
     */
    private fun loadDepositStatus() {
        val shopNo = AccountInfo.merchantNo
        // The request goes out only for a non-null, non-empty merchant number; otherwise the row
        // keeps the state set in onLazyCreate.
        if (shopNo != null && shopNo.isNotEmpty()) {
            val param = ParamServiceProvider.instance
                .getParamService()
                .buildDepositStateParam(
                    ShopInfoStore.shopId.toString(),
                    AccountInfo.merchantNo
                )

            //查询店铺和通道当前保证金状态
            shopModel.queryShopDepositState(
                param,
                object : ResponseCallback<ShopDepositStateResponse> {
                    override fun onSubscribe(disposable: io.reactivex.disposables.Disposable) {

                    }

                    override fun onSuccess(response: ShopDepositStateResponse) {
                        // All four strings must match together: video switch on, deposit marked,
                        // deposit status "0" and face auth "0"; any other mix hides the row.
                        if (
                            response.videoSwitch == "1" &&
                            response.depositMark == "1"&&
                            response.depositStatus == "0" &&
                            response.faceAuthFlag=="0"  ) {
                            bodyCheckLayout?.let { ViewUtils.show(it) }
                        } else {
                            bodyCheckLayout?.let { ViewUtils.hide(it) }
                        }

                        // The cache is what the live-check click checks again, so a tap only works
                        // after one successful response has stored matching values.
                        AccountInfo.depositAmount = response.depositAmount
                        AccountInfo.faceAuthFlag = response.faceAuthFlag
                        AccountInfo.depositStatus = response.depositStatus
                        AccountInfo.depositMark = response.depositMark
                        AccountInfo.kuangshi = response.kuangshi
                        AccountInfo.videoSwitch = response.videoSwitch

                    }

                    // Errors neither change the row nor clear the values cached by an earlier
                    // success.
                    override fun onError(throwable: ApiException) {
                    }
                }
            )
        }
    }

    override fun onClick(v: View?) {
        // VIP 标识点击：跳转 H5
        if (v == vipTagImage) {
            // The VIP tag is handled before the when block and returns, so it never goes through
            // runAllChecks.
            val intent = Intent(context, CommonH5Activity::class.java)
            val vipStatus = ShopInfoStore.vipStatus

            // Status "2" opens the introduction page, "0" opens the sign-up page, and everything
            // else, including "1" and null, opens the member area page; each adds the shop number,
            // name and type through buildVipParams.
            when (vipStatus) {
                "2" -> {
                    // 跳转 VIP 介绍页
                    intent.putExtra("url", "https://h5.merchant.example/sxzs/dist/#/memberBenefit/vipIntroduction?from=1" + HomeFragment.Companion.buildVipParams(
                        ShopInfoStore.shopNo,
                        ShopInfoStore.shopName,
                        ShopInfoStore.vipType
                    ))
                }
                "0" -> {
                    // 跳转开通页
                    intent.putExtra("url", "https://h5.merchant.example/sxzs/dist/#/memberBenefit/openvip?from=1" + HomeFragment.Companion.buildVipParams(
                        ShopInfoStore.shopNo,
                        ShopInfoStore.shopName,
                        ShopInfoStore.vipType
                    ))
                }
                else -> {
                    // 跳转 VIP 专区页
                    intent.putExtra("url", "https://h5.merchant.example/sxzs/dist/#/memberBenefit/viparea?from=1" + HomeFragment.Companion.buildVipParams(
                        ShopInfoStore.shopNo,
                        ShopInfoStore.shopName,
                        ShopInfoStore.vipType
                    ))
                }
            }
            startActivity(intent)
            return
        }

        when {
            // Each wrapped entry opens its screen only from the Action's call(), so whether and
            // when it opens is left to runAllChecks; activity!! throws if the fragment is
            // detached.
            v === walletLayout -> {
                val action = object : Action {
                    override fun call() {
                        startActivity<WalletActivity>()
                    }
                }
                FlowLauncher.INSTANCE.runAllChecks(action, activity!!)
            }
            v === combinedWalletLayout -> {
                //合并钱包
                val action = object : Action {
                    override fun call() {
                        startActivity<CombinedWalletActivity>()
                    }
                }
                FlowLauncher.INSTANCE.runAllChecks(action, activity!!)
            }
            v === terminalLayout -> {
                val action = object : Action {
                    override fun call() {
                        // hasTerminal() is compared with true, so both false and null lead to the
                        // bind-type screen.
                        if (AccountInfo.hasTerminal() == true) {
                            startActivity<MyTerminalInfoActivity>()
                        } else {
                            startActivity<ChooseBindTypeActivity>()
                        }
                    }
                }
                FlowLauncher.INSTANCE.runAllChecks(action, activity!!)

            }
            v === accountCardLayout -> {
                val action = object : Action {
                    override fun call() {
                        startActivity<ReceiveCardActivity>()
                    }
                }
                FlowLauncher.INSTANCE.runAllChecks(action, activity!!)
            }
            v === membersLayout -> {
                val action = object : Action {
                    override fun call() {
                        // The page address is the member URL plus shopId and appType query values;
                        // the title passed is empty.
                        val activityUrl = AppUrls.INSTANCE.getMemberActivityUrl() + "?shopId=" + ShopInfoStore.shopId + "&appType=dzgplus"
                        H5Launcher.INSTANCE.openWebPage(context!!, "", activityUrl)
                    }

                }
                FlowLauncher.INSTANCE.runAllChecks(action, activity!!)
            }
            v === userInfoLayout -> {
                val action = object : Action {
                    override fun call() {
                        startActivity<UserInfoActivity>()
                    }

                }
                FlowLauncher.INSTANCE.runAllChecks(action, activity!!)
            }
            v === rateLayout -> {
                val action = object : Action {
                    override fun call() {
                        // Adds shopId and odName to the rate URL and opens it with its own title.
                        val rateUrl = AppUrls.INSTANCE.getRateUrl() + "?shopId=" + ShopInfoStore.shopId + "&odName=" +
                                "klhb"
                        H5Launcher.INSTANCE.openWebPage(context!!, "我的费率", rateUrl)
                    }

                }

                FlowLauncher.INSTANCE.runAllChecks(action, activity!!)

            }
            v === limitLayout -> {
                val action = object : Action {
                    override fun call() {
                        // Only shopId is added to the limit URL.
                        val limitUrl = AppUrls.INSTANCE.getLimitUrl() + "?shopId=" +
                                ShopInfoStore.shopId
                        H5Launcher.INSTANCE.openWebPage(context!!, "我的额度", limitUrl)
                    }

                }
                FlowLauncher.INSTANCE.runAllChecks(action, activity!!)
            }
            v === dataServiceLayout -> {
                val action = object : Action {
                    override fun call() {
                        startActivity<DataRechargeActivity>()
                    }
                }
                FlowLauncher.INSTANCE.runAllChecks(action, activity!!)
            }
            v === serviceLayout -> {
                //指定渠道弹出客服电话选择框
                if ("klhb" == "sxzfhpos" || "klhb" == "sxzfm" ||
                    "klhb" == "sxzfmn" || "klhb" == "sxzfp") {
                    showServiceDialog()
                } else {
                    // Opens the customer service screen directly, without the runAllChecks
                    // wrapper.
                    startActivity<CustomerServiceActivity>()
                }
            }
            // Settings, insurance and integral open directly, with no checks.
            v === settingsLayout -> {
                startActivity<SettingsActivity>()
            }
            v === insuranceLayout -> {
                startActivity<InsuranceV2Activity>()
            }

            v === integralLayout -> {
                startActivity<IntegralActivity>()
            }

            v === bodyCheckLayout -> {
                // Checks the values cached by loadDepositStatus rather than the row's visibility,
                // so a row shown by canUseDeposit does nothing until a matching deposit response
                // has been cached.
                if (AccountInfo.videoSwitch == "1" && AccountInfo.depositMark == "1" &&
                    AccountInfo.depositStatus == "0" && AccountInfo.faceAuthFlag == "0") {
                    jumpToBodyCheck()
                }
            }

            v === cashBackLayout -> {
                //刷够返奖励
                val action = object : Action {
                    override fun call() {
                        // The page address carries the cached access token and shop number as
                        // query values and is opened in CommonH5Activity with url and title
                        // extras.
                        val url = "https://h5.merchant.example/external-H5/#/brushRewards?Authorization=" + AppConfig.getAccessToken() + "&shopNo=" + ShopInfoStore.shopNo
                        context?.startActivity<CommonH5Activity>(
                            "url" to url,
                            "title" to "刷够返奖励"
                        )

                    }

                }
                FlowLauncher.INSTANCE.runAllChecks(action, activity!!)
            }
        }
    }

    /**
     * 跳转意愿核身页面，先做权限检测
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_CODE)
    private fun jumpToBodyCheck() {
        // Opens the check screen only when all five permissions are already held; otherwise it
        // asks for them and relies on the annotation to call this method again after they are
        // granted.
        if (EasyPermissions.hasPermissions(
                requireContext(),
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            startActivity<WillingNucleusActivity>()
        } else {
            // The rationale string is shown before the system prompt; the result comes back
            // through onRequestPermissionsResult to the callbacks below.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_camera_storage),
                REQUEST_PERMISSION_CODE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * 读取最新的保险开关并控制入口显隐
     * 仅在本开关为 true 时展示保险入口
     */
    private fun loadInsuranceSwitch() {
        // Without a cached shopId the insurance row is never changed from its layout state.
        val shopId = ShopInfoStore.shopId ?: return
        val param = ParamServiceProvider.instance
            .getParamService()
            .buildInsuranceParam("klhb", shopId)


        adShowModel.getInsuranceSwitch(
            param,
            object : ResponseCallback<InsuranceSwitchResponse?> {
                override fun onSubscribe(disposable: io.reactivex.disposables.Disposable) {

                }

                // A null response and a false switch both hide the row; only a non-null response
                // whose switch status is true shows it.
                override fun onSuccess(response: InsuranceSwitchResponse?) {
                    if (response != null) {
                        if (response.isSwithcStatus()) {
                            insuranceLayout?.let { ViewUtils.show(it) }
                        } else {
                            insuranceLayout?.let { ViewUtils.hide(it) }
                        }
                    } else {
                        insuranceLayout?.let { ViewUtils.hide(it) }
                    }
                }

                override fun onError(throwable: ApiException) {
                    val message = throwable.msg
                    // Only a toast is shown on failure; requireActivity throws if the fragment has
                    // been detached by then.
                    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
                }

            }
        )
    }


    private fun showServiceDialog() {
        if (serviceDialog == null) {
            // show() is called once inside apply before the title and items are set, and again
            // below; later calls only re-show the cached dialog.
            serviceDialog = HotlineDialog(activity!!).apply {
                show()
                setTitle(false, "")
                setCanceledOnTouchOutside(true)
                setItems(phoneList)
                setOnOptionSelectedListener(object : HotlineDialog.OnOptionSelectedListener {
                    override fun onOptionSelected(item: ServiceItem, index: Int) {
                        // Id 100 (the hotline row of phoneList) opens a confirmation dialog, 101
                        // dials a fixed number directly, and any other id does nothing.
                        when (item.id) {
                            100 -> {
                                buildHotlineDialog(item)
                            }
                            101 -> {
                                PhoneDialer.dial(activity!!, "1500000000")
                            }
                            else -> {
                            }
                        }
                    }
                })
            }
        }
        serviceDialog?.show()
    }

    private fun buildHotlineDialog(item: ServiceItem?) {
        // The hotline text is the item's spannable with its first two characters dropped; a null
        // item or spannable gives an empty string.
        val hotline = item?.spannableText?.let { spannable ->
            spannable.subSequence(2, spannable.length).toString()
        } ?: ""

        DialogHelper.show {
            this.activity = this@UserFragment.activity
            content = "\n客服热线\n拨打 ${hotline} \n "
            negativeText = "取消"
            positiveText = "呼叫"
            // The call happens only when the positive button is confirmed.
            onConfirm = { callPhone(hotline) }
        }
    }

    private fun callPhone(phone: String) {
        // The host activity must be a UenBaseActivity, or the cast throws; 122 is the request code
        // given to the dialer's permission request.
        PhoneDialer.dialWithPermission(activity as UenBaseActivity, phone, 122)
    }

    /**
     * The three request helpers are created on first use and get this fragment.
     */
    private val adShowModel: HomeApi by lazy {
        HomeRepository(this)
    }

    private val dayBookModel by lazy {
        BillRequests(this)
    }

    private val shopModel: ShopModel by lazy {
        ShopServiceImpl(this@UserFragment)
    }


    /**
     * Built once on first use: a service-time row, a hotline row with id 100, and a cancel row; it
     * uses the application context, so it does not depend on the fragment being attached.
     */
    private val phoneList by lazy {
        val itemSet = ArrayList<ServiceItem>()

        val context = DzgPlusApplication.appContext!!
        val time = ImageLoader.getString(context, R.string.service_time)
        itemSet.add(
            ServiceItem(text = time)
        )

        if ("400-000-0000".isNotEmpty()) {
            val hotlineText = "电话: 400-000-0000"
            val spannable = SpannableString(hotlineText)
            val app = DzgPlusApplication.appContext!!
            // Colours the text from index 3 to the end with the accent colour, leaving the label
            // before it uncoloured.
            spannable.setSpan(
                ForegroundColorSpan(ImageLoader.getColor(app, R.color.colorAccent)),
                3,
                spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemSet.add(
                ServiceItem(id = 100, spannableText = spannable)
            )
        }

        itemSet.add(
            ServiceItem(text = "取消", textColor = "#FF7231")
        )

        itemSet
    }

    /**
     * Called by EventBus on the main thread for each MessageEvent; because registration was
     * sticky, the last sticky event of that type is delivered right after registering.
     */
    fun onEventMainThread(event: MessageEvent) {
        when (event.code) {
            402 -> {
                depositStatusText?.let { ViewUtils.hide(it) }
            }
            else -> {
            }
        }
    }

    override fun onLazyStop() {
        super.onLazyStop()
        // Pairs with the registerSticky call in onLazyCreate so that no events reach the fragment
        // after it stops.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 获取是否合并钱包
     */
    private fun loadMergeAmount() {
        // The literal code and the cached shopId are passed straight to the parameter builder.
        val param = ParamServiceProvider.instance
            .getParamService()
            .queryShopInfo(
                "199022",
                ShopInfoStore.shopId
            )

        shopModel.queryShopInfo(
            param,
            object : ResponseCallback<ShopInfoResponse> {
                override fun onSubscribe(disposable: io.reactivex.disposables.Disposable) {

                }

                // Any value other than "1", including null, hides the combined wallet row; errors
                // leave the state set in initView.
                override fun onSuccess(response: ShopInfoResponse) {
                    if (response.mergeAmount == "1") {
                        combinedWalletLayout?.let { ViewUtils.show(it) }
                    } else {
                        combinedWalletLayout?.let { ViewUtils.hide(it) }
                    }
                }

                override fun onError(throwable: ApiException) {
                }
            }
        )
    }




    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // If any permission was denied with "don't ask again", only the app settings screen can
        // grant it, so a dialog linking there is shown with request code 1002; otherwise a short
        // toast is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this , perms)) {
            AppSettingsDialog.Builder(this).setRationale(getString(R.string.rationale_camera_storage))
                .setTitle("温馨提示")
                .setNegativeButton("取消")
                .setPositiveButton("前往设置")
                .setRequestCode(1002)
                .build().show()
        } else {
            Toast.makeText(requireActivity() , getString(R.string.persission), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions is what triggers the granted and denied callbacks
        // and the annotated method; without it the flow stops after the system prompt.
        EasyPermissions.onRequestPermissionsResult(requestCode , permissions , grantResults , this)
    }
}
