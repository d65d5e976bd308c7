/*
 * Runs the caller's block on a fresh CallDialog, maps its fields onto a CommonDialog and shows
 * that on the activity's fragment manager under the tag "CallDialog".
 */
package com.talnevel.dzgplus.widget.dialog

/**
 * Shows a confirm dialog described by a CallDialog: each button closes it and runs its action.
 */
object DialogHelper {

    @JvmStatic
    fun show(init: CallDialog.() -> Unit) {
        val spec = CallDialog().apply(init)
        // Without an activity nothing is shown and neither action ever runs.
        val activity = spec.activity ?: return
        val dialog = CommonDialog.newInstance()
        // The cancel button appears only when negativeText is given; a null button text keeps the
        // layout's label.
        dialog.setMessage(spec.content)
            .setShowCancel(spec.negativeText != null)
            .setCancelableOnTouchOutside(spec.canceledOnTouchOutside)
        spec.positiveText?.let { dialog.setConfirmText(it) }
        spec.negativeText?.let { dialog.setCancelText(it) }
        dialog.isCancelable = spec.cancelable
        dialog.setListener(object : CommonDialog.ConfirmListener {
            override fun confirm() {
                // Dismissing here is needed because a set listener stops CommonDialog from closing
                // itself.
                dialog.dismiss()
                spec.onConfirm?.invoke()
            }

            override fun cancel() {
                dialog.dismiss()
                spec.onCancel?.invoke()
            }
        })
        dialog.show(activity.supportFragmentManager, "CallDialog")
    }
}
