/*
 * Presents a donate page with a switch that controls whether the donate entry shows in the side
 * menu. It also has an item that opens the store listing of the paid app.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.openAppPageOnGooglePlayStore
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.settings.showNavDonate
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem

class DonatePage : ListPage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Donate")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    /**
     * The list is set once here. The store item passes a fixed package id rather than this app's
     * own, so it opens the paid app's listing.
     */
    override fun onPageReady(activity: BaseActivity) {
        // The switch's onChange refreshes drawer visibility only when the host is a MainActivity.
        // Under any other activity, the safe cast yields null and no refresh is made.
        adapter.setItems(
            listOf<BaseListItem>(
                SwitchSettingFeedItem(
                    showNavDonate,
                    title = BetterTextBuilder(activity).append("Show donate side menu option"),
                    onChange = {
                        (activity as? MainActivity)?.setDrawerItemVisibility()
                    }
                ),
                ActionableTextListItem(
                    text = BetterTextBuilder(activity).append("Purchase paid version of the app"),
                    description = BetterTextBuilder(activity)
                        .append("No feature is locked behind a pay wall and there is no difference between the free and paid version of the app. Buying the paid version of the app is only for supporting my efforts.")
                        .appendNewParagraph()
                        .append("Some users use the paid version of the app to segregate their browsing behavior."),
                    onClickCallback = {
                        openAppPageOnGooglePlayStore(activity, "com.quamerel.donatechan")
                    }
                ),
            )
        )
    }
}
