package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * XinShan receipts: the shop's XinShan merchant (files, add, query, modify), its contract, its pay
 * switch, QR orders and their state, the trade list, balance and draw to the settlement card.
 */
final class XinShanEndpoints {

    /** The app id the requests carry. */
    static final String APP_ID = "klhb";

    private XinShanEndpoints() {
    }

    /** The shop, by SHOPNO/MERCHANTNO (the shop number) or MERCHANTCODE/XINSHANSHOPNO (the merchant code, or
     * the shop number under which the app sends it). */
    static Store.Account shop(Store store, Request req) throws Fail {
        String shopNo = req.any("SHOPNO", "MERCHANTNO");
        String code = req.any("MERCHANTCODE", "XINSHANSHOPNO");
        for (Store.Account a : store.accounts.values()) {
            if (!shopNo.isEmpty() && shopNo.equals(a.shopNo)) return a;
            if (!code.isEmpty() && (code.equals(store.state(a).xinShanNo) || code.equals(a.shopNo))) return a;
        }
        if (!req.any("SHOPID", "PHONENUMBER").isEmpty()) return Session.account(store, req);
        throw new Fail("4049", "商户不存在");
    }

    /** The shop's added merchant (4049 before it is added). */
    static ShopState merchant(Store store, Store.Account a) throws Fail {
        ShopState s = store.state(a);
        if (s.xinShanNo.isEmpty()) throw new Fail("4049", "请先开通收款商户");
        return s;
    }

    static List<Map<String, String>> trades(ShopState s, String date, String payTool) {
        String digits = date.replaceAll("\\D", "");
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (s) {
            for (Map<String, String> t : s.xinShanTrades) {
                if (!t.get("CREATETIME").replaceAll("\\D", "").startsWith(digits)) continue;
                if (!payTool.isEmpty() && !payTool.equals(t.get("PAYTOOL"))) continue;
                out.add(t);
            }
        }
        return out;
    }

    /** The bill's rows of QR orders. */
    static List<Map<String, String>> billRows(List<Map<String, String>> trades) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> t : trades) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("TRADENO", t.get("TRADENO"));
            r.put("BODY", "WX".equals(t.get("PAYTOOL")) ? "微信收款" : "ALP".equals(t.get("PAYTOOL")) ? "支付宝收款" : "扫码收款");
            r.put("TRADEAMOUNT", t.get("TRADEAMOUNT"));
            r.put("PAYTOOL", t.get("PAYTOOL"));
            r.put("CREATETIME", t.get("CREATETIME"));
            r.put("PAYFINISHTIME", t.getOrDefault("PAYTIME", ""));
            String status = t.get("TRADESTATUS");
            r.put("TRADESTATUS", "00".equals(status) ? "SUCCESS" : "99".equals(status) ? "CLOSED" : "WAITING");
            rows.add(r);
        }
        return rows;
    }

    static void register(StubServer server, Store store) {
        // APPID, SHOPNO -> SHOPNO, XINSHANSHOPNO, SHOPSTATUS ("" none, REGING in review, SUCCESS, FAIL), APPID, BASEMODIFYSTATUS,
        // SETTLEMODIFYSTATUS, OPENXINSHANPAYSTATUS, CONTRACTSTATUS.
        server.on("xs/merchant/getXinShanShopInfo", req -> {
            Store.Account a = shop(store, req);
            ShopState s = store.state(a);
            return Reply.ok().put("SHOPNO", a.shopNo).put("XINSHANSHOPNO", s.xinShanNo).put("SHOPSTATUS", s.xinShanStatus)
                    .put("APPID", APP_ID).put("BASEMODIFYSTATUS", s.baseModified).put("SETTLEMODIFYSTATUS", s.settleModified)
                    .put("OPENXINSHANPAYSTATUS", s.xinShanOpenPay).put("CONTRACTSTATUS", s.xinShanContract);
        });

        // APPID, TYPE, FILENAME, BASE64FILE [, SHOPID]: keeps a merchant file -> FILEURL, SAVEPATH, with what
        // an ID card photo reads: the identity the server holds for the shop (NAME, IDNUMBER, CERTSTARTTIME,
        // CERTENDTIME as yyyy-MM-dd).
        server.on("xs/merchant/fileUpload", req -> {
            Store.Account a = shop(store, req);
            String path = ShopServiceEndpoints.saveImage(store, a, "XS_" + req.get("TYPE"), req.any("BASE64FILE", "FILE"));
            String[] validity = ScanPayEndpoints.validity(a.idValidity);
            return Reply.ok().put("FILEURL", path).put("SAVEPATH", path).put("NAME", a.userName).put("IDNUMBER", a.idNumber)
                    .put("CERTSTARTTIME", validity[0]).put("CERTENDTIME", validity[1]);
        });

        // APPID, MERCHANTNO (the shop number), LEGALNAME, LEGALCERTNO, BANKCARDNO, BANKACCOUNTNAME,
        // MERCHANTNAME, MERCHANTSHORTNAME, MCCCODE, the addresses and file URLs, ...: adds the shop's
        // merchant. The legal person must be the real-name holder (5002), the card known (5001).
        // -> MERCHANTCODE, XINSHANSHOPNO; it goes in review (a refused one may be sent again).
        server.on("xs/merchant/add", req -> {
            Store.Account a = shop(store, req);
            ShopState s = store.state(a);
            if (!s.xinShanNo.isEmpty() && !"FAIL".equals(s.xinShanStatus)) throw new Fail("96", "收款商户已开通");
            if (!req.get("LEGALCERTNO").equalsIgnoreCase(a.idNumber) || !req.get("LEGALNAME").equals(a.userName)) throw new Fail("5002", "法人与实名信息不一致");
            store.needBin(req.need("BANKCARDNO"));
            if (req.get("MERCHANTNAME").isEmpty()) throw new Fail("96", "缺少参数MERCHANTNAME");
            ScanPayEndpoints.keep(req, s.xinShan);
            s.xinShanStatus = "REGING";
            s.xinShanNo = "XS" + a.shopNo.substring(2);
            s.xinShan.put("MERCHANTCODE", s.xinShanNo);
            return Reply.ok().put("MERCHANTCODE", s.xinShanNo).put("XINSHANSHOPNO", s.xinShanNo);
        });
        // SHOPID (or SHOPNO, MERCHANTNO): adds the merchant from the shop's own real-name data and settlement
        // card, when the shop's XinShan switch is on (96); it goes in review.
        server.on("xs/merchant/autoAdd", req -> {
            Store.Account a = shop(store, req);
            ShopState s = store.state(a);
            if (!s.xinShanNo.isEmpty()) throw new Fail("96", "收款商户已开通");
            if (!"02".equals(a.authStatus) || a.settlementCard == null) throw new Fail("7001", "请先完成实名认证");
            if (!"1".equals(s.xinShanFunction)) throw new Fail("96", "未开通欣闪收款");
            s.xinShan.put("MERCHANTNAME", a.shopName);
            s.xinShan.put("MERCHANTSHORTNAME", a.shopName);
            s.xinShan.put("LEGALNAME", a.userName);
            s.xinShan.put("LEGALCERTNO", a.idNumber);
            s.xinShan.put("LEGALMOBILE", a.phone);
            s.xinShan.put("BANKCARDNO", a.settlementCard.cardNo);
            s.xinShan.put("BANKACCOUNTNAME", a.settlementCard.holder);
            s.xinShan.put("BANKNAME", a.settlementCard.bankName);
            s.xinShanStatus = "REGING";
            s.xinShanNo = "XS" + a.shopNo.substring(2);
            s.xinShan.put("MERCHANTCODE", s.xinShanNo);
            return Reply.ok().put("MERCHANTCODE", s.xinShanNo);
        });
        // APPID, MERCHANTNO -> the merchant as kept (MERCHANTCODE, MERCHANTNAME, LEGALNAME, BANKCARDNO, ...).
        server.on("xs/merchant/query", req -> {
            ShopState s = merchant(store, shop(store, req));
            return Reply.ok().putAll(s.xinShan).put("MERCHANTNO", shop(store, req).shopNo);
        });
        // APPID, MERCHANTCODE, MERCHANTSHORTNAME: renames the merchant.
        server.on("xs/merchant/modify/base", req -> {
            ShopState s = merchant(store, shop(store, req));
            s.xinShan.put("MERCHANTSHORTNAME", req.need("MERCHANTSHORTNAME"));
            s.baseModified = "1";
            return Reply.ok();
        });
        // APPID, MERCHANTCODE, BANKCARDNO, BANKRESERVEMOBILE, BANKACCOUNTTYPE, BANKACCOUNTNAME, BANKNAME,
        // BRANCHNAME, BRANCHNO, BANKNO, BANKCARDURL, CITYCODE, PROVINCECODE: changes the settlement card
        // (5001 unknown card, 5002 not the legal person's).
        server.on("xs/merchant/modify/settle", req -> {
            ShopState s = merchant(store, shop(store, req));
            store.needBin(req.need("BANKCARDNO"));
            if (!req.get("BANKACCOUNTNAME").equals(s.xinShan.get("LEGALNAME"))) throw new Fail("5002", "持卡人与法人不一致");
            for (String k : new String[]{"BANKCARDNO", "BANKRESERVEMOBILE", "BANKACCOUNTTYPE", "BANKACCOUNTNAME", "BANKNAME", "BRANCHNAME", "BRANCHNO", "BANKNO"}) {
                s.xinShan.put(k, req.get(k));
            }
            s.settleModified = "1";
            return Reply.ok();
        });

        // APPID, MERCHANTCODE (or SHOPNO) -> CONTRACTSTATUS (0 unsigned, 1 signed), ELECTRONICCONTRACTINGURL.
        server.on("xs/merchant/queryContract", req -> {
            Store.Account a = shop(store, req);
            ShopState s = merchant(store, a);
            return Reply.ok().put("CONTRACTSTATUS", s.xinShanContract)
                    .put("ELECTRONICCONTRACTINGURL", server.getScheme() + "://" + server.getHost() + ":" + server.getPort() + "/contract/" + s.xinShanNo);
        });
        // APPID, MERCHANTCODE (or SHOPNO): signs the electronic contract -> CONTRACTSTATUS 1.
        server.on("xs/merchant/electronicResign", req -> {
            ShopState s = merchant(store, shop(store, req));
            s.xinShanContract = "1";
            return Reply.ok().put("CONTRACTSTATUS", s.xinShanContract);
        });
        // SHOPNO, OPENXINSHANPAYSTATUS (1 open, 0 close): the pay switch; opening needs the merchant's
        // passed audit (96) -> OPENXINSHANPAYSTATUS.
        server.on("xs/merchant/updateXinShanOpenPayStatus", req -> {
            ShopState s = merchant(store, shop(store, req));
            String status = req.need("OPENXINSHANPAYSTATUS");
            if (!status.matches("[01]")) throw new Fail("96", "开关状态有误");
            if ("1".equals(status) && !"SUCCESS".equals(s.xinShanStatus)) throw new Fail("96", "商户审核未通过");
            s.xinShanOpenPay = status;
            return Reply.ok().put("OPENXINSHANPAYSTATUS", status);
        });
        // SHOPNO (or SHOPID) -> FUNCTIONSTATUS (the shop's XinShan switch: 1 when it may take XinShan
        // receipts), OPENXINSHANPAYSTATUS.
        server.on("xs/trade/queryFunctionStatus", req -> {
            ShopState s = store.state(shop(store, req));
            return Reply.ok().put("FUNCTIONSTATUS", s.xinShanFunction).put("OPENXINSHANPAYSTATUS", s.xinShanOpenPay);
        });

        // APPID, MERCHANTCODE, PAYTOOL (WX/ALP), TRADEAMOUNT (yuan), REQUESTIP: a QR order of the
        // merchant (the pay switch on, 96, and the contract signed, 96) -> TRADENO, QRCODEURL, TRADEAMOUNT,
        // TRADESTATUS 04 (waiting).
        StubServer.Endpoint qr = req -> {
            Store.Account a = shop(store, req);
            ShopState s = merchant(store, a);
            if (!"1".equals(s.xinShanOpenPay)) throw new Fail("96", "未开通扫码收款");
            if (!"1".equals(s.xinShanContract)) throw new Fail("96", "请先签署电子协议");
            long amount = Money.fen(req.need("TRADEAMOUNT"));
            if (amount <= 0) throw new Fail("7002", "交易金额有误");
            Map<String, String> t = new LinkedHashMap<>();
            t.put("TRADENO", store.nextId("Q"));
            t.put("PAYTOOL", req.get("PAYTOOL"));
            t.put("TRADEAMOUNT", Money.yuan(amount));
            t.put("AMOUNTFEN", String.valueOf(amount));
            t.put("TRADESTATUS", "04");
            t.put("CREATETIME", Store.now());
            t.put("CREATEDAT", String.valueOf(store.clock.getAsLong()));
            t.put("QRCODEURL", server.getScheme() + "://" + server.getHost() + ":" + server.getPort() + "/qr/" + t.get("TRADENO"));
            synchronized (s) {
                s.xinShanTrades.add(0, t);
            }
            return Reply.ok().putAll(t);
        };
        server.on("xs/trade/scanPay", qr);
        server.on("xspay/getXsQrCode", qr);
        // TRADENO (or ORDERNO) -> TRADENO, TRADEAMOUNT, TRADESTATUS (00 paid, 99 unpaid past the order's
        // lifetime on the Store's clock, 04 waiting), PAYTIME; 7003 unknown.
        StubServer.Endpoint status = req -> {
            String tradeNo = req.any("TRADENO", "ORDERNO");
            if (tradeNo.isEmpty()) throw new Fail("96", "缺少参数TRADENO");
            for (Store.Account a : store.accounts.values()) {
                ShopState s = store.state(a);
                synchronized (s) {
                    for (Map<String, String> t : s.xinShanTrades) {
                        if (!t.get("TRADENO").equals(tradeNo)) continue;
                        if ("04".equals(t.get("TRADESTATUS")) && store.clock.getAsLong() - Long.parseLong(t.get("CREATEDAT")) > TradeEndpoints.ORDER_LIFETIME) {
                            t.put("TRADESTATUS", "99");
                        }
                        return Reply.ok().putAll(t);
                    }
                }
            }
            throw new Fail("7003", "订单不存在");
        };
        server.on("xs/trade/queryTradeStatus", status);
        server.on("xs/trade/queryTrade", status);
        // TRADEDAY, TRADEDATE, XINSHANSHOPNO, PAYTOOL, PAGE, SIZE -> TOTAL, TRADEAMOUNT (sum of paid),
        // TRADES/TRADE of that day/month, newest first: TRADENO, BODY, TRADEAMOUNT, PAYTOOL, CREATETIME,
        // PAYFINISHTIME, TRADESTATUS (SUCCESS paid, WAITING, CLOSED unpaid past the order's lifetime).
        server.on("xs/trade/queryTradeRecordList", req -> {
            ShopState s = merchant(store, shop(store, req));
            List<Map<String, String>> all = trades(s, req.any("TRADEDAY", "TRADEDATE"), req.get("PAYTOOL"));
            long paid = 0;
            for (Map<String, String> t : all) if ("00".equals(t.get("TRADESTATUS"))) paid += Long.parseLong(t.get("AMOUNTFEN"));
            int size = TradeEndpoints.parseInt(req.any("SIZE", "ROWS"), 10), page = Math.max(1, TradeEndpoints.parseInt(req.get("PAGE"), 1));
            return Reply.ok().put("TOTAL", String.valueOf(all.size())).put("TRADEAMOUNT", Money.yuan(paid))
                    .list("TRADES", "TRADE", billRows(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
        });

        // APPID, MERCHANTCODE -> BALANCE, AVAILABLEBALANCE (yuan): what the paid QR orders brought in, less draws.
        server.on("xs/merchant/mercQueryBalance", req -> {
            ShopState s = merchant(store, shop(store, req));
            return Reply.ok().put("BALANCE", Money.yuan(s.xinShanBalance)).put("AVAILABLEBALANCE", Money.yuan(s.xinShanBalance));
        });
        // APPID, MERCHANTCODE, DRAWAMOUNT (yuan): draws to the merchant's card (8006 above the balance)
        // -> DRAWAMOUNT, BALANCE.
        server.on("xs/merchant/draw", req -> {
            ShopState s = merchant(store, shop(store, req));
            long amount = Money.fen(req.need("DRAWAMOUNT"));
            synchronized (s) {
                if (amount <= 0) throw new Fail("7002", "提现金额有误");
                if (amount > s.xinShanBalance) throw new Fail("8006", "余额不足");
                s.xinShanBalance -= amount;
            }
            return Reply.ok().put("DRAWAMOUNT", Money.yuan(amount)).put("BALANCE", Money.yuan(s.xinShanBalance));
        });
    }
}
