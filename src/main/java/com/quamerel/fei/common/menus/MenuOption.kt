package com.quamerel.fei.common.menus

/**
 * Title and icon of one menu entry; its action travels beside it in MenuBuilder's pairs.
 */
class MenuOption(val title: String, val icon: Int)
