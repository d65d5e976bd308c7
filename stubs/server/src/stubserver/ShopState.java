package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the later endpoint families keep per shop: withdrawals, membership, addresses, quota and
 * report images, insurance switches, terminal activity and data plan, liveness token and deposit
 * video, sign-in, lottery ticket, merchant selection, scan-pay reports, the XinShan merchant.
 */
public final class ShopState {
    /** Withdrawals to the settlement card, newest first: AMOUNT, CREATEDATE, WITHDRAWNO, CARDNO, PAYSTATUS, TYPE. */
    public final List<Map<String, String>> withdrawals = new ArrayList<>();
    /** Membership: VIPTYPE (0 none), VIPSTATUS, OPENTIME, EXPIRETIME. */
    public String vipType = "0", vipStatus = "0", vipOpenTime = "", vipExpireTime = "";
    /** The trade (business) address, apart from the registered one. */
    public String tradeProvince = "", tradeCity = "", tradeCounty = "", tradeAddress = "";
    public String longitude = "", latitude = "";
    /** How the shop came in: APP (registered in the app) or fastin (entered by the fast-in channel). */
    public String registerSource = "APP";
    /** Fast-in supplement done: raises the quota. */
    public boolean supplemented;
    /** Report images by type (IDCARDFRONT, BANK, ...): saved path. */
    public final Map<String, String> reportImages = new LinkedHashMap<>();
    /** The business-filling (YL report) text and its state. */
    public final Map<String, String> ylReport = new LinkedHashMap<>();
    public String ylStatus = "";
    /** The business filling's switch for the shop (REPORTSWTICH: Y shown, N not). */
    public String fillingSwitch = "N";
    /** Merged account: "" not a merged account, else its merge status (1 amounts merged, 0 not). */
    public String mergeStatus = "";
    /** Insurance route -> switch (1 on, 0 off). */
    public final Map<String, String> insurance = new LinkedHashMap<>();
    /** Terminal serial -> activity number chosen for it. */
    public final Map<String, String> terminalActivity = new LinkedHashMap<>();
    /** Liveness: the token issued, and the video kept for the deposit check. */
    public String bizToken = "", videoUrl = "";
    /** Real name: the form with ID photos (OCR) is on for the shop; the face check is asked of it (due once it
     * has a real name, until it passes), and the message that asks it; its hand-held ID photo is asked. */
    public boolean ocrOpen, faceOpen, holdIdCardRequired;
    public String faceCheckMessage = "";
    /** The liveness channel the server uses for the shop: "1" the app's face-check library, "KSKJ001" Megvii. */
    public String liveChannel = "1";
    /** When the shop's terminal was bound (Store clock, ms): its data plan runs from then. */
    public long termBindTime;
    /** Terminal signed in (after signInTrans) and its batch number. */
    public boolean signedIn;
    public int batchNo;
    /** Lottery ticket: 1 open. */
    public String ticketStatus = "0";
    /** Quick-pay (YSF) one-click binding done. */
    public boolean ysfBound;
    /** Scan-pay reports: the submitted fields and state (0 none, 1 in review, 2 open), direct and WL channel. */
    public final Map<String, String> scanReport = new LinkedHashMap<>(), wlReport = new LinkedHashMap<>();
    public String scanStatus = "0", wlStatus = "0";
    /** The settlement card's four elements checked for scan pay. */
    public boolean fourElementAuthed;
    /** Scan-pay merchant images by type: saved path (direct and WL channel). */
    public final Map<String, String> scanImages = new LinkedHashMap<>(), wlImages = new LinkedHashMap<>();
    /** Selected merchant (big shop) for card trades, and those chosen before (newest first). */
    public String selectedBigShop = "";
    public final List<String> collected = new ArrayList<>();
    /** XinShan merchant: the submitted fields, its code once added, contract (0 unsigned, 1 signed), pay
     * switch, balance in fen, modification states, and its paid QR trades. */
    public final Map<String, String> xinShan = new LinkedHashMap<>();
    public String xinShanNo = "", xinShanContract = "0", xinShanOpenPay = "0", baseModified = "0", settleModified = "0";
    /** The shop's XinShan switch (1: the shop may take XinShan receipts), and its merchant's audit state
     * (SHOPSTATUS: "" none, REGING in review, SUCCESS passed, FAIL refused). */
    public String xinShanFunction = "0", xinShanStatus = "";

    /** The XinShan audit decides on the shop's added merchant (as the channel's back office would). */
    public synchronized void auditXinShan(boolean pass) {
        if ("REGING".equals(xinShanStatus)) xinShanStatus = pass ? "SUCCESS" : "FAIL";
    }
    public long xinShanBalance;
    public final List<Map<String, String>> xinShanTrades = new ArrayList<>();

    /** The payer pays a waiting QR order of the XinShan merchant (as the wallet app would): its amount goes to the balance. */
    public synchronized boolean payOrder(String tradeNo) {
        for (Map<String, String> t : xinShanTrades) {
            if (!t.get("TRADENO").equals(tradeNo) || !"04".equals(t.get("TRADESTATUS"))) continue;
            t.put("TRADESTATUS", "00");
            t.put("PAYTIME", Store.now());
            xinShanBalance += Long.parseLong(t.get("AMOUNTFEN"));
            return true;
        }
        return false;
    }
}
