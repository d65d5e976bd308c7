package com.talnevel.dzgplus.ui.account.realname;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.camera.CameraResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import static org.robolectric.Shadows.shadowOf;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.api.TerminalApi;
import com.talnevel.dzgplus.data.response.BindTerminalResponse;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.net.retrofit.UenParamService;
import com.talnevel.dzgplus.ui.account.register.UploadHandActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import android.widget.CompoundButton;
import com.talnevel.dzgplus.ui.bodyCheck.BodyCheckActivity;
import com.talnevel.dzgplus.ui.bodyCheck.EnvironmentCheckActivity;
import com.talnevel.dzgplus.ui.bodyCheck.FaceAuthActivity;
import android.support.v7.widget.RecyclerView;
import com.talnevel.dzgplus.adapter.RegisterImageGridAdapter;
import com.talnevel.dzgplus.ui.account.register.RegisterImageActivity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.response.LoginResponse;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.account.register.UploadShopInfoActivity;
import com.talnevel.dzgplus.ui.account.wallet.WalletActivity;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The real-name screens (UploadShopInfoActivity, UploadHandActivity, RegisterImageActivity) against the server
 * replacement: the jobs from a typed login, through the user tab's wallet row and the checks it runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RealNameJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule
    public AppJourney app = new AppJourney();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private Store.Account account;

    /** A new shop. */
    @Before
    public void register() {
        String phone = "138" + String.format("%08d", (int) (Math.random() * 1e8));
        account = server.store().register(phone, "pass111");
    }

    /** Logs the shop in as the login presenter does it (token, appLogin, User.init). */
    private void logIn() throws Exception {
        String phone = account.phone;
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        String token = SaxParser.parser(StubServerRule.call(api.getTokenId(p.queryPhoneInfo("199006", phone)))).get("TOKENID");
        LoginResponse login = StubServerRule.call(api.appLogin(p.loginByPhone("199002", phone, "pass111", token, "获取不到")));
        User.INSTANCE.init(login);
    }

    /** The screen, once the server's switch has set the form (no face check yet: the basic form, "完成"). */
    private UploadShopInfoActivity openScreen() throws Exception {
        logIn();
        return formIsSet(Robolectric.buildActivity(UploadShopInfoActivity.class).setup().get(), "完成");
    }

    /** The form, once the server's switch has set it: "完成" the basic one, "下一步" the one with ID photos. */
    private static UploadShopInfoActivity formIsSet(UploadShopInfoActivity screen, String button) {
        Button commit = screen.findViewById(R.id.btnCommitShopInfo);
        await(() -> button.contentEquals(commit.getText()));
        return screen;
    }

    /** Answers the photo-source dialog ("拍照" or "相册"): the screen it starts for its result. */
    static ShadowActivity.IntentForResult chooseSource(Activity screen, int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        while (started != null && started.requestCode < 0) started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).clearNextStartedActivities(); // answered here, not launched by the journey
        return started;
    }

    /** Taps the photo slot and takes a photo: the camera screen (a stand-in) hands its picture back through CameraResult. */
    static void takePhoto(UploadShopInfoActivity screen, int slot, ImageView shown) {
        screen.findViewById(slot).performClick();
        ShadowActivity.IntentForResult camera = chooseSource(screen, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AuthCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        CameraResult.bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        CameraResult.base64 = "aWQtcGhvdG8=";
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> shown.getVisibility() == View.VISIBLE);
    }

    /** Taps the named row of the region picker's current level. */
    private static void pick(UploadShopInfoActivity screen, String name) {
        pick(screen, "address", name);
    }

    /** Taps the named row of the current level of the picker shown under tag. */
    private static void pick(UploadShopInfoActivity screen, String tag, String name) {
        ListView[] list = new ListView[1];
        await(() -> {
            DialogFragment pop = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
            list[0] = pop == null ? null : findList(pop.getView());
            return list[0] != null && indexOf(list[0], name) >= 0;
        });
        int i = indexOf(list[0], name);
        list[0].performItemClick(list[0].getAdapter().getView(i, null, list[0]), i, i);
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Fills the basic form (name, ID number, credit card and its phone, region, address, protocol) and submits. */
    private static void fillAndSubmit(UploadShopInfoActivity screen, String idNumber) {
        ((EditText) screen.findViewById(R.id.etShopRealName)).setText("张 三");
        ((EditText) screen.findViewById(R.id.etShopIdCardNum)).setText(idNumber);
        ((EditText) screen.findViewById(R.id.etShopCreditCardNumber)).setText("6258 0400 0000 0012 344");
        ((EditText) screen.findViewById(R.id.etShopCreditCardPhone)).setText("13900001111");
        screen.findViewById(R.id.tvShopRegion).performClick();
        pick(screen, "广东省");
        pick(screen, "深圳市");
        pick(screen, "南山区");
        TextView region = screen.findViewById(R.id.tvShopRegion);
        await(() -> region.length() > 0);
        assertEquals("广东省深圳市南山区", region.getText().toString());
        ((EditText) screen.findViewById(R.id.etShopAddress)).setText("科技园路1号");
        screen.findViewById(R.id.cbProtocol).performClick();
        screen.findViewById(R.id.btnCommitShopInfo).performClick();
    }

    /**
     * A shop whose real name runs with ID photos: front by the camera (OCR), back from the gallery,
     * hand-held photo, validity, industry, region and addresses; a missing ID address is refused
     * with the screen's message first. The server keeps the identity, region and industry.
     */
    @Test
    public void shopCompletesTheFullFormWithItsIdPhotos() {
        UploadShopInfoActivity screen = fillFullForm();
        fillAndSubmit(screen, "110101 19900307 001X");
        assertEquals("请输入身份证住址", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etShopIdCardAddress)).setText("北京市东城区1号");
        screen.findViewById(R.id.btnCommitShopInfo).performClick();

        await(screen::isFinishing);
        assertEquals("11010119900307001X/5411/02", account.idNumber + "/" + account.mcc + "/" + account.authStatus);
        assertEquals("440000/440300/440305 科技园路1号", account.province + "/" + account.city + "/" + account.county + " " + account.address);
        assertTrue(account.idValidity, account.idValidity.endsWith("-长期"));
    }

    /**
     * A shop that the server asks for the face check: once its identity passes, the form goes on to
     * FaceAuthActivity, whose liveness check runs EnvironmentCheckActivity and BodyCheckActivity (the
     * face-check library's stand-ins); the server records the pass with the form.
     */
    @Test
    public void theFaceCheckTheServerAsksFollowsTheFullForm() {
        server.store().state(account).faceOpen = true;
        UploadShopInfoActivity screen = fillFullForm();
        ((EditText) screen.findViewById(R.id.etShopIdCardAddress)).setText("北京市东城区1号");
        fillAndSubmit(screen, "110101 19900307 001X");

        FaceAuthActivity check = app.follow();
        await(() -> server.store().state(account).bizToken.length() > 0);
        ((CompoundButton) check.findViewById(R.id.cbAgreement)).setChecked(true);
        check.findViewById(R.id.btn_submit).performClick();
        EnvironmentCheckActivity env = app.follow();
        BodyCheckActivity liveness = app.follow();
        await(liveness::isFinishing);
        shadowOf(env).receiveResult(liveness.getIntent(), shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        assertTrue(env.isFinishing());
        ShadowToast.reset();
        shadowOf(check).receiveResult(env.getIntent(), shadowOf(env).getResultCode(), null);

        // The pass is on the server once the screen has had its answer (it shows a message then).
        await(() -> account.faceAuthed && ShadowToast.getLatestToast() != null);
        assertEquals("11010119900307001X/440305/02", account.idNumber + "/" + account.county + "/" + account.authStatus);
    }

    /**
     * Logs in by typing; the user tab's wallet row runs the checks, whose real-name prompt opens the form
     * with ID photos (the server's switch for the shop). Fills what comes before the typed fields: front by
     * the camera (OCR), back from the gallery, hand-held photo, validity and industry.
     */
    private UploadShopInfoActivity fillFullForm() {
        server.store().state(account).ocrOpen = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = app.login(account.phone, "pass111");
        assertEquals("您尚未完成实名认证，无法进行交易是否前往认证", walletRowsCheck(main));
        UploadShopInfoActivity screen = formIsSet(app.follow(), "下一步");

        takePhoto(screen, R.id.llIdCardFront, screen.findViewById(R.id.ivShowIdFrontPic));
        screen.findViewById(R.id.llIdCardBack).performClick();
        ShadowActivity.IntentForResult gallery = chooseSource(screen, DialogInterface.BUTTON_NEGATIVE);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView back = screen.findViewById(R.id.ivShowIdBackPic);
        await(() -> back.getVisibility() == View.VISIBLE);
        takePhoto(screen, R.id.llIdCardHand, screen.findViewById(R.id.ivShowIdHandPic));
        // Validity: today, long-term.
        screen.findViewById(R.id.tvShopIdCardValidity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_title_bar_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.llScanShopAliPayType).performClick();
        pick(screen, "Mcc", "零售");
        pick(screen, "Mcc", "超市便利店");
        pick(screen, "Mcc", "便利店");
        TextView industry = screen.findViewById(R.id.tvShopType);
        await(() -> "超市便利店".contentEquals(industry.getText()));
        return screen;
    }

    /**
     * A shop with a real name and a terminal that the server asks for its hand-held ID photo: the
     * main screen learns it, the checks of the user tab's wallet row send the shop to UploadHandActivity,
     * which uploads it; then the checks let the wallet open.
     */
    @Test
    public void shopAskedForItsHandHeldPhotoUploadsIt() throws Exception {
        new ShopServiceImpl(null).perfectShopInfo(p.submitMerchantProfile(account.phone, "小店", "路1号", "440305", "440300", "440000", "张三",
                "6217000000000000004", "11010119900307001X", account.phone, "5411"), new StubServerRule.Reply<>());
        await(() -> "02".equals(account.authStatus));
        UenParamService params = ParamManager.INSTANCE.getINSTANCE();
        StubServerRule.Reply<BindTerminalResponse> bind = new StubServerRule.Reply<>();
        new TerminalApi(null).bindTerminal(params.bindTerminal("199010", account.phone, "", "MP0000" + account.phone, account.shopId, "1"), bind);
        bind.get();
        server.store().state(account).holdIdCardRequired = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = app.login(account.phone, "pass111");
        await(() -> User.INSTANCE.getStockShopHoldIdCardIdCardAdd() && User.INSTANCE.isAdditionalHandCard());

        assertEquals("为响应监管要求，请补充身份证手持照信息，可开启继续交易", walletRowsCheck(main));
        UploadHandActivity hand = app.follow();
        takePhoto(hand, R.id.llIdCardHand, hand.findViewById(R.id.ivShowIdHandPic));
        hand.findViewById(R.id.btnCommitShopInfo).performClick();
        await(hand::isFinishing);
        assertEquals("补录身份证手持照完成", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().state(account).reportImages.containsKey("HOLDIDCARD"));
        main.findViewById(R.id.rlUserWallet).performClick();
        assertEquals(WalletActivity.class, app.follow().getClass());
    }

    /**
     * Taps the user tab's wallet row, whose checks stop at a prompt; confirms the prompt (the app starts the
     * screen it names) and returns the prompt's text.
     */
    private static String walletRowsCheck(MainActivity main) {
        main.findViewById(R.id.tvTabUser).performClick();
        await(() -> main.findViewById(R.id.rlUserWallet) != null && main.findViewById(R.id.rlUserWallet).isShown());
        main.findViewById(R.id.rlUserWallet).performClick();
        DialogFragment[] ask = new DialogFragment[1];
        await(() -> (ask[0] = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CallDialog")) != null && ask[0].getView() != null);
        String text = ((TextView) ask[0].getView().findViewById(R.id.tvDialogContent)).getText().toString();
        ask[0].getView().findViewById(R.id.tvDialogConfirm).performClick();
        return text;
    }

    /** A logged-in shop on the business-qualification screen, its four slots listed, the camera and album allowed. */
    private RegisterImageActivity openQualificationScreen() throws Exception {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RegisterImageActivity screen = Robolectric.buildActivity(RegisterImageActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rvImage);
        await(() -> grid.getAdapter().getItemCount() == 4 && grid.getChildCount() == 4);
        return screen;
    }

    /**
     * The business-qualification images: the screen lists the types the server still asks for, the
     * required ones are refused until taken; each is taken by the camera and uploaded, then all are sent.
     */
    @Test
    public void shopSendsTheQualificationImagesTheServerAsksFor() throws Exception {
        RegisterImageActivity screen = openQualificationScreen();
        RecyclerView grid = screen.findViewById(R.id.rvImage);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());

        RegisterImageGridAdapter images = (RegisterImageGridAdapter) grid.getAdapter();
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
            ShadowActivity.IntentForResult camera = chooseSource(screen, DialogInterface.BUTTON_POSITIVE);
            CameraResult.bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
            CameraResult.base64 = "cXVhbGlmaWNhdGlvbg==";
            shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
            int slot = i;
            await(() -> images.getImages().get(slot).getUploadUrl() != null);
        }
        screen.findViewById(R.id.btnSubmit).performClick();

        await(screen::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[IDCARDFRONT, IDCARDBACK, BANK]", server.store().state(account).reportImages.keySet().toString());
    }

    /** A slot's picture taken again after its upload: the picture sent is the new one, as the grid shows. */
    @Test
    public void aRetakenQualificationPictureIsTheOneSent() throws Exception {
        RegisterImageActivity screen = openQualificationScreen();
        RecyclerView grid = screen.findViewById(R.id.rvImage);
        RegisterImageGridAdapter images = (RegisterImageGridAdapter) grid.getAdapter();
        String retaken = "cmV0YWtlbiBpZCBmcm9udA==";
        for (int i : new int[]{0, 0, 1, 2}) {
            grid.getChildAt(i).performClick();
            ShadowActivity.IntentForResult camera = chooseSource(screen, DialogInterface.BUTTON_POSITIVE);
            Bitmap photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
            CameraResult.bitmap = photo;
            CameraResult.base64 = i == 0 && images.getImages().get(0).getUploadUrl() != null ? retaken : "cXVhbGlmaWNhdGlvbg==";
            shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
            int slot = i;
            await(() -> images.getImages().get(slot).getUploadUrl() == photo);
        }
        screen.findViewById(R.id.btnSubmit).performClick();

        await(screen::isFinishing);
        java.lang.reflect.Field kept = Store.class.getDeclaredField("images");
        kept.setAccessible(true);
        String sent = server.store().state(account).reportImages.get("IDCARDFRONT");
        assertEquals(":" + retaken.length(), ((java.util.Map<?, ?>) kept.get(server.store())).get(sent));
    }

    /** A qualification picture from the album that cannot be read: the loading closes with the screen's message. */
    @Test
    public void anUnreadableAlbumPictureClosesTheLoading() throws Exception {
        RegisterImageActivity screen = openQualificationScreen();
        RecyclerView grid = screen.findViewById(R.id.rvImage);
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult gallery = chooseSource(screen, DialogInterface.BUTTON_NEGATIVE);
        Uri picked = Uri.parse("content://media/external/images/media/8");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> "识别失败，请重新选取照片".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shopFillsTheRealNameFormAndTheServerHoldsIt() throws Exception {
        UploadShopInfoActivity screen = openScreen();
        fillAndSubmit(screen, "110101 19900307 001X");

        await(screen::isFinishing);
        assertEquals("完善信息成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", account.userName);
        assertEquals("11010119900307001X", account.idNumber);
        assertEquals("440000/440300/440305", account.province + "/" + account.city + "/" + account.county);
        assertEquals("科技园路1号", account.address);
        assertEquals("13900001111", account.settlementCard.phone);
    }

    /** The server refuses the identity: its reason is shown, the screen stays and nothing is kept. */
    @Test
    public void aRefusedIdNumberKeepsTheScreenWithTheServersReason() throws Exception {
        UploadShopInfoActivity screen = openScreen();
        fillAndSubmit(screen, "1101011990");

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("身份证号格式错误"));
        assertTrue(!screen.isFinishing() && account.userName.isEmpty());
    }

    @Test
    public void anEmptyNameIsRefusedWithTheScreensMessage() throws Exception {
        UploadShopInfoActivity screen = openScreen();
        screen.findViewById(R.id.btnCommitShopInfo).performClick();

        assertEquals("请输入商户真实姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing() && account.userName.isEmpty());
    }
}
