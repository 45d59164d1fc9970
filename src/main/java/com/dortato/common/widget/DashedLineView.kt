/*
 * Reads colour, thickness, dash and gap lengths and orientation from XML once in init, and bakes
 * dash and gap into the paint's path effect. On each draw it strokes one path through the centre
 * of the view.
 */
package com.dortato.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.dortato.common.R

/**
 * A dashed line across the view, horizontal by default.
 */
class DashedLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val path = Path()
    private val vertical: Boolean

    init {
        val density = resources.displayMetrics.density
        val ta = context.obtainStyledAttributes(attrs, R.styleable.DashedLineView)
        paint.color = ta.getColor(R.styleable.DashedLineView_dashColor, 0xFFE0E0E0.toInt())
        // Defaults scale with density: at density 3 the stroke is 3 px, the dash 12 px and the gap
        // 9 px.
        paint.strokeWidth = ta.getDimension(R.styleable.DashedLineView_dashThickness, density)
        val dash = ta.getDimension(R.styleable.DashedLineView_dashLength, 4 * density)
        val gap = ta.getDimension(R.styleable.DashedLineView_dashGap, 3 * density)
        // Only the value 1 means vertical; any other value draws horizontally.
        vertical = ta.getInt(R.styleable.DashedLineView_dashOrientation, 0) == 1
        ta.recycle()
        paint.pathEffect = DashPathEffect(floatArrayOf(dash, gap), 0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Clearing the path stops segments from earlier draws or sizes from piling up.
        path.reset()
        if (vertical) {
            path.moveTo(width / 2f, 0f)
            path.lineTo(width / 2f, height.toFloat())
        } else {
            path.moveTo(0f, height / 2f)
            path.lineTo(width.toFloat(), height / 2f)
        }
        canvas.drawPath(path, paint)
    }
}
