package com.quamerel.fei.common.menus

/**
 * Runs the action of a built menu item, keyed by the item id MenuBuilder gave it.
 */
class MenuHandler(private val entries: Map<Int, () -> Unit>) {
    /**
     * Ids that are not in this menu, such as the home button, do nothing.
     */
    fun onOptionClick(itemId: Int) {
        entries[itemId]?.invoke()
    }
}
