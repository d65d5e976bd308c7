/*
 * Holds mutable network settings that HttpManager keeps in a static field and reads on every
 * request. The base URL supplies only a scheme, validHost supplies the address, and the AMS and
 * RMS ports are applied only when debug rewriting is on. Every setter returns this, so settings
 * can be chained before HttpManager.init. validHost starts as the first host passed to setHosts.
 * HttpManager.checkUenHost replaces it with the first listed host that answers a ping.
 */
package com.talnevel.baselib.net.config;

import android.text.TextUtils;

import com.talnevel.baselib.net.retrofit.listener.IHeaderCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

public final class HttpConfig {

    private String baseUrl;                         //基地址，只用于取得协议
    private boolean isDebug;                        //是否是Debug模式
    private List<String> hosts = new ArrayList<>(); //备用ＩＰ地址　
    private String validHost;                       //可用的ＨＯＳＴ
    private int amsPort;                            //端口号
    /**
     * In debug mode, this port replaces amsPort for any URL that contains "/rms/".
     */
    private int rmsPort;
    /**
     * HttpManager's header interceptor calls getHeaders on this for every request, so it must be
     * set before any request runs.
     */
    private IHeaderCallback headerCallback;         //头部回调
    private String host;                            //H5页面使用的HOST
    private int httpPort = -1;
    private int httpsPort = -1;
    private long connectTimeout = -1;               //-1 表示使用默认超时
    private long readTimeout = -1;


    public String getBaseUrl() {
        if (baseUrl != null) {
            HttpUrl httpUrl = HttpUrl.parse(baseUrl);
            if (httpUrl != null) {
                String scheme = httpUrl.scheme();
                return scheme + "://" + validHost;
            }
        }
        return "https://" + validHost;
    }

    /**
     * Empty input throws a checked IllegalAccessException. A malformed URL, or one without a
     * trailing slash, throws IllegalArgumentException. The field is left unchanged on every
     * rejection.
     */
    public HttpConfig setBaseUrl(String baseUrl) throws IllegalAccessException {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalAccessException("baseUrl == null");
        }
        HttpUrl httpUrl = HttpUrl.parse(baseUrl);
        if (httpUrl == null) {
            throw new IllegalArgumentException("Illegal URL: " + baseUrl);
        }

        List<String> pathSegments = httpUrl.pathSegments();
        String lastName = pathSegments.get(pathSegments.size() - 1);
        if (!"".equals(lastName)) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        this.baseUrl = baseUrl;
        return this;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public HttpConfig setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    /**
     * Returns the live list, so edits made by the caller change which hosts checkUenHost pings.
     */
    public List<String> getHosts() {
        return hosts;
    }

    /**
     * Appends rather than replaces, so repeated calls build up the list. validHost becomes the
     * first argument of the latest call, and null or empty input changes nothing.
     */
    public HttpConfig setHosts(String... hosts) {
        if (hosts != null && hosts.length > 0) {      //防止用户传入空的HOST｀
            this.hosts.addAll(Arrays.asList(hosts));
            this.validHost = hosts[0];
        }
        return this;
    }

    public String getValidHost() {
        return this.validHost;
    }

    /**
     * HttpManager.checkUenHost sets this to the first host that answers a ping. A later change
     * still affects debug URL rewriting, but not the Retrofit base URL once HttpManager is built.
     */
    public HttpConfig setValidHost(String validHost) {
        this.validHost = validHost;
        return this;
    }

    public int getAmsPort() {
        return amsPort;
    }

    public HttpConfig setAmsPort(int amsPort) {
        this.amsPort = amsPort;
        return this;
    }

    public int getRmsPort() {
        return rmsPort;
    }

    public HttpConfig setRmsPort(int rmsPort) {
        this.rmsPort = rmsPort;
        return this;
    }

    public IHeaderCallback getHeaderCallback() {
        return headerCallback;
    }

    public HttpConfig setHeaderCallback(IHeaderCallback headerCallback) {
        this.headerCallback = headerCallback;
        return this;
    }

    public String getHost() {
        return host;
    }

    public HttpConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public HttpConfig setHttpPort(int httpPort) {
        this.httpPort = httpPort;
        return this;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    public HttpConfig setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
        return this;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public HttpConfig setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public HttpConfig setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

}
