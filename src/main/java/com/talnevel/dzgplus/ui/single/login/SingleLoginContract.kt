/*
 * Login screen contract: the presenter fetches a token id and logs in, and the view receives the
 * token, the login outcome or an account-state failure.
 */
package com.talnevel.dzgplus.ui.single.login

import com.talnevel.baselib.base.IBaseView

interface SingleLoginContract {

    interface View : IBaseView {

        fun showTokenId(tokenId: String)

        fun loginResult(valid: Boolean)

        fun userLoginFreeze()

        fun userLoginInvalid()

    }

    interface Presenter {

        fun tokenId(params: String)

        fun login(params: String, pwd: String)

    }

}
