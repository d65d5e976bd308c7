package stubserver;

/** Registers every endpoint family on the server. */
final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(StubServer server, Store store) {
        VersionEndpoints.register(server, store);
        AccountEndpoints.register(server, store);
    }
}
