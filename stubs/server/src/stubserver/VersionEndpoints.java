package stubserver;

/** App version check and version config. */
final class VersionEndpoints {

    private VersionEndpoints() {
    }

    static void register(StubServer server, Store store) {
        // TRANCODE 199015, PHONETYPE, COMPANYNAME, VERSIONCODE -> STATE 0 (optional update),
        // 1 (forced), 2 (up to date), with the release's VERSIONNAME, DOWNLOADURL, VERSIONDETAIL.
        server.on("updatePhoneVersion", req -> {
            String version = req.need("VERSIONCODE");
            Store.Release release = store.releases.get(req.get("COMPANYNAME"));
            Reply reply = Reply.ok();
            if (release == null || Store.compareVersions(version, release.versionName) >= 0) {
                return reply.put("STATE", "2");
            }
            boolean forced = Store.compareVersions(version, release.minVersion) < 0;
            return reply.put("STATE", forced ? "1" : "0")
                    .put("VERSIONNAME", release.versionName)
                    .put("DOWNLOADURL", release.downloadUrl)
                    .put("VERSIONDETAIL", release.detail);
        });
    }
}
