package stubserver;

/**
 * Accounts: phone check, SMS codes, registration, login token, login by password or by SMS code,
 * SMS-code login, logout, password change and reset; the shop's merged-account setting.
 */
final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(StubServer server, Store store) {
        // TRANCODE, PHONENUMBER: succeeds while the phone is free (callers read an error as "taken").
        server.on("checkPhone", req -> {
            if (store.account(req.need("PHONENUMBER")) != null) throw new Fail("4043", "该手机号已注册");
            return Reply.ok();
        });

        // PHONENUMBER, TYPE (100005 = login): a 6-digit code, printed to the log.
        server.on("sendValidatorCodeSms", req -> {
            String phone = req.need("PHONENUMBER");
            if (!phone.matches("1\\d{10}")) throw new Fail("4042", "手机号格式错误");
            store.sendSms(phone, req.get("TYPE"));
            return Reply.ok().put("TYPE", req.get("TYPE"));
        });

        // PHONENUMBER, MSGCODE, PASSWORD, CPASSWORD, EMAIL, HELP_REGISTER -> SHOPID.
        server.on("userRegister", req -> {
            String phone = req.need("PHONENUMBER");
            if (store.account(phone) != null) throw new Fail("4043", "该手机号已注册");
            String password = req.need("PASSWORD");
            if (!password.equals(req.get("CPASSWORD"))) throw new Fail("4050", "两次输入的密码不一致");
            store.checkSms(phone, req.need("MSGCODE"), true);
            Store.Account account = store.register(phone, password);
            account.email = req.get("EMAIL");
            account.referrer = req.get("HELP_REGISTER");
            store.postMessage(account, "1", "注册成功", "欢迎开通商户服务，请完成实名认证");
            return Reply.ok().put("SHOPID", account.shopId);
        });

        // TRANCODE 199006, PHONENUMBER -> TOKENID for the next login of that phone.
        server.on("getTokenId", req -> {
            Store.Account account = store.needAccount(req.need("PHONENUMBER"));
            String token = store.newToken();
            store.loginTokens.put(account.phone, token);
            return Reply.ok().put("TOKENID", token);
        });

        // TRANCODE 199002, PHONENUMBER, TOKENID, PCSIM, PASSWORD or VERICODE -> LoginResponse.
        // 4045 wrong phone or password, 4048 frozen, 4046/4047 wrong or expired code.
        server.on("appLogin", req -> {
            String phone = req.need("PHONENUMBER");
            Store.Account account = store.account(phone);
            if (account == null) throw new Fail("4045", "用户名或密码错误");
            String token = store.loginTokens.remove(phone);
            if (token == null || !token.equals(req.get("TOKENID"))) throw new Fail("4041", "TOKEN无效，请重新登录");
            if (!req.get("VERICODE").isEmpty()) {
                store.checkSms(phone, req.get("VERICODE"), true);
            } else if (!Store.hash(req.get("PASSWORD")).equals(account.passwordHash)) {
                throw new Fail("4045", "用户名或密码错误");
            }
            if (account.frozen) throw new Fail("4048", "账户已冻结");
            account.accessToken = store.newToken();
            return Session.loginReply(store, account);
        });

        // TRANCODE, PHONENUMBER, VERICODE (or MSGCODE) [, TOKENID, PCSIM] -> LoginResponse. The code
        // must be the last one sent to the phone and still valid; a TOKENID given must be the
        // one issued. 4044 phone not registered, 4046 wrong code, 4047 code expired, 4048 frozen.
        server.on("smsCodeLogin", req -> {
            String phone = req.need("PHONENUMBER");
            Store.Account account = store.needAccount(phone);
            if (!req.get("TOKENID").isEmpty()) {
                String token = store.loginTokens.remove(phone);
                if (!req.get("TOKENID").equals(token)) throw new Fail("4041", "TOKEN无效，请重新登录");
            }
            store.checkSms(phone, req.any("VERICODE", "MSGCODE"), true);
            if (account.frozen) throw new Fail("4048", "账户已冻结");
            account.accessToken = store.newToken();
            return Session.loginReply(store, account);
        });

        // TRANCODE, PHONENUMBER: ends the session.
        server.on("appLoginOut", req -> {
            Store.Account account = Session.account(store, req);
            account.accessToken = null;
            return Reply.ok();
        });

        // TRANCODE, PHONENUMBER, PASSWORD (old), NEWPASSWORD, MSGCODE (checked when given).
        server.on("modfiyPassword", req -> {
            Store.Account account = store.needAccount(req.need("PHONENUMBER"));
            if (!Store.hash(req.get("PASSWORD")).equals(account.passwordHash)) throw new Fail("4045", "原密码错误");
            if (!req.get("MSGCODE").isEmpty()) store.checkSms(account.phone, req.get("MSGCODE"), true);
            account.passwordHash = Store.hash(req.need("NEWPASSWORD"));
            return Reply.ok();
        });

        // TYPE, PHONENUMBER, MSGCODE [, NEWPASSWORD]: checks the code; with NEWPASSWORD it sets
        // the login password (forgotten password), taking the code.
        server.on("checkValidatorCode", req -> {
            String phone = req.need("PHONENUMBER");
            String newPassword = req.get("NEWPASSWORD");
            store.checkSms(phone, req.need("MSGCODE"), !newPassword.isEmpty());
            if (!newPassword.isEmpty()) store.needAccount(phone).passwordHash = Store.hash(newPassword);
            return Reply.ok();
        });

        // TRANCODE, TYPE, SHOPID, PHONENUMBER, MSGCODE, then PASSWORD (login) and/or PAYPASSWORD
        // with VERIFYPAYPASSWORD (payment): resets the password(s) after the code.
        server.on("forgetPassword", req -> {
            Store.Account account = store.needAccount(req.need("PHONENUMBER"));
            String payPassword = req.get("PAYPASSWORD");
            if (!payPassword.isEmpty() && !payPassword.equals(req.get("VERIFYPAYPASSWORD"))) {
                throw new Fail("4050", "两次输入的密码不一致");
            }
            store.checkSms(account.phone, req.need("MSGCODE"), true);
            if (!req.get("PASSWORD").isEmpty()) account.passwordHash = Store.hash(req.get("PASSWORD"));
            if (!req.get("NEWPASSWORD").isEmpty()) account.passwordHash = Store.hash(req.get("NEWPASSWORD"));
            if (!payPassword.isEmpty()) account.payPasswordHash = Store.hash(payPassword);
            return Reply.ok();
        });

        // SHOPID -> MERGESTATUS ("1" merged, else "0"; "0" until set).
        java.util.Map<String, String> merged = new java.util.concurrent.ConcurrentHashMap<>();
        server.on("getShopMergeStatus", req -> {
            Store.Account account = Session.account(store, req);
            return Reply.ok().put("MERGESTATUS", merged.getOrDefault(account.shopId, "0"));
        });

        // SHOPID, MERGESTATUS ("1" or "0").
        server.on("saveShopMergeAccount", req -> {
            Store.Account account = Session.account(store, req);
            merged.put(account.shopId, req.need("MERGESTATUS"));
            return Reply.ok();
        });
    }
}
