/*
 * Shows the feed display settings that apply to the current page and writes every change straight
 * back to feedConfigStore. When the page becomes ready it records which config URN is active and a
 * JSON snapshot of that config. onRefresh rebuilds the whole list from two groups: a picker
 * choosing between the common config and a page-specific custom config, followed by one item per
 * setting of the active config. currentFeedConfigUrn decides which config is active, and each
 * setting callback changes the loaded entry in place and saves it under the URN captured when the
 * list was built. On pause the active config is serialised again and compared with the snapshot,
 * and the activity is notified only if the URN or the JSON differs.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.core.FeedConfigUrn
import com.quamerel.fei.common.data.store.FeedConfigEntry
import com.quamerel.fei.common.data.store.FeedOrder
import com.quamerel.fei.common.data.store.FeedView
import com.quamerel.fei.common.data.store.commonFeedConfigUrn
import com.quamerel.fei.common.data.store.feedConfigStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.CallbackRadioSettingOption
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.RadioSettingListItem
import com.quamerel.fei.ui.list.SliderSettingListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem

/**
 * A ListPage whose items come entirely from onRefresh; the only state kept between calls is the
 * snapshot taken in onPageReady and read back in onPause.
 */
class FeedConfigPage : ListPage() {
    /**
     * The URN that was active when onPageReady ran. It stays null if the store was absent at that
     * point; if the store is present by onPause, the comparison there then sees a different URN
     * and notifies.
     */
    private var initFeedConfigUrn: FeedConfigUrn? = null
    /**
     * JSON of the active config at page-ready time, or "" when the store or the config is missing,
     * so that onPause has a plain string to compare against.
     */
    private var initFeedConfigString: String = ""

    override fun getFragmentName(activity: BaseActivity) =
        BetterTextBuilder(activity).append("Feed Settings")

    /**
     * The page adds no menu options of its own, so an empty builder is returned.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    /**
     * Takes the before-snapshot for onPause. It uses the same store adapter and toString path as
     * onPause so that equal content produces equal strings.
     */
    override fun onPageReady(activity: BaseActivity) {
        feedConfigStore?.let { feedConfigStore ->
            val feedConfigUrn = currentFeedConfigUrn.also { initFeedConfigUrn = it }
            // Storing the serialised text rather than the entry itself means later in-place edits
            // by the setting callbacks can be detected by content.
            initFeedConfigString = feedConfigStore.getConfig(feedConfigUrn)?.let {
                feedConfigStore.adapter.toJson(it).toString()
            } ?: ""
        }
    }

    /**
     * Replaces every item instead of patching the list. The picker callbacks call this after
     * switching configs so that the setting items are rebound to the new URN and its values.
     */
    override fun onRefresh(activity: BaseActivity) {
        adapter.setItems(mutableListOf<BaseListItem>().also { items ->
            items.addAll(getFeedConfigPickerItems(activity))
            // Adds nothing when the store has no config for the active URN, leaving only the
            // picker on screen.
            items.addAll(getFeedConfigItems(activity))
        })
    }

    /**
     * Decides whether the feed must be rebuilt and notifies the activity before handing off to the
     * base class.
     */
    override fun onPause() {
        feedConfigStore?.let { feedConfigStore ->
            val feedConfigUrn = currentFeedConfigUrn
            // Serialised exactly as in onPageReady, with "" when there is no config, so the two
            // strings can be compared directly.
            val currentFeedConfig = feedConfigStore.getConfig(feedConfigUrn)?.let {
                feedConfigStore.adapter.toJson(it).toString()
            } ?: ""
            // Example: switching from custom to common changes the URN and notifies even if the
            // settings match. Turning "Reverse thread order" on changes the JSON and also
            // notifies. Turning it on and then off again restores the original JSON, so no
            // notification is sent.
            if (feedConfigUrn != initFeedConfigUrn ||
                currentFeedConfig != initFeedConfigString) {
                // If the page is no longer attached to an activity, baseActivity is null and the
                // change goes unreported.
                baseActivity?.notifyFeedConfigChange()
            }
        }
        super.onPause()
    }

    // Falls back to the common config when the page has no stored config of its own.
    private val currentFeedConfigUrn: FeedConfigUrn
        get() {
            // Yields the common URN at the final return when either the store is absent or it
            // returns no URN for this page context.
            feedConfigStore?.let {
                it.getFeedConfigUrn(pageContext)?.let { urn ->
                    return if (feedConfigStore?.getConfig(urn) == null) {
                        commonFeedConfigUrn
                    } else {
                        urn
                    }
                }
            }
            return commonFeedConfigUrn
        }

    /**
     * The selected radio index is 0 for common and 1 for custom, based on the URN at build time.
     * Both callbacks re-read currentFeedConfigUrn when clicked, so choosing the option that is
     * already active does nothing.
     */
    private fun getFeedConfigPickerItems(activity: BaseActivity): List<BaseListItem>
    {
        val feedConfigUrn = currentFeedConfigUrn
        return listOf(
                RadioSettingListItem(
                        if (feedConfigUrn == commonFeedConfigUrn) 0 else 1,
                        listOf(
                                CallbackRadioSettingOption("Common config") {
                                    // Only acts while a custom config is active.
                                    if (currentFeedConfigUrn != commonFeedConfigUrn) {
                                        // Deletes the entry under the URN captured at build time,
                                        // which the guard has just confirmed is the custom one.
                                        // From then on currentFeedConfigUrn resolves to
                                        // commonFeedConfigUrn.
                                        feedConfigStore?.deleteConfig(feedConfigUrn)
                                        // Rebuilds the list so the setting items are re-created
                                        // against the common config; without this their callbacks
                                        // would keep saving to the deleted URN.
                                        onRefresh(activity)
                                    }
                                },
                                CallbackRadioSettingOption("Custom config") {
                                    // Only acts while the common config is active. The custom
                                    // config starts as a field-by-field copy of the common entry,
                                    // stamped with this page's board id and source.
                                    if (currentFeedConfigUrn == commonFeedConfigUrn) {
                                        // If the common config is not stored, nothing is created
                                        // and the picker has no effect.
                                        feedConfigStore?.getConfig(commonFeedConfigUrn)?.let { feedConfigEntry ->
                                            safeLet(
                                                    pageContext.source,
                                                    feedConfigStore?.getCurrentBoardId(pageContext)
                                            ) { sourceValue, boardIdValue ->
                                                val feedConfig = FeedConfigEntry(
                                                        boardIdValue,
                                                        sourceValue,
                                                        feedConfigEntry.feedOrder,
                                                        feedConfigEntry.shouldReverseFeedOrder,
                                                        feedConfigEntry.feedView,
                                                        feedConfigEntry.feedPortraitColumnCount,
                                                        feedConfigEntry.feedLandscapeColumnCount,
                                                        feedConfigEntry.feedPortraitAlbumColumnCount,
                                                        feedConfigEntry.feedLandscapeAlbumColumnCount,
                                                        feedConfigEntry.shouldCropAlbumThumbnailImage,
                                                        feedConfigEntry.showFiledTypeInAlbumView,
                                                        feedConfigEntry.albumThumbnailImageAspectRatio,
                                                        feedConfigEntry.shouldLimitLineCountForCatalogCard,
                                                        feedConfigEntry.catalogCardMaxLineCount,
                                                        feedConfigEntry.shouldLimitLineCountForListCard,
                                                        feedConfigEntry.listCardMaxLineCount,
                                                        feedConfigEntry.shouldLimitLineCountForEnlargedCard,
                                                        feedConfigEntry.enlargedCardMaxLineCount,
                                                        feedConfigEntry.shouldShowCardHeader
                                                )
                                                // Saves under the page's own URN from the store
                                                // rather than the captured feedConfigUrn, which is
                                                // the common URN here. Once the entry exists,
                                                // currentFeedConfigUrn resolves to it. If the store
                                                // returns no URN for the page, nothing is saved and
                                                // the list is not refreshed.
                                                feedConfigStore
                                                        ?.getFeedConfigUrn(pageContext)
                                                        ?.let { urn ->
                                                            feedConfigStore?.saveConfig(urn, feedConfig)
                                                            onRefresh(activity)
                                                        }
                                            }
                                        }
                                    }
                                }
                        ),
                        BetterTextBuilder(activity).append(
                                """Choose whether to use the common config that applies to all pages or a custom config that only applies to the current page.""")
                )
        )
    }

    /**
     * Builds one list item per setting of the active config. The URN is read once, so every
     * callback saves to the URN that was active at build time; the picker callbacks keep this
     * correct by calling onRefresh. The result is empty when the store or the config is missing.
     */
    private fun getFeedConfigItems(activity: BaseActivity): List<BaseListItem>
    {
        val feedConfigUrn = currentFeedConfigUrn

        // All the items below share this one feedConfig instance, so each save writes the values
        // changed by earlier callbacks as well.
        return feedConfigStore?.getConfig(feedConfigUrn)?.let { feedConfig ->
            listOf(
                    HeaderListItem(
                            BetterTextBuilder(activity).append("Layouts")
                    ),

                    RadioSettingListItem(
                            when (feedConfig.feedOrder) {
                                // The index has to match the position of the matching option in
                                // the list below. A new FeedOrder value makes this exhaustive when
                                // fail to compile until it is mapped, and it also needs an option
                                // at the same position.
                                FeedOrder.BUMP_TIME -> 0
                                FeedOrder.LATEST_REPLY_TIME -> 1
                                FeedOrder.THREAD_ID -> 2
                                FeedOrder.COMMENT_REPLY_COUNT -> 3
                                FeedOrder.IMAGE_REPLY_COUNT -> 4
                            },
                            listOf(
                                    CallbackRadioSettingOption("Bump time") {
                                        // Changes the shared entry and persists it right away. The
                                        // list is not rebuilt, because no other item depends on
                                        // the sort order.
                                        feedConfig.feedOrder = FeedOrder.BUMP_TIME
                                        feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                                    },
                                    CallbackRadioSettingOption("Latest reply time") {
                                        feedConfig.feedOrder = FeedOrder.LATEST_REPLY_TIME
                                        feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                                    },
                                    CallbackRadioSettingOption("Thread created time") {
                                        feedConfig.feedOrder = FeedOrder.THREAD_ID
                                        feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                                    },
                                    CallbackRadioSettingOption("Reply count") {
                                        feedConfig.feedOrder = FeedOrder.COMMENT_REPLY_COUNT
                                        feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                                    },
                                    CallbackRadioSettingOption("Image count") {
                                        feedConfig.feedOrder = FeedOrder.IMAGE_REPLY_COUNT
                                        feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                                    }
                            ),
                            BetterTextBuilder(activity).append("Sort threads by"),
                            disabled = false
                    ),
                    SwitchSettingFeedItem(
                            feedConfig.shouldReverseFeedOrder,
                            BetterTextBuilder(activity).append("Reverse thread order"),
                            callback = {
                                feedConfig.shouldReverseFeedOrder = it
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            }
                    ),

                    RadioSettingListItem(
                            when (feedConfig.feedView) {
                                // Same pairing rule as the sort order: each FeedView index must
                                // equal the position of its option below.
                                FeedView.CATALOG_LIST -> 0
                                FeedView.REGULAR_LIST -> 1
                                FeedView.ENLARGED_LIST -> 2
                                FeedView.ALBUM_LIST -> 3
                                FeedView.STAGGERED_ALBUM_LIST -> 4
                            },
                            listOf(
                                    CallbackRadioSettingOption("Catalog view") {
                                        feedConfig.feedView = FeedView.CATALOG_LIST
                                        feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                                    },
                                    CallbackRadioSettingOption("List view") {
                                        feedConfig.feedView = FeedView.REGULAR_LIST
                                        feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                                    },
                                    CallbackRadioSettingOption("Large image view") {
                                        feedConfig.feedView = FeedView.ENLARGED_LIST
                                        feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                                    },
                                    CallbackRadioSettingOption("Grid album view") {
                                        feedConfig.feedView = FeedView.ALBUM_LIST
                                        feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                                    },
                                    CallbackRadioSettingOption("Staggered album view") {
                                        feedConfig.feedView = FeedView.STAGGERED_ALBUM_LIST
                                        feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                                    }
                            ),
                            BetterTextBuilder(activity).append("Choose how to display the threads")
                    ),

                    HeaderListItem(
                            BetterTextBuilder(activity).append("Catalog/List Views")
                    ),
                    SwitchSettingFeedItem(
                            feedConfig.shouldShowCardHeader,
                            BetterTextBuilder(activity).append("Show headers in catalog or list view"),
                            callback = {
                                feedConfig.shouldShowCardHeader = it
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            }
                    ),
                    SliderSettingListItem(
                            feedConfig.feedPortraitColumnCount.toLong(),
                            { newValue ->
                                feedConfig.feedPortraitColumnCount = newValue.toInt()
                                // The slider reports a Long, which is narrowed with toInt. The
                                // bounds passed after the callback are 2 and 4 in portrait,
                                // against 2 and 7 for landscape below.
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            2,
                            4,
                            { value ->
                                BetterTextBuilder(activity).append(
                                        "Number of columns to display in catalog view in portrait mode: $value")
                            }
                    ),
                    SliderSettingListItem(
                            feedConfig.feedLandscapeColumnCount.toLong(),
                            { newValue ->
                                feedConfig.feedLandscapeColumnCount = newValue.toInt()
                                // Saved independently of the portrait count, so portrait and
                                // landscape keep separate column numbers.
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            2,
                            7,
                            { value ->
                                BetterTextBuilder(activity).append(
                                        "Number of columns to display in catalog view in landscape mode: $value")
                            }
                    ),

                    SwitchSettingFeedItem(
                            feedConfig.shouldLimitLineCountForCatalogCard,
                            BetterTextBuilder(activity).append("Limit lines of comment in catalog view"),
                            callback = {
                                feedConfig.shouldLimitLineCountForCatalogCard = it
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            disabled = false
                    ),
                    SliderSettingListItem(
                            feedConfig.catalogCardMaxLineCount.toLong(),
                            { newValue ->
                                feedConfig.catalogCardMaxLineCount = newValue.toInt()
                                // The line count is stored even while the matching switch is off.
                                // Its range, 0 to 10, is given by the two numbers after the
                                // callback.
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            0,
                            10,
                            { value ->
                                BetterTextBuilder(activity).append(
                                        "Maximum number of lines of comment in catalog view: $value")
                            }
                    ),

                    SwitchSettingFeedItem(
                            feedConfig.shouldLimitLineCountForListCard,
                            BetterTextBuilder(activity).append("Limit lines of comment in list view"),
                            callback = {
                                feedConfig.shouldLimitLineCountForListCard = it
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            disabled = false
                    ),
                    SliderSettingListItem(
                            feedConfig.listCardMaxLineCount.toLong(),
                            { newValue ->
                                feedConfig.listCardMaxLineCount = newValue.toInt()
                                // Same pattern as the catalog limit, applied to the list card
                                // field with the same 0 to 10 bounds.
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            0,
                            10,
                            { value -> BetterTextBuilder(activity).append("Maximum number of lines of comment in list view: $value") }
                    ),

                    SwitchSettingFeedItem(
                            feedConfig.shouldLimitLineCountForEnlargedCard,
                            BetterTextBuilder(activity).append("Limit lines of comment in large image view"),
                            callback = {
                                feedConfig.shouldLimitLineCountForEnlargedCard = it
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            disabled = false
                    ),
                    SliderSettingListItem(
                            feedConfig.enlargedCardMaxLineCount.toLong(),
                            { newValue ->
                                feedConfig.enlargedCardMaxLineCount = newValue.toInt()
                                // Same pattern again, applied to the enlarged card line count.
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            0,
                            10,
                            { value ->
                                BetterTextBuilder(activity).append(
                                        "Maximum number of lines of comment in large image view: $value")
                            }
                    ),

                    HeaderListItem(
                            BetterTextBuilder(activity).append("Album Views")
                    ),
                    SliderSettingListItem(
                            feedConfig.feedPortraitAlbumColumnCount.toLong(),
                            {
                                // Album grids take their own column counts, 2 to 5 in portrait,
                                // separate from the catalog counts above.
                                feedConfig.feedPortraitAlbumColumnCount = it.toInt()
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            2,
                            5,
                            { value ->
                                BetterTextBuilder(activity).append(
                                        "Number of columns to display in album view in portrait mode: $value")
                            }
                    ),
                    SliderSettingListItem(
                            feedConfig.feedLandscapeAlbumColumnCount.toLong(),
                            {
                                // The landscape album count takes 2 to 8 columns.
                                feedConfig.feedLandscapeAlbumColumnCount = it.toInt()
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            2,
                            8,
                            { value ->
                                BetterTextBuilder(activity).append(
                                        "Number of columns to display in album view in landscape mode: $value")
                            }
                    ),

                    SwitchSettingFeedItem(
                            feedConfig.showFiledTypeInAlbumView,
                            BetterTextBuilder(activity).append("Show file type in album view"),
                            callback = {
                                feedConfig.showFiledTypeInAlbumView = it
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            }
                    ),
                    SwitchSettingFeedItem(
                            feedConfig.shouldCropAlbumThumbnailImage,
                            BetterTextBuilder(activity).append("Crop grid album thumbnail image"),
                            BetterTextBuilder(activity).append("Crop the image so the center of it would fit the grid album thumbnail."),
                            callback = {
                                feedConfig.shouldCropAlbumThumbnailImage = it
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            }
                    ),
                    SliderSettingListItem(
                            feedConfig.albumThumbnailImageAspectRatio.toLong(),
                            {
                                // The aspect ratio is stored as an integer in hundredths, and the
                                // label divides it by 100. For example, 150 is shown as 1.50,
                                // while the bounds 50 and 200 are shown as 0.50 and 2.00.
                                // String.format uses the default locale, so the decimal separator
                                // can be a comma.
                                feedConfig.albumThumbnailImageAspectRatio = it.toInt()
                                feedConfigStore?.saveConfig(feedConfigUrn, feedConfig)
                            },
                            50,
                            200,
                            { value ->
                                BetterTextBuilder(activity).append(
                                        "Grid album view thumbnail aspect ratio ${"%.2f".format(value.toDouble()/100)}.")
                            }
                    )
            )
        } ?: emptyList()
    }
}
