package stubserver;

/** Finds the account a request is about, and writes the login reply. */
final class Session {

    private Session() {
    }

    /** By PHONENUMBER, SHOPID/SHOP_ID, SHOPNO, or the Authorization header (the login's ACCESS_TOKEN). */
    static Store.Account account(Store store, Request req) throws Fail {
        String phone = req.any("PHONENUMBER", "phoneNumber", "PHONENUM");
        if (!phone.isEmpty()) return store.needAccount(phone);
        String shopId = req.any("SHOPID", "SHOP_ID", "shopId");
        if (!shopId.isEmpty()) return store.needShop(shopId);
        String shopNo = req.any("SHOPNO", "SHOP_NO");
        if (!shopNo.isEmpty()) {
            for (Store.Account a : store.accounts.values()) {
                if (shopNo.equals(a.shopNo)) return a;
            }
        }
        if (req.authorization != null && !req.authorization.isEmpty()) {
            for (Store.Account a : store.accounts.values()) {
                if (req.authorization.equals(a.accessToken)) return a;
            }
        }
        throw new Fail("100", "登录已失效，请重新登录");
    }

    static Reply loginReply(Store store, Store.Account account) {
        return Reply.ok()
                .put("PHONENUMBER", account.phone)
                .put("PACKAGEMAC", account.loginId)
                .put("ACCESS_TOKEN", account.accessToken)
                .put("APPTOKEN", account.accessToken)
                .put("SHOPID", account.shopId)
                .put("SHOPNO", account.shopNo)
                .put("SHOPNAME", account.shopName)
                .put("USERNAME", account.userName)
                .put("STATUS", account.authStatus)
                .put("TERMTYPE", account.termType)
                .put("TERMNO", account.termNo)
                .put("BLUETOOTHSUPPORT", TerminalEndpoints.btSupport(store, account.termType))
                .put("BANKCARDSTATUS", account.settlementCard != null ? "1" : "0")
                .put("INPUT_INVITECODE", account.referrer.isEmpty() ? "Y" : "N")
                .put("REPORTSWTICH", store.state(account).fillingSwitch)
                // The trade-target (cash-back) entrance is on for a shop with a terminal; its award for a
                // terminal in the deposit cash-back activity.
                .put("AWARDSTATUS", !account.termNo.isEmpty() && PosEndpoints.DEPOSIT_ACTIVITY.equals(store.state(account).terminalActivity.get(account.termNo)) ? "1" : "0")
                .list("SYSPARAMETERS", "SYSPARAMETER", java.util.List.of(java.util.Map.of("TYPE", "target_entrance_switch", "VALUE", account.termNo.isEmpty() ? "0" : "1")));
    }
}
