/*
 * Click listener that dismisses the BottomDialog passed to its constructor; LoginActivity attaches
 * it to the login-type dialog's cancel button.
 */
package com.talnevel.dzgplus.ui.account.login

import android.view.View
import com.talnevel.dzgplus.widget.dialog.BottomDialog

class HideDialogClickListener(private val dialog: BottomDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        hide()
    }

    private fun hide() {
        dialog.dismiss()
    }
}
