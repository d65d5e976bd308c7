package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Scan pay (WeChat/Alipay QR) reports: the merchant categories, the report itself (direct and WL
 * channel), its images, the settlement card's four-element check, and the resulting pay state.
 */
final class ScanPayEndpoints {

    /** Merchant categories: MCC, NAME, LVL, parent MCC ("" at level 1). */
    static final String[][] MCCS = {{"5000", "零售", "1", ""}, {"5311", "百货商店", "2", "5000"}, {"5411", "超市便利店", "2", "5000"},
            {"5800", "餐饮", "1", ""}, {"5812", "餐馆", "2", "5800"}, {"5814", "快餐店", "2", "5800"},
            {"7200", "生活服务", "1", ""}, {"7230", "美容美发", "2", "7200"},
            {"5310", "折扣商店", "3", "5311"}, {"5499", "便利店", "3", "5411"}, {"5813", "酒吧", "3", "5812"},
            {"5462", "面包糕点店", "3", "5814"}, {"7298", "美容院", "3", "7230"}};
    /** Images a scan-pay report needs. */
    static final String[] REPORT_IMAGES = {"DOORPIC", "OFFICEAREAPIC"};

    private ScanPayEndpoints() {
    }

    static List<Map<String, String>> mccs(String level, String parent) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] m : MCCS) {
            if (!parent.isEmpty() ? !m[3].equals(parent) : !level.isEmpty() && !m[2].equals(level)) continue;
            Map<String, String> r = new LinkedHashMap<>();
            r.put("ID", m[0]);
            r.put("MCC", m[0]);
            r.put("NAME", m[1]);
            r.put("LVL", m[2]);
            r.put("PARENTID", m[3]);
            list.add(r);
        }
        return list;
    }

    static List<Map<String, String>> imageList(Map<String, String> images) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : images.entrySet()) list.add(Map.of("TYPE", e.getKey(), "PATH", e.getValue()));
        return list;
    }

    /** The code of the region named name (or its name's start) under parent, "" when none. */
    static String regionCode(String parent, String name) {
        for (String[] r : ShopEndpoints.REGIONS.getOrDefault(parent, new String[0][])) {
            if (!name.isEmpty() && r[1].startsWith(name)) return r[0];
        }
        return "";
    }

    /** An ID card's validity ("20200101-20400101", "2020.01.01-长期", ...) as start and end, yyyy-MM-dd. */
    static String[] validity(String text) {
        String[] out = {"", ""};
        String[] parts = text.split("-|至|~");
        for (int i = 0; i < Math.min(2, parts.length); i++) {
            String d = parts[i].replaceAll("\\D", "");
            if (d.length() == 8) out[i] = d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6);
            else if (parts[i].contains("长期")) out[i] = "2099-12-31";
        }
        return out;
    }

    /** Keeps the request's fields (not the protocol ones) in the report. */
    static void keep(Request req, Map<String, String> report) {
        for (Map.Entry<String, String> f : req.fields.entrySet()) {
            if (!f.getKey().matches("TRANDATE|TRANNONCE|PACKAGEMAC|TRANCODE")) report.put(f.getKey(), f.getValue());
        }
    }

    /** A PNG of the QR code of text, black on white. */
    static byte[] qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer server, Store store) {
        // CHANNELTYPE, LVL, PARENTID (or PARENTMCC), MCC -> MCC_DETAILS/MCC_DETAIL (ID, MCC, NAME, LVL,
        // PARENTID): the categories of that level, or under that parent.
        StubServer.Endpoint mcc = req -> Reply.ok().list("MCC_DETAILS", "MCC_DETAIL", mccs(req.get("LVL"), req.any("PARENTID", "PARENTMCC")));
        server.on("scanpay/getScanMcc", mcc);
        // The same for the real-name form's industry picker, whose reader (MccCallback) takes the code
        // from "code".
        server.on("scanpay/getShopReportMcc", req -> {
            List<Map<String, String>> list = mccs(req.get("LVL"), req.any("PARENTID", "PARENTMCC"));
            for (Map<String, String> m : list) m.put("code", m.get("MCC"));
            return Reply.ok().list("MCC_DETAILS", "MCC_DETAIL", list);
        });
        server.on("xs/merchant/getXinShanMcc", mcc);

        // SHOPID, TYPE (DOORPIC, OFFICEAREAPIC, ...), FILE (or PHOTOS, IMAGE; base64) -> SAVEPATH: one
        // merchant image of the direct (scanpay/...) or WL (wlscanpay/...) report.
        StubServer.Endpoint image = req -> {
            Store.Account a = Session.account(store, req);
            String type = req.any("TYPE", "IMAGETYPE").toUpperCase();
            String path = ShopServiceEndpoints.saveImage(store, a, type, req.any("FILE", "PHOTOS", "IMAGE", "BASE64FILE"));
            ShopState s = store.state(a);
            (req.name.startsWith("wl") ? s.wlImages : s.scanImages).put(type, path);
            return Reply.ok().put("SAVEPATH", path);
        };
        server.on("scanpay/uploadMerchantImageFile", image);
        server.on("scanpay/uploadSettleMerchantImage", image);
        server.on("wlscanpay/uploadMerchantImage", image);
        // SHOPID -> IMAGELIST/IMAGE (TYPE, PATH) of the report's images.
        server.on("scanpay/getMerchantImageList", req -> Reply.ok().list("IMAGELIST", "IMAGE", imageList(store.state(Session.account(store, req)).scanImages)));
        server.on("wlscanpay/getWlMerchantImageList", req -> Reply.ok().list("IMAGELIST", "IMAGE", imageList(store.state(Session.account(store, req)).wlImages)));

        // BANKCARDNO, BANKACCOUNTNAME, BANKNAME, IDCARDNO, PHONENNUM, SHOPID, CARDTYPE: the settlement
        // card's four elements must be the shop's real-name holder's (5002) and a known card (5001).
        server.on("scanpay/fourElementAuth", req -> {
            Store.Account a = Session.account(store, req);
            store.needBin(req.need("BANKCARDNO"));
            if (!req.get("BANKACCOUNTNAME").equals(a.userName) || !req.get("IDCARDNO").equalsIgnoreCase(a.idNumber)) {
                throw new Fail("5002", "持卡人与实名信息不一致");
            }
            store.state(a).fourElementAuthed = true;
            return Reply.ok();
        });

        // SHOPID, ALIPAYINDUSTRID, WEIXININDUSTRIED, COUNTYNAME, COUNTYID, BUSADDRESS, SHORTNAME, CITYNAME,
        // CITYNO, ACCTPROVINCENAME, ACCTCITYNAME, ACCTCOUNTYNAME, ACCTPHONE, BUSINESSSCOPE [, MERCHANTTYPE,
        // IDNOVALIDSTART, IDNOVALIDEND, BUSINESSLICENSENO, ...]: the scan-pay report; the shop needs a
        // real name (7001) and the report's images (96); it goes in review (status 1).
        StubServer.Endpoint report = req -> {
            Store.Account a = Session.account(store, req);
            if (!"02".equals(a.authStatus)) throw new Fail("7001", "请先完成实名认证");
            ShopState s = store.state(a);
            for (String type : REPORT_IMAGES) if (!s.scanImages.containsKey(type)) throw new Fail("96", "请上传商户照片" + type);
            if (req.get("SHORTNAME").isEmpty()) throw new Fail("96", "缺少参数SHORTNAME");
            keep(req, s.scanReport);
            s.scanStatus = "1";
            return Reply.ok();
        };
        server.on("scanpay/scanpayReport", report);
        server.on("scanpay/scanpayReportNew", report);
        // SHOPID -> the report as sent, REPORTSTATUS (0 none, 1 in review, 2 open), and the shop's
        // registered data that the form shows back: PHONE, RESERVEDPHONE, ADDRESS, APPLYNAME, CERTNO,
        // BANKNAME, BANKNO, CARDNO, PROVINCE(ID), CITY(NO), COUNTY(ID), BANCKPROVINCE/CITY/COUNTY, BUSINESCOPE,
        // MERCHANTSHORTNAME, CERTVALIDSTART, CERTVALIDEND (yyyy-MM-dd, from the ID card's validity).
        server.on("scanpay/getScanPayReportRecord", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            Store.Card card = a.settlementCard;
            String[] validity = validity(a.idValidity);
            return Reply.ok().putAll(s.scanReport).put("REPORTSTATUS", s.scanStatus)
                    .put("PHONE", a.phone).put("RESERVEDPHONE", card == null ? "" : card.phone).put("ADDRESS", a.address)
                    .put("APPLYNAME", a.userName).put("CERTNO", a.idNumber)
                    .put("BANKNAME", card == null ? "" : card.bankName).put("BANKNO", card == null ? "" : card.branchNo).put("CARDNO", card == null ? "" : card.cardNo)
                    .put("PROVINCE", a.province).put("PROVINCEID", regionCode("0", a.province))
                    .put("CITY", a.city).put("CITYNO", regionCode(regionCode("0", a.province), a.city))
                    .put("COUNTY", a.county).put("COUNTYID", regionCode(regionCode(regionCode("0", a.province), a.city), a.county))
                    .put("BANCKPROVINCE", a.province).put("BANCKCITY", a.city).put("BANCKCOUNTY", a.county)
                    .put("BUSINESCOPE", s.scanReport.getOrDefault("BUSINESSSCOPE", ""))
                    .put("MERCHANTSHORTNAME", s.scanReport.getOrDefault("SHORTNAME", a.shopName))
                    .put("CERTVALIDSTART", validity[0]).put("CERTVALIDEND", validity[1]);
        });

        // SHOPID, SHORTNAME, ACCTCITYNAME, ACCTCOUNTYNAME, ACCTPROVINCENAME, ACCTPHONE, ALIPAYINDUSTRID,
        // BUSINESSSCOPE, CITYNAME, CITYNO, COUNTYID, COUNTYNAME, IDNOVALIDSTART, IDNOVALIDEND, MERCHANTTYPE:
        // keeps the WL-channel report until it is sent.
        server.on("wlscanpay/saveReportInfo", req -> {
            ShopState s = store.state(Session.account(store, req));
            if (req.get("SHORTNAME").isEmpty()) throw new Fail("96", "缺少参数SHORTNAME");
            keep(req, s.wlReport);
            return Reply.ok();
        });
        // SHOPID: sends the saved WL report (96 when none is saved, or its images are missing); the
        // channel's state becomes 1 (reported).
        server.on("wlscanpay/reportMerchant", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            if (s.wlReport.isEmpty()) throw new Fail("96", "请先保存报备信息");
            for (String type : REPORT_IMAGES) if (!s.wlImages.containsKey(type)) throw new Fail("96", "请上传商户照片" + type);
            if (!"02".equals(a.authStatus)) throw new Fail("7001", "请先完成实名认证");
            s.wlStatus = "1";
            return Reply.ok();
        });

        // SHOPID -> WXSTATUS, ALPSTATUS (direct report: 0 none, 1 in review, 2 open), WLWXSTATUS,
        // WLALPSTATUS (WL channel: 0 none, 1 reported, 2 refused), DYWXSTATUS, DYALPSTATUS, DYFOURELEMENTAUTH (1 once the four elements
        // passed), ISWEIXINAUTH, WXAUTHQRCODEPATH (once the WL report went through: the address, on this
        // server, of the PNG of the shop's WeChat authentication QR, a link that names the shop).
        server.on("scanpay/isOpenScan", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            String qrCodePath = "";
            if ("1".equals(s.wlStatus)) {
                String link = server.getScheme() + "://" + server.getHost() + ":" + server.getPort() + "/wxauth/" + a.shopNo;
                store.files.computeIfAbsent("/wxauth/" + a.shopNo + ".png", path -> qrPng(link));
                qrCodePath = link + ".png";
            }
            return Reply.ok().put("WXSTATUS", s.scanStatus).put("ALPSTATUS", s.scanStatus).put("WLWXSTATUS", s.wlStatus).put("WLALPSTATUS", s.wlStatus)
                    .put("DYWXSTATUS", s.scanStatus).put("DYALPSTATUS", s.scanStatus).put("DYFOURELEMENTAUTH", s.fourElementAuthed ? "1" : "0")
                    .put("ISWEIXINAUTH", "2".equals(s.scanStatus) ? "1" : "0").put("WXAUTHQRCODEPATH", qrCodePath);
        });
    }
}
