/*
 * Drives one flow per endpoint family through the app's data.api models against the local server
 * replacement, checking the store's replies and error codes. Each test starts from a fresh account
 * opened in the store by openShop. Reply collects a model's callback: get() is used where success
 * is expected and errorCode() where a server code is. realName() submits the merchant profile, and
 * the card, terminal and trade flows run after it.
 */
package com.talnevel.dzgplus.net;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.AccountApi;
import com.talnevel.dzgplus.data.api.BankCardApi;
import com.talnevel.dzgplus.data.api.DealRequests;
import com.talnevel.dzgplus.data.api.HomeRepository;
import com.talnevel.dzgplus.data.api.MessageModel;
import com.talnevel.dzgplus.data.api.OrderModel;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.api.TerminalApi;
import com.talnevel.dzgplus.data.response.*;
import com.talnevel.dzgplus.net.retrofit.ParamManager;
import com.talnevel.dzgplus.net.retrofit.UenParamService;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.testing.StubServerRule.Reply;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One test per endpoint family, through the app's data.api models, against the replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class MerchantFlowTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private final UenParamService k = ParamManager.INSTANCE.getINSTANCE();
    private static final String CARD = "6217000000000000004", CREDIT = "6258040000000000000", ID = "11010119900307001X";
    private String phone;
    private String shopId;

    @Before
    public void openShop() {
        // Zero-padded to eight random digits, for example 4567 gives 13900004567, so each test
        // almost surely registers a phone not used before.
        phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        // Registration happens straight in the store, skipping the SMS flow, and yields the shop
        // id used by the queries.
        shopId = server.store().register(phone, "pw").shopId;
    }

    private void realName() throws Exception {
        // The profile reply is only awaited: get() is called so the flow stops here if submission
        // failed.
        Reply<String> r = new Reply<>();
        new ShopServiceImpl(null).perfectShopInfo(p.submitMerchantProfile(phone, "小店", "路1号", "东城", "北京", "北京", "张三", CARD, ID, phone, "5411"), r);
        r.get();
    }

    @Test
    public void shopAndRealName() throws Exception {
        Reply<ShopInfoResponse> before = new Reply<>();
        new ShopServiceImpl(null).queryShopInfo(p.queryShopById(shopId), before);
        // The first auth entry reads "00" before the profile is submitted and "02" after it.
        assertEquals("00", before.get().getAuthInfo().get(0).getStatus());
        realName();
        Reply<ShopInfoResponse> after = new Reply<>();
        new ShopServiceImpl(null).queryShopInfo(p.queryShopById(shopId), after);
        assertEquals("02", after.get().getAuthInfo().get(0).getStatus());
        assertEquals(CARD, after.get().getAccountCard().getCardNo());
        Reply<UploadOcrImageResponse> image = new Reply<>();
        // The image content is a fixed payload; the reply's ID number matches the one given in the
        // profile, not anything in the image.
        new ShopServiceImpl(null).uploadOcrImage(p.uploadFile("HOLD_IDPIC", "aGVsbG8=", shopId), image);
        assertEquals(ID, image.get().getIdNumber());
    }

    @Test
    public void cardsAndTerminal() throws Exception {
        Reply<BankInfoResponse> bank = new Reply<>();
        new BankCardApi(null).getBankInfo(p.queryBankCard("199035", CARD), bank);
        assertEquals("中国建设银行", bank.get().getList().get(0).getBankName());
        Reply<BankInfoResponse> unknown = new Reply<>();
        new BankCardApi(null).getBankInfo(p.queryBankCard("199035", "9999990000000000006"), unknown);
        // A card number the store does not know gives "5001" instead of a bank list.
        assertEquals("5001", unknown.errorCode());
        realName();
        Reply<BindTerminalResponse> bind = new Reply<>();
        // The terminal number joins a fixed prefix with the phone, so each test binds its own
        // terminal; the later query by phone returns it.
        new TerminalApi(null).bindTerminal(k.bindTerminal("199010", phone, "", "MP0000" + phone, shopId, "1"), bind);
        assertEquals("MP63", bind.get().getTermType());
        Reply<MyTerminalResponse> mine = new Reply<>();
        new TerminalApi(null).getMyTerminal(p.queryByPhone("199009", phone), mine);
        assertEquals("MP0000" + phone, mine.get().getTermNo());
    }

    @Test
    public void tradeWalletAndMessages() throws Exception {
        realName();
        Reply<String> order = new Reply<>();
        new OrderModel(null).updateMerchantInfo("000000010000", phone, "20", "0", order);
        String tradeNo = SaxParser.parser(order.get()).get("TRADENO");
        Map<String, String> pay = new HashMap<>();
        pay.put("TRANCODE", "199053");
        pay.put("PHONENUMBER", phone);
        pay.put("TRADENO", tradeNo);
        pay.put("CTXNAT", "000000020000");
        pay.put("CRDNO", CREDIT);
        // The order was made for 000000010000, that is 100.00 in fen, and paying 000000020000
        // against it gives "7007"; the retry with the order's own amount succeeds.
        assertEquals("7007", StubServerRule.errorCode(ApiProvider.INSTANCE.getApi2().acceptConsumeTransWithOrder(p.submitFormData(pay))));
        pay.put("CTXNAT", "000000010000");
        StubServerRule.call(ApiProvider.INSTANCE.getApi2().acceptConsumeTransWithOrder(p.submitFormData(pay)));
        Reply<DealHistoryResponse> bills = new Reply<>();
        new DealRequests(null).getDealHistory(k.getTradeBill("1", shopId, "", "", "1", "10", "", ""), bills);
        // The bill query lists the trade just paid first.
        assertEquals(tradeNo, bills.get().getList().get(0).getTradeNo());

        Reply<String> pwd = new Reply<>();
        // The pay password is set before the withdrawal, which passes the same 123456.
        new AccountApi(null).initPayPassword(k.initialPayPwd(shopId, "123456", "123456"), pwd);
        pwd.get();
        Reply<String> withdraw = new Reply<>();
        new AccountApi(null).withdrawCash(k.withdrawCashRequest(shopId, "123456", "", "50.00"), withdraw);
        withdraw.get();
        Reply<AccountInfoResponse> wallet = new Reply<>();
        new AccountApi(null).getWithdrawalInfo(p.queryShopBalance(shopId), wallet);
        assertEquals("49.40", wallet.get().getTotalAmount()); // 100.00 less 0.60 fee, less 50.00

        Reply<MessageResponse> messages = new Reply<>();
        new MessageModel(null).getMessageList(p.queryMessages("klhb", shopId, "1", "1", "10"), messages);
        assertTrue(messages.get().getList().get(0).getMsgContent().contains("50.00"));
        // A notice published in the store shows up as the home marquee text.
        server.store().publishNotice("新功能上线", "https://static.example/n.html");
        Reply<MarqueeTextResponse> marquee = new Reply<>();
        new HomeRepository(null).getMarqueeText(p.queryShopById(shopId), marquee);
        assertEquals("新功能上线", marquee.get().getContent());
    }
}
