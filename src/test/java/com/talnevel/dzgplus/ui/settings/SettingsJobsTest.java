/*
 * Robolectric tests of the login's error message and hotline, the gesture lock in settings, the
 * start ad, and how the main screen's tabs leave the EventBus when it closes. All run against
 * StubServerRule's stub server. newShop registers a random phone, and tap and draw send made-up
 * touch events. startToLogin walks from the launcher to the login screen in the same steps as
 * AppJourney.login. Most tests drive the real screens and use AppJourney to follow each started
 * activity. The last test logs in through the API alone and then runs MainActivity's lifecycle by
 * hand.
 */
package com.talnevel.dzgplus.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.account.login.LoginKlhbActivity;
import com.talnevel.dzgplus.ui.launch.AdActivity;
import com.talnevel.dzgplus.ui.launch.LaunchActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.webview.CommonH5Activity;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.dzgplus.widget.WfmVerificationCodeViewEx;
import com.talnevel.klehb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static com.talnevel.dzgplus.testing.AppJourney.click;
import static com.talnevel.dzgplus.testing.AppJourney.type;
import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login's messages and hotline, the settings' gesture lock, the start ad and a closing main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public AppJourney app = new AppJourney();

    private String newShop() {
        // "137" plus eight zero-padded random digits makes an eleven-digit number.
        String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        server.store().register(phone, "pass111");
        return phone;
    }

    /** A finger tap on the view: down and up where it lies. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Point (5, 5) is in the view's own coordinates, near its top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the work posted by the touch handlers, so its effects can be checked straight after
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a pattern on the screen's pad: finger down on the first dot, across the others, up. */
    private static void draw(Activity screen, int... dots) {
        GesturePadView pad = screen.findViewById(R.id.gesturePad);
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Dots 0 to 8 form a 3x3 grid, with column d % 3 and row d / 3, and each dot is the
            // centre of its cell. For example, dot 5 is column 2, row 1, at x = 5/6 of the width
            // and y = 1/2 of the height.
            x = pad.getWidth() * (dots[i] % 3 * 2 + 1) / 6f;
            y = pad.getHeight() * (dots[i] / 3 * 2 + 1) / 6f;
            // The first dot presses the finger down; every later dot moves it.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifts at the last dot, which ends the pattern.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void wrongSmsCodeShowsTheServersPlainMessage() {
        String phone = newShop();
        Activity login = startToLogin();
        type(login, R.id.etPhone, phone);
        click(login, R.id.tvSelect);
        click(login, R.id.tvCodeLogin);
        // The dialog's code-login choice switches the screen to logging in by SMS code.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvLoginByCode).performClick();
        click(login, R.id.btnLogin);
        Activity code = app.follow();
        String right = server.store().lastSmsCode(phone);
        ((WfmVerificationCodeViewEx) code.findViewById(R.id.verificationCodeViewEx)).getEt().setText(right.equals("000000") ? "111111" : "000000");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void frozenAccountsHotlineDialsTheNumber() {
        String phone = newShop();
        // A frozen account makes the login answer with the freeze dialog.
        server.store().setFrozen(phone, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity login = startToLogin();
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPwd, "pass111");
        click(login, R.id.tvSelect);
        click(login, R.id.btnLogin);
        Fragment[] freeze = new Fragment[1];
        await(() -> (freeze[0] = ((LoginKlhbActivity) login).getSupportFragmentManager().findFragmentByTag("AccountFreezeDialog")) != null);
        ((DialogFragment) freeze[0]).getDialog().findViewById(R.id.tvDialogConfirm).performClick();
        ViewGroup rows = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.llHotlineItems);
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking a hotline row opens CallDialog; its confirm button is what starts the call.
        DialogFragment call = (DialogFragment) ((LoginKlhbActivity) login).getSupportFragmentManager().findFragmentByTag("CallDialog");
        call.getDialog().findViewById(R.id.tvDialogConfirm).performClick();
        // The call is read from the shadow application's started activities.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());
    }

    /** The start up to the login screen (agreement, welcome pages), as AppJourney.login goes. */
    private Activity startToLogin() {
        Activity launch = app.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        Fragment[] agreement = new Fragment[1];
        // Each poll runs the main looper. The wait ends when the agreement dialog appears or
        // another activity has been started.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            agreement[0] = ((LaunchActivity) launch).getSupportFragmentManager().findFragmentByTag("TAG");
            return agreement[0] != null || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        // The agreement is accepted only if its dialog came up.
        if (agreement[0] != null) ((DialogFragment) agreement[0]).getDialog().findViewById(R.id.tvPrivacyAgree).performClick();
        Activity next = app.follow();
        // Walks through the pages between launch and login: the ad is skipped through tvCount, and
        // other pages go on through tvNext.
        while (!(next instanceof LoginKlhbActivity)) {
            click(next, next instanceof AdActivity ? R.id.tvCount : R.id.tvNext);
            next = app.follow();
        }
        return next;
    }

    @Test
    public void gestureLockIsSwitchedOnChangedAndOff() {
        String phone = newShop();
        MainActivity main = app.login(phone, "pass111");
        click(main, R.id.tvTabUser);
        click(main, R.id.rlUserSettings);
        Activity settings = app.follow();
        View gestureSwitch = settings.findViewById(R.id.switchViewGesture);

        // Switching the lock on opens the gesture editor.
        tap(gestureSwitch);
        Activity edit = app.follow();
        assertTrue(edit instanceof GestureEditActivity);
        draw(edit, 0, 1, 2, 5, 8);
        // The same pattern is drawn twice, the second time to confirm the first.
        draw(edit, 0, 1, 2, 5, 8);
        // The editor's result is handed to settings by hand, which then shows the change row.
        shadowOf(settings).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rlChangeGesture).getVisibility());
        assertTrue(AppPrefs.INSTANCE.isGestureTrailOn());

        click(settings, R.id.rlChangeGesture);
        Activity verify = app.follow();
        assertTrue(verify instanceof GestureVerifyActivity);
        // The current pattern is verified first, and only then is a new one drawn.
        draw(verify, 0, 1, 2, 5, 8);
        Activity redraw = app.follow();
        draw(redraw, 6, 3, 0, 1, 2);
        draw(redraw, 6, 3, 0, 1, 2);
        // The new pattern is saved as its dot numbers in order: 6, 3, 0, 1, 2 gives "63012".
        assertEquals("63012", AppPrefs.INSTANCE.getGesture());

        // Tapping the switch again turns the lock off with no screen in between.
        tap(gestureSwitch);
        assertEquals(View.GONE, settings.findViewById(R.id.rlChangeGesture).getVisibility());
        assertFalse(AppPrefs.INSTANCE.isGestureTrailOn());
    }

    @Test
    public void aSavedGestureLockIsShownAndItsTrailSwitchedOff() {
        MainActivity main = app.login(newShop(), "pass111");
        // The prefs are set before settings opens, so the screen reads them when it starts.
        AppPrefs.INSTANCE.setGestureLockOn(true);
        AppPrefs.INSTANCE.setGestureTrailOn(true);
        click(main, R.id.tvTabUser);
        click(main, R.id.rlUserSettings);
        Activity settings = app.follow();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rlChangeGesture).getVisibility());
        tap(settings.findViewById(R.id.switchViewTrail));
        assertFalse(AppPrefs.INSTANCE.isGestureTrailOn());
    }

    @Test
    public void theAdSeenAfterLoginShowsAtTheNextStart() {
        String phone = newShop();
        server.store().publishAd("开业有礼", "https://static.example/ad.png", "https://static.example/ad.html");
        // The login fetches the published ad, so the next launch shows it.
        app.login(phone, "pass111");
        Activity launch = app.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        Activity ad = app.follow();
        assertTrue(ad instanceof AdActivity);
        // The skip button starts with a three-second countdown.
        assertEquals("跳过 3s", String.valueOf(((android.widget.TextView) ad.findViewById(R.id.tvCount)).getText()));
        click(ad, R.id.ivAd);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), link.getComponent().getClassName());
        // Tapping the ad opens the web screen with the ad's link in the "url" extra.
        assertEquals("https://static.example/ad.html", link.getStringExtra("url"));
    }

    @Test
    public void aClosingMainScreensTabsLeaveTheEventBus() throws Exception {
        String phone = newShop();
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        MerchantApi p = ParamServiceProvider.instance.getParamService();
        // Logs in without the screens: a token from the phone query, then appLogin. User.INSTANCE
        // is filled so MainActivity starts logged in.
        String token = SaxParser.parser(StubServerRule.call(api.getTokenId(p.queryPhoneInfo("199006", phone)))).get("TOKENID");
        User.INSTANCE.init(StubServerRule.call(api.appLogin(p.loginByPhone("199002", phone, "pass111", token, "获取不到"))));
        // setup takes MainActivity to resumed, so its tabs are created and registered.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The home tab's fragment is added under the tag "main_tab_0".
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("main_tab_0");
        assertTrue(EventBus.getDefault().isRegistered(home));
        main.finish();
        // The test expects the tab to be unregistered once a finishing main screen has paused.
        controller.pause();
        assertFalse(EventBus.getDefault().isRegistered(home));
        // Stop and destroy finish the lifecycle.
        controller.stop().destroy();
    }
}
