/*
 * Binds a list of MediaAsset values to album cards in a RecyclerView and passes taps to onClick.
 * setImages replaces the whole list and redraws every card, so callers must pass the full list
 * each time. onBindViewHolder hides the card parts that saved files do not use, shows the file
 * type according to the current setting, and loads the thumbnail with Glide.
 */
package com.quamerel.fei.ui.pages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.ListItemCardAlbumBinding
import java.util.Locale

/**
 * Grid of saved files, drawn with the album card layout. The file-type label follows the gallery
 * setting at bind time, so a new layout manager after a settings change picks it up.
 */
class GalleryAdapter(
    private val activity: BaseActivity,
    private val onClick: (MediaAsset) -> Unit
) : RecyclerView.Adapter<GalleryAdapter.GalleryItemView>() {

    class GalleryItemView(val binding: ListItemCardAlbumBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Starts empty, so the grid shows nothing until setImages is called.
     */
    private var images: List<MediaAsset> = emptyList()

    fun setImages(images: List<MediaAsset>) {
        this.images = images
        /**
         * Redraws every card, because the adapter does not track which items changed.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryItemView {
        // Inflating with attachToRoot false leaves it to the RecyclerView to add the card.
        val binding = ListItemCardAlbumBinding.bind(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_card_album, parent, false)
        )
        return GalleryItemView(binding)
    }

    override fun onBindViewHolder(holder: GalleryItemView, position: Int) {
        val binding = holder.binding
        val asset = images[position]

        // Every part is set on each bind, because holders are reused and would otherwise keep the
        // previous asset's state.
        binding.root.setBackgroundColor(colorTheme.background)
        binding.thumbnailHolder.setBackgroundColor(colorTheme.componentBackground)
        binding.kicker.visibility = View.GONE
        binding.highlightBoarder.visibility = View.GONE
        binding.metadataText.visibility = View.GONE
        // Every file here is saved, so the saved marker would say nothing.
        binding.saveIndicator.visibility = View.GONE

        if (getSettings(activity).shouldShowGalleryFileType()) {
            // For example, "jpg" becomes "JPG", and an asset with no extension gets an empty
            // label. Locale.ROOT makes the upper-casing the same under every device language.
            binding.fileType.text = asset.extension?.uppercase(Locale.ROOT) ?: ""
            binding.fileType.setTextColor(colorTheme.componentBackground)
            binding.fileType.setBackgroundColor(colorTheme.accent)
            binding.fileType.visibility = View.VISIBLE
        } else {
            binding.fileType.visibility = View.GONE
        }

        // Loads from uri when it is set, and from oldFile otherwise.
        Glide.with(activity).load(asset.uri ?: asset.oldFile).centerCrop().into(binding.thumbnail)

        binding.root.setOnClickListener { onClick(asset) }
    }
}
