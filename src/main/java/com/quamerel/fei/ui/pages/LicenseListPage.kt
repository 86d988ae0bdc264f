/*
 * Builds its rows once per created view: a header, then one expandable row for each name from
 * getLicenseFiles. A click on a row toggles it between collapsed and expanded, based on whether
 * its description is set. The license text is read only when a row opens.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.getLicense
import com.quamerel.fei.common.helpers.getLicenseFiles
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.shared.Icon

/**
 * Lists the licenses of the libraries the app uses, one row per ".license" file in the licenses
 * assets directory. A row expands to show the license text, the same way the contact page's
 * questions do.
 */
class LicenseListPage : ListPage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Licenses")
    }

    /**
     * The menu is empty, so this page offers no options.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        val items = mutableListOf<BaseListItem>(
            HeaderListItem(BetterTextBuilder(activity).append("Open Source Licenses"))
        )
        // Rows follow the order in which getLicenseFiles returns the names.
        items.addAll(getLicenseFiles(activity).map { name -> getItem(activity, name) })

        adapter.setItems(items)
    }

    /**
     * Each row starts collapsed, with no description and a right arrow.
     */
    private fun getItem(activity: BaseActivity, name: String): ActionableTextListItem {
        return ActionableTextListItem(
            BetterTextBuilder(activity)
                .append(name),
            null,
            icon = Icon(R.drawable.round_keyboard_arrow_right_24),
            onClickCallback = {
                if (it.description != null) {
                    // Collapsing drops the text, so it is read again the next time the row opens.
                    it.description = null
                    it.icon = Icon(R.drawable.round_keyboard_arrow_right_24)
                } else {
                    // A license that cannot be read still expands, showing a fixed message instead
                    // of the text.
                    val license = getLicense(activity, name) ?: "License text could not be read."
                    it.description = BetterTextBuilder(activity)
                        .append(license)
                    it.icon = Icon(R.drawable.round_keyboard_arrow_down_24)
                }

                it.notifyItemChange()
            },
            isExpandable = true
        )
    }
}
