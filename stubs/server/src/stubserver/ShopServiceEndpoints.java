package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's services: membership, registered and trade address, location, merged account, fast-in
 * quota and its supplement, report images, business filling (YL report), home activity awards,
 * one-click quick pay (YSF).
 */
final class ShopServiceEndpoints {

    /** Report image types: type, name, required. */
    static final String[][] IMAGE_TYPES = {{"IDCARDFRONT", "身份证正面", "1"}, {"IDCARDBACK", "身份证反面", "1"},
            {"BANK", "结算卡正面", "1"}, {"HOLDIDCARD", "手持身份证", "0"}};
    /** Trade quota (fen): single and daily, before and after the fast-in supplement. */
    static final long SINGLE = 2_000_000, SINGLE_MAX = 5_000_000, DAY = 5_000_000, DAY_MAX = 20_000_000;
    /** Days of data plan that come with a bound terminal; reward of an invited shop that passed real-name checks (fen). */
    static final long PLAN_DAYS = 365, INVITE_COUPON = 1_000;
    /** Monthly trade target of the home activity (fen). */
    static final long TARGET = 1_000_000;

    private ShopServiceEndpoints() {
    }

    /** The shop's report images: those saved through the report and the OCR uploads of the same type. */
    static Map<String, String> images(Store store, Store.Account a) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : store.images.entrySet()) {
            if (e.getKey().startsWith("img/" + a.shopId + "/")) out.put(e.getValue().split(":")[0].toUpperCase(), e.getKey());
        }
        if (out.containsKey("HOLD_IDPIC")) out.put("HOLDIDCARD", out.get("HOLD_IDPIC"));
        if (out.containsKey("BANKCARD_AUTH")) out.put("BANK", out.get("BANKCARD_AUTH"));
        out.putAll(store.state(a).reportImages);
        return out;
    }

    static String saveImage(Store store, Store.Account a, String type, String image) throws Fail {
        if (image.isEmpty()) throw new Fail("96", "缺少图片");
        String path = "img/" + a.shopId + "/" + store.newToken().substring(0, 12) + ".jpg";
        store.images.put(path, type + ":" + image.length());
        store.state(a).reportImages.put(type.toUpperCase(), path);
        return path;
    }

    /** A string field of one flat JSON object, "" when absent. */
    static String jsonField(String object, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
        return m.find() ? m.group(1) : "";
    }

    static long monthTrades(Store.Account a) {
        String month = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date());
        long sum = 0;
        for (Store.Trade t : TradeEndpoints.filter(a, month)) sum += t.amount;
        return sum;
    }

    static void register(StubServer server, Store store) {
        // SHOPID -> VIPTYPE, VIPSTATUS (1 member), OPENTIME, EXPIRETIME of the shop's membership.
        server.on("dzg/shopMembersState", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            return Reply.ok().put("SHOPID", a.shopId).put("VIPTYPE", s.vipType).put("VIPSTATUS", s.vipStatus)
                    .put("OPENTIME", s.vipOpenTime).put("EXPIRETIME", s.vipExpireTime);
        });

        // SHOPID -> the registered address (PROVINCE, CITY, COUNTY, ADDRESS) and the trade address
        // (TRADEPROVINCE, TRADECITY, TRADECOUNTY, TRADEADDRESS; the registered one until one is saved).
        server.on("dzg/getShopAddress", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            boolean own = !s.tradeAddress.isEmpty();
            return Reply.ok().put("PROVINCE", a.province).put("CITY", a.city).put("COUNTY", a.county).put("ADDRESS", a.address)
                    .put("TRADEPROVINCE", own ? s.tradeProvince : a.province).put("TRADECITY", own ? s.tradeCity : a.city)
                    .put("TRADECOUNTY", own ? s.tradeCounty : a.county).put("TRADEADDRESS", own ? s.tradeAddress : a.address)
                    .put("FLAG", own ? "1" : "0");
        });

        // SHOPID, PROVINCE, CITY, COUNTY, ADDRESS: saves the trade address.
        server.on("dzg/shopTradeAddress", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            s.tradeAddress = req.need("ADDRESS");
            s.tradeProvince = req.get("PROVINCE");
            s.tradeCity = req.get("CITY");
            s.tradeCounty = req.get("COUNTY");
            return Reply.ok();
        });

        // SHOPID, LONGITUDE, LATITUDE [, PROVINCE, CITY, COUNTY, ADDRESS]: where the shop is.
        server.on("saveCoordInfo", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            s.longitude = req.any("LONGITUDE", "LON");
            s.latitude = req.any("LATITUDE", "LAT");
            return Reply.ok();
        });

        // SHOPID -> IMAGEREPORTSTATUS (1 once the supplement is in), REGISTERSOURCE (how the shop came in:
        // APP, or fastin for a shop entered by the fast-in channel), SINGLEAMOUNT,
        // SINGLEAMOUNTMAX, DAYAMOUNT, DAYAMOUNTMAX (yuan; the quota rises with the supplement).
        server.on("shopInfo/getFastInMerchantQuota", req -> {
            Store.Account a = Session.account(store, req);
            boolean done = store.state(a).supplemented;
            return Reply.ok().put("IMAGEREPORTSTATUS", done ? "1" : "0").put("REGISTERSOURCE", store.state(a).registerSource)
                    .put("SINGLEAMOUNT", Money.yuan(done ? SINGLE_MAX : SINGLE)).put("SINGLEAMOUNTMAX", Money.yuan(SINGLE_MAX))
                    .put("DAYAMOUNT", Money.yuan(done ? DAY_MAX : DAY)).put("DAYAMOUNTMAX", Money.yuan(DAY_MAX));
        });
        // SHOPID -> IMAGEREPORTSTATUS, as above.
        server.on("shopReport/getWhiteStatus", req -> Reply.ok().put("IMAGEREPORTSTATUS", store.state(Session.account(store, req)).supplemented ? "1" : "0"));

        // SHOPID, CARDNO (the ID number read from the ID front; kept as the shop's when given) [, the image
        // fields]: the supplement; every required report image must be there.
        server.on("shopInfo/shopFastInSupplement", req -> {
            Store.Account a = Session.account(store, req);
            Map<String, String> have = images(store, a);
            for (Map.Entry<String, String> f : req.fields.entrySet()) {
                if (f.getKey().matches("IDCARDFRONT|IDCARDBACK|BANK|HOLDIDCARD|.*PIC") && !f.getValue().isEmpty()) have.put(f.getKey(), f.getValue());
            }
            for (String[] t : IMAGE_TYPES) if ("1".equals(t[2]) && !have.containsKey(t[0])) throw new Fail("96", "请上传" + t[1]);
            if (!req.get("CARDNO").isEmpty()) a.idNumber = req.get("CARDNO").toUpperCase();
            store.state(a).supplemented = true;
            return Reply.ok();
        });

        // SHOPID -> BANK, IDCARDFRONT, IDCARDBACK, HOLDIDCARD (the image's path, empty when it is not in), NAME,
        // CARDNO, CERTSTART, CERTEND, HOLDIDCARDREQUIREDFLAG (Y when the hand-held ID photo is asked of the shop),
        // STOCKSHOPHOLDIDCARDADDFLAG (Y when a shop with a real name still has to add it).
        server.on("shopReport/getImgStatus", req -> {
            Store.Account a = Session.account(store, req);
            Map<String, String> have = images(store, a);
            String[] validity = a.idValidity.split("[-~至]", 2);
            boolean asked = store.state(a).holdIdCardRequired;
            return Reply.ok().put("BANK", have.getOrDefault("BANK", "")).put("IDCARDFRONT", have.getOrDefault("IDCARDFRONT", ""))
                    .put("IDCARDBACK", have.getOrDefault("IDCARDBACK", "")).put("HOLDIDCARD", have.getOrDefault("HOLDIDCARD", ""))
                    .put("NAME", a.userName).put("CARDNO", a.settlementCard == null ? "" : a.settlementCard.cardNo)
                    .put("CERTSTART", validity[0]).put("CERTEND", validity.length > 1 ? validity[1] : "")
                    .put("HOLDIDCARDREQUIREDFLAG", asked ? "Y" : "N")
                    .put("STOCKSHOPHOLDIDCARDADDFLAG", asked && "02".equals(a.authStatus) && !have.containsKey("HOLDIDCARD") ? "Y" : "N");
        });

        // SHOPID -> LIST/INFO (NAME, IMAGETYPE, REQUIREFLAG) of the report images still missing.
        server.on("shopReport/getShopReportImgTypeList", req -> {
            Store.Account a = Session.account(store, req);
            Map<String, String> have = images(store, a);
            List<Map<String, String>> list = new ArrayList<>();
            for (String[] t : IMAGE_TYPES) {
                if (have.containsKey(t[0])) continue;
                Map<String, String> m = new LinkedHashMap<>();
                m.put("NAME", t[1]);
                m.put("IMAGETYPE", t[0]);
                m.put("REQUIREFLAG", t[2]);
                list.add(m);
            }
            return Reply.ok().list("LIST", "INFO", list);
        });

        // SHOPID, IMAGETYPE (or TYPE), FILE (or PHOTOS, IMAGE; base64): keeps a report image -> SAVEPATH.
        server.on("shopReport/saveShopImgForAndroid", req -> {
            Store.Account a = Session.account(store, req);
            // JSONSTR: the images uploaded before, [{"path": saved path, "imageType": type}, ...]; each must be
            // one the server keeps for the shop.
            if (!req.get("JSONSTR").isEmpty()) {
                java.util.regex.Matcher image = java.util.regex.Pattern.compile("\\{[^}]*\\}").matcher(req.get("JSONSTR"));
                while (image.find()) {
                    String path = jsonField(image.group(), "path"), type = jsonField(image.group(), "imageType");
                    if (!store.images.containsKey(path) || type.isEmpty()) throw new Fail("96", "图片不存在");
                    store.state(a).reportImages.put(type.toUpperCase(), path);
                }
                return Reply.ok();
            }
            return Reply.ok().put("SAVEPATH", saveImage(store, a, req.any("IMAGETYPE", "TYPE"), req.any("FILE", "PHOTOS", "IMAGE")));
        });

        // SHOPID, SHOPNO, MERCHANTNAME, MERCHANTTYPE, BUSINESSSCOPE, ADDRDETAIL, MCC, BANKACCOUNTNAME,
        // BANKACCOUNT, LINKPERSON, PROVINCE, CITY, DISTRICT, BUSINESSLICENSENO, CREDENTIALCODE, PHONE, ...:
        // the business filling's text (YLRSPCODE 00: filed; its images come next).
        server.on("shopReport/ylReport", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            if (req.get("MERCHANTNAME").isEmpty()) throw new Fail("96", "缺少参数MERCHANTNAME");
            for (Map.Entry<String, String> f : req.fields.entrySet()) {
                if (!f.getKey().matches("TRANDATE|TRANNONCE|PACKAGEMAC|TRANCODE|SHOPID")) s.ylReport.put(f.getKey(), f.getValue());
            }
            s.ylStatus = "00";
            return Reply.ok().put("YLRSPCODE", s.ylStatus);
        });
        // SHOPID, TYPE/IMAGETYPE, FILE (base64): one business-filling image -> SAVEPATH.
        server.on("shopReport/updateCommercialImagesReport", req -> {
            Store.Account a = Session.account(store, req);
            return Reply.ok().put("SAVEPATH", saveImage(store, a, req.any("IMAGETYPE", "TYPE"), req.any("FILE", "PHOTOS", "IMAGE")));
        });
        // SHOPID, SHOPNO, MERCHANTTYPE, BUSINESSLICENCEPIC, OFFICEAREAPIC, IDCARDFRONTPIC,
        // IDCARDOPPOSITEPIC, IDCARDPIC, BANKCARDPIC, DOORPIC (saved paths): all filling images at once;
        // they go in review.
        server.on("shopReport/uploadAllBankFile", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            if (req.get("BUSINESSLICENCEPIC").isEmpty()) throw new Fail("96", "请上传营业执照");
            for (Map.Entry<String, String> f : req.fields.entrySet()) if (f.getKey().endsWith("PIC") && !f.getValue().isEmpty()) s.reportImages.put(f.getKey(), f.getValue());
            return Reply.ok();
        });
        // SHOPID -> the filling as sent (MERCHANTNAME, MERCHANTTYPE, ...), YLRSPCODE ("" none, 00 the text
        // filed), YLRSPMSG, PHOTORSPCODE ("" no images yet, 02 in review once they are in), SHOPNO.
        server.on("shopReport/getYlReportMessage", req -> {
            Store.Account a = Session.account(store, req);
            ShopState s = store.state(a);
            Reply r = Reply.ok().putAll(s.ylReport).put("SHOPNO", a.shopNo).put("YLRSPCODE", s.ylStatus)
                    .put("YLRSPMSG", s.ylReport.isEmpty() ? "未报备" : s.reportImages.containsKey("BUSINESSLICENCEPIC") ? "审核中" : "资料未完善")
                    .put("PHOTORSPCODE", s.reportImages.containsKey("BUSINESSLICENCEPIC") ? "02" : "");
            return r;
        });

        // SHOPID -> ID, SHOPNO, TARGETNUM (yuan), TARGETSTATUS (1 reached), ASSESSTIME,
        // TRADEAMOUNTTOTAL (this month's trades, yuan), TOTALAMOUNTMONTH.
        server.on("shopInfo/getHomePageActivityAward", req -> {
            Store.Account a = Session.account(store, req);
            long month = monthTrades(a);
            return Reply.ok().put("ID", a.shopId).put("SHOPNO", a.shopNo).put("TARGETNUM", Money.yuan(TARGET))
                    .put("TARGETSTATUS", month >= TARGET ? "1" : "0").put("ASSESSTIME", new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date()))
                    .put("TRADEAMOUNTTOTAL", Money.yuan(month)).put("TOTALAMOUNTMONTH", Money.yuan(month));
        });
        // SHOPID -> DEPOSITAMOUNT, DEPOSITTRADETIME, TRADEAMOUNTTOTAL, TOTALMONTH, CURRENTMONTH, STATUS
        // (1 target reached), AWARD_DETAILS (empty until an award is paid).
        server.on("shopInfo/getShopKlhbActivityAward", req -> {
            Store.Account a = Session.account(store, req);
            long total = 0;
            for (Store.Trade t : TradeEndpoints.filter(a, "")) total += t.amount;
            String first = a.trades.isEmpty() ? "" : a.trades.get(a.trades.size() - 1).date;
            return Reply.ok().put("DEPOSITAMOUNT", "0.00").put("DEPOSITTRADETIME", first).put("TRADEAMOUNTTOTAL", Money.yuan(total))
                    .put("TOTALMONTH", "12").put("CURRENTMONTH", new java.text.SimpleDateFormat("M").format(new java.util.Date()))
                    .put("STATUS", monthTrades(a) >= TARGET ? "1" : "0").list("AWARD_DETAILS", "AWARD_DETAIL", List.of());
        });

        // SHOPID, ACCOUNTTYPE -> BINDTIME, REMAINFEEDAYS (of the data plan that comes with the terminal,
        // on the Store's clock), TRAFFICPLANDESC, RECHARGELIST/RECHARGE (AMOUNT, START, END, TIME, STATUS:
        // the free year); 6004 without a terminal.
        server.on("dzg/trafficCardInfo", req -> {
            Store.Account a = Session.account(store, req);
            if (a.termNo.isEmpty()) throw new Fail("6004", "未绑定终端");
            long bound = store.state(a).termBindTime, end = bound + PLAN_DAYS * 86_400_000L;
            long left = Math.max(0, (end - store.clock.getAsLong() + 86_399_999L) / 86_400_000L);
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
            Map<String, String> plan = new LinkedHashMap<>();
            plan.put("AMOUNT", "0.00");
            plan.put("START", day.format(new java.util.Date(bound)));
            plan.put("END", day.format(new java.util.Date(end)));
            plan.put("TIME", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(bound)));
            plan.put("STATUS", left > 0 ? "1" : "0");
            return Reply.ok().put("BINDTIME", plan.get("TIME")).put("REMAINFEEDAYS", String.valueOf(left))
                    .put("TRAFFICPLANDESC", "绑定终端赠送" + PLAN_DAYS + "天流量").list("RECHARGELIST", "RECHARGE", List.of(plan));
        });

        // TRANCODE, SHOPID, IS_VALID (1: only those usable) -> TOTAL, TOTALAMOUNT, COUPONS/COUPON (COUPONID,
        // SHOPNAME, PHONENUMBER, AMOUNT, STATUS 1 usable): one coupon per shop registered with this shop's
        // invitation code, usable once that shop has passed real-name checks.
        server.on("shopInfo/getSharShopCouponInfo", req -> {
            Store.Account a = Session.account(store, req);
            List<Map<String, String>> list = new ArrayList<>();
            long total = 0;
            for (Store.Account invited : store.accounts.values()) {
                if (!a.shopNo.equals(invited.referrer)) continue;
                boolean valid = "02".equals(invited.authStatus);
                if ("1".equals(req.get("IS_VALID")) && !valid) continue;
                Map<String, String> m = new LinkedHashMap<>();
                m.put("COUPONID", "C" + invited.shopId);
                m.put("SHOPNAME", invited.shopName);
                m.put("PHONENUMBER", invited.phone.substring(0, 3) + "****" + invited.phone.substring(7));
                m.put("AMOUNT", Money.yuan(INVITE_COUPON));
                m.put("STATUS", valid ? "1" : "0");
                if (valid) total += INVITE_COUPON;
                list.add(m);
            }
            return Reply.ok().put("TOTAL", String.valueOf(list.size())).put("TOTALAMOUNT", Money.yuan(total)).list("COUPONS", "COUPON", list);
        });

        // TRANCODE, SHOPID, PSAMNO (the shop's terminal, 7008 otherwise) -> CASHBACK_DEDUCT_STATUS (1 when
        // the wallet holds cashback a trade's fee may be taken from), DEDUCTAMOUNT (yuan).
        server.on("cashbackDeduct/getCashbackDeductShopCouponStatus", req -> {
            Store.Account a = Session.account(store, req);
            if (!req.get("PSAMNO").isEmpty() && !req.get("PSAMNO").equals(a.termNo)) throw new Fail("7008", "终端未绑定");
            return Reply.ok().put("CASHBACK_DEDUCT_STATUS", a.balance > 0 ? "1" : "0").put("DEDUCTAMOUNT", Money.yuan(a.balance));
        });

        // SHOPID -> STATUS and OPENSTATUS (1 after a one-click binding, 0 before), CARDNO (the settlement card), SHOPID.
        server.on("ysf/getYsfconfig", req -> {
            Store.Account a = Session.account(store, req);
            String open = store.state(a).ysfBound ? "1" : "0";
            return Reply.ok().put("SHOPID", a.shopId).put("STATUS", open).put("OPENSTATUS", open)
                    .put("CARDNO", a.settlementCard == null ? "" : TradeEndpoints.mask(a.settlementCard.cardNo));
        });
        // SHOPID: binds the settlement card for quick pay in one step (it must be there).
        server.on("ysf/oneClickCardBinding", req -> {
            Store.Account a = Session.account(store, req);
            if (a.settlementCard == null) throw new Fail("8004", "请先绑定结算卡");
            store.state(a).ysfBound = true;
            return Reply.ok();
        });
    }
}
