/*
 * Supplies the default headers for each request: XML content type, system info, app flag, a mixin
 * mode and the access token.
 */
package com.talnevel.dzgplus.global;

import com.talnevel.baselib.http.client.header.HeaderProvider;
import com.talnevel.dzgplus.data.cache.AppConfig;
import okhttp3.Headers;

public final class HeaderInterceptor implements HeaderProvider {
    @Override
    public Headers.Builder getHeadersBuilder() {
        // Headers.Builder.add rejects null values, so a missing app flag or token becomes an empty
        // string. build().newBuilder() then hands back a fresh builder holding these headers.
        Headers.Builder newBuilder = new Headers.Builder().add("CONTENT-TYPE", "application/xml").add("sys-info", AppConstants.DeviceInfo.INSTANCE.getSysInfo()).add("appFlag", AppConfig.INSTANCE.getAppFlag() == null ? "" : AppConfig.INSTANCE.getAppFlag()).add("X-Mixin-Mode", "mixed").add("Authorization", AppConfig.INSTANCE.getAccessToken() == null ? "" : AppConfig.INSTANCE.getAccessToken()).build().newBuilder();
        return newBuilder;
    }
}
