package com.talnevel.dzgplus.ui.webview;

import com.talnevel.baselib.net.config.HttpConfig;
import com.talnevel.baselib.net.retrofit.HttpManager;

public final class AppUrls {
    public static final AppUrls INSTANCE;
    /**
     * Base of every host-relative address below. It is read once in the static block, so
     * HttpConfig must already carry its host when AppUrls is first touched.
     */
    private static String URL;
    private static String imageBaseUrl;
    private static final String rateUrl;
    private static final String limitUrl;
    private static final String axUrl = "https://partner.example/AX.html";
    private static final String memberActivityUrl;
    private static final String myTicketUrl;
    private static final String agreement1Url;
    private static final String agreement2Url;
    private static final String agreement3Url;
    private static final String agreement4Url;
    private static final String agreement5Url;
    private static final String privacyUrl;
    private static final String insuProtocolsUrl;
    private static final String userAuthorizationUrl;
    private static String registerUrl;
    private static String agreementUrl;
    private static final String shopWithdrawHelpUrl;
    private static String downloadAlipayUrl;
    private static final String klsjRulesUrl;

    static {
        registerUrl = "https://checkout.example/agreement/portal/xsPay/register.html";
        agreementUrl = "https://static.example/sxzs/common/agreement.html";
        downloadAlipayUrl = "https://checkout.example/epay-h5/portal/#/wfb_org/download_micro_alipay";
        // INSTANCE is created before URL is filled in. This is harmless because the getters read
        // the static fields only when they are called.
        INSTANCE = new AppUrls();
        // The host is read only here, so a later change to the HttpConfig host does not reach any
        // field of this class.
        HttpConfig httpConfig = HttpManager.getHttpConfig();
        URL = "https://" + httpConfig.getHost();
        imageBaseUrl = "https://static.example/image";
        // The "dzgp" and "jsdp" build flavours use the dgjs H5 path, the others sxzs
        int hashCode = "klhb".hashCode();
        // The test first compares the hash of the literal "klhb" and then confirms with equals.
        // With the literal as it stands, both branches end in an equals that is false, so rateUrl
        // takes the sxzs prefix: URL followed by "/sxzs/dist/#/rate".
        rateUrl = (hashCode != 3099647 ? hashCode == 3271573 && "klhb".equals("jsdp") : "klhb".equals("dzgp"))
                ? URL + "/dgjs/dist/#/rate" : URL + "/sxzs/dist/#/rate";
        int hashCode1 = "klhb".hashCode();
        // This is the same two-way test as for rateUrl, so limitUrl also resolves to the sxzs
        // prefix with the current literal.
        limitUrl = (hashCode1 != 3099647 ? hashCode1 == 3271573 && "klhb".equals("jsdp") : "klhb".equals("dzgp"))
                ? URL + "/dgjs/dist/#/limit" : URL + "/sxzs/dist/#/limit";
        // The remaining host-relative addresses use fixed dgjs, rms, ams or sxzs prefixes whatever
        // the flavour test gives. Only the rate and limit pages switch prefix.
        memberActivityUrl = URL + "/dgjs/dist/#/memberActivity";
        myTicketUrl = URL + "/rms/appPort/myTicket/";
        agreement1Url = URL + "/dgjs/agreement/1.html";
        agreement2Url = URL + "/dgjs/agreement/2.html";
        agreement3Url = URL + "/dgjs/agreement/3.html";
        agreement4Url = URL + "/dgjs/agreement/4.html";
        agreement5Url = URL + "/dgjs/agreement/5.html";
        privacyUrl = URL + "/dgjs/privacy.html";
        insuProtocolsUrl = URL + "/ams/appPort/H5/insuProtocols";
        userAuthorizationUrl = URL + "/sxzs/userAuthorization.html";
        registerUrl = "https://checkout.example/agreement/portal/xsPay/register.html";
        agreementUrl = "https://static.example/sxzs/common/agreement.html";
        shopWithdrawHelpUrl = URL + "/sxzs/dist/#/shopWithdrawHelp";
        downloadAlipayUrl = "https://checkout.example/epay-h5/portal/#/wfb_org/download_micro_alipay";
        klsjRulesUrl = URL + "/sxzs/dist/#/klsj/rules";
    }

    /**
     * The constructor is private, so the instance built in the static block is the only one.
     */
    private AppUrls() {
        super();
    }

    /**
     * This getter and the ones after it return values fixed during class initialization. None of
     * them recompute anything or read HttpConfig again.
     */
    public final String getURL() {
        return URL;
    }

    public final String getImageBaseUrl() {
        return imageBaseUrl;
    }

    public final String getRateUrl() {
        return rateUrl;
    }

    public final String getLimitUrl() {
        return limitUrl;
    }

    public final String getMemberActivityUrl() {
        return memberActivityUrl;
    }

    public final String getMyTicketUrl() {
        return myTicketUrl;
    }

    public final String getAgreement1Url() {
        return agreement1Url;
    }

    public final String getAgreement2Url() {
        return agreement2Url;
    }

    public final String getAgreement3Url() {
        return agreement3Url;
    }

    public final String getAgreement4Url() {
        return agreement4Url;
    }

    public final String getAgreement5Url() {
        return agreement5Url;
    }

    public final String getPrivacyUrl() {
        return privacyUrl;
    }

    public final String getInsuProtocolsUrl() {
        return insuProtocolsUrl;
    }

    public final String getUserAuthorizationUrl() {
        return userAuthorizationUrl;
    }

    public final String getRegisterUrl() {
        return registerUrl;
    }

    public final String getAgreementUrl() {
        return agreementUrl;
    }

    public final String getShopWithdrawHelpUrl() {
        return shopWithdrawHelpUrl;
    }

    public final String getDownloadAlipayUrl() {
        return downloadAlipayUrl;
    }

    public final String getKlsjRulesUrl() {
        return klsjRulesUrl;
    }
}
