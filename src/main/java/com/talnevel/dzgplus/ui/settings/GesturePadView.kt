package com.talnevel.dzgplus.ui.settings

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Nine dots in a 3x3 grid. A finger drawn across them gives the pattern as the dot numbers in the
 * order they were touched ("0" top left to "8" bottom right), handed over when the finger lifts.
 */
class GesturePadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var onPatternDrawn: ((String) -> Unit)? = null
    /** Whether the path between the dots is drawn (the settings' gesture-trail switch). */
    var showTrail = true

    private val chosen = ArrayList<Int>()
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val onPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xFF, 0x8A, 0x00); strokeWidth = 8f }

    private fun centerX(i: Int) = width * (i % 3 * 2 + 1) / 6f
    private fun centerY(i: Int) = height * (i / 3 * 2 + 1) / 6f
    private fun radius() = minOf(width, height) / 12f

    private fun dotAt(x: Float, y: Float): Int? = (0..8).firstOrNull {
        val dx = x - centerX(it)
        val dy = y - centerY(it)
        dx * dx + dy * dy <= radius() * radius() * 2.25f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> chosen.clear()
            MotionEvent.ACTION_UP -> {
                val pattern = chosen.joinToString("")
                chosen.clear()
                invalidate()
                onPatternDrawn?.invoke(pattern)
                return true
            }
        }
        val dot = dotAt(event.x, event.y)
        if (dot != null && dot !in chosen) {
            chosen.add(dot)
            invalidate()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0..8) {
            canvas.drawCircle(centerX(i), centerY(i), radius(), if (i in chosen) onPaint else dotPaint)
        }
        if (showTrail) {
            for (k in 1 until chosen.size) {
                canvas.drawLine(centerX(chosen[k - 1]), centerY(chosen[k - 1]), centerX(chosen[k]), centerY(chosen[k]), onPaint)
            }
        }
    }
}
