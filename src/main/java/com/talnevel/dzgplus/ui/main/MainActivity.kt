/*
 * Hosts the three tab fragments in one container, switched by show and hide so each is created
 * once and later found by its tag, and serves as MainContract's view. init builds the tab bar,
 * registers with EventBus, shows home, then creates MainPresenter and fires the shop-state
 * requests. Replies either land in fields other classes can read, or are rebroadcast as EventBus
 * codes for the tabs to react to. The message, ad and face-check dialogs are held in fields so a
 * newer one replaces or closes the old one.
 */
package com.talnevel.dzgplus.ui.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.talnevel.baselib.common.event.MessageEvent
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse
import com.talnevel.dzgplus.data.response.FlashPayResponse
import com.talnevel.dzgplus.data.response.InnerMessageResponse
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse
import com.talnevel.dzgplus.data.response.MainAdvertisingResponse
import com.talnevel.dzgplus.data.response.NetworkLinkResponse
import com.talnevel.dzgplus.data.response.PayMentTypeResponse
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse
import com.talnevel.dzgplus.data.response.ShopMembersStateResponse
import com.talnevel.dzgplus.global.EventConstant
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.main.dealing.DealingFragment
import com.talnevel.dzgplus.ui.main.home.HomeFragment
import com.talnevel.dzgplus.ui.main.mall.FragmentKeyDown
import com.talnevel.dzgplus.ui.main.user.UserFragment
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.dzgplus.widget.dialog.CommonDialog
import com.talnevel.dzgplus.widget.dialog.FaceVerificationDialog
import com.talnevel.klehb.R
import de.greenrobot.event.EventBus

/**
 * The screen the login leads to: the tab bar (home, dealing, user) over the tab fragments, and the
 * MainContract view that MainPresenter drives with the shop-wide state.
 */
class MainActivity : UenBaseActivity(), MainContract.MainView {

    /**
     * Indexed like the TAB_* constants: position i is the bar item for the fragment tagged TAB_TAG
     * + i, so the add order in init must match createTab.
     */
    private val tabViews = ArrayList<TextView>()

    /**
     * Starts at -1 so the first showTab(0) is not skipped by the same-tab check.
     */
    private var currentTab = -1

    var canWithdraw = false
        private set

    var canSwitch = false
        private set

    /**
     * Each reply field holds whatever the presenter last delivered, null included, and stays null
     * until a reply comes.
     */
    var networkLink: NetworkLinkResponse? = null
        private set

    var payMentType: PayMentTypeResponse? = null
        private set

    var shopMembersState: ShopMembersStateResponse? = null
        private set

    var insuranceChannel: InsuranceChannelResponse? = null
        private set

    var shopDepositState: ShopDepositStateResponse? = null
        private set

    /**
     * Null until init creates it after the first tab is shown; loadShopState returns early while
     * it is null.
     */
    private var presenter: MainPresenter? = null

    private var messageDialog: CommonDialog? = null

    private var adDialog: AlertDialog? = null

    private var faceDialog: FaceVerificationDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun init() {
        tabViews.add(findViewById<TextView>(R.id.tvTabHome)!!)
        tabViews.add(findViewById<TextView>(R.id.tvTabDealing)!!)
        tabViews.add(findViewById<TextView>(R.id.tvTabUser)!!)
        tabViews.forEachIndexed { index, view -> view.setOnClickListener { showTab(index) } }
        EventBus.getDefault().register(this)
        // commitNow inside showTab adds the home fragment synchronously, so it already exists when
        // the presenter below starts sending requests.
        showTab(0)
        presenter = MainPresenter(this, this)
        loadShopState()
    }

    /**
     * The shop-wide state for the logged-in shop: shop info, terminal activity, members state,
     * insurance channels, flash-pay config, the inner message and the main ad, then the face check; and
     * the shop's ID-photo state (which photos are still to be added).
     */
    private fun loadShopState() {
        // Copied to a local so the fetchData lambda below captures a non-null presenter.
        val presenter = presenter ?: return
        // With no stored shop id, no request is sent at all.
        if (ShopInfoStore.shopId == null) return
        presenter.requestPayType(shopParams())
        presenter.requestMembers(shopParams())
        presenter.requestDeposit(shopParams())
        presenter.requestActivity(shopParams())
        presenter.requestMessages(shopParams())
        presenter.requestInsurance(shopParams())
        presenter.requestNetworkLink(shopParams())
        // The flash-pay request goes out only when fetchData invokes this block, not in line with
        // the others.
        presenter.fetchData { presenter.requestFlashPay(shopParams()) }
        presenter.submitByCode(shopParams()) {}
    }

    /** A request's parameters for the logged-in shop; each request needs its own (one nonce each). */
    private fun shopParams(): String =
        ParamServiceProvider.instance.getParamService().queryShopById(ShopInfoStore.shopId.toString())

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that onRestoreInstanceState can reopen the same tab after the activity is
        // recreated.
        outState.putInt(KEY_TAB, currentTab)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The FragmentManager restores the tab fragments under their tags, so showTab only shows
        // and hides them. init has already shown tab 0, so a saved 2 hides home and shows the user
        // tab, while a saved 0 changes nothing.
        showTab(savedInstanceState.getInt(KEY_TAB, 0))
    }

    /** Shows tab [index], adding its fragment the first time and hiding the others. */
    fun showTab(index: Int) {
        if (index == currentTab) return
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        for (i in tabViews.indices) {
            // For example, the dealing tab is looked up and added as "main_tab_1".
            val tag = TAB_TAG + i
            val fragment = manager.findFragmentByTag(tag)
            if (i == index) {
                if (fragment == null) {
                    // createTab gives null for an index outside 0..2. In that case nothing is
                    // added, but currentTab still becomes that index.
                    createTab(i)?.let { transaction.add(R.id.flMainContent, it, tag) }
                } else {
                    transaction.show(fragment)
                }
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
            // Only the bar item at index is marked selected; every other one is cleared.
            tabViews[i].isSelected = i == index
        }
        // Runs at once so the next findFragmentByTag sees the change. State loss is allowed so a
        // call made after the state is saved goes through instead of throwing.
        transaction.commitNowAllowingStateLoss()
        currentTab = index
    }

    fun getCurrentTab(): Int = currentTab

    /** A tab that handles keys itself (FragmentKeyDown) gets them first; true means it used the key. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While currentTab is -1 no fragment has this tag, and the key goes straight to the
        // default handling.
        val tab = supportFragmentManager.findFragmentByTag(TAB_TAG + currentTab)
        // A false or null answer from the fragment falls through to the activity.
        if (tab is FragmentKeyDown && tab.onFragmentKeyDown(keyCode, event) == true) return true
        return super.onKeyDown(keyCode, event)
    }

    private fun createTab(index: Int): Fragment? = when (index) {
        TAB_HOME -> HomeFragment()
        TAB_DEALING -> DealingFragment()
        TAB_USER -> UserFragment()
        else -> null
    }

    /**
     * EventBus 2 finds handlers by their onEvent method names and refuses to register a class that
     * has none. This empty handler keeps the register call in init working while ignoring every
     * event.
     */
    fun onEventMainThread(event: MessageEvent) {
    }

    override fun onDestroy() {
        // An ad dialog still on screen would outlive the activity's window, so it is closed first.
        adDialog?.dismiss()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // MainContract.MainView
    override fun showLoading() {
        showLoading(null, false)
    }

    override fun hideLoading() {
        dismissLoading()
    }

    /** Home reloads its flash-pay entry. */
    override fun showFlashPay(response: FlashPayResponse?) {
        // The reply is not forwarded; only the event code is posted, so listeners must get the
        // data another way.
        EventBus.getDefault().post(MessageEvent(EventConstant.MsgEvent.MSG_FLASH_PAY))
    }

    /** The anti-fraud notice: shown once per message, until confirmed. */
    override fun showInnerMessage(response: InnerMessageResponse?) {
        // Null or empty content shows nothing and leaves any earlier dialog in place.
        if (response == null || response.content.isNullOrEmpty()) return
        // A newer message replaces the one on screen, so two notices don't stack.
        messageDialog?.dismiss()
        messageDialog = CommonDialog.newInstance()
            .setTitleText(response.title)
            .setMessage(response.content)
            .setShowCancel(false)
            .setCancelableOnTouchOutside(false)
        messageDialog?.show(supportFragmentManager, TAG_MESSAGE)
    }

    override fun showInsuranceChannel(response: InsuranceChannelResponse?) {
        insuranceChannel = response
    }

    /**
     * The main-screen ad: its image under its title; nothing when the server has none. A reply is
     * kept for the next start's ad screen (AdActivity).
     */
    override fun showAdvertising(response: MainAdvertisingResponse?) {
        if (response != null) {
            // Any non-null reply overwrites the saved URLs, writing empty strings where a field is
            // null, so a reply without an image clears the saved ad. A null reply keeps the old
            // values.
            AppPrefs.adUrl = response.imgUrl ?: ""
            AppPrefs.adLinkUrl = response.linkUrl ?: ""
        }
        val imgUrl = response?.imgUrl
        // Nothing is shown when the reply or its image URL is null or empty.
        if (imgUrl.isNullOrEmpty()) return
        val image = ImageView(this)
        image.adjustViewBounds = true
        // Picasso loads in the background, so the dialog opens right away and the image appears
        // once loaded.
        Picasso.get().load(imgUrl).into(image)
        adDialog?.dismiss()
        adDialog = AlertDialog.Builder(this)
            .setTitle(response?.title)
            .setView(image)
            .setPositiveButton(R.string.main_ad_close, null)
            .show()
    }

    override fun showNetworkLink(response: NetworkLinkResponse?) {
        networkLink = response
    }

    override fun showPayMentType(response: PayMentTypeResponse?) {
        payMentType = response
    }

    override fun showShopMembersState(response: ShopMembersStateResponse?) {
        shopMembersState = response
    }

    /** Kept for the dealing tab, which reads it on event 402. */
    override fun showDealActivityInfo(response: DealActivityInfoResponse?) {
        // Stored before the event is posted so the listener finds the new value when it reacts.
        AccountInfo.dealActivityInfo = response
        EventBus.getDefault().post(MessageEvent(EventConstant.MsgEvent.MSG_REFRESH_TERMINAL_DEPOSIT_STATUS))
    }

    override fun setCanWithdraw(canWithdraw: Boolean) {
        this.canWithdraw = canWithdraw
    }

    /** canSwitch is whether the face check has passed; until it has, the face-check prompt shows. */
    override fun setCanSwitch(canSwitch: Boolean) {
        this.canSwitch = canSwitch
        // Passed: close any open prompt and forget it.
        if (canSwitch) {
            faceDialog?.dismissAllowingStateLoss()
            faceDialog = null
        } else if (faceDialog == null) {
            val dialog = FaceVerificationDialog.factory.newInstance()
            // Clearing the field lets a later false result open the prompt again.
            dialog.closeClickListener = {
                dialog.dismissAllowingStateLoss()
                faceDialog = null
            }
            // The confirm copies the face-verification page's link, for the user to open it.
            dialog.copyTextClickListener = {
                val clipboard = getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                clipboard.setPrimaryClip(android.content.ClipData.newPlainText(getString(R.string.face_verification_title),
                    com.talnevel.dzgplus.data.cache.AppConfig.getWillingNucleusUrl()))
                showToast(getString(R.string.face_verification_copied))
                dialog.dismissAllowingStateLoss()
            }
            dialog.show(supportFragmentManager, TAG_FACE)
            faceDialog = dialog
        }
    }

    override fun showShopDepositState(response: ShopDepositStateResponse?) {
        shopDepositState = response
    }

    /** The shop info was refreshed: the tabs showing it reload. */
    override fun showEmptyState() {
        EventBus.getDefault().post(MessageEvent(EventConstant.MsgEvent.MSG_QUERY_SHOP_INFO))
    }

    /**
     * These view callbacks are empty, so calls to them change nothing on this screen.
     */
    override fun showErrorState() {
    }

    override fun showDepositTip() {
    }

    override fun showVipBanner() {
    }

    override fun showPayFinished() {
    }

    override fun showActivityEnd() {
    }

    companion object {
        /**
         * Bundle key for the open tab; TAB_TAG plus an index names each tab fragment.
         */
        private const val KEY_TAB = "main_tab"
        private const val TAB_TAG = "main_tab_"
        private const val TAG_MESSAGE = "main_inner_message"
        private const val TAG_FACE = "main_face_check"
        const val TAB_HOME = 0
        const val TAB_DEALING = 1
        const val TAB_USER = 2
    }
}
