/*
 * Opens CommonH5Activity with a title and URL passed as intent extras. It serves either a
 * caller-given page or a protection page whose URL carries an encrypted request parameter.
 */
package com.talnevel.dzgplus.global;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.talnevel.baselib.utils.crypt.AES;
import com.talnevel.baselib.utils.crypt.CryptUtils;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.ui.webview.AppUrls;
import com.talnevel.dzgplus.ui.webview.CommonH5Activity;

public final class H5Launcher {
    public static final H5Launcher INSTANCE;

    private H5Launcher() {
    }

    /**
     * title is the page title and url the URL. No FLAG_ACTIVITY_NEW_TASK is added, so context
     * should be an Activity.
     */
    public final void openWebPage(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonH5Activity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    static {
        H5Launcher h5Launcher = new H5Launcher();
        INSTANCE = h5Launcher;
    }

    /**
     * Builds a JSON object with a fixed odName and the current shop id, then AES-encrypts its text
     * using the MD5 of the device's dynamic code as the key. The result becomes the requestParam
     * query value on the insurance protocol URL, opened under a fixed title.
     */
    public final void openProtectionPage(Context context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("odName", "klhb");
        jsonObject.addProperty("SHOPID", ShopInfoStore.INSTANCE.getShopId());
        String encryptString;
        try {
            encryptString = AES.encryptString(jsonObject.toString(), CryptUtils.encryptToMD5(AppConstants.DeviceInfo.INSTANCE.getDynamicCode()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(context, CommonH5Activity.class);
        intent.putExtra("title", "保障服务");
        intent.putExtra("url", AppUrls.INSTANCE.getInsuProtocolsUrl() + "?requestParam=" + encryptString);
        context.startActivity(intent);
    }
}
