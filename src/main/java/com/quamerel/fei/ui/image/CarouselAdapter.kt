/*
 * Shows one thumbnail per asset in the viewer model and highlights the one at the model's index.
 * Every bind reads the model's current list and index, and the adapter keeps no copy, so it must
 * be notified to redraw when either changes. A tap writes only to the model.
 */
package com.quamerel.fei.ui.image

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.getImageExtension
import com.quamerel.fei.common.data.assets.isAssetSaved
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.images.getThumbnailUrl
import com.quamerel.fei.databinding.ListItemCarouselThumbnailBinding
import com.quamerel.fei.viewmodel.MediaViewerModel
import java.util.Locale

/**
 * Thumbnail strip under the media pager. It reads the assets and the focused index from the model,
 * and a tap only moves the model's index; the pager follows through its observer.
 */
class CarouselAdapter(
    private val activity: BaseActivity,
    private val model: MediaViewerModel
) : RecyclerView.Adapter<CarouselAdapter.ThumbnailView>() {

    class ThumbnailView(val binding: ListItemCarouselThumbnailBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * A null asset list counts as empty, so no rows are bound.
     */
    override fun getItemCount(): Int = model.assets.value?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailView {
        val binding = ListItemCarouselThumbnailBinding.bind(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_carousel_thumbnail, parent, false)
        )
        return ThumbnailView(binding)
    }

    override fun onBindViewHolder(holder: ThumbnailView, position: Int) {
        val binding = holder.binding
        val asset = model.assets.value?.getOrNull(position)
        val card = asset?.card

        binding.root.setBackgroundColor(colorTheme.componentBackground)
        binding.highlight.setBackgroundColor(colorTheme.accent)
        // When the index is null, no position matches and no row is highlighted. INVISIBLE keeps
        // the highlight's layout space while it is hidden.
        binding.highlight.visibility = if (position == model.assetIndex.value) View.VISIBLE else View.INVISIBLE
        binding.saveIndicator.setColorFilter(colorTheme.accent)
        binding.metadataText.setTextColor(colorTheme.insightComponent)

        // A card shows its remote thumbnail; a saved file is its own thumbnail.
        val thumbnailSource: Any? = card?.let { getThumbnailUrl(it, activity) } ?: asset?.uri
        // With neither a card nor a uri, clear cancels any load still pending on this reused view,
        // so an earlier asset's thumbnail does not appear.
        if (thumbnailSource != null) {
            Glide.with(activity).load(thumbnailSource).centerCrop().into(binding.thumbnail)
        } else {
            Glide.with(activity).clear(binding.thumbnail)
        }

        binding.saveIndicator.visibility =
            if (card != null && isAssetSaved(activity, card)) View.VISIBLE else View.GONE
        // The text falls back from the card's image extension, to the asset's own extension in
        // upper case, to empty. For example, an asset with no card and extension mp4 shows MP4.
        binding.metadataText.text =
            card?.let { getImageExtension(it) } ?: asset?.extension?.uppercase(Locale.ROOT) ?: ""

        binding.root.setOnClickListener {
            // The position is read at tap time, because the one given to this bind can be stale
            // after items move. NO_POSITION means the row is no longer bound.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION && index != model.assetIndex.value) {
                // The comment panel follows the tapped asset, as it does for a swipe.
                model.assets.value?.getOrNull(index)?.card?.commentId?.let { model.currentCommentId.value = it }
                model.assetIndex.value = index
            }
        }
    }
}
