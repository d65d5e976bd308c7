/*
 * Drives the account screens under Robolectric against the server replacement: registration,
 * password and SMS-code login, password reset and change, gesture lock, fingerprint login,
 * settings, user info and wallets. Each test makes its own account with a random phone in the
 * replacement's store, builds a screen, types into its fields, clicks its views, and waits through
 * await for a toast, a finish or a changed view. Results are checked behind the screen too: in the
 * store (SMS codes, tokens, balances), in AppPrefs and User, and by a fresh password login through
 * the app's model. Started screens are mostly read from the shadow's intent queue rather than run.
 */
package com.talnevel.dzgplus.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.baselib.net.exception.ServerException;
import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.model.AccountModel;
import com.talnevel.dzgplus.data.response.LoginResponse;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.account.login.GetCodeActivity;
import com.talnevel.dzgplus.ui.account.login.LoginKlhbActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.widget.WfmVerificationCodeViewEx;
import com.talnevel.dzgplus.ui.account.userInfo.UserInfoActivity;
import com.talnevel.dzgplus.ui.account.wallet.CombinedWalletActivity;
import com.talnevel.dzgplus.ui.account.wallet.WalletActivity;
import com.talnevel.dzgplus.ui.account.wallet.daybook.DayBookActivity;
import com.talnevel.dzgplus.ui.account.wallet.withdraw.WithdrawActivity;
import com.talnevel.dzgplus.ui.account.register.RegisterAccountActivity;
import com.talnevel.dzgplus.ui.account.login.fingerprint.FingerprintAuthenticateActivity;
import com.talnevel.dzgplus.ui.account.login.fingerprint.LoginSettingActivity;
import com.talnevel.dzgplus.ui.settings.ForgetLoginPwdActivity;
import com.talnevel.dzgplus.ui.settings.SettingsActivity;
import com.talnevel.dzgplus.ui.webview.CommonH5Activity;
import com.talnevel.dzgplus.ui.settings.GestureEditActivity;
import com.talnevel.dzgplus.ui.settings.GesturePadView;
import com.talnevel.dzgplus.ui.settings.ResetLoginPwdActivity;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.klehb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import java.time.Duration;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each through the screens' own code against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountJobsTest {

    /**
     * Built as a field, it already points HttpConfig at the server replacement in its constructor,
     * so the models used below reach it. store() holds the accounts and SMS codes the tests set
     * and read.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Keeps the screens it launches and destroys them after each test; only
     * passwordLoginFromTheStartEntersMain launches through it.
     */
    @Rule
    public AppJourney app = new AppJourney();

    /** A phone number no other test uses. */
    private static String newPhone() {
        // Math.random() times 1e8 truncates to 0..99,999,999 and %08d pads it, so the number
        // always has 11 digits. For example, 0.0042 gives 420000, then "13700420000". The
        // masked-phone checks below rely on the fixed "137" prefix and this length.
        return "137" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A password login through the app's model (token, then appLogin). */
    private static LoginResponse login(String phone, String password) throws ApiException {
        MerchantApi p = ParamServiceProvider.instance.getParamService();
        AccountModel model = new AccountModel(null);
        Reply<String> token = new Reply<>();
        // The token reply is an XML string, and its TOKENID value has to be fetched first because
        // the login request carries it.
        model.getTokenId(p.queryPhoneInfo("199006", phone), token);
        String tokenId = SaxParser.parser(token.get()).get("TOKENID");
        Reply<LoginResponse> login = new Reply<>();
        // login.get() throws a refusal as an ApiException instead of returning, and passwordLogin
        // turns that into a code.
        model.login(p.loginByPhone("199002", phone, password, tokenId, "获取不到"), login);
        return login.get();
    }

    /** "ok" when the password logs in, else the server's error code. */
    private static String passwordLogin(String phone, String password) {
        try {
            login(phone, password);
            return "ok";
        } catch (ApiException e) {
            // A server refusal wraps a ServerException whose code is returned as is, such as
            // "4045" for the refused logins below. Other failures come back as "api:" plus the
            // ApiException's own code, which keeps them apart from server codes.
            return e.getCause() instanceof ServerException ? ((ServerException) e.getCause()).getCode() : "api:" + e.getCode();
        }
    }

    /** The login screen with phone and password typed and the agreement ticked. */
    private static Activity loginScreen(String phone, String password) {
        // setup() takes the screen through create, start and resume, so its views and listeners
        // exist before anything is typed.
        Activity a = Robolectric.buildActivity(LoginKlhbActivity.class).setup().get();
        type(a, R.id.etPhone, phone);
        type(a, R.id.etPwd, password);
        click(a, R.id.tvSelect);
        return a;
    }

    private static String nextStarted(Activity a) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue. Successive
        // calls therefore see successive starts, and null means nothing more was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Waits for the toast the screen shows after a reply. */
    private static void awaitToast(String text) {
        // Compares exactly, with the expected text as receiver, so a null latest toast simply
        // keeps the wait going; await fails after 10 s.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Draws a pattern on the pad: finger down on the first dot, across the others, up. */
    private static void draw(GesturePadView pad, int... dots) {
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Dots are numbered 0 to 8 row by row on a 3x3 grid, and the centre of column c lies
            // at (2c+1)/6 of the width. Dot 5 is column 2, row 1, so x is 5/6 of the width and y
            // is half the height.
            x = pad.getWidth() * (dots[i] % 3 * 2 + 1) / 6f;
            y = pad.getHeight() * (dots[i] / 3 * 2 + 1) / 6f;
            // All events share one timestamp: the first is a down and the rest are moves. The last
            // point is kept for the up below, so the pad sees one continuous stroke.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void gestureLockIsDrawnTwiceAndStored() {
        Activity edit = Robolectric.buildActivity(GestureEditActivity.class).setup().get();
        GesturePadView pad = edit.findViewById(R.id.gesturePad);
        // Two dots fall under the four-dot minimum named by the tip, so the pad asks for a new
        // drawing.
        draw(pad, 0, 1);
        assertEquals("至少连接4个点，请重新绘制", text(edit, R.id.tvGestureTip));
        draw(pad, 0, 1, 2, 5, 8);
        // A first drawing of 0-1-2-5-8 followed by a second one ending at 7 gives the mismatch
        // tip; the next pair is then drawn from scratch.
        draw(pad, 0, 1, 2, 5, 7);
        assertEquals("与上次绘制不一致，请重新绘制", text(edit, R.id.tvGestureTip));
        draw(pad, 0, 1, 2, 5, 8);
        draw(pad, 0, 1, 2, 5, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        // The stored gesture is the dot indices in drawing order, joined as digits: 0,1,2,5,8
        // becomes "01258".
        assertEquals("01258", AppPrefs.INSTANCE.getGesture());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        String phone = newPhone();
        Activity login = Robolectric.buildActivity(LoginKlhbActivity.class).setup().get();
        click(login, R.id.tvRegister);
        // The register screen is started for a result with request code 100, and it is built from
        // that same intent, as Android would start it.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        Activity a = Robolectric.buildActivity(RegisterAccountActivity.class, started.intent).setup().get();
        type(a, R.id.etPhone, phone);
        click(a, R.id.tvGetCode);
        awaitToast("短信验证码发送成功");
        // The SMS code is read from the replacement's store once the success toast shows it was
        // issued.
        type(a, R.id.etCode, server.store().lastSmsCode(phone));
        type(a, R.id.etPwd, "abc123");
        type(a, R.id.etPwdConfirm, "abc123");
        click(a, R.id.btnRegister);
        await(a::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        // A fresh password login through the model shows the account now exists on the server with
        // that password.
        assertEquals("ok", passwordLogin(phone, "abc123"));
    }

    @Test
    public void registerRefusesAPhoneAlreadyRegistered() throws Exception {
        String phone = newPhone();
        server.store().register(phone, "abc123");
        Activity a = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        type(a, R.id.etPhone, phone);
        click(a, R.id.tvGetCode);
        // Looks for the refusal text inside the toast, checking for null first because no toast
        // may exist yet.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("该手机号已注册"));
        // No code was stored for the phone, so the refusal came before any SMS was sent.
        assertNull(server.store().lastSmsCode(phone));
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        String phone = newPhone();
        server.store().register(phone, "old123");
        Activity login = Robolectric.buildActivity(LoginKlhbActivity.class).setup().get();
        click(login, R.id.tvForgetPwd);
        Activity a = Robolectric.buildActivity(ForgetLoginPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(a, R.id.etPhone, phone);
        click(a, R.id.tvGetCode);
        awaitToast("短信验证码发送成功");
        type(a, R.id.etCode, server.store().lastSmsCode(phone));
        type(a, R.id.etPwd, "new456");
        click(a, R.id.btnConfirm);
        await(a::isFinishing);
        assertEquals("密码重置成功，请登录", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password shows the reset reached the server, not only the
        // screen.
        assertEquals("ok", passwordLogin(phone, "new456"));
    }

    @Test
    public void forgottenPasswordWithWrongCodeKeepsThePassword() throws Exception {
        String phone = newPhone();
        server.store().register(phone, "old123");
        Activity a = Robolectric.buildActivity(ForgetLoginPwdActivity.class).setup().get();
        type(a, R.id.etPhone, phone);
        click(a, R.id.tvGetCode);
        awaitToast("短信验证码发送成功");
        String code = server.store().lastSmsCode(phone);
        // Picks a code that surely differs from the issued one: "111111" when the issued code is
        // "000000", otherwise "000000".
        type(a, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        type(a, R.id.etPwd, "new456");
        click(a, R.id.btnConfirm);
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码错误"));
        assertFalse(a.isFinishing());
        // The new password gets 4045 instead of "ok", so the failed reset left the old password in
        // place.
        assertEquals("4045", passwordLogin(phone, "new456"));
    }

    @Test
    public void loginPasswordIsChangedWithOldPasswordAndCode() throws Exception {
        String phone = newPhone();
        server.store().register(phone, "old123");
        // The change screen shows the phone from AppPrefs rather than from typing, so the phone is
        // saved before the screen is built.
        AppPrefs.INSTANCE.setPhone(phone);
        Activity a = Robolectric.buildActivity(ResetLoginPwdActivity.class).setup().get();
        assertEquals(phone, text(a, R.id.tvPhone));
        click(a, R.id.tvGetCode);
        awaitToast("短信验证码发送成功");
        type(a, R.id.etCode, server.store().lastSmsCode(phone));
        type(a, R.id.etOldPwd, "old123");
        type(a, R.id.etNewPwd, "new456");
        click(a, R.id.btnConfirm);
        await(a::isFinishing);
        assertEquals("登录密码修改成功", ShadowToast.getTextOfLatestToast());
        // AppPrefs is updated as well as the server.
        assertEquals("new456", AppPrefs.INSTANCE.getPassword());
        assertEquals("ok", passwordLogin(phone, "new456"));
    }

    @Test
    public void loginPasswordChangeWithWrongOldPasswordKeepsIt() throws Exception {
        String phone = newPhone();
        server.store().register(phone, "old123");
        AppPrefs.INSTANCE.setPhone(phone);
        Activity a = Robolectric.buildActivity(ResetLoginPwdActivity.class).setup().get();
        click(a, R.id.tvGetCode);
        awaitToast("短信验证码发送成功");
        type(a, R.id.etCode, server.store().lastSmsCode(phone));
        type(a, R.id.etOldPwd, "wrong1");
        type(a, R.id.etNewPwd, "new456");
        click(a, R.id.btnConfirm);
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("原密码错误"));
        assertFalse(a.isFinishing());
        assertEquals("4045", passwordLogin(phone, "new456"));
    }

    @Test
    public void codeLoginResendsAfterCountdownAndEntersMain() throws Exception {
        String phone = newPhone();
        server.store().register(phone, "abc123");
        Activity login = loginScreen(phone, "");
        // tvCodeLogin opens a dialog for choosing the login method. Choosing code login hides the
        // password area, so btnLogin then sends an SMS instead of logging in with a password.
        click(login, R.id.tvCodeLogin);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLoginByCode).performClick();
        assertEquals(android.view.View.GONE, login.findViewById(R.id.ll_pwd_area).getVisibility());
        click(login, R.id.btnLogin);
        awaitToast("短信验证码发送成功");
        // After the SMS, the login screen starts GetCodeActivity carrying the phone. The first
        // code is kept to compare with the resent one.
        Intent start = shadowOf(login).getNextStartedActivity();
        assertEquals(phone, start.getStringExtra("phone"));
        String first = server.store().lastSmsCode(phone);
        Activity a = Robolectric.buildActivity(GetCodeActivity.class, start).setup().get();
        // The phone is shown masked with a leading space: 13700420000 gives " 137****0000".
        assertEquals(" 137****" + phone.substring(7), text(a, R.id.tv_phone_info));
        // Advancing the main looper's clock by 61 s runs the resend countdown to its end without
        // real waiting, and the label turns into the resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(a, R.id.tv_count_time_info));
        click(a, R.id.tv_count_time_info);
        // A fresh countdown label shows the resend was accepted, after which the store holds a
        // code different from the first.
        await(() -> text(a, R.id.tv_count_time_info).endsWith("S后重新获取验证码"));
        assertFalse(server.store().lastSmsCode(phone).equals(first));
        WfmVerificationCodeViewEx code = a.findViewById(R.id.verificationCodeViewEx);
        // Filling the code view's inner EditText is enough to submit, with no button pressed. The
        // screen then finishes after starting MainActivity and saving the phone.
        code.getEt().setText(server.store().lastSmsCode(phone));
        await(a::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(a));
        assertEquals(phone, AppPrefs.INSTANCE.getPhone());
    }

    @Test
    public void codeLoginsSmsRequestClosesItsLoading() {
        String phone = newPhone();
        server.store().register(phone, "abc123");
        Activity login = loginScreen(phone, "");
        click(login, R.id.tvCodeLogin);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLoginByCode).performClick();
        click(login, R.id.btnLogin);
        awaitToast("短信验证码发送成功");
        // The latest dialog is the loading one shown for the SMS request, and it must be dismissed
        // once the reply has come.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void codeLoginWithWrongCodeStaysAndClearsTheCells() throws Exception {
        String phone = newPhone();
        server.store().register(phone, "abc123");
        // Built directly with the phone extra the login screen would pass, which skips the login
        // steps.
        Activity a = Robolectric.buildActivity(GetCodeActivity.class, new Intent().putExtra("phone", phone)).setup().get();
        // The countdown that starts with the screen must run out before tv_count_time_info can be
        // clicked to send a code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(a, R.id.tv_count_time_info);
        awaitToast("短信验证码发送成功");
        String right = server.store().lastSmsCode(phone);
        WfmVerificationCodeViewEx code = a.findViewById(R.id.verificationCodeViewEx);
        code.getEt().setText(right.equals("000000") ? "111111" : "000000");
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码错误"));
        assertFalse(a.isFinishing());
        // A wrong code empties the code cells and starts no screen, so the user can type again.
        assertEquals("", code.getText());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void userInfoShowsTheLoggedInShop() throws Exception {
        String phone = newPhone();
        Store.Account account = server.store().register(phone, "abc123");
        // The shop name is set on the store's account before the login, and it is what the screen
        // must show afterwards.
        account.shopName = "小王便利店";
        // User is filled from the model's login reply, as the app's login would fill it, before
        // the screen reads it.
        User.INSTANCE.init(login(phone, "abc123"));
        Activity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("个人信息", text(a, R.id.tvTitleBarCenter));
        assertEquals("小王便利店", text(a, R.id.tvShopName));
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(a, R.id.tvShopPhone));
        assertEquals(account.shopNo, text(a, R.id.tvShopNo));
    }

    @Test
    public void passwordLoginFromTheStartEntersMain() {
        String phone = newPhone();
        server.store().register(phone, "abc123");
        // After the full launch-to-main path, the in-memory User and AppPrefs both hold the phone,
        // and AppPrefs also holds the typed password.
        app.login(phone, "abc123");
        assertEquals(phone, User.INSTANCE.getPhoneNum());
        assertEquals(phone, AppPrefs.INSTANCE.getPhone());
        assertEquals("abc123", AppPrefs.INSTANCE.getPassword());
    }

    @Test
    public void passwordLoginWithWrongPasswordStays() {
        String phone = newPhone();
        server.store().register(phone, "abc123");
        Activity a = loginScreen(phone, "abc999");
        click(a, R.id.btnLogin);
        // A wrong password brings the account-refusal toast, and the screen neither finishes nor
        // starts another.
        awaitToast("您的账号暂时无法登陆，请联系客服帮您解决");
        assertFalse(a.isFinishing());
        assertNull(nextStarted(a));
    }

    @Test
    public void frozenAccountShowsFreezeDialogThenHotline() {
        String phone = newPhone();
        // Marking the stored account frozen makes the same correct login end in the freeze dialog
        // instead of the main screen.
        server.store().register(phone, "abc123").frozen = true;
        Activity a = loginScreen(phone, "abc123");
        click(a, R.id.btnLogin);
        await(() -> ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag("AccountFreezeDialog") != null);
        // The fragment is found as soon as it is added; one more looper pass runs its pending work
        // before its dialog is used.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment freeze = (android.support.v4.app.DialogFragment)
                ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag("AccountFreezeDialog");
        freeze.getDialog().findViewById(R.id.tvDialogConfirm).performClick();
        Dialog hotline = ShadowDialog.getLatestDialog();
        ViewGroup rows = hotline.findViewById(R.id.llHotlineItems);
        // The confirm button opens the hotline dialog, whose second row (child 1) holds the phone
        // line text.
        assertEquals("电话: 400-000-0000", ((TextView) rows.getChildAt(1)).getText().toString());
        assertNull(nextStarted(a));
    }

    @Test
    public void privacyAndAgreementPagesOpenFromLogin() {
        Activity a = Robolectric.buildActivity(LoginKlhbActivity.class).setup().get();
        click(a, R.id.tv_userInfo_to_privacy);
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertTrue(privacy.getStringExtra("url").endsWith("/dgjs/privacy.html"));
        click(a, R.id.tv_userInfo_to_detail);
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertEquals("注册协议", agreement.getStringExtra("title"));
        assertTrue(agreement.getStringExtra("url").endsWith("/dgjs/jsdpagree.html"));
    }

    /** Settings of a shop logged in through the app's model. */
    private Activity settingsOfNewShop() throws Exception {
        String phone = newPhone();
        server.store().register(phone, "abc123");
        // Logs in through the model and fills User and AppPrefs the way the app does after a
        // login, so settings sees a logged-in shop. The idle runs the work the screen queued on
        // the main looper.
        User.INSTANCE.init(login(phone, "abc123"));
        AppPrefs.INSTANCE.setPhone(phone);
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        Activity a = settingsOfNewShop();
        assertEquals("设置", text(a, R.id.tvTitleBarCenter));
        click(a, R.id.rlChangeLoginPwd);
        // Each nextStarted call takes one intent off the queue, so each click is checked against
        // the screen it started.
        assertEquals(ResetLoginPwdActivity.class.getName(), nextStarted(a));
        click(a, R.id.rlLoginSetting);
        assertEquals(LoginSettingActivity.class.getName(), nextStarted(a));
        click(a, R.id.tvPrivacyPolicy);
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
    }

    @Test
    public void mergeAccountSwitchIsSavedOnTheServer() throws Exception {
        Activity a = settingsOfNewShop();
        // the shop's merge status has come back (the loading indicator is gone) and is off
        await(() -> ShadowToast.shownToastCount() == 0 && !ShadowDialog.getLatestDialog().isShowing()
                && !((CheckBox) a.findViewById(R.id.checkbox)).isChecked());
        // Clicking the checkbox sends the change. A second settings screen then reads the status
        // afresh and must show it on, which shows the server kept the change.
        click(a, R.id.checkbox);
        shadowOf(Looper.getMainLooper()).idle();
        Activity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        await(() -> ((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void signOutReturnsToLogin() throws Exception {
        Activity a = settingsOfNewShop();
        String phone = AppPrefs.INSTANCE.getPhone();
        click(a, R.id.tvSignOut);
        await(a::isFinishing);
        // Sign-out is also checked on the server: the stored account's access token must become
        // null.
        await(() -> server.store().account(phone).accessToken == null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginKlhbActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two, so the login screen starts in a new task with the
        // old one cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void fingerprintLoginIsTurnedOnThenLogsInWithTheSavedPassword() throws Exception {
        String phone = newPhone();
        server.store().register(phone, "abc123");
        AppPrefs.INSTANCE.setPhone(phone);
        AppPrefs.INSTANCE.setPassword("abc123");
        Context app = RuntimeEnvironment.getApplication();
        // The fingerprint service shadow is told there is hardware and one enrolled finger, so the
        // app offers fingerprint login.
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        Activity setting = Robolectric.buildActivity(LoginSettingActivity.class).setup().get();
        click(setting, R.id.cbFingerprintLogin);
        // Ticking the box starts an authentication. authenticationSucceeds delivers its success
        // callback, which turns fingerprint login on in AppPrefs.
        finger.authenticationSucceeds();
        assertEquals("指纹登录已开启", text(setting, R.id.tvFingerprintTip));
        assertTrue(AppPrefs.INSTANCE.isGestureFingerprintLogin());
        Activity a = Robolectric.buildActivity(FingerprintAuthenticateActivity.class).setup().get();
        // A success on the authenticate screen logs in with the phone and password saved above,
        // then finishes and opens the main screen.
        finger.authenticationSucceeds();
        await(a::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(a));
    }
    @Test
    public void walletShowsTheShopBalanceAndOpensBillAndWithdraw() throws Exception {
        String phone = newPhone();
        // The balance is kept in hundredths: 12345678 is shown as 123,456.78 with grouping commas
        // once the wallet's reply arrives.
        server.store().register(phone, "abc123").balance = 12345678;
        User.INSTANCE.init(login(phone, "abc123"));
        Activity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals("钱包", text(a, R.id.tvTitleBarCenter));
        await(() -> "123,456.78".equals(text(a, R.id.tvBalance)));
        click(a, R.id.tvBill);
        // Each getNextStartedActivity call takes one intent off the queue, so the bill and
        // withdraw clicks are checked one after the other.
        assertEquals(DayBookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.btnTakeCash);
        assertEquals(WithdrawActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void mergedWalletShowsWithdrawableAmountAndWithdrawals() throws Exception {
        String phone = newPhone();
        Store.Account account = server.store().register(phone, "abc123");
        account.balance = 50000;
        for (String no : new String[]{"W1", "W2"}) {
            java.util.Map<String, String> w = new java.util.LinkedHashMap<>();
            w.put("AMOUNT", "100.00");
            w.put("CREATEDATE", "20261217093000");
            w.put("WITHDRAWNO", no);
            w.put("CARDNO", "6217000000000000004");
            w.put("PAYSTATUS", "1");
            w.put("TYPE", "1");
            // Two withdrawal records, W1 and W2, are put into the account's state on the server,
            // and the list must show exactly these two.
            server.store().state(account).withdrawals.add(w);
        }
        User.INSTANCE.init(login(phone, "abc123"));
        Activity a = Robolectric.buildActivity(CombinedWalletActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rvBill);
        // Waits until the amount reads "0.00" rather than the 50000 balance, and until the list
        // holds the two withdrawals.
        await(() -> "0.00".equals(text(a, R.id.tvAmount)) && list.getAdapter().getItemCount() == 2);
        // The copy text carries the prompt to bind a settlement card first, since no settlement
        // card was set for this account.
        assertTrue(text(a, R.id.tvCopyWriting).contains("· 请先绑定结算卡"));
    }
}
