package com.talnevel.dzgplus.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast
import com.talnevel.baselib.base.LazyFragment
import com.talnevel.klehb.R

/**
 * Tab fragment base: builds its content lazily (onCreateViewInit / onCreateContent / initView, the
 * names the subclasses use), reports resume and destroy, and shows a loading dialog.
 */
abstract class LoadingFragment : LazyFragment() {

    private var loadingDialog: ProgressDialog? = null

    override fun onLazyCreate(savedState: Bundle?) {
        super.onLazyCreate(savedState)
        onCreateViewInit(savedState)
        onCreateContent(savedState)
        initView(savedState)
    }

    protected open fun onCreateViewInit(savedInstanceState: Bundle?) {}

    protected open fun onCreateContent(savedInstanceState: Bundle?) {}

    protected open fun initView(savedInstanceState: Bundle?) {}

    override fun onLazyLoad() {
        super.onLazyLoad()
        onFragmentResume()
    }

    protected open fun onFragmentResume() {}

    protected open fun onFragmentDestroy() {}

    /**
     * Loads the content again (pull to refresh, retry).
     */
    open fun onReload() {}

    open fun unregisterEventBus() {}

    open fun showLoading() {
        showLoadingDialog()
    }

    fun showLoading(msg: String? = null) {
        showLoadingDialog(msg)
    }

    fun showLoadingDialog(msg: String? = null) {
        val context = activity ?: return
        val dialog = loadingDialog ?: ProgressDialog(context).also { loadingDialog = it }
        dialog.setMessage(msg ?: getString(R.string.loading))
        dialog.setCanceledOnTouchOutside(false)
        if (!dialog.isShowing) dialog.show()
    }

    open fun hideLoading() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    open fun closeLoading() {
        hideLoading()
    }

    open fun showLoadError() {
        hideLoading()
    }

    /** The content could not be loaded: the loading dialog goes and a notice says so. */
    fun showError() {
        hideLoading()
        showToast(getString(R.string.load_error))
    }

    open fun showToast(msg: String?) {
        val context = activity ?: return
        if (!msg.isNullOrEmpty()) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    open fun clearViewCache() {}

    open fun clearCache() {}

    override fun onDestroyView() {
        hideLoading()
        clearViewCache()
        clearCache()
        super.onDestroyView()
    }

    /**
     * A closing screen (finishing) pauses at once, but may be destroyed only after the next screen has
     * posted its events: its tabs leave the event bus when it pauses.
     */
    override fun onPause() {
        super.onPause()
        if (activity?.isFinishing == true) release()
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    private var released = false

    private fun release() {
        if (released) return
        released = true
        unregisterEventBus()
        onFragmentDestroy()
    }
}
