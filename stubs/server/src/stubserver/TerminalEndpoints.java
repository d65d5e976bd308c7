package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Terminals (card readers): models, model of a serial number, binding, the shop's terminal, unbinding. */
final class TerminalEndpoints {

    private TerminalEndpoints() {
    }

    static String[] model(Store store, String serial) throws Fail {
        for (Map.Entry<String, String[]> e : store.terminalModels.entrySet()) {
            if (serial.startsWith(e.getKey())) return e.getValue();
        }
        throw new Fail("6001", "不支持的终端");
    }

    static void register(StubServer server, Store store) {
        // TRANCODE 300143, NAME -> TERMINALTYPES/TERMINALTYPE (TYPE, PRENAME, BTSUPPORT).
        server.on("queryAppPosType", req -> {
            List<Map<String, String>> types = new ArrayList<>();
            for (Map.Entry<String, String[]> e : store.terminalModels.entrySet()) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("TYPE", e.getValue()[0]);
                m.put("PRENAME", e.getValue()[1]);
                m.put("BTSUPPORT", e.getValue()[2]);
                types.add(m);
            }
            return Reply.ok().list("TERMINALTYPES", "TERMINALTYPE", types);
        });

        // DEVICENO -> TERMTYPE, BTSUPPORT of that serial number.
        server.on("terminal/getTerminalType", req -> {
            String[] m = model(store, req.need("DEVICENO"));
            return Reply.ok().put("TERMTYPE", m[0]).put("BTSUPPORT", m[2]);
        });

        // TRANCODE, PHONENUMBER, RECOMMENDATIONCODE, DEVICENO, SHOPID, TRADEFLAG: binds the
        // terminal to the shop (6002 when another shop holds it, 6003 when the shop has one).
        server.on("terminalBinding", req -> {
            Store.Account a = Session.account(store, req);
            String serial = req.need("DEVICENO");
            String[] m = model(store, serial);
            String holder = store.boundTerminals.get(serial);
            if (holder != null && !holder.equals(a.shopId)) throw new Fail("6002", "该终端已被其他商户绑定");
            if (!a.termNo.isEmpty() && !a.termNo.equals(serial)) throw new Fail("6003", "请先解绑当前终端");
            store.boundTerminals.put(serial, a.shopId);
            if (!serial.equals(a.termNo)) store.state(a).termBindTime = store.clock.getAsLong();
            a.termNo = serial;
            a.termType = m[0];
            return Reply.ok().put("TERMNO", serial).put("TERMTYPE", m[0]).put("BTSUPPORT", m[2]);
        });

        // TRANCODE 199009, PHONENUMBER -> TERMNO, TERMTYPE, UNBINDFLAG (1: may be unbound).
        server.on("myTerminal", req -> {
            Store.Account a = Session.account(store, req);
            if (a.termNo.isEmpty()) throw new Fail("6004", "未绑定终端");
            return Reply.ok().put("TERMNO", a.termNo).put("TERMTYPE", a.termType).put("UNBINDFLAG", "1");
        });

        // PHONENUMBER or SHOPID [, DEVICENO]: frees the shop's terminal.
        server.on("terminalUnBinding", req -> {
            Store.Account a = Session.account(store, req);
            if (a.termNo.isEmpty()) throw new Fail("6004", "未绑定终端");
            store.boundTerminals.remove(a.termNo);
            a.termNo = "";
            a.termType = "";
            return Reply.ok();
        });
    }
}
