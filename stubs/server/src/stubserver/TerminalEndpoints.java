package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Terminals (card readers): models, model of a serial number, binding, the shop's terminal, unbinding. */
final class TerminalEndpoints {

    private TerminalEndpoints() {
    }

    /**
     * Every reader family the app's PosAdapterFactory drives, looked up in this order: the serial-number prefix (other
     * MP serials are MP63s), the model as the app's
     * UenPosUtil names it (the login's TERMTYPE), the prefix of the reader's Bluetooth name that its adapter's device
     * search matches (PRENAME: the Ty711 family's names drop the serial's 4th and 5th characters, Newland's the 5th,
     * the others' are the serial), and Bluetooth support (the audio-jack reader has none).
     */
    static final String[][] MODELS = {
            {"MP60", "MP60", "MP60", "1"}, {"MP46", "MP46", "MP4", "1"}, {"MP36", "MP36", "MP3", "1"},
            {"MP", "MP63", "MP63", "1"}, {"ME30", "ME30", "ME30", "1"}, {"ME32", "ME32", "ME32", "1"},
            {"HM30", "HM30", "HM30", "1"}, {"I21B", "i21B", "I21B", "1"}, {"KS01", "KS01", "KS01", "1"},
            {"K205", "K205", "K205", "1"}, {"M60", "M60", "M60", "1"}, {"HM600", "HM600", "HM600", "1"},
            {"A80", "A80", "A80", "1"}, {"TY711", "TY711", "TY7", "1"}, {"SR50F", "SR50F", "SR5", "1"},
            {"QR10", "QR10", "QR1", "1"},
            {"M188", "M188", "M188", "1"}, {"M368", "M368", "M368", "1"}, {"M380", "M380", "M380", "1"},
            {"QPOS", "UPOS_QPOS", "UPOS", "1"}, {"P27", "P27-NFC", "P27", "1"}, {"P84", "P84", "P84", "1"},
            {"BC003", "BC003", "BC003", "1"}, {"F80", "F80", "F80", "1"}, {"M2", "M2", "M2", "1"},
            {"M5", "M5", "M5", "1"}, {"ICSK", "ICSKTPOS", "", "0"}};

    /** MODELS by serial-number prefix, in their order: model, name prefix, Bluetooth support. */
    static Map<String, String[]> models() {
        Map<String, String[]> m = new LinkedHashMap<>();
        for (String[] row : MODELS) m.put(row[0], new String[]{row[1], row[2], row[3]});
        return java.util.Collections.synchronizedMap(m);
    }

    /** Bluetooth support of a model ("1" when the shop has none yet). */
    static String btSupport(Store store, String type) {
        for (String[] m : new ArrayList<>(store.terminalModels.values())) if (m[0].equals(type)) return m[2];
        return "1";
    }

    /**
     * The model of a terminal number: the serial-number prefix; a reader without Bluetooth (the audio-jack reader)
     * is known by the id the app reads from it (its KSN: the serial's bytes in hex).
     */
    static String[] model(Store store, String serial) throws Fail {
        for (Map.Entry<String, String[]> e : new ArrayList<>(store.terminalModels.entrySet())) {
            String prefix = "0".equals(e.getValue()[2]) ? Hex.encode(e.getKey().getBytes(java.nio.charset.StandardCharsets.US_ASCII)) : e.getKey();
            if (serial.startsWith(prefix)) return e.getValue();
        }
        throw new Fail("6001", "不支持的终端");
    }

    static void register(StubServer server, Store store) {
        // TRANCODE 300143, NAME -> TERMINALTYPES/TERMINALTYPE (TYPE, PRENAME, BTSUPPORT).
        server.on("queryAppPosType", req -> {
            List<Map<String, String>> types = new ArrayList<>();
            for (Map.Entry<String, String[]> e : new ArrayList<>(store.terminalModels.entrySet())) {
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
