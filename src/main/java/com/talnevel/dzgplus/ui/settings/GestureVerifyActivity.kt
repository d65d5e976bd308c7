package com.talnevel.dzgplus.ui.settings

import android.widget.TextView
import com.talnevel.dzgplus.global.GestureVerifyType
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.klehb.R
import org.jetbrains.anko.startActivity

/**
 * 验证手势密码 (extra verify_type, a GestureVerifyType). The drawn pattern must match the stored one;
 * for CHANGE the screen then goes on to draw the new pattern.
 */
class GestureVerifyActivity : UenBaseActivity() {

    override fun getLayoutId(): Int = R.layout.settings_activity_gesture

    override fun init() {
        val verifyType = intent.getIntExtra("verify_type", GestureVerifyType.CHANGE)
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "验证手势密码"
        val tip = findViewById<TextView>(R.id.tvGestureTip)
        tip.text = "请绘制原解锁图案"
        val pad = findViewById<GesturePadView>(R.id.gesturePad)
        pad.showTrail = AppPrefs.isGestureTrailOn
        pad.onPatternDrawn = { pattern ->
            if (pattern != AppPrefs.gesture) {
                tip.text = "手势密码错误，请重新绘制"
            } else {
                if (verifyType == GestureVerifyType.CHANGE) {
                    startActivity<GestureEditActivity>()
                }
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
