/*
 * Declares one nested view, View2, built on BaseView, through which a presenter reports the card
 * screen's results. These are a bank lookup, a card submission, a query, whether an account
 * exists, and card OCR together with the source bitmap.
 */
package com.talnevel.dzgplus.ui.account.card

import android.graphics.Bitmap
import com.talnevel.baselib.base.BaseView
import com.talnevel.dzgplus.data.response.BankInfoResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse

/**
 * The receiving-card screen as BankCardPresenter reports to it.
 */
interface CardContract {
    interface View2 : BaseView {
        fun showBankInfo(t: BankInfoResponse)

        fun onCardInfoSubmitted()

        fun onQuerySuccess()

        fun showAccountExists(showResult: Boolean)

        fun showOcrResult(src: Bitmap, t: UploadOcrImageResponse)
    }
}
