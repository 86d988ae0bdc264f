/*
 * Shows a thread's image-bearing cards as an album grid and lets the user pick images and save
 * them as one batch. The page is in one of three modes, set by the isSelecting and isDownloading
 * flags: browsing, selecting or downloading; the title and the feed menu are both chosen from
 * these flags. setupFeed fetches the cards once, records each comment's image size, and keeps only
 * cards that carry an image. Per-comment selection lives in selectedImages, and selectedCount and
 * selectedByteCount are adjusted on every change so the title can show a running total.
 * startBatchDownload queues one save job per selected card, and each job's callback flows into
 * onBatchSave, which marks images saved and leaves download mode once the last job ends.
 */
package com.quamerel.fei.ui.pages

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.cards.getAggregatedFileSize
import com.quamerel.fei.common.cards.getErrorMessage
import com.quamerel.fei.common.data.assets.isAssetSaved
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.dismissPagesOnBackButtonPress
import com.quamerel.fei.common.helpers.dismissPagesOnHomeButtonPress
import com.quamerel.fei.common.helpers.saveCardToHistory
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.images.SaveJob
import com.quamerel.fei.common.images.batchSave
import com.quamerel.fei.common.images.getBatchSavingJobCount
import com.quamerel.fei.common.images.cancelBatchSave
import com.quamerel.fei.common.images.initBatchSaveId
import com.quamerel.fei.common.images.setCurrentBatchSaveId
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.services.fetchFeedCards
import com.quamerel.fei.common.settings.commentAlbumLandscapeColumnCount
import com.quamerel.fei.common.settings.commentAlbumPortraitColumnCount
import com.quamerel.fei.common.settings.cropAlbumThumbnailImage
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.showFileTypeInCommentAlbumView
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.SliderSettingListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem

class AlbumPage : CardCollectionPage() {
    /**
     * Every method that sets isDownloading to true also sets this to false, and title and menu
     * check isDownloading first, so downloading mode always wins.
     */
    private var isSelecting = false
    private var isDownloading = false

    /**
     * Keyed by comment id. Assigning to an existing key leaves the HashMap's structure unchanged,
     * so the loops over keys below can rewrite values without a ConcurrentModificationException.
     */
    private val selectedImages = HashMap<String, SelectionState>()
    /**
     * Rebuilt on every fetch. Toggles only change the counters when the comment id has an entry
     * here, and a card with no imageSize is stored as 0.
     */
    private val imageSizes = HashMap<String, Long>()
    private var selectedCount = 0
    /**
     * Sum of imageSize over the selected images, formatted by getAggregatedFileSize for the
     * selection title.
     */
    private var selectedByteCount = 0L
    /**
     * Number of jobs in the current batch. progress holds the batch index of the most recently
     * saved job.
     */
    private var fileCounts = 0
    private var progress = 0
    /**
     * Batch id from initBatchSaveId; cancelBatchDownload uses it to cancel that batch.
     */
    private var currentProcessId: Int? = 0

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return if (isDownloading) {
            downloadingTitle(activity)
        } else if (isSelecting) {
            getSelectionTitle(activity)
        } else {
            getDefaultTitle(activity)
        }
    }

    /**
     * Each option gets a method reference, so picking it runs the matching mode change on this
     * page.
     */
    override fun getFeedMenuOptions(activity: BaseActivity): MenuBuilder {
        return if (isDownloading) {
            MenuBuilder(activity)
                .addCancelBatchDownloadOption(::cancelBatchDownload)
        } else if (isSelecting) {
            MenuBuilder(activity)
                .addCloseSelectionOption(::closeSelectionMode)
                .addSaveFilesOption(::startBatchDownload)
                .addSelectAllOption(::selectAll)
                .addClearSelectionsOption(::unselectAll)
                .addInvertSelectionsOption(::invertSelection)
        } else {
            MenuBuilder(activity)
                .addDownloadOption(::enableSelectionMode)
                .addAlbumSettingOption(::showAlbumSettings)
        }
    }

    override fun refreshFeed(showSpinner: Boolean) {
    }

    override fun setupFeed(
        activity: BaseActivity,
        feedView: RecyclerView,
        refreshView: SwipeRefreshLayout,
        adapter: CardCollectionAdapter,
        layoutManager: RecyclerView.LayoutManager
    ) {
        // The settings are applied before the first bind, and again by the observer below, so both
        // paths read the same two settings.
        adapter.setShouldCropAlbumThumbnail(getSettings(activity).shouldCropAlbumThumbnailImage())
        adapter.setShowFileTypeInAlbumView(getSettings(activity).showFileTypeInCommentAlbumView())
        // Tied to viewLifecycleOwner, so the observer ends with the view. A config change can
        // alter column counts and every thumbnail, hence the layout update and the full
        // notifyDataSetChanged.
        activity.model.lastAlbumConfigModificationTime.observe(viewLifecycleOwner) {
            updateLayoutManager()
            adapter.setShouldCropAlbumThumbnail(getSettings(activity).shouldCropAlbumThumbnailImage())
            adapter.setShowFileTypeInAlbumView(getSettings(activity).showFileTypeInCommentAlbumView())
            adapter.notifyDataSetChanged()
        }
        // One callback handles three outcomes: cards arrived, an error message arrived, or
        // neither. In every case the spinners are hidden and the title refreshed afterwards.
        fetchFeedCards(activity, pageContext, true) { payload ->
            if (payload?.cards != null) {
                val cards = payload.cards!!

                // Cleared first so ids from an earlier fetch no longer count. Sizes are recorded
                // for every card with a comment id, including cards that filterCards later drops.
                imageSizes.clear()
                cards.forEach {
                    it.commentId?.let { id ->
                        imageSizes[id] = it.imageSize ?: 0
                    }
                }

                setCards(filterCards(cards), true, pageContext.startAtId)
                // History is saved with the first card of the unfiltered list, which may lack an
                // image.
                val card = cards.firstOrNull()
                card?.let { firstCard ->
                    saveCardToHistory(activity, pageContext, firstCard)
                }
            } else if (payload?.errorMessage != null) {
                // The retry lambda passed to getErrorMessage calls back into refreshFeed.
                showMessage(
                    getErrorMessage(
                        activity,
                        pageContext,
                        payload.errorMessage
                    ) { refreshFeed(it) }
                )
            }
            hideRefreshing()
            hideProgressSpinner()
            updateTitle()
        }
    }

    override fun onBackPress(): Boolean {
        // The base class gets the first chance to consume the press. Otherwise only a PageActivity
        // dismisses its pages; any other host returns false.
        if (super.onBackPress()) {
            return true
        }
        // Else, we can dismiss the page.
        return baseActivity?.let {
            if (it is PageActivity) {
                dismissPagesOnBackButtonPress(it)
                return@let true
            }
            return@let false
        } ?: false
    }

    override fun onHomePress(): Boolean {
        // Always reports the press as handled, even when there is no activity.
        baseActivity?.let { dismissPagesOnHomeButtonPress(it) }
        return true
    }

    override fun onActionable(actionable: Actionable): Actionable? {
        // needRefresh takes priority, so scrollToId is ignored when both are set. The base class
        // always sees the actionable.
        if (actionable.needRefresh) {
            refreshFeed(false)
        } else {
            if (actionable.scrollToId != null) {
                scrollToId(actionable.scrollToId!!)
            }
        }
        return super.onActionable(actionable)
    }

    /**
     * progress is zero-based, hence the + 1: after the job at batch index 0 saves with fileCounts
     * 3, the title reads "Downloading 1/3".
     */
    private fun downloadingTitle(activity: BaseActivity): BetterTextBuilder {
        return getDefaultTitle(activity)
            .appendNewLine()
            .append("Downloading ${progress + 1}/$fileCounts")
    }

    private fun getSelectionTitle(activity: BaseActivity): BetterTextBuilder {
        return getDefaultTitle(activity)
            .appendNewLine()
            .append("Selected $selectedCount / ${getAggregatedFileSize(activity, selectedByteCount)}")
    }

    /**
     * The card count appears only when cards are loaded: board "g", thread "123" and 5 cards give
     * "/g/123/album", a dot divider, then "5".
     */
    private fun getDefaultTitle(activity: BaseActivity): BetterTextBuilder {
        return if (cardInfo.isNotEmpty()) {
            BetterTextBuilder(activity)
                .append("/${pageContext.boardId}/${pageContext.threadId}/album")
                .appendDotDivider()
                .append("${cardInfo.size}")
        } else {
            BetterTextBuilder(activity)
                .append("/${pageContext.boardId}/${pageContext.threadId}/album")
        }
    }

    /**
     * Keeps only cards with an imageId, in their original order.
     */
    private fun filterCards(cards: List<Card>): List<Card> {
        val filteredCards = ArrayList<Card>()
        cards.forEach {
            if (it.imageId != null) {
                filteredCards.add(it)
            }
        }

        return filteredCards
    }

    /**
     * Returns the menu unchanged, so album cards get no extra per-card options from this page.
     */
    override fun feedModifyCardMenuBuilder(
        cardInfo: CardInfo,
        cardView: BaseCardView,
        menuBuilder: MenuBuilder,
        updateCallback: () -> Unit
    ): MenuBuilder { return menuBuilder }

    /**
     * Each item's callback calls notifyAlbumConfigChange on the dialog activity when one exists.
     * The sliders limit portrait columns to 2–5 and landscape columns to 3–8.
     */
    internal fun showAlbumSettings() {
        val activity = baseActivity ?: return
        val shortcutOptions = listOf<BaseListItem>(
            SwitchSettingFeedItem(
                showFileTypeInCommentAlbumView, null, null, BetterTextBuilder(activity).append("Show file type"),
                BetterTextBuilder(activity).append("Show the file type in the thumbnails."),
                {
                    DialogListPage.getDialogActivity()?.notifyAlbumConfigChange()
                }
            ),
            SwitchSettingFeedItem(
                cropAlbumThumbnailImage, null, null, BetterTextBuilder(activity).append("Crop thumbnail image"),
                BetterTextBuilder(activity).append("Crop the comment image so the center of it would fit the thread album thumbnail."),
                {
                    DialogListPage.getDialogActivity()?.notifyAlbumConfigChange()
                }
            ),
            SliderSettingListItem(
                setting = commentAlbumPortraitColumnCount,
                minValue = 2,
                maxValue = 5,
                getDescription = {BetterTextBuilder(activity).append("Number of columns to display in album view in portrait mode: $it")},
                onSlideCallback = {DialogListPage.getDialogActivity()?.notifyAlbumConfigChange()}
            ),
            SliderSettingListItem(
                setting = commentAlbumLandscapeColumnCount,
                minValue = 3,
                maxValue = 8,
                getDescription = {BetterTextBuilder(activity).append("Number of columns to display in album view in landscape mode: $it")},
                onSlideCallback = {DialogListPage.getDialogActivity()?.notifyAlbumConfigChange()}
            )
        )

        DialogListPage.openDialogListPage(
            activity,
            title = "Album Settings",
            items = shortcutOptions,
            onDismissCallback = {}
        )
    }

    /**
     * Starts each session from a clean map and zero counters. Images already saved are marked
     * SAVED and not counted; every other image starts selected.
     */
    internal fun enableSelectionMode() {
        val activity = baseActivity ?: return
        isSelecting = true
        isDownloading = false
        selectedImages.clear()
        selectedCount = 0
        selectedByteCount = 0

        // Cards without a comment id get no entry, so the select-all, clear and invert loops never
        // touch them.
        cardInfo.map { info ->
            info.card.commentId?.let { Pair(info.card, info.card.commentId!!) }
        }.filterNotNull().forEach {
            val newState = if (isAssetSaved(activity, it.first)) {
                SelectionState.SAVED
            } else {
                selectedCount += 1
                // This reads the card's own imageSize rather than imageSizes. Example: A (100,
                // saved), B (200), C (no size) give selectedCount 2 and selectedByteCount 200.
                selectedByteCount += it.first.imageSize ?: 0
                SelectionState.SELECTED
            }

            selectedImages[it.second] = newState
        }

        // The adapter receives the shared map and the three callbacks, so its changes reach this
        // page's counters.
        adapter.setSelectingImages(
            isSelecting = isSelecting,
            isDownloading = isDownloading,
            selectedImages = selectedImages,
            addCallback = ::addImageSelectionCallback,
            removeCallback = ::removeImageSelectionCallback,
            afterSaveCallback = ::onImageSavedCallback
        )
        hideFeedMenuOptions()
        updatePageTitle()
    }

    /**
     * Leaves selectedImages as it is; the next enableSelectionMode clears it.
     */
    internal fun closeSelectionMode() {
        isSelecting = false
        isDownloading = false

        adapter.setSelectingImages(isSelecting, isDownloading, null)
        showFeedMenuOptions()
        updatePageTitle()
    }

    /**
     * Redraws only the toggled item, then refreshes the count in the title.
     */
    internal fun addImageSelectionCallback(index: Int, commentId: String) {
        selectedImages[commentId] = SelectionState.SELECTED
        imageSizes[commentId]?.let {
            selectedCount += 1
            selectedByteCount += it
        }
        adapter.notifyItemChanged(index)
        updatePageTitle()
    }

    internal fun removeImageSelectionCallback(index: Int, commentId: String) {
        selectedImages[commentId] = SelectionState.UNSELECTED
        imageSizes[commentId]?.let {
            selectedCount -= 1
            selectedByteCount -= it
        }
        adapter.notifyItemChanged(index)
        updatePageTitle()
    }

    /**
     * Only a previously SELECTED image is removed from the counters. The state in selectedImages
     * is not changed here.
     */
    internal fun onImageSavedCallback(commentId: String, oldState: SelectionState) {
        if (oldState == SelectionState.SELECTED) {
            imageSizes[commentId]?.let {
                selectedCount -= 1
                selectedByteCount -= it
            }
        }

        updatePageTitle()
    }

    internal fun selectAll() {
        // Only UNSELECTED entries change; SAVED ones stay out of the selection.
        for (key in selectedImages.keys) {
            val state = selectedImages[key]
            if (state != null) {
                if (state == SelectionState.UNSELECTED) {
                    selectedImages[key] = SelectionState.SELECTED

                    imageSizes[key]?.let {
                        selectedCount += 1
                        selectedByteCount += it
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
        updatePageTitle()
    }

    internal fun unselectAll() {
        // Mirror of selectAll: only SELECTED entries become UNSELECTED.
        for (key in selectedImages.keys) {
            val state = selectedImages[key]
            if (state != null) {
                if (state == SelectionState.SELECTED) {
                    selectedImages[key] = SelectionState.UNSELECTED

                    imageSizes[key]?.let {
                        selectedCount -= 1
                        selectedByteCount -= it
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
        updatePageTitle()
    }

    /**
     * Swaps SELECTED and UNSELECTED; SAVED falls through to else. Example: one SELECTED image of
     * 100 and one UNSELECTED of 50 leave the count unchanged and lower the bytes by 50.
     */
    internal fun invertSelection() {
        for (key in selectedImages.keys) {
            when(selectedImages[key]) {
                SelectionState.SELECTED -> {
                    selectedImages[key] = SelectionState.UNSELECTED

                    imageSizes[key]?.let {
                        selectedCount -= 1
                        selectedByteCount -= it
                    }
                }

                SelectionState.UNSELECTED -> {
                    selectedImages[key] = SelectionState.SELECTED

                    imageSizes[key]?.let {
                        selectedCount += 1
                        selectedByteCount += it
                    }
                }

                else -> {}
            }
        }

        adapter.notifyDataSetChanged()
        updatePageTitle()
    }

    internal fun cancelBatchDownload() {
        // Cancels the batch saver's job by id before the page leaves download mode.
        currentProcessId?.let { cancelBatchSave(it) }

        isSelecting = false
        isDownloading = false
        selectedImages.clear()

        showFeedMenuOptions()
        updatePageTitle()
        adapter.setSelectingImages(false, false, null)
    }

    internal fun startBatchDownload() {
        // Turns every card into a pair of its adapter position and the card, keeping only the
        // selected ones. Example: [A selected, B unselected, C selected] gives [(0, A), (2, C)].
        safeLet(baseActivity, adapter) { activity, adapter ->
            val selectedCards = cardInfo
                .mapIndexed { i, it -> Pair(i, it) }
                .map {
                    val card = it.second.card
                    Pair(
                        if ((card.commentId != null) && (selectedImages[card.commentId] == SelectionState.SELECTED)) {
                            it.first
                        } else {
                            null
                        }, card
                    )
                }.map { Pair(it.first ?: return@map null, it.second) }
                .filterNotNull()

            if (selectedCards.isNotEmpty()) {
                fileCounts = selectedCards.size
                isSelecting = false
                isDownloading = true

                // Reset before updatePageTitle, so the first redraw counts from the start of this
                // batch.
                progress = 0
                updateMenu()
                updatePageTitle()

                adapter.setSelectingImages(
                    isSelecting = false,
                    isDownloading = true,
                    selectedImages = selectedImages
                )

                // The new id is set as the current batch and kept so it can be cancelled.
                val processId = initBatchSaveId()
                setCurrentBatchSaveId(processId)
                currentProcessId = processId

                // Each job reports two numbers: its batch index, which becomes progress, and its
                // adapter position, used to redraw the item. In the example above, C's job has
                // batch index 1 and position 2.
                val saveJobs = selectedCards.mapIndexed { index, info ->
                    SaveJob(processId, info.second) { isSaved ->
                        info.second.commentId?.let { onBatchSave(index, info.first, isSaved, it) }
                    }
                }

                // Warns when other jobs are still queued; this is the queued count.
                getBatchSavingJobCount().takeIf { it > 0 }?.run {
                    showSnackBar(activity, "$this file are already in the batch download queue. Will start downloading the currently selected files soon.")
                }
                batchSave(saveJobs)
            } else {
                // Nothing is queued and the page stays in selection mode.
                showSnackBar(activity, "No file selected")
            }
        }
    }

    /**
     * The progress parameter shadows the field, hence this.progress for the assignment.
     */
    private fun onBatchSave(progress: Int, index: Int, isSaved: Boolean, commentId: String) {
        // Failed saves change no progress or state.
        if (isSaved) {
            this.progress = progress

            selectedImages[commentId] = SelectionState.SAVED
            adapter.notifyItemChanged(index)
        }

        // Finishes when the job with the last index ends, saved or not. With fileCounts 3, index
        // 2 gives 2 + 1 >= 3 and the page leaves download mode.
        if (progress + 1 >= fileCounts) {
            isSelecting = false
            isDownloading = false

            // Clears the map and resets the adapter, returning the page to browsing mode with its
            // menu shown.
            selectedImages.clear()
            adapter.setSelectingImages(false, false, null)
            showFeedMenuOptions()
        }

        updatePageTitle()
    }

}
