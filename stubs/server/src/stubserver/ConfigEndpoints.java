package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App configuration and reference data: the version's config flag, the published service link,
 * the shop's share (invitation) link, scan-pay regions, the bank of a card, the terminal's lottery ticket.
 */
final class ConfigEndpoints {

    private ConfigEndpoints() {
    }

    static Store.Account terminalShop(Store store, String devNo) throws Fail {
        String shopId = store.boundTerminals.get(devNo);
        if (shopId == null) throw new Fail("6004", "终端未绑定");
        return store.needShop(shopId);
    }

    static void register(StubServer server, Store store) {
        // ODNAME, VERSIONCODE -> FLAG: 0 for a version the company has published (or older), 1 for a
        // newer one (still in review: the app keeps its session features off), LATESTVERSION.
        server.on("queryOdVersionConfig", req -> {
            Store.Release release = store.releases.get(req.any("ODNAME", "COMPANYNAME"));
            String version = req.need("VERSIONCODE");
            boolean newer = release != null && Store.compareVersions(version, release.versionName) > 0;
            return Reply.ok().put("FLAG", newer ? "1" : "0").put("LATESTVERSION", release == null ? "" : release.versionName);
        });

        // -> TITLE, URL of the newest published service link (empty when none).
        server.on("getNetworkLink", req -> {
            String[] link = store.networkLinks.isEmpty() ? new String[]{"", ""} : store.networkLinks.get(0);
            return Reply.ok().put("TITLE", link[0]).put("URL", link[1]);
        });

        // TRANCODE (or ORGID), SHOPID, SHARE_TYPE, ODID -> SHAREURL/URL (the invitation page with the
        // shop's number as its code: registering with it as HELP_REGISTER makes the shop the referrer),
        // INVITECODE, TITLE, CONTENT, INVITECOUNT (shops registered with it so far).
        server.on("shareUrl", req -> {
            Store.Account a = Session.account(store, req);
            int invited = 0;
            for (Store.Account other : store.accounts.values()) if (a.shopNo.equals(other.referrer)) invited++;
            String url = server.getScheme() + "://" + server.getHost() + ":" + server.getPort() + "/share/register?code=" + a.shopNo
                    + "&type=" + req.get("SHARE_TYPE") + "&od=" + req.get("ODID");
            return Reply.ok().put("SHAREURL", url).put("URL", url).put("INVITECODE", a.shopNo).put("TITLE", a.shopName.isEmpty() ? "邀请开通" : a.shopName + "邀您开通")
                    .put("CONTENT", "注册时填写邀请码 " + a.shopNo).put("INVITECOUNT", String.valueOf(invited));
        });

        // TRANCODE, PARENTCODE -> REGIONS/REGION (CODE, NAME): the scan-pay report's regions, those of
        // ShopEndpoints.REGIONS (getProvince) under PARENTCODE ("0": the provinces).
        server.on("getScanProvince", req -> {
            List<Map<String, String>> regions = new ArrayList<>();
            for (String[] r : ShopEndpoints.REGIONS.getOrDefault(req.need("PARENTCODE"), new String[0][])) {
                Map<String, String> region = new LinkedHashMap<>();
                region.put("CODE", r[0]);
                region.put("NAME", r[1]);
                regions.add(region);
            }
            return Reply.ok().list("REGIONS", "REGION", regions);
        });

        // CARDNO -> BANKNAME, BANKCODE, CARDTYPE (0 debit, 1 credit) of the card's head office;
        // 5001 for a number that fails the check digit or an unknown bank.
        server.on("bank/fetchMainBank", req -> {
            Store.Bin bin = store.needBin(req.any("CARDNO", "BANKCARDNO"));
            return Reply.ok().put("BANKNAME", bin.bankName).put("BANKCODE", bin.bankCode).put("CARDTYPE", bin.cardType);
        });

        // DEVNO -> OPENSTATUS (1 open), DEVTICKETID of the terminal's lottery ticket service; 6004
        // for a terminal no shop holds.
        server.on("ticket/openStatus", req -> {
            String devNo = req.need("DEVNO");
            Store.Account a = terminalShop(store, devNo);
            return Reply.ok().put("OPENSTATUS", store.state(a).ticketStatus).put("DEVTICKETID", "T" + devNo);
        });
        // OPENSTATUS (1 open, 0 close), DEVNO or SHOPID: opens or closes the service.
        server.on("ticket/ticketOpenStatus", req -> {
            Store.Account a = req.get("DEVNO").isEmpty() ? Session.account(store, req) : terminalShop(store, req.get("DEVNO"));
            String status = req.need("OPENSTATUS");
            if (!status.matches("[01]")) throw new Fail("96", "开关状态有误");
            if (a.termNo.isEmpty()) throw new Fail("6004", "请先绑定终端");
            store.state(a).ticketStatus = status;
            return Reply.ok().put("OPENSTATUS", status).put("DEVTICKETID", "T" + a.termNo);
        });
    }
}
