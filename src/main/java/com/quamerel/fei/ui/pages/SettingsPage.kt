/*
 * Builds the settings hub as a single list. Three rows open their own settings pages through
 * openSettingsPage, and one row opens the save settings in a dialog list. The board settings come
 * last, inline with their own header. openSettingsPage turns a PageType into a page context with
 * Source.FEI and hands it to the activity to open.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem

/**
 * Settings hub opened from the drawer. Each entry opens one of the settings pages; the board
 * settings are short enough to sit here directly.
 */
class SettingsPage : ListPage() {
    /**
     * The title is plain text with no counts or state.
     */
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Settings")
    }

    /**
     * An empty builder, so the hub has no page menu options.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        // The Saving Files row opens a DialogListPage titled "Save Settings" instead of a page,
        // passing getImageSettingListItems and a callback that does nothing. The board items are
        // joined with + after the four rows, so they always come last. Passing true gives them a
        // Boards header.
        val items = listOf<BaseListItem>(
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Feed"),
                BetterTextBuilder(activity).append("Feed filters, bottom buttons, auto refresh, long press action, history and pinned tag."),
                onClickCallback = {
                    openSettingsPage(activity, PageType.SETTINGS_FEED)
                }
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Images and Videos"),
                BetterTextBuilder(activity).append("Media viewer, thumbnail carousel, saving by long press and video playback."),
                onClickCallback = {
                    openSettingsPage(activity, PageType.SETTINGS_IMAGE)
                }
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Appearances"),
                BetterTextBuilder(activity).append("Thumbnail size, text sizes and image opacity."),
                onClickCallback = {
                    openSettingsPage(activity, PageType.SETTINGS_APPEARANCES)
                }
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Saving Files"),
                BetterTextBuilder(activity).append("Save directory, file names and sub-directories."),
                onClickCallback = {
                    DialogListPage.openDialogListPage(
                        activity,
                        "Save Settings",
                        getImageSettingListItems(activity)
                    ) {}
                }
            )
        ) + getShowAllBoardsSettingsListItems(activity, true)

        // The items are rebuilt on each onPageReady call and replace whatever the adapter held
        // before.
        adapter.setItems(items)
    }

    /**
     * Only the page type and Source.FEI are set on the builder; no board or thread is given to the
     * opened page.
     */
    private fun openSettingsPage(activity: BaseActivity, pageType: PageType) {
        activity.openPage(PageContextBuilder(pageType, Source.FEI).build())
    }
}
