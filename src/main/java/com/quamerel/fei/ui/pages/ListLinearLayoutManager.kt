package com.quamerel.fei.ui.pages

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical list layout whose scrolling a list item can pause, e.g. while the user drags inside
 * the item.
 */
class ListLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    private var isScrollEnabled = true

    fun enableScrolling() {
        isScrollEnabled = true
    }

    fun disableScrolling() {
        isScrollEnabled = false
    }

    override fun canScrollVertically(): Boolean = isScrollEnabled && super.canScrollVertically()
}
