package com.quamerel.fei.common.cards

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/**
 * Draws its text on a rounded background, as a tag. The span takes the width of its text, so the
 * spaces around a tag's text become the tag's padding.
 */
class CoolBackgroundColorSpan(
    private val backgroundColor: Int,
    private val textColor: Int,
    private val radius: Float
) : ReplacementSpan() {

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // A line holding only this span would otherwise get no height.
        fm?.let {
            val metrics = paint.fontMetricsInt
            it.top = metrics.top
            it.ascent = metrics.ascent
            it.descent = metrics.descent
            it.bottom = metrics.bottom
        }
        return paint.measureText(text, start, end).roundToInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val oldColor = paint.color
        val rect = RectF(x, top.toFloat(), x + paint.measureText(text, start, end), bottom.toFloat())
        paint.color = backgroundColor
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
        // The paint is shared with the rest of the line.
        paint.color = oldColor
    }
}
