package com.talnevel.dzgplus.ui.base

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.just.agentweb.AgentWeb
import com.talnevel.klehb.R

/**
 * A screen showing the H5 page that getUrl names, under the title bar, through AgentWeb in the
 * WebLayout container; Back goes back in the page before it closes the screen.
 */
abstract class BaseWebActivity : UenBaseActivity() {

    var agentWeb: AgentWeb? = null
        private set

    abstract fun getUrl(): String

    override fun getLayoutId(): Int = R.layout.activity_base_web

    /** The screen's root: title bar and page. */
    fun getContentView(): View = findViewById<View>(R.id.llWebRoot)!!

    override fun init() {
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<FrameLayout>(R.id.flWebContainer),
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            .useDefaultIndicator()
            .setWebLayout(WebLayout(this))
            .createAgentWeb()
            .ready()
            .go(getUrl())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (agentWeb?.handleKeyEvent(keyCode, event) == true) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        agentWeb?.destroy()
        super.onDestroy()
    }

    companion object {
        val TAG: String = BaseWebActivity::class.java.simpleName
    }
}
