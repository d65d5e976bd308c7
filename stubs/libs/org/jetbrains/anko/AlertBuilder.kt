// Stand-in for anko-commons AlertBuilder: the dialog builder that alert { } configures.
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context

    var title: CharSequence
    var message: CharSequence

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)

    fun build(): D
    fun show(): D
}
