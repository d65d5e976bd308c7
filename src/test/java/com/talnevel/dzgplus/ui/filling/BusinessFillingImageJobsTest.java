/*
 * Drives the business filling's home tile and its image step through the app against the server
 * replacement. Each test first prepares the shop on the server (real name, an MP63 terminal, the
 * filling switch) and only then logs in by typing, so the home grid is built from that state. One
 * test shows that a switch of "N" leaves the grid without the filling tile. The other files the
 * text part directly through ShopServiceImpl, taps the tile, fills every image slot by playing the
 * camera, commits, and then taps the tile again to find the filling in review.
 */
package com.talnevel.dzgplus.ui.filling;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.dzgplus.adapter.BusinessFillerGridAdapter;
import com.talnevel.dzgplus.adapter.HomeGridAdapter;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.enums.GridItem;
import com.talnevel.dzgplus.data.response.BusinessFillingReportResponse;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.business_filling.BusinessFillingActivity;
import com.talnevel.dzgplus.ui.business_filling.BusinessFillingImageActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.xinshan.XinShanReceiptJobsTest;
import com.talnevel.klehb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import stubserver.Store;

import static com.talnevel.dzgplus.testing.AppJourney.click;
import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business filling's tile and image step, from the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BusinessFillingImageJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * Supplies the typed login that ends on the home screen (app.login) and app.follow, which
     * hands back the screen the last one started.
     */
    @Rule
    public AppJourney app = new AppJourney();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();

    /** A real-named shop with a terminal, its filling switch as given, logged in by typing, on the home tab. */
    private MainActivity home(Store.Account shop, String fillingSwitch) throws Exception {
        // The server must know the shop as real-named and with a terminal before login, since the
        // home grid is built from what the login brings back.
        StubServerRule.realName(shop.phone);
        // The terminal number is the model plus the phone less its first three digits: phone
        // 13212345678 gives MP6312345678.
        shop.termNo = "MP63" + shop.phone.substring(3);
        shop.termType = "MP63";
        server.store().state(shop).fillingSwitch = fillingSwitch;
        MainActivity main = app.login(shop.phone, "pass111");
        RecyclerView grid = main.findViewById(R.id.rvHomeFeature);
        // The grid's tiles arrive after login, so tile checks wait until the adapter exists and
        // holds at least one tile.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return main;
    }

    private Store.Account newShop() {
        // A random 8-digit suffix after "132" makes an 11-digit phone, new for each shop, since
        // the server replacement keeps what it registers.
        return server.store().register("132" + String.format("%08d", (int) (Math.random() * 1e8)), "pass111");
    }

    @Test
    public void aShopWhoseFillingSwitchIsOffHasNoFillingTile() throws Exception {
        // With the switch off, the tile is missing from the adapter's data itself, not merely
        // hidden.
        MainActivity main = home(newShop(), "N");
        assertFalse(((HomeGridAdapter) ((RecyclerView) main.findViewById(R.id.rvHomeFeature)).getAdapter()).getData().contains(GridItem.HOME_BUSINESS_FILLING));
    }

    @Test
    public void aFiledTextLeadsToTheImagesWhichGoInReviewTogether() throws Exception {
        Store.Account shop = newShop();
        MainActivity main = home(shop, "Y");
        // The text is filed by calling the service directly, not through the screen, and its
        // answer is taken before the tile is tapped, so the tile opens the image step instead of
        // the text form.
        Reply<BusinessFillingReportResponse> text = new Reply<>();
        new ShopServiceImpl(null).submitBusinessFillingText(p.submitMerchantRegistration(shop.shopId, shop.shopNo, "张三便利店", "10B", "日用百货", "长安街1号",
                "5310", "张三", "6217000000000000004", "张三", "北京", "北京", "东城", "91110101MA0000000X", "11010119900307001X", shop.phone,
                "2020-01-01", "2099-12-31"), text);
        text.get();

        XinShanReceiptJobsTest.tapTile(main, GridItem.HOME_BUSINESS_FILLING);
        BusinessFillingImageActivity images = app.follow();
        // The image screen's merchant name is the second text field sent above ("10B"), not the
        // shop name given first.
        assertEquals("10B", images.getIntent().getStringExtra("MERCHANTNAME"));
        // Committing with no photos yet must be refused with the toast asking for the business
        // licence.
        click(images, R.id.btnBusinessFillingImageCommit);
        assertTrue(ShadowToast.showedToast("请上传营业执照"));
        RecyclerView slots = images.findViewById(R.id.rvBusinessFillingImage);
        BusinessFillerGridAdapter adapter = (BusinessFillerGridAdapter) slots.getAdapter();
        // Each pass measures and lays the list out again, because a view holder exists only for a
        // laid-out position and the previous photo may have rebound the items; the 1080 by 4000
        // size is there so every slot gets a holder.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            slots.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            slots.layout(0, 0, 1080, 4000);
            takePhoto(images, slots.findViewHolderForAdapterPosition(i).itemView);
            int slot = i;
            // The next slot is photographed only once this one holds a file path, so the photos
            // are never in flight together.
            await(() -> adapter.getItem(slot).getFilePath() != null);
        }
        click(images, R.id.btnBusinessFillingImageCommit);
        await(images::isFinishing);
        // Every slot the loop filled reaches the server with a single commit: the report holds 7
        // images.
        assertEquals(7, server.store().state(shop).reportImages.size());

        // Tapped again, the tile shows the filling in review.
        XinShanReceiptJobsTest.tapTile(main, GridItem.HOME_BUSINESS_FILLING);
        // The second tap opens the filling screen itself, its intent carrying the audit state
        // "auditing".
        BusinessFillingActivity inReview = app.follow();
        assertEquals("auditing", inReview.getIntent().getStringExtra("AuditState"));
    }

    /** Taps the slot, and plays the camera: the photo comes back to the screen. */
    private static void takePhoto(Activity screen, View slot) {
        // Without a resolvable activity for ACTION_IMAGE_CAPTURE the camera intent would find no
        // handler in the test's package manager, so a made-up camera is registered before the slot
        // is tapped.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        slot.performClick();
        // The slot starts AuthCameraActivity for a result; that intent is used to build the real
        // camera screen.
        ShadowActivity.IntentForResult toCamera = shadowOf(screen).getNextStartedActivityForResult();
        AuthCameraActivity cameraScreen = Robolectric.buildActivity(AuthCameraActivity.class, toCamera.intent).setup().get();
        // The camera screen's own capture request is answered with a 64 by 48 bitmap under "data",
        // the extra a camera returns a thumbnail in.
        ShadowActivity.IntentForResult capture = shadowOf(cameraScreen).getNextStartedActivityForResult();
        shadowOf(cameraScreen).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // The image screen is told the camera finished, with no data; the caller waits for the
        // slot's file path rather than trusting this result, and the following loop drains the
        // intents started along the way so app.follow later sees the right screen.
        shadowOf(screen).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the camera's intents, played here
    }
}
