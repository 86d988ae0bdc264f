package com.quamerel.fei.common.helpers

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ClickableTextHandler(private val textHandler: () -> Unit) : ClickableSpan() {
    override fun onClick(view: View) {
        textHandler()
    }

    override fun updateDrawState(paint: TextPaint) {
        // Drops ClickableSpan's default underline, so only isUnderlined adds one.
        paint.isUnderlineText = false
    }
}
