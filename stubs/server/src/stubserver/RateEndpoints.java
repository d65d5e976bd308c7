package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rates and insurance: the fee rates the card trades are charged (TradeEndpoints.FEE_RATE), the
 * trade types, the shop's insurance switches, the fraud-card insurance cost and its orders.
 */
final class RateEndpoints {

    /** Trade types a shop may take: TRADETYPE, name. */
    static final String[][] TRADE_TYPES = {{"01", "标准收款"}, {"02", "快捷收款"}, {"03", "云闪付"}};
    /** Insurance routes a shop may switch (klhb: the card-fraud cover). */
    static final String[] ROUTES = {"klhb"};
    /** Premium of the fraud-card cover, per ten thousand of the trade, and its ceiling (fen). */
    static final long PREMIUM_RATE = 5, COVER_CEILING = 5_000_000;

    private RateEndpoints() {
    }

    static String rate() {
        return java.math.BigDecimal.valueOf(TradeEndpoints.FEE_RATE, 2).toPlainString();
    }

    static String insurance(Store store, Store.Account a, String route) {
        return store.state(a).insurance.getOrDefault(route, "1");
    }

    static void register(StubServer server, Store store) {
        // TRANCODE 201710, SHOPID -> SHOPFEEJSD and SHOPCOMMONFEE (DEBITCARDFEE, DEBITCARDTOP,
        // CREDITCARDFEE, CREDITCARDTOP: percent, and no ceiling), NCPAYORGSHOPFEE (DEBITCARDFEE,
        // DEBITCARDPAYFEE, CREDITCARDFEE, CREDITCARDPAYFEE: percent, and no fixed fee per trade),
        // SHOPCASHFEE (QPDEBITCARDLOWESTFEE, QPCREDITCARDLOWESTFEE: no lowest fee): what trades are charged.
        server.on("getShopRateDisplay", req -> {
            Session.account(store, req);
            Map<String, String> card = new LinkedHashMap<>();
            card.put("DEBITCARDFEE", rate());
            card.put("DEBITCARDTOP", "");
            card.put("CREDITCARDFEE", rate());
            card.put("CREDITCARDTOP", "");
            Map<String, String> ncpay = new LinkedHashMap<>();
            ncpay.put("DEBITCARDFEE", rate());
            ncpay.put("DEBITCARDPAYFEE", "0.00");
            ncpay.put("CREDITCARDFEE", rate());
            ncpay.put("CREDITCARDPAYFEE", "0.00");
            return Reply.ok().record("SHOPFEEJSD", card).record("SHOPCOMMONFEE", card).record("NCPAYORGSHOPFEE", ncpay)
                    .record("SHOPCASHFEE", Map.of("QPDEBITCARDLOWESTFEE", "0.00", "QPCREDITCARDLOWESTFEE", "0.00"));
        });

        // TRANCODE 199038, SHOPID -> FEERATE, DEBITCARDFEE, CREDITCARDFEE (percent), WITHDRAWFEE (yuan).
        server.on("queryShopFeeInfo", req -> {
            Session.account(store, req);
            return Reply.ok().put("FEERATE", rate()).put("DEBITCARDFEE", rate()).put("CREDITCARDFEE", rate())
                    .put("WITHDRAWFEE", Money.yuan(WalletEndpoints.WITHDRAW_FEE));
        });

        // SHOPID -> DATAS/DATA (TRADETYPE, NAME, FEE percent): the trade types the shop may take.
        server.on("shopFeeList/getAllShopFeeList", req -> {
            Session.account(store, req);
            List<Map<String, String>> list = new ArrayList<>();
            for (String[] t : TRADE_TYPES) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("TRADETYPE", t[0]);
                m.put("NAME", t[1]);
                m.put("FEE", rate());
                list.add(m);
            }
            return Reply.ok().list("DATAS", "DATA", list);
        });

        // ODNAME, SHOPID -> SWITHCSTATUS (true when the shop's card-fraud cover is on; on until switched off).
        server.on("Insurance/insOdSwithc", req -> Reply.ok().put("SWITHCSTATUS", String.valueOf("1".equals(insurance(store, Session.account(store, req), "klhb")))));

        // ODNAME, SHOPID -> CHANNELS/CHANNEL (ROUTE, SWITHCSTATUS) of the shop's insurance routes.
        server.on("Insurance/shopSwithc", req -> {
            Store.Account a = Session.account(store, req);
            List<Map<String, String>> list = new ArrayList<>();
            for (String route : ROUTES) list.add(Map.of("ROUTE", route, "SWITHCSTATUS", insurance(store, a, route)));
            return Reply.ok().list("CHANNELS", "CHANNEL", list);
        });

        // ODNAME, SHOPID, ROUTE, SWITHCSTATUS (1 or true on, 0 or false off): switches one route.
        server.on("Insurance/updateShopSwithc", req -> {
            Store.Account a = Session.account(store, req);
            String route = req.need("ROUTE"), status = req.need("SWITHCSTATUS").replace("true", "1").replace("false", "0");
            if (!java.util.Arrays.asList(ROUTES).contains(route)) throw new Fail("96", "不支持的保障渠道");
            if (!status.matches("[01]")) throw new Fail("96", "开关状态有误");
            store.state(a).insurance.put(route, status);
            return Reply.ok().put("SWITHCSTATUS", status);
        });

        // TRADAMOUNT (12-digit fen or yuan), SHOPID, ODNAME -> PRMAMOUNT (premium), SUMAMOUNT (cover),
        // SWITHCSTATUS; 96 when the cover is off.
        server.on("Insurance/fraudCardCost", req -> {
            Store.Account a = Session.account(store, req);
            if (!"1".equals(insurance(store, a, "klhb"))) throw new Fail("96", "未开通资金保障");
            long amount = Money.fen(req.any("TRADAMOUNT", "TRADEAMOUNT"));
            if (amount <= 0) throw new Fail("7002", "交易金额有误");
            long cover = Math.min(amount, COVER_CEILING);
            return Reply.ok().put("PRMAMOUNT", Money.yuan(Math.max(1, cover * PREMIUM_RATE / 10_000))).put("SUMAMOUNT", Money.yuan(cover))
                    .put("SWITHCSTATUS", "1");
        });

        // TRADENO [, SHOPID] -> the cover of that trade: TRADENO, TRADAMOUNT, SUMAMOUNT, PRMAMOUNT,
        // STATUS (1 covered), TRADEDATE; 7004 when the shop has no such trade. An empty TRADENO (capital
        // security) -> the shop's cover: STATUS (its card-fraud switch), SUMAMOUNT (one trade's ceiling).
        server.on("Insurance/findInsOrder", req -> {
            String tradeNo = req.get("TRADENO");
            if (tradeNo.isEmpty()) {
                Store.Account a = Session.account(store, req);
                return Reply.ok().put("STATUS", insurance(store, a, "klhb")).put("SUMAMOUNT", Money.yuan(COVER_CEILING));
            }
            for (Store.Account a : store.accounts.values()) {
                synchronized (a) {
                    for (Store.Trade t : a.trades) {
                        if (!t.tradeNo.equals(tradeNo)) continue;
                        long cover = Math.min(t.amount, COVER_CEILING);
                        return Reply.ok().put("TRADENO", t.tradeNo).put("TRADAMOUNT", Money.yuan(t.amount)).put("SUMAMOUNT", Money.yuan(cover))
                                .put("PRMAMOUNT", Money.yuan(Math.max(1, cover * PREMIUM_RATE / 10_000)))
                                .put("STATUS", insurance(store, a, "klhb")).put("TRADEDATE", t.date);
                    }
                }
            }
            throw new Fail("7004", "交易不存在");
        });
    }
}
