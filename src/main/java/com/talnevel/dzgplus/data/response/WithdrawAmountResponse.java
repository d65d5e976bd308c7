/*
 * Maps an EPOSPROTOCOL reply holding an amount, a maximum amount and a list of content items. Both
 * amounts stay strings as sent, and the nested Contents type reads each list entry.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict is left at Simple XML's default of true. An element in the reply that neither this class
 * nor ApiResult maps therefore makes deserialization fail.
 */
@Root(name = "EPOSPROTOCOL")
public final class WithdrawAmountResponse extends ApiResult {

    @Element(name = "AMOUNT",required = false)
    private String amount;

    @Element(name = "MAXAMOUNT",required = false)
    private String maxAmount;

    @ElementList(name = "CONTENTS",required = false)
    private List<Contents> contents;


    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final String getMaxAmount() {
        return maxAmount;
    }

    public final void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public final List<Contents> getContents() {
        return contents;
    }

    public final void setContents(List<Contents> contents) {
        this.contents = contents;
    }

    /**
     * Each entry under CONTENTS is read into one of these. Its CONTENT child carries the text,
     * which is null if absent.
     */
    @Root(name = "CONTENT",strict = false)
    public static final class Contents {

        @Element(name = "CONTENT",required = false)
        private String content;

        public final String getContent() {
            return content;
        }

        public final void setContent(String content) {
            this.content = content;
        }
    }
}
