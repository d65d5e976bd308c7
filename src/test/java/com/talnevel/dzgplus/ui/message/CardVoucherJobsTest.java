/*
 * Tests the voucher centre for a shop registered in the stub store, with the shop info fetched
 * into ShopInfoStore before any screen is built. Vouchers are seeded with grantEquity and then
 * CardVoucherActivity is opened through open(), which waits until the first tab's fragment has its
 * adapter. tab() finds a tab fragment by its own index, and the tests read tab titles, pick a
 * voucher by its checkbox and press confirm. They check the Equity objects in the store directly,
 * including their used flag, which a test can also set itself to simulate use from elsewhere.
 */
package com.talnevel.dzgplus.ui.message;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.ShopInfoResponse;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.main.cardvoucher.CardVoucherActivity;
import com.talnevel.dzgplus.ui.main.cardvoucher.CardVoucherFragment;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The voucher centre (CardVoucherActivity and its two tabs) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CardVoucherJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The registered account; tests pass it to grantEquity and read nothing else from it.
     */
    private Store.Account shop;

    /** A shop whose data the app has loaded, as after a login (queryShopInfo into ShopInfoStore). */
    @Before
    public void loggedInShop() throws Exception {
        // A random "137" number, padded to eight more digits as in the other job tests.
        shop = server.store().register("137" + String.format("%08d", (int) (Math.random() * 1e8)), "pw");
        Reply<ShopInfoResponse> info = new Reply<>();
        // Fetches the shop through the app's own service; the Reply collects what its callback
        // received, and that is loaded into ShopInfoStore.
        new ShopServiceImpl(null).queryShopInfo(ParamServiceProvider.instance.getParamService().queryShopById(shop.shopId), info);
        ShopInfoStore.INSTANCE.updateFromResponse(info.get());
    }

    /**
     * Matches by the fragment's own index, not by its place in the fragment list, and fails the
     * test with an AssertionError when no such tab is attached.
     */
    private static CardVoucherFragment tab(CardVoucherActivity activity, int index) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardVoucherFragment && ((CardVoucherFragment) f).getIndex() == index) return (CardVoucherFragment) f;
        }
        throw new AssertionError("no tab " + index);
    }

    private static CardVoucherActivity open() {
        ActivityController<CardVoucherActivity> controller = Robolectric.buildActivity(CardVoucherActivity.class).setup();
        CardVoucherActivity activity = controller.get();
        // The emptiness check comes first, so && does not call tab() until some fragment is
        // attached; a set adapter marks the first tab as ready.
        StubServerRule.await(() -> !activity.getSupportFragmentManager().getFragments().isEmpty() && tab(activity, 0).adapter != null);
        return activity;
    }

    private static String tabText(CardVoucherActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tlCardVoucher);
        return String.valueOf(tabs.getTabAt(position).getText());
    }

    @Test
    public void vouchersShowByStatus() {
        // Four vouchers with different date windows: one has started and not ended, one has not
        // yet started, one is current but marked used, and one has already ended.
        server.store().grantEquity(shop, 1000, 100000, "01", "刷卡交易", "2000-01-01", "2099-12-31");
        server.store().grantEquity(shop, 500, 50000, "01", "刷卡交易", "2099-01-01", "2099-12-31");
        server.store().grantEquity(shop, 800, 80000, "01", "刷卡交易", "2000-01-01", "2099-12-31").used = true;
        server.store().grantEquity(shop, 300, 30000, "01", "刷卡交易", "2000-01-01", "2000-12-31");
        CardVoucherActivity activity = open();
        // The assertions expect the usable tab to list two vouchers while its title counts only
        // one.
        StubServerRule.await(() -> tab(activity, 0).getVouchers().size() == 2);
        assertEquals("可使用(1)", tabText(activity, 0));
        ((ViewPager) activity.findViewById(R.id.vpCardVoucher)).setCurrentItem(1);
        StubServerRule.await(() -> tab(activity, 1).adapter != null && tab(activity, 1).getVouchers().size() == 2);
        assertEquals("已使用(2)", tabText(activity, 1));
        // The 1000 granted shows as "10.00": the amount divided by 100, with two decimals.
        assertEquals("10.00", tab(activity, 0).getVouchers().get(1).getEquityAmount());
    }

    @Test
    public void aChosenVoucherIsTakenAndMovesToUsed() {
        Store.Equity equity = server.store().grantEquity(shop, 1000, 100000, "01", "刷卡交易", "2000-01-01", "2099-12-31");
        CardVoucherActivity activity = open();
        CardVoucherFragment usable = tab(activity, 0);
        RecyclerView list = usable.rvList;
        StubServerRule.await(() -> list.getChildCount() == 1);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select)).setChecked(true);
        assertEquals(equity.id, CardVoucherActivity.Companion.getSelectedId());
        // A dialog showing is the sign the request went through; only after it is the store's used
        // flag checked.
        usable.getBtnSure().performClick();
        StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(equity.used);
    }

    @Test
    public void aVoucherUsedMeanwhileIsRefusedWithoutTheDialog() {
        Store.Equity equity = server.store().grantEquity(shop, 1000, 100000, "01", "刷卡交易", "2000-01-01", "2099-12-31");
        CardVoucherActivity activity = open();
        CardVoucherFragment usable = tab(activity, 0);
        StubServerRule.await(() -> usable.rvList.getChildCount() == 1);
        ((CheckBox) usable.rvList.getChildAt(0).findViewById(R.id.cb_select)).setChecked(true);
        // Marking the voucher used after it is picked and before confirm makes the server see a
        // voucher that is already gone.
        equity.used = true;
        usable.getBtnSure().performClick();
        // No view changes when the request is refused, so the test waits 1.5 s of wall time and
        // then checks that no dialog opened and the screen stayed open.
        long replied = System.currentTimeMillis() + 1500;
        StubServerRule.await(() -> System.currentTimeMillis() > replied);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
