/*
 * Pairs card-voucher presenter requests with the single view callback that receives the parsed
 * equity list.
 */
package com.talnevel.dzgplus.ui.main.cardvoucher

import com.talnevel.baselib.base.IBaseView

interface RedPacketContract {

    interface Presenter{

        fun getEquityList(params: String)

        fun recordShopEquityId(params: String, block:()->Unit)

    }

    interface View : IBaseView{

        fun showListData(data: CardVoucherResponse)
    }

}
