package com.quamerel.fei.common.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view for a card's metadata line (file type, size, dimensions). It is a plain text view;
 * the type names that role in the card layouts and in BaseCardView.
 */
class DataTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr)
