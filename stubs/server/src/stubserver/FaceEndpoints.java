package stubserver;

/**
 * Liveness and deposit checks beyond ShopEndpoints' face state: the liveness channel and token,
 * the deposit video (its OSS token, saved URL and state).
 */
final class FaceEndpoints {

    private FaceEndpoints() {
    }

    static void register(StubServer server, Store store) {
        // SHOPID -> CHANNLENO (the shop's liveness channel).
        server.on("faceDetectAuth/liveChannelNo", req -> {
            return Reply.ok().put("CHANNLENO", store.state(Session.account(store, req)).liveChannel);
        });

        // SHOPID, ORIGINFLAG [, the identity fields] -> BIZTOKEN for one liveness check; liveAuth
        // must bring it back. The shop needs a real name (5102).
        StubServer.Endpoint token = req -> {
            Store.Account a = Session.account(store, req);
            if (a.idNumber.isEmpty() && req.get("IDNUMBER").isEmpty()) throw new Fail("5102", "请先完成实名认证");
            String biz = store.newToken();
            store.state(a).bizToken = biz;
            return Reply.ok().put("BIZTOKEN", biz).put("CHANNLENO", store.state(a).liveChannel);
        };
        server.on("faceDetectAuth/liveGetToken", token);
        // SHOPID -> CHANNLENO and a new BIZTOKEN (the liveness check the app is to start).
        server.on("faceDetectAuth/selectAuthInfo", token);

        // SHOPID -> ACCESSKEYID, ACCESSKEYSECRET, SECURITYTOKEN, BUCKET, ENDPOINT (this server) for
        // the deposit video upload.
        server.on("faceAuth/getAliYunOssToken", req -> {
            Store.Account a = Session.account(store, req);
            return Reply.ok().put("ACCESSKEYID", "STS." + a.shopId).put("ACCESSKEYSECRET", store.newToken()).put("SECURITYTOKEN", store.newToken())
                    .put("BUCKET", "deposit-video").put("ENDPOINT", server.getScheme() + "://" + server.getHost() + ":" + server.getPort() + "/oss");
        });

        // SHOPID, DEVNO, VIDEOURL, DEPOSITAMOUNT: keeps the deposit video of the shop's terminal.
        server.on("faceAuth/saveVideoUrl", req -> {
            Store.Account a = Session.account(store, req);
            String devNo = req.get("DEVNO");
            if (!devNo.isEmpty() && !devNo.equals(a.termNo)) throw new Fail("7008", "终端未绑定");
            store.state(a).videoUrl = req.need("VIDEOURL");
            return Reply.ok();
        });

        // SHOPID -> SHOPID, DEVNO, DEPOSITAMOUNT, FACEAUTHFLAG, DEPOSITSTATUS and DEPOSITMARK (as shopDepositState),
        // KSAUTHSWITCH, VIDEOAUTHSWITCH (1 once the deposit video is saved).
        server.on("faceAuth/getDepositFaceAuthState", req -> {
            Store.Account a = Session.account(store, req);
            boolean video = !store.state(a).videoUrl.isEmpty();
            return Reply.ok().put("SHOPID", a.shopId).put("DEVNO", a.termNo).put("DEPOSITAMOUNT", "0").put("FACEAUTHFLAG", a.faceAuthed ? "1" : "0")
                    .put("DEPOSITSTATUS", ShopEndpoints.depositPending(store, a) ? "0" : "1")
                    .put("DEPOSITMARK", a.termNo.isEmpty() || !PosEndpoints.DEPOSIT_ACTIVITY.equals(store.state(a).terminalActivity.get(a.termNo)) ? "0" : "1").put("KSAUTHSWITCH", "0").put("VIDEOAUTHSWITCH", video ? "1" : "0");
        });
    }
}
