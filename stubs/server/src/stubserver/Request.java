package stubserver;

import java.util.Map;

/** One decoded request: the endpoint name and the fields of its XML. */
public final class Request {

    final String name;
    final Map<String, String> fields;
    final String authorization;

    Request(String name, Map<String, String> fields, String authorization) {
        this.name = name;
        this.fields = fields;
        this.authorization = authorization;
    }

    /** A field, or "" when absent. */
    String get(String key) {
        String v = fields.get(key);
        return v == null ? "" : v;
    }

    /** The first of these keys that is present and not empty, or "". */
    String any(String... keys) {
        for (String k : keys) if (!get(k).isEmpty()) return get(k);
        return "";
    }

    /** A field that must be present and not empty. */
    String need(String key) throws Fail {
        String v = get(key);
        if (v.isEmpty()) throw new Fail("96", "缺少参数" + key);
        return v;
    }
}
