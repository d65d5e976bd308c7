package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The replacement's state, in memory: what one request changes, later requests see. */
public final class Store {

    /** A published app release for one company (COMPANYNAME). */
    public static final class Release {
        public final String versionName;
        public final String minVersion;
        public final String downloadUrl;
        public final String detail;

        public Release(String versionName, String minVersion, String downloadUrl, String detail) {
            this.versionName = versionName;
            this.minVersion = minVersion;
            this.downloadUrl = downloadUrl;
            this.detail = detail;
        }
    }

    /** A merchant account (one per phone) and its shop. */
    public static final class Account {
        public final String phone;
        String passwordHash;
        String payPasswordHash;
        public boolean frozen;
        public final String loginId;
        String accessToken;
        public final String shopId;
        public final String shopNo;
        public String shopName = "";
        public String userName = "";
        public String email = "";
        public String referrer = "";

        Account(String phone, String passwordHash, int seq) {
            this.phone = phone;
            this.passwordHash = passwordHash;
            this.loginId = StubServer.md5("login" + phone);
            this.shopId = String.valueOf(100000 + seq);
            this.shopNo = "SH" + (880000000 + seq);
        }

        public boolean hasPayPassword() {
            return payPasswordHash != null;
        }
    }

    /** A short message code sent to a phone, valid for five minutes. */
    static final class SmsCode {
        final String code;
        final String type;
        long expiresAt;

        SmsCode(String code, String type, long expiresAt) {
            this.code = code;
            this.type = type;
            this.expiresAt = expiresAt;
        }
    }

    final Map<String, Release> releases = new ConcurrentHashMap<>();
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Account> accountsByShop = new ConcurrentHashMap<>();
    final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();
    /** TOKENID issued for a login, by phone; a login takes it. */
    final Map<String, String> loginTokens = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    /** Opens an account (as userRegister does), e.g. to seed a test. */
    public synchronized Account register(String phone, String password) {
        Account account = new Account(phone, hash(password), sequence.incrementAndGet());
        accounts.put(phone, account);
        accountsByShop.put(account.shopId, account);
        return account;
    }

    public Account account(String phone) {
        return accounts.get(phone);
    }

    public void setFrozen(String phone, boolean frozen) {
        accounts.get(phone).frozen = frozen;
    }

    /** The last code sent to a phone (the server also prints it), or null. */
    public String lastSmsCode(String phone) {
        SmsCode sms = smsCodes.get(phone);
        return sms == null ? null : sms.code;
    }

    /** Lets the last code sent to a phone run out, as five minutes would. */
    public void expireSmsCode(String phone) {
        SmsCode sms = smsCodes.get(phone);
        if (sms != null) sms.expiresAt = 0;
    }

    String sendSms(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, new SmsCode(code, type, System.currentTimeMillis() + 5 * 60_000));
        StubServer.log("SMS to " + phone + " (type " + type + "): code " + code);
        return code;
    }

    /** Checks a code; a used one is taken so that it works once. */
    void checkSms(String phone, String code, boolean take) throws Fail {
        SmsCode sms = smsCodes.get(phone);
        if (sms == null || !sms.code.equals(code)) throw new Fail("4046", "验证码错误");
        if (sms.expiresAt < System.currentTimeMillis()) throw new Fail("4047", "验证码已过期，请重新获取");
        if (take) smsCodes.remove(phone);
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Hex.encode(bytes);
    }

    static String hash(String password) {
        return StubServer.md5("stubserver:" + password);
    }

    Account needAccount(String phone) throws Fail {
        Account account = accounts.get(phone);
        if (account == null) throw new Fail("4044", "该手机号未注册");
        return account;
    }

    Account needShop(String shopId) throws Fail {
        Account account = accountsByShop.get(shopId);
        if (account == null) throw new Fail("4049", "商户不存在");
        return account;
    }

    /** Publishes a release: older apps are offered it, apps older than minVersion must take it. */
    public void publishRelease(String company, Release release) {
        releases.put(company, release);
    }

    /** Compares dotted version numbers ("1.2.10" > "1.2.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
