/*
 * Pairs a view that receives branch entries as a SortModel list, or null, with a presenter that
 * fetches branches by a string parameter and converts them.
 */
package com.talnevel.dzgplus.ui.account

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.BankBranchResponse
import com.talnevel.dzgplus.widget.sortlistview.SortModel

interface ChooseBankBranchContract {

    interface View : IBaseView{
        fun showBankBranchList(data: ArrayList<SortModel>?)
    }

    interface Presenter{
        fun getBankBranchList(params: String)
        fun convertSortModel(data: List<BankBranchResponse.BranchInfo>?)
    }

}
