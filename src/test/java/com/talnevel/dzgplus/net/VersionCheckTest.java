package com.talnevel.dzgplus.net;

import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.response.VersionInfoResponse;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class VersionCheckTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private VersionInfoResponse check(String company, String version) throws Exception {
        String params = ParamServiceProvider.instance.getParamService().buildParams("199015", "1", company, version, "");
        return StubServerRule.call(ApiUtil.INSTANCE.getApi().getVersionInfo(params));
    }

    @Test
    public void versionCheckFollowsPublishedRelease() throws Exception {
        assertEquals("2", check("test-co", "1.0.0").getState());
        HttpConfigHolder.getConfig().setBaseUrl("https://gateway.example/"); // as LaunchActivity does: debug mode keeps the replacement
        server.store().publishRelease("test-co", new Store.Release("2.1.0", "1.5", "http://127.0.0.1/app.apk", "fixes"));
        VersionInfoResponse forced = check("test-co", "1.0.0");
        assertEquals("1", forced.getState());
        assertEquals("2.1.0", forced.getVersionName());
        assertEquals("0", check("test-co", "1.6.0").getState());
    }
}
