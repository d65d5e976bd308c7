/*
 * Maps an XML reply with root EPOSPROTOCOL onto a list of vouchers and a total, using Simple XML
 * with strict off so that unknown elements are ignored. Every element is optional: a missing
 * EQUITYLIST leaves the empty list, and a field missing inside an EQUITY keeps its default. The
 * adapter and fragment read only the fields that have getters.
 */
package com.talnevel.dzgplus.ui.main.cardvoucher;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import com.talnevel.baselib.net.model.ApiResult;

@Root(
   name = "EPOSPROTOCOL",
   strict = false
)
public final class CardVoucherResponse extends ApiResult {

   @ElementList(
      name = "EQUITYLIST",
      required = false
   )
   private List<Voucher> data = (List) (new ArrayList());

   @Element(name = "TOTAL", required = false)
   private String total = "null";

   public final List<Voucher> getData() {
      return this.data;
   }


   @Root(
      name = "EQUITY",
      strict = false
   )
   public static final class Voucher {

      @Element(name = "ID", required = false)
      private String id;

      public final String getId() {
         return this.id;
      }

      @Element(name = "SHOPNO",required = false)
      private String shopNo = "null";
      @Element(name = "USEDSTATUS",required = false)
      private String usedStatus = "";

      public final String getUsedStatus() {
         return this.usedStatus;
      }

      @Element(name = "EQUITYSTATUS",required = false)
      private String equityStatus = "null";
      @Element(name = "EQUITYAMOUNT",required = false)
      private String equityAmount = "0";

      public final String getEquityAmount() {
         return this.equityAmount;
      }

      @Element(name = "USEDOORSILL",required = false)
      private String useDoorSill = "1000";

      public final String getUseDoorSill() {
         return this.useDoorSill;
      }

      @Element(name = "TRADETYPE",required = false)
      private String tradeType = "null";
      @Element(name = "TRADETYPEDESC",required = false)
      private String tradeTypeDesc = "null";

      public final String getTradeTypeDesc() {
         return this.tradeTypeDesc;
      }

      @Element(name = "EQUITYSTARTDATE",required = false)
      private String equityStartdate = "null";

      @Element(name = "EQUITYENDDATE",required = false)
      private String equityEnddate = "null";

      public final String getEquityEnddate() {
         return this.equityEnddate;
      }

      @Element(name = "GRANTOBJECT",required = false)
      private String grantObject = "null";
   }
}
