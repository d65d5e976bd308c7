package com.talnevel.dzgplus.ui.bodyCheck;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.Manifest;
import android.os.Looper;
import android.widget.CompoundButton;
import com.talnevel.dzgplus.ui.webview.WillingNucleusActivity;
import org.robolectric.RuntimeEnvironment;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;
import com.baidu.speech.EventManagerFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import java.util.concurrent.TimeUnit;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.bodychecklib.facefr.core.collect.CollectInfoInstance;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.api.TerminalApi;
import com.talnevel.dzgplus.data.response.BindTerminalResponse;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.data.cache.AccountInfo;
import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.message.MessageActivity;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopState;
import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face check: the prompt the main screen brings up, the message that asks it and the user tab's entry,
 * from a typed login, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FaceCheckJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule
    public AppJourney app = new AppJourney();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private Store.Account account;

    /** A shop with a real name. */
    @Before
    public void realName() throws Exception {
        String phone = "135" + String.format("%08d", (int) (Math.random() * 1e8));
        account = server.store().register(phone, "pass111");
        StubServerRule.Reply<String> realName = new StubServerRule.Reply<>();
        new ShopServiceImpl(null).perfectShopInfo(p.submitMerchantProfile(phone, "小店", "路1号", "440305", "440300", "440000", "张三",
                "6217000000000000004", "11010119900307001X", phone, "5411"), realName);
        realName.get();
        AccountInfo.INSTANCE.release(); // the deposit state an earlier test's shop left in the process
    }

    /** Logs the shop in as the login presenter does it. */
    private void logIn() throws Exception {
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        String token = SaxParser.parser(StubServerRule.call(api.getTokenId(p.queryPhoneInfo("199006", account.phone)))).get("TOKENID");
        User.INSTANCE.init(StubServerRule.call(api.appLogin(p.loginByPhone("199002", account.phone, "pass111", token, "获取不到"))));
    }

    @Test
    public void theMainScreensPromptCopiesTheFaceVerificationLink() {
        MainActivity main = app.login(account.phone, "pass111");
        DialogFragment[] prompt = new DialogFragment[1];
        await(() -> (prompt[0] = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("main_face_check")) != null
                && prompt[0].getView() != null);
        prompt[0].getView().findViewById(R.id.btnConfirm).performClick();

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppConfig.INSTANCE.getWillingNucleusUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制，请在浏览器中打开完成人脸核验", ShadowToast.getTextOfLatestToast());
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("main_face_check"));
    }

    /**
     * The message that asks the face check (the home tab's message centre) starts it while it is due:
     * FaceAuthActivity passes it on the Megvii stand-in, the server records the pass, FaceAuthSuccessActivity
     * leads back to the main screen; tapped again, the message says it has passed.
     */
    @Test
    public void theFaceCheckTheMessageAsksPassesAndTheServerRecordsIt() {
        ShopState state = server.store().state(account);
        state.faceOpen = true;
        state.liveChannel = "KSKJ001";
        state.faceCheckMessage = server.store().postMessage(account, "1", "人脸核验", "请完成人脸核验").id;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        firstRow(messages(app.login(account.phone, "pass111"))).performClick();
        FaceAuthActivity check = app.follow();
        // The server keeps the token before the app has its reply (and the channel): wait for the loading to close.
        await(() -> !state.bizToken.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        ((CompoundButton) check.findViewById(R.id.cbAgreement)).setChecked(true);
        check.findViewById(R.id.btn_submit).performClick();

        FaceAuthSuccessActivity success = app.follow();
        assertTrue(account.faceAuthed);
        success.findViewById(R.id.btn_submit).performClick();
        firstRow(messages(app.follow())).performClick();
        assertEquals("您已经认证成功", ShadowToast.getTextOfLatestToast());
    }

    /** On any other channel the environment-check screen takes the face, and its result is verified without a token. */
    @Test
    public void theFaceCheckOnTheEnvironmentCheckScreenPasses() {
        ShopState state = server.store().state(account);
        state.faceOpen = true;
        state.faceCheckMessage = server.store().postMessage(account, "1", "人脸核验", "请完成人脸核验").id;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        firstRow(messages(app.login(account.phone, "pass111"))).performClick();
        FaceAuthActivity check = app.follow();
        shadowOf(Looper.getMainLooper()).idle();
        ((CompoundButton) check.findViewById(R.id.cbAgreement)).setChecked(true);
        check.findViewById(R.id.btn_submit).performClick();
        Intent environmentCheck = shadowOf(check).getNextStartedActivityForResult().intent;
        CollectInfoInstance.init(check);
        CollectInfoInstance.getInstance().setFaceBytes(new byte[]{1, 2, 3});
        CollectInfoInstance.getInstance().setLiveness(true);
        shadowOf(check).receiveResult(environmentCheck, Activity.RESULT_OK, null);
        await(() -> account.faceAuthed);
    }

    /**
     * A shop whose terminal is in the deposit activity, with the deposit still to be taken and no face
     * check passed: the user tab shows the face-verification entry, which opens WillingNucleusActivity.
     */
    @Test
    public void theUserTabsEntryOpensTheWillingnessCheckWhileTheDepositIsDue() throws Exception {
        StubServerRule.Reply<BindTerminalResponse> bind = new StubServerRule.Reply<>();
        new TerminalApi(null).bindTerminal(ParamManager.INSTANCE.getINSTANCE().bindTerminal("199010", account.phone, "", "MP0000" + account.phone, account.shopId, "1"), bind);
        bind.get();
        ShopState state = server.store().state(account);
        state.terminalActivity.put(account.termNo, "A02");
        state.videoUrl = "deposit-video/" + account.shopId + ".mp4";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity main = app.login(account.phone, "pass111");
        main.findViewById(R.id.tvTabUser).performClick();
        View entry = main.findViewById(R.id.rlBaidu);
        await(() -> entry != null && entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        assertEquals(WillingNucleusActivity.class, app.follow().getClass());
    }

    /** The home tab's message button, tapped: the message centre it opens. */
    private MessageActivity messages(MainActivity main) {
        main.findViewById(R.id.ivMessage).performClick();
        return app.follow();
    }

    /**
     * The voice check on the Baidu speech stand-in: the prompt is spoken, and when the reply "我同意" is not
     * recognized within its window, the screen asks to record again and closes on confirm.
     */
    @Test
    public void theVoiceCheckWithoutTheReplyAsksToRecordAgain() throws Exception {
        logIn();
        System.clearProperty(EventManagerFactory.INPUT_PROPERTY);
        BaiDuVoiceActivity voice = Robolectric.buildActivity(BaiDuVoiceActivity.class).setup().get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().endsWith("请大声说出：我同意"));

        ShadowLooper.idleMainLooper(23, TimeUnit.SECONDS);
        DialogFragment retry = (DialogFragment) voice.getSupportFragmentManager().findFragmentByTag("baiDuVoiceErrorDialog");
        assertEquals("录制视频过程中, 未能检测到您的回复: 我同意, 请重新进入录制!",
                ((TextView) retry.getView().findViewById(R.id.tvDialogContent)).getText().toString());
        retry.getView().findViewById(R.id.tvDialogConfirm).performClick();
        assertTrue(voice.isFinishing());
    }

    /** The first row of the instant-message tab, once the server's list is in. */
    private static View firstRow(MessageActivity activity) {
        ((ViewPager) activity.findViewById(R.id.vpMessage)).setCurrentItem(0);
        View[] row = new View[1];
        await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMessage + ":0");
            RecyclerView list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.rlOfficialMessageTab);
            row[0] = list != null && list.getChildCount() > 0 ? list.getChildAt(0) : null;
            return row[0] != null && row[0].findViewById(R.id.tvMessageContent) != null;
        });
        return row[0];
    }
}
