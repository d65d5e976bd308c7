/*
 * Fills in BusinessFillingActivity for a real-named shop and checks what reaches the server
 * replacement. Before each test a new shop is registered and made real-named, and its shop record
 * is fetched and loaded into ShopInfoStore, which the form then reads. One test fills the form
 * through its text fields, date dialogs and list pickers, taps the next step and checks both the
 * image screen being started and the values the server holds. The other opens the form in the
 * "auditing" state and checks that the next step sends nothing and starts nothing.
 */
package com.talnevel.dzgplus.ui.filling;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.ShopInfoResponse;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.business_filling.BusinessFillingActivity;
import com.talnevel.dzgplus.ui.business_filling.BusinessFillingImageActivity;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business filling (BusinessFillingActivity) of a real-named shop against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BusinessFillingJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private Store.Account shop;

    @Before
    public void loggedInShopWithRealName() throws Exception {
        // A random 8-digit suffix gives each test its own 11-digit phone, because registered shops
        // stay in the server replacement.
        shop = server.store().register("135" + String.format("%08d", (int) (Math.random() * 1e8)), "pw");
        StubServerRule.realName(shop.phone);
        // The shop record is fetched and put into ShopInfoStore before any screen opens: the form
        // is expected to file a bank account (6217000000000000004) and an MCC (5310) that the test
        // never types.
        Reply<ShopInfoResponse> info = new Reply<>();
        new ShopServiceImpl(null).queryShopInfo(p.queryShopById(shop.shopId), info);
        ShopInfoStore.INSTANCE.updateFromResponse(info.get());
    }

    @Test
    public void aFilledFormIsFiledOnTheServerAndOpensTheImageStep() {
        // "no_audit" is the state in which the next step may file the form; the second test opens
        // it as "auditing" instead.
        BusinessFillingActivity screen = Robolectric.buildActivity(BusinessFillingActivity.class,
                new Intent().putExtra("AuditState", "no_audit")).setup().get();
        ((EditText) screen.findViewById(R.id.etShopName)).setText("张三便利店");
        ((EditText) screen.findViewById(R.id.etLinkPerson)).setText("张三");
        ((EditText) screen.findViewById(R.id.etBusinessLicense)).setText("91110101MA0000000X");
        // Start date: the wheel's today, confirmed.
        screen.findViewById(R.id.linStartTime).performClick();
        // The date wheel opens with today selected, so confirming it sets today as the start date.
        Dialog wheel = ShadowDialog.getLatestDialog();
        wheel.findViewById(R.id.common_title_bar_ok).performClick();
        // End date: long-term.
        screen.findViewById(R.id.linEndTime).performClick();
        // The positive button chooses long-term, which is filed as the end date 2099-12-31.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Business scope and address: the first entry of each level the server lists.
        screen.findViewById(R.id.llBusinessRange).performClick();
        // Takes the first entry at each level the server lists until the picker closes; which
        // entries these are depends on the server's lists, so they are compared later by the
        // screen's own text.
        AppJourney.pickFirstUntilClosed(screen, "Mcc");
        screen.findViewById(R.id.llBusinessAddress).performClick();
        AppJourney.pickFirstUntilClosed(screen, "address");
        ((EditText) screen.findViewById(R.id.etAddressDetail)).setText("长安街1号");
        ((EditText) screen.findViewById(R.id.etOpenAccountPhoneNumber)).setText(shop.phone);

        screen.findViewById(R.id.btnNextStep).performClick();

        // Filing goes to the server first, so the test waits for the started screen; it peeks so
        // the wait leaves the intent for the next line to take.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BusinessFillingImageActivity.class.getName(), next.getComponent().getClassName());
        Map<String, String> filed = server.store().state(shop).ylReport;
        assertEquals("张三便利店", filed.get("MERCHANTNAME"));
        assertEquals("张三", filed.get("LINKPERSON"));
        assertEquals("2099-12-31", filed.get("BUSINESSLICENSEEND"));
        assertEquals(((TextView) screen.findViewById(R.id.tvBusinessRange)).getText().toString(), filed.get("BUSINESSSCOPE"));
        // The address label is province, city and district run together, so the three filed parts
        // joined must match it exactly.
        assertEquals(((TextView) screen.findViewById(R.id.tvBusinessAddress)).getText().toString(),
                filed.get("PROVINCE") + filed.get("CITY") + filed.get("DISTRICT"));
        assertEquals("6217000000000000004", filed.get("BANKACCOUNT"));
        assertEquals("5310", filed.get("MCC"));
    }

    @Test
    public void aFilingInReviewCannotBeSentAgain() {
        BusinessFillingActivity screen = Robolectric.buildActivity(BusinessFillingActivity.class,
                new Intent().putExtra("AuditState", "auditing")).setup().get();

        screen.findViewById(R.id.btnNextStep).performClick();

        // The refusal shows at once on the click; nothing is waited for, and the filed report
        // stays empty and no screen is started.
        assertTrue(ShadowToast.showedToast("审核中，请稍后再试"));
        assertTrue(server.store().state(shop).ylReport.isEmpty());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
