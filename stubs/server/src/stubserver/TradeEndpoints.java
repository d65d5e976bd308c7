package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Orders and card trades: order, card payment against it, trade list, sum and detail. */
final class TradeEndpoints {

    /** Fee rate of a card trade, per ten thousand. */
    static final long FEE_RATE = 60;
    static final long ORDER_LIFETIME = 30 * 60_000;

    private TradeEndpoints() {
    }

    /**
     * An order's trade type (PosTradeType's code) as the trade list gives it (DealHistoryAdapter's codes) and as the
     * detail shows it: 普通收款 and the deposits 刷卡T1, 即时到 刷卡T0, 手机pay, 抵扣收款 抵扣消费.
     */
    static final String[][] LIST_TYPES = {{"20", "01", "刷卡T1"}, {"89", "01", "刷卡T1"}, {"82", "01", "刷卡T1"},
            {"50", "01", "刷卡T1"}, {"30", "04", "刷卡T0"}, {"33", "08", "手机pay"}, {"81", "", "抵扣消费"}};

    /** column 1: the list's code, 2: its name; an unknown type as it is. */
    static String listType(String tradeType, int column) {
        for (String[] t : LIST_TYPES) if (t[0].equals(tradeType)) return t[column];
        return tradeType;
    }

    /** A trade's time as the app parses it (yyyyMMddHHmmss). */
    static String stamp(Store.Trade t) {
        return t.date.replaceAll("\\D", "");
    }

    static void register(StubServer server, Store store) {
        // TRADEAMOUNT (12-digit fen), PHONENUMBER, TRADETYPE, INS -> TRADENO, CREATETIME,
        // EXPIREDTIME, APPBIGSHOPSELECT. The shop must have passed real-name checks.
        server.on("generateOrder", req -> {
            Store.Account a = Session.account(store, req);
            if (!"02".equals(a.authStatus)) throw new Fail("7001", "请先完成实名认证");
            long amount = Money.fen(req.need("TRADEAMOUNT"));
            if (amount <= 0) throw new Fail("7002", "交易金额有误");
            Store.Order order = new Store.Order(store.nextId("T"), a.phone, amount, req.get("TRADETYPE"), store.clock.getAsLong());
            store.orders.put(order.tradeNo, order);
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
            return Reply.ok().put("TRADENO", order.tradeNo).put("CREATETIME", f.format(new java.util.Date(order.createdAt)))
                    .put("EXPIREDTIME", f.format(new java.util.Date(order.createdAt + ORDER_LIFETIME))).put("APPBIGSHOPSELECT", "0");
        });

        // TRANCODE, PHONENUMBER, TERMINALNUMBER, CRDNO, TRACK, TRADENO, CTXNAT (amount), TTXNTM,
        // TTXNDT, MAC, ...: pays an order by card. The order must be the phone's, unpaid and not
        // expired, the amount must match, the terminal must be the shop's and the card known.
        // ELESIGNA (the card holder's signature, Base64 PNG) is kept with the trade.
        // -> CARDNO, BALINF; the amount less the fee goes to the wallet.
        StubServer.Endpoint pay = req -> {
            Store.Account a = Session.account(store, req);
            Store.Order order = store.orders.get(req.need("TRADENO"));
            if (order == null || !order.phone.equals(a.phone)) throw new Fail("7003", "订单不存在");
            if (order.paid) throw new Fail("7005", "订单已支付");
            if (store.clock.getAsLong() - order.createdAt > ORDER_LIFETIME) throw new Fail("7006", "订单已过期");
            String amountField = req.any("CTXNAT", "TXNAMT_B", "TRADEAMOUNT");
            if (!amountField.isEmpty() && Money.fen(amountField) != order.amount) throw new Fail("7007", "交易金额与订单不符");
            String terminal = req.any("TERMINALNUMBER", "TERMINALNUMBER_B");
            if (!terminal.isEmpty() && !terminal.equals(a.termNo)) throw new Fail("7008", "终端未绑定");
            String cardNo = req.any("CRDNO", "CARDNO", "CRDNOOFBIND");
            String track = req.any("TRACK", "Track2_B");
            if (cardNo.isEmpty() && track.contains("=")) cardNo = track.substring(0, track.indexOf('='));
            Store.Bin bin = store.needBin(cardNo);
            // A plain track 2 (pan=...) must be the card's; a reader's encrypted track (under the sign-in key) is not read here.
            if (track.contains("=") && !track.startsWith(cardNo)) throw new Fail("7009", "磁道信息与卡号不符");
            long fee = order.amount * FEE_RATE / 10_000;
            Store.Trade trade = new Store.Trade(order.tradeNo, order.tradeType, cardNo, bin.bankName, order.amount, fee, Store.now());
            trade.signature = req.get("ELESIGNA");
            synchronized (a) {
                order.paid = true;
                a.trades.add(0, trade);
                a.balance += order.amount - fee;
                a.dayBook.add(0, WalletEndpoints.entry(store, order.amount - fee, "1", "1"));
            }
            store.postMessage(a, "1", "交易成功", "收款 " + Money.yuan(order.amount) + " 元，手续费 " + Money.yuan(fee) + " 元");
            return Reply.ok().put("CARDNO", mask(cardNo)).put("BALINF", Money.yuan(a.balance)).put("TRADENO", order.tradeNo);
        };
        server.on("acceptConsumeTransWithOrder", pay);
        server.on("quickPayNotBindCardConsumeTrans", pay);
        // The same card payment of an order, for the convenience (BM) and upgraded quick-pay trades.
        server.on("convenienceTrade", pay);
        server.on("shopUpgrade/posUpgradePay", pay);

        // TYPE, SHOPID, PSAMNO, STATUSOPTION, PAGE, ROWS, TRADEDATE, TRADEDAY -> TOTAL,
        // TRADEAMOUNT (sum), TRADES/TRADE; TRADEDATE/TRADEDAY pick the trades of that month/day.
        server.on("newBill", req -> {
            Store.Account a = Session.account(store, req);
            List<Store.Trade> trades = filter(a, req.any("TRADEDAY", "TRADEDATE"));
            int rows = parseInt(req.get("ROWS"), 10), page = Math.max(1, parseInt(req.get("PAGE"), 1));
            long sum = 0;
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < trades.size(); i++) {
                Store.Trade t = trades.get(i);
                sum += t.amount;
                if (i < (page - 1) * rows || i >= page * rows) continue;
                Map<String, String> m = new LinkedHashMap<>();
                m.put("TRADENO", t.tradeNo);
                m.put("TRADETYPE", listType(t.tradeType, 1));
                m.put("TRADEDATE", stamp(t));
                m.put("TRADEAMOUNT", Money.yuan(t.amount));
                m.put("TRADESTATUS", t.status);
                m.put("DEDUCTREMARK", "");
                list.add(m);
            }
            return Reply.ok().put("TOTAL", String.valueOf(trades.size())).put("TRADEAMOUNT", Money.yuan(sum)).list("TRADES", "TRADE", list);
        });

        // SHOPID [, TRADEDATE/TRADEDAY] -> TRADEAMTTOTAL.
        server.on("newBillSum", req -> {
            long sum = 0;
            for (Store.Trade t : filter(Session.account(store, req), req.any("TRADEDAY", "TRADEDATE"))) sum += t.amount;
            return Reply.ok().put("TRADEAMTTOTAL", Money.yuan(sum));
        });

        // TYPE, TRADENO, SHOPID, PSAMNO -> DATA, the trade as JSON (BillDetail's names; TRADECARD the card's last
        // four digits, TRADETYPE the type's name; MESSAGE the e-signed receipt's text: shop, terminal, card,
        // amount, time, trade number).
        server.on("newBillDetail", req -> {
            Store.Account a = Session.account(store, req);
            for (Store.Trade t : a.trades) {
                if (!t.tradeNo.equals(req.get("TRADENO"))) continue;
                String receipt = String.format("商户名称: %s\\n商户编号: %s\\n终端编号: %s\\n卡号: %s\\n发卡行: %s\\n交易金额: %s元\\n交易时间: %s\\n订单号: %s",
                        a.shopName, a.shopNo, a.termNo, mask(t.cardNo), t.bankName, Money.yuan(t.amount), t.date, t.tradeNo);
                String json = String.format("{\"TRADEAMOUNT\":\"%s\",\"PAYAMOUNT\":\"%s\",\"TRADEBANKNAME\":\"%s\",\"TRADEFEE\":\"%s\","
                                + "\"TRADETYPE\":\"%s\",\"TRADECARD\":\"%s\",\"CARDNO\":\"%s\",\"FEE\":\"%s\",\"TRADENO\":\"%s\",\"TRADEDATE\":\"%s\",\"MESSAGE\":\"%s\"}",
                        Money.yuan(t.amount), Money.yuan(t.amount - t.fee), t.bankName, Money.yuan(t.fee), listType(t.tradeType, 2),
                        t.cardNo.substring(Math.max(0, t.cardNo.length() - 4)), mask(t.cardNo), Money.yuan(t.fee), t.tradeNo, stamp(t), receipt);
                return Reply.ok().put("DATA", json);
            }
            throw new Fail("7004", "交易不存在");
        });
    }

    static List<Store.Trade> filter(Store.Account a, String date) {
        String digits = date.replaceAll("\\D", "");
        List<Store.Trade> out = new ArrayList<>();
        synchronized (a) {
            for (Store.Trade t : a.trades) if (t.date.replaceAll("\\D", "").startsWith(digits)) out.add(t);
        }
        return out;
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String mask(String cardNo) {
        return cardNo.length() < 10 ? cardNo : cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
    }
}
