/*
 * Starts in-app screens: most functions open the shared H5 web-view activity and pass a page title
 * and URL as the "title" and "url" extras, while one opens the shop-info upload screen. The
 * insurance entry first builds a JSON request that carries the current Shop.shopId, AES-encrypts
 * it and appends it to the insurance URL as a query parameter.
 */
package com.talnevel.dzgplus.global

import android.content.Context
import android.content.Intent

import com.google.gson.JsonObject
import com.talnevel.baselib.utils.crypt.AES
import com.talnevel.baselib.utils.crypt.CryptUtils
import com.talnevel.dzgplus.data.account.Shop
import com.talnevel.dzgplus.ui.account.register.UploadShopInfoActivity
import com.talnevel.dzgplus.ui.webview.CommonH5Activity
import com.talnevel.dzgplus.ui.webview.H5UrlRouter

import org.jetbrains.anko.startActivity

/**
 * @desc 界面跳转
 */
object ActivityRouter {

    /**
     * 跳转到普通的H5页面
     *
     * @param title 标题
     * @param urlPath H5URL地址
     */
    fun goToCommonH5(context: Context, title: String, urlPath: String) {
        context.startActivity<CommonH5Activity>("title" to title, "url" to urlPath)
    }

    /**
     * 跳转到保险页面
     *
     * @param context 上下文
     */
    fun goToInsurance(context: Context) {
        val requestParamJsonObject = JsonObject()
        requestParamJsonObject.addProperty("odName", "klhb")
        requestParamJsonObject.addProperty("SHOPID", Shop.shopId)
        val requestParamJson = requestParamJsonObject.toString()
        // The AES key is the MD5 digest of a fixed app constant, so it is the same on every call.
        val aperkey = CryptUtils.encryptToMD5(Constant.App.AES_CONSTANT)
        // decodeStr holds the encrypted JSON, not a decoded one.
        val decodeStr = AES.encryptString(requestParamJson, aperkey)
        val mRequestParam = "requestParam=$decodeStr"
        val intent = Intent(context, CommonH5Activity::class.java)
        intent.putExtra("title", "保障服务")
        // Uses the same title and url extra keys as goToCommonH5.
        intent.putExtra("url", H5UrlRouter.INSURANCEPROTOCOLS + "?" + mRequestParam)
        context.startActivity(intent)
    }

    /**
     * 跳转到信用卡申请界面
     *
     * @param context 上下文
     */
    fun goToCreditApply(context: Context) {
        context.startActivity<CommonH5Activity>("title" to "信用卡申请", "url" to H5UrlRouter.URL_CREDIT_CARD_APPLY)
    }

    /**
     * 跳转到商户实名信息界面
     *
     * @param context 上下文
     */
    fun goToUploadShopInfoActivity(context: Context) {
        val intent = Intent(context, UploadShopInfoActivity::class.java)
        context.startActivity(intent)
    }

}
