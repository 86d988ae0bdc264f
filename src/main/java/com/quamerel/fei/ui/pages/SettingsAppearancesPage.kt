/*
 * Builds the appearance settings page as one flat list of rows. Section headers and an explanatory
 * note are static text, and each slider row is bound to a stored setting for thumbnail size, card
 * text sizes or image opacity. The list order below is the order shown on screen, and it is handed
 * to the adapter in one call once the page is ready.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.settings.commentHeaderTextSize
import com.quamerel.fei.common.settings.commentTextSize
import com.quamerel.fei.common.settings.feedThumbnailAlpha
import com.quamerel.fei.common.settings.galleryThumbnailAlpha
import com.quamerel.fei.common.settings.mediaAssetViewerImageAlpha
import com.quamerel.fei.common.settings.thumbnailImageSize
import com.quamerel.fei.common.settings.threadHeaderTextSize
import com.quamerel.fei.common.settings.threadTextSize
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.SliderSettingListItem
import com.quamerel.fei.ui.list.TextListItem

class SettingsAppearancesPage: ListPage() {
    override fun getFragmentName(activity: BaseActivity) = BetterTextBuilder(activity)
        .append("Appearances")

    /**
     * A MenuBuilder with no options added, so this page has no extra menu entries.
     */
    override fun getMenuOptions(activity: BaseActivity) = MenuBuilder(activity)

    override fun onPageReady(activity: BaseActivity) {
        // Each SliderSettingListItem takes a setting, two integers and a lambda that turns the
        // current value v into the row label; for example, thumbnailImageSize with v = 120 reads
        // "Thumbnail image size: 120dp, ...".
        val items = listOf(
            HeaderListItem(text = BetterTextBuilder(activity)
                .append("Thumbnail Size")
            ),
            SliderSettingListItem(
                thumbnailImageSize, 60, 200, { v ->
                    BetterTextBuilder(activity)
                        .append("Thumbnail image size: ${v}dp, (does not affect catalog card image)")
                }
            ),
            HeaderListItem(text = BetterTextBuilder(activity)
                .append("Card Text Size")
            ),
            SliderSettingListItem(
                commentHeaderTextSize, 8, 24, { v ->
                    BetterTextBuilder(activity).append("Comment header text size: ${v}sp")
                }
            ),
            SliderSettingListItem(
                commentTextSize, 8, 24, { v ->
                    BetterTextBuilder(activity).append("Comment text size: ${v}sp")
                }
            ),
            SliderSettingListItem(
                threadHeaderTextSize, 8, 24, { v ->
                    BetterTextBuilder(activity).append("Thread header text size: ${v}sp")
                }
            ),
            SliderSettingListItem(
                threadTextSize, 8, 24, { v ->
                    BetterTextBuilder(activity).append("Thread text size: ${v}sp")
                }
            ),
            HeaderListItem(text = BetterTextBuilder(activity)
                .append("Image and Thumbnail Opacity")
            ),
            TextListItem(BetterTextBuilder(activity).append("When using dark mode, reducing opacity can reduce image brightness.")),
            SliderSettingListItem(
                feedThumbnailAlpha, 50, 100, { v ->
                    BetterTextBuilder(activity).append("Feed thumbnail opacity: ${v}%")
                }
            ),
            SliderSettingListItem(
                mediaAssetViewerImageAlpha, 50, 100, { v ->
                    BetterTextBuilder(activity).append("Media viewer image opacity: ${v}%")
                }
            ),
            SliderSettingListItem(
                galleryThumbnailAlpha, 50, 100, { v ->
                    BetterTextBuilder(activity).append("Saved image gallery opacity: ${v}%")
                }
            )
        )

        // setItems receives the whole list at once, so the rows shown are replaced by exactly
        // these items.
        adapter.setItems(items)
    }
}
