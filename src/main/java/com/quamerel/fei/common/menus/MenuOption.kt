package com.quamerel.fei.common.menus

import androidx.annotation.DrawableRes

/**
 * Title and icon of one menu entry; its action travels beside it in MenuBuilder's pairs.
 */
class MenuOption(val title: String, @DrawableRes val icon: Int)
