package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Wallet: balance, pay password, withdrawal to the settlement card, day book. */
final class WalletEndpoints {

    /** Fee of one withdrawal, in fen. */
    static final long WITHDRAW_FEE = 200;
    /** Ceiling of one withdrawal, in fen. */
    static final long MAX_WITHDRAW = 5_000_000;

    private WalletEndpoints() {
    }

    /** A day-book line: AMOUNT, BILLTYPE (1 trade, 2 withdrawal), DIRECTION (1 in, 0 out). */
    static Map<String, String> entry(Store store, long fen, String billType, String direction) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("ID", store.nextId("B"));
        m.put("AMOUNT", Money.yuan(fen));
        m.put("BILLTYPE", billType);
        m.put("DATE", Store.now());
        m.put("DIRECTION", direction);
        m.put("PAYSTATUS", "1");
        return m;
    }

    static void checkPayPassword(Store.Account a, String password) throws Fail {
        if (!a.hasPayPassword()) throw new Fail("8003", "请先设置支付密码");
        if (!Store.hash(password).equals(a.payPasswordHash)) throw new Fail("8002", "支付密码错误");
    }

    static void register(StubServer server, Store store) {
        // SHOPID -> TOTALAMOUNT, AVAILABLEAMOUNT, FREEZEAMOUNT (yuan).
        server.on("shop/withdraw/getAccountInfo", req -> {
            Store.Account a = Session.account(store, req);
            return Reply.ok().put("TOTALAMOUNT", Money.yuan(a.balance)).put("AVAILABLEAMOUNT", Money.yuan(a.balance)).put("FREEZEAMOUNT", "0.00");
        });

        // SHOPID, PAYPASSWORD, VERIFYPAYPASSWORD: sets the first pay password.
        server.on("initialPayPwd", req -> {
            Store.Account a = Session.account(store, req);
            if (a.hasPayPassword()) throw new Fail("8001", "支付密码已设置");
            String pwd = req.need("PAYPASSWORD");
            if (!pwd.equals(req.get("VERIFYPAYPASSWORD"))) throw new Fail("4050", "两次输入的密码不一致");
            a.payPasswordHash = Store.hash(pwd);
            return Reply.ok();
        });

        // SHOPID [, PAYPASSWORD/PASSWORD] -> SHOPPAYPWDFLAG (1 set, 0 not); a given password is checked.
        server.on("shop/withdraw/checkPayPwd", req -> {
            Store.Account a = Session.account(store, req);
            String pwd = req.any("PAYPASSWORD", "PASSWORD");
            if (!pwd.isEmpty()) checkPayPassword(a, pwd);
            return Reply.ok().put("SHOPPAYPWDFLAG", a.hasPayPassword() ? "1" : "0");
        });

        // SHOPID, TYPE, MSGCODE, PAYPASSWORD, VERIFYPAYPASSWORD: resets it after the SMS code.
        server.on("resetPayPwd", req -> {
            Store.Account a = Session.account(store, req);
            String pwd = req.need("PAYPASSWORD");
            if (!pwd.equals(req.get("VERIFYPAYPASSWORD"))) throw new Fail("4050", "两次输入的密码不一致");
            store.checkSms(a.phone, req.need("MSGCODE"), true);
            a.payPasswordHash = Store.hash(pwd);
            return Reply.ok();
        });

        // SHOPID, PAYAMOUNT -> AMOUNT, FEE, ARRIVALAMOUNT.
        server.on("shop/withdraw/withdrawCashPre", req -> {
            Store.Account a = Session.account(store, req);
            long amount = checkAmount(a, Money.fen(req.need("PAYAMOUNT")));
            return Reply.ok().put("AMOUNT", Money.yuan(amount)).put("FEE", Money.yuan(WITHDRAW_FEE)).put("ARRIVALAMOUNT", Money.yuan(amount - WITHDRAW_FEE));
        });

        // SHOPID, PASSWORD (pay password), APPPAYID, PAYAMOUNT: moves the amount to the settlement card.
        server.on("shop/withdraw/withdrawCash", req -> {
            Store.Account a = Session.account(store, req);
            checkPayPassword(a, req.any("PASSWORD", "PAYPASSWORD"));
            long amount = withdraw(store, a, Money.fen(req.need("PAYAMOUNT")), "1");
            return Reply.ok().put("BALANCE", Money.yuan(a.balance)).put("ARRIVALAMOUNT", Money.yuan(amount - WITHDRAW_FEE));
        });

        // TRANCODE, PHONENUMBER, PAYAMT, PAYTYPE, PASSWORD (pay password), PASSWORD_FLAG, PAYDATE:
        // the older withdrawal; moves the amount to the settlement card like withdrawCash.
        // SHOPID alone (the combined wallet's queryShopPayment): withdraws what getCanShopWithdraw
        // offers (the balance, up to one withdrawal's ceiling).
        server.on("withdraw", req -> {
            Store.Account a = Session.account(store, req);
            long amount;
            if (req.get("PAYAMT").isEmpty()) {
                amount = withdraw(store, a, Math.min(a.balance, MAX_WITHDRAW), "1");
            } else {
                checkPayPassword(a, req.get("PASSWORD"));
                amount = withdraw(store, a, Money.fen(req.need("PAYAMT")), req.get("PAYTYPE").isEmpty() ? "1" : req.get("PAYTYPE"));
            }
            return Reply.ok().put("BALANCE", Money.yuan(a.balance)).put("ARRIVALAMOUNT", Money.yuan(amount - WITHDRAW_FEE));
        });

        // TRANCODE, SHOPID -> AMOUNT (what may be withdrawn now), MAXAMOUNT (one withdrawal's
        // ceiling), CONTENTS/CONTENT/CONTENT (the rules shown under the amount).
        server.on("getCanShopWithdraw", req -> {
            Store.Account a = Session.account(store, req);
            long can = a.settlementCard == null || a.balance <= WITHDRAW_FEE ? 0 : a.balance;
            List<Map<String, String>> notes = new ArrayList<>();
            for (String text : new String[]{"单笔提现手续费 " + Money.yuan(WITHDRAW_FEE) + " 元",
                    "单笔最高 " + Money.yuan(MAX_WITHDRAW) + " 元", a.settlementCard == null ? "请先绑定结算卡" : "提现至尾号 " + tail(a.settlementCard.cardNo) + " 的结算卡"}) {
                notes.add(Map.of("CONTENT", text));
            }
            return Reply.ok().put("AMOUNT", Money.yuan(can)).put("MAXAMOUNT", Money.yuan(Math.min(can, MAX_WITHDRAW))).list("CONTENTS", "CONTENT", notes);
        });

        // SHOPID [, PAGE, ROWS] -> TOTAL, INACCOUNT (yuan credited to the wallet), OUTACCOUNT (yuan
        // withdrawn), LISTS/LIST (AMOUNT, CREATEDATE yyyyMMddHHmmss, WITHDRAWNO, CARDNO, PAYSTATUS, TYPE)
        // of the shop's withdrawals, newest first.
        server.on("getShopWithdrawList", req -> {
            Store.Account a = Session.account(store, req);
            List<Map<String, String>> all;
            long in = 0, out = 0;
            synchronized (a) {
                all = new ArrayList<>(store.state(a).withdrawals);
                for (Map<String, String> e : a.dayBook) if ("1".equals(e.get("DIRECTION"))) in += Money.fen(e.get("AMOUNT"));
            }
            for (Map<String, String> w : all) out += Money.fen(w.get("AMOUNT"));
            int rows = TradeEndpoints.parseInt(req.any("ROWS", "SIZE"), 10), page = Math.max(1, TradeEndpoints.parseInt(req.get("PAGE"), 1));
            List<Map<String, String>> pageList = all.subList(Math.min(all.size(), (page - 1) * rows), Math.min(all.size(), page * rows));
            return Reply.ok().put("TOTAL", String.valueOf(all.size()))
                    .put("INACCOUNT", Money.yuan(in)).put("OUTACCOUNT", Money.yuan(out)).list("LISTS", "LIST", pageList);
        });

        // SHOPID -> SHOPCASHBACKFLAG (1: the wallet entry is open, once the shop has passed real-name
        // checks), WITHDRAWFEE, MINAMOUNT, MAXAMOUNT.
        server.on("shop/withdraw/getWithdrawParam", req -> {
            Store.Account a = Session.account(store, req);
            return Reply.ok().put("SHOPCASHBACKFLAG", "02".equals(a.authStatus) ? "1" : "0").put("WITHDRAWFEE", Money.yuan(WITHDRAW_FEE))
                    .put("MINAMOUNT", Money.yuan(WITHDRAW_FEE + 1)).put("MAXAMOUNT", Money.yuan(MAX_WITHDRAW));
        });

        // SHOPID, ID -> the day-book line with that ID (AMOUNT, BILLTYPE, DATE, DIRECTION, PAYSTATUS).
        server.on("cashBack/getShopBillInfoById", req -> {
            Store.Account a = Session.account(store, req);
            synchronized (a) {
                for (Map<String, String> e : a.dayBook) if (e.get("ID").equals(req.any("ID", "BILLID"))) return Reply.ok().putAll(e);
            }
            throw new Fail("7004", "账单不存在");
        });

        // SHOPID, SHOPNO, QUERYTYPE, QUERYDATE, BILLTYPE, PAGE, SIZE -> TOTAL, SHOPWALLETLIST/SHOPWALLET.
        server.on("cashBack/getShopBillList", req -> {
            Store.Account a = Session.account(store, req);
            String billType = req.get("BILLTYPE"), date = req.get("QUERYDATE").replaceAll("\\D", "");
            List<Map<String, String>> all = new ArrayList<>();
            synchronized (a) {
                for (Map<String, String> e : a.dayBook) {
                    if ((billType.isEmpty() || billType.equals(e.get("BILLTYPE"))) && e.get("DATE").replaceAll("\\D", "").startsWith(date)) all.add(e);
                }
            }
            int size = TradeEndpoints.parseInt(req.get("SIZE"), 10), page = Math.max(1, TradeEndpoints.parseInt(req.get("PAGE"), 1));
            List<Map<String, String>> pageList = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
            return Reply.ok().put("TOTAL", String.valueOf(all.size())).list("SHOPWALLETLIST", "SHOPWALLET", pageList);
        });
    }

    /** Takes the amount from the wallet to the settlement card, with its day-book line and record. */
    static long withdraw(Store store, Store.Account a, long amount, String type) throws Fail {
        Map<String, String> w = new LinkedHashMap<>();
        synchronized (a) {
            checkAmount(a, amount);
            a.balance -= amount;
            a.dayBook.add(0, entry(store, amount, "2", "0"));
            w.put("AMOUNT", Money.yuan(amount));
            w.put("CREATEDATE", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
            w.put("WITHDRAWNO", store.nextId("W"));
            w.put("CARDNO", TradeEndpoints.mask(a.settlementCard.cardNo));
            w.put("PAYSTATUS", "1");
            w.put("TYPE", type);
            store.state(a).withdrawals.add(0, w);
        }
        store.postMessage(a, "1", "提现成功", "提现 " + Money.yuan(amount) + " 元至尾号 " + tail(a.settlementCard.cardNo) + " 的银行卡");
        return amount;
    }

    static String tail(String cardNo) {
        return cardNo.substring(Math.max(0, cardNo.length() - 4));
    }

    static long checkAmount(Store.Account a, long amount) throws Fail {
        if (a.settlementCard == null) throw new Fail("8004", "请先绑定结算卡");
        if (amount > MAX_WITHDRAW) throw new Fail("7002", "超过单笔提现限额");
        if (amount <= WITHDRAW_FEE) throw new Fail("8005", "提现金额须大于手续费");
        if (amount > a.balance) throw new Fail("8006", "余额不足");
        return amount;
    }
}
