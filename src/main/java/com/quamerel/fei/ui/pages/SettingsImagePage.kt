/*
 * Builds the images and videos settings screen as one list. It holds a preload slider, six
 * switches and a radio group for the action taken from the prompt shown after a file is saved,
 * each bound to a setting key. After them come the rows returned by
 * getVideoManagementSettingsListItems for the same activity. The list is put together once in
 * onPageReady and handed to the adapter, and the rows read and write their own setting keys.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.filterForRelevantCommentsInSidePanel
import com.quamerel.fei.common.settings.longPressOnFileToSave
import com.quamerel.fei.common.settings.longPressOnThumbnailToSave
import com.quamerel.fei.common.settings.mediaViewerOffScreenPageLimit
import com.quamerel.fei.common.settings.onFileSaveSnackBarOption
import com.quamerel.fei.common.settings.saveMediaViewerPosition
import com.quamerel.fei.common.settings.showThumbnailCarousel
import com.quamerel.fei.common.settings.snapCarouselThumbnailToFocus
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.EnumRadioSettingOption
import com.quamerel.fei.ui.list.RadioSettingListItem
import com.quamerel.fei.ui.list.SliderSettingListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem

// Settings for image fragments
class SettingsImagePage : ListPage() {
    /**
     * Builds a new BetterTextBuilder from the activity on every call, holding the text Images and
     * Videos.
     */
    override fun getFragmentName(activity: BaseActivity) = BetterTextBuilder(activity).append("Images and Videos")

    /**
     * Returns a MenuBuilder with nothing appended, so this page adds no menu options of its own.
     */
    override fun getMenuOptions(activity: BaseActivity) = MenuBuilder(activity)

    /**
     * The activity is used only to build row texts and to fetch the video rows; unlike the feed
     * page, nothing here calls getSettings.
     */
    override fun onPageReady(activity: BaseActivity) {
        // The slider allows 0 to 5 and its description prints the raw value, so the lowest setting
        // reads preloads: 0 and the highest reads preloads: 5. The two long press switches pass
        // only a title and no description argument. The plus joins this list with the video
        // management items before setItems runs, so the video rows come after the file save radio.
        // It also means setItems is called once with the whole list. The radio maps its four
        // labels to SHOW_ALL_OPTIONS, DELETE_FILE, MOVE_FILE_TO_FAVORITE and
        // MOVE_FILE_TO_ALTERNATIVE_FAVORITE.
        adapter.setItems(
            listOf<BaseListItem>(

            // Number of additional images to preload setting
            SliderSettingListItem(
                mediaViewerOffScreenPageLimit,
                minValue = 0,
                maxValue = 5,
                getDescription = { value ->
                    BetterTextBuilder(activity).append("The number of additional images the image viewer preloads: $value")
                }
            ),

            // Retain position in media viewer global setting
            SwitchSettingFeedItem(
                saveMediaViewerPosition,
                title = BetterTextBuilder(activity).append("Save your position in the media viewer"),
                description = BetterTextBuilder(activity).append("Go directly to your last position on the media viewer when you visit the viewer again.")
            ),

            // Show thumbnail carousel at the bottom of the media viewer
            SwitchSettingFeedItem(
                showThumbnailCarousel,
                title = BetterTextBuilder(activity).append("Show thumbnail carousel"),
                description = BetterTextBuilder(activity).append("In an image viewer, a carousel of thumbnail images will appear under the full sized image.")
            ),

            // Align thumbnail in carousel to image focus in the media viewer
            SwitchSettingFeedItem(
                snapCarouselThumbnailToFocus,
                title = BetterTextBuilder(activity).append("Automatically reposition thumbnails"),
                description = BetterTextBuilder(activity).append("Swiping to another image auto-aligns its corresponding thumbnail to the carousel's left.")
            ),

            // Long press on a thumbnail in the carousel saves the file
            SwitchSettingFeedItem(
                longPressOnThumbnailToSave,
                title = BetterTextBuilder(activity).append("Long press on thumbnail to save image")
            ),

            // Long press anywhere in the media viewer to save the file
            SwitchSettingFeedItem(
                longPressOnFileToSave,
                title = BetterTextBuilder(activity).append("Long press on image viewer to save image")
            ),

            // Only show comments related to the image in side panel global setting
            SwitchSettingFeedItem(
                filterForRelevantCommentsInSidePanel,
                title = BetterTextBuilder(activity).append("Filter for relevant comments in side panel"),
                description = BetterTextBuilder(activity).append("When enabled, the right side panel will only show comments related to the image.")
            ),

            // On file save notification option
            RadioSettingListItem(
                onFileSaveSnackBarOption,
                description = BetterTextBuilder(activity).append("Choose the action to perform when you click on the prompt displayed in the message after saving an image."),
                options = listOf(
                    EnumRadioSettingOption("Show all options", DefinedValue.SHOW_ALL_OPTIONS),
                    EnumRadioSettingOption("Delete file", DefinedValue.DELETE_FILE),
                    EnumRadioSettingOption("Move file to favorite", DefinedValue.MOVE_FILE_TO_FAVORITE),
                    EnumRadioSettingOption("Move file to alternative favorite", DefinedValue.MOVE_FILE_TO_ALTERNATIVE_FAVORITE),
                )
            )
        ) + getVideoManagementSettingsListItems(activity)
        )
    }
}
