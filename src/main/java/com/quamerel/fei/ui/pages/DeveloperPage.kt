/*
 * Builds a development settings list with two switches, bound to the dev mode and experimental
 * feature settings, and three actions that reset stored remote-config and tooltip state. Each
 * action confirms with a snackbar. The list is set once in onPageReady, and the page adds no menu
 * options.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.services.RemoteConfig
import com.quamerel.fei.common.settings.enableExperimentalFeatures
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.isDevModeEnabled
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem

class DeveloperPage : ListPage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Developer's Page")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        adapter.setItems(
            listOf<BaseListItem>(
                SwitchSettingFeedItem(
                    isDevModeEnabled,
                    title = BetterTextBuilder(activity).append("Enable dev mode")
                ),
                SwitchSettingFeedItem(
                    enableExperimentalFeatures,
                    title = BetterTextBuilder(activity).append("Enable Experimental Features")
                ),
                ActionableTextListItem(
                    text = BetterTextBuilder(activity).append("Reset remote config"),
                    onClickCallback = {
                        getSettings(activity).apply {
                            // The remote config, its fetch time and the last shown remote message
                            // id are reset together. This leaves a default config with no fetch
                            // time and no message recorded as shown.
                            setRemoteConfig(RemoteConfig())
                            setLastRemoteConfigFetchedTime(0)
                            setLastShownRemoteMessageId(0)
                        }

                        showSnackBar(activity, "Reset done")
                    }
                ),
                ActionableTextListItem(
                    text = BetterTextBuilder(activity).append("Reset update notification"),
                    onClickCallback = {
                        getSettings(activity).apply {
                            // Each reset action writes through getSettings and then shows the same
                            // confirmation, whether or not anything was stored before.
                            resetVersionToolTip()
                        }

                        showSnackBar(activity, "Reset done")
                    }
                ),
                ActionableTextListItem(
                    text = BetterTextBuilder(activity).append("Reset message from developer"),
                    onClickCallback = {
                        getSettings(activity).apply {
                            // Clears only the developer-message tooltip state; the other settings
                            // reset above are untouched.
                            resetShowMessageFromDeveloperTooltip()
                        }

                        showSnackBar(activity, "Reset done")
                    }
                ),
            )
        )
    }
}
