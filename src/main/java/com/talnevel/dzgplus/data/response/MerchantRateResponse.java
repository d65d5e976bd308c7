/*
 * Reads the shop's fee settings as four optional nested groups, each a static class bound to its
 * own element name. SHOPCOMMONFEE reuses the SHOPFEEJSD field set through inheritance, while
 * SHOPCASHFEE and NCPAYORGSHOPFEE declare their own fields. Every fee value stays a string. A
 * group left out of the reply makes its getter return null, so callers check the group before
 * reading any of its fields.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class MerchantRateResponse extends ApiResult {
    /**
     * Null when SHOPFEEJSD is missing, so calling a fee getter on it without a check would throw.
     */
    @Element(name = "SHOPFEEJSD", required = false)
    private SHOPFEEJSDBean shopfeejsd;
    @Element(name = "SHOPCASHFEE", required = false)
    private SHOPCASHFEEBean shopcashfee;
    @Element(name = "NCPAYORGSHOPFEE", required = false)
    private NCPAYORGSHOPFEEBean ncpayorgshopfee;
    /**
     * Declared as SHOPCOMMONFEEBean, whose fields all come from SHOPFEEJSDBean, so it reads
     * DEBITCARDFEE, DEBITCARDTOP, CREDITCARDFEE and CREDITCARDTOP from inside SHOPCOMMONFEE.
     */
    @Element(name = "SHOPCOMMONFEE", required = false)
    private SHOPCOMMONFEEBean shopcommonfee;

    public SHOPFEEJSDBean getShopfeejsd() {
        return shopfeejsd;
    }

    public SHOPCASHFEEBean getShopcashfee() {
        return shopcashfee;
    }

    public NCPAYORGSHOPFEEBean getNcpayorgshopfee() {
        return ncpayorgshopfee;
    }

    public SHOPCOMMONFEEBean getShopcommonfee() {
        return shopcommonfee;
    }

    @Root(name = "SHOPFEEJSD", strict = false)
    public static class SHOPFEEJSDBean {
        /**
         * Element names are resolved within the enclosing group, so this DEBITCARDFEE is read
         * separately from the one in NCPAYORGSHOPFEE.
         */
        @Element(name = "DEBITCARDFEE", required = false)
        private String debitcardfee;
        /**
         * Paired with DEBITCARDFEE; both stay text and are neither parsed nor checked against each
         * other here.
         */
        @Element(name = "DEBITCARDTOP", required = false)
        private String debitcardtop;
        @Element(name = "CREDITCARDFEE", required = false)
        private String creditcardfee;
        @Element(name = "CREDITCARDTOP", required = false)
        private String creditcardtop;

        public String getDebitcardfee() {
            return debitcardfee;
        }

        public String getDebitcardtop() {
            return debitcardtop;
        }

        public String getCreditcardfee() {
            return creditcardfee;
        }

        public String getCreditcardtop() {
            return creditcardtop;
        }
    }

    @Root(name = "SHOPCASHFEE", strict = false)
    public static class SHOPCASHFEEBean {
        /**
         * The lowest fees for the QP debit and credit cases, kept as text.
         */
        @Element(name = "QPDEBITCARDLOWESTFEE", required = false)
        private String qpdebitcardlowestfee;
        @Element(name = "QPCREDITCARDLOWESTFEE", required = false)
        private String qpcreditcardlowestfee;

        public String getQpdebitcardlowestfee() {
            return qpdebitcardlowestfee;
        }

        public String getQpcreditcardlowestfee() {
            return qpcreditcardlowestfee;
        }
    }

    @Root(name = "NCPAYORGSHOPFEE", strict = false)
    public static class NCPAYORGSHOPFEEBean {
        /**
         * Uses the same tag names as SHOPFEEJSD but is a separate class, so changing one group's
         * fields leaves the other untouched.
         */
        @Element(name = "DEBITCARDFEE", required = false)
        private String debitcardfee;
        @Element(name = "DEBITCARDPAYFEE", required = false)
        private String debitcardpayfee;
        @Element(name = "CREDITCARDFEE", required = false)
        private String creditcardfee;
        @Element(name = "CREDITCARDPAYFEE", required = false)
        private String creditcardpayfee;

        public String getDebitcardfee() {
            return debitcardfee;
        }

        public String getDebitcardpayfee() {
            return debitcardpayfee;
        }

        public String getCreditcardfee() {
            return creditcardfee;
        }

        public String getCreditcardpayfee() {
            return creditcardpayfee;
        }
    }

    /** The same fee fields as SHOPFEEJSD, for the common trades. */
    @Root(name = "SHOPCOMMONFEE", strict = false)
    public static class SHOPCOMMONFEEBean extends SHOPFEEJSDBean {
    }

}
