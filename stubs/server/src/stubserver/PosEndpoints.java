package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The card terminal's own requests: sign-in, card balance inquiry, quick-pay parameters, the
 * terminal's activity (pre-binding, change), and the selection of a merchant (big shop) to trade under.
 */
final class PosEndpoints {

    /** The deposit activity (its deposit comes back once the trades reach the target) and its days from binding. */
    static final String DEPOSIT_ACTIVITY = "A02";
    static final long DEPOSIT_DAYS = 90;
    /** Terminal activities: ACTIVITYNO, NAME, DEPOSITAMOUNT (yuan). */
    static final String[][] ACTIVITIES = {{"A01", "标准版", "0.00"}, {"A02", "押金返现版", "99.00"}};
    /** Merchants (big shops) a card trade may go under: BIGSHOPID, BIGSHOPNAME, PROVINCENAME, CITYNAME, MCC. */
    static final String[][] BIG_SHOPS = {{"B1001", "北京百货商场", "北京市", "北京市", "5311"}, {"B1002", "北京便利超市", "北京市", "北京市", "5411"},
            {"B2001", "上海餐饮名店", "上海市", "上海市", "5812"}, {"B3001", "深圳数码广场", "广东省", "深圳市", "5732"}};

    private PosEndpoints() {
    }

    /** The shop's terminal: TERMINALNUMBER (or DEVICENO/DEVNO) must be the one bound to it. */
    static Store.Account ownTerminal(Store store, Request req) throws Fail {
        Store.Account a = Session.account(store, req);
        String term = req.any("TERMINALNUMBER", "DEVICENO", "DEVNO", "TERMINALNUMBER_B");
        if (a.termNo.isEmpty()) throw new Fail("6004", "请先绑定终端");
        if (!term.isEmpty() && !term.equals(a.termNo)) throw new Fail("7008", "终端未绑定");
        return a;
    }

    static Map<String, String> bigShop(String[] b) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("BIGSHOPID", b[0]);
        m.put("BIGSHOPNAME", b[1]);
        m.put("PROVINCENAME", b[2]);
        m.put("CITYNAME", b[3]);
        m.put("MCC", b[4]);
        return m;
    }

    static List<Map<String, String>> activities(String current) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] act : ACTIVITIES) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("ACTIVITYNO", act[0]);
            m.put("NAME", act[1]);
            m.put("DEPOSITAMOUNT", act[2]);
            m.put("CHECKED", act[0].equals(current) ? "1" : "0");
            list.add(m);
        }
        return list;
    }

    /** A work key as the readers load it: its hex, then its check value (8 zero bytes enciphered with it, first 4 bytes). */
    static String workKey(String hexKey) throws Fail {
        byte[] key = Hex.decode(hexKey), k = new byte[24];
        for (int i = 0; i < 24; i++) k[i] = key[i % key.length];
        try {
            javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
            des.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k, "DESede"));
            return (hexKey + Hex.encode(des.doFinal(new byte[8])).substring(0, 8)).toUpperCase();
        } catch (java.security.GeneralSecurityException e) {
            throw new Fail("96", e.getMessage());
        }
    }

    static void register(StubServer server, Store store) {
        // PHONENUMBER, TRANCODE 199020, TERMINALNUMBER, PSAMCARDNO, TERMINALSERIANO: signs the shop's
        // terminal in for a new batch -> BATCHNO, PINKEY, MACKEY, ENCRYPTKEY (the batch's work keys).
        server.on("signInTrans", req -> {
            Store.Account a = ownTerminal(store, req);
            ShopState s = store.state(a);
            s.signedIn = true;
            s.batchNo++;
            return Reply.ok().put("TERMINALNUMBER", a.termNo).put("BATCHNO", String.format("%06d", s.batchNo))
                    .put("PINKEY", workKey(store.newToken())).put("MACKEY", workKey(store.newToken().substring(0, 16))).put("ENCRYPTKEY", workKey(store.newToken()));
        });

        // PHONENUMBER, TERMINALNUMBER, CRDNO (or the card number in TRACK), ...: the bank balance of the
        // card read by the shop's signed-in terminal -> CARDNO (masked), BALINF (yuan).
        server.on("queryBankBalance", req -> {
            Store.Account a = ownTerminal(store, req);
            if (!store.state(a).signedIn) throw new Fail("7008", "终端未签到");
            String cardNo = req.any("CRDNO", "CARDNO");
            String track = req.any("TRACK", "Track2_B");
            if (cardNo.isEmpty() && track.contains("=")) cardNo = track.substring(0, track.indexOf('='));
            store.needBin(cardNo);
            // A plain track 2 (pan=...) must be the card's; a reader's encrypted track (under the sign-in key) is not read here.
            if (track.contains("=") && !track.startsWith(cardNo)) throw new Fail("7009", "磁道信息与卡号不符");
            return Reply.ok().put("CARDNO", TradeEndpoints.mask(cardNo)).put("BALINF", Money.yuan(store.cardBalances.getOrDefault(cardNo, 0L)));
        });

        // SHOPID -> CLOUDQUICKPAYSWITCH 1, CLOUDQUICKPAYPREAMOUNTLIMIT (single limit, yuan), CLOUDQUICKPAYFEE (rate, %) when contactless quick pay is open for
        // the shop (it has a terminal and passed real-name checks); else RSPCOD 01, which the collection
        // screens read as "not open".
        server.on("cloudQuickPayParameter", req -> {
            Store.Account a = Session.account(store, req);
            if (a.termNo.isEmpty() || !"02".equals(a.authStatus)) throw new Fail("01", "未开通云闪付免密支付");
            return Reply.ok().put("CLOUDQUICKPAYSWITCH", "1").put("CLOUDQUICKPAYPREAMOUNTLIMIT", Money.yuan(ShopServiceEndpoints.SINGLE)).put("CLOUDQUICKPAYFEE", RateEndpoints.rate());
        });

        // SHOPID, DEVICENO -> ACTIVITYS/ACTIVITY (ACTIVITYNO, NAME, DEPOSITAMOUNT, CHECKED) the terminal
        // may be bound under; 6002 when another shop holds it, 6001 for an unknown model.
        server.on("device/preBinding", req -> {
            Store.Account a = Session.account(store, req);
            String devNo = req.need("DEVICENO");
            String holder = store.boundTerminals.get(devNo);
            if (holder != null && !holder.equals(a.shopId)) throw new Fail("6002", "该终端已被其他商户绑定");
            TerminalEndpoints.model(store, devNo);
            return Reply.ok().put("DEVICENO", devNo).list("ACTIVITYS", "ACTIVITY", activities(store.state(a).terminalActivity.get(devNo)));
        });
        // SHOPID, DEVICENO -> ACTIVITYNO (current), ACTIVITYS/ACTIVITY of the shop's own terminal.
        server.on("device/preChangeActivity", req -> {
            Store.Account a = ownTerminal(store, req);
            String current = store.state(a).terminalActivity.getOrDefault(a.termNo, ACTIVITIES[0][0]);
            return Reply.ok().put("DEVICENO", a.termNo).put("ACTIVITYNO", current).list("ACTIVITYS", "ACTIVITY", activities(current));
        });
        // SHOPID, DEVICENO, ACTIVITYNO: moves the shop's terminal to that activity.
        server.on("device/changeActivity", req -> {
            Store.Account a = ownTerminal(store, req);
            String no = req.need("ACTIVITYNO");
            boolean known = false;
            for (String[] act : ACTIVITIES) known |= act[0].equals(no);
            if (!known) throw new Fail("96", "活动不存在");
            store.state(a).terminalActivity.put(a.termNo, no);
            return Reply.ok().put("ACTIVITYNO", no);
        });

        // SHOPID -> APPBIGSHOPSELECT (1: card trades go under the selected merchant), BIGSHOPID, BIGSHOPNAME.
        server.on("getAppBigShopSelect", req -> {
            ShopState s = store.state(Session.account(store, req));
            String name = "";
            for (String[] b : BIG_SHOPS) if (b[0].equals(s.selectedBigShop)) name = b[1];
            return Reply.ok().put("APPBIGSHOPSELECT", s.selectedBigShop.isEmpty() ? "0" : "1").put("BIGSHOPID", s.selectedBigShop).put("BIGSHOPNAME", name);
        });
        // ODNAME -> SWITCHSTATUS (1: shops of the company may choose the merchant their card trades go under).
        server.on("shopTermNo/shopNoOdSwithc", req -> Reply.ok().put("SWITCHSTATUS", BIG_SHOPS.length > 0 ? "1" : "0"));
        // ODNAME -> SWITCHSTATUS, and the high-quality merchants: LISTS/LIST (BIGSHOPID, BIGSHOPNAME, ...).
        server.on("shopTermNo/shopSelectOdSwithc", req -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String[] b : BIG_SHOPS) list.add(bigShop(b));
            return Reply.ok().put("SWITCHSTATUS", list.isEmpty() ? "0" : "1").list("LISTS", "LIST", list);
        });
        // SHOPID, PROVINCENAME, CITYNAME [, PAGE, ROWS] -> TOTAL, LISTS/LIST of the merchants in that city
        // (queryPageBigShopCollect: those the shop has chosen before), COLLECTFLAG 1 for those.
        StubServer.Endpoint listShops = req -> {
            Store.Account a = Session.account(store, req);
            List<Map<String, String>> list = new ArrayList<>();
            boolean collectedOnly = req.name.endsWith("queryPageBigShopCollect");
            for (String[] b : BIG_SHOPS) {
                if (!req.get("PROVINCENAME").isEmpty() && !req.get("PROVINCENAME").equals(b[2])) continue;
                if (!req.get("CITYNAME").isEmpty() && !req.get("CITYNAME").equals(b[3])) continue;
                if (collectedOnly && !store.state(a).collected.contains(b[0])) continue;
                Map<String, String> m = bigShop(b);
                m.put("COLLECTFLAG", store.state(a).collected.contains(b[0]) ? "1" : "0");
                list.add(m);
            }
            return Reply.ok().put("TOTAL", String.valueOf(list.size())).list("LISTS", "LIST", list);
        };
        server.on("shopTermNo/shopTermNoList", listShops);
        server.on("shopTermNo/queryPageBigShopCollect", listShops);
        // TRANCODE, CODE (BIGSHOPID), SHOP_ID, SELECT_FLAG (1 select, 0 clear), TRADE_TYPE: chooses the
        // merchant the shop's card trades go under -> BIGSHOPID, BIGSHOPNAME.
        server.on("shopTermNo/shopSelectTermNo", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            if ("0".equals(req.get("SELECT_FLAG"))) {
                s.selectedBigShop = "";
                return Reply.ok();
            }
            for (String[] b : BIG_SHOPS) {
                if (!b[0].equals(req.need("CODE"))) continue;
                s.selectedBigShop = b[0];
                if (!s.collected.contains(b[0])) s.collected.add(0, b[0]);
                return Reply.ok().put("BIGSHOPID", b[0]).put("BIGSHOPNAME", b[1]);
            }
            throw new Fail("96", "商户不存在");
        });
    }
}
