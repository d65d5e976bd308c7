/*
 * Runs the account flows against the local server replacement through the app's own Retrofit API
 * and parameter builders, and through AccountModel for logins. The store behind the rule is read
 * and changed directly to learn sent SMS codes, expire them, freeze accounts and move the clock.
 * Each assertion expects either a login reply carrying the phone or the server's error code. Most
 * steps depend on the ones before them: the account must exist before it can log in, and the
 * password changes chain into the last login.
 */
package com.talnevel.dzgplus.net;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.baselib.net.exception.ServerException;
import com.talnevel.dzgplus.data.listener.UenDataResponseListener;
import com.talnevel.dzgplus.data.model.AccountModel;
import com.talnevel.dzgplus.data.response.LoginResponse;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.net.retrofit.UenParamService;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.talnevel.dzgplus.testing.StubServerRule.call;
import static com.talnevel.dzgplus.testing.StubServerRule.errorCode;
import static org.junit.Assert.assertEquals;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class AccountTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final TalneVelApi api = ApiUtil.INSTANCE.getApi();
    private final UenParamService params = ParamManager.INSTANCE.getINSTANCE();
    private final MerchantApi merchant = ParamServiceProvider.instance.getParamService();
    private static final String PHONE = "13800000001";

    private String token() throws Exception {
        // Each call asks for a new token and takes TOKENID from the parsed XML reply, so every
        // login gets a fresh token.
        return SaxParser.parser(call(api.getTokenId(params.getTokenId("199006", PHONE)))).get("TOKENID");
    }

    /** Logs in through the app's AccountModel: the reply, or the server's error code that reached onError. */
    private Object login(String request) {
        // One-element array, since the anonymous listener can only capture effectively final
        // locals; await polls it until onSuccess or onError has filled it.
        Object[] out = new Object[1];
        new AccountModel(null).login(request, new UenDataResponseListener<LoginResponse>() {
            @Override public void onStart(Disposable d) { }
            @Override public void onSuccess(LoginResponse t) { out[0] = t; }
            @Override public void onError(ApiException e) {
                // A server error gives its bare code, for example "4045", while any other failure
                // gets the "api:" prefix, so it can never equal an expected server code.
                out[0] = e.getCause() instanceof ServerException ? ((ServerException) e.getCause()).getCode() : "api:" + e.getCode();
            }
        });
        StubServerRule.await(() -> out[0] != null);
        return out[0];
    }

    private String sms() throws Exception {
        call(api.getSendVerificationCode(params.getSendVerificationCode(PHONE, "100005")));
        // The code is read from the store rather than from any reply, after the send request has
        // returned.
        return server.store().lastSmsCode(PHONE);
    }

    @Test
    public void registerLoginFreezeAndPasswords() throws Exception {
        call(api.checkUser(params.getCheckUser("199001", PHONE)));
        call(api.registerAccount(params.getRegister(PHONE, sms(), "pass111", "pass111", "", "")));
        // The same check that passed before registration now fails with "4043" for the registered
        // phone.
        assertEquals("4043", errorCode(api.checkUser(params.getCheckUser("199001", PHONE))));

        assertEquals(PHONE, ((LoginResponse) login(params.login("199002", PHONE, "pass111", token(), "获取不到"))).getPhoneNumber());
        assertEquals("4045", login(params.login("199002", PHONE, "wrong", token(), "获取不到")));

        String code = sms();
        // The code was sent but is expired in the store before use, so the login with it expects
        // "4047"; a new code from sms() then logs in.
        server.store().expireSmsCode(PHONE);
        assertEquals("4047", login(merchant.verifyLoginCode("199002", PHONE, token(), "获取不到", code)));
        assertEquals(PHONE, ((LoginResponse) login(merchant.verifyLoginCode("199002", PHONE, token(), "获取不到", sms()))).getPhoneNumber());

        // The password goes from pass111 to pass222, then is reset to pass333 with an SMS code, so
        // pass333 is the valid one below.
        call(api.changePassword(params.changePassword("199003", PHONE, "pass111", "pass222", "")));
        call(api.checkVerificationCode(params.getCheckVerificationCode("1", "pass333", PHONE, sms())));
        server.store().setFrozen(PHONE, true);
        // The password is correct, yet the frozen account is refused with "4048".
        assertEquals("4048", login(params.login("199002", PHONE, "pass333", token(), "获取不到")));
    }

    @Test
    public void codeLoginTakesTheSentCodeWhileItIsValid() throws Exception {
        String phone = "13800000002";
        server.store().register(phone, "pass111");
        call(api.getSendVerificationCode(params.getSendVerificationCode(phone, "100005")));
        String code = server.store().lastSmsCode(phone);
        // Picks a six-digit code that is sure to differ from the one sent.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("4046", errorCode(ApiProvider.INSTANCE.getApi2().smsCodeLogin(merchant.verifyLoginCode("199002", phone, "", "获取不到", wrong))));
        long sent = System.currentTimeMillis();
        // Sets the store's clock one minute past the code's lifetime; the finally restores real
        // time, so the next login is checked at the real current time.
        server.store().clock = () -> sent + server.store().smsLifetime + 60_000;
        try {
            assertEquals("4047", errorCode(ApiProvider.INSTANCE.getApi2().smsCodeLogin(merchant.verifyLoginCode("199002", phone, "", "获取不到", code))));
        } finally {
            server.store().clock = System::currentTimeMillis;
        }
        LoginResponse login = call(ApiProvider.INSTANCE.getApi2().smsCodeLogin(merchant.verifyLoginCode("199002", phone, "", "获取不到", code)));
        assertEquals(phone, login.getPhoneNumber());
        assertEquals("4046", errorCode(ApiProvider.INSTANCE.getApi2().smsCodeLogin(merchant.verifyLoginCode("199002", phone, "", "获取不到", code)))); // used once
        // A phone never registered, here 13800000003, expects "4044" even with a code sent to
        // another phone.
        assertEquals("4044", errorCode(ApiProvider.INSTANCE.getApi2().smsCodeLogin(merchant.verifyLoginCode("199002", "13800000003", "", "获取不到", code))));
    }
}
