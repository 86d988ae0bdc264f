/*
 * Builds two-entry ColorStateLists that give the first colour when checked or focused, the second
 * otherwise.
 */
package com.quamerel.fei.common.helpers

import android.content.res.ColorStateList

/**
 * The negated attribute matches the opposite state, so the second row catches whatever the first
 * misses.
 */
private val checkStates = arrayOf(
    intArrayOf(android.R.attr.state_checked),
    intArrayOf(-android.R.attr.state_checked)
)

private val focusStates = arrayOf(
    intArrayOf(android.R.attr.state_focused),
    intArrayOf(-android.R.attr.state_focused)
)

fun getCheckedColor(checkedColor: Int, uncheckedColor: Int): ColorStateList {
    return ColorStateList(
        checkStates,
        intArrayOf(checkedColor, uncheckedColor)
    )
}

fun getFocusedColor(focusedColor: Int, unfocusedColor: Int): ColorStateList {
    return ColorStateList(
        focusStates,
        intArrayOf(focusedColor, unfocusedColor)
    )
}
