/*
 * Loads bank branches through CardModel and hands them to the view as a list sorted by pinyin. A
 * fetch shows loading until a result or error arrives, and success passes the branch list to
 * convertSortModel. convertSortModel does the conversion and sorting on a background thread and
 * posts the list back on the UI thread.
 */
package com.talnevel.dzgplus.ui.account

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.CardModel
import com.talnevel.dzgplus.data.response.BankBranchResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.widget.sortlistview.CharacterParser
import com.talnevel.dzgplus.widget.sortlistview.PinyinComparator
import com.talnevel.dzgplus.widget.sortlistview.SortModel
import io.reactivex.disposables.Disposable
import java.util.Collections
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ChooseBankBranchPresenter(view: ChooseBankBranchContract.View, activity: UenBaseActivity) : BasePresenter<ChooseBankBranchContract.View, UenBaseActivity>(view, activity), ChooseBankBranchContract.Presenter {

    /**
     * Lazy, so the model is built on the first fetch, using the activity cast as its lifecycle
     * provider.
     */
    private val bankCardModel by lazy { CardModel(activity as LifecycleProvider<Any>) }
    private val pinyinComparator by lazy { PinyinComparator() }
    private val characterParser by lazy { CharacterParser.getInstance() }

    override fun getBankBranchList(params: String) {
        bankCardModel.getBankBranchList(params, object : UenDataResponseListener<BankBranchResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: BankBranchResponse) {
                view?.closeLoading()
                convertSortModel(t.list)
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.closeLoading()
            }
        })
    }

    override fun convertSortModel(data: List<BankBranchResponse.BranchInfo>?) {

        // A null list goes straight to the view as null, with no background work.
        if(data == null){
            view?.showBankBranchList(null)
            return
        }

        // doAsync keeps pinyin conversion and sorting off the UI thread, and uiThread delivers the
        // sorted list back to the view.
        doAsync {
            val list = convert(data, characterParser)
            Collections.sort(list, pinyinComparator)
            uiThread {
                view?.showBankBranchList(list)
            }
        }
    }

    private fun convert(data: List<BankBranchResponse.BranchInfo>, characterParser: CharacterParser): ArrayList<SortModel> {

        val sortList = ArrayList<SortModel>()

        data.forEach {

            val name = it.bankName
            val no = it.bankNo
            // A branch with a null bankName throws here.
            val pinyin = characterParser.getSelling(it.bankName!!)// 汉字转换成拼音
            // An empty pinyin string makes substring(0, 1) throw.
            val sortString = pinyin.substring(0, 1).uppercase()
            // Example: pinyin "zhaoshang" gives "Z", while a leading digit such as "1" fails the
            // A–Z match and becomes "#".
            val sortLetters = if (sortString.matches("[A-Z]".toRegex())) sortString.uppercase() else "#"
            val sortModel = SortModel(name, no, sortLetters)
            sortList.add(sortModel)

        }

        return sortList
    }

}
