package com.talnevel.dzgplus.ui.settings

import android.widget.TextView
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.klehb.R

/**
 * 设置手势密码: the pattern is drawn twice; when both agree it is stored for the logged-in phone and
 * the screen ends with RESULT_OK (the settings screen then turns the gesture lock on).
 */
class GestureEditActivity : UenBaseActivity() {

    private var firstPattern: String? = null

    override fun getLayoutId(): Int = R.layout.settings_activity_gesture

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "设置手势密码"
        val tip = findViewById<TextView>(R.id.tvGestureTip)
        tip.text = "请绘制解锁图案"
        findViewById<GesturePadView>(R.id.gesturePad).onPatternDrawn = { pattern ->
            val first = firstPattern
            when {
                pattern.length < 4 -> tip.text = "至少连接4个点，请重新绘制"
                first == null -> {
                    firstPattern = pattern
                    tip.text = "请再次绘制解锁图案"
                }
                first != pattern -> {
                    firstPattern = null
                    tip.text = "与上次绘制不一致，请重新绘制"
                }
                else -> {
                    AppPrefs.gesture = pattern
                    showToast("手势密码设置成功")
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }
}
