package com.talnevel.dzgplus.ui.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.dzgplus.adapter.HomeGridAdapter;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.enums.GridItem;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.scan.scanBusinessImage.ScanBusinessImageActivity;
import com.talnevel.klehb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ShopState;
import stubserver.Store;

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

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Store.Account shop;

    @Before
    public void realNamedShopWithTerminalLoggedIn() throws Exception {
        String phone = "134" + String.format("%08d", (int) (Math.random() * 1e8));
        shop = server.store().register(phone, "pass111");
        Reply<String> realName = new Reply<>();
        new ShopServiceImpl(null).perfectShopInfo(p.submitMerchantProfile(phone, "小店", "路1号", "东城", "北京", "北京", "张三",
                "6217000000000000004", "11010119900307001X", phone, "5411"), realName);
        realName.get();
        shop.termNo = "MP63" + phone.substring(3);
        shop.termType = "MP63";
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        String token = SaxParser.parser(StubServerRule.call(api.getTokenId(p.queryPhoneInfo("199006", phone)))).get("TOKENID");
        User.INSTANCE.init(StubServerRule.call(api.appLogin(p.loginByPhone("199002", phone, "pass111", token, "获取不到"))));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    private static Intent next(Activity screen) {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void reportsTheMerchantWithItsImagesAndShowsItsState() {
        MainActivity main = open(MainActivity.class, null).get();
        RecyclerView grid = main.findViewById(R.id.rvHomeFeature);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        int position = ((HomeGridAdapter) grid.getAdapter()).getData().indexOf(GridItem.SCAN_TYPE);
        grid.scrollToPosition(position);
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ActivityController<PaymentTypeActivity> types = open(PaymentTypeActivity.class, next(main));
        TextView alipay = types.get().findViewById(R.id.tvAliPayStatus);
        await(() -> "未开通".equals(alipay.getText().toString()));

        // The form shows the shop's registered data; without a shop name it says so.
        types.get().findViewById(R.id.rlScanPay).performClick();
        BusinessInformationActivity2 form = open(BusinessInformationActivity2.class, next(types.get())).get();
        await(() -> "张三".equals(((TextView) form.findViewById(R.id.tvBankUserName)).getText().toString()));
        ((EditText) form.findViewById(R.id.etShopName)).setText("");
        form.findViewById(R.id.btnShopInfoAdd).performClick();
        assertTrue(ShadowToast.showedToast("请输入商户名称"));
        ((EditText) form.findViewById(R.id.etShopName)).setText("张三便利店");
        form.findViewById(R.id.tvShopAuthIdCardDeadline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_title_bar_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) form.findViewById(R.id.tvScanShopRange)).setText("日用百货");
        form.findViewById(R.id.rlScanShopAliPayType).performClick();
        pickFirstUntilClosed(form, "Mcc");
        form.findViewById(R.id.btnShopInfoAdd).performClick();

        // The bank-card step shows what the form handed it and saves the report.
        Intent toCommit = next(form);
        assertEquals("", toCommit.getStringExtra("informationLicenceStartDateStr"));
        CommitBusinessActivity2 commit = open(CommitBusinessActivity2.class, toCommit).get();
        assertEquals("6217000000000000004", ((TextView) commit.findViewById(R.id.tvBankCardNumber)).getText().toString());
        ((CheckBox) commit.findViewById(R.id.cbProtocol)).setChecked(true);
        commit.findViewById(R.id.btnShopBankAdd).performClick();
        Intent toImages = next(commit);
        assertEquals("张三便利店", server.store().state(shop).wlReport.get("SHORTNAME"));

        // The image step: without its images the report is refused; with them it goes through.
        ScanBusinessImageActivity images = open(ScanBusinessImageActivity.class, toImages).get();
        assertEquals("张三", ((TextView) images.findViewById(R.id.tvScanApplyName)).getText().toString());
        images.findViewById(R.id.btnScanImageCommit).performClick();
        assertTrue(ShadowToast.showedToast("请上传门头照"));
        takePhoto(images, R.id.ivScanDoorPic);
        takePhoto(images, R.id.ivScanOfficeAreaPic);
        ShopState state = server.store().state(shop);
        await(() -> ((ImageView) images.findViewById(R.id.ivScanDoorPic)).getDrawable() != null
                && ((ImageView) images.findViewById(R.id.ivScanOfficeAreaPic)).getDrawable() != null);
        assertEquals(2, state.wlImages.size());
        images.findViewById(R.id.btnScanImageCommit).performClick();
        await(images::isFinishing);
        assertEquals("1", state.wlStatus);

        // Back on the payment types, the channel shows as reported.
        types.pause().resume();
        await(() -> "报备成功".equals(alipay.getText().toString()));
    }

    /** Taps the slot, and plays the camera: the photo comes back to the screen. */
    private static void takePhoto(Activity screen, int slot) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        screen.findViewById(slot).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(screen).getNextStartedActivityForResult();
        AuthCameraActivity cameraScreen = Robolectric.buildActivity(AuthCameraActivity.class, toCamera.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(cameraScreen).getNextStartedActivityForResult();
        shadowOf(cameraScreen).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        assertEquals(Activity.RESULT_OK, shadowOf(cameraScreen).getResultCode());
        shadowOf(screen).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
    }

    /** Taps the first entry of each level of the picker shown under tag until it closes. */
    private static void pickFirstUntilClosed(BusinessInformationActivity2 screen, String tag) {
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        for (int level = 0; level < 4 && picker.isAdded(); level++) {
            ViewGroup root = (ViewGroup) picker.getView();
            ListView list = (ListView) root.getChildAt(root.getChildCount() - 1);
            await(() -> !picker.isAdded() || list.getAdapter().getCount() > 0);
            if (!picker.isAdded()) break;
            list.performItemClick(null, 0, 0);
            screen.getSupportFragmentManager().executePendingTransactions();
        }
        assertFalse(tag + " still open", picker.isAdded());
    }
}
