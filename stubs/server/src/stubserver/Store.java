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
        public String accessToken;
        public final String shopId;
        public final String shopNo;
        public String shopName = "";
        public String userName = "";
        public String email = "";
        public String referrer = "";
        /** Real-name state: 00 none, 01 in review, 02 passed, 03 refused. */
        public String authStatus = "00";
        public String idNumber = "";
        public String idValidity = "";
        public String province = "", city = "", county = "", address = "", mcc = "";
        public boolean faceAuthed;
        /** The settlement (receiving) card, or null. */
        public Card settlementCard;
        public final java.util.List<Card> quickPayCards = new java.util.ArrayList<>();
        public String termNo = "", termType = "";
        /** Wallet balance, in fen. */
        public long balance;
        public final java.util.List<Trade> trades = new java.util.ArrayList<>();
        public final java.util.List<Map<String, String>> dayBook = new java.util.ArrayList<>();
        public final java.util.List<Message> messages = new java.util.ArrayList<>();
        public final java.util.List<Equity> equities = new java.util.ArrayList<>();
        public final java.util.List<Coupon> coupons = new java.util.ArrayList<>();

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

    /** A bank card of an account. */
    public static final class Card {
        public final String cardNo, bankName, bankCode, cardType, holder;
        public String branch = "", branchNo = "", phone = "";

        Card(String cardNo, Bin bin, String holder) {
            this.cardNo = cardNo;
            this.bankName = bin.bankName;
            this.bankCode = bin.bankCode;
            this.cardType = bin.cardType;
            this.holder = holder;
        }
    }

    /** A card BIN the server knows: bank and card type (0 debit, 1 credit, as the app reads CARDTYPE). */
    public static final class Bin {
        public final String prefix, bankName, bankCode, cardType;

        public Bin(String prefix, String bankName, String bankCode, String cardType) {
            this.prefix = prefix;
            this.bankName = bankName;
            this.bankCode = bankCode;
            this.cardType = cardType;
        }
    }

    /** An order made before a card payment; the trade must match it. */
    public static final class Order {
        public final String tradeNo, phone, tradeType;
        public final long amount;
        public final long createdAt;
        public boolean paid;

        Order(String tradeNo, String phone, long amount, String tradeType, long createdAt) {
            this.createdAt = createdAt;
            this.tradeNo = tradeNo;
            this.phone = phone;
            this.amount = amount;
            this.tradeType = tradeType;
        }
    }

    /** A card payment taken by the shop. */
    public static final class Trade {
        public final String tradeNo, tradeType, cardNo, bankName, date;
        public final long amount, fee;
        public String status = "1";
        /** ELESIGNA: the card holder's signature (Base64 PNG), "" when the trade went without one. */
        public String signature = "";

        Trade(String tradeNo, String tradeType, String cardNo, String bankName, long amount, long fee, String date) {
            this.tradeNo = tradeNo;
            this.tradeType = tradeType;
            this.cardNo = cardNo;
            this.bankName = bankName;
            this.amount = amount;
            this.fee = fee;
            this.date = date;
        }
    }

    /** A message to a shop; type 1 system, 2 notice. */
    public static final class Message {
        public final String id, type, title, content, time;
        public boolean read;

        Message(String id, String type, String title, String content, String time) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.content = content;
            this.time = time;
        }
    }

    /** A card voucher (equity) of a shop: an amount off a trade of at least doorSill, within its dates. */
    public static final class Equity {
        public final String id, tradeType, tradeTypeDesc, startDate, endDate;
        public final long amount, doorSill;
        public boolean used;

        Equity(String id, long amount, long doorSill, String tradeType, String tradeTypeDesc, String startDate, String endDate) {
            this.id = id;
            this.amount = amount;
            this.doorSill = doorSill;
            this.tradeType = tradeType;
            this.tradeTypeDesc = tradeTypeDesc;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    /** A red packet: once the shop's trades since it was granted reach checkAmount, it pays their fees up to amount. */
    public static final class Coupon {
        public final String id, type, grantedAt, endTime;
        public final long amount, checkAmount;

        Coupon(String id, String type, long amount, long checkAmount, String grantedAt, String endTime) {
            this.id = id;
            this.type = type;
            this.amount = amount;
            this.checkAmount = checkAmount;
            this.grantedAt = grantedAt;
            this.endTime = endTime;
        }
    }

    /** A short message code sent to a phone, valid for smsLifetime. */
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

    /** The server's clock (tests may set it), and how long an SMS code stays valid. */
    public volatile java.util.function.LongSupplier clock = System::currentTimeMillis;
    public volatile long smsLifetime = 5 * 60_000;

    final Map<String, Release> releases = new ConcurrentHashMap<>();
    /** Card BINs (longest prefix wins). */
    public final java.util.List<Bin> bins = new java.util.concurrent.CopyOnWriteArrayList<>(java.util.Arrays.asList(
            new Bin("621700", "中国建设银行", "0105", "0"), new Bin("622848", "中国农业银行", "0103", "0"),
            new Bin("622202", "中国工商银行", "0102", "0"), new Bin("621483", "招商银行", "0308", "0"),
            new Bin("625804", "中国建设银行", "0105", "1"), new Bin("622588", "招商银行", "0308", "1"),
            new Bin("438088", "中国银行", "0104", "1")));
    /** Terminal models by serial-number prefix: model, the prefix of its Bluetooth name, Bluetooth support (TerminalEndpoints.MODELS). */
    public final Map<String, String[]> terminalModels = TerminalEndpoints.models();
    /** Serial number -> shop id of the terminal bound to it. */
    final Map<String, String> boundTerminals = new ConcurrentHashMap<>();
    final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Uploaded images by saved path: type and size. */
    final Map<String, String> images = new ConcurrentHashMap<>();
    /** Files the server serves by GET, by path: the shops' WeChat authentication QR codes (PNG). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Home notices and ads, newest first. */
    public final java.util.List<String[]> notices = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final java.util.List<String[]> ads = new java.util.concurrent.CopyOnWriteArrayList<>();
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Per-shop state of the later endpoint families (ShopState), by shop id. */
    final Map<String, ShopState> shopStates = new ConcurrentHashMap<>();
    /** Published service links (TITLE, URL), newest first. */
    public final java.util.List<String[]> networkLinks = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** When the merchant points activity ends (Store clock, ms). */
    public volatile long scoreActivityEnds = Long.MAX_VALUE;
    /** Bank balances of cards (fen) that a balance inquiry reads; a card not here holds 0. */
    public final Map<String, Long> cardBalances = new ConcurrentHashMap<>();
    final Map<String, Account> accountsByShop = new ConcurrentHashMap<>();
    final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();
    /** TOKENID issued for a login, by phone; a login takes it. */
    final Map<String, String> loginTokens = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    /** The BIN of a card number, checked with the Luhn digit; null when unknown. */
    public Bin bin(String cardNo) {
        if (!cardNo.matches("\\d{13,19}") || !luhn(cardNo)) return null;
        Bin best = null;
        for (Bin b : bins) if (cardNo.startsWith(b.prefix) && (best == null || b.prefix.length() > best.prefix.length())) best = b;
        return best;
    }

    Bin needBin(String cardNo) throws Fail {
        Bin bin = bin(cardNo);
        if (bin == null) throw new Fail("5001", "卡号有误或不支持该银行卡");
        return bin;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** Posts a message to a shop (the app lists it and counts it unread). */
    public Message postMessage(Account account, String type, String title, String content) {
        Message m = new Message(String.valueOf(sequence.incrementAndGet()), type, title, content, now());
        synchronized (account.messages) {
            account.messages.add(0, m);
        }
        return m;
    }

    /** Grants a card voucher (amounts in fen, dates yyyy-MM-dd). */
    public Equity grantEquity(Account account, long amount, long doorSill, String tradeType, String tradeTypeDesc, String startDate, String endDate) {
        Equity e = new Equity(String.valueOf(sequence.incrementAndGet()), amount, doorSill, tradeType, tradeTypeDesc, startDate, endDate);
        synchronized (account.equities) {
            account.equities.add(0, e);
        }
        return e;
    }

    /** Grants a red packet (amounts in fen; its trades are counted from now until endTime, yyyy-MM-dd). */
    public Coupon grantCoupon(Account account, String type, long amount, long checkAmount, String endTime) {
        Coupon c = new Coupon(String.valueOf(sequence.incrementAndGet()), type, amount, checkAmount, now(), endTime);
        synchronized (account.coupons) {
            account.coupons.add(0, c);
        }
        return c;
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    String nextId(String prefix) {
        return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + sequence.incrementAndGet();
    }

    /** Opens an account (as userRegister does), e.g. to seed a test. */
    public synchronized Account register(String phone, String password) {
        Account account = new Account(phone, hash(password), sequence.incrementAndGet());
        accounts.put(phone, account);
        accountsByShop.put(account.shopId, account);
        return account;
    }

    /** Publishes a home notice (marquee) and its page. */
    public void publishNotice(String content, String url) {
        notices.add(0, new String[]{content, url});
    }

    /** Publishes an ad (banner and main screen). */
    public void publishAd(String title, String imgUrl, String linkUrl) {
        ads.add(0, new String[]{title, imgUrl, linkUrl});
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

    /** Lets the last code sent to a phone run out, as smsLifetime would. */
    public void expireSmsCode(String phone) {
        SmsCode sms = smsCodes.get(phone);
        if (sms != null) sms.expiresAt = 0;
    }

    String sendSms(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, new SmsCode(code, type, clock.getAsLong() + smsLifetime));
        StubServer.log("SMS to " + phone + " (type " + type + "): code " + code);
        return code;
    }

    /** Checks a code; a used one is taken so that it works once. */
    void checkSms(String phone, String code, boolean take) throws Fail {
        SmsCode sms = smsCodes.get(phone);
        if (sms == null || !sms.code.equals(code)) throw new Fail("4046", "验证码错误");
        if (sms.expiresAt < clock.getAsLong()) throw new Fail("4047", "验证码已过期，请重新获取");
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

    /** The later families' state of a shop (made on first use). */
    public ShopState state(Account account) {
        return shopStates.computeIfAbsent(account.shopId, id -> new ShopState());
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
