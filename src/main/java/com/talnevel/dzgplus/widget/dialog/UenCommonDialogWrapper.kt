/*
 * Builds a dialog through a Kotlin DSL. uenDialog runs the caller's block on a new wrapper, then
 * dialogBuild copies each field onto a new UenCommonDialog. The dialog is added to the activity's
 * support fragment manager under a fixed tag. If activity was never set, nothing is shown.
 */
package com.talnevel.dzgplus.widget.dialog

import android.support.v4.app.FragmentActivity
import android.text.SpannableString

class UenCommonDialogWrapper{
    var title:String = ""
    var confirm:String = "确认"
    var cancel:String? = null
    var content:String = ""
    var spannableContent:SpannableString = SpannableString("")
    var cancelAllow:Boolean = false
    var isBold:Boolean = false
    var isCancelable:Boolean = true
    var activity : FragmentActivity? = null
    /**
     * Both callbacks default to empty lambdas, so a button with no handler set does nothing.
     */
    internal var _confirmClick:()->Unit = {}
    internal var _cancelClick:()->Unit = {}

    fun confirmClick(confirm:()->Unit){
        _confirmClick=confirm
    }

    fun cancelClick(cancel:()->Unit){
        _cancelClick=cancel
    }
}

private fun dialogBuild(wrapper: UenCommonDialogWrapper){
    val dialog=UenCommonDialog()
    dialog.title=wrapper.title
    dialog.confirm=wrapper.confirm
    dialog.cancel=wrapper.cancel
    dialog.content=wrapper.content
    dialog.spannableContent=wrapper.spannableContent
    dialog.confirmClick=wrapper._confirmClick
    dialog.cancelClick=wrapper._cancelClick
    dialog.cancelAllow=wrapper.cancelAllow
    dialog.isBold=wrapper.isBold
    dialog.isCancelable=wrapper.isCancelable
    wrapper.activity?.let {
        it.supportFragmentManager?.apply {
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state.
            this.beginTransaction()?.add(dialog,"s")?.commitAllowingStateLoss()
        }
    }

}

fun uenDialog(init: UenCommonDialogWrapper.()->Unit){
    val wrap=UenCommonDialogWrapper()
    wrap.init()
    dialogBuild(wrap)
}
