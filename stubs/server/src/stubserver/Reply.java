package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A reply: RSPCOD/RSPMSG, plain fields, and nested elements (lists of records under a wrapper
 * element, or one record), written as EPOSPROTOCOL XML.
 */
public final class Reply {

    private final Map<String, Object> fields = new LinkedHashMap<>();

    private Reply(String code, String msg) {
        fields.put("RSPCOD", code);
        fields.put("RSPMSG", msg);
    }

    static Reply ok() {
        return new Reply("00", "成功");
    }

    static Reply error(String code, String msg) {
        return new Reply(code, msg);
    }

    String code() {
        return (String) fields.get("RSPCOD");
    }

    Reply put(String key, Object value) {
        fields.put(key, value == null ? "" : value);
        return this;
    }

    Reply putIfAbsent(String key, String value) {
        fields.putIfAbsent(key, value);
        return this;
    }

    Reply putAll(Map<String, String> values) {
        fields.putAll(values);
        return this;
    }

    /** A wrapper element holding one entry element per record. */
    Reply list(String wrapper, String entry, List<? extends Map<String, ?>> records) {
        fields.put(wrapper, new Object[]{entry, new ArrayList<>(records)});
        return this;
    }

    /** One nested record. */
    Reply record(String name, Map<String, ?> record) {
        fields.put(name, new LinkedHashMap<>(record));
        return this;
    }

    String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        write(sb, "EPOSPROTOCOL", fields);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>');
        if (value instanceof Map) {
            for (Map.Entry<String, ?> e : ((Map<String, ?>) value).entrySet()) write(sb, e.getKey(), e.getValue());
        } else if (value instanceof Object[]) {
            Object[] list = (Object[]) value;
            for (Object record : (List<?>) list[1]) write(sb, (String) list[0], record);
        } else {
            sb.append(Xml.escape(String.valueOf(value)));
        }
        sb.append("</").append(name).append('>');
    }
}
