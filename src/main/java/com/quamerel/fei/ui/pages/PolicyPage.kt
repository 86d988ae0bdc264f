/*
 * Shows the terms of use and a note on where user data is kept, as a fixed list of items. It sets
 * a title for the page and a menu with no options. Once the page is ready, it fills the list with
 * a header and text pair for each section.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.TextListItem

/**
 * The terms of use, opened from the About page. The terms are the ones the compose page asks the
 * user to accept before posting.
 */
class PolicyPage : ListPage() {
    /**
     * Builds a new title from the given activity on each call. The list content is set separately
     * in onPageReady.
     */
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Terms of User Policy")
    }

    /**
     * Nothing is added to the builder, so this page contributes no menu options of its own.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    /**
     * Replaces the adapter's items with a single setItems call. Each section is a HeaderListItem
     * followed by one TextListItem. Inside the first text item, appendNewParagraph splits the
     * three rules into separate paragraphs of the same item.
     */
    override fun onPageReady(activity: BaseActivity) {
        adapter.setItems(
            listOf<BaseListItem>(
                HeaderListItem(BetterTextBuilder(activity).append("Terms of Use")),
                TextListItem(
                    BetterTextBuilder(activity)
                        .append("You will not upload, post, discuss, request, or link to anything that violates local or United State law.")
                        .appendNewParagraph()
                        .append("You will immediately cease and not continue to access the app if you are under the age of 18.")
                        .appendNewParagraph()
                        .append("You will not post or request personal information.")
                ),
                HeaderListItem(BetterTextBuilder(activity).append("Your Data")),
                TextListItem(
                    BetterTextBuilder(activity)
                        .append("Bookmarks, posts, history, filters, themes and settings are kept on this device. They leave it only when you export them from the App Data page.")
                )
            )
        )
    }
}
