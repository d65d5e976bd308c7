package com.talnevel.dzgplus.ui.base

import android.app.ProgressDialog
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.talnevel.baselib.base.LifecycleBinder
import com.talnevel.klehb.R
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import io.reactivex.Observable
import pub.devrel.easypermissions.EasyPermissions

/**
 * Base of the app's screens: sets the layout that getLayoutId (or getLayoutRes) names, then runs the
 * hooks in order (intent extras, title bar, views, data), shows and hides the loading dialog, and is
 * the LifecycleProvider that models bind their requests to.
 */
abstract class UenBaseActivity : AppCompatActivity(), LifecycleProvider<Lifecycle.Event> {

    private val lifecycleBinder = LifecycleBinder(this)

    private var loadingDialog: ProgressDialog? = null

    private var viewCache: HashMap<Int, View?>? = null

    protected lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        val layoutId = getLayoutId()
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        readIntentExtras()
        parseIntent()
        initExtras()
        getIntents()
        loadExtras()
        loadIntentData()
        initTitleBar()
        initToolbar()
        init()
        initViews()
        bindViews()
        setupViews()
        initListener()
        initData()
        loadInitData()
        loadContent()
        onPostInit()
    }

    protected open fun getLayoutId(): Int = getLayoutRes()

    protected open fun getLayoutRes(): Int = getLayoutResId()

    protected open fun getLayoutResId(): Int = 0

    protected open fun readIntentExtras() {}

    protected open fun parseIntent() {}

    protected open fun initExtras() {}

    protected open fun getIntents() {}

    protected open fun loadExtras() {}

    protected open fun loadIntentData() {}

    /**
     * The title bar's left button closes the screen, through back(View).
     */
    protected open fun initTitleBar() {
        findViewById<View>(R.id.ivTitleBarLeft)?.setOnClickListener { back(it) }
    }

    protected open fun initToolbar() {}

    protected open fun init() {}

    protected open fun initViews() {}

    protected open fun bindViews() {}

    protected open fun setupViews() {}

    protected open fun initListener() {}

    protected open fun initData() {}

    protected open fun loadInitData() {}

    protected open fun loadContent() {}

    open fun onPostInit() {}

    open fun back(view: View?) {
        finish()
    }

    /**
     * Called before super.onCreate: dark (light = false) or light status-bar icons.
     */
    fun setLightStatusBar(light: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            val flags = decor.systemUiVisibility
            decor.systemUiVisibility = if (light) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    // view lookups, kept by id
    open fun getCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }

    open fun findCachedView(id: Int): View? = getCachedView(id)

    open fun findViewCached(id: Int): View? = getCachedView(id)

    open fun `_$_findCachedViewById`(id: Int): View? = getCachedView(id)

    // loading
    fun showLoading(msg: String? = null, cancelable: Boolean = false) {
        if (isFinishing) return
        val dialog = loadingDialog ?: ProgressDialog(this).also { loadingDialog = it }
        dialog.setMessage(msg ?: getString(R.string.loading))
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(false)
        if (!dialog.isShowing) dialog.show()
    }

    open fun dismissLoading() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    open fun hideLoading() {
        dismissLoading()
    }

    fun showLoadingDialog(msg: String? = null, cancelable: Boolean = false) {
        showLoading(msg, cancelable)
    }

    open fun dismissLoadingDialog() {
        dismissLoading()
    }

    open fun hideLoadingDialog() {
        dismissLoading()
    }

    fun showProgress(msg: String? = null, cancelable: Boolean = false) {
        showLoading(msg, cancelable)
    }

    open fun dismissProgress() {
        dismissLoading()
    }

    open fun hideProgress() {
        dismissLoading()
    }

    fun showDialog(msg: String? = null, cancelable: Boolean = false) {
        showLoading(msg, cancelable)
    }

    open fun showToast(msg: String?) {
        if (!msg.isNullOrEmpty()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    open fun showError(code: Int, level: Int, msg: String) {
        showToast(msg)
    }

    private var permissionCallbacks: EasyPermissions.PermissionCallbacks? = null

    /** Who hears the result of the next runtime-permission request (CallService's dialler). */
    fun setPermissionCallbacks(callbacks: EasyPermissions.PermissionCallbacks?) {
        permissionCallbacks = callbacks
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionCallbacks?.let {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, it)
        }
    }

    override fun onDestroy() {
        dismissLoading()
        viewCache?.clear()
        super.onDestroy()
    }

    // LifecycleProvider
    override fun lifecycle(): Observable<Lifecycle.Event> = lifecycleBinder.lifecycle()

    override fun <T : Any?> bindUntilEvent(event: Lifecycle.Event): LifecycleTransformer<T> =
        lifecycleBinder.bindUntilEvent(event)

    override fun <T : Any?> bindToLifecycle(): LifecycleTransformer<T> = lifecycleBinder.bindToLifecycle()
}
