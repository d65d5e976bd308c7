/*
 * Robolectric tests that drive the settlement card screens, the bank branch chooser and quick-pay
 * card authentication against a stub server. Before each test, readyShop registers a shop under a
 * random phone number, gives it a real name and binds a terminal. Tests then either log in through
 * AppJourney or call openMain, which logs in through direct API calls and opens MainActivity
 * straight away. Screens the app starts are picked up with next, camera results are faked with
 * takePhoto, and region picker rows are tapped with pick. Assertions check both screen text and
 * the stub store's Account, the same object the tests edit directly.
 */
package com.talnevel.dzgplus.ui.account.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.camera.CameraResult;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.account.User;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.api.TerminalApi;
import com.talnevel.dzgplus.data.response.BindTerminalResponse;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;
import com.talnevel.dzgplus.testing.AppJourney;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;
import com.talnevel.dzgplus.ui.account.ChooseBankBranchActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.klehb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static com.talnevel.dzgplus.testing.StubServerRule.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settlement card, its bank branch and the quick-pay card authentication, from the main screen of a ready shop. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CardJobsTest {

    /**
     * The stub server's store holds the registered account, and the static call and await helpers
     * imported from this rule are used throughout.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public AppJourney app = new AppJourney();

    /**
     * Builds the request parameters for the token query (code "199006") and the phone login (code
     * "199002") in openMain.
     */
    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private String phone;
    private Store.Account account;

    /** A shop with its real name (a CCB debit card as settlement card) and a terminal. */
    @Before
    public void readyShop() throws Exception {
        // "136" plus the random value padded to eight digits gives eleven digits. For example,
        // 0.00123 × 1e8 gives 123000, so the phone is "13600123000". The product is always below
        // 1e8, so it never needs more than eight digits.
        phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        // The returned Account is kept so that tests can read, and in one case clear, what the
        // stub server stored for this shop.
        account = server.store().register(phone, "pass111");
        // Runs after register because it is keyed by the phone that was just registered.
        StubServerRule.realName(phone);
        Reply<BindTerminalResponse> bind = new Reply<>();
        // Binds a terminal whose serial is "MP0000" followed by the phone, to the shop id the
        // store assigned, and the answer goes into the Reply.
        new TerminalApi(null).bindTerminal(ParamManager.INSTANCE.getINSTANCE().bindTerminal("199010", phone, "", "MP0000" + phone, account.shopId, "1"), bind);
        // The bind answer is collected here, so no test starts before the terminal call has
        // completed.
        bind.get();
        // The camera permission is granted for the steps that press camera buttons in takePhoto.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** Logged in without the login screen, for the screens' own rules. */
    private MainActivity openMain() throws Exception {
        TalneVelApi api = ApiUtil.INSTANCE.getApi();
        // The token reply is XML, and its TOKENID entry is required as an argument to the login on
        // the next line.
        String token = SaxParser.parser(call(api.getTokenId(p.queryPhoneInfo("199006", phone)))).get("TOKENID");
        // Initialising User with the login reply gives the screens a logged-in user without going
        // through the login screen.
        User.INSTANCE.init(call(api.appLogin(p.loginByPhone("199002", phone, "pass111", token, "获取不到"))));
        return (MainActivity) app.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The screen that the app started last, as Android would start it. */
    private <T extends Activity> T next(Class<T> type) {
        // The assertion fails the test at once if the app started a different screen than
        // expected.
        Activity screen = app.follow();
        assertEquals(type, screen.getClass());
        return type.cast(screen);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A photo from the camera screen, handed back through CameraResult as AuthCameraActivity does. */
    private static void takePhoto(Activity screen, int button) {
        screen.findViewById(button).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // The photo is placed in CameraResult's static fields before the result is delivered,
        // because the result Intent carries no data (null). Swapping these steps would deliver a
        // result with no photo.
        CameraResult.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        CameraResult.base64 = "/9j/4AAQSkZJRgABAQ==";
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Taps the named row of the region picker's current level. */
    private static void pick(FragmentActivity screen, String name) {
        // A one-element array lets the lambda below store the list it finds.
        ListView[] list = new ListView[1];
        await(() -> {
            // The region picker is the dialog tagged "address". It is null until it is shown, and
            // the loop waits until it appears.
            DialogFragment pop = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("address");
            list[0] = pop == null ? null : (ListView) find(pop.getView(), ListView.class, null);
            // Waits until the current level actually contains the row, since a level's rows can
            // appear after the previous tap.
            return list[0] != null && indexOf(list[0], name) >= 0;
        });
        int i = indexOf(list[0], name);
        // The row view is built from the adapter and passed with position and id both set to i, as
        // a real tap would deliver them.
        list[0].performItemClick(list[0].getAdapter().getView(i, null, list[0]), i, i);
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are SortModel entries are matched by getName, and any other row by its
            // string form.
            if (name.equals(item instanceof com.talnevel.dzgplus.widget.sortlistview.SortModel
                    ? ((com.talnevel.dzgplus.widget.sortlistview.SortModel) item).getName() : String.valueOf(item))) return i;
        }
        // Returns -1 when no row matches. pick avoids this case by waiting until indexOf finds the
        // name.
        return -1;
    }

    /** The first view of the type (and with the text, when given) under the view. */
    private static View find(View view, Class<?> type, String text) {
        // The text check casts to TextView, so a non-null text only makes sense with a TextView
        // type. The search is depth-first and returns the first match in child order.
        if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theSettlementCardIsChangedToAnotherDebitCardWithABranchFromTheSortedList() {
        // Unlike openMain, this login goes through AppJourney.
        MainActivity main = app.login(phone, "pass111");
        main.showTab(MainActivity.TAB_USER);
        await(() -> main.findViewById(R.id.rlUserAccountCard) != null);
        main.findViewById(R.id.rlUserAccountCard).performClick();
        ReceiveCardActivity card = next(ReceiveCardActivity.class);
        // Waits for the card loaded for the real name. "**** 0004" is the masked tail of that
        // card's number.
        await(() -> "中国建设银行".equals(text(card, R.id.tvReceiveCardBank)));
        assertEquals("**** 0004", text(card, R.id.tvReceiveCardNo));

        card.findViewById(R.id.btnReceiveCard).performClick();
        ReceiveCardAddActivity add = next(ReceiveCardAddActivity.class);
        // openType 1 means change, which gives the "变更入账卡" title. The test for a shop without a
        // card shows that 0 means bind.
        assertEquals(1, add.getIntent().getIntExtra("openType", 0));
        assertEquals("变更入账卡", text(add, R.id.tvTitleBarCenter));
        // The card image must be in place before the number is typed over the scanned result.
        takePhoto(add, R.id.ivCardScanOcr);
        await(() -> ((ImageView) add.findViewById(R.id.bankCard)).getDrawable() != null);
        ((EditText) add.findViewById(R.id.etCardNumber)).setText("6222021234567890128");
        // Tapping the bank name starts the lookup of the bank for the typed number.
        add.findViewById(R.id.tvCardBankName).performClick();
        await(() -> "中国工商银行".equals(text(add, R.id.tvCardBankName)));
        add.findViewById(R.id.llCardOpenArea).performClick();
        pick(add, "广东省");
        pick(add, "深圳市");
        pick(add, "南山区");
        await(() -> "广东省深圳市南山区".equals(text(add, R.id.tvCardOpenArea)));

        add.findViewById(R.id.llCardOpenBranch).performClick();
        ChooseBankBranchActivity chooser = next(ChooseBankBranchActivity.class);
        ListView branches = chooser.findViewById(R.id.lvBankBranch);
        // The stub server returns three branches for this city, and the first row's group letter
        // is Z.
        await(() -> branches.getAdapter().getCount() == 3);
        View first = branches.getAdapter().getView(0, null, branches);
        assertEquals("Z", ((TextView) first.findViewById(R.id.tvBranchLetter)).getText().toString());
        int i = indexOf(branches, "中国工商银行深圳市开发区支行");
        branches.performItemClick(branches.getAdapter().getView(i, null, branches), i, i);
        assertTrue(chooser.isFinishing());
        // The chooser's result is handed back to the add screen by hand, using the chooser's own
        // intent and result intent.
        shadowOf(add).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("中国工商银行深圳市开发区支行", text(add, R.id.tvCardOpenBranch));

        ((EditText) add.findViewById(R.id.etCardPhone)).setText("13900002222");
        add.findViewById(R.id.btnReceiveCardAdd).performClick();
        await(add::isFinishing);
        // The stub store now holds the new card number, which shows the change reached the server.
        assertEquals("6222021234567890128", account.settlementCard.cardNo);
        shadowOf(card).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        await(() -> "中国工商银行".equals(text(card, R.id.tvReceiveCardBank)));
        // The masked number shows the last four digits of 6222021234567890128, which are 0128.
        assertEquals("**** 0128", text(card, R.id.tvReceiveCardNo));
        assertEquals("中国工商银行深圳市开发区支行", text(card, R.id.tvReceiveCardBranch));
    }

    /** The card number is checked before the bank is asked, and the bank's answer must be a debit card. */
    @Test
    public void aShortNumberAndACreditCardAreRefusedWithTheScreensMessages() throws Exception {
        openMain();
        ReceiveCardAddActivity add = Robolectric.buildActivity(ReceiveCardAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceiveCardAddActivity.class).putExtra("openType", 1)).setup().get();
        EditText number = add.findViewById(R.id.etCardNumber);
        // A six-digit number is refused locally with a toast right after the tap, without waiting
        // for any lookup.
        number.setText("622202");
        add.findViewById(R.id.tvCardBankName).performClick();
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());

        number.setText("6258040000000000000");
        add.findViewById(R.id.tvCardBankName).performClick();
        // This number is looked up and answered as a credit card, so the screen refuses it and
        // leaves the bank name empty.
        await(() -> "入账卡仅支持绑定借记卡".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(add, R.id.tvCardBankName));
    }

    /** Without a settlement card the screen says so and its button binds one (openType 0). */
    @Test
    public void aShopWithoutASettlementCardIsOfferedToBindOne() throws Exception {
        // Cleared before login so that the card screen loads a shop that has no settlement card.
        account.settlementCard = null;
        openMain();
        ReceiveCardActivity card = Robolectric.buildActivity(ReceiveCardActivity.class).setup().get();
        await(() -> "未绑定入账卡".equals(text(card, R.id.tvReceiveCardBank)));
        assertEquals("绑定入账卡", text(card, R.id.btnReceiveCard));
        card.findViewById(R.id.btnReceiveCard).performClick();
        ReceiveCardAddActivity add = next(ReceiveCardAddActivity.class);
        assertEquals(0, add.getIntent().getIntExtra("openType", 1));
        assertEquals("绑定入账卡", text(add, R.id.tvTitleBarCenter));
    }

    /** Branches are grouped by the first letter of their pinyin, A to Z, anything else last under "#". */
    @Test
    public void branchesAreSortedByTheirPinyinInitialWithOthersLast() throws Exception {
        openMain();
        ChooseBankBranchActivity chooser = Robolectric.buildActivity(ChooseBankBranchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseBankBranchActivity.class)
                        .putExtra("parent_bank_code", "0102").putExtra("city_name", "深圳市")).setup().get();
        ListView list = chooser.findViewById(R.id.lvBankBranch);
        // Waits for the server's three branches first, so that they cannot overwrite the four rows
        // added below.
        await(() -> list.getAdapter().getCount() == 3);
        java.util.List<com.talnevel.dzgplus.data.response.BankBranchResponse.BranchInfo> branches = new java.util.ArrayList<>();
        for (String name : new String[]{"招商银行深圳分行", "88号网点", "北京银行深圳分行", "工商银行南山支行"}) {
            com.talnevel.dzgplus.data.response.BankBranchResponse.BranchInfo branch = new com.talnevel.dzgplus.data.response.BankBranchResponse.BranchInfo();
            branch.setBankName(name);
            branches.add(branch);
        }
        // A second presenter on the same screen feeds convertSortModel directly, which replaces
        // the list with these four names.
        new com.talnevel.dzgplus.ui.account.ChooseBankBranchPresenter(chooser, chooser).convertSortModel(branches);
        await(() -> list.getAdapter().getCount() == 4);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView letter = row.findViewById(R.id.tvBranchLetter);
            // A letter is recorded only when visible, that is, on the first row of its group. The
            // order B, G, Z, # follows the pinyin initials 北, 工 and 招, with the digit-led name
            // last.
            shown.append(letter.getVisibility() == View.VISIBLE ? letter.getText() : "").append(((TextView) row.findViewById(R.id.tvBranchName)).getText()).append(';');
        }
        assertEquals("B北京银行深圳分行;G工商银行南山支行;Z招商银行深圳分行;#88号网点;", shown.toString());
    }

    @Test
    public void cardAuthenticationTakesADebitAndACreditCardAndListsBoth() {
        MainActivity main = app.login(phone, "pass111");
        main.showTab(MainActivity.TAB_HOME);
        RecyclerView grid = main.findViewById(R.id.rvHomeFeature);
        View[] tile = new View[1];
        await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Scans every laid-out tile for the text "卡认证". The last matching tile is the one
                // kept.
                if (find(grid.getChildAt(i), TextView.class, "卡认证") != null) tile[0] = grid.getChildAt(i);
            }
            return tile[0] != null;
        });
        tile[0].performClick();
        QuickPayCardAuthActivity auth = next(QuickPayCardAuthActivity.class);
        RecyclerView records = auth.findViewById(R.id.rvCardAuthRecord);

        takePhoto(auth, R.id.tvCardAuthIdPhoto);
        // The ID photo fills in both the ID number and the name on the form.
        await(() -> "11010119900307001X".equals(text(auth, R.id.etCardAuthIdNo)));
        assertEquals("张三", text(auth, R.id.etCardAuthName));
        takePhoto(auth, R.id.tvCardAuthScan);
        await(() -> "6217000000000000004".equals(text(auth, R.id.etCardAuthNumber)));
        auth.findViewById(R.id.tvCardAuthBank).performClick();
        await(() -> "中国建设银行".equals(text(auth, R.id.tvCardAuthBank)));
        ((EditText) auth.findViewById(R.id.etCardAuthPhone)).setText("13900003333");
        auth.findViewById(R.id.btnCardAuthSubmit).performClick();
        // The first record appears only after the stub server accepts the debit card.
        await(() -> records.getAdapter().getItemCount() == 1);

        ((EditText) auth.findViewById(R.id.etCardAuthNumber)).setText("6258040000000000000");
        auth.findViewById(R.id.tvCardAuthBank).performClick();
        await(() -> "中国建设银行".equals(text(auth, R.id.tvCardAuthBank)));
        ((EditText) auth.findViewById(R.id.etCardAuthPhone)).setText("13900003333");
        auth.findViewById(R.id.btnCardAuthSubmit).performClick();
        // Also waits for two laid-out children, because the assertions below read them through
        // getChildAt.
        await(() -> records.getAdapter().getItemCount() == 2 && records.getChildCount() == 2);
        assertEquals("储蓄卡", ((TextView) records.getChildAt(0).findViewById(R.id.tvCardType)).getText().toString());
        assertEquals("信用卡", ((TextView) records.getChildAt(1).findViewById(R.id.tvCardType)).getText().toString());
        assertEquals("**** 0000", ((TextView) records.getChildAt(1).findViewById(R.id.tvCardNum)).getText().toString());
        // The stub store holds both authenticated cards.
        assertEquals(2, account.quickPayCards.size());
    }

    @Test
    public void aCardNumberChangedAfterTheBankLookupIsNotSentWithTheOldBank() throws Exception {
        QuickPayCardAuthActivity auth = (QuickPayCardAuthActivity) app.open(new Intent(openMain(), QuickPayCardAuthActivity.class));
        ((EditText) auth.findViewById(R.id.etCardAuthName)).setText("张三");
        ((EditText) auth.findViewById(R.id.etCardAuthIdNo)).setText("11010119900307001X");
        ((EditText) auth.findViewById(R.id.etCardAuthNumber)).setText("6217000000000000004");
        auth.findViewById(R.id.tvCardAuthBank).performClick();
        await(() -> "中国建设银行".equals(text(auth, R.id.tvCardAuthBank)));
        ((EditText) auth.findViewById(R.id.etCardAuthNumber)).setText("6258040000000000000");
        ((EditText) auth.findViewById(R.id.etCardAuthPhone)).setText("13900003333");
        auth.findViewById(R.id.btnCardAuthSubmit).performClick();
        assertEquals("请先查询开户银行", ShadowToast.getTextOfLatestToast());
        assertEquals(0, account.quickPayCards.size());
    }

    /** The card screen, once closed, no longer answers the location that the home tab asks for (GPS off). */
    @Test
    public void aClosedCardScreenNoLongerAnswersTheHomeTabsLocation() throws Exception {
        // Location permission is granted but GPS is off, so the home tab's location request fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        MainActivity main = openMain();
        org.robolectric.android.controller.ActivityController<ReceiveCardAddActivity> add = Robolectric.buildActivity(ReceiveCardAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceiveCardAddActivity.class).putExtra("openType", 1)).setup();
        // The add screen goes through its whole lifecycle to destroyed before the home tab asks
        // for a location.
        add.pause().stop().destroy();
        main.showTab(MainActivity.TAB_HOME);
        // The reset means only toasts shown after this point are counted.
        ShadowToast.reset();
        main.findViewById(R.id.tvLocation).performClick();
        // Runs the work posted to the main looper so that the failed location is handled before
        // the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("定位失败，点击重试", text(main, R.id.tvLocation));
        // The failure message includes the latest toast text, to show which screen's toast
        // appeared.
        assertEquals("toast from the closed screen: " + ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
    }
}
