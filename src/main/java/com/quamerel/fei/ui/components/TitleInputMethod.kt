package com.quamerel.fei.ui.components

/**
 * Receives the text typed into the action bar's title editor, on every change.
 */
fun interface TitleInputMethod {
    fun onInput(pattern: String)
}
