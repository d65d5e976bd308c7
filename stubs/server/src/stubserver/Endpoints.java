package stubserver;

/** Registers every endpoint family on the server. */
final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(StubServer server, Store store) {
        VersionEndpoints.register(server, store);
        AccountEndpoints.register(server, store);
        ShopEndpoints.register(server, store);
        CardEndpoints.register(server, store);
        TerminalEndpoints.register(server, store);
        TradeEndpoints.register(server, store);
        WalletEndpoints.register(server, store);
        MessageEndpoints.register(server, store);
        VoucherEndpoints.register(server, store);
        ShopServiceEndpoints.register(server, store);
        RateEndpoints.register(server, store);
        ConfigEndpoints.register(server, store);
        FaceEndpoints.register(server, store);
        ScoreEndpoints.register(server, store);
        PosEndpoints.register(server, store);
        ScanPayEndpoints.register(server, store);
        XinShanEndpoints.register(server, store);
    }
}
