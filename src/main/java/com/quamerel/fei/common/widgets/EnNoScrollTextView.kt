package com.quamerel.fei.common.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that never scrolls its own content. A link movement method makes a text view
 * scrollable, so a drag on a clamped comment would shift its lines out of view; here the text
 * stays put while its links still take taps.
 */
class EnNoScrollTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // scrollBy and the movement method's scrolling both end here.
    override fun scrollTo(x: Int, y: Int) {}

    // Selecting or tapping text would otherwise scroll the touched line into view.
    override fun bringPointIntoView(offset: Int): Boolean = false
}
