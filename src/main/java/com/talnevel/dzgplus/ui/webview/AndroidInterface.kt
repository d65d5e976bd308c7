/*
 * Bridge object that web pages inside CommonH5Activity call from JavaScript to close the page,
 * refresh cached H5 content by version, read the user's access token, signal a shop info update
 * and open native screens; only methods marked @JavascriptInterface are reachable from script.
 */
package com.talnevel.dzgplus.ui.webview

import android.webkit.JavascriptInterface
import com.talnevel.baselib.utils.rx.CommonEvent
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.ui.main.cardvoucher.CardVoucherActivity
import de.greenrobot.event.EventBus
import org.jetbrains.anko.startActivity

class AndroidInterface(var activity: CommonH5Activity) {


    /**
     * 关闭当前页面
     */
    //JavascriptInterface 必须有这个标签才能在JS代码中访问到
    @JavascriptInterface
    fun finishActivity() {
        activity.finish()
    }

    /**
     * 按版本号检查并更新h5页面缓存
     */
    @JavascriptInterface
    fun clearCache(version: Int) {
        // Bridge calls arrive on a WebView background thread, so the cache check is posted to the
        // UI thread.
        activity.runOnUiThread {
            activity.clearCacheOnVersionChange(version)
        }
    }

    /**
     * 返回当前用户的Token
     */
    @JavascriptInterface
    fun getAppToken(): String? {
        return User?.accessToken
    }


    /**
     * 更新商户信息后，发送刷新事件
     */
    @JavascriptInterface
    fun updateShopInfo() {
        // Posts CommonEvent code 301 on the default EventBus; subscribers handling that code
        // react.
        EventBus.getDefault().post(CommonEvent(301))
    }

    @JavascriptInterface
    fun redirectToApp(type: String, id: String) {
        // Only type "1" is handled; any other type does nothing.
        when (type) {
            //type==1 时打开票券页
            "1" -> {
                // The page's id becomes "selectedId", and "from" is fixed at 2.
                activity.startActivity<CardVoucherActivity>("selectedId" to id, "from" to 2)
            }
        }
    }
}
