/*
 * Tests the message centre for a shop registered in the stub store, with its info loaded into
 * ShopInfoStore before any screen opens. Messages are posted in the store, with type "1" read on
 * the first tab and type "0" on the second. list() pages the ViewPager and waits for that page's
 * fragment view, and row() waits for a real message row in it. Tests check content, unread marks
 * and tab titles. Clicking a row marks the message read, checked through the store's read flag; a
 * notice row also opens the detail screen, whose result carries the message id back.
 */
package com.talnevel.dzgplus.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.ShopInfoResponse;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre (MessageActivity, its two OfficialMessageFragment tabs, MessageDetailsActivity) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MessageCentreTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private Store.Account shop;

    /** A shop whose data the app has loaded, as after a login (queryShopInfo into ShopInfoStore). */
    @Before
    public void loggedInShop() throws Exception {
        // A random "136" number, padded to eight more digits.
        shop = server.store().register("136" + String.format("%08d", (int) (Math.random() * 1e8)), "pw");
        Reply<ShopInfoResponse> info = new Reply<>();
        new ShopServiceImpl(null).queryShopInfo(ParamServiceProvider.instance.getParamService().queryShopById(shop.shopId), info);
        ShopInfoStore.INSTANCE.updateFromResponse(info.get());
    }

    /**
     * setup() runs the full start-up, so the tabs have begun loading when the screen is returned.
     */
    private static MessageActivity open() {
        return Robolectric.buildActivity(MessageActivity.class).setup().get();
    }

    /** The list of a tab, once the fragment of that tab has been shown. */
    private static RecyclerView list(MessageActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.vpMessage)).setCurrentItem(position);
        // A one-slot array, because the lambda below cannot assign to a local variable.
        RecyclerView[] found = new RecyclerView[1];
        StubServerRule.await(() -> {
            // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives
            // its page fragments, so this finds the page just selected.
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMessage + ":" + position);
            found[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.rlOfficialMessageTab);
            return found[0] != null;
        });
        return found[0];
    }

    private static View row(RecyclerView list, int index) {
        // A child that holds tvMessageContent is a message row; the empty view has no such child,
        // so this wait skips it.
        StubServerRule.await(() -> list.getChildCount() > index && list.getChildAt(index).findViewById(R.id.tvMessageContent) != null);
        return list.getChildAt(index);
    }

    /**
     * Title of the tab; an unread count shows in brackets, as in "即时消息(1)".
     */
    private static String tab(MessageActivity activity, int position) {
        return String.valueOf(((TabLayout) activity.findViewById(R.id.tlMessage)).getTabAt(position).getText());
    }

    @Test
    public void aNewMessageShowsUnreadAndIsMarkedReadOnOpening() {
        // Type "1" is read on the first tab.
        Store.Message message = server.store().postMessage(shop, "1", "到账通知", "您有一笔50.00元的交易已到账");
        MessageActivity activity = open();
        View row = row(list(activity, 0), 0);
        assertEquals("您有一笔50.00元的交易已到账", ((TextView) row.findViewById(R.id.tvMessageContent)).getText().toString());
        // A new message shows its unread mark until it is opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.vUnread).getVisibility());
        StubServerRule.await(() -> tab(activity, 0).equals("即时消息(1)"));

        row.performClick();
        // Once the store has marked it read, the tab title drops its count.
        StubServerRule.await(() -> message.read && tab(activity, 0).equals("即时消息"));
        // Looks the row up again, because the view tapped before may have been rebound since.
        StubServerRule.await(() -> row(list(activity, 0), 0).findViewById(R.id.vUnread).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aNoticeOpensItsDetailsAndComesBackRead() {
        // Type "0" is read on the second tab, and tapping it opens a details screen for a result.
        Store.Message notice = server.store().postMessage(shop, "0", "公告", "系统将于今晚升级");
        MessageActivity activity = open();
        row(list(activity, 1), 0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MessageDetailsActivity.class.getName(), details.getComponent().getClassName());

        // Built from the captured intent, so the details screen shows the same message.
        MessageDetailsActivity screen = Robolectric.buildActivity(MessageDetailsActivity.class, details).setup().get();
        assertEquals("系统将于今晚升级", ((TextView) screen.findViewById(R.id.tvMessageContent)).getText().toString());
        // Going back sets RESULT_OK with the message id in the msgid extra; marking it read in the
        // store may follow later, hence the wait.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(notice.id, shadowOf(screen).getResultIntent().getStringExtra("msgid"));
        StubServerRule.await(() -> notice.read);
    }

    @Test
    public void aTabWithoutMessagesShowsTheEmptyView() {
        MessageActivity activity = open();
        RecyclerView list = list(activity, 0);
        StubServerRule.await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tvEmpty) != null);
        // With nothing unread the title has no count.
        assertEquals("即时消息", tab(activity, 0));
    }

    @Test
    public void aMessageGoneFromTheServerStaysUnread() {
        Store.Message message = server.store().postMessage(shop, "1", "到账通知", "您有一笔交易已到账");
        MessageActivity activity = open();
        View row = row(list(activity, 0), 0);
        // Holds the list's lock while clearing it, for any store code that synchronizes on the
        // same list.
        synchronized (shop.messages) {
            shop.messages.clear();
        }
        row.performClick();
        // A refused read changes nothing on screen, so the test waits 1.5 s of wall time before
        // checking.
        long replied = System.currentTimeMillis() + 1500;
        StubServerRule.await(() -> System.currentTimeMillis() > replied);
        assertFalse(message.read);
        // The re-fetched row still shows the unread mark.
        assertEquals(View.VISIBLE, row(list(activity, 0), 0).findViewById(R.id.vUnread).getVisibility());
    }
}
