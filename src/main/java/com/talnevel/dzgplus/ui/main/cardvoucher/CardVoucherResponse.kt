/*
 * Maps the XML reply for the equity list: a root element holding a list of EQUITY entries and a
 * total. Simple XML reads it with strict set to false, so elements not declared here are ignored.
 */
package com.talnevel.dzgplus.ui.main.cardvoucher

import com.talnevel.baselib.net.common.BaseXmlResponse
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "EPOSPROTOCOL", strict = false)
class CardVoucherResponse : BaseXmlResponse() {

    /**
     * Starts as an empty mutable list, so a reply without EQUITYLIST leaves data empty rather than
     * null.
     */
    @ElementList(name = "EQUITYLIST" ,required = false)
    var data : MutableList<Equity> = mutableListOf()

    /**
     * Every field here and in Equity is a nullable String. When an element is missing, the
     * initializer stays, which for most fields is the four-letter text "null" and not a null
     * reference.
     */
    @Element(name = "TOTAL",required = false)
    var total: String? = "null"

    @Root(name = "EQUITY",strict = false)
    class Equity {


        @Element(name = "ID",required = false)
        var id : String? = null

        @Element(name = "SHOPNO",required = false)
        var shopNo: String? = "null"

        @Element(name = "USEDSTATUS",required = false)
        var usedStatus : String? = ""

        @Element(name = "EQUITYSTATUS",required = false)
        var equityStatus:String? = "null"

        @Element(name = "EQUITYAMOUNT",required = false)
        var equityAmount:String? = "0"

        /**
         * Numeric values stay strings: a missing EQUITYAMOUNT leaves "0" and a missing USEDOORSILL
         * leaves "1000", so callers must parse them.
         */
        @Element(name = "USEDOORSILL",required = false)
        var useDoorSill:String? = "1000"

        @Element(name = "TRADETYPE", required = false)
        var tradeType:String? = "null"

        @Element(name = "TRADETYPEDESC", required = false)
        var tradeTypeDesc:String? = "null"

        @Element(name = "EQUITYSTARTDATE", required = false)
        var equityStartdate: String? = "null"

        @Element(name = "EQUITYENDDATE",required = false)
        var equityEnddate: String? = "null"

        @Element(name = "GRANTOBJECT",required = false)
        var grantObject: String? = "null"
    }

}
