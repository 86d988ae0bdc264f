/*
 * Builds the feed settings screen as one flat list of rows and hands it to the adapter. The rows
 * are a link to the filter list page, switches, radio groups, checkboxes and a slider, each bound
 * to a setting key from the settings package, plus one row that edits the pinned tag text through
 * a dialog. The setting rows are given their keys and are not touched again from here. The pinned
 * tag row is the only one this page changes later: it gets a rebuilt description each time its
 * edit dialog is dismissed.
 */
package com.quamerel.fei.ui.pages

import android.text.InputType
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.getTag
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.parseTime
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.autoRefresh
import com.quamerel.fei.common.settings.autoRefreshWaitTime
import com.quamerel.fei.common.settings.enableThreadLocationTracking
import com.quamerel.fei.common.settings.fabLocationPreference
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.highlightCardOnInteraction
import com.quamerel.fei.common.settings.onThreadCardLongPress
import com.quamerel.fei.common.settings.saveReadHistory
import com.quamerel.fei.common.settings.shouldFixHistoryCardInPlaceWhenClicked
import com.quamerel.fei.common.settings.showAlbumFab
import com.quamerel.fei.common.settings.showCommentAndImageComment
import com.quamerel.fei.common.settings.showEditFab
import com.quamerel.fei.common.settings.showFeedGoToNewFab
import com.quamerel.fei.common.settings.showRefreshFab
import com.quamerel.fei.common.settings.showScrollDownFab
import com.quamerel.fei.common.settings.showScrollUpFab
import com.quamerel.fei.common.settings.showSearchFab
import com.quamerel.fei.common.settings.showSpoilers
import com.quamerel.fei.common.settings.syncFeedWithImageViewer
import com.quamerel.fei.common.settings.titleSearchEngine
import com.quamerel.fei.common.settings.useTitleSearchEngine
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.CheckBoxSettingListItem
import com.quamerel.fei.ui.list.EnumRadioSettingOption
import com.quamerel.fei.ui.list.InputListItem
import com.quamerel.fei.ui.list.RadioSettingListItem
import com.quamerel.fei.ui.list.SliderSettingListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem
import com.quamerel.fei.ui.list.TextListItem
import com.quamerel.fei.ui.list.shared.Icon

// Setting Page: Thread and comment feed settings
class SettingsFeedPage : ListPage() {
    /**
     * Builds a new BetterTextBuilder from the activity on every call, holding only the text Feed.
     */
    override fun getFragmentName(activity: BaseActivity) = BetterTextBuilder(activity).append("Feed")

    /**
     * Returns a MenuBuilder with nothing appended, so this page adds no menu options of its own.
     */
    override fun getMenuOptions(activity: BaseActivity) = MenuBuilder(activity)

    /**
     * The rows go to setItems in the order written below. Dividers are turned off to group rows.
     * The text row that introduces the bottom button checkboxes and every checkbox except scroll
     * down have no divider, so the group closes only after scroll down. The auto refresh switch
     * also drops its divider, so it sits with the wait time slider. That slider holds 1 to 30, and
     * its label passes time * 30 to parseTime, so the argument runs from 30 to 900 in steps of 30.
     * For example, a slider value of 4 gives parseTime(120). The filter row opens a FILTER_LIST
     * page with Source.FEI through activity.openPage.
     */
    override fun onPageReady(activity: BaseActivity) {
        // Fetched once per page setup and shared by the lambda and the dialog below. Both read
        // settings.getPinnedTagText() when they run, not when this line runs. The dialog therefore
        // opens with the latest saved value even after earlier edits. The editor uses
        // saveAtEveryCharacter = true, so setPinnedText is called on each keystroke rather than
        // once on close. For that reason the description refresh is tied to onDismiss and not to a
        // save button. notifyItemChange must follow the description assignment, or the row keeps
        // showing the old tag until the list is rebuilt.
        val settings = getSettings(activity)

        // This lambda is called once while the list is built, to give the pinned tag row its first
        // description. It is called again from the dialog's onDismissCallback. Each call makes a
        // new BetterTextBuilder, so the row's description is replaced, not edited. The text is
        // uppercased here for display only. The editor is seeded with getPinnedTagText() as
        // stored, and setPinnedText gets exactly what the input holds.
        // TYPE_TEXT_FLAG_CAP_CHARACTERS only asks the keyboard for capitals, so text saved in
        // lowercase still shows in capitals in this tag. Each click also builds a new one-item
        // input list for the dialog.
        val pinnedTagDescription = {
            val pinnedTagText = settings.getPinnedTagText().uppercase()
            BetterTextBuilder(activity).append("Pinned thread will have a ").append(
                getTag(pinnedTagText),
                false,
                true
            ).append(" tag denoting that it is pinned.")
        }

        // Variety of thread card feed settings
        adapter.setItems(
            listOf<BaseListItem>(

                // Link to feed filters page
                ActionableTextListItem(
                    BetterTextBuilder(activity).append("Manage feed filters"),
                    BetterTextBuilder(activity).append("Filters can highlight, minimize, and hide cards. Filters can pin threads card to top of page."),
                    onClickCallback = {
                        activity.openPage(PageContextBuilder(PageType.FILTER_LIST, Source.FEI).build())
                    }
                ),

                // Comment and image index setting
                SwitchSettingFeedItem(
                    showCommentAndImageComment,
                    title = BetterTextBuilder(activity).append("Show comment and image index"),
                    description = BetterTextBuilder(activity).append("In a thread page, show an indicator with the comment and image index.")
                ),

                // Highlight card setting
                SwitchSettingFeedItem(
                    highlightCardOnInteraction,
                    title = BetterTextBuilder(activity).append("Highlight card of focus"),
                    description = BetterTextBuilder(activity).append("Highlight the thread card that is the focus of the feed or the last card that you interacted with.")
                ),

                // Sync feed with image viewer setting
                SwitchSettingFeedItem(
                    syncFeedWithImageViewer,
                    title = BetterTextBuilder(activity).append("Sync feed/album with image viewer"),
                    description = BetterTextBuilder(activity).append("After you exit an image viewer page, the feed/album will jump to the last image of your image viewer.")
                ),

                // Show spoilers automatically feed setting
                SwitchSettingFeedItem(
                    showSpoilers,
                    title = BetterTextBuilder(activity).append("Show spoilers automatically"),
                    description = BetterTextBuilder(activity).append("Automatically show spoiler images in cards.")
                ),

                // Fab location radio setting
                RadioSettingListItem(
                    fabLocationPreference,
                    description = BetterTextBuilder(activity).append("Bottom action button location preference"),
                    options = listOf(
                        EnumRadioSettingOption("Left", DefinedValue.LEFT),
                        EnumRadioSettingOption("Right", DefinedValue.RIGHT)
                    )
                ),

                // Fab options text title
                TextListItem(
                    BetterTextBuilder(activity).append("Choose which bottom action buttons to show."),
                    showDivider = false
                ),

                // Search button
                CheckBoxSettingListItem(
                    showSearchFab,
                    text = BetterTextBuilder(activity).append("Show search button"),
                    showBottomDivider = false
                ),

                // Edit button
                CheckBoxSettingListItem(
                    showEditFab,
                    text = BetterTextBuilder(activity).append("Show reply button"),
                    showBottomDivider = false
                ),

                // Refresh button
                CheckBoxSettingListItem(
                    showRefreshFab,
                    text = BetterTextBuilder(activity).append("Show refresh button"),
                    showBottomDivider = false
                ),

                // Album button
                CheckBoxSettingListItem(
                    showAlbumFab,
                    text = BetterTextBuilder(activity).append("Show album button"),
                    showBottomDivider = false
                ),

                // Go to new comment button
                CheckBoxSettingListItem(
                    showFeedGoToNewFab,
                    text = BetterTextBuilder(activity).append("Show go to new button"),
                    description = BetterTextBuilder(activity).append("\"Go to new\" button will be hidden if the thread does not have any new comments."),
                    showBottomDivider = false
                ),

                // Scroll up button
                CheckBoxSettingListItem(
                    showScrollUpFab,
                    text = BetterTextBuilder(activity).append("Show scroll up button"),
                    showBottomDivider = false
                ),

                // Scroll down button
                CheckBoxSettingListItem(
                    showScrollDownFab,
                    text = BetterTextBuilder(activity).append("Show scroll down button")
                ),

                // Auto refresh thread setting
                SwitchSettingFeedItem(
                    autoRefresh,
                    title = BetterTextBuilder(activity).append("Auto refresh comment feed"),
                    description = BetterTextBuilder(activity).append("Periodically refresh comment feed after a fixed amount of time."),
                    showDivider = false
                ),

                // Auto refresh wait time slider
                SliderSettingListItem(
                    autoRefreshWaitTime,
                    minValue = 1,
                    maxValue = 30,
                    getDescription = { time -> BetterTextBuilder(activity).append("Auto refresh wait time: " + parseTime(time * 30)) }
                ),

                // Thread card long press radio
                RadioSettingListItem(
                    onThreadCardLongPress,
                    description = BetterTextBuilder(activity).append("Choose which action to take when you long press on a thread card."),
                    options = listOf(
                        EnumRadioSettingOption("Nothing", DefinedValue.OFF),
                        EnumRadioSettingOption("Open thread album page", DefinedValue.OPEN_ALBUM),
                        EnumRadioSettingOption("Block/Hide thread", DefinedValue.BLOCK_THREAD),
                        EnumRadioSettingOption("Pin to top", DefinedValue.PIN_TO_TOP)
                    )
                ),

                // Toggle title search engine search
                SwitchSettingFeedItem(
                    useTitleSearchEngine,
                    title = BetterTextBuilder(activity).append("Enable browser search for comment title"),
                    description = BetterTextBuilder(activity).append("Clicking on the comment title will open up a browser search for the title.")
                ),

                // Title search engine choice
                RadioSettingListItem(
                    titleSearchEngine,
                    description = BetterTextBuilder(activity).append("Choose the search engine for searching the comment title or highlighted text."),
                    options = listOf(
                        EnumRadioSettingOption("Google", DefinedValue.GOOGLE_ENGINE),
                        EnumRadioSettingOption("Bing", DefinedValue.BING_ENGINE),
                        EnumRadioSettingOption("Duck Duck Go", DefinedValue.DUCK_DUCK_GO_ENGINE),
                        EnumRadioSettingOption("Brave", DefinedValue.BRAVE_ENGINE)
                    )
                ),

                // Track thread scroll location setting
                SwitchSettingFeedItem(
                    enableThreadLocationTracking,
                    title = BetterTextBuilder(activity).append("Save thread scroll location"),
                    description = BetterTextBuilder(activity).append("Remember where you left off in the thread and go back to the same location the next time the thread is opened.")
                ),

                // Track thread history setting
                SwitchSettingFeedItem(
                    saveReadHistory,
                    title = BetterTextBuilder(activity).append("Save thread history"),
                    description = BetterTextBuilder(activity).append("When you open a thread, it will be recorded in the history page.")
                ),

                // Fix history card in place when clicked setting button
                SwitchSettingFeedItem(
                    shouldFixHistoryCardInPlaceWhenClicked,
                    title = BetterTextBuilder(activity).append("Fix history card in place when clicked"),
                    description = BetterTextBuilder(activity).append("When you click a thread card in the history page, do not move it to the top of the history thread feed.")
                ),

                // Pinned text editor
                ActionableTextListItem(
                    BetterTextBuilder(activity).append("Change pinned tag text"),
                    description = pinnedTagDescription(),
                    icon = Icon(R.drawable.round_edit_24),
                    onClickCallback = { item ->
                        val list = listOf(
                            InputListItem(
                                value = settings.getPinnedTagText(),
                                description = BetterTextBuilder(activity).append("Edit the text of the pinned tag. Changes are automatically saved."),
                                hintText = "Pinned tag text",
                                onValueChangeCallback = {
                                    settings.setPinnedText(it)
                                },
                                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                            )
                        )

                        DialogListPage.openDialogListPage(
                            activity,
                            "Edit Pinned Tag Text",
                            list,
                            onDismissCallback = {
                                item.description = pinnedTagDescription()
                                item.notifyItemChange()
                            }
                        )
                    }
                )
            )
        )
    }
}
