/*
 * Enumerates three selection states: saved, selected and unselected.
 */
package com.quamerel.fei.ui.pages

enum class SelectionState {
    SAVED,
    SELECTED,
    UNSELECTED
}
