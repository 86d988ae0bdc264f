package com.quamerel.fei.common.widgets

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Link movement method that handles touches on links only. Other touches are left to the view,
 * so the text does not scroll under a drag and taps beside a link reach the view's own click
 * listener.
 */
class EnLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false
        }

        val layout = widget.layout ?: return false
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val line = layout.getLineForVertical(y)
        // A touch right of the line's end would otherwise map onto the line's last character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false
        }
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        if (buffer.getSpans(offset, offset, ClickableSpan::class.java).isEmpty()) {
            return false
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        private var instance: EnLinkMovementMethod? = null

        @JvmStatic
        fun getInstance(): EnLinkMovementMethod {
            return instance ?: EnLinkMovementMethod().also { instance = it }
        }
    }
}
