/*
 * Runs a two-page ViewPager over one MediaViewerModel. Page 0 is a MediaAssetsScroller over
 * model.assets; page 1 is a ThreadPreviewPage for a thread, or a LocationManager for saved files.
 * onViewCreated picks the source by whether pageContext has a threadId. The thread path fetches
 * the feed, turns cards that have an imageId into assets, and fetches again whenever refreshTime
 * changes. The file path reads the focus assets. Each change to assetIndex refreshes the title and
 * menu.
 */
package com.quamerel.fei.ui.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.cards.getCardInfo
import com.quamerel.fei.common.cards.getImageFilename
import com.quamerel.fei.common.cards.getRelevantFeedFilters
import com.quamerel.fei.common.data.assets.getFocusAssets
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.images.deleteMediaAsset
import com.quamerel.fei.common.images.persistsImageOfCard
import com.quamerel.fei.common.images.shareImage
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fei.common.records.MediaAssetBuilder
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.services.fetchFeedCards
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.PageMediaViewerBinding
import com.quamerel.fei.ui.image.LocationManager
import com.quamerel.fei.ui.image.MediaAssetsScroller
import com.quamerel.fei.ui.image.ThreadPreviewPage
import com.quamerel.fei.viewmodel.MediaViewerModel
import kotlinx.coroutines.launch

/**
 * Full-screen viewer. The first page scrolls through the media; swiping left shows the thread's
 * comments for card media, or the file panel for saved files. All parts share one
 * MediaViewerModel.
 */
class MediaViewerPage : BasePage() {
    private var tempBinding: PageMediaViewerBinding? = null
    /**
     * Valid only between onCreateView and the end of the view; reading it at any other time
     * throws.
     */
    private val binding get() = tempBinding!!

    // Made with the page, since the activity asks for the title and menu before onCreate runs.
    private val model = MediaViewerModel()

    private val isThread: Boolean
        get() = pageContext.threadId != null

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        val builder = BetterTextBuilder(activity)
        // Before any asset is shown, the title is empty.
        val asset = model.currentAsset ?: return builder
        builder.append(asset.card?.let { getImageFilename(it) } ?: asset.fullFilename ?: "")
        // The position is shown counting from 1; for example, index 2 of 5 assets reads "3/5".
        model.assetIndex.value?.let { index ->
            builder.appendDotDivider().append("${index + 1}/${model.assets.value?.size ?: 0}")
        }
        return builder
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        val menuBuilder = MenuBuilder(activity)
        val asset = model.currentAsset ?: return menuBuilder
        val card = asset.card
        // Card media can be saved, shared, or opened in the comment panel on page 1. Saved files
        // have no card, so they get share, move (which also uses page 1) and delete.
        return if (card != null) {
            menuBuilder
                .addSaveOption(card) { scope.launch { persistsImageOfCard(activity, card) } }
                .addShareOption(card) { shareImage(activity, card) }
                .addSeeCommentOption { binding.viewPager.currentItem = 1 }
        } else {
            menuBuilder
                .addShareOption(asset) { shareImage(activity, asset) }
                .addMoveSavedFileOption { binding.viewPager.currentItem = 1 }
                .addDeleteImageOption(asset) { deleteMediaAsset(activity, asset) { removeAsset(asset) } }
        }
    }

    /**
     * With "Sync feed/album with image viewer" on, the feed or album below scrolls to the post of
     * the last image shown once the viewer closes.
     */
    override fun beforeFinish(): Actionable? {
        val activity = baseActivity ?: return null
        if (!getSettings(activity).shouldSyncFeedWithImageViewer()) return null
        // The id is null for saved files, since they have no card.
        return ActionableBuilder().setScrollToId(model.currentAsset?.card?.commentId).build()
    }

    // Back closes the viewer with the same result as the swipe.
    override fun onBackPress(): Boolean {
        // With syncing off, false is returned, so the press is not consumed here.
        val actionable = beforeFinish() ?: return false
        baseActivity?.finishWithActionable(actionable)
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        tempBinding = PageMediaViewerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = baseActivity ?: return

        binding.root.setBackgroundColor(colorTheme.background)
        binding.message.setTextColor(colorTheme.insightComponent)
        binding.progressSpinner.setTextColor(colorTheme.insightComponent)

        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed.
        model.assetIndex.observe(viewLifecycleOwner) {
            updatePageTitle()
            updateMenu()
        }

        if (isThread) {
            // Each change to refreshTime fetches the thread again, without rebuilding the pager.
            model.refreshTime.observe(viewLifecycleOwner) { loadThread(activity, false) }
            loadThread(activity, true)
        } else {
            loadFiles(activity)
        }
    }

    /**
     * The gallery's visible files, starting at the one that was tapped.
     */
    private fun loadFiles(activity: BaseActivity) {
        // Tries file first, then oldFile; with neither, the page shows a message.
        val asset = (pageContext.file?.let { MediaAssetBuilder(it) } ?: pageContext.oldFile?.let { MediaAssetBuilder(it) })
            ?.build()
        if (asset == null) {
            showMessage("No file to show.")
            return
        }
        // The focus list is used only if it contains the tapped asset, which depends on MediaAsset
        // equality. Otherwise only the tapped file is shown, at index 0.
        val assets = getFocusAssets(activity).takeIf { it.contains(asset) } ?: listOf(asset)
        showAssets(assets, assets.indexOf(asset), LocationManager().also { it.setState(model) })
    }

    /**
     * The thread's media, starting at startAtId. A refresh keeps the current asset in view.
     */
    private fun loadThread(activity: BaseActivity, isFirstLoad: Boolean) {
        // A FEED context for the same board and thread, used alike by the fetch, the card info and
        // the preview page.
        val threadContext = PageContextBuilder(PageType.FEED, pageContext.source).apply {
            boardId = pageContext.boardId
            threadId = pageContext.threadId
        }.build()

        fetchFeedCards(activity, threadContext, isFirstLoad) { payload ->
            val cards = payload?.cards
            if (cards == null) {
                // Only the first load shows the message; a failed refresh keeps the current media
                // on screen.
                if (isFirstLoad) showMessage(payload?.errorMessage ?: "Failed to load the thread.")
                // Ends the comment panel's refresh spinner.
                model.currentCommentId.value = model.currentCommentId.value
                return@fetchFeedCards
            }
            // model.cards holds every card, with or without media, for the comment panel, while
            // assets keep only the cards that have an image.
            model.cards.value = getCardInfo(activity, threadContext, null, getRelevantFeedFilters(threadContext), cards)
            val imageCards = cards.filter { it.imageId != null }
            val assets = imageCards.map { MediaAssetBuilder(it).build() }

            if (isFirstLoad) {
                // indexOfFirst gives -1 when startAtId is missing or its card has no image, and
                // coerceAtLeast turns that into 0, so the viewer then opens on the first image.
                val startIndex = imageCards.indexOfFirst { it.commentId == pageContext.startAtId }.coerceAtLeast(0)
                pageContext.startAtId?.let { model.currentCommentId.value = it }
                val threadPreviewPage = ThreadPreviewPage().also {
                    it.setInitPageContext(threadContext)
                    it.setState(model)
                }
                showAssets(assets, startIndex, threadPreviewPage)
            } else {
                // Read before the list is replaced, so the same post can be found in the new list.
                // If it moves from index 4 to 6, the index becomes 6; if it is gone, the index
                // becomes 0.
                val currentId = model.currentAsset?.card?.commentId
                model.assets.value = assets
                model.assetIndex.value = imageCards.indexOfFirst { it.commentId == currentId }.coerceAtLeast(0)
                // Setting the same value again notifies the comment panel that the refresh is
                // done, as in the failure branch.
                model.currentCommentId.value = model.currentCommentId.value
            }
        }
    }

    /**
     * Fills the model before the pages exist, since each part reads it when its view is made.
     */
    private fun showAssets(assets: List<MediaAsset>, startIndex: Int, secondPage: BasePage) {
        val activity = baseActivity ?: return
        // With an empty list, the pager is never set up and a message is shown instead.
        if (assets.isEmpty()) {
            showMessage("No media found.")
            return
        }
        model.assets.value = assets
        model.assetIndex.value = startIndex
        // The pager opens on the media page, so the model starts with the second page marked
        // hidden.
        model.isSecondPageVisible.value = false

        val scroller = MediaAssetsScroller().also { it.setState(activity, model, true) }
        binding.progressSpinner.visibility = View.GONE
        binding.message.visibility = View.GONE
        // Both getItem branches return the same two objects made above, so the model set on them
        // is what they use.
        binding.viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int = 2
            override fun getItem(position: Int): Fragment = if (position == 0) scroller else secondPage
        }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                model.isSecondPageVisible.value = position == 1
                // On the side page a right swipe returns to the media instead of closing the page.
                (activity as? PageActivity)?.let {
                    if (position == 1) it.disableSwipePageDirection() else it.updateSwipePageDirection()
                }
            }
        })
    }

    private fun removeAsset(asset: MediaAsset) {
        // Filters by equality, so every entry equal to the deleted asset is removed. If nothing is
        // left, the viewer closes.
        val assets = model.assets.value?.filter { it != asset } ?: return
        if (assets.isEmpty()) {
            baseActivity?.finish()
            return
        }
        // The index is capped before the list is set. For example, deleting the last of 5 assets
        // at index 4 leaves 4 items and index 3, while deleting at index 1 keeps index 1, which is
        // now the next file.
        model.assetIndex.value = (model.assetIndex.value ?: 0).coerceAtMost(assets.lastIndex)
        model.assets.value = assets
    }

    private fun showMessage(message: String) {
        // The message takes the spinner's place, and the pager stays unset.
        binding.progressSpinner.visibility = View.GONE
        binding.message.text = message
        binding.message.visibility = View.VISIBLE
    }
}
