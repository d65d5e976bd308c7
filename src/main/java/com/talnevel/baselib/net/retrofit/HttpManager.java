/*
 * Builds one shared OkHttp client and Retrofit instance from a HttpConfig and Context, which must
 * first be supplied through init. It runs a request by subscribing each RetrofitRequest's observer
 * to its observable. Requests pass through three interceptors in order: a debug-only host and port
 * rewrite, a header interceptor that replaces all headers and adds a signed wToken, and a logger
 * that records bodies only in debug mode. checkUenHost can choose a reachable host, but only
 * before the instance exists, because the Retrofit base URL is fixed when the instance is built.
 */
package com.talnevel.baselib.net.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.socks.library.KLog;
import com.talnevel.baselib.net.common.IHttpManager;
import com.talnevel.baselib.net.config.HttpConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpManager implements IHttpManager<RetrofitRequest> {

    public static final long HTTP_READ_TIMEOUT = 60 * 1000L;
    public static final long HTTP_CONNECT_TIMEOUT = 60 * 1000L;

    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    private static final String TAG = "HttpManager";
    /**
     * Static so that init can store it before the singleton exists; both the constructor and
     * checkUenHost read it.
     */
    private static HttpConfig mHttpConfig;                   //Http请求配置
    /**
     * volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile HttpManager INSTANCE;
    private static Context mContext;
    /**
     * Used by AddHeaderInterceptor to sign request bodies. If setup in the constructor fails, this
     * may stay null; the interceptor then catches the failed signing and sends an empty wToken.
     */
    private IJAQAVMPSignComponent jaqVMPComp;

    private HttpManager() {

        // Both values are read while the client and Retrofit instance are built below, so
        // getInstance before init fails here.
        if (mContext == null || mHttpConfig == null) {
            throw new RuntimeException("you should call the init() method first!");
        }

        // Application interceptors run in the order added, so the logger sees the rewritten URL
        // and the replaced headers, including wToken.
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Log.d(TAG, "intercept: host:" + chain.request().url().host());

                        if (!mHttpConfig.isDebug()) {          //非Debug模式下直接处理，不替换HOST和端口
                            return chain.proceed(chain.request());
                        }

                        Request.Builder newRequest = chain.request().newBuilder();
                        String url = chain.request().url().toString();
                        int port = mHttpConfig.getAmsPort();
                        if (url.contains("/rms/")) {      //如果有rms字段，需要换取相应的RMS端口
                            port = mHttpConfig.getRmsPort();
                        }

                        // validHost is read on every request, so a host that checkUenHost chooses
                        // later still takes effect here.
                        HttpUrl newUrl = parseUrl(mHttpConfig.getValidHost(), port, chain.request().url());

                        newRequest.url(newUrl).build();
                        Request request = newRequest.build();
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(new AddHeaderInterceptor())                                   //注入头部拦截器
                .addInterceptor(new HttpLoggingInterceptor().setLevel(mHttpConfig.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .build();


        // The base URL is computed once, from the scheme and the validHost current at
        // construction. UenConverterFactory converts response bodies, and the RxJava2 adapter lets
        // service methods return Observables.
        mRetrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .addConverterFactory(new UenConverterFactory(mContext))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(mHttpConfig.getBaseUrl())
                .build();

        try{
            // Any failure here is swallowed, so the instance is still built when signing setup
            // fails.
            jaqVMPComp = SecurityGuardManager.getInstance(mContext).getInterface(IJAQAVMPSignComponent.class);
            jaqVMPComp.initialize();
        }catch (Exception e){

        }

    }


    /**
     * 初始化一些， 上下文，基地址。使调用者可以方便使用
     *
     * @param context context
     */
    public static void init(Context context, HttpConfig httpConfig) {
        // Must run before getInstance and checkUenHost. Calling it again later swaps the config
        // that the interceptors and parseUrl read, but not the client timeouts or the Retrofit
        // base URL already built.
        mContext = context;
        mHttpConfig = httpConfig;
    }


    /**
     * 检测支持的HOST是否可用
     */
    public static void checkUenHost(CheckHostListener listener) {
        // Refuses once the singleton exists, because its base URL is already fixed. Requires init
        // to have run, since mHttpConfig is read just below.
        if (INSTANCE != null) {
            listener.onError("This method must invoke before the method getInstance");
            return;
        }
        if (mHttpConfig.getHosts() == null || mHttpConfig.getHosts().size() < 1) {
            listener.onError("HttpConfig hosts can't be null");
            return;
        }

        long startTime = System.currentTimeMillis();

        // onStart runs on the calling thread. onFinish and onError are called from the worker
        // thread below, so any UI work in them must be posted to the main thread.
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Hosts are tried in list order and the first reachable one wins. Each ping blocks
                // this thread, so the total time grows with every unreachable host tried before
                // it.
                for (String host : mHttpConfig.getHosts()) {
                    boolean valid = checkHostValid(host);
                    KLog.d(TAG, "check host " + host + "  result: " + valid);
                    if (valid) {
                        mHttpConfig.setValidHost(host);
                        listener.onFinish();
                        KLog.d(TAG, "check host total time = " + (System.currentTimeMillis() - startTime));
                        return;
                    }
                }
                listener.onError("");
            }
        }).start();
    }

    /**
     * Runs a single "ping -c 1" process and treats exit code 0 as reachable. It blocks until ping
     * exits and returns false if the wait is interrupted or the process cannot start.
     */
    private static boolean checkHostValid(String ip) {
        try {
            Process p = Runtime.getRuntime().exec("ping -c 1 " + ip);
            return p.waitFor() == 0;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 单例 , 懒加载
     */
    public static HttpManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops a second
        // thread that also saw null from building another instance.
        if (INSTANCE == null) {
            synchronized (HttpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpManager();
                }
            }
        }
        return INSTANCE;
    }

    public Retrofit retrofit() {
        return mRetrofit;
    }

    @Override
    public void doHttpDeal(RetrofitRequest request) {
        KLog.d(TAG, "doHttpDeal");
        // Returns silently when the client, Retrofit or the request is null, so no error reaches
        // the observer.
        if (mOkHttpClient == null || mRetrofit == null || request == null) return;
        // Subscribing starts the call; the thread it runs on depends on the schedulers already
        // applied to the observable.
        request.getObservable().subscribe(request.getHttpRxObserver());
    }


    public HttpUrl parseUrl(String host, int port, HttpUrl httpUrl) {
        if (TextUtils.isEmpty(host)) {
            return httpUrl;
        }
        HttpUrl.Builder newBuilder = httpUrl.newBuilder().host(host);
        if (port != -1) {
            newBuilder.port(port);
        }
        if (mHttpConfig.getBaseUrl().contains("https")) {
            newBuilder.scheme("https");
        } else {
            newBuilder.scheme("http");
        }
        return newBuilder.build();

    }


    public static Context getContext() {
        return mContext;
    }

    public static HttpConfig getHttpConfig() {
        return mHttpConfig;
    }


    /**
     * Builds a TLS socket factory that trusts only the certificate in the asset uen.crt. It
     * returns null if any step throws.
     */
    private SSLSocketFactory getCertificates() {

        try {
            InputStream inputStream = mContext.getAssets().open("uen.crt");

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty in-memory keystore so that the single certificate entry
            // can be added.
            keyStore.load(null);
            keyStore.setCertificateEntry(Integer.toString(0), cf.generateCertificate(inputStream));

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            //初始化TrustManagerFactory这个类。它的作用是管理我们提供的证书。
            trustManagerFactory.init(keyStore);


            //得到 wrapped 得到SSLContext
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * An inner class, so it can reach this instance's signing component.
     */
    class AddHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originRequest = chain.request();
            byte[] avmpSign = new byte[0];
            try {
                Buffer buffer = new Buffer();
                // Copies the body into a buffer so its bytes can be signed. A request with no body
                // throws here and is caught, which leaves the signature empty.
                originRequest.body().writeTo(buffer);
                // The body is read in the platform default charset and re-encoded as UTF-8 before
                // it is signed.
                avmpSign = jaqVMPComp.avmpSign(3,buffer.readString(Charset.defaultCharset()).getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // headers() replaces every header on the original request with the callback's set plus
            // wToken, so headers added earlier, such as those from Retrofit annotations, are
            // dropped. The method and body are carried over unchanged, and wToken is the signature
            // bytes decoded as UTF-8.
            Request newRequest = originRequest.newBuilder().headers(mHttpConfig.getHeaderCallback().getHeaders()
                    .add("wToken",new String(avmpSign,"UTF-8")).build()).method(originRequest.method(),originRequest.body()).build();
            return chain.proceed(newRequest);
        }
    }


}
