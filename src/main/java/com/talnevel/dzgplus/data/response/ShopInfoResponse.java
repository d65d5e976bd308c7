/*
 * Maps an EPOSPROTOCOL XML reply onto a ShopDetail, a list of AuthDetail entries, an AccountCard
 * and two merge strings, alongside whatever ApiResult maps. Simple XML fills the fields by
 * reflection. Every element is optional, so any missing one leaves its field null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip elements in the reply that no field here or in ApiResult
 * maps.
 */
@Root(name = "EPOSPROTOCOL",strict = false)
public final class ShopInfoResponse extends ApiResult {

    @Element(name = "SHOPDETAIL",required = false)
    private ShopDetail shopDetail;

    /**
     * The CERTIFICDETALS wrapper holds the list entries. If the wrapper is absent the field stays
     * null rather than an empty list.
     */
    @ElementList(name = "CERTIFICDETALS",required = false)
    private List<AuthDetail> authInfo;

    @Element(name = "ACCOUNTID",required = false)
    private AccountCard accountCard;

    @Element(name = "MERGEACCOUNT",required = false)
    private String mergeaccount;

    /**
     * Both merge values are kept as the raw text sent; nothing here parses them as numbers.
     */
    @Element(name = "MERGEAMOUNT",required = false)
    private String mergeAmount;

    public final AccountCard getAccountCard() {
        return accountCard;
    }

    public final void setAccountCard(AccountCard accountCard) {
        this.accountCard = accountCard;
    }

    public final List<AuthDetail> getAuthInfo() {
        return authInfo;
    }

    public final void setAuthInfo(List<AuthDetail> authInfo) {
        this.authInfo = authInfo;
    }

    public final ShopDetail getShopDetail() {
        return shopDetail;
    }

    public final void setShopDetail(ShopDetail shopDetail) {
        this.shopDetail = shopDetail;
    }

    public final String getMergeaccount() {
        return mergeaccount;
    }

    public final void setMergeaccount(String mergeaccount) {
        this.mergeaccount = mergeaccount;
    }

    public final String getMergeAmount() {
        return mergeAmount;
    }

    public final void setMergeAmount(String mergeAmount) {
        this.mergeAmount = mergeAmount;
    }
}
