package com.talnevel.dzgplus.testing;

import android.content.Context;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.talnevel.baselib.net.config.HttpConfig;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.baselib.net.exception.ServerException;
import com.talnevel.baselib.net.retrofit.HttpManager;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.callback.ResponseCallback;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import okhttp3.Headers;
import stubserver.StubServer;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement once per JVM on 127.0.0.1 (a free port, HTTPS) and points the
 * app's HttpConfig at it (debug mode: validHost 127.0.0.1, amsPort = rmsPort = its port). The
 * JVM's trust store is set to the replacement's certificate, so call this before the first request.
 * Use as {@code @Rule public StubServerRule server = new StubServerRule();} in a Robolectric test,
 * or call {@link #pointAppAt(Context)} directly (the start harness).
 */
public class StubServerRule extends ExternalResource {

    private static StubServer server;

    /** The running replacement (started on first use). */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                trustServerCertificate();
                server = new StubServer("127.0.0.1", 0, true).start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Points the app's HttpConfig at the replacement, keeping a header callback already set. */
    public static HttpConfig pointAppAt(Context context) {
        StubServer s = server();
        HttpConfig config = HttpConfigHolder.getConfig() != null ? HttpConfigHolder.getConfig() : new HttpConfig();
        try {
            config.setBaseUrl(s.getScheme() + "://" + s.getHost() + "/");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        config.setDebug(true).setValidHost(s.getHost()).setAmsPort(s.getPort()).setRmsPort(s.getPort());
        if (config.getHeaderCallback() == null) {
            config.setHeaderCallback(() -> new Headers.Builder().add("CONTENT-TYPE", "application/xml"));
        }
        HttpConfigHolder.setConfig(context, config);
        return config;
    }

    private static void trustServerCertificate() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stubserver", StubServer.certificate());
        File file = File.createTempFile("stubserver-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, "stubserver".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubserver");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Runs the main looper until done is true (replies arrive on the main thread), at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply from the server replacement");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A model callback that keeps the reply; get() waits for it and throws the error, if any. */
    public static final class Reply<T> implements ResponseCallback<T> {
        private volatile boolean done;
        private T value;
        private ApiException error;

        @Override public void onSubscribe(Disposable d) { }
        @Override public void onSuccess(T t) { value = t; done = true; }
        @Override public void onError(ApiException e) { error = e; done = true; }

        public T get() throws ApiException {
            await(() -> done);
            if (error != null) throw error;
            return value;
        }

        /** The server error code that reached onError. */
        public String errorCode() {
            await(() -> done);
            if (error == null) throw new AssertionError("request succeeded");
            return error.getCause() instanceof ServerException ? ((ServerException) error.getCause()).getCode() : "api:" + error.getCode();
        }
    }

    /** Sends one request the way the models do (HttpRxObservable, RetrofitRequest) and waits. */
    public static <T> T call(Observable<T> api) throws ApiException {
        Object[] result = new Object[1];
        HttpManager.getInstance().doHttpDeal(new RetrofitRequest<>(new HttpRxObserver<T>("test") {
            public void onStart(Disposable d) { }
            public void onError(ApiException e) { result[0] = e; }
            public void onSuccess(T response) { result[0] = response; }
        }, HttpRxObservable.getObservable(api)));
        await(() -> result[0] != null);
        if (result[0] instanceof ApiException) throw (ApiException) result[0];
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /** The server error code a failing request reaches its onError with. */
    public static String errorCode(Observable<?> api) {
        try {
            call(api);
        } catch (ApiException e) {
            return e.getCause() instanceof ServerException ? ((ServerException) e.getCause()).getCode() : "api:" + e.getCode();
        }
        throw new AssertionError("request succeeded");
    }

    /** Gives the shop its real name as the real-name form does (a CCB debit card as settlement card, MCC 5411). */
    public static void realName(String phone) throws ApiException {
        Reply<String> done = new Reply<>();
        new ShopServiceImpl(null).perfectShopInfo(ParamServiceProvider.instance.getParamService().submitMerchantProfile(phone, "小店",
                "路1号", "东城", "北京", "北京", "张三", "6217000000000000004", "11010119900307001X", phone, "5411"), done);
        done.get();
    }

    public Store store() {
        return server().getStore();
    }

    /**
     * Creates the content providers that Android creates at the app's start (Robolectric doesn't):
     * Picasso's, which the merged manifest declares and which hands Picasso.get() its context.
     */
    public static void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.talnevel.klehb.com.squareup.picasso");
    }

    /** Points the app at the replacement at once, so that test fields may build requests. */
    public StubServerRule() {
        startProviders();
        pointAppAt(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void before() {
        pointAppAt(RuntimeEnvironment.getApplication());
    }
}
