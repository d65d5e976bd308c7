package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Wallet: balance, pay password, withdrawal to the settlement card, day book. */
final class WalletEndpoints {

    /** Fee of one withdrawal, in fen. */
    static final long WITHDRAW_FEE = 200;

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
            long amount = Money.fen(req.need("PAYAMOUNT"));
            synchronized (a) {
                checkAmount(a, amount);
                a.balance -= amount;
                a.dayBook.add(0, entry(store, amount, "2", "0"));
            }
            store.postMessage(a, "1", "提现成功", "提现 " + Money.yuan(amount) + " 元至尾号 "
                    + a.settlementCard.cardNo.substring(a.settlementCard.cardNo.length() - 4) + " 的银行卡");
            return Reply.ok().put("BALANCE", Money.yuan(a.balance)).put("ARRIVALAMOUNT", Money.yuan(amount - WITHDRAW_FEE));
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

    static long checkAmount(Store.Account a, long amount) throws Fail {
        if (a.settlementCard == null) throw new Fail("8004", "请先绑定结算卡");
        if (amount <= WITHDRAW_FEE) throw new Fail("8005", "提现金额须大于手续费");
        if (amount > a.balance) throw new Fail("8006", "余额不足");
        return amount;
    }
}
