/*
 * initData builds the branch query from the parent_bank_code and city_name extras, each falling
 * back to an empty string when absent, and hands it to the presenter. The presenter answers
 * through showBankBranchList, which refills branches. The adapter and the click listener both
 * index that same list, so the position of a tapped row reads the branch that the row shows.
 * Loading calls are forwarded to the base activity's loader.
 */
package com.talnevel.dzgplus.ui.account

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.global.TransCode
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.widget.sortlistview.SortModel
import com.talnevel.klehb.R

/**
 * 选择支行: started for result (request code 100) by the receiving-card screen with the province,
 * city and county names and the parent bank code; lists the bank's branches in the city sorted by
 * pinyin and answers the one tapped as "branchname" and "branchcode".
 */
class ChooseBankBranchActivity : UenBaseActivity(), ChooseBankBranchContract.View {

    private val presenter by lazy { ChooseBankBranchPresenter(this, this) }
    /**
     * Only cleared and refilled, never replaced, so the adapter and the click listener keep
     * reading the same list object.
     */
    private val branches = ArrayList<SortModel>()
    private val adapter = BranchAdapter()

    override fun getLayoutId() = R.layout.account_activity_choose_bank_branch

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).setText(R.string.choose_bank_branch_title)
        val list = findViewById<ListView>(R.id.lvBankBranch)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val branch = branches[position]
            setResult(Activity.RESULT_OK, Intent().putExtra("branchname", branch.name).putExtra("branchcode", branch.no))
            finish()
        }
    }

    override fun initData() {
        presenter.getBankBranchList(ParamServiceProvider.instance.getParamService().queryBankBranch(TransCode.TRANSE_GET_BRANCHBANK,
                intent.getStringExtra("parent_bank_code") ?: "", intent.getStringExtra("city_name") ?: ""))
    }

    /**
     * A null list empties the rows rather than keeping the old ones; notifyDataSetChanged then
     * redraws with the new count.
     */
    override fun showBankBranchList(data: ArrayList<SortModel>?) {
        branches.clear()
        data?.let { branches.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    override fun showLoading() {
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }

    /** A branch per row; the index letter heads the first row of each letter. */
    private inner class BranchAdapter : BaseAdapter() {
        override fun getCount() = branches.size

        override fun getItem(position: Int) = branches[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Rows are reused when the list passes a convertView, so every field below is set
            // again, including the letter's visibility.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_bank_branch, parent, false)
            val branch = branches[position]
            val letter = view.findViewById<TextView>(R.id.tvBranchLetter)
            letter.text = branch.sortLetters
            // The letter shows on the first row and wherever it differs from the row above:
            // letters A, A, B give visible, gone, visible. Rows are grouped only if they arrive in
            // letter order; otherwise a letter shows again each time it recurs.
            letter.visibility = if (position == 0 || branches[position - 1].sortLetters != branch.sortLetters) View.VISIBLE else View.GONE
            view.findViewById<TextView>(R.id.tvBranchName).text = branch.name
            return view
        }
    }
}
