/*
 * Tests red packets and their deduction details for a real-named shop registered in the stub
 * store, with its info loaded into ShopInfoStore. Coupons are granted in the store, and payments
 * go through pay(), which creates an order and submits a card trade for the same amount. The red
 * packet list is checked for which packet is reached and enabled. Tapping a reached one opens
 * DeductionDetailActivity, and that screen reads the packet id from GlobalStore. The tests for
 * that screen set the id directly, then check the fee rows or, for an unknown id, a toast and the
 * empty view.
 */
package com.talnevel.dzgplus.ui.message;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.OrderModel;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.ShopInfoResponse;
import com.talnevel.dzgplus.global.GlobalStore;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.redpacket.DeductionDetailActivity;
import com.talnevel.dzgplus.ui.redpacket.RedPacketActivity;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Red packets (RedPacketActivity with RedPacketAdapter) and their deduction details (DeductionDetailActivity) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RedPacketJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Builds the request bodies for the shop query and the trade.
     */
    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private Store.Account shop;

    @Before
    public void loggedInShopWithRealName() throws Exception {
        // A random "135" number, padded to eight more digits.
        shop = server.store().register("135" + String.format("%08d", (int) (Math.random() * 1e8)), "pw");
        // Real-names the account before any payment is made in the tests.
        StubServerRule.realName(shop.phone);
        Reply<ShopInfoResponse> info = new Reply<>();
        new ShopServiceImpl(null).queryShopInfo(p.queryShopById(shop.shopId), info);
        ShopInfoStore.INSTANCE.updateFromResponse(info.get());
    }

    /** A card payment of amount (12-digit fen) through the app's order model and card trade request. */
    private void pay(String amount) throws Exception {
        Reply<String> order = new Reply<>();
        // The order reply is XML; its TRADENO links the trade submitted below to this order.
        new OrderModel(null).updateMerchantInfo(amount, shop.phone, "20", "0", order);
        Map<String, String> trade = new HashMap<>();
        trade.put("TRANCODE", "199053");
        trade.put("PHONENUMBER", shop.phone);
        trade.put("TRADENO", SaxParser.parser(order.get()).get("TRADENO"));
        // The trade carries the same 12-digit fen amount as the order.
        trade.put("CTXNAT", amount);
        trade.put("CRDNO", "6258040000000000000");
        StubServerRule.call(ApiProvider.INSTANCE.getApi2().acceptConsumeTransWithOrder(p.submitFormData(trade)));
    }

    private static RecyclerView list(DeductionDetailActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rvDeductionDetail);
        // Waits until the list has laid out at least one child, a fee row or the empty view.
        StubServerRule.await(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void redPacketsShowHowFarTheyHaveGotAndAReachedOneOpensItsDetails() throws Exception {
        // After pay("000000010000"), which is 10000 fen, this coupon with 10000 counts as reached;
        // the one granted next with 1000000 does not.
        Store.Coupon reached = server.store().grantCoupon(shop, "1", 5000, 10000, "2099-12-31");
        pay("000000010000");
        server.store().grantCoupon(shop, "1", 8000, 1000000, "2099-12-31");
        RedPacketActivity activity = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvRedPacket);
        StubServerRule.await(() -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.tvCheck) != null);
        TextView running = list.getChildAt(0).findViewById(R.id.tvCheck);
        TextView done = list.getChildAt(1).findViewById(R.id.tvCheck);
        // Row 0 is the 8000 coupon granted second, shown as "80.00元红包" (8000 fen in yuan), and its
        // check button stays disabled.
        assertEquals("80.00元红包", ((TextView) list.getChildAt(0).findViewById(R.id.tvRedDi)).getText().toString());
        assertFalse(running.isEnabled());
        assertTrue(done.isEnabled());
        done.performClick();
        assertEquals(DeductionDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Tapping the reached packet stores its id in GlobalStore, which the detail screen then
        // reads.
        assertEquals(reached.id, GlobalStore.INSTANCE.getShopcoupId());
    }

    @Test
    public void aReachedRedPacketListsTheFeesItPaid() throws Exception {
        Store.Coupon coupon = server.store().grantCoupon(shop, "1", 5000, 10000, "2099-12-31");
        // Two payments, of 10000 and 20000 fen, after the coupon is granted.
        pay("000000010000");
        pay("000000020000");
        // Sets the packet id directly, as the tap in the red packet list does in the test above.
        GlobalStore.INSTANCE.setShopcoupId(coupon.id);
        DeductionDetailActivity activity = Robolectric.buildActivity(DeductionDetailActivity.class).setup().get();
        RecyclerView list = list(activity);
        StubServerRule.await(() -> list.getChildAt(0).findViewById(R.id.tvAmount) != null);
        // The assertions expect a single row: the 200.00 payment, deducting 1.20.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("200.00", ((TextView) list.getChildAt(0).findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("交易抵扣 1.20", ((TextView) list.getChildAt(0).findViewById(R.id.tvDeductionAmount)).getText().toString());
    }

    @Test
    public void anUnknownRedPacketShowsTheServerMessageAndTheEmptyView() {
        // The string "null" names no packet in the store.
        GlobalStore.INSTANCE.setShopcoupId("null");
        DeductionDetailActivity activity = Robolectric.buildActivity(DeductionDetailActivity.class).setup().get();
        StubServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("红包不存在", ShadowToast.getTextOfLatestToast());
        // The empty view is the first child of the list's first row.
        assertEquals(R.id.tvEmpty, ((android.view.ViewGroup) list(activity).getChildAt(0)).getChildAt(0).getId());
    }
}
