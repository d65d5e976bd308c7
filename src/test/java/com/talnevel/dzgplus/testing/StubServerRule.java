package com.talnevel.dzgplus.testing;

import android.content.Context;
import android.os.Looper;

import com.talnevel.baselib.net.config.HttpConfig;
import com.talnevel.baselib.net.config.HttpConfigHolder;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.Headers;
import stubserver.StubServer;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement once per JVM on 127.0.0.1 (a free port) and points the app's
 * HttpConfig at it (debug mode: validHost 127.0.0.1, amsPort = rmsPort = its port).
 * Use as {@code @Rule public StubServerRule server = new StubServerRule();} in a Robolectric test,
 * or call {@link #pointAppAt(Context)} directly (the start harness).
 */
public class StubServerRule extends ExternalResource {

    private static StubServer server;

    /** The running replacement (started on first use). */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer("127.0.0.1", 0).start();
            } catch (java.io.IOException e) {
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
            config.setBaseUrl("http://" + s.getHost() + "/");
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

    public Store store() {
        return server().getStore();
    }

    @Override
    protected void before() {
        pointAppAt(RuntimeEnvironment.getApplication());
    }
}
