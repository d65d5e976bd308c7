package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Messages to the shop, home notices and ads. */
final class MessageEndpoints {

    private MessageEndpoints() {
    }

    static void register(StubServer server, Store store) {
        // OD_NAME, SHOP_ID, MSG_TYPE, PAGE, ROWS -> TOTAL, MSGLIST/MSG (newest first).
        server.on("push/messageListInfo", req -> {
            Store.Account a = Session.account(store, req);
            String type = req.get("MSG_TYPE");
            List<Store.Message> all = new ArrayList<>();
            synchronized (a.messages) {
                for (Store.Message m : a.messages) if (type.isEmpty() || type.equals(m.type)) all.add(m);
            }
            int rows = TradeEndpoints.parseInt(req.get("ROWS"), 10), page = Math.max(1, TradeEndpoints.parseInt(req.get("PAGE"), 1));
            List<Map<String, String>> list = new ArrayList<>();
            for (Store.Message m : all.subList(Math.min(all.size(), (page - 1) * rows), Math.min(all.size(), page * rows))) {
                Map<String, String> e = new LinkedHashMap<>();
                e.put("MSGID", m.id);
                e.put("MSGCONTENT", m.content);
                e.put("CREATETIME", m.time);
                e.put("READFLAG", m.read ? "1" : "0");
                e.put("REFERINFO", a.shopId);
                // The message that asks the shop for its face check: DATASTATUS 1 passed, 0 to do, 3 no longer asked.
                ShopState s = store.state(a);
                if (m.id.equals(s.faceCheckMessage)) e.put("DATASTATUS", a.faceAuthed ? "1" : s.faceOpen ? "0" : "3");
                list.add(e);
            }
            return Reply.ok().put("TOTAL", String.valueOf(all.size())).list("MSGLIST", "MSG", list);
        });

        // SHOP_ID, OD_NAME, MESSAGE_ID, MSG_TYPE: marks one message read.
        server.on("push/messageRead", req -> {
            Store.Account a = Session.account(store, req);
            synchronized (a.messages) {
                for (Store.Message m : a.messages) {
                    if (m.id.equals(req.get("MESSAGE_ID"))) {
                        m.read = true;
                        return Reply.ok();
                    }
                }
            }
            throw new Fail("9001", "消息不存在");
        });

        // SHOP_ID, OD_NAME -> INSTANTUNREAD (type 1), NOTICEUNREAD (the others).
        server.on("push/messageUnreadCnt", req -> {
            Store.Account a = Session.account(store, req);
            int system = 0, notice = 0;
            synchronized (a.messages) {
                for (Store.Message m : a.messages) {
                    if (m.read) continue;
                    if ("1".equals(m.type)) system++;
                    else notice++;
                }
            }
            return Reply.ok().put("INSTANTUNREAD", String.valueOf(system)).put("NOTICEUNREAD", String.valueOf(notice));
        });

        // SHOPID -> the newest unread system message (MESSAGE_ID, TITLE, CONTENT), or none.
        server.on("msg/getPushSystemMsg", req -> {
            Store.Account a = Session.account(store, req);
            synchronized (a.messages) {
                for (Store.Message m : a.messages) {
                    if (!m.read && "1".equals(m.type)) return Reply.ok().put("MESSAGE_ID", m.id).put("TITLE", m.title).put("CONTENT", m.content);
                }
            }
            return Reply.ok();
        });

        // -> the newest home notice: CONTENT, URL (empty when none is published).
        server.on("selectDynamicMessage", req -> {
            String[] n = store.notices.isEmpty() ? new String[]{"", ""} : store.notices.get(0);
            return Reply.ok().put("CONTENT", n[0]).put("URL", n[1]);
        });

        // -> ADS/AD (TITLE, IMGURL, LINKURL) of the published ads.
        server.on("queryBanners", req -> {
            List<Map<String, String>> ads = new ArrayList<>();
            for (String[] ad : store.ads) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("TITLE", ad[0]);
                m.put("IMGURL", ad[1]);
                m.put("LINKURL", ad[2]);
                ads.add(m);
            }
            return Reply.ok().list("ADS", "AD", ads);
        });

        // -> the newest ad for the main screen: TITLE, IMGURL, LINKURL (empty when none).
        server.on("advertisement/getAdvertisement", req -> {
            String[] ad = store.ads.isEmpty() ? new String[]{"", "", ""} : store.ads.get(0);
            return Reply.ok().put("TITLE", ad[0]).put("IMGURL", ad[1]).put("LINKURL", ad[2]);
        });
    }
}
