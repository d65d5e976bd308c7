/*
 * Robolectric tests of the scan-pay merchant report for a real-named shop with a terminal.
 * AppJourney logs in, and tests tap the SCAN_TYPE tile through XinShanReceiptJobsTest.tapTile,
 * then take each newly started screen with app.follow(). They fill the form with type and click
 * and check what the stub store records in its ShopState: wlReport, wlImages and wlStatus.
 * finishForm fills the form fields that each test needs in the same way. takePhoto plays the
 * camera screens so that photos return to the image step. A preset wlStatus of "1" skips the
 * report and leads to the QR checks.
 */
package com.talnevel.dzgplus.ui.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.enums.GridItem;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.scan.scanBusinessImage.ScanBusinessImageActivity;
import com.talnevel.dzgplus.ui.xinshan.XinShanReceiptJobsTest;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.ShopState;
import stubserver.Store;

import static com.talnevel.dzgplus.testing.AppJourney.click;
import static com.talnevel.dzgplus.testing.AppJourney.type;
import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan-pay merchant report of a real-named shop, from the home tab's 扫码开通. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScanPayJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * Drives the app as a user does: login, taps, typing and following started screens.
     */
    @Rule
    public AppJourney app = new AppJourney();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private Store.Account shop;

    @Before
    public void realNamedShopWithTerminal() throws Exception {
        // A random "134" number, padded to eight more digits.
        String phone = "134" + String.format("%08d", (int) (Math.random() * 1e8));
        shop = server.store().register(phone, "pass111");
        StubServerRule.realName(phone);
        // The terminal number is "MP63" followed by the phone without its first three digits:
        // "13400004321" gives "MP6300004321".
        shop.termNo = "MP63" + phone.substring(3);
        shop.termType = "MP63";
    }

    /**
     * Reads the text of a TextView on the given screen by its id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void reportsTheMerchantWithItsImagesAndShowsItsState() {
        MainActivity main = app.login(shop.phone, "pass111");
        XinShanReceiptJobsTest.tapTile(main, GridItem.SCAN_TYPE);
        PaymentTypeActivity types = app.follow();
        // Before any report, the channel shows as not yet opened.
        await(() -> "未开通".equals(text(types, R.id.tvAliPayStatus)));

        // The form shows the shop's registered data; without a shop name it says so.
        click(types, R.id.rlScanPay);
        BusinessInformationActivity2 form = app.follow();
        await(() -> "张三".equals(text(form, R.id.tvBankUserName)));
        // An empty shop name is refused with a toast when the form is submitted.
        type(form, R.id.etShopName, "");
        click(form, R.id.btnShopInfoAdd);
        assertTrue(ShadowToast.showedToast("请输入商户名称"));
        type(form, R.id.etShopName, "张三便利店");
        finishForm(form);

        // The bank-card step shows what the form handed it and saves the report.
        CommitBusinessActivity2 commit = app.follow();
        // The form hands on an empty licence start date when none was picked.
        assertEquals("", commit.getIntent().getStringExtra("informationLicenceStartDateStr"));
        assertEquals("6217000000000000004", text(commit, R.id.tvBankCardNumber));
        click(commit, R.id.cbProtocol);
        click(commit, R.id.btnShopBankAdd);
        ScanBusinessImageActivity images = app.follow();
        // Saving the bank-card step stores the report, and the typed shop name is its SHORTNAME.
        assertEquals("张三便利店", server.store().state(shop).wlReport.get("SHORTNAME"));

        // The image step: without its images the report is refused; with them it goes through.
        assertEquals("张三", text(images, R.id.tvScanApplyName));
        // Submitting before any photo is taken is refused with a toast.
        click(images, R.id.btnScanImageCommit);
        assertTrue(ShadowToast.showedToast("请上传门头照"));
        takePhoto(images, R.id.ivScanDoorPic);
        takePhoto(images, R.id.ivScanOfficeAreaPic);
        // Both slots must show their images before the store's image count is checked.
        await(() -> ((ImageView) images.findViewById(R.id.ivScanDoorPic)).getDrawable() != null
                && ((ImageView) images.findViewById(R.id.ivScanOfficeAreaPic)).getDrawable() != null);
        ShopState state = server.store().state(shop);
        assertEquals(2, state.wlImages.size());
        click(images, R.id.btnScanImageCommit);
        // With both images the screen finishes and the store's report status becomes "1".
        await(images::isFinishing);
        assertEquals("1", state.wlStatus);

        // 扫码开通 again: the channel shows as reported.
        XinShanReceiptJobsTest.tapTile(main, GridItem.SCAN_TYPE);
        PaymentTypeActivity again = app.follow();
        await(() -> "报备成功".equals(text(again, R.id.tvAliPayStatus)));
    }

    @Test
    public void showsTheShopsWeChatAuthQrAndSavesItToThePhone() throws Exception {
        // A preset status of "1" makes the type screen show the auth step, with no report needed.
        server.store().state(shop).wlStatus = "1";
        MainActivity main = app.login(shop.phone, "pass111");
        XinShanReceiptJobsTest.tapTile(main, GridItem.SCAN_TYPE);
        PaymentTypeActivity types = app.follow();
        await(() -> "报备通道成功，请继续完成微信认证，方可交易".equals(text(types, R.id.tvWeChatStatus)));

        // The QR that the server serves shows, and it is a link that names the shop.
        // (Picasso's dispatcher hands its results on after a delay: the clock runs while waiting.)
        ImageView qr = types.findViewById(R.id.tvScanWeChatMiniProgram);
        await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return qr.getDrawable() != null;
        });
        // The pixels are copied out as ARGB ints and decoded by the zxing QR reader.
        Bitmap shown = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)))).getText();
        assertTrue(link, link.endsWith("/wxauth/" + shop.shopNo));

        // 保存到相册 with the storage permission saves it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("保存到相册", text(types, R.id.btnSaveToPhone));
        click(types, R.id.btnSaveToPhone);
        assertTrue(ShadowToast.showedToast("图片已保存，快去微信识别认证吧！"));
        // The file lands in the app's external pictures directory and must not be empty.
        assertTrue(new File(types.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "sfb_we_chat_auth_mini_program_code.jpg").length() > 0);

        // Another shop whose report passed gets its own QR.
        Store.Account other = server.store().register("135" + shop.phone.substring(3), "pass111");
        server.store().state(other).wlStatus = "1";
        // Asks the server directly, without a screen; the path ends in the other shop's number
        // plus ".png".
        String otherQr = StubServerRule.call(ApiUtil.INSTANCE.getApi().isOpenScan(p.queryShopAccount(other.shopId))).getWxAuthQrCodePath();
        assertTrue(otherQr, otherQr.endsWith("/wxauth/" + other.shopNo + ".png"));
    }

    @Test
    public void aShopAreaPickedInAnotherCityReportsThatCitysNumber() {
        MainActivity main = app.login(shop.phone, "pass111");
        XinShanReceiptJobsTest.tapTile(main, GridItem.SCAN_TYPE);
        click(app.follow(), R.id.rlScanPay);
        BusinessInformationActivity2 form = app.follow();
        await(() -> "张三".equals(text(form, R.id.tvBankUserName)));
        type(form, R.id.etShopName, "张三便利店");
        // 广东省, then its first city and district: 广州市天河区, not the registered 北京.
        click(form, R.id.rlScanShopArea);
        // Runs the pending transaction so the picker can be found by its "address" tag.
        form.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("address");
        // The first pass picks position 1 and every later pass picks position 0, one level at a
        // time, until the picker closes. The last child of the picker's view is taken as the
        // current level's list, and it is re-read on each pass.
        for (int pick = 1; picker.isAdded(); pick = 0) {
            ListView list = (ListView) ((ViewGroup) picker.getView()).getChildAt(((ViewGroup) picker.getView()).getChildCount() - 1);
            // Waits until the level's list has loaded, or until the picker has closed.
            await(() -> !picker.isAdded() || list.getAdapter().getCount() > 0);
            // The clicked row's view is passed as null; only the position and id are given.
            if (picker.isAdded()) list.performItemClick(null, pick, pick);
            form.getSupportFragmentManager().executePendingTransactions();
        }
        finishForm(form);

        CommitBusinessActivity2 commit = app.follow();
        click(commit, R.id.cbProtocol);
        click(commit, R.id.btnShopBankAdd);
        app.follow();
        assertEquals("广州市", server.store().state(shop).wlReport.get("CITYNAME"));
        // The report carries the picked city's number, not the registered one.
        assertEquals("440100", server.store().state(shop).wlReport.get("CITYNO"));
    }

    /** The ID card taken as long-term, the business range and the first MCC, then 下一步. */
    private static void finishForm(BusinessInformationActivity2 form) {
        // The deadline opens a dialog; its OK and then the positive button of the alert that
        // follows set the ID card as long-term.
        click(form, R.id.tvShopAuthIdCardDeadline);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_title_bar_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(form, R.id.tvScanShopRange, "日用百货");
        click(form, R.id.rlScanShopAliPayType);
        // Picks the first entry in the "Mcc" picker until it closes.
        AppJourney.pickFirstUntilClosed(form, "Mcc");
        click(form, R.id.btnShopInfoAdd);
    }

    /** Taps the slot, and plays the camera: the photo comes back to the screen. */
    private static void takePhoto(Activity screen, int slot) {
        // Registers an activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so the
        // camera screen finds something to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        screen.findViewById(slot).performClick();
        // The slot starts AuthCameraActivity for a result; that screen in turn starts the capture.
        ShadowActivity.IntentForResult toCamera = shadowOf(screen).getNextStartedActivityForResult();
        AuthCameraActivity cameraScreen = Robolectric.buildActivity(AuthCameraActivity.class, toCamera.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(cameraScreen).getNextStartedActivityForResult();
        // The capture returns a 64×48 bitmap in the "data" extra.
        shadowOf(cameraScreen).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // Once given the photo, the camera screen sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(cameraScreen).getResultCode());
        // The slot's screen then gets RESULT_OK with no data intent.
        shadowOf(screen).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the camera's intents, played here
    }
}
