package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Shop and real-name data: shop info, identity and shop profile, images, face auth, deposit state. */
final class ShopEndpoints {

    private ShopEndpoints() {
    }

    static Map<String, String> settlementCard(Store.Account a) {
        Map<String, String> card = new LinkedHashMap<>();
        Store.Card c = a.settlementCard;
        if (c == null) return card;
        card.put("ACCOUNTNAME", c.holder);
        card.put("BANKNAME", c.bankName);
        card.put("CARDNO", c.cardNo);
        card.put("CARDTYPE", c.cardType);
        card.put("BANKNO", c.branchNo);
        card.put("BANKADDRESS", a.city);
        card.put("BANKBRANCH", c.branch);
        return card;
    }

    static void checkIdentity(Store store, String name, String idNumber) throws Fail {
        if (name.isEmpty()) throw new Fail("96", "缺少参数姓名");
        if (!idNumber.matches("\\d{17}[\\dXx]")) throw new Fail("5101", "身份证号格式错误");
    }

    /** Regions by parent code ("0": the provinces): code, name pairs. */
    static final Map<String, String[][]> REGIONS = Map.of(
            "0", new String[][]{{"110000", "北京市"}, {"440000", "广东省"}},
            "110000", new String[][]{{"110100", "北京市"}},
            "110100", new String[][]{{"110101", "东城区"}, {"110102", "西城区"}},
            "440000", new String[][]{{"440100", "广州市"}, {"440300", "深圳市"}},
            "440100", new String[][]{{"440106", "天河区"}},
            "440300", new String[][]{{"440305", "南山区"}});

    /** The face check is due: asked of the shop, which has a real name and has not passed it. */
    static boolean faceDue(Store store, Store.Account a) {
        return store.state(a).faceOpen && "02".equals(a.authStatus) && !a.faceAuthed;
    }

    /** The deposit is still to be taken: the shop's terminal is in the deposit activity and its trades do not cover it yet. */
    static boolean depositPending(Store store, Store.Account a) {
        if (a.termNo.isEmpty() || !PosEndpoints.DEPOSIT_ACTIVITY.equals(store.state(a).terminalActivity.get(a.termNo))) return false;
        long traded = 0;
        for (Store.Trade t : TradeEndpoints.filter(a, "")) traded += t.amount;
        return traded < new java.math.BigDecimal(PosEndpoints.ACTIVITIES[1][2]).movePointRight(2).longValue();
    }

    /** The real-name form with its ID photos: keeps the identity and the shop's region. */
    static void keepRealNameForm(Store store, Store.Account a, Request req) throws Fail {
        checkIdentity(store, req.get("ACCTNAME"), req.get("IDNUMBER"));
        if (!req.get("CARDNO").isEmpty()) store.needBin(req.get("CARDNO"));
        a.userName = req.get("ACCTNAME");
        a.idNumber = req.get("IDNUMBER").toUpperCase();
        a.idValidity = req.get("IDVALIDITYPERIOD");
        a.address = req.get("ADDRESS");
        a.county = req.get("COUNTY");
        a.city = req.get("CITY");
        a.province = req.get("PROVINCE");
        if (!req.get("MCC").isEmpty()) a.mcc = req.get("MCC");
        a.authStatus = "02";
    }

    static void register(StubServer server, Store store) {
        // SHOPID or PHONENUMBER -> SHOPDETAIL, CERTIFICDETALS (real-name state), ACCOUNTID (settlement card),
        // MERGEACCOUNT (1: a merged account), MERGEAMOUNT (1: its amounts merged).
        server.on("queryShopInfo", req -> {
            Store.Account a = Session.account(store, req);
            Map<String, String> detail = new LinkedHashMap<>();
            detail.put("SHOPID", a.shopId);
            detail.put("SHOPNO", a.shopNo);
            detail.put("SHOPNAME", a.shopName);
            detail.put("USERNAME", a.userName);
            detail.put("PHONENO", a.phone);
            detail.put("CERTNO", a.idNumber);
            detail.put("IDVALIDITYPERIOD", a.idValidity);
            detail.put("PROVINCESTR", a.province);
            detail.put("CITYSTR", a.city);
            detail.put("COUNTYSTR", a.county);
            detail.put("ADDRESS", a.address);
            detail.put("REFERRER", a.referrer);
            // The membership, and SHOWEQUITYFLAG 1 while the shop holds card vouchers (the tabs then show
            // the member tag and the voucher tile).
            ShopState s = store.state(a);
            detail.put("VIPTYPE", s.vipType);
            detail.put("VIPSTATUS", s.vipStatus);
            detail.put("OPENTIME", s.vipOpenTime);
            detail.put("EXPIRETIME", s.vipExpireTime);
            synchronized (a.equities) {
                detail.put("SHOWEQUITYFLAG", a.equities.isEmpty() ? "0" : "1");
            }
            Map<String, String> cert = new LinkedHashMap<>();
            cert.put("STATUS", a.authStatus);
            cert.put("FREEZESTATUS", a.frozen ? "02" : "01");
            return Reply.ok().record("SHOPDETAIL", detail)
                    .list("CERTIFICDETALS", "CERTIFICDETAL", List.of(cert))
                    .record("ACCOUNTID", settlementCard(a))
                    .put("MERGEACCOUNT", store.state(a).mergeStatus.isEmpty() ? "0" : "1")
                    .put("MERGEAMOUNT", "1".equals(store.state(a).mergeStatus) ? "1" : "0");
        });

        // PHONENUMBER, USERNAME, IDNUMBER, AUTHPHONENUMBER, CRDNO (a credit card of the holder),
        // APPFLAG, SHOPID: the identity check; passes when the data is well formed and the card known.
        server.on("realNameAuthTwo", req -> {
            Store.Account a = Session.account(store, req);
            checkIdentity(store, req.get("USERNAME"), req.get("IDNUMBER"));
            if (!req.get("CRDNO").isEmpty()) store.needBin(req.get("CRDNO"));
            a.userName = req.get("USERNAME");
            a.idNumber = req.get("IDNUMBER").toUpperCase();
            a.authStatus = "02";
            return Reply.ok().put("STATUS", a.authStatus);
        });

        // PHONENUMBER, MERNAME, ADDRESS, COUNTY, CITY, PROVINCE, ACCTNAME, CARDNO, IDNUMBER,
        // ACCTPHONE, MCC: shop profile with the holder's identity and settlement card.
        server.on("zgb/perfectShopInfo", req -> {
            Store.Account a = Session.account(store, req);
            checkIdentity(store, req.get("ACCTNAME"), req.get("IDNUMBER"));
            Store.Bin bin = store.needBin(req.need("CARDNO"));
            if (!req.get("MERNAME").isEmpty()) a.shopName = req.get("MERNAME");
            a.address = req.get("ADDRESS");
            a.county = req.get("COUNTY");
            a.city = req.get("CITY");
            a.province = req.get("PROVINCE");
            a.mcc = req.get("MCC");
            a.userName = req.get("ACCTNAME");
            a.idNumber = req.get("IDNUMBER").toUpperCase();
            a.settlementCard = new Store.Card(req.get("CARDNO"), bin, a.userName);
            a.settlementCard.phone = req.get("ACCTPHONE");
            a.authStatus = "02";
            return Reply.ok().put("SHOPID", a.shopId);
        });

        // TYPE (BANKCARD_AUTH, HOLD_IDPIC, ...), FILE or PHOTOS (base64), SHOPID: keeps the image
        // and returns its SAVEPATH, with the identity and card the server holds for the shop.
        StubServer.Endpoint upload = req -> {
            Store.Account a = Session.account(store, req);
            String image = req.any("FILE", "PHOTOS", "IMAGE");
            if (image.isEmpty()) throw new Fail("96", "缺少图片");
            String path = "img/" + a.shopId + "/" + store.newToken().substring(0, 12) + ".jpg";
            store.images.put(path, req.get("TYPE") + ":" + image.length());
            Reply reply = Reply.ok().put("SAVEPATH", path).put("NAME", a.userName).put("ACCTNAME", a.userName)
                    .put("IDNUMBER", a.idNumber).put("VALIDITY", a.idValidity);
            if (a.settlementCard != null) reply.put("BANKCARDNO", a.settlementCard.cardNo);
            return reply;
        };
        server.on("uploadOcrImage", upload);
        server.on("addRnImage", upload);
        // bankCardRecognition's reader takes the card read as CARDNUMBER and its type as TYPE.
        server.on("bankCardRecognition", req -> {
            Reply reply = upload.handle(req);
            Store.Account a = Session.account(store, req);
            if (a.settlementCard != null) reply.put("CARDNUMBER", a.settlementCard.cardNo).put("TYPE", a.settlementCard.cardType);
            return reply;
        });

        // SHOPID, ID card fields (IDNUMBER, IDVALIDITYPERIOD, USERNAME/ACCTNAME): stores them.
        server.on("shopReport/saveIdCard", req -> {
            Store.Account a = Session.account(store, req);
            if (!req.get("IDNUMBER").isEmpty()) {
                checkIdentity(store, req.any("USERNAME", "ACCTNAME", "NAME").isEmpty() ? a.userName : req.any("USERNAME", "ACCTNAME", "NAME"), req.get("IDNUMBER"));
                a.idNumber = req.get("IDNUMBER").toUpperCase();
            }
            if (!req.any("USERNAME", "ACCTNAME", "NAME").isEmpty()) a.userName = req.any("USERNAME", "ACCTNAME", "NAME");
            if (!req.any("IDVALIDITYPERIOD", "VALIDITY").isEmpty()) a.idValidity = req.any("IDVALIDITYPERIOD", "VALIDITY");
            // IDCARDFRONT, IDCARDBACK, HOLDIDCARD: the saved paths of the ID photos, kept as report images.
            for (String type : new String[]{"IDCARDFRONT", "IDCARDBACK", "HOLDIDCARD"}) {
                if (!req.get(type).isEmpty()) store.state(a).reportImages.put(type, req.get(type));
            }
            return Reply.ok();
        });

        // SHOPID -> SWITCHSTATUS (1 when the face check has passed), ACCTNAME, IDNUMBER.
        StubServer.Endpoint faceStatus = req -> {
            Store.Account a = Session.account(store, req);
            return Reply.ok().put("SWITCHSTATUS", a.faceAuthed ? "1" : "0").put("ACCTNAME", a.userName).put("IDNUMBER", a.idNumber);
        };
        server.on("faceDetectAuth/getFaceAuthed", faceStatus);
        // SHOPID -> SWITCHSTATUS: 1 the face check has passed, 2 it is due, 0 not asked; ACCTNAME, IDNUMBER.
        server.on("faceDetectAuth/checkFaceAuthed", req -> {
            Store.Account a = Session.account(store, req);
            String status = a.faceAuthed ? "1" : faceDue(store, a) ? "2" : "0";
            return Reply.ok().put("SWITCHSTATUS", status).put("ACCTNAME", a.userName).put("IDNUMBER", a.idNumber);
        });
        // SHOPID -> SWITCHSTATUS: 2 the face check is due, 1 the real name runs with ID photos (OCR on) and no
        // face check is due, 0 the form without them; ACCTNAME, IDNUMBER.
        server.on("faceDetectAuth/ocrOPenAndFaceCloseSwitch", req -> {
            Store.Account a = Session.account(store, req);
            String status = faceDue(store, a) ? "2" : store.state(a).ocrOpen ? "1" : "0";
            return Reply.ok().put("SWITCHSTATUS", status).put("ACCTNAME", a.userName).put("IDNUMBER", a.idNumber);
        });
        // SHOPID, the liveness result [, BIZTOKEN: the one liveGetToken issued]: marks the face check
        // passed for a shop with a real name -> SWITCHSTATUS 1, VIDEOKEY (where its video goes), HTSOURCE.
        StubServer.Endpoint faceDone = req -> {
            Store.Account a = Session.account(store, req);
            if (a.idNumber.isEmpty()) throw new Fail("5102", "请先完成实名认证");
            if (!req.get("BIZTOKEN").isEmpty() && !req.get("BIZTOKEN").equals(store.state(a).bizToken)) throw new Fail("5103", "活体检测已失效，请重试");
            // From the real-name form (ACCTNAME, IDNUMBER, ADDRESS, ... with the liveness data): the form is kept too.
            if (!req.get("ACCTNAME").isEmpty()) keepRealNameForm(store, a, req);
            a.faceAuthed = true;
            return Reply.ok().put("SWITCHSTATUS", "1").put("VIDEOKEY", "face/" + a.shopId + "/" + store.newToken().substring(0, 12) + ".mp4")
                    .put("HTSOURCE", store.state(a).liveChannel);
        };
        server.on("faceDetectAuth/liveAuth", faceDone);
        server.on("faceDetectAuth/authInfo", faceDone);
        server.on("faceDetectAuth/faceAuthedOpen", faceDone);

        // SHOPID, ADDRESS, COUNTY, CITY, PROVINCE, ACCTNAME, CARDNO (the holder's credit card), IDNUMBER,
        // ACCTPHONE, PHONENUMBER, LEGALPICFRONT, LEGALPICBACK, IDVALIDITYPERIOD, IDCARDADDRESS, MCC,
        // HOLDIDCARD: the real-name form with its ID photos; keeps the identity and the shop's region.
        server.on("faceDetectAuth/saveShopOCRInfo", req -> {
            Store.Account a = Session.account(store, req);
            keepRealNameForm(store, a, req);
            return Reply.ok().put("SWITCHSTATUS", a.faceAuthed ? "1" : "0").put("ACCTNAME", a.userName).put("IDNUMBER", a.idNumber);
        });

        // TRANCODE 199031, PARENTCODE -> REGIONS/REGION{CODE, NAME}: the regions under a parent (none
        // under a district).
        server.on("getProvince", req -> {
            List<Map<String, String>> regions = new java.util.ArrayList<>();
            for (String[] r : REGIONS.getOrDefault(req.need("PARENTCODE"), new String[0][])) {
                Map<String, String> region = new LinkedHashMap<>();
                region.put("CODE", r[0]);
                region.put("NAME", r[1]);
                regions.add(region);
            }
            return Reply.ok().list("REGIONS", "REGION", regions);
        });

        // SHOPID -> the deposit/terminal state of the shop: MARK (1 when its terminal is in the deposit
        // activity, PosEndpoints' A02), TARGETSTATUS (0 trades below the target, 1 reached: the deposit
        // comes back, 2 the activity's days since binding are over), REMAINAMOUNT (yuan still to trade),
        // STATUS (= MARK), DEPOSITAMOUNT, DEVNO, FACEAUTHFLAG, DEPOSITSTATUS (0 while the deposit is still to be
        // taken from the trades), DEPOSITMARK, KSAUTHSWITCH, VIDEOAUTHSWITCH.
        server.on("dzg/shopDepositState", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            boolean mark = !a.termNo.isEmpty() && PosEndpoints.DEPOSIT_ACTIVITY.equals(s.terminalActivity.get(a.termNo));
            long traded = 0;
            for (Store.Trade t : TradeEndpoints.filter(a, "")) traded += t.amount;
            long remain = Math.max(0, ShopServiceEndpoints.TARGET - traded);
            boolean over = store.clock.getAsLong() - s.termBindTime > PosEndpoints.DEPOSIT_DAYS * 86_400_000L;
            String target = remain == 0 ? "1" : over ? "2" : "0";
            return Reply.ok().put("SHOPID", a.shopId).put("DEVNO", a.termNo).put("DEPOSITAMOUNT", mark ? PosEndpoints.ACTIVITIES[1][2] : "0")
                    .put("FACEAUTHFLAG", a.faceAuthed ? "1" : "0").put("DEPOSITSTATUS", depositPending(store, a) ? "0" : "1").put("DEPOSITMARK", mark ? "1" : "0")
                    .put("KSAUTHSWITCH", "0").put("VIDEOAUTHSWITCH", s.videoUrl.isEmpty() ? "0" : "1")
                    .put("MARK", mark ? "1" : "0").put("STATUS", mark ? "1" : "0").put("TARGETSTATUS", target).put("REMAINAMOUNT", Money.yuan(remain));
        });
    }
}
