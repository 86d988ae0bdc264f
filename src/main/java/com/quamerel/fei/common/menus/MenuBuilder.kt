/*
 * Collects titled, icon-bearing menu options with their click handlers in the order they are
 * added, then renders them into an Android options menu. Each add method appends one
 * MenuOption-handler pair through getNewOptions and returns the same builder, so calls chain and
 * their order fixes the on-screen order. buildMainMenuWith keeps the first two options as menu
 * items and folds the rest into a "More Options" entry that opens a bottom sheet through
 * MenuActivity. buildWith then clears the menu, adds tinted items whose ids are their positions,
 * and returns a MenuHandler mapping those ids to handlers. Nothing here ever removes entries from
 * the builder's list, so options added after a build appear only on the next build.
 */
package com.quamerel.fei.common.menus

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.ColorInt
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MenuActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.images.isGif
import com.quamerel.fei.common.images.isImage
import com.quamerel.fei.common.images.isVideo
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.MediaAsset

/**
 * Holds the activity the "More Options" bottom sheet is shown from; the builder keeps no reference
 * to any Menu after building.
 */
class MenuBuilder(val activity: BaseActivity) {
    /**
     * Insertion order is display order: the first two pairs become menu items 0 and 1, and every
     * pair from position 2 on goes to the bottom sheet.
     */
    private val optionList = ArrayList<Pair<MenuOption, () -> Unit>>()

    /**
     * Returns the same backing list rather than a copy, typed as read-only, so it also shows
     * options added later.
     */
    val options: List<Pair<MenuOption, () -> Unit>>
        get() = optionList

    /**
     * The default icon color is read from the current color theme on each call, so a theme change
     * takes effect on the next rebuild.
     */
    fun buildMainMenuWith(
        menu: Menu,
        @ColorInt iconColor: Int = getColorTheme().actionBarIcon
    ): MenuHandler {
        // Options past the first two are moved into a "More Options" bottom sheet
        var newList = optionList.take(2)
        // drop returns a new list, so the bottom sheet keeps only the options present at build
        // time; e.g. with five options the sheet gets the last three, and the menu shows two items
        // plus "More Options".
        val restOptions = optionList.drop(2)

        // With two or fewer options no overflow entry is added; exactly three options still yield
        // a sheet holding only the third.
        if (restOptions.isNotEmpty()) {
            newList += listOf(MenuOption("More Options", R.drawable.round_more_vert_24) to {
                // Runs when the overflow item is tapped, passing the captured remaining options
                // and this builder's activity to MenuActivity.
                MenuActivity.showBottomSheetMenu(activity, restOptions)
            }
            )
        }

        // A forceShowCount of 3 covers both kept options and the "More Options" entry, so every
        // item built here asks for action-bar placement if there is room.
        return buildWith(menu, groupId = 0, forceShowCount = 3, iconColor = iconColor, options = newList)
    }

    /**
     * Options must already be in final order, because each option's list index becomes its menu
     * item id.
     */
    private fun buildWith(
        menu: Menu,
        groupId: Int,
        forceShowCount: Int,
        @ColorInt iconColor: Int,
        options: List<Pair<MenuOption, () -> Unit>>
    ): MenuHandler {
        // Clearing first means that rebuilding into the same Menu replaces its items instead of
        // appending duplicates.
        menu.clear()

        // Pre-sized to the option count; each mapping step both adds the menu item and yields an
        // id-to-handler pair.
        val menuEntries = options.mapIndexedTo(
            ArrayList<Pair<Int, () -> Unit>>(options.size)
        ) { index: Int, currentEntry ->
            val menuOption = currentEntry.first
            val menuOptionAction = currentEntry.second

            // The item id is the list index, so ids 0, 1, 2 match the keys handed to MenuHandler.
            menu.add(groupId, index, 0, menuOption.title)
                .apply {
                    setIcon(menuOption.icon)
                    // The icon stays null if no drawable was loaded, hence the safe call; SRC_ATOP
                    // paints iconColor over the drawable's visible pixels and keeps its
                    // transparency, giving a single-color glyph.
                    icon?.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)

                    // Items below forceShowCount may go to the action bar; the others get only the
                    // collapse flag, which asks for no action-bar placement, so Android puts them
                    // in the overflow menu.
                    if (index < forceShowCount) {
                        setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                    } else {
                        setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
                    }
                }

            // Indices are unique, so toMap loses no entries.
            index to menuOptionAction
        }.toMap()

        // MenuHandler receives only the id-to-action map; the Menu itself is not kept.
        return MenuHandler(menuEntries)
    }

    /**
     * Copies the other builder's pairs after this builder's own and leaves the other builder
     * unchanged; the handler lambdas are shared, not duplicated, and returning this lets more
     * options follow.
     */
    fun appendMenu(builder: MenuBuilder): MenuBuilder {
        this.optionList.addAll(builder.optionList)
        return this
    }

    fun addReplyOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Reply", R.drawable.round_edit_24, handler)
    }

    fun addPostThreadOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Create Thread", R.drawable.round_edit_24, handler)
    }

    fun addSaveOption(
        card: Card,
        handler: () -> Unit
    ): MenuBuilder {
        // The title depends on the card's media kind; e.g. a video card gives "Save Video", and a
        // card matching no kind gives "Save File".
        return getNewOptions("Save ${getImageTypeName(card)}", R.drawable.round_download_24, handler)
    }

    fun addSearchOption(
        card: Card,
        handler: () -> Unit
    ): MenuBuilder {
        return getNewOptions("Search ${getImageTypeName(card)}", R.drawable.round_search_24, handler)
    }

    fun addDownloadOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Download", R.drawable.round_download_24, handler)
    }

    fun addAlbumSettingOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Album Settings", R.drawable.round_settings_24, handler)
    }

    fun addGallerySettingOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Gallery Settings", R.drawable.round_settings_24, handler)
    }

    fun addSaveFilesOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Save files", R.drawable.round_check_24, handler)
    }

    fun addClearSelectionsOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Clear Selections", R.drawable.round_radio_button_unchecked_24, handler)
    }

    fun addSelectAllOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Select All", R.drawable.round_check_circle_24, handler)
    }

    fun addInvertSelectionsOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Invert Selections", R.drawable.round_contrast_24, handler)
    }

    fun addCloseSelectionOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Close selection", R.drawable.round_close_24, handler)
    }

    fun addCancelBatchDownloadOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Cancel Batch Download", R.drawable.round_close_24, handler)
    }

    /**
     * The two overloads build the same "Share ..." title from either a Card or a MediaAsset
     * through the matching getImageTypeName.
     */
    fun addShareOption(card: Card, handler: () -> Unit): MenuBuilder {
        return getNewOptions("Share ${getImageTypeName(card)}", R.drawable.round_share_24, handler)
    }

    fun addShareOption(file: MediaAsset, handler: () -> Unit): MenuBuilder {
        return getNewOptions("Share ${getImageTypeName(file)}", R.drawable.round_share_24, handler)
    }

    fun addArchiveOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("View Archive", R.drawable.round_book_24, handler)
    }

    fun addOpenLinkOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Open Link", R.drawable.round_open_in_browser_24, handler)
    }

    fun addShareLinkOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Share Link", R.drawable.round_share_24, handler)
    }

    fun addCopyLinkOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Copy Link", R.drawable.round_content_copy_24, handler)
    }

    fun addBlockThreadOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Block/Hide Thread", R.drawable.round_visibility_off_24, handler)
    }

    fun addReportOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Report", R.drawable.round_report_24, handler)
    }

    fun addRemoveBookmarkOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Remove Bookmark", R.drawable.round_bookmark_24, handler)
    }

    fun addBookmarkOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Bookmark", R.drawable.round_bookmark_border_24, handler)
    }

    /**
     * Uses the same filled and outline bookmark icons as the bookmark pair above, so only the
     * title tells these entries apart.
     */
    fun addRemoveIsAuthoredOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Unmark as My Post", R.drawable.round_bookmark_24, handler)
    }

    fun addIsAuthorOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Mark as My Post", R.drawable.round_bookmark_border_24, handler)
    }

    /**
     * Both tracking entries share one history icon; only the title differs.
     */
    fun addRemoveTrackingOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Remove Tracking", R.drawable.round_history_24, handler)
    }

    fun addTrackingOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Track Comment", R.drawable.round_history_24, handler)
    }

    fun addFeedConfigOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Feed Settings", R.drawable.round_settings_24, handler)
    }

    fun addSearchFeedOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Search Feed", R.drawable.round_search_24, handler)
    }

    fun addRefreshOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Refresh", R.drawable.round_refresh_24, handler)
    }

    fun addSelectBoardOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Add Board", R.drawable.round_add_24, handler)
    }

    fun addManageBoardsOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Manage Boards", R.drawable.round_edit_24, handler)
    }

    fun addVideoSettingsOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Video Settings", R.drawable.round_settings_24, handler)
    }

    fun addShowAllBoardsSettingsOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Boards Settings", R.drawable.round_settings_24, handler)
    }

    fun addFullViewOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Full View", R.drawable.round_fullscreen_24, handler)
    }

    fun addSeeCommentOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("See Comment", R.drawable.round_comment_24, handler)
    }

    fun addCloseSearchOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Close Search", R.drawable.round_close_24, handler)
    }

    fun addConfirmSaveLocationOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Confirm save location", R.drawable.round_check_24, handler)
    }

    fun addClearBlockedThreadOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Clear Blocked Threads", R.drawable.round_delete_forever_24, handler)
    }

    fun addClearHistoryOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Clear History", R.drawable.round_delete_forever_24, handler)
    }

    fun addClearBookmarkOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Clear All Bookmarks", R.drawable.round_delete_forever_24, handler)
    }

    fun addClearPostsAndRepliesOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Clear All My Posts", R.drawable.round_delete_forever_24, handler)
    }

    fun addDeleteHistoryCardOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Remove History", R.drawable.round_delete_forever_24, handler)
    }

    fun addSaveFeedSettingsOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Save Settings", R.drawable.round_check_24, handler)
    }

    fun addScrollToTopOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Scroll to Top", R.drawable.round_arrow_upward_24, handler)
    }

    fun addScrollToNewCommentOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Scroll to New", R.drawable.round_arrow_downward_24, handler)
    }

    fun addScrollToBottomOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Scroll to Bottom", R.drawable.round_arrow_downward_24, handler)
    }

    /**
     * The title follows the asset's media kind, e.g. "Delete Gif" for a gif asset.
     */
    fun addDeleteImageOption(asset: MediaAsset, handler: () -> Unit): MenuBuilder {
        return getNewOptions("Delete ${getImageTypeName(asset)}", R.drawable.round_delete_forever_24, handler)
    }

    fun addGestureTooltipOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Gestures", R.drawable.round_gesture_24, handler)
    }

    fun addFilterGalleryOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Filter Gallery", R.drawable.round_filter_list_24, handler)
    }

    fun addShowFilteredImagesOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("View Filtered Images", R.drawable.round_visibility_24, handler)
    }

    fun addHideFilteredImagesOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Hide Filtered Images", R.drawable.round_visibility_off_24, handler)
    }

    fun addMoveSavedFileOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Move Saved File", R.drawable.round_folder_open_24, handler)
    }

    fun addViewAlbumOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("View Album", R.drawable.round_photo_library_24, handler)
    }

    fun addShowHiddenThreadsOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("View Blocked/Hidden", R.drawable.round_visibility_off_24, handler)
    }

    fun addUnblockThreadOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Unblock/Unhide Thread", R.drawable.round_visibility_24, handler)
    }

    fun addDeleteFilterOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Delete Filter", R.drawable.round_delete_forever_24, handler)
    }

    fun addFeedFilterOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Add Feed Filter", R.drawable.round_add_24, handler)
    }

    fun addViewRepliesOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("View Replies", R.drawable.round_comment_24, handler)
    }

    fun addCloseInput(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Close input", R.drawable.round_close_24, handler)
    }

    fun addPinCardOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Pin to Top", R.drawable.round_push_pin_24, handler)
    }

    fun addUnpinCardOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Unpin From Top", R.drawable.round_remove_circle_outline_24, handler)
    }

    /**
     * Unlike the tracking pair, the enable and disable entries use different icons.
     */
    fun addEnableBookmarkAutoUpdate(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Enable Auto Update", R.drawable.round_refresh_24, handler)
    }

    fun addDisableBookmarkAutoUpdate(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Disable Auto Update", R.drawable.round_update_disabled_24, handler)
    }

    fun addCopyRawResponseOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Copy Response", R.drawable.round_content_copy_24, handler)
    }

    fun addManageCommentFilters(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Manage Filters", R.drawable.round_filter_list_24, handler)
    }

    fun addSetToDefaultOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Set Theme to Default", R.drawable.round_undo_24, handler)
    }

    fun addCopyColorThemeOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Copy Color Theme", R.drawable.round_content_copy_24, handler)
    }

    fun addExportColorThemeOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Export Color Theme", R.drawable.round_download_24, handler)
    }

    fun addImportColorThemeOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Import Color Theme", R.drawable.round_upload_24, handler)
    }

    fun addAddColorThemeOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Add Color Theme", R.drawable.round_add_24, handler)
    }

    fun addDeleteColorThemeOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Delete Color Theme", R.drawable.round_delete_forever_24, handler)
    }

    fun addShowTipForWebSubmissionOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Show Usage Info", R.drawable.round_visibility_24, handler)
    }

    fun addHideTipForWebSubmissionOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Hide Usage Info", R.drawable.round_visibility_off_24, handler)
    }

    fun addShowSubmissionWebpageOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Show Webpage", R.drawable.round_visibility_24, handler)
    }

    fun addRefreshWebSubmissionPageOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Reset Page", R.drawable.round_refresh_24, handler)
    }

    fun addPostContentOption(handler: () -> Unit): MenuBuilder {
        return getNewOptions("Post Content", R.drawable.round_check_24, handler)
    }

    /**
     * No duplicate check is made: adding the same option twice shows two entries with separate
     * ids. Returning this lets every add method be chained.
     */
    private fun getNewOptions(title: String, icon: Int, handler: () -> Unit): MenuBuilder {
        val menuOpt = MenuOption(title, icon)
        optionList.add(menuOpt to handler)

        return this
    }

    private fun getImageTypeName(card: Card): String {
        // Branches are tested top to bottom and the first true one wins, so a card matching both
        // isImage and isGif is named "Image"; a card matching none falls back to "File".
        return when {
            card.isImage() -> { "Image" }
            card.isGif()   -> { "Gif"   }
            card.isVideo() -> { "Video" }
            else           -> { "File"  }
        }
    }

    /**
     * Uses the same ordering and fallback as the Card overload, applied through the MediaAsset
     * checks.
     */
    private fun getImageTypeName(asset: MediaAsset): String {
        return when {
            asset.isImage() -> { "Image" }
            asset.isGif()   -> { "Gif"   }
            asset.isVideo() -> { "Video" }
            else            -> { "File"  }
        }
    }
}
