package com.talnevel.dzgplus.net;

import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.baselib.net.retrofit.HttpManager;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.response.VersionInfoResponse;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.disposables.Disposable;
import stubserver.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class VersionCheckTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private VersionInfoResponse check(String company, String version) {
        VersionInfoResponse[] result = new VersionInfoResponse[1];
        String params = ParamServiceProvider.instance.getParamService().buildParams("199015", "1", company, version, "");
        HttpManager.getInstance().doHttpDeal(new RetrofitRequest<>(new HttpRxObserver<VersionInfoResponse>("version") {
            public void onStart(Disposable d) { }
            public void onError(ApiException e) { throw new AssertionError(e.getMsg(), e); }
            public void onSuccess(VersionInfoResponse response) { result[0] = response; }
        }, HttpRxObservable.getObservable(ApiUtil.INSTANCE.getApi().getVersionInfo(params))));
        StubServerRule.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void versionCheckFollowsPublishedRelease() {
        assertEquals("2", check("test-co", "1.0.0").getState());
        server.store().publishRelease("test-co", new Store.Release("2.1.0", "1.5", "http://127.0.0.1/app.apk", "fixes"));
        VersionInfoResponse forced = check("test-co", "1.0.0");
        assertEquals("1", forced.getState());
        assertEquals("2.1.0", forced.getVersionName());
        assertEquals("0", check("test-co", "1.6.0").getState());
    }
}
