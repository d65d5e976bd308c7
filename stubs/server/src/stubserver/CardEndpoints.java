package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Bank cards: card lookup by BIN, branches, card check, settlement card binding, quick-pay cards. */
final class CardEndpoints {

    private CardEndpoints() {
    }

    static void register(StubServer server, Store store) {
        // TRANCODE 199035, BANKCARDNO -> BANKINFOS/BANKINFO (BANKNAME, CARDTYPE, PARENTBANKCODE);
        // 5001 for a number that fails the check digit or whose bank is unknown.
        server.on("getBankName", req -> {
            Store.Bin bin = store.needBin(req.any("BANKCARDNO", "CARDNO"));
            Map<String, String> info = new LinkedHashMap<>();
            info.put("BANKNAME", bin.bankName);
            info.put("CARDTYPE", bin.cardType);
            info.put("PARENTBANKCODE", bin.bankCode);
            return Reply.ok().list("BANKINFOS", "BANKINFO", List.of(info)).putAll(info);
        });

        // TRANCODE, PARENTBANKNO, CITYNAME -> BRANCHS/BRANCH (BANKNAME, BANKNO) of that bank in the city.
        server.on("getBankBranchName", req -> {
            String bankCode = req.need("PARENTBANKNO");
            String city = req.get("CITYNAME");
            String bank = null;
            for (Store.Bin b : store.bins) if (b.bankCode.equals(bankCode)) bank = b.bankName;
            if (bank == null) throw new Fail("5004", "未知银行");
            List<Map<String, String>> branches = new ArrayList<>();
            String[] names = {"分行营业部", "支行", "开发区支行"};
            for (int i = 0; i < names.length; i++) {
                Map<String, String> branch = new LinkedHashMap<>();
                branch.put("BANKNAME", bank + city + names[i]);
                branch.put("BANKNO", bankCode + String.format("%08d", Math.abs((city + i).hashCode()) % 100_000_000));
                branches.add(branch);
            }
            return Reply.ok().list("BRANCHS", "BRANCH", branches);
        });

        // PHONENUMBER, SHOPID, BANKACCOUNTNAME, BANKCARDNO, CHANGEFLAG, BANKCARDPHONENO, NCAUTHFLAG:
        // the card must be known and held by the shop's real-name holder.
        server.on("checkBank", req -> {
            Store.Account a = Session.account(store, req);
            Store.Bin bin = store.needBin(req.need("BANKCARDNO"));
            checkHolder(a, req.get("BANKACCOUNTNAME"));
            return Reply.ok().put("BANKNAME", bin.bankName).put("CARDTYPE", bin.cardType);
        });

        // TRANCODE 199012, SHOPID, BANKACCOUNTNAME, BANKCARDNO, CARDTYPE, BANKNAME, BANKCODE,
        // BANKADDRESS, BANKBRANCH, PARENTBANKNO, BANKCARDPICPATH, PHONENUMBER [, CHANGEFLAG,
        // CHANGEREASON]: binds (or changes) the settlement card; it must be a debit card.
        server.on("bankBinding", req -> {
            // PHONENUMBER here is the card's phone, not the account's: the shop is found by SHOPID.
            Store.Account a = req.get("SHOPID").isEmpty() ? Session.account(store, req) : store.needShop(req.get("SHOPID"));
            Store.Bin bin = store.needBin(req.need("BANKCARDNO"));
            if (!"0".equals(bin.cardType)) throw new Fail("5003", "结算卡须为借记卡");
            checkHolder(a, req.get("BANKACCOUNTNAME"));
            if (a.settlementCard != null && !"1".equals(req.get("CHANGEFLAG")) && req.get("CHANGEREASON").isEmpty()
                    && !a.settlementCard.cardNo.equals(req.get("BANKCARDNO"))) {
                throw new Fail("5005", "已绑定结算卡，请走变更流程");
            }
            Store.Card card = new Store.Card(req.get("BANKCARDNO"), bin, a.userName.isEmpty() ? req.get("BANKACCOUNTNAME") : a.userName);
            card.branch = req.get("BANKBRANCH");
            card.branchNo = req.any("BANKCODE", "PARENTBANKNO");
            card.phone = req.get("PHONENUMBER");
            a.settlementCard = card;
            return Reply.ok();
        });

        // TRANCODE, SHOPID -> SHOPBINDCARDS (quick-pay cards) and TRANDETAILS (settlement card).
        StubServer.Endpoint cards = req -> {
            Store.Account a = Session.account(store, req);
            List<Map<String, String>> bound = new ArrayList<>();
            for (int i = 0; i < a.quickPayCards.size(); i++) {
                Store.Card c = a.quickPayCards.get(i);
                Map<String, String> m = new LinkedHashMap<>();
                m.put("ID", String.valueOf(i + 1));
                m.put("CARDNO", c.cardNo);
                m.put("BANKNAME", c.bankName);
                m.put("CARDTYPE", c.cardType);
                m.put("PHONENO", c.phone);
                bound.add(m);
            }
            List<Map<String, String>> settle = new ArrayList<>();
            if (a.settlementCard != null) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("CARDTYPE", a.settlementCard.cardType);
                m.put("BANKCARDNO", a.settlementCard.cardNo);
                m.put("ACCOUNTNAME", a.settlementCard.holder);
                m.put("BANKNAME", a.settlementCard.bankName);
                m.put("BANKBRANCH", a.settlementCard.branch);
                m.put("BANKNO", a.settlementCard.branchNo);
                m.put("BANKCODE", a.settlementCard.bankCode);
                m.put("CHANGEFLAG", "1");
                settle.add(m);
            }
            return Reply.ok().list("SHOPBINDCARDS", "SHOPBINDCARD", bound).list("TRANDETAILS", "TRANDETAIL", settle);
        };
        server.on("myBankInfo", cards);
        server.on("quickPay/myBankList", cards);

        // SHOPID, CARDNO/BANKCARDNO, PHONENUMBER/BANKCARDPHONENO/PHONENNUM [, BANKACCOUNTNAME, IDCARDNO]: adds a
        // quick-pay card of the holder (the name and ID number given must be the real-name holder's).
        server.on("quickPay/bindDebitAndBankCard", req -> {
            Store.Account a = Session.account(store, req);
            String cardNo = req.any("CARDNO", "BANKCARDNO", "CRDNO");
            Store.Bin bin = store.needBin(cardNo);
            checkHolder(a, req.get("BANKACCOUNTNAME"));
            if (!a.idNumber.isEmpty() && !req.get("IDCARDNO").isEmpty() && !a.idNumber.equalsIgnoreCase(req.get("IDCARDNO"))) {
                throw new Fail("5002", "持卡人与实名认证信息不一致");
            }
            for (Store.Card c : a.quickPayCards) if (c.cardNo.equals(cardNo)) throw new Fail("5006", "该卡已绑定");
            Store.Card card = new Store.Card(cardNo, bin, a.userName);
            card.phone = req.any("BANKCARDPHONENO", "PHONENO", "PHONENUMBER", "PHONENNUM");
            a.quickPayCards.add(card);
            return Reply.ok().put("BANKNAME", bin.bankName);
        });
    }

    static void checkHolder(Store.Account a, String name) throws Fail {
        if (!a.userName.isEmpty() && !name.isEmpty() && !a.userName.equals(name)) {
            throw new Fail("5002", "持卡人与实名认证信息不一致");
        }
    }
}
