package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Merchant score (points): earned by the shop's card trades, one point per whole yuan. */
final class ScoreEndpoints {

    private ScoreEndpoints() {
    }

    /** One score line per trade, newest first: SCOREDATE, SCORE, ACCOUNTTYPE (1 earned), TRADENO. */
    static List<Map<String, String>> lines(Store.Account a) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Store.Trade t : TradeEndpoints.filter(a, "")) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("SCOREDATE", t.date);
            m.put("SCORE", String.valueOf(t.amount / 100));
            m.put("ACCOUNTTYPE", "1");
            m.put("TRADENO", t.tradeNo);
            out.add(m);
        }
        return out;
    }

    static void register(StubServer server, Store store) {
        // SHOPID -> SCORE (points held), TOTALSCORE, SCORESTATUS (00 while the points activity runs, until
        // store.scoreActivityEnds on the Store's clock; 01 after: the main screen then shows it ended).
        server.on("merScore/selectMerScoreInfo", req -> {
            long score = 0;
            for (Map<String, String> m : lines(Session.account(store, req))) score += Long.parseLong(m.get("SCORE"));
            return Reply.ok().put("SCORE", String.valueOf(score)).put("TOTALSCORE", String.valueOf(score))
                    .put("SCORESTATUS", store.clock.getAsLong() < store.scoreActivityEnds ? "00" : "01");
        });

        // SHOPID, PAGE, ROWS -> TOTAL, SHOPCOUPONDETAILS/SHOPCOUPONDETAIL (SCOREDATE, SCORE, ACCOUNTTYPE,
        // TRADENO), one line per trade.
        server.on("merScore/selectMerScoreDetailList", req -> {
            List<Map<String, String>> all = lines(Session.account(store, req));
            int rows = TradeEndpoints.parseInt(req.any("ROWS", "SIZE"), 10), page = Math.max(1, TradeEndpoints.parseInt(req.get("PAGE"), 1));
            return Reply.ok().put("TOTAL", String.valueOf(all.size()))
                    .list("SHOPCOUPONDETAILS", "SHOPCOUPONDETAIL", all.subList(Math.min(all.size(), (page - 1) * rows), Math.min(all.size(), page * rows)));
        });

        // -> CONTENT (the rule by which the points are earned), RULES/RULE (TITLE, CONTENT).
        server.on("merScore/selectRulesInfo", req -> {
            String rule = "每笔刷卡交易按交易金额每满1元积1分";
            return Reply.ok().put("CONTENT", rule).list("RULES", "RULE", List.of(Map.of("TITLE", "积分规则", "CONTENT", rule)));
        });
    }
}
