package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Card vouchers (equities) and red packets (full-reduction coupons) of a shop. */
final class VoucherEndpoints {

    private VoucherEndpoints() {
    }

    static void register(StubServer server, Store store) {
        // SHOPNO, MEMBERTYPE, EQUITYSTATE (1 unused, 0 used or expired) -> TOTAL, EQUITYLIST/EQUITY;
        // USEDSTATUS 1 when the voucher may be used today.
        server.on("getEquityList", req -> {
            Store.Account a = byShopNo(store, req);
            boolean unused = "1".equals(req.need("EQUITYSTATE"));
            String today = Store.now().substring(0, 10);
            List<Map<String, String>> list = new ArrayList<>();
            synchronized (a.equities) {
                for (Store.Equity e : a.equities) {
                    boolean expired = today.compareTo(e.endDate) > 0;
                    if (unused != (!e.used && !expired)) continue;
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("ID", e.id);
                    m.put("SHOPNO", a.shopNo);
                    m.put("USEDSTATUS", usable(e, today) ? "1" : "0");
                    m.put("EQUITYSTATUS", e.used ? "0" : expired ? "2" : "1");
                    m.put("EQUITYAMOUNT", Money.yuan(e.amount));
                    m.put("USEDOORSILL", Money.yuan(e.doorSill));
                    m.put("TRADETYPE", e.tradeType);
                    m.put("TRADETYPEDESC", e.tradeTypeDesc);
                    m.put("EQUITYSTARTDATE", e.startDate);
                    m.put("EQUITYENDDATE", e.endDate);
                    m.put("GRANTOBJECT", req.get("MEMBERTYPE"));
                    list.add(m);
                }
            }
            return Reply.ok().put("TOTAL", String.valueOf(list.size())).list("EQUITYLIST", "EQUITY", list);
        });

        // SHOPNO, EQUITYID: the shop takes one of its usable vouchers (it moves to the used list).
        server.on("recordShopEquityId", req -> {
            Store.Account a = byShopNo(store, req);
            String id = req.need("EQUITYID");
            String today = Store.now().substring(0, 10);
            synchronized (a.equities) {
                for (Store.Equity e : a.equities) {
                    if (!e.id.equals(id)) continue;
                    if (e.used) throw new Fail("8102", "该卡券已使用");
                    if (!usable(e, today)) throw new Fail("8103", "该卡券不在有效期内");
                    e.used = true;
                    return Reply.ok();
                }
            }
            throw new Fail("8101", "卡券不存在");
        });

        // SHOPID, ODNAME, PAGE, ROWS -> TOTAL, SHOPCOUPONLIST/SHOPCOUPONINFO (newest first); REACHSTATUS 0 running,
        // 1 missed, 2 reached (paying fees), 3 spent.
        server.on("appMerchantCoupon/list", req -> {
            Store.Account a = Session.account(store, req);
            List<Store.Coupon> all;
            synchronized (a.coupons) {
                all = new ArrayList<>(a.coupons);
            }
            int rows = TradeEndpoints.parseInt(req.get("ROWS"), 10), page = Math.max(1, TradeEndpoints.parseInt(req.get("PAGE"), 1));
            List<Map<String, String>> list = new ArrayList<>();
            for (Store.Coupon c : all.subList(Math.min(all.size(), (page - 1) * rows), Math.min(all.size(), page * rows))) {
                Progress p = progress(a, c);
                Map<String, String> m = new LinkedHashMap<>();
                m.put("SHOPCOUPID", c.id);
                m.put("COUPONTYPE", c.type);
                m.put("COUPONAMT", Money.yuan(c.amount));
                m.put("CHECKAMT", java.math.BigDecimal.valueOf(c.checkAmount, 6).stripTrailingZeros().toPlainString());
                m.put("ENDTIME", c.endTime);
                m.put("EXPIRETIME", c.endTime);
                m.put("TOTALAMOUNT", Money.yuan(p.total));
                m.put("REACHTYPE", "1");
                m.put("REACHSTATUS", p.reached ? (p.used < c.amount ? "2" : "3") : Store.now().substring(0, 10).compareTo(c.endTime) > 0 ? "1" : "0");
                m.put("USEDAMT", Money.yuan(p.used));
                m.put("RESTAMT", Money.yuan(c.amount - p.used));
                list.add(m);
            }
            return Reply.ok().put("TOTAL", String.valueOf(all.size())).list("SHOPCOUPONLIST", "SHOPCOUPONINFO", list);
        });

        // SHOPID, ODNAME, SHOPCOUPID, PAGE, ROWS -> TOTAL, DETAILLIST/DETAIL (TRADENO, TRADETYPE, TRADEDATE, TXNAMT,
        // USECOUPONAMT, SINGLECOUPONAMT): the fees the red packet paid, newest first.
        server.on("appMerchantCoupon/detailList", req -> {
            Store.Account a = Session.account(store, req);
            Store.Coupon coupon = null;
            synchronized (a.coupons) {
                for (Store.Coupon c : a.coupons) if (c.id.equals(req.get("SHOPCOUPID"))) coupon = c;
            }
            if (coupon == null) throw new Fail("8104", "红包不存在");
            List<Map<String, String>> all = progress(a, coupon).deductions;
            int rows = TradeEndpoints.parseInt(req.get("ROWS"), 10), page = Math.max(1, TradeEndpoints.parseInt(req.get("PAGE"), 1));
            return Reply.ok().put("TOTAL", String.valueOf(all.size()))
                    .list("DETAILLIST", "DETAIL", all.subList(Math.min(all.size(), (page - 1) * rows), Math.min(all.size(), page * rows)));
        });

        // SHOPID, ODNAME -> STATUS 1 while the shop holds a red packet with something left to pay, else 0.
        server.on("appMerchantCoupon/status", req -> {
            Store.Account a = Session.account(store, req);
            String today = Store.now().substring(0, 10);
            synchronized (a.coupons) {
                for (Store.Coupon c : a.coupons) {
                    Progress p = progress(a, c);
                    if (p.used < c.amount && (p.reached || today.compareTo(c.endTime) <= 0)) return Reply.ok().put("STATUS", "1");
                }
            }
            return Reply.ok().put("STATUS", "0");
        });
    }

    /** The voucher requests name the shop by SHOPNO. */
    private static Store.Account byShopNo(Store store, Request req) throws Fail {
        String shopNo = req.need("SHOPNO");
        for (Store.Account a : store.accounts.values()) if (a.shopNo.equals(shopNo)) return a;
        throw new Fail("4049", "商户不存在");
    }

    private static boolean usable(Store.Equity e, String today) {
        return !e.used && today.compareTo(e.startDate) >= 0 && today.compareTo(e.endDate) <= 0;
    }

    /** A red packet's state, from the shop's trades since it was granted. */
    private static final class Progress {
        long total, used;
        boolean reached;
        final List<Map<String, String>> deductions = new ArrayList<>();
    }

    /**
     * Trades count towards the check amount until the end date; once it is reached, the fee of each
     * later trade is paid from the red packet until its amount is spent.
     */
    private static Progress progress(Store.Account a, Store.Coupon c) {
        Progress p = new Progress();
        List<Store.Trade> trades;
        synchronized (a.trades) {
            trades = new ArrayList<>(a.trades);
        }
        java.util.Collections.reverse(trades);
        for (Store.Trade t : trades) {
            if (t.date.compareTo(c.grantedAt) < 0) continue;
            if (p.reached) {
                long paid = Math.min(t.fee, c.amount - p.used);
                if (paid <= 0) break;
                p.used += paid;
                Map<String, String> m = new LinkedHashMap<>();
                m.put("TRADENO", t.tradeNo);
                m.put("TRADETYPE", t.tradeType);
                m.put("TRADEDATE", t.date);
                m.put("TXNAMT", Money.yuan(t.amount));
                // A red packet of type 2 pays the per-trade fee, the others the trade fee.
                m.put("USECOUPONAMT", Money.yuan("2".equals(c.type) ? 0 : paid));
                m.put("SINGLECOUPONAMT", Money.yuan("2".equals(c.type) ? paid : 0));
                p.deductions.add(0, m);
            } else if (t.date.substring(0, 10).compareTo(c.endTime) <= 0) {
                p.total += t.amount;
                p.reached = p.total >= c.checkAmount;
            }
        }
        return p;
    }
}
