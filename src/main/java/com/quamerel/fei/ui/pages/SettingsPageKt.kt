/*
 * Builds lists of setting items for save files, video playback and the board list, each as a new
 * list on every call using the given activity. Most items are bound to a setting key and store the
 * user's choice themselves. The save directory input is the exception: it writes through its
 * callback to the scoped or legacy location, whichever was in use when the list was built. The
 * JvmName annotation makes the JVM class SettingsPageKt instead of the name derived from the file
 * name.
 */
@file:JvmName("SettingsPageKt")

package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.assets.shouldUseScoopedDir
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.avoidDuplicateFiles
import com.quamerel.fei.common.settings.filenameToUseWhenSaving
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.loopVideoPlayer
import com.quamerel.fei.common.settings.playVideoAudioWhenReadyPreference
import com.quamerel.fei.common.settings.playVideoWhenReadyPreference
import com.quamerel.fei.common.settings.saveFileInBoardSubdir
import com.quamerel.fei.common.settings.saveFileInThreadSubDir
import com.quamerel.fei.common.settings.saveGifInSubDir
import com.quamerel.fei.common.settings.saveJpgInSubDir
import com.quamerel.fei.common.settings.saveMp4InSubDir
import com.quamerel.fei.common.settings.savePngInSubDir
import com.quamerel.fei.common.settings.saveSubdirectoryOrder
import com.quamerel.fei.common.settings.saveWebmInSubDir
import com.quamerel.fei.common.settings.showNsfwBoards
import com.quamerel.fei.common.settings.showVideoControllerWhenReadyPreference
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.CheckBoxSettingListItem
import com.quamerel.fei.ui.list.EnumRadioSettingOption
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.InputListItem
import com.quamerel.fei.ui.list.RadioSettingListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem
import com.quamerel.fei.ui.list.TextListItem

/**
 * Where and how saved files are written: the save directory, duplicates, file names and the
 * sub-directories that SaveHelper builds.
 */
fun getImageSettingListItems(activity: BaseActivity): List<BaseListItem> {
    // Read once. The input's starting value and both setters go through this same settings object.
    val settings = getSettings(activity)
    // Scoped and legacy storage keep separate locations, and SaveHelper reads the one in use
    val isScoped = shouldUseScoopedDir()

    // The short text item and the jpg to webm boxes hide their dividers, so the intro line and the
    // five file-type boxes read as one group. Only mp4 keeps its bottom divider to close that
    // group. The six order options cover every arrangement of board, thread and type, one
    // DefinedValue each.
    return listOf(
        InputListItem(
            value = if (isScoped) settings.getScoopedStorageLocation() else settings.getSaveLocation(),
            hintText = "Save directory",
            onValueChangeCallback = {
                if (isScoped) {
                    // isScoped is captured when the list is built, so writes go to the location
                    // the value was read from. With isScoped true, a typed path becomes the scoped
                    // location and the legacy one is left untouched.
                    settings.setScoopedStorageLocation(it)
                } else {
                    // Legacy path: only the save location changes, and the scoped location keeps
                    // its value.
                    settings.setSaveLocation(it)
                }
            }
        ),
        SwitchSettingFeedItem(
            avoidDuplicateFiles,
            title = BetterTextBuilder(activity).append("Do not save a file that already exists"),
            description = BetterTextBuilder(activity).append("Skip saving when the target file is already in the save directory.")
        ),
        RadioSettingListItem(
            filenameToUseWhenSaving,
            description = BetterTextBuilder(activity).append("Name of the saved file"),
            options = listOf(
                EnumRadioSettingOption("File id", DefinedValue.SAVE_USING_ID),
                EnumRadioSettingOption("Original filename", DefinedValue.SAVE_USING_FILENAME),
                EnumRadioSettingOption("File id and original filename", DefinedValue.SAVE_USING_ID_AND_FILENAME)
            )
        ),
        SwitchSettingFeedItem(
            saveFileInBoardSubdir,
            title = BetterTextBuilder(activity).append("Save files in board sub-directories")
        ),
        RadioSettingListItem(
            saveFileInThreadSubDir,
            description = BetterTextBuilder(activity).append("Save files in thread sub-directories"),
            options = listOf(
                EnumRadioSettingOption("Off", DefinedValue.OFF),
                EnumRadioSettingOption("Thread id", DefinedValue.ON),
                EnumRadioSettingOption("Thread id and title", DefinedValue.ON_WITH_THREAD_TITLE)
            )
        ),
        TextListItem(
            BetterTextBuilder(activity).append("Save these file types in their own sub-directory."),
            showDivider = false
        ),
        CheckBoxSettingListItem(saveJpgInSubDir, text = BetterTextBuilder(activity).append("jpg"), showBottomDivider = false),
        CheckBoxSettingListItem(savePngInSubDir, text = BetterTextBuilder(activity).append("png"), showBottomDivider = false),
        CheckBoxSettingListItem(saveGifInSubDir, text = BetterTextBuilder(activity).append("gif"), showBottomDivider = false),
        CheckBoxSettingListItem(saveWebmInSubDir, text = BetterTextBuilder(activity).append("webm"), showBottomDivider = false),
        CheckBoxSettingListItem(saveMp4InSubDir, text = BetterTextBuilder(activity).append("mp4")),
        RadioSettingListItem(
            saveSubdirectoryOrder,
            description = BetterTextBuilder(activity).append("Order of the sub-directories"),
            options = listOf(
                EnumRadioSettingOption("Board / Thread / Type", DefinedValue.SAVE_DIR_ORDER_BOARD_THREAD_TYPE),
                EnumRadioSettingOption("Board / Type / Thread", DefinedValue.SAVE_DIR_ORDER_BOARD_TYPE_THREAD),
                EnumRadioSettingOption("Thread / Board / Type", DefinedValue.SAVE_DIR_ORDER_THREAD_BOARD_TYPE),
                EnumRadioSettingOption("Thread / Type / Board", DefinedValue.SAVE_DIR_ORDER_THREAD_TYPE_BOARD),
                EnumRadioSettingOption("Type / Board / Thread", DefinedValue.SAVE_DIR_ORDER_TYPE_BOARD_THREAD),
                EnumRadioSettingOption("Type / Thread / Board", DefinedValue.SAVE_DIR_ORDER_TYPE_THREAD_BOARD)
            )
        )
    )
}

/**
 * Video player behaviour. "Remember last choice" (MANUAL) makes the player reuse what the user last
 * chose in the viewer, which Settings stores separately.
 */
fun getVideoManagementSettingsListItems(activity: BaseActivity): List<BaseListItem> {
    // A new option list for each item, since an option may keep per-item state
    val options = {
        listOf(
            EnumRadioSettingOption("Always", DefinedValue.ON),
            EnumRadioSettingOption("Never", DefinedValue.OFF),
            EnumRadioSettingOption("Remember last choice", DefinedValue.MANUAL)
        )
    }

    // Starts with a Videos header. Each radio item calls options() and gets its own three new
    // EnumRadioSettingOption objects with the same labels and values. The loop switch needs no
    // options.
    return listOf(
        HeaderListItem(BetterTextBuilder(activity).append("Videos")),
        RadioSettingListItem(
            playVideoWhenReadyPreference,
            description = BetterTextBuilder(activity).append("Play video when it is ready"),
            options = options()
        ),
        RadioSettingListItem(
            playVideoAudioWhenReadyPreference,
            description = BetterTextBuilder(activity).append("Play video audio when it is ready"),
            options = options()
        ),
        RadioSettingListItem(
            showVideoControllerWhenReadyPreference,
            description = BetterTextBuilder(activity).append("Show video controller when it is ready"),
            options = options()
        ),
        SwitchSettingFeedItem(
            loopVideoPlayer,
            title = BetterTextBuilder(activity).append("Loop videos")
        )
    )
}

/**
 * Board list settings, shown in the Explore page's "Boards Settings" dialog (without a header) and
 * on the settings hub (with one).
 */
fun getShowAllBoardsSettingsListItems(activity: BaseActivity, showHeader: Boolean): List<BaseListItem> {
    // A mutable list, so the header can be added conditionally before the switch.
    val items = mutableListOf<BaseListItem>()
    // With showHeader false, the result holds only the NSFW switch. With true, it holds two items,
    // header first.
    if (showHeader) {
        items.add(HeaderListItem(BetterTextBuilder(activity).append("Boards")))
    }
    // The switch is bound to the showNsfwBoards key, so toggling it is stored by the item.
    items.add(
        SwitchSettingFeedItem(
            showNsfwBoards,
            title = BetterTextBuilder(activity).append("Show NSFW boards"),
            description = BetterTextBuilder(activity).append("List boards that are not safe for work when searching and adding boards.")
        )
    )
    // Returned as a read-only List type, though the object is the same mutable list built above.
    return items
}
