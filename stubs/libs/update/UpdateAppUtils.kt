// Stand-in for UpdateAppUtils (teprinciple) update.UpdateAppUtils: holds what the caller sets and opens the update dialog.
package update

import android.content.Intent
import listener.Md5CheckResultListener
import listener.OnBtnClickListener
import model.UiConfig
import model.UpdateConfig
import util.GlobalContextProvider

/**
 * Chained setters store the update settings and listeners on this one object; update() then starts
 * the dialog activity as a new task from the global context, and does nothing when there is none.
 */
object UpdateAppUtils {

    internal var apkUrl: String = ""
    internal var updateTitle: CharSequence = ""
    internal var updateContent: CharSequence = ""
    internal var config = UpdateConfig()
    internal var uiConfig = UiConfig()
    internal var md5CheckResultListener: Md5CheckResultListener? = null
    internal var onCancelBtnClickListener: OnBtnClickListener? = null

    fun apkUrl(apkUrl: String): UpdateAppUtils { this.apkUrl = apkUrl; return this }

    fun updateTitle(title: CharSequence): UpdateAppUtils { updateTitle = title; return this }

    fun updateContent(content: CharSequence): UpdateAppUtils { updateContent = content; return this }

    fun updateConfig(config: UpdateConfig): UpdateAppUtils { this.config = config; return this }

    fun uiConfig(uiConfig: UiConfig): UpdateAppUtils { this.uiConfig = uiConfig; return this }

    fun setMd5CheckResultListener(listener: Md5CheckResultListener?): UpdateAppUtils {
        md5CheckResultListener = listener
        return this
    }

    fun setCancelBtnClickListener(listener: OnBtnClickListener?): UpdateAppUtils {
        onCancelBtnClickListener = listener
        return this
    }

    /** Opens the update dialog (an activity hosting an AlertDialog). */
    fun update() {
        val context = GlobalContextProvider.getGlobalContext() ?: return
        val intent = Intent(context, UpdateAppActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /** Drops the listeners, which hold the caller's activity. */
    fun release() {
        md5CheckResultListener = null
        onCancelBtnClickListener = null
    }

    @JvmStatic
    fun getInstance() = this
}
