package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The replacement's state, in memory: what one request changes, later requests see. */
public final class Store {

    /** A published app release for one company (COMPANYNAME). */
    public static final class Release {
        public final String versionName;
        public final String minVersion;
        public final String downloadUrl;
        public final String detail;

        public Release(String versionName, String minVersion, String downloadUrl, String detail) {
            this.versionName = versionName;
            this.minVersion = minVersion;
            this.downloadUrl = downloadUrl;
            this.detail = detail;
        }
    }

    final Map<String, Release> releases = new ConcurrentHashMap<>();

    /** Publishes a release: older apps are offered it, apps older than minVersion must take it. */
    public void publishRelease(String company, Release release) {
        releases.put(company, release);
    }

    /** Compares dotted version numbers ("1.2.10" > "1.2.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
