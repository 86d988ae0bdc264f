/*
 * Binds a list of CardInfo to the card layouts and turns taps, long presses and menu entries into
 * page openings, saves, pins, blocks and tracking changes. The layout is chosen row by row from
 * the page type, whether a thread is open and the feed config's view, and each view type is the
 * ordinal of a CardType. Pages supply the cards through the cards property and tune the adapter
 * through setters, some of which redraw everything. Apart from that, the adapter keeps only view
 * state of its own: the search pattern, the focused comment, cards opened by a tap, and running
 * image counts rebuilt with each new list. Card menus are built on each press, passed through the
 * page's modifyMenuBuilder hook and shown by MenuActivity. Cards are matched by their board,
 * thread and comment ids rather than by the Card object.
 */
package com.quamerel.fei.common.cards

import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MenuActivity
import com.quamerel.fei.common.data.assets.isAssetSaved
import com.quamerel.fei.common.data.store.FeedConfigEntry
import com.quamerel.fei.common.data.store.FeedView
import com.quamerel.fei.common.data.store.TrackedThreadStore
import com.quamerel.fei.common.data.store.blockedThreadStore
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.data.store.impressionStore
import com.quamerel.fei.common.data.store.pinnedThreadStore
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.copyToClipBoard
import com.quamerel.fei.common.helpers.openWebPage
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.images.getThumbnailUrl
import com.quamerel.fei.common.images.isGif
import com.quamerel.fei.common.images.isImage
import com.quamerel.fei.common.images.isVideo
import com.quamerel.fei.common.images.onSaveFailure
import com.quamerel.fei.common.images.onSuccess
import com.quamerel.fei.common.images.persistsImageOfCard
import com.quamerel.fei.common.images.saveImage
import com.quamerel.fei.common.images.shareImage
import com.quamerel.fei.common.images.shareText
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.Settings
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.widgets.EnLinkMovementMethod
import com.quamerel.fei.databinding.ListItemArchiveBinding
import com.quamerel.fei.databinding.ListItemCardAlbumBinding
import com.quamerel.fei.databinding.ListItemCardCatalogBinding
import com.quamerel.fei.databinding.ListItemCardEnlargedBinding
import com.quamerel.fei.databinding.ListItemCardRegularBinding
import com.quamerel.fei.ui.pages.CardCollectionPage
import com.quamerel.fei.ui.pages.SelectionState
import com.quamerel.fourchan.fourChanHosts
import kotlinx.coroutines.launch

/**
 * Shows a card feed: a catalog, a thread, an album or an archive, in the layout the feed config
 * asks for. Taps, long presses and the card's toolbar lead to the page's actions and the card
 * menu.
 */
class CardCollectionAdapter(
    private val activity: BaseActivity,
    private val pageContext: PageContext,
    private val page: CardCollectionPage
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replacing the list redraws every card.
     */
    var cards: List<CardInfo> = listOf()
        set(value) {
            field = value
            // The counts are rebuilt before the redraw, so getStaggeredImageCount and
            // getTotalImageCount already answer for the new list while rows bind.
            countImages()
            notifyDataSetChanged()
        }

    /**
     * True in the viewer's side panel, where the panel's own page adds the reply entry.
     */
    var displayPreview: Boolean = false

    /**
     * Pages may swap this out; both the thumbnail and the full image taps go through it, as do
     * album taps inside a thread.
     */
    var openImageViewer: (Card) -> Unit = ::openMediaViewer

    /**
     * Gets the tapped card and the comment count seen at the last visit, for the "new" marks.
     */
    var onCardClickCallback: (Card, Long?) -> Unit = ::openThread

    /**
     * References to this comment are drawn bold in every comment.
     */
    var highlightReferenceId: String? = pageContext.highlightedReferenceId

    /**
     * Null or empty means no marks; only highlightSearch reads it.
     */
    private var searchPattern: String? = null
    private var feedConfig: FeedConfigEntry? = null
    /**
     * These three album settings stay null until a page sets them, and a null falls back to the
     * feed config and then to a fixed default (100, crop, no file type).
     */
    private var albumThumbnailImageAspectRatio: Int? = null
    private var shouldCropAlbumThumbnail: Boolean? = null
    private var showFileTypeInAlbumView: Boolean? = null
    /**
     * The fourth argument is a callback that redraws this card, for page entries that change how
     * it looks; by default the builder is passed through unchanged.
     */
    private var modifyMenuBuilder: (CardInfo, BaseCardView, MenuBuilder, () -> Unit) -> MenuBuilder =
        { _, _, menuBuilder, _ -> menuBuilder }

    /**
     * While downloading, album taps and long presses are ignored; while selecting, they flip or
     * save the file instead of opening it.
     */
    private var isSelectingImages = false
    private var isDownloadingImages = false
    private var selectedImages: MutableMap<String, SelectionState>? = null
    /**
     * The callbacks get the row position and the comment id; they start as no-ops until
     * setSelectingImages supplies them.
     */
    private var addSelectionCallback: (Int, String) -> Unit = { _, _ -> }
    private var removeSelectionCallback: (Int, String) -> Unit = { _, _ -> }
    private var afterSaveCallback: (String, SelectionState) -> Unit = { _, _ -> }

    /**
     * Only the card with this comment id shows the highlight border; null marks no card in a feed.
     */
    private var newCommentFocusId: String? = null

    /**
     * Cards whose spoilers were tapped open, and minimized cards tapped open, by card key.
     */
    private val revealedTeasers = HashSet<String>()
    /**
     * Keys come from cardKey, so a card stays opened when the list is replaced by a reload;
     * nothing in this adapter removes a key.
     */
    private val expandedCards = HashSet<String>()

    /**
     * Image count up to and including each position, for the thread's "n/m Img" bar.
     */
    private var imageCounts = IntArray(0)

    /**
     * Held only while attached; scrollToComment needs it to reach the layout manager, and after
     * detaching it does nothing but report the index.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    //region Members the pages call
    /**
     * True when the new list would show something other than what is shown: other cards, or new
     * counts, texts, pins or filter results on the same cards. The headline is compared too, as it
     * shows counts kept outside the card, such as a bookmark's new replies.
     */
    fun didCardsChange(newCards: List<CardInfo>): Boolean {
        // Cards are compared position by position, so the same cards in another order also count
        // as a change.
        if (newCards.size != cards.size) return true
        return newCards.indices.any { index ->
            val new = newCards[index]
            val old = cards[index]
            // The headline is compared as plain text, as its spans could make equal texts differ.
            new.card != old.card ||
                new.titleText != old.titleText ||
                new.commentText != old.commentText ||
                new.headlineText.toString() != old.headlineText.toString() ||
                new.isPinnedByUser != old.isPinnedByUser ||
                new.filterCollection != old.filterCollection
        }
    }

    fun removeCard(card: Card) {
        // Matching is by ids through isSameCard, so a copy of the card with other counts still
        // finds its row; an unknown card changes nothing.
        val index = cards.indexOfFirst { isSameCard(it.card, card) }
        if (index < 0) return
        // Assigned to the field through the property, so the image counts follow.
        cards = cards.filterIndexed { i, _ -> i != index }
    }

    /**
     * Drops every card of a thread the user blocked from inside it.
     */
    fun blockContentByThreadId(threadId: String) {
        // Checked first so that a thread with no cards here causes no full redraw.
        if (cards.any { it.card.threadId == threadId }) {
            cards = cards.filter { it.card.threadId != threadId }
        }
    }

    fun setSearchPattern(pattern: String) {
        searchPattern = pattern
        notifyDataSetChanged()
    }

    fun clearSearchPattern() {
        searchPattern = null
        notifyDataSetChanged()
    }

    fun setFeedConfig(feedConfig: FeedConfigEntry?) {
        this.feedConfig = feedConfig
        notifyDataSetChanged()
    }

    /**
     * The album thumbnails' width to height, in percent (150 is 1.5:1).
     */
    fun setAlbumThumbnailImageAspectRatio(ratio: Int?) {
        albumThumbnailImageAspectRatio = ratio
    }

    fun setModifyMenuBuilder(builder: (CardInfo, BaseCardView, MenuBuilder, () -> Unit) -> MenuBuilder) {
        modifyMenuBuilder = builder
    }

    fun setShouldCropAlbumThumbnail(shouldCrop: Boolean) {
        shouldCropAlbumThumbnail = shouldCrop
    }

    fun setShowFileTypeInAlbumView(showFileType: Boolean) {
        showFileTypeInAlbumView = showFileType
    }

    /**
     * The selection map stays the page's own: the page flips its entries and redraws, this
     * adapter only reads them, and marks a file SAVED when one is saved from the album.
     */
    fun setSelectingImages(
        isSelecting: Boolean,
        isDownloading: Boolean,
        selectedImages: MutableMap<String, SelectionState>?,
        addCallback: ((Int, String) -> Unit)? = null,
        removeCallback: ((Int, String) -> Unit)? = null,
        afterSaveCallback: ((String, SelectionState) -> Unit)? = null
    ) {
        isSelectingImages = isSelecting
        isDownloadingImages = isDownloading
        this.selectedImages = selectedImages
        addCallback?.let { addSelectionCallback = it }
        removeCallback?.let { removeSelectionCallback = it }
        afterSaveCallback?.let { this.afterSaveCallback = it }
        notifyDataSetChanged()
    }

    /**
     * The last running count is the total; an empty list gives 0.
     */
    fun getTotalImageCount(): Int = imageCounts.lastOrNull() ?: 0

    /**
     * Null when the index is outside the current list.
     */
    fun getStaggeredImageCount(index: Int): Int? = imageCounts.getOrNull(index)

    /**
     * Marks the card the page scrolled to; the mark moves with the next focus.
     */
    fun setNewCommentFocusId(commentId: String) {
        // The old row is looked up before the id changes, so both the row losing the border and
        // the row gaining it are redrawn.
        val oldIndex = indexOfComment(newCommentFocusId)
        newCommentFocusId = commentId
        if (oldIndex >= 0) notifyItemChanged(oldIndex)
        indexOfComment(commentId).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }
    //endregion

    //region RecyclerView.Adapter
    override fun getItemCount(): Int = cards.size

    /**
     * onCreateViewHolder decodes this ordinal with CardType.entries, so the view type depends on
     * the order of CardType.
     */
    override fun getItemViewType(position: Int): Int = getCardType(cards[position].card).ordinal

    private fun getCardType(card: Card): CardType = when {
        // The page type is checked before everything else: album and archive pages use their own
        // layout for every card, even inside a thread.
        pageContext.pageType == PageType.ALBUM -> CardType.ALBUM_CARD
        pageContext.pageType == PageType.ARCHIVE -> CardType.ARCHIVE_CARD
        // Inside a thread the opening post is shown large and the replies as a list.
        pageContext.threadId != null ->
            if (card.commentId == card.threadId && !displayPreview) CardType.ENLARGED_CARD else CardType.REGULAR_CARD
        else -> when (feedConfig?.feedView) {
            FeedView.CATALOG_LIST -> CardType.CATALOG_CARD
            FeedView.ENLARGED_LIST -> CardType.ENLARGED_CARD
            FeedView.ALBUM_LIST -> CardType.ALBUM_CARD
            FeedView.STAGGERED_ALBUM_LIST -> CardType.STAGGERED_ALBUM_LIST
            // Without a feed config, or with the regular view, feed cards use the list layout.
            FeedView.REGULAR_LIST, null -> CardType.REGULAR_CARD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (CardType.entries[viewType]) {
            CardType.CATALOG_CARD -> CatalogCardView(ListItemCardCatalogBinding.inflate(inflater, parent, false))
            CardType.ENLARGED_CARD -> EnlargedCardView(ListItemCardEnlargedBinding.inflate(inflater, parent, false))
            // Staggered and plain albums share one layout; only setAlbumThumbnailRatio tells them
            // apart.
            CardType.ALBUM_CARD, CardType.STAGGERED_ALBUM_LIST ->
                AlbumCardView(ListItemCardAlbumBinding.inflate(inflater, parent, false))
            CardType.ARCHIVE_CARD -> ArchiveCardView(ListItemArchiveBinding.inflate(inflater, parent, false))
            CardType.REGULAR_CARD -> RegularCardView(ListItemCardRegularBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = cards[position]
        // The holder kind, not the view type, picks the binder; a holder that matches none of the
        // three is left as it was.
        when (holder) {
            is BaseCardView -> bindCard(holder, info)
            is AlbumCardView -> bindAlbumCard(holder, info)
            is ArchiveCardView -> bindArchiveCard(holder, info)
        }
    }
    //endregion

    //region Feed cards
    private fun bindCard(holder: BaseCardView, info: CardInfo) {
        // Holders are recycled, so each bind sets every slot it uses, including visibility, colors
        // and listeners, rather than relying on what the layout starts with.
        val card = info.card
        val theme = getColorTheme()
        val settings = getSettings(activity)
        val isInThread = pageContext.threadId != null
        // A card matched by a minimize filter stays folded until its first tap adds its key to
        // expandedCards in onCardClick.
        val isMinimized = info.filterCollection.minimizedTags.isNotEmpty() && !expandedCards.contains(cardKey(card))

        holder.content.setBackgroundColor(theme.componentBackground)

        val kicker = getKickerText(info, settings)
        holder.kicker.text = kicker
        // An empty kicker is hidden so it takes no space.
        holder.kicker.visibility = if (kicker.isEmpty()) View.GONE else View.VISIBLE

        // The side line marks cards a highlight filter matched; the border marks the focused card.
        holder.sideHighlight.setBackgroundColor(theme.accent)
        holder.sideHighlight.visibility =
            if (info.filterCollection.highlightTags.isNotEmpty()) View.VISIBLE else View.GONE
        holder.highlightBoarder.setBackgroundColor(theme.accent)
        holder.highlightBoarder.visibility =
            if (card.commentId != null && card.commentId == newCommentFocusId) View.VISIBLE else View.GONE

        // Inside a thread the comment sizes apply, on a board's feed the thread sizes; the same
        // split holds for the comment text below.
        val headerTextSize = if (isInThread) settings.getCommentHeaderTextSize() else settings.getThreadHeaderTextSize()
        holder.headline.text = highlightSearch(info.headlineText)
        holder.headline.setTextColor(theme.commentText)
        holder.headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerTextSize.toFloat())
        // Only a board's feed can hide the headline, and only when its config says so explicitly;
        // a null config shows it.
        holder.headline.visibility =
            if (!isInThread && feedConfig?.shouldShowCardHeader == false) View.GONE else View.VISIBLE

        // A folded card gets an empty comment, which the visibility check below turns into GONE.
        val comment = if (isMinimized) "" else buildComment(card, settings)
        val commentTextSize = if (isInThread) settings.getCommentTextSize() else settings.getThreadTextSize()
        holder.comment.text = highlightSearch(comment)
        holder.comment.setTextColor(theme.commentText)
        holder.comment.setLinkTextColor(theme.commentLink)
        holder.comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, commentTextSize.toFloat())
        // Without this movement method the links that CommentBuilder puts in the text would not
        // react to taps.
        holder.comment.movementMethod = EnLinkMovementMethod.getInstance()
        holder.comment.visibility = if (comment.isEmpty()) View.GONE else View.VISIBLE
        // The else branch resets maxLines because a recycled holder may still carry the limit of
        // the card it showed before.
        getMaxLineCount(holder)?.let {
            holder.comment.maxLines = it
            holder.comment.ellipsize = TextUtils.TruncateAt.END
        } ?: run { holder.comment.maxLines = Int.MAX_VALUE }

        bindThumbnail(holder, card, settings, isMinimized)
        bindImage(holder, card, settings, isMinimized)

        holder.saveIndicator.visibility =
            if (card.imageId != null && isAssetSaved(activity, card)) View.VISIBLE else View.GONE
        // The metadata line is never shown in these layouts.
        holder.metadataTextView.visibility = View.GONE

        holder.toolbar.setColorFilter(theme.insightComponent)
        holder.toolbar.setOnClickListener { showCardMenu(info, holder) }

        // The same two listeners go on every text area and the body, so a press anywhere on the
        // card except the images and toolbar acts alike.
        val onClick = View.OnClickListener { onCardClick(info, holder) }
        val onLongClick = View.OnLongClickListener { onCardLongClick(info, holder) }
        listOf(holder.body, holder.headline, holder.headlineTopClickArea, holder.headlineBottomClickArea, holder.comment)
            .forEach {
                it.setOnClickListener(onClick)
                it.setOnLongClickListener(onLongClick)
            }
    }

    private fun bindThumbnail(holder: BaseCardView, card: Card, settings: Settings, isMinimized: Boolean) {
        // Layouts without a thumbnail slot skip this step entirely.
        val thumbnail = holder.thumbnail ?: return
        val url = getThumbnailUrl(card, activity)
        if (url == null || isMinimized) {
            holder.thumbnailHolder?.visibility = View.GONE
            // Clearing cancels any load still pending for the card this recycled holder showed
            // before, so an old image cannot arrive late into this card.
            Glide.with(activity).clear(thumbnail)
            return
        }

        holder.thumbnailHolder?.visibility = View.VISIBLE
        // List cards show the thumbnail at the size chosen in settings; catalog cards fill their
        // column.
        val thumbnailHolder = holder.thumbnailHolder
        // Only list cards get the size from settings, converted from dp to pixels: 80 dp on a
        // screen of density 2.0 gives a 160-pixel square.
        if (holder is RegularCardView && thumbnailHolder != null) {
            val size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                settings.getThumbnailImageSize().toFloat(),
                activity.resources.displayMetrics
            ).toInt()
            thumbnailHolder.layoutParams = thumbnailHolder.layoutParams.apply {
                width = size
                height = size
            }
        }
        thumbnail.alpha = settings.getFeedThumbnailAlpha()
        Glide.with(activity).load(url).into(thumbnail)
        thumbnail.setOnClickListener { openImageViewer(card) }
        thumbnail.setOnLongClickListener {
            // Returning false when saving by long press is off leaves the press unconsumed.
            if (settings.shouldLongPressOnThumbnailToSave()) {
                saveCardFile(card)
                true
            } else false
        }
    }

    /**
     * Enlarged cards show the file itself; a video shows its preview under a play mark.
     */
    private fun bindImage(holder: BaseCardView, card: Card, settings: Settings, isMinimized: Boolean) {
        val imageView = holder.imageView ?: return
        // Images and GIFs load the full file from the card's source, while videos and other files
        // show their thumbnail; a card with no source gets no URL for an image and so hides the
        // slot.
        val url = if (card.isImage() || card.isGif()) {
            card.source?.app?.getImageUrl(activity, card)
        } else {
            getThumbnailUrl(card, activity)
        }

        // The progress bar is hidden in every case here.
        holder.imageProgressBar?.visibility = View.GONE
        if (url == null || isMinimized) {
            holder.imageHolder?.visibility = View.GONE
            holder.videoPlayerOverlay?.visibility = View.GONE
            Glide.with(activity).clear(imageView)
            return
        }

        holder.imageHolder?.visibility = View.VISIBLE
        holder.videoPlayerOverlay?.visibility = if (card.isVideo()) View.VISIBLE else View.GONE
        imageView.alpha = settings.getFeedThumbnailAlpha()
        Glide.with(activity).load(url).into(imageView)
        imageView.setOnClickListener { openImageViewer(card) }
        imageView.setOnLongClickListener {
            if (settings.shouldLongPressOnImageToSave()) {
                saveCardFile(card)
                true
            } else false
        }
    }

    /**
     * Lines a card's comment may take in a board's feed, by the feed config; none inside a thread.
     */
    private fun getMaxLineCount(holder: BaseCardView): Int? {
        // Inside a thread, or without a feed config, comments are never cut.
        if (pageContext.threadId != null) return null
        val config = feedConfig ?: return null
        // When a card kind's limit is switched off, takeIf yields null and the comment is not
        // limited.
        return when (holder) {
            is CatalogCardView -> config.catalogCardMaxLineCount.takeIf { config.shouldLimitLineCountForCatalogCard }
            is EnlargedCardView -> config.enlargedCardMaxLineCount.takeIf { config.shouldLimitLineCountForEnlargedCard }
            else -> config.listCardMaxLineCount.takeIf { config.shouldLimitLineCountForListCard }
        }
    }

    /**
     * The filter tags a card matched, and the pin tag when it sits on top for being pinned.
     */
    private fun getKickerText(info: CardInfo, settings: Settings): CharSequence {
        // The tags are joined with single spaces in a fixed order: the pin tag first, then the
        // highlight tags, then the minimize tags.
        val builder = SpannableStringBuilder()
        val tags = mutableListOf<String>()
        if ((info.isPinnedByUser || info.filterCollection.pinToTop) && shouldAllowPinnedThread(pageContext)) {
            tags.add(settings.getPinnedTagText().uppercase())
        }
        tags.addAll(info.filterCollection.highlightTags)
        tags.addAll(info.filterCollection.minimizedTags)
        tags.forEach {
            if (builder.isNotEmpty()) builder.append(" ")
            builder.append(getTag(it))
        }
        return builder
    }

    private fun buildComment(card: Card, settings: Settings): CharSequence {
        val key = cardKey(card)
        // The comment is rebuilt on every bind. Quote links go to focusComment, and a tapped
        // spoiler records the card key and redraws just this card, so it stays open after
        // scrolling away.
        return CommentBuilder(activity, card, highlightReferenceId)
            .setFocusHandler { commentId -> focusComment(card, commentId) }
            .setFocusExternalHandler { boardId, threadId, commentId ->
                // A same-board link carries its comment as "p123".
                openFeed(card.source ?: pageContext.source, boardId, threadId, commentId?.removePrefix("p"))
            }
            .setTeaserHandler {
                revealedTeasers.add(key)
                notifyCardChanged(card)
            }
            .setShowTeaser(settings.shouldShowSpoilers() || revealedTeasers.contains(key))
            .isTitleSearchEnabled(settings.shouldUseTitleForSearchEngine())
            .build()
    }

    /**
     * Marks every place the search pattern occurs, ignoring case.
     */
    private fun highlightSearch(text: CharSequence): CharSequence {
        // Positions are taken from the original text, and the copy keeps the same characters, so
        // they line up with the spans. Each search resumes at the end of the last match, so
        // overlapping matches are skipped: "aa" in "aaaa" marks 0–2 and 2–4 only.
        val pattern = searchPattern?.takeIf { it.isNotEmpty() } ?: return text
        val theme = getColorTheme()
        val result = SpannableStringBuilder(text)
        var start = text.indexOf(pattern, ignoreCase = true)
        while (start >= 0) {
            val end = start + pattern.length
            result.setSpan(BackgroundColorSpan(theme.accent), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            result.setSpan(ForegroundColorSpan(theme.componentBackground), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(pattern, end, ignoreCase = true)
        }
        return result
    }
    //endregion

    //region Album and archive cards
    private fun bindAlbumCard(holder: AlbumCardView, info: CardInfo) {
        val binding = holder.binding
        val card = info.card
        val theme = getColorTheme()
        val settings = getSettings(activity)

        binding.root.setBackgroundColor(theme.componentBackground)
        // Album cells show no kicker or metadata, and the border marks both highlighted and
        // focused cards.
        binding.kicker.visibility = View.GONE
        binding.metadataText.visibility = View.GONE
        binding.highlightBoarder.setBackgroundColor(theme.accent)
        binding.highlightBoarder.visibility =
            if (info.filterCollection.highlightTags.isNotEmpty() || card.commentId == newCommentFocusId) View.VISIBLE
            else View.GONE

        setAlbumThumbnailRatio(binding.thumbnail, card)
        // The order of precedence is the adapter's own setting, then the feed config, then
        // cropping.
        val shouldCrop = shouldCropAlbumThumbnail ?: feedConfig?.shouldCropAlbumThumbnailImage ?: true
        binding.thumbnail.scaleType = if (shouldCrop) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        binding.thumbnail.alpha = settings.getFeedThumbnailAlpha()
        // Without a thumbnail URL the slot is cleared, so a recycled cell does not keep the
        // previous file.
        getThumbnailUrl(card, activity)?.let { Glide.with(activity).load(it).into(binding.thumbnail) }
            ?: Glide.with(activity).clear(binding.thumbnail)

        val showFileType = showFileTypeInAlbumView ?: feedConfig?.showFiledTypeInAlbumView ?: false
        val fileType = getImageExtension(card)
        binding.fileType.text = fileType
        binding.fileType.setTextColor(theme.componentBackground)
        binding.fileType.setBackgroundColor(theme.accent)
        // The file type is shown only when it is switched on and the card yields an extension.
        binding.fileType.visibility = if (showFileType && fileType != null) View.VISIBLE else View.GONE

        bindSelectionIndicator(binding, card)

        binding.root.setOnClickListener { onAlbumCardClick(holder, card) }
        binding.root.setOnLongClickListener { onAlbumCardLongClick(holder, info) }
    }

    /**
     * A staggered album keeps each file's own shape; the other albums use the configured ratio.
     */
    private fun setAlbumThumbnailRatio(thumbnail: ImageView, card: Card) {
        val params = thumbnail.layoutParams as? ConstraintLayout.LayoutParams ?: return
        // A file's own shape is used only in a board's staggered view, and only when both
        // dimensions are known and positive; otherwise the percent ratio applies.
        val staggeredRatio = if (feedConfig?.feedView == FeedView.STAGGERED_ALBUM_LIST && pageContext.pageType != PageType.ALBUM) {
            safeLet(card.imageWidth, card.imageHeight) { width, height ->
                if (width > 0 && height > 0) "$width:$height" else null
            }
        } else null
        val ratio = albumThumbnailImageAspectRatio ?: feedConfig?.albumThumbnailImageAspectRatio ?: 100
        // The width fills the column and the height follows the ratio.
        params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        // The "H," prefix makes ConstraintLayout derive the height from the width. A ratio of 150
        // gives "H,1.5:1", the default 100 gives "H,1.0:1", and an 800×600 file in a staggered
        // view gives "H,800:600".
        params.dimensionRatio = "H," + (staggeredRatio ?: "${ratio.toDouble() / 100}:1")
        thumbnail.layoutParams = params
    }

    /**
     * While selecting, the mark shows each file's state; otherwise it marks files already saved.
     */
    private fun bindSelectionIndicator(binding: ListItemCardAlbumBinding, card: Card) {
        // A card with no comment id has no selection state, so only the saved check can mark it.
        val state = card.commentId?.let { selectedImages?.get(it) }
        val icon = when {
            (isSelectingImages || isDownloadingImages) && state == SelectionState.SELECTED -> R.drawable.round_check_circle_24
            (isSelectingImages || isDownloadingImages) && state == SelectionState.UNSELECTED -> R.drawable.round_radio_button_unchecked_24
            // Outside selection, a file saved in this session or found on disk gets the download
            // mark.
            state == SelectionState.SAVED || isAssetSaved(activity, card) -> R.drawable.round_download_24
            else -> null
        }
        if (icon == null) {
            binding.saveIndicator.visibility = View.GONE
        } else {
            binding.saveIndicator.setImageResource(icon)
            binding.saveIndicator.setColorFilter(getColorTheme().accent)
            binding.saveIndicator.visibility = View.VISIBLE
        }
    }

    private fun onAlbumCardClick(holder: AlbumCardView, card: Card) {
        val commentId = card.commentId
        val position = holder.bindingAdapterPosition
        // A tap on a cell that is being removed or rebound has no position and is ignored.
        if (isDownloadingImages || position == RecyclerView.NO_POSITION) return
        if (isSelectingImages && commentId != null) {
            // The page owns the map, so the callbacks flip the state and the page redraws; a file
            // marked SAVED or missing from the map ignores the tap.
            when (selectedImages?.get(commentId)) {
                SelectionState.SELECTED -> removeSelectionCallback(position, commentId)
                SelectionState.UNSELECTED -> addSelectionCallback(position, commentId)
                else -> {}
            }
            return
        }
        // A board's album opens the thread; a thread's album opens the file.
        if (pageContext.threadId == null && pageContext.pageType != PageType.ALBUM) {
            onCardClickCallback(card, getLastCommentReplyCount(card))
        } else {
            openImageViewer(card)
        }
    }

    private fun onAlbumCardLongClick(holder: AlbumCardView, info: CardInfo): Boolean {
        val card = info.card
        val commentId = card.commentId
        // Returning false while downloading leaves the press unconsumed.
        if (isDownloadingImages) return false
        // The checks run in order: selection mode saves the file, then the long-press-to-save
        // setting saves it, and only otherwise does the menu open.
        if (isSelectingImages && commentId != null) {
            saveSelectedFile(holder.bindingAdapterPosition, card, commentId)
            return true
        }
        if (getSettings(activity).shouldLongPressOnThumbnailToSave()) {
            saveCardFile(card)
            return true
        }
        MenuActivity.showBottomSheetMenu(activity, getAlbumCardMenu(card).options)
        return true
    }

    /**
     * Saves one file at once while the album is selecting, and marks it saved.
     */
    private fun saveSelectedFile(position: Int, card: Card, commentId: String) {
        val images = selectedImages ?: return
        // Files missing from the selection map, or already saved, are not saved again.
        val oldState = images[commentId] ?: return
        if (oldState == SelectionState.SAVED) return
        activity.executeWithReadWritePermission { granted ->
            if (granted) {
                saveImage(
                    activity, card,
                    { asset ->
                        onSuccess(activity, asset)
                        // The map entry is changed in place, so the page sees SAVED without a
                        // callback; afterSaveCallback still gets the state the file had before.
                        images[commentId] = SelectionState.SAVED
                        // The position was taken at the time of the press and is redrawn only when
                        // it was valid then.
                        if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
                        afterSaveCallback(commentId, oldState)
                    },
                    { onSaveFailure(activity, it, card) }
                )
            }
        }
    }

    private fun getAlbumCardMenu(card: Card): MenuBuilder {
        val builder = MenuBuilder(activity)
            .addSeeCommentOption {
                openFeed(card.source ?: pageContext.source, card.boardId, card.threadId, card.commentId)
            }
            .addFullViewOption { openImageViewer(card) }
        addFileOptions(builder, card)
        return builder
    }

    private fun bindArchiveCard(holder: ArchiveCardView, info: CardInfo) {
        val binding = holder.binding
        val card = info.card
        val theme = getColorTheme()

        binding.root.setBackgroundColor(theme.background)
        binding.content.setBackgroundColor(theme.componentBackground)
        // For board "an" and thread 12345 the kicker reads "/an/12345".
        binding.kicker.text = "/${card.boardId}/${card.threadId}"
        binding.kicker.setTextColor(theme.insightComponent)
        // A blank title or teaser is dropped, so an archived thread with only a title shows no
        // empty second line.
        val description = listOf(info.titleText, info.commentText).filter { it.isNotBlank() }.joinToString("\n")
        binding.description.text = highlightSearch(description)
        binding.description.setTextColor(theme.commentText)
        binding.highlightBoarder.setBackgroundColor(theme.accent)
        binding.highlightBoarder.visibility =
            if (info.filterCollection.highlightTags.isNotEmpty()) View.VISIBLE else View.GONE
        binding.albumButton.setColorFilter(theme.insightComponent)
        binding.albumButton.setOnClickListener { openAlbum(card) }

        binding.content.setOnClickListener { onCardClickCallback(card, getLastCommentReplyCount(card)) }
        binding.content.setOnLongClickListener {
            // With no holder given, getCardMenu skips the page's hook, so archive rows show only
            // the card's own entries.
            MenuActivity.showBottomSheetMenu(activity, getCardMenu(info, null).options)
            true
        }
    }
    //endregion

    //region Taps and menus
    private fun onCardClick(info: CardInfo, holder: BaseCardView) {
        val card = info.card
        val key = cardKey(card)
        // A minimized card opens up on the first tap.
        if (info.filterCollection.minimizedTags.isNotEmpty() && !expandedCards.contains(key)) {
            expandedCards.add(key)
            notifyCardChanged(card)
            return
        }
        if (getSettings(activity).shouldHighlightCardOnInteraction()) {
            card.commentId?.let { setNewCommentFocusId(it) }
        }
        // The comment count seen last comes from the tracked-thread entry, or failing that from
        // the impression store, and is null when neither knows the card.
        onCardClickCallback(card, getLastCommentReplyCount(card))
    }

    /**
     * On a board's feed the long press does what the settings chose; elsewhere it opens the card
     * menu.
     */
    private fun onCardLongClick(info: CardInfo, holder: BaseCardView): Boolean {
        val card = info.card
        // Only on a board's feed does a long press follow the settings, and the first one enabled
        // wins, in the order album, block, pin. With none enabled, the press is left unconsumed.
        if (pageContext.threadId == null && pageContext.pageType == PageType.FEED) {
            val settings = getSettings(activity)
            when {
                settings.shouldShowAlbumOnLongPress() -> openAlbum(card)
                settings.shouldBlockThreadOnLongPress() -> blockThread(card)
                settings.shouldPinThreadToTopOnLongPress() -> togglePin(info)
                else -> return false
            }
            return true
        }
        showCardMenu(info, holder)
        return true
    }

    /**
     * distinctBy keeps the first option with each title, which is the page's entry placed in
     * front.
     */
    private fun showCardMenu(info: CardInfo, holder: BaseCardView) {
        // A page may put an entry the card menu also has in front; only its first copy is shown.
        val options = getCardMenu(info, holder).options.distinctBy { it.first.title }
        MenuActivity.showBottomSheetMenu(activity, options)
    }

    /**
     * The card's own entries; the page then adds its entries in front through modifyMenuBuilder.
     */
    private fun getCardMenu(info: CardInfo, holder: BaseCardView?): MenuBuilder {
        val card = info.card
        val builder = MenuBuilder(activity)
        val isThreadList = pageContext.threadId == null

        // View replies is offered only inside a thread, outside the preview panel, and when the
        // card is quoted at least once.
        if (!isThreadList && !displayPreview && (card.referencedCount ?: 0) > 0) {
            builder.addViewRepliesOption { viewReplies(card) }
        }

        trackedThreadStore?.let { store -> addTrackingOptions(builder, store, card) }

        // Pin entries need both the page to allow pins and a loaded pin store.
        if (shouldAllowPinnedThread(pageContext) && pinnedThreadStore != null) {
            if (info.isPinnedByUser) builder.addUnpinCardOption { togglePin(info) }
            else builder.addPinCardOption { togglePin(info) }
        }

        // Inside a thread only its opening post offers it.
        if (pageContext.pageType == PageType.FEED && (isThreadList || card.commentId == card.threadId)) {
            builder.addBlockThreadOption { blockThread(card) }
        }

        // File entries appear only for cards with a file (see addFileOptions), and link and report
        // entries only for the FOUR_CHAN source.
        addFileOptions(builder, card)

        getCardLink(card)?.let { link ->
            builder.addOpenLinkOption { openWebPage(activity, link) }
                .addShareLinkOption { shareText(activity, link, "Share Link") }
                .addCopyLinkOption { copyToClipBoard(activity, link, "Copied link: ", "Failed to copy link.") }
        }
        getReportLink(card)?.let { link -> builder.addReportOption { openWebPage(activity, link) } }

        if (getSettings(activity).isDevModeEnabled()) {
            card.data?.let { data ->
                builder.addCopyRawResponseOption {
                    copyToClipBoard(activity, data.toString(), "Copied response: ", "Failed to copy response.")
                }
            }
        }

        // The page's hook runs only when a holder is given, and its callback redraws just this
        // card.
        return holder?.let { cardView ->
            modifyMenuBuilder(info, cardView, builder) { notifyCardChanged(card) }
        } ?: builder
    }

    /**
     * A thread's first post is bookmarked, any other comment is tracked for replies; both are
     * entries of the tracked-thread store, as are the user's own posts.
     */
    private fun addTrackingOptions(builder: MenuBuilder, store: TrackedThreadStore, card: Card) {
        val entry = store.getTrackedThreadEntry(card)
        // Each change refreshes the activity's bookmark state and redraws this card, whose marks
        // may depend on the entry.
        val onChange = {
            activity.notifyBookmarkChange()
            notifyCardChanged(card)
        }
        val isThread = card.commentId == card.threadId
        // Four cases: an opening post with no bookmark gets "bookmark", a reply with none gets
        // "track", and when a bookmark exists the matching remove entry is offered instead. Both
        // adding entries store the card through saveBookmarkedThread.
        when {
            entry?.bookmarkedTime == null && isThread ->
                builder.addBookmarkOption { store.saveBookmarkedThread(card); onChange() }
            entry?.bookmarkedTime == null ->
                builder.addTrackingOption { store.saveBookmarkedThread(card); onChange() }
            isThread -> builder.addRemoveBookmarkOption { store.removeBookmarkedThread(card); onChange() }
            else -> builder.addRemoveTrackingOption { store.removeBookmarkedThread(card); onChange() }
        }

        // Marking a post as the user's own is independent of the bookmark, so a card can hold
        // both.
        if (entry?.authoredTime == null) {
            builder.addIsAuthorOption { store.saveAuthoredThread(card, null); onChange() }
        } else {
            builder.addRemoveIsAuthoredOption { store.removeAuthoredThread(card); onChange() }
        }

        // Only a stored entry can be kept from or returned to the automatic refresh.
        if (entry != null) {
            if (entry.needUpdate) {
                builder.addDisableBookmarkAutoUpdate { store.setNeedUpdate(card, false); onChange() }
            } else {
                builder.addEnableBookmarkAutoUpdate { store.setNeedUpdate(card, true); onChange() }
            }
        }
    }

    private fun addFileOptions(builder: MenuBuilder, card: Card) {
        // A card without a file id gets no save, share or search entries.
        if (card.imageId == null) return
        builder.addSaveOption(card) { saveCardFile(card) }
            .addShareOption(card) { shareImage(activity, card) }
            .addSearchOption(card) { searchImage(card) }
    }
    //endregion

    //region Actions
    private fun openThread(card: Card, lastCommentReplyCount: Long?) {
        // Inside a thread a tap only focuses the card.
        if (pageContext.threadId != null) return
        // safeLet runs only when source, board and thread are all known; a card without them opens
        // nothing.
        safeLet(card.source ?: pageContext.source, card.boardId, card.threadId) { source, boardId, threadId ->
            activity.openPage(PageContextBuilder(PageType.FEED, source).apply {
                this.boardId = boardId
                this.threadId = threadId
                // A bookmarked reply or an own post opens the thread at that post.
                if (card.commentId != threadId) startAtId = card.commentId
                // This count reaches the thread page so it can mark comments newer than the last
                // visit.
                this.lastCommentReplyCount = lastCommentReplyCount
            }.build())
        }
    }

    private fun openMediaViewer(card: Card) {
        safeLet(card.source ?: pageContext.source, card.boardId, card.threadId) { source, boardId, threadId ->
            activity.openPage(PageContextBuilder(PageType.MEDIA_VIEWER, source).apply {
                this.boardId = boardId
                this.threadId = threadId
                // The viewer opens at this card's comment within the thread's files.
                startAtId = card.commentId
            }.build())
        }
    }

    private fun openFeed(source: Source, boardId: String?, threadId: String?, commentId: String?) {
        // Without a board there is no page to open, so external links to other sites end here.
        if (boardId == null) return
        activity.openPage(PageContextBuilder(PageType.FEED, source).apply {
            this.boardId = boardId
            this.threadId = threadId
            startAtId = commentId
        }.build())
    }

    private fun openAlbum(card: Card) {
        safeLet(card.source ?: pageContext.source, card.boardId, card.threadId) { source, boardId, threadId ->
            activity.openPage(PageContextBuilder(PageType.ALBUM, source).apply {
                this.boardId = boardId
                this.threadId = threadId
            }.build())
        }
    }

    /**
     * A quote link: inside the thread it scrolls to the quoted comment; from a board, or when the
     * comment is filtered out here, it opens the thread at that comment.
     */
    private fun focusComment(card: Card, commentId: String) {
        // When a thread is open but the comment is not in this list, the thread is opened again at
        // that comment.
        if (pageContext.threadId != null && scrollToComment(commentId)) return
        openFeed(card.source ?: pageContext.source, card.boardId, card.threadId, commentId)
    }

    private fun scrollToComment(commentId: String): Boolean {
        val index = indexOfComment(commentId)
        if (index < 0) return false
        // Both list managers put the comment at the top with zero offset; any other manager only
        // brings it into view.
        when (val layoutManager = recyclerView?.layoutManager) {
            is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(index, 0)
            is StaggeredGridLayoutManager -> layoutManager.scrollToPositionWithOffset(index, 0)
            else -> recyclerView?.scrollToPosition(index)
        }
        setNewCommentFocusId(commentId)
        return true
    }

    /**
     * Moves to the first reply, with every quote of this comment drawn bold.
     */
    private fun viewReplies(card: Card) {
        val commentId = card.commentId ?: return
        // The first card in list order whose references include this comment is taken as the first
        // reply.
        val firstReply = cards.firstOrNull { it.card.referenceIds?.contains(commentId) == true }?.card?.commentId
        if (firstReply == null) {
            showSnackBar(activity, "No replies found")
            return
        }
        // The whole list is redrawn because every comment that quotes this one changes, not just
        // the reply scrolled to.
        highlightReferenceId = commentId
        notifyDataSetChanged()
        scrollToComment(firstReply)
    }

    private fun blockThread(card: Card) {
        // Without a loaded block store, nothing happens.
        val store = blockedThreadStore ?: return
        store.block(card)
        // From inside the thread its page closes, and the catalog or archive below drops its card.
        if (pageContext.threadId != null) {
            return activity.finishWithActionable(ActionableBuilder().setBlockThreadId(card.threadId).build())
        }
        removeCard(card)
        // Undo unblocks the card and has the page rebuild its list, since the card was removed
        // from this adapter's list.
        showSnackBar(activity, "Thread hidden", "Undo") {
            store.unblock(card)
            page.resetExistingCards()
        }
    }

    /**
     * The page rebuilds its list, so the card moves to or from the top.
     */
    private fun togglePin(info: CardInfo) {
        val store = pinnedThreadStore ?: return
        if (info.isPinnedByUser) store.unpinThread(info.card) else store.pinThread(info.card)
        page.resetExistingCards()
    }

    private fun saveCardFile(card: Card) {
        // The save runs in the background and the menu does not wait for it.
        scope.launch { persistsImageOfCard(activity, card) }
    }

    /**
     * Reverse image search of the card's file, or of its preview for videos.
     */
    private fun searchImage(card: Card) {
        // Images search their full file; videos, GIFs and cards with no source fall back to the
        // thumbnail, and with neither there is nothing to search.
        val url = (if (card.isImage()) card.source?.app?.getImageUrl(activity, card) else null)
            ?: getThumbnailUrl(card, activity)
            ?: return
        // The address is encoded so that characters such as "?" and "&" in it stay inside the
        // query value.
        openWebPage(activity, "https://lens.google.com/uploadbyurl?url=${Uri.encode(url)}")
    }

    private fun getCardLink(card: Card): String? {
        if (card.source != Source.FOUR_CHAN) return null
        // The anchor is added only for replies: comment 12350 in thread 12345 on board "an" gives
        // "…/an/thread/12345#p12350", while the opening post gives "…/an/thread/12345".
        return safeLet(card.boardId, card.threadId) { boardId, threadId ->
            val anchor = card.commentId?.takeIf { it != threadId }?.let { "#p$it" } ?: ""
            "${fourChanHosts(activity).boards}/$boardId/thread/$threadId$anchor"
        }
    }

    private fun getReportLink(card: Card): String? {
        if (card.source != Source.FOUR_CHAN) return null
        // Both board and comment id are needed; without either there is no report entry.
        return safeLet(card.boardId, card.commentId) { boardId, commentId ->
            "${fourChanHosts(activity).sys}/$boardId/imgboard.php?mode=report&no=$commentId"
        }
    }
    //endregion

    //region Helpers
    private fun getLastCommentReplyCount(card: Card): Long? =
        trackedThreadStore?.getTrackedThreadEntry(card)?.lastViewedCommentCount
            ?: impressionStore?.getImpression(card)?.lastInvokedCommentReplyCount

    private fun countImages() {
        var count = 0
        // The counts are running totals: cards with, without and with a file give [1, 1, 2], so
        // the total is 2 and the second card shows 1.
        imageCounts = IntArray(cards.size) { index ->
            if (cards[index].card.imageId != null) count++
            count
        }
    }

    /**
     * A null id matches no card, even cards whose comment id is null.
     */
    private fun indexOfComment(commentId: String?): Int =
        if (commentId == null) -1 else cards.indexOfFirst { it.card.commentId == commentId }

    private fun notifyCardChanged(card: Card) {
        val index = cards.indexOfFirst { isSameCard(it.card, card) }
        if (index >= 0) notifyItemChanged(index)
    }

    /**
     * Ids are compared instead of Card objects, so a card rebuilt with fresh counts still counts
     * as the same card.
     */
    private fun isSameCard(a: Card, b: Card): Boolean =
        a.boardId == b.boardId && a.threadId == b.threadId && a.commentId == b.commentId

    /**
     * A missing id becomes the text "null", so cards lacking the same parts share one key:
     * "an/12345/12350".
     */
    private fun cardKey(card: Card): String = "${card.boardId}/${card.threadId}/${card.commentId}"
    //endregion
}
