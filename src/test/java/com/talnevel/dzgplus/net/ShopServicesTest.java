/*
 * Exercises the later endpoint families against the local server replacement, one test each,
 * mostly through the app's data.api models and param builders and sometimes straight through the
 * Retrofit API. openShop gives every test a shop with a submitted profile, the settlement card and
 * a bound terminal; trade() adds a paid card order when a test needs a balance. Tests move the
 * store's clock or switches directly and restore them in finally blocks. Amounts are sent as
 * 12-digit fen strings and read back as yuan with two decimals, and every card trade in these
 * tests loses the 0.60 fee.
 */
package com.talnevel.dzgplus.net;

import com.talnevel.baselib.utils.xml.SaxParser;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.AccountApi;
import com.talnevel.dzgplus.data.api.BillRequests;
import com.talnevel.dzgplus.data.api.DealRequests;
import com.talnevel.dzgplus.data.api.FaceAuthRequests;
import com.talnevel.dzgplus.data.api.HomeRepository;
import com.talnevel.dzgplus.data.api.LotteryTicketApi;
import com.talnevel.dzgplus.data.api.MerchantModel;
import com.talnevel.dzgplus.data.api.MerchantRepository;
import com.talnevel.dzgplus.data.api.OrderModel;
import com.talnevel.dzgplus.data.api.PointsRequestImpl;
import com.talnevel.dzgplus.data.api.RewardRepository;
import com.talnevel.dzgplus.data.api.ShopImageService;
import com.talnevel.dzgplus.data.api.ShopServiceImpl;
import com.talnevel.dzgplus.data.api.TerminalApi;
import com.talnevel.dzgplus.data.api.VersionApi;
import com.talnevel.dzgplus.data.api.WithdrawApi;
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

import static com.talnevel.dzgplus.testing.StubServerRule.call;
import static com.talnevel.dzgplus.testing.StubServerRule.errorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The later endpoint families, one test each, through the app's data.api models and param builders. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class ShopServicesTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final MerchantApi p = ParamServiceProvider.instance.getParamService();
    private final UenParamService k = ParamManager.INSTANCE.getINSTANCE();
    private static final String CARD = "6217000000000000004", CREDIT = "6258040000000000000", ID = "11010119900307001X";
    private String phone;
    private String shopId;
    private String termNo;

    /** A shop with a real name, settlement card and terminal. */
    @Before
    public void openShop() throws Exception {
        // A random eight-digit tail, zero-padded, so each test almost surely opens a new account;
        // terminal numbers are derived from it.
        phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        shopId = server.store().register(phone, "pw").shopId;
        Reply<String> profile = new Reply<>();
        new ShopServiceImpl(null).perfectShopInfo(p.submitMerchantProfile(phone, "小店", "路1号", "东城区", "北京市", "北京市", "张三", CARD, ID, phone, "5411"), profile);
        // Both get() calls make the setup fail at once if the profile or the binding is refused,
        // instead of in a later assertion.
        profile.get();
        termNo = "MP0000" + phone;
        Reply<BindTerminalResponse> bind = new Reply<>();
        new TerminalApi(null).bindTerminal(k.bindTerminal("199010", phone, "", termNo, shopId, "1"), bind);
        bind.get();
    }

    /** Pays an order of the amount (12-digit fen) by the credit card; returns the trade number. */
    private String trade(String amount) throws Exception {
        Reply<String> order = new Reply<>();
        new OrderModel(null).updateMerchantInfo(amount, phone, "20", "0", order);
        // The order reply is XML; its TRADENO is what the payment refers to.
        String tradeNo = SaxParser.parser(order.get()).get("TRADENO");
        Map<String, String> pay = new HashMap<>();
        pay.put("PHONENUMBER", phone);
        pay.put("TRADENO", tradeNo);
        // The paid amount must equal the order's; MerchantFlowTest shows a different amount being
        // refused with "7007".
        pay.put("CTXNAT", amount);
        pay.put("CRDNO", CREDIT);
        call(ApiProvider.INSTANCE.getApi2().acceptConsumeTransWithOrder(p.submitFormData(pay)));
        return tradeNo;
    }

    @Test
    public void withdrawalsMoveTheBalanceAndAreListed() throws Exception {
        trade("000000010000"); // 100.00 less the 0.60 fee
        Reply<WithdrawAmountResponse> can = new Reply<>();
        new WithdrawApi(null).getCanShopWithdraw(k.maxWithdrawAmount("199060", shopId), can);
        // One trade of 100.00 less the 0.60 fee leaves 99.40 that may be withdrawn.
        assertEquals("99.40", can.get().getAmount());

        Reply<String> pwd = new Reply<>();
        new AccountApi(null).initPayPassword(k.initialPayPwd(shopId, "123456", "123456"), pwd);
        pwd.get();
        Reply<String> wrong = new Reply<>();
        // 654321 is not the pay password set just above, so "8002" is expected.
        new WithdrawApi(null).withdraw(k.withdrawApply("199061", phone, "30.00", "1", "654321", "1", ""), wrong);
        assertEquals("8002", wrong.errorCode());
        Reply<String> tooMuch = new Reply<>();
        // 120.00 is more than the 99.40 available, so "8006"; neither refused request moves the
        // balance.
        new WithdrawApi(null).withdraw(k.withdrawApply("199061", phone, "120.00", "1", "123456", "1", ""), tooMuch);
        assertEquals("8006", tooMuch.errorCode());
        Reply<String> done = new Reply<>();
        new WithdrawApi(null).withdraw(k.withdrawApply("199061", phone, "30.00", "1", "123456", "1", ""), done);
        done.get();

        Reply<CombineHistoryResponse> list = new Reply<>();
        new WithdrawApi(null).getShopWithdrawList(p.queryShopBalance(shopId), list);
        // Only the successful 30.00 withdrawal is listed, and 99.40 less 30.00 leaves 69.40.
        assertEquals(Integer.valueOf(1), list.get().getTotal());
        assertEquals("30.00", list.get().getList().get(0).getAmount());
        Reply<WithdrawAmountResponse> after = new Reply<>();
        new WithdrawApi(null).getCanShopWithdraw(k.maxWithdrawAmount("199060", shopId), after);
        assertEquals("69.40", after.get().getAmount());
        Reply<WithdrawParamResponse> param = new Reply<>();
        new BillRequests(null).getWithdrawParam(p.queryShopBalance(shopId), param);
        assertEquals("1", param.get().getShopCashbackFlag());
    }

    @Test
    public void reportImagesQuotaAndMergedAccount() throws Exception {
        Reply<String> early = new Reply<>();
        new ShopServiceImpl(null).supplementShopFastIn(p.queryShopBalance(shopId), early);
        // Requesting the supplement before any images are saved expects "96"; the same call
        // succeeds after the uploads.
        assertEquals("96", early.errorCode()); // the required images are not in yet
        for (String type : new String[]{"IDCARDFRONT", "IDCARDBACK", "BANK"}) {
            Reply<String> saved = new Reply<>();
            new ShopImageService(null).saveShopImage(p.uploadFile(type, "aGVsbG8=", shopId), saved);
            saved.get();
        }
        Reply<ImgStatusResponse> images = new Reply<>();
        new DealRequests(null).getImgStatus(p.queryShopBalance(shopId), images);
        images.get().checkStatus(); // the bank card photo is in, the hand-held one is not
        // The ID back image was among the three saved types, so its field is filled.
        assertFalse(images.get().getIdCardBack().isEmpty());
        assertTrue(images.get().getNeedHand() && !images.get().getNeedBank());
        Reply<String> supplement = new Reply<>();
        new ShopServiceImpl(null).supplementShopFastIn(p.queryShopBalance(shopId), supplement);
        supplement.get();
        Reply<FastInMerchantQuotaResponse> quota = new Reply<>();
        new ShopServiceImpl(null).queryFastInMerchantQuota(p.queryShopBalance(shopId), quota);
        // After the supplement the image report status is "1" and the single-trade amount has
        // reached its maximum.
        assertEquals("1", quota.get().getImgReportStatus());
        assertEquals(quota.get().getSingleAmountMax(), quota.get().getSingLeAmount());

        Reply<String> merge = new Reply<>();
        new AccountApi(null).saveShopMergeAccount(p.updateMergeStatus(shopId, "1"), merge);
        merge.get();
        Reply<ShopMergeStatusResponse> status = new Reply<>();
        new AccountApi(null).getShopMergeStatus(p.queryShopBalance(shopId), status);
        // The merge status saved as "1" is read back unchanged.
        assertEquals("1", status.get().getMergeStatus());
    }

    @Test
    public void ratesAndTheInsuranceSwitch() throws Exception {
        Reply<MerchantRateResponse> rate = new Reply<>();
        new OrderModel(null).getMerchantRate("201710", shopId, rate);
        // The 0.60 rate is the same fee taken from each card trade in the other tests.
        assertEquals("0.60", rate.get().getShopfeejsd().getCreditcardfee()); // what a card trade is charged
        Reply<InsuranceSwitchResponse> on = new Reply<>();
        new HomeRepository(null).getInsuranceSwitch(k.insuranceSwitch("klhb", shopId), on);
        // The switch starts on, so buying insurance succeeds; once the channel flag is set to "0"
        // the switch reads off and the same purchase expects "96".
        assertTrue(on.get().isSwithcStatus());
        Reply<BuySecurityResponse> cost = new Reply<>();
        new MerchantModel(null).buySecurity("000000010000", shopId, "klhb", cost);
        cost.get();
        call(ApiProvider.INSTANCE.getApi().updateShopSwithc(k.updateInsuranceChannel("klhb", shopId, "klhb", "0")));
        Reply<InsuranceSwitchResponse> off = new Reply<>();
        new HomeRepository(null).getInsuranceSwitch(k.insuranceSwitch("klhb", shopId), off);
        assertFalse(off.get().isSwithcStatus());
        Reply<BuySecurityResponse> refused = new Reply<>();
        new MerchantModel(null).buySecurity("000000010000", shopId, "klhb", refused);
        assertEquals("96", refused.errorCode());
        // Details for T0 expect "7004".
        assertEquals("7004", errorCode(ApiProvider.INSTANCE.getApi().insuranceDetails(k.insuranceDetails("T0"))));
    }

    @Test
    public void scoreLinesComeFromTrades() throws Exception {
        trade("000000012345");
        Reply<SelectMerScoreDetailListResponse> lines = new Reply<>();
        new PointsRequestImpl(null).getSelectMerScoreDetailList(p.queryShopBalance(shopId), lines);
        // One trade of 123.45 produces exactly one score line, of 123, with account type "1".
        assertEquals(1, lines.get().getList().size());
        assertEquals("123", lines.get().getList().get(0).getScore());
        assertEquals("1", lines.get().getList().get(0).getAccountType());
        Reply<IntegralResponse> running = new Reply<>();
        new PointsRequestImpl(null).getIntegral(p.queryShopById(shopId), running);
        assertEquals("00", running.get().getScoreStatus());
        // An end time of 0 puts the activity in the past, turning the status from "00" to "01";
        // the finally puts back Long.MAX_VALUE, so the activity does not end for the rest of the
        // run.
        server.store().scoreActivityEnds = 0;
        try {
            Reply<IntegralResponse> ended = new Reply<>();
            new PointsRequestImpl(null).getIntegral(p.queryShopById(shopId), ended);
            assertEquals("01", ended.get().getScoreStatus());
        } finally {
            server.store().scoreActivityEnds = Long.MAX_VALUE;
        }
    }

    @Test
    public void configLinksBanksAndTicket() throws Exception {
        // Publishes release 2.0.0 for this config key; asking about that version gives flag "0",
        // while asking about 2.1.0, newer than any release, gives "1".
        server.store().publishRelease("config-co", new Store.Release("2.0.0", "1.0.0", "https://dl.example/app.apk", "新版"));
        Reply<VersionConfigResponse> published = new Reply<>();
        new VersionApi(null).getVersionConfig(k.getVersionsConfig("config-co", "2.0.0"), published);
        assertEquals("0", published.get().getFlag());
        Reply<VersionConfigResponse> inReview = new Reply<>();
        new VersionApi(null).getVersionConfig(k.getVersionsConfig("config-co", "2.1.0"), inReview);
        assertEquals("1", inReview.get().getFlag());

        // Inserted at index 0 so this link is the one the home query returns.
        server.store().networkLinks.add(0, new String[]{"网点查询", "https://static.example/net.html"});
        Reply<NetworkLinkResponse> link = new Reply<>();
        new HomeRepository(null).getNetworkLink(p.queryShopBalance(shopId), link);
        assertEquals("https://static.example/net.html", link.get().getUrl());

        Reply<MainBankInfoResponse> bank = new Reply<>();
        new MerchantRepository(null).getMainBankInfo(k.fetchMainBank(CARD), bank);
        bank.get();
        Reply<MainBankInfoResponse> unknown = new Reply<>();
        // A card number the store does not know expects "5001".
        new MerchantRepository(null).getMainBankInfo(k.fetchMainBank("6217000000000000005"), unknown);
        assertEquals("5001", unknown.errorCode());

        Reply<LotteryTicketResponse> ticket = new Reply<>();
        new LotteryTicketApi(null).getTicketId(k.getLotteryTicketId(termNo), ticket);
        // The ticket id is "T" plus the terminal number; a terminal that was never bound gets
        // "6004".
        assertEquals("T" + termNo, ticket.get().getDevTicketId());
        Reply<LotteryTicketResponse> none = new Reply<>();
        new LotteryTicketApi(null).getTicketId(k.getLotteryTicketId("MP9999"), none);
        assertEquals("6004", none.errorCode());
    }

    @Test
    public void livenessTokenAndDepositVideo() throws Exception {
        Reply<AuthFaceLiveChannelResponse> channel = new Reply<>();
        new FaceAuthRequests(null).getSelectAuthInfo(k.getFaceSelectAuthInfo(shopId), channel);
        channel.get();
        Reply<AuthFaceLiveTokenResponse> token = new Reply<>();
        new FaceAuthRequests(null).getAuthFaceLiveToken(k.liveGetTokenUploadInfoTwo(shopId, "1"), token);
        token.get();
        Reply<AuthFaceLiveAuthResponse> stale = new Reply<>();
        new FaceAuthRequests(null).getAuthFaceLiveAuth(p.submitLivenessResult(shopId, "data", "not-the-token", "1"), stale);
        // Submitting a liveness result with a token other than the one just issued expects "5103".
        assertEquals("5103", stale.errorCode());

        Reply<OssTokenResponse> oss = new Reply<>();
        new RewardRepository(null).getOssToken(p.queryShopBalance(shopId), oss);
        // The object storage endpoint points at the local server's own scheme and host, so uploads
        // stay on the machine.
        assertTrue(oss.get().getEndpoint().startsWith(server.server().getScheme() + "://127.0.0.1"));
        Reply<String> video = new Reply<>();
        new ShopServiceImpl(null).uploadFaceVideo(k.uploadFaceVideo(shopId, termNo, "deposit/" + shopId + ".mp4", "0"), video);
        video.get();
        Reply<String> otherTerminal = new Reply<>();
        new ShopServiceImpl(null).uploadFaceVideo(k.uploadFaceVideo(shopId, "MP9999", "x.mp4", "0"), otherTerminal);
        // A video for a terminal this shop has not bound expects "7008".
        assertEquals("7008", otherTerminal.errorCode());
    }

    @Test
    public void terminalSignInBalanceAndActivity() throws Exception {
        // The store keeps the card balance in fen: 123456 is read back below as 1234.56.
        server.store().cardBalances.put(CARD, 123_456L);
        Map<String, String> inquiry = new HashMap<>();
        inquiry.put("PHONENUMBER", phone);
        inquiry.put("TERMINALNUMBER", termNo);
        inquiry.put("CRDNO", CARD);
        // Balance queries need a signed-in terminal; before sign-in the same request expects
        // "7008".
        assertEquals("7008", errorCode(ApiProvider.INSTANCE.getApi2().queryBankBalance(p.submitFormData(inquiry)))); // not signed in
        Map<String, String> signed = SaxParser.parser(call(ApiProvider.INSTANCE.getApi2().signInTrans(k.sign(phone, "199020", termNo, termNo, "000001"))));
        // The sign-in reply echoes the batch number that was sent.
        assertEquals("000001", signed.get("BATCHNO"));
        assertEquals("1234.56", SaxParser.parser(call(ApiProvider.INSTANCE.getApi2().queryBankBalance(p.submitFormData(inquiry)))).get("BALINF"));
        inquiry.put("CRDNO", "6217000000000000005");
        // Only the card given a balance in the store answers; another number expects "5001".
        assertEquals("5001", errorCode(ApiProvider.INSTANCE.getApi2().queryBankBalance(p.submitFormData(inquiry))));

        Reply<String> change = new Reply<>();
        new TerminalApi(null).changeActivity(k.changeTerminalBinding(shopId, termNo, "A02"), change);
        change.get();
        Reply<DealActivityInfoResponse> deposit = new Reply<>();
        new DealRequests(null).getTerminalActivityStatus(p.queryShopBalance(shopId), deposit);
        // After switching to activity A02 the terminal reports mark "1", target status "0" and a
        // deposit of 99.00; an unknown activity, A99, expects "96".
        assertEquals("1", deposit.get().getMark()); // the deposit activity now
        assertEquals("0", deposit.get().getTargetStatus());
        Reply<ShopDepositStateResponse> state = new Reply<>();
        new ShopServiceImpl(null).queryShopDepositState(p.queryShopBalance(shopId), state);
        assertEquals("99.00", state.get().getDepositAmount());
        Reply<String> unknown = new Reply<>();
        new TerminalApi(null).changeActivity(k.changeTerminalBinding(shopId, termNo, "A99"), unknown);
        assertEquals("96", unknown.errorCode());
        Reply<TerminalBindingActivityResponse> taken = new Reply<>();
        // A second shop, registered with a 136 prefix on the same tail, tries to pre-bind the
        // terminal this shop already holds and expects "6002".
        String other = server.store().register("136" + phone.substring(3), "pw").shopId;
        new TerminalApi(null).preBindTerminal(k.terminalPrebinding(other, termNo), taken);
        assertEquals("6002", taken.errorCode());
    }

    @Test
    public void scanPayReportNeedsImagesAndTheHoldersCard() throws Exception {
        String report = k.scanpayReport(shopId, "2015050700000000", "308", "东城区", "110101", "路1号", "小店", "北京市", "110100",
                "北京市", "北京市", "东城区", phone, "零售");
        // Opening scan pay needs shop images first; after the door and office photos are uploaded
        // the same report succeeds.
        assertEquals("96", errorCode(ApiProvider.INSTANCE.getApi().openScanPay(report))); // no shop images yet
        for (String type : new String[]{"DOORPIC", "OFFICEAREAPIC"}) {
            call(ApiProvider.INSTANCE.getApi().uploadMerchantImageFile(p.uploadFile(type, "aGVsbG8=", shopId)));
        }
        call(ApiProvider.INSTANCE.getApi().openScanPay(report));
        PayMentTypeResponse state = call(ApiProvider.INSTANCE.getApi().isOpenScan(p.queryShopBalance(shopId)));
        assertEquals("1", state.getWxStatus());
        // Scan pay is on ("1") but the card check is still "0" until a four-element check passes.
        assertEquals("0", state.getDyfourelementauth());
        // A holder name other than the profile's expects "5002"; with the profile's name the check
        // passes and the flag turns "1".
        assertEquals("5002", errorCode(ApiProvider.INSTANCE.getApi().fourElementAuth(p.verifyBankCard(CARD, "李四", "中国建设银行", ID, phone, shopId, "01"))));
        call(ApiProvider.INSTANCE.getApi().fourElementAuth(p.verifyBankCard(CARD, "张三", "中国建设银行", ID, phone, shopId, "01")));
        assertEquals("1", call(ApiProvider.INSTANCE.getApi().isOpenScan(p.queryShopBalance(shopId))).getDyfourelementauth());
    }

    @Test
    public void xinShanMerchantTakesQrPaymentsAndDraws() throws Exception {
        // Set straight in the store's account state, before the merchant is added, since the
        // auto-add below uses it.
        server.store().state(server.store().account(phone)).xinShanFunction = "1"; // the shop's XinShan switch
        Reply<String> add = new Reply<>();
        new MerchantRepository(null).autoAdd(p.queryShopBalance(shopId), add);
        add.get();
        String shopNo = server.store().account(phone).shopNo;
        Reply<XinShanShopInfoResponse> info = new Reply<>();
        new MerchantRepository(null).getXinShanShopInfo(p.queryShopByApp("klhb", shopNo), info);
        assertEquals("REGING", info.get().getShopStatus());
        String code = info.get().getXinshanshopNo();
        Reply<OpenPayStatusResonse> early = new Reply<>();
        new MerchantRepository(null).updateXinShanOpenPayStatus(p.updateXinshanPayStatus(shopNo, "1"), early);
        // Opening payments before the audit expects "96"; after the audit and the re-signing the
        // same request succeeds.
        assertEquals("96", early.errorCode()); // not audited yet
        server.store().state(server.store().account(phone)).auditXinShan(true);
        Reply<AgainSignStatusResponse> sign = new Reply<>();
        new MerchantRepository(null).electronicResign(p.queryMerchantCode("klhb", code), sign);
        sign.get();
        Reply<OpenPayStatusResonse> open = new Reply<>();
        new MerchantRepository(null).updateXinShanOpenPayStatus(p.updateXinshanPayStatus(shopNo, "1"), open);
        open.get();

        Reply<MerchantQrCodeResponse> qr = new Reply<>();
        new MerchantRepository(null).queryMerchantQrCode(p.createPayOrder("klhb", code, "WX", "88.00", "127.0.0.1"), qr);
        String tradeNo = qr.get().getTradeNo();
        assertTrue(qr.get().getQrCodeUrl().endsWith(tradeNo));
        // payOrder stands in for the payer; it must return true, and the trade then reports "00".
        assertTrue(server.store().state(server.store().account(phone)).payOrder(tradeNo)); // the payer scans and pays
        Reply<MerchantQrCodeResponse> paid = new Reply<>();
        new MerchantRepository(null).queryTrade(p.queryTradeStatus(tradeNo), paid);
        assertEquals("00", paid.get().getTradeStatus());
        Reply<MerchantQrCodeResponse> unpaid = new Reply<>();
        new MerchantRepository(null).queryMerchantQrCode(p.createPayOrder("klhb", code, "ALP", "5.00", "127.0.0.1"), unpaid);
        String unpaidNo = unpaid.get().getTradeNo();
        long now = System.currentTimeMillis();
        // 31 minutes on, the unpaid 5.00 order reports "99"; the finally restores real time for
        // the steps that follow.
        server.store().clock = () -> now + 31 * 60_000;
        try {
            assertEquals("99", call(ApiProvider.INSTANCE.getApi2().queryTradeStatus(p.queryTradeStatus(unpaidNo))).getTradeStatus());
        } finally {
            server.store().clock = System::currentTimeMillis;
        }
        Reply<String> settle = new Reply<>();
        new MerchantRepository(null).modifySettle(k.modifySettle("klhb", code, "6217000000000000111", phone, "1", "李四", "中国建设银行", "", "", "", "", "110100", "110000"), settle);
        // A settlement card in another holder's name expects "5002".
        assertEquals("5002", settle.errorCode()); // not the legal person's card
        Reply<com.talnevel.baselib.net.model.ApiResult> base = new Reply<>();
        new MerchantRepository(null).modifyBase(k.modifyBase("klhb", code, "新店名"), base);
        base.get();
        Reply<DrawResponse> tooMuch = new Reply<>();
        // Only the 88.00 paid order counts, not the unpaid 5.00: 88.01 expects "8006", 88.00
        // succeeds, and then even 0.01 expects "8006" because nothing is left.
        new MerchantRepository(null).draw(p.withdrawAmount("klhb", code, "88.01"), tooMuch);
        assertEquals("8006", tooMuch.errorCode());
        Reply<DrawResponse> draw = new Reply<>();
        new MerchantRepository(null).draw(p.withdrawAmount("klhb", code, "88.00"), draw);
        draw.get();
        Reply<DrawResponse> again = new Reply<>();
        new MerchantRepository(null).draw(p.withdrawAmount("klhb", code, "0.01"), again);
        assertEquals("8006", again.errorCode());
    }

    @Test
    public void invitationCodeCountsTheShopsRegisteredWithIt() throws Exception {
        Map<String, String> share = SaxParser.parser(call(ApiProvider.INSTANCE.getApi().getShareUrl(k.getShareUrl("klhb", shopId, "1"))));
        // A new shop starts with zero invitations.
        assertEquals("0", share.get("INVITECOUNT"));
        String friend = "135" + phone.substring(3);
        call(ApiProvider.INSTANCE.getApi().getSendVerificationCode(k.getSendVerificationCode(friend, "100001")));
        // The friend's phone shares the shop's tail with a 135 prefix; registering with the shop's
        // invitation code and the code sent to that phone raises the count to 1.
        call(ApiProvider.INSTANCE.getApi().registerAccount(k.getRegister(friend, server.store().lastSmsCode(friend), "pw1", "pw1", "", share.get("INVITECODE"))));
        Map<String, String> after = SaxParser.parser(call(ApiProvider.INSTANCE.getApi().getShareUrl(k.getShareUrl("klhb", shopId, "1"))));
        assertEquals("1", after.get("INVITECOUNT"));
        // The share URL carries the invitation code, both before and after it is used.
        assertTrue(after.get("URL").contains(share.get("INVITECODE")));
    }
}
