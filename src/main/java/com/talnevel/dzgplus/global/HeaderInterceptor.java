package com.talnevel.dzgplus.global;

import com.talnevel.baselib.http.client.header.HeaderProvider;
import com.talnevel.dzgplus.data.cache.AppConfig;
import okhttp3.Headers;

public final class HeaderInterceptor implements HeaderProvider {
    @Override
    public Headers.Builder getHeadersBuilder() {
        // Headers are rebuilt on every call, so token changes apply to the next request. Null flag
        // or token values are sent as "".
        Headers.Builder newBuilder = new Headers.Builder().aV("CONTENT-TYPE", "application/xml").aV("sys-info", AppConstants.DeviceInfo.INSTANCE.getSysInfo()).aV("appFlag", AppConfig.INSTANCE.getAppFlag() == null ? "" : AppConfig.INSTANCE.getAppFlag()).aV("X-Mixin-Mode", "mixed").aV("Authorization", AppConfig.INSTANCE.getAccessToken() == null ? "" : AppConfig.INSTANCE.getAccessToken()).build().newBuilder();
        return newBuilder;
    }
}
