/*
 * Fills a personal-info screen from cached shop, user and authentication data, and masks the
 * sensitive parts. Everything happens once in init: it sets the title, avatar, shop name, phone
 * and shop number. Region, address and identity rows appear only after successful authentication.
 * The VIP row and its expiry text come last, and values are not refreshed afterwards.
 */
package com.talnevel.dzgplus.ui.account.userInfo

import android.text.TextUtils
import android.view.View
import com.squareup.picasso.Picasso
import com.talnevel.klehb.R
import com.talnevel.dzgplus.data.account.AuthInfo
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.view.ViewUtils
import com.talnevel.dzgplus.utils.widget.CircleTransform
import kotlinx.android.synthetic.main.account_activity_user_info.*

class UserInfoActivity : UenBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.account_activity_user_info
    }

    override fun onPostInit() {}

    override fun init() {

        tvTitleBarCenter.text = "个人信息"
        Picasso.get().load(R.drawable.ic_default_avatar).transform(CircleTransform()).into(ivAvatar)

        // Falls back to the phone number when no shop name is cached.
        tvShopName.text = ShopInfoStore.shopName ?: User.phoneNum

        // Mask the middle digits of the phone number
        val phone = User.phoneNum
        tvShopPhone.text =
            if (phone != null) {
                if (phone.length >= 7) {
                    // Keeps the first three and last four characters, so 13812345678 becomes
                    // 138****5678; at exactly seven characters the range is empty and the stars
                    // are inserted.
                    phone.replaceRange(3, phone.length - 4, "****")
                } else {
                    phone
                }
            } else {
                null
            }
        tvShopNo.text = ShopInfoStore.shopNo

        // Without successful authentication these views keep the visibility set in the layout.
        if (AuthInfo.isAuthSuccess()) {

            ViewUtils.show(tvShopRegion)
            ViewUtils.show(rlAddress)
            ViewUtils.show(rlRegion)

            tvShopRegion.text = ShopInfoStore.provinceStr + ShopInfoStore.cityStr + ShopInfoStore.countyStr

            tvShopAddress.text = ShopInfoStore.address

            ViewUtils.show(llAuthInfo)
            val authUserName = ShopInfoStore.authUserName
            tvShopAuthName.text =
                if (authUserName != null) {
                    if (authUserName.length >= 2) {
                        // Masks only the first character, so a three-character name keeps its last
                        // two.
                        authUserName.replaceRange(0, 1, "*")
                    } else {
                        authUserName
                    }
                } else {
                    null
                }
            val idcars = ShopInfoStore.certNo

            tvShopAuthIdCard.text =
                if (idcars != null) {
                    if (idcars.length < 10) {
                        idcars
                    } else {
                        // Keeps the first six and last four characters, so an 18-character number
                        // becomes six digits, eight stars and four digits.
                        idcars.replaceRange(6, idcars.length - 4, "********")
                    }
                } else {
                    null
                }
        }

        // The row is visible only when the status equals the string "1".
        rlMyVip.visibility = if (!ShopInfoStore.vipStatus.equals("1")) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // When the expiry time is empty, tvVIPTime keeps the text from the layout.
        if (!TextUtils.isEmpty(ShopInfoStore.expireTime)) {
            tvVIPTime.text = ShopInfoStore.expireTime.plus("到期")
        }
    }
}
