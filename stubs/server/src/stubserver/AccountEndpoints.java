package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts: phone check, SMS codes (printed to the log), registration, token id, login by password
 * or by code, password check/reset/change, logout.
 */
public final class AccountEndpoints {

    /** One merchant account, found by its phone number. */
    static final class Account {
        final String phone;
        volatile String password;
        final String shopId;
        final String shopNo;
        volatile int wrongPasswords;
        /** Frozen after 5 wrong passwords in a row (RSPCOD 4048); disabled answers 4045. */
        volatile boolean frozen;
        volatile boolean disabled;

        Account(String phone, String password, String shopId, String shopNo) {
            this.phone = phone;
            this.password = password;
            this.shopId = shopId;
            this.shopNo = shopNo;
        }
    }

    /** The account part of the replacement's state. */
    public static final class Accounts {
        final Map<String, Account> byPhone = new ConcurrentHashMap<>();
        /** Last code sent, by phone + "/" + TYPE. */
        final Map<String, String> codes = new ConcurrentHashMap<>();
        /** Phones whose reset code was checked; forgetPassword needs it. */
        final Map<String, Boolean> resetAllowed = new ConcurrentHashMap<>();
        final Map<String, String> tokens = new ConcurrentHashMap<>();
        private int next = 1;

        /** Registers an account (also what userRegister does). */
        public synchronized void register(String phone, String password) {
            String id = String.valueOf(next++);
            byPhone.put(phone, new Account(phone, password, "S" + (1000 + Integer.parseInt(id)), "8" + phone));
        }

        /** The last SMS code sent to this phone for this TYPE, or null. */
        public String lastCode(String phone, String type) {
            return codes.get(phone + "/" + type);
        }

        public void freeze(String phone) {
            byPhone.get(phone).frozen = true;
        }

        public boolean passwordIs(String phone, String password) {
            Account account = byPhone.get(phone);
            return account != null && password.equals(account.password);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountEndpoints() {
    }

    private static Account account(Accounts accounts, Request req) throws Fail {
        Account account = accounts.byPhone.get(req.need("PHONENUMBER"));
        if (account == null) throw new Fail("01", "该手机号未注册");
        return account;
    }

    /** The code must be the last one sent for this phone and type; it is used up. */
    private static void useCode(Accounts accounts, String phone, String type, String code) throws Fail {
        if (code.isEmpty() || !code.equals(accounts.codes.get(phone + "/" + type))) {
            throw new Fail("03", "验证码错误");
        }
        accounts.codes.remove(phone + "/" + type);
    }

    private static String checkedPassword(Request req, String key) throws Fail {
        String pwd = req.need(key);
        if (pwd.length() < 6 || pwd.length() > 16) throw new Fail("04", "密码长度为6-16位");
        return pwd;
    }

    static void register(StubServer server, Store store) {
        Accounts accounts = store.accounts;

        // 199016: error when the phone already has an account (the register screen goes on only
        // on success, the forget-password screen only on this error).
        server.on("checkPhone", req -> {
            if (accounts.byPhone.containsKey(req.need("PHONENUMBER"))) throw new Fail("05", "该手机号已注册");
            return Reply.ok();
        });

        server.on("sendValidatorCodeSms", req -> {
            String phone = req.need("PHONENUMBER");
            String type = req.need("TYPE");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            accounts.codes.put(phone + "/" + type, code);
            StubServer.log("SMS to " + phone + " (type " + type + "): " + code);
            return Reply.ok();
        });

        server.on("userRegister", req -> {
            String phone = req.need("PHONENUMBER");
            if (accounts.byPhone.containsKey(phone)) throw new Fail("05", "该手机号已注册");
            String pwd = checkedPassword(req, "PASSWORD");
            if (!pwd.equals(req.get("CPASSWORD"))) throw new Fail("04", "两次输入的密码不一致");
            useCode(accounts, phone, "100001", req.get("MSGCODE"));
            accounts.register(phone, pwd);
            return Reply.ok();
        });

        server.on("getTokenId", req -> {
            String token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            accounts.tokens.put(req.need("PHONENUMBER"), token);
            return Reply.ok().put("TOKENID", token);
        });

        // 199002 with PASSWORD, or with VERICODE (code of TYPE 100005).
        server.on("appLogin", req -> {
            Account account = account(accounts, req);
            if (!req.need("TOKENID").equals(accounts.tokens.get(account.phone))) throw new Fail("06", "TOKEN无效");
            if (account.disabled) throw new Fail("4045", "账号暂时无法登录");
            if (account.frozen) throw new Fail("4048", "账号已冻结");
            if (!req.get("VERICODE").isEmpty()) {
                useCode(accounts, account.phone, "100005", req.get("VERICODE"));
            } else if (!req.get("PASSWORD").equals(account.password)) {
                if (++account.wrongPasswords >= 5) account.frozen = true;
                throw new Fail("02", "密码错误");
            }
            account.wrongPasswords = 0;
            accounts.tokens.remove(account.phone);
            return Reply.ok().put("PHONENUMBER", account.phone).put("SHOPID", account.shopId)
                    .put("SHOPNO", account.shopNo).put("SHOPNAME", "").put("ACCESS_TOKEN", Long.toHexString(RANDOM.nextLong()))
                    .put("TERMTYPE", "").put("TERMNO", "").put("BLUETOOTHSUPPORT", "");
        });

        // Checks the reset code (TYPE 100002) and allows one forgetPassword for the phone.
        server.on("checkValidatorCode", req -> {
            Account account = account(accounts, req);
            checkedPassword(req, "NEWPASSWORD");
            useCode(accounts, account.phone, req.need("TYPE"), req.get("MSGCODE"));
            accounts.resetAllowed.put(account.phone, true);
            return Reply.ok();
        });

        server.on("forgetPassword", req -> {
            Account account = account(accounts, req);
            if (accounts.resetAllowed.remove(account.phone) == null) throw new Fail("03", "请先验证短信验证码");
            account.password = checkedPassword(req, "NEWPASSWORD");
            account.frozen = false;
            account.wrongPasswords = 0;
            return Reply.ok();
        });

        // Change from settings: code of TYPE 100004 and the old password.
        server.on("modfiyPassword", req -> {
            Account account = account(accounts, req);
            useCode(accounts, account.phone, "100004", req.get("MSGCODE"));
            if (!req.get("PASSWORD").equals(account.password)) throw new Fail("02", "原密码错误");
            account.password = checkedPassword(req, "NEWPASSWORD");
            return Reply.ok();
        });

        server.on("appLoginOut", req -> Reply.ok());
    }
}
